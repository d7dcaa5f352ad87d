/*
 * Shows one conversation and sends messages over a websocket service through broadcasts. onCreate
 * loads the user's own profile; that reply sets the user's own icon URL and the title, then
 * requests the chat history. A sent message appears at once carrying a _resp_id, which keeps its
 * sending indicator visible until a sendMsg reply with the same id arrives. Incoming notify
 * messages from this chat's partner are appended to the list. Connection broadcasts handled in
 * hadleNotifiMsg switch between the connected and not-connected panels.
 */
package com.zq.jlg.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.network.WebSocketTest;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImTalkActivity extends SellerBaseActivity  {
	/**
	 * Messages in display order. A null entry is the loading row.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private ListView listView;
	private ArrayAdapter adapter;
	private EditText contentView;
	private TextView submitView,connect,connectStatus;
	private String reciverId, icon, name, myIconUrl, loginNameStr,userId;
	private View notConnCon,connCon;
	/**
	 * Set by checkConnStatus. The submit handler broadcasts a message only while this is true.
	 */
	private boolean isConn;
	private void initList() {
		adapter = new ArrayAdapter<Map<String, Object>>(this, R.layout.im_talk_item_friend) {
			// The adapter reads the activity's items list directly instead of its own storage, so
			// items must change before notifyDataSetChanged is called.
			public int getCount() {
				return items.size();
			}

			public Map<String, Object> getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				View talkItem = null;
				Map<String, Object> item = items.get(position);
				// A null entry inflates the loading layout and needs no content.
				if (item == null) {
					talkItem = LayoutInflater.from(ImTalkActivity.this).inflate(R.layout.item_loading, null);
				} else {
					// A message whose sender is the partner uses the friend layout and icon. Every
					// other message, including the user's own unsent ones, uses the user's own
					// layout and myIconUrl.
					if (reciverId.equals(item.get("sender"))) {
						talkItem = LayoutInflater.from(ImTalkActivity.this).inflate(R.layout.im_talk_item_friend, null);
						ImageLoader.getInstance(ImTalkActivity.this).DisplayImage(icon, (ImageView) talkItem.findViewById(R.id.icon), R.drawable.default_image);
					} else {
						talkItem = LayoutInflater.from(ImTalkActivity.this).inflate(R.layout.im_talk_item_my, null);
						ImageLoader.getInstance(ImTalkActivity.this).DisplayImage(myIconUrl, (ImageView) talkItem.findViewById(R.id.icon), R.drawable.default_image);
					}
					View sendingView = talkItem.findViewById(R.id.sending);
					if (sendingView != null) {
						// The indicator stays visible while the message still carries _resp_id,
						// that is, until its acknowledgement removes the key.
						sendingView.setVisibility(item.containsKey("_resp_id") ? View.VISIBLE : View.GONE);
					}
					TextView contentView = (TextView) talkItem.findViewById(R.id.content);
					contentView.setText((String) item.get("content"));
				}
				return talkItem;
			}

		};
		listView = (ListView) findViewById(R.id.msgList);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		items.add(null);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.getChatLastMsg.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject resp = (JSONObject) msg.obj;
				// Clearing also removes the loading row. A null body leaves the list empty.
				items.clear();
				if (resp != null) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resp.get("items");
					items.addAll(list);
				}
				adapter.notifyDataSetChanged();
				// Posted so the scroll runs after the list has processed the data change.
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(listView.getBottom()); // 滚动到最下面
					}
				});

			} else if (msg.arg1 >= 400) {
				items.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "获取聊天记录失败:" + msg.obj, Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
			}
		} else if (msg.what == MY_URL_DEF.getUserBaseInfo.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject resp = (JSONObject) msg.obj;
				if (resp != null) {
					JSONObject user = resp.getJSONObject("seller");
					String sicon = user.getString("icon");
					// The user's own avatar URL is built from the seller's icon id, with a 300×300
					// size.
					myIconUrl = MY_URL_DEF.imageUrl + "tang.jpg?wh=300_300&_id=" + sicon;
					name = user.getString("name");
					windowTitle.setText(name);
					JSONObject body = new JSONObject();
					body.put("chatId", reciverId);
					// History is requested only after the profile arrives, so myIconUrl is set
					// before the user's own rows are drawn.
					ApiRequestService.accessApi(MY_URL_DEF.getChatLastMsg, body, handler, this, mProgressDialog);
				}
			} else if (msg.arg1 >= 400) {
				items.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "获取好友信息失败:" + msg.obj, Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
			}

		}
	}
	private void checkConnStatus(boolean newIsConn){
		isConn = newIsConn;
		// Both states reset the button to a clickable "连接", which undoes the "连接中..." label set
		// when it was clicked.
		connect.setText("连接");
    	connect.setClickable(true);
		if(isConn){
			connCon.setVisibility(View.VISIBLE);
			notConnCon.setVisibility(View.GONE);
		}else{
	    	notConnCon.setVisibility(View.VISIBLE);
			connCon	.setVisibility(View.GONE);
		}
	}
	@Override
	protected void hadleNotifiMsg(Intent intent) {
		super.hadleNotifiMsg(intent);
		String type = intent.getStringExtra("type");
		if("websocket_status".equals(type)){
			checkConnStatus(intent.getBooleanExtra("isConnect", false));
		} else if("websocket".equals(type)){
			int event = intent.getIntExtra("event",-1);
			// OPEN marks the chat connected; CLOSE and ERROR mark it disconnected.
			if(event == WebSocketTest.OPEN){
				checkConnStatus(true);
			} else if(event == WebSocketTest.CLOSE){
				checkConnStatus(false);
			}else if(event == WebSocketTest.ERROR){
				checkConnStatus(false);
			} else if(event == WebSocketTest.RECIVE_MSG){
				String content = intent.getStringExtra("content");
				if (content != null && content.length() > 0) {
					JSONObject msg = JSONObject.parseObject(content);
					String actionPath=msg.getString("actionPath");
					if( "1:post@/im/ImMsg/sendMsg".equals(actionPath)){
						// The search starts at the newest item and stops at the first message
						// whose _resp_id equals the reply's _id.
						for (int i = items.size()-1; i >= 0; i--) {
							Map<String, Object> item = items.get(i);
							// the loading row holds no message
							if (item != null && item.containsKey("_resp_id")
									&& item.get("_resp_id").equals(msg.getString("_id"))) {
								item.remove("_resp_id");
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}else if( "1:post@/im/ImMsg/notifi_msg".equals(actionPath)){
						JSONObject msgContent = msg.getJSONObject("content");
						// Only messages sent by this chat's partner are appended; notifications
						// for other chats are ignored on this screen.
						if(reciverId.equals(msgContent.getString("sender"))){
							Log.i(ImTalkActivity.class.getSimpleName(), "-msg2:"+msgContent.getString("sender"));
							Log.i(ImTalkActivity.class.getSimpleName(), "-msg3:"+reciverId);
							items.add(msgContent);
							adapter.notifyDataSetChanged();
							listView.post(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(listView.getBottom()); 
								}
							});
						}
					}
				}			
			}
		}
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.submit) {
			String contentStr = contentView.getText().toString();
			if ("".equals(contentStr)) {
				Toast.makeText(this, "必须输入内容", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject ret = new JSONObject();
				// msgId serves as both the envelope _id and the local row's _resp_id, which ties
				// the server's sendMsg echo back to this row.
				String msgId=UUID.randomUUID().toString();
				ret.put("_id", msgId);
				ret.put("actionPath", "1:post@/im/ImMsg/sendMsg");
				JSONObject body = new JSONObject();
				body.put("_id", UUID.randomUUID().toString());
				body.put("content", contentStr);
				body.put("reciver", reciverId);
				ret.put("content", body);
				body.put("sender",userId);
				body.put("_resp_id",msgId);
				contentView.setText("");
				
				// The message is shown immediately with its sending indicator, before anything is
				// sent.
				items.add(body);
				adapter.notifyDataSetChanged();
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(listView.getBottom());// 滚动到最下面
					}
				});
				try {
					// When not connected, the message is only shown locally and keeps its
					// _resp_id, so it stays marked as sending.
					if (isConn) {
						Intent intent = new Intent();
						intent.setAction(getPackageName() + ".send_msg_activity_to_service");
						intent.putExtra("cmd", 5);
						intent.putExtra("content", ret.toJSONString());
						sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (view.getId() == R.id.content) {
			// Counts taps on the input box. With time starting at 0, the sixth tap finds more than
			// 3000 ms elapsed and asks for the connection status. Because the counter is not reset
			// on that path, every later tap asks again. A sixth tap within 3000 ms of the stored
			// time instead restarts the count.
			debugTimes ++;
			if(debugTimes > 5){
				if((System.currentTimeMillis() - this.time) > 3000){
					getConnectStatus();
				}else{
					time=System.currentTimeMillis();
					debugTimes=0;
				}
			}
		} else if(view == connect && !isConn){
			// Blocks repeated taps while connecting. The next checkConnStatus call makes the
			// button clickable again.
			connect.setClickable(false);
			connect.setText("连接中...");
		}
	}
	
	int debugTimes=0;
	long time=0;
	/**
	 * Nothing is awaited here; the panels change only when a status broadcast reaches
	 * hadleNotifiMsg.
	 */
	private void getConnectStatus(){
		Intent intent = new Intent();
		intent.setAction(getPackageName() + ".send_msg_activity_to_service");
		intent.putExtra("cmd", 4);
		this.sendBroadcast(intent);//判断当前socket是否连接上服务器
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_talk);
		Bundle bundle = this.getIntent().getExtras();
		// The extras must exist and should hold reciverId, because getView and the notify handler
		// call equals on it.
		this.reciverId = bundle.getString("reciverId");
		this.icon = bundle.getString("icon");
		this.name = bundle.getString("name");
		windowTitle.setText(name);
		this.contentView = (EditText) findViewById(R.id.content);
		this.submitView = (TextView) findViewById(R.id.submit);
		connectStatus = (TextView) findViewById(R.id.connectStatus);
		connect = (TextView) findViewById(R.id.connect);
		connCon	= findViewById(R.id.connCon);
		notConnCon= this.findViewById(R.id.notConnCon) ;
		
		this.contentView.setOnClickListener(this);
		this.submitView.setOnClickListener(this);
		connect.setOnClickListener(this);
		initList();
		
		// The stored userId serves both as the id for the profile request and as the sender of
		// each outgoing message.
		userId=SharedDataUtils.getData(this,"userId");
		JSONObject body = new JSONObject();
		body.put("_id",userId);
		ApiRequestService.accessApi(MY_URL_DEF.getUserBaseInfo, body,this.handler, this, this.mProgressDialog);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The connection status is checked again on every resume, because state broadcasts may
		// have been missed while the screen was in the background.
		getConnectStatus();
	}
}
