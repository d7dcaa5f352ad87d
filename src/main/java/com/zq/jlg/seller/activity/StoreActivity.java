package com.zq.jlg.seller.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.view.CircleImageView;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.store.CaiwuActivity;
import com.zq.jlg.seller.activity.store.CashApplyActivity;
import com.zq.jlg.seller.activity.store.CommentActivity;
import com.zq.jlg.seller.activity.store.ProductActivity;
import com.zq.jlg.seller.activity.store.StoreInfoActivity;
import com.zq.jlg.seller.activity.store.TixianActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreActivity extends Fragment{

	private MainActivity activity;
	private View rootView;
	private GridViewAdapter adapter;
	private ListViewForScrollView listView;
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	private String sellerId;
	private String sellerName;
	private TextView notifi;
	
	private TextView sellStatus;
	private TextView storeNameView;
	
	
	/**
	 * Row order here is the on-screen order. Maps without a "title" become separator rows, and
	 * clicks dispatch on "_id", not on position, so _id 4 can sit above _id 3.
	 */
	private List<Map<String,Object>> getData(){
		list=new ArrayList<Map<String,Object>>();
		
		HashMap<String, Object> separator=new HashMap<String, Object>();
		list.add(separator);
		
		Map<String,Object> financeRow=new HashMap<String,Object>();
		financeRow.put("_id", 1);
		financeRow.put("title", "财务对账");
		financeRow.put("desc","");
		financeRow.put("color", "#34495e");
		list.add(financeRow);
		
		Map<String,Object> withdrawRow=new HashMap<String,Object>();
		withdrawRow.put("_id", 2);
		withdrawRow.put("title", "余额提现");
		withdrawRow.put("desc","");
		list.add(withdrawRow);
		
		separator=new HashMap<String, Object>();
		list.add(separator);
		
		Map<String,Object> productsRow=new HashMap<String,Object>();
		productsRow.put("_id", 4);
		productsRow.put("title", "商品管理");
		productsRow.put("color", "#dddddd");
		
		list.add(productsRow);	
		
		Map<String,Object> storeRow=new HashMap<String,Object>();
		storeRow.put("_id", 3);
		storeRow.put("title", "店铺设置");
		storeRow.put("color", "#dddddd");
		list.add(storeRow);
		
		Map<String,Object> commentsRow=new HashMap<String,Object>();
		commentsRow.put("_id", 5);
		commentsRow.put("title", "买家评论");
		commentsRow.put("color", "#9b59b6");
		
		list.add(commentsRow);	
		
		return list;
	}
	
	private void getSellerInfo() {
		// The seller id comes from the cached "storeInfo" JSON. The request sends it as "__id".
		JSONObject storeInfo=JSONObject.parseObject(SharedDataUtils.getData(activity, "storeInfo"));
		sellerId=storeInfo.getString("_id");
		JSONObject param=new JSONObject();
		param.put("__id", sellerId);
		ApiRequestService.accessApi(MY_URL_DEF.getSeller, param, handler,activity,null);
	}
	
	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	private void initList(){		
		adapter=new GridViewAdapter(activity, R.layout.myinfo_item, list) {
			@Override
			public void setItemView(int index,View convertView,Map<String, Object> item) {
			}
			
			@Override
			public View getView(int index,View convertView, ViewGroup parent) {
				// entries without a title are shown as separators
				if (list.get(index).containsKey("title")) {
					return super.getView(index, convertView, parent);
				}else {
					// Separators are inflated fresh each time, without reusing convertView.
					return inflater.inflate(R.layout.myinfo_item_hr,
							null);
				}
			}
			
			
		};
		listView=(ListViewForScrollView) rootView.findViewById(R.id.listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Separator rows carry no "_id", so a tap on one ends here.
				Integer itemId=(Integer) list.get(position).get("_id");
				Intent intent=null;
				if (itemId==null) return;
				switch (itemId) {		
				case 1:
					intent=new Intent(activity, CaiwuActivity.class);
					startActivityForResult(intent, 0);
					break;
				case 2:
					JSONObject storeInfo=JSONObject.parseObject(SharedDataUtils.getData(activity, "storeInfo"));
					// Stores with a password set go straight to TixianActivity, and the others go
					// to CashApplyActivity.
					if (storeInfo.containsKey("hasPassword") && storeInfo.getBoolean("hasPassword")) {
						intent=new Intent(activity, TixianActivity.class);
					}else {
						intent=new Intent(activity, CashApplyActivity.class);
					}					
				
					startActivityForResult(intent, 0);	
					break;
				case 3:
					intent=new Intent(activity, StoreInfoActivity.class);
					// SETTING_STORE makes onActivityResult reload the seller header after store
					// settings close.
					startActivityForResult(intent, SETTING_STORE);	
					break;
				case 4:
					intent=new Intent(activity, ProductActivity.class);
					startActivityForResult(intent, 0);	
					break;
				case 5:
					intent=new Intent(activity, CommentActivity.class);
					startActivityForResult(intent, 0);	
					break;
				default:
					break;
				}
			}
		});
		listView.setAdapter(adapter);
	}
	
	
	
	
	private void initOtherView(){
		sellStatus=(TextView) rootView.findViewById(R.id.sellStatus);
		sellStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, StoreInfoActivity.class);
				// Uses the same request code as the settings row, so returning also reloads the
				// seller info.
				startActivityForResult(intent, SETTING_STORE);
			}
		});
		storeNameView=(TextView) rootView.findViewById(R.id.name);
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed on every response, including requests that were not
			// started with it.
			activity.mProgressDialog.dismiss();
			if (msg.arg1 == RESP_TYPE.NOT_LOGIN.getCode()) {	
			} else if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {
				Toast.makeText(activity, "无访问权限", Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode()
					|| msg.arg1 == RESP_TYPE.ERROR.getCode()) {
				Toast.makeText(activity,
						(String) msg.obj, Toast.LENGTH_LONG).show();
			}
			
			// Responses are still handed on after the error toasts. A NOT_LOGIN result shows
			// nothing here.
			hadleMsg(msg);
		}

	};
	

	
	protected void hadleMsg(Message msg) {
		if(msg.what==MY_URL_DEF.getStoreTotal.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject resultJson = (JSONObject) msg.obj;
				if(resultJson!=null){
					Map<String, Object> todayBean=(Map<String, Object>) resultJson.get("todayOrder");
					Map<String, Object> allBean=(Map<String, Object>) resultJson.get("allOrder");
					Map<String, Object> cashMoneyBean=(Map<String, Object>) resultJson.get("cashMoney");
					
					// Rows 1 and 2 must stay the finance and withdrawal rows, because index 0 is a
					// separator. Reordering getData() would write these totals into the wrong
					// rows.
					Map<String, Object> map=list.get(1);
					// There is no grouping separator and always two decimals, for example 1234.5
					// becomes "1234.50".
					DecimalFormat df = new DecimalFormat("###0.00");
					map.put("desc", "总销售: "+df.format(Double.valueOf(allBean.get("totalPrice").toString()))+"元");
					
					map=list.get(2);
					map.put("desc", "累积提现: "+df.format(Double.valueOf(cashMoneyBean.get("totalPrice").toString()))+"元");
					
					TextView today_total=(TextView) rootView.findViewById(R.id.today_total);
					today_total.setText("¥"+df.format(Double.valueOf(todayBean.get("totalPrice").toString())));
					
					TextView today_order=(TextView) rootView.findViewById(R.id.today_order);
					today_order.setText(todayBean.get("scount").toString());
				}
				// The list is refreshed even when the body is null, and the rows then keep their
				// previous text.
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 >= 400) {
				Toast.makeText(activity, "获取订单失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what==MY_URL_DEF.getSeller.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject resultJson = (JSONObject) msg.obj;
				if(resultJson!=null){
					// Only the first returned seller is shown. An empty or missing list leaves the
					// header unchanged.
					List<JSONObject> items=(List<JSONObject>) resultJson.get("items");
					if (items!=null && items.size()>0) {
						JSONObject item=items.get(0);
						sellerId=(String) item.get("_id");
						Boolean sellTimeStatus=(Boolean) item.get("sellTimeStatus");
						
						sellStatus.setText(sellTimeStatus?"营业中":"休息中");
						
						// true gives the blue "营业中" style, and false gives the highlighted "休息中"
						// style with white text.
						sellStatus.setBackgroundResource(sellTimeStatus?R.drawable.draw_blue_button:R.drawable.draw_high1_btn_selected);
						sellStatus.setTextColor(getResources().getColor(sellTimeStatus?R.color.blue:R.color.white));
						
						storeNameView.setText((String) item.get("name"));
						
						CircleImageView image=(CircleImageView) rootView.findViewById(R.id.sellerIcon);
						String iconId=item.getString("icon");
						// Without an icon id, the default image in the layout stays in place.
						if (StringUtil.isNotEmpty(iconId)) {
							ImageLoader.getInstance(activity).DisplayImage(MY_URL_DEF.imageUrl+"icon.jpg?wh=300_300&_id="+iconId, image, R.drawable.default_image);
						}
						
					}
				}

			} else if (msg.arg1 >= 400) {
				Toast.makeText(activity, "获取店铺信息失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what==MY_URL_DEF.getMyNewMsgCount.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jsonObject=(JSONObject) msg.obj;
				List<Map<String,Object>> items;
				int count=0;
				// Counts from all items are summed. A missing body or missing items gives 0, which
				// hides the badge.
				if (jsonObject!=null && (items=(List<Map<String,Object>>)jsonObject.get("items"))!=null) {
					for (Map<String, Object> map : items) {
						count+=(Integer)map.get("count");
					}
				}
				if (count>0) {
					notifi.setVisibility(View.VISIBLE);
					notifi.setText(""+count);
				}else {
					notifi.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void initBar(){
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = activity.getLayoutInflater().inflate(R.layout.action_bar_main, null);
		
		activity.getActionBar().setCustomView(view, lp);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		activity.getActionBar().setDisplayShowTitleEnabled(false);
		activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		activity.getActionBar().setDisplayShowCustomEnabled(true);
		TextView title=(TextView) activity.getActionBar().getCustomView().findViewById(android.R.id.title);
		title.setText("店铺信息");

		// The badge is looked up in the custom bar. initBar() runs in onCreateView, before
		// onResume sends the count request that updates it.
		notifi=(TextView) activity.getActionBar().getCustomView().findViewById(R.id.notifi);
		
		View left = activity.getActionBar().getCustomView().findViewById(R.id.left_btn);
		ImageView right = (ImageView) activity.getActionBar().getCustomView().findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);
		
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		} );
						
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, ImListActivity.class);
				startActivity(intent);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * This code is checked in onActivityResult. The other screens use 0 and trigger no reload.
	 */
	private static final int SETTING_STORE=11;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==SETTING_STORE) {
			getSellerInfo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		JSONObject param=new JSONObject();
		// The unread count is refreshed on every resume, not only when a notification arrives.
		ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, param, handler, activity,null );
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		activity=(MainActivity) getActivity();
		// The activity holds a single receiver slot. The previous receiver is unregistered before
		// it is replaced, so one broadcast never triggers duplicate refreshes.
		if (activity.receiver!=null) {
			activity.unregisterReceiver(activity.receiver);
		}
		activity.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String type=intent.getStringExtra("type");
				String content=intent.getStringExtra("content");
				if ("websocket".equals(type)) {
					
					if (content != null && content.length() > 0) {
						JSONObject jsonContent = JSONObject.parseObject(content);
						// 通知信息
						if ("1:post@/im/ImMsg/notifi_msg"
								.equals(jsonContent.getString("actionPath"))) {
							JSONObject param=new JSONObject();
							ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, param, handler, activity,null );
						}
					}
				}
			}
		};	
		activity.registerReceiver(activity.receiver, new IntentFilter(activity.getPackageName()+".send_msg_service_to_activity"));	
		// The inflated view, the list and the adapter are built only once and reused each time the
		// fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.store, null);
			list=getData();
			initList();
			initOtherView();
		}
		JSONObject param=new JSONObject();
		// Store totals are re-requested every time the view is created, and the progress dialog is
		// shown while they load.
		ApiRequestService.accessApi(MY_URL_DEF.getStoreTotal, param, handler, activity, activity.mProgressDialog);
		
		initBar();
		getSellerInfo();
		// A view can have only one parent. The cached rootView is detached from its previous
		// container before it is returned, or adding it again would throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
