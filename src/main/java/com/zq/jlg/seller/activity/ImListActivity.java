/*
 * Shows the user's chat list with unread badges and opens a conversation when a row is tapped.
 * Each onResume requests the chats. When they arrive, hadleMsg formats each chat's time and icon
 * URL, refreshes the list, and then requests unread counts, which it merges into the rows by chat
 * id. A websocket notify message also asks for the counts again. A null row stands for "loading"
 * until the first chat-list reply replaces the whole list.
 */
package com.zq.jlg.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.network.WebSocketTest;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImListActivity extends SellerBaseActivity {
	/**
	 * Row data in display order. A null entry is the loading row that initList adds and that the
	 * first chat-list reply clears.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private ListView listView;
	private GridViewAdapter adapter;
	/**
	 * Set from the notifi_open extra. When true, the left button also starts MainActivity.
	 */
	private boolean isNotifiOpen=false;
	private void initList(){
		adapter = new GridViewAdapter(this, R.layout.im_list_item,this.items) {
			@Override
			public void setItemView(int position,View view,Map<String,Object> item) {
				TextView nameView = (TextView) view.findViewById(R.id.name);
				TextView descView = (TextView) view.findViewById(R.id.desc);
				TextView timeView = (TextView) view.findViewById(R.id.time);
				TextView notifiView = (TextView) view.findViewById(R.id.notifi);
				nameView.setText((String)item.get("name"));
				timeView.setText((String)item.get("time"));
				descView.setText((String)item.get("lastContent"));
		
				boolean isVisible = true;
				// The row whose reciverId matches the chat last opened from this list has its
				// badge hidden, and its latest messages are requested again each time that row is
				// drawn.
				if(ImListActivity.this.reciverId != null
						&& ImListActivity.this.reciverId.equals(item.get("reciverId"))) {
					isVisible = false;
					JSONObject body=new JSONObject();
					body.put("chatId", ImListActivity.this.reciverId);
					ApiRequestService.accessApi(MY_URL_DEF.getChatLastMsg, body, handler, 
							ImListActivity.this.getApplicationContext(), null);	
				}

				// The badge shows only for a positive count. A missing count or a count of 0 hides
				// it, and so does the chat last opened.
				if(isVisible && item.get("notifi") != null && (Integer)item.get("notifi") > 0){
					notifiView.setVisibility(View.VISIBLE);
					notifiView.setText(""+item.get("notifi"));
				} else {
					notifiView.setVisibility(View.GONE);
				}
			}
		};
		listView = (ListView) findViewById(R.id.imList);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(ImListActivity.this, ImTalkActivity.class);
				Map<String,Object> item = ImListActivity.this.items.get(position);
				// the loading row opens nothing
				if(item == null) return;
				Bundle bundle = new Bundle();
				// Remembering the opened chat lets the adapter treat it as read when the rows are
				// redrawn after returning.
				ImListActivity.this.reciverId =  (String)item.get("reciverId");
				bundle.putString("reciverId", ImListActivity.this.reciverId);
				bundle.putString("icon", (String)item.get("icon"));
				bundle.putString("name", (String)item.get("name"));
				intent.putExtras(bundle);
				ImListActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		// The single loading row stays until onResume's request is answered.
		this.items.add(null);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.getMyNewMsgCount.getApiCode()){
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject resp = (JSONObject)msg.obj;
				if(resp != null){
					List<Map<String,Object>> list = (List<Map<String,Object>>) resp.get("items");
					// Maps chatId to its unread count. If a chatId appears twice, the later count
					// overwrites the earlier one.
					Map<String,Integer> chatIdNotifiCountMap = new HashMap<String, Integer>();
					for(Map<String,Object> chat:list){
						chatIdNotifiCountMap.put((String)chat.get("chatId"), (Integer)chat.get("count"));
					}
					for(Map<String,Object> chat:this.items){
						// the loading row has no chat yet
						if(chat == null) continue;
						String chatId = (String)chat.get("reciverId");
						// Rows with no entry in the reply keep whatever notifi value they already
						// had.
						if(chatIdNotifiCountMap.containsKey(chatId)){
							chat.put("notifi",chatIdNotifiCountMap.get(chatId));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}	
		} else if(msg.what == MY_URL_DEF.getMyChats.getApiCode()){
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject resp = (JSONObject)msg.obj;
				// Clearing first drops both the loading row and the old chats, so a success with a
				// null body leaves an empty list.
				this.items.clear();
				if(resp!= null){
					List<Map<String,Object>> list = (List<Map<String,Object>>) resp.get("items");
					SimpleDateFormat noTodaySdf = new SimpleDateFormat("MM月dd日");
					SimpleDateFormat todaySdf = new SimpleDateFormat("HH:mm");
					for(Map<String,Object> chat:list){
						Long lastChatTime= (Long)chat.get("lastChatTime");
						// start of today: older chats show the date, today's show the time
						Date now=new Date();
						// For example, a chat last active at 09:15 today shows "09:15", while one
						// from yesterday falls before today's midnight and shows its month and day
						// instead.
						now.setHours(0);now.setMinutes(0);now.setSeconds(0);
						chat.put("time", lastChatTime < now.getTime() ? 
								noTodaySdf.format(new Date(lastChatTime)) : todaySdf.format(new Date(lastChatTime)));
						if(chat.get("icon")!=null){
							// The stored icon id is replaced by a full image URL that asks for a
							// 300×300 size.
							chat.put("icon", MY_URL_DEF.imageUrl+"icon.jpg?wh=300_300&_id="+chat.get("icon"));
						}
						this.items.add(chat);
					}
				}
				adapter.notifyDataSetChanged();
				// Unread counts are fetched only after the chats are in items, so the count reply
				// has rows to merge into.
				ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, new JSONObject(), handler, this, mProgressDialog);
			}else if(msg.arg1 >= 400){
				this.items.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "获取聊天列表失败:"+msg.obj, Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void hadleNotifiMsg(Intent intent) {
		String type = intent.getStringExtra("type");
		if("websocket".equals(type)){
			int event = intent.getIntExtra("event",-1);
			// For a received message the content is parsed as JSON, and only a notifi_msg action
			// triggers a recount of unread messages.
			if(event == WebSocketTest.RECIVE_MSG){
				String content = intent.getStringExtra("content");
				if (content != null && content.length() > 0) {
					JSONObject msg = JSONObject.parseObject(content);
					String actionPath=msg.getString("actionPath");
					if( "1:post@/im/ImMsg/notifi_msg".equals(actionPath)){
						ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount,new JSONObject(), handler,
								getApplicationContext(),null);						
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first; the extra navigation applies only to screens
		// opened from a notification.
		super.onClick(v);
		if(v == this.leftBtn && isNotifiOpen){
			this.startActivity(new Intent(this,MainActivity.class));
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String loginName = SharedDataUtils.getData(this, "currentLoginName");
		// Without a stored login name the user is sent to LoginActivity and this screen finishes,
		// so it never resumes to ask for a chat list it has no list for.
		boolean isLogin = loginName != null;
		if(!isLogin){
			Intent intent = new Intent(this,LoginActivity.class);
			this.startActivity(intent);
			finish();
		} else {
			// notifi_open is read only when extras exist; otherwise it stays false.
			Bundle bundle=this.getIntent().getExtras();
			if(bundle!=null)this.isNotifiOpen=bundle.getBoolean("notifi_open");
			windowTitle.setText("聊天列表");
			setContentView(R.layout.im_list);
			initList();
		}
	}
	
	/**
	 * Chat id of the row last tapped here, or null until a row is tapped.
	 */
	protected String reciverId;
	@Override
	protected void onResume() {
		// The chats are re-requested every time the screen comes to the front, including on return
		// from ImTalkActivity.
		super.onResume();
		JSONObject body=new JSONObject();
		ApiRequestService.accessApi(MY_URL_DEF.getMyChats, body, this.handler, this, this.mProgressDialog);
	}
}
