/*
 * Searches the seller's orders by the typed text and lists each match with its products, prices,
 * pay state and the action its status allows. initBar builds a custom action bar whose keyboard
 * search action and search button both call searchData. Responses come back through hadleMsg,
 * which refills or patches searchListData, the list the adapter built in initView renders. Accept,
 * reject and send requests start from buttons in a row, and their responses update only the
 * matching order's status fields in place, so the list redraws without a new search.
 */
package com.zq.jlg.seller.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
	/**
	 * Row renderer built in initView over searchListData; each call to notifyDataSetChanged makes
	 * it redraw rows from the current maps.
	 */
	private GridViewAdapter adapter;
	/**
	 * One list instance for the screen's lifetime: search results replace its contents, and
	 * order-action responses change single maps inside it. The adapter holds this same reference,
	 * so it must never be reassigned.
	 */
	private List<Map<String, Object>> searchListData = new ArrayList<Map<String, Object>>();
	private EditText searchEditText = null;
	private ListView searchListView = null;
	
	/**
	 * Set at the start of onCreate; the anonymous listeners use it as their Context, since a bare
	 * this inside them would be the listener.
	 */
	private Activity activity;
	
	/**
	 * Sends the current box text as the search value; the result arrives later in hadleMsg under
	 * the searchOrderInfo code, not as a return value.
	 */
	private void searchData(){
		JSONObject param = new JSONObject();
		param.put("selectType", "search");
		param.put("searchValue", searchEditText.getText());
		ApiRequestService.accessApi(MY_URL_DEF.searchOrderInfo, param, handler, this,mProgressDialog);
	}

	/**
	 * Routes each response by msg.what, the API code of the request, and reads msg.arg1 as the
	 * status and msg.obj as the payload or error text. Codes other than success and those of 400
	 * or above fall through and change nothing.
	 */
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.searchOrderInfo.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject result = (JSONObject)msg.obj;
				// Cleared before the null check, so a successful response with no body leaves an
				// empty list and triggers the no-results toast below.
				searchListData.clear();
				if(result != null){
					List<Map<String, Object>> items = (List)result.get("items");
					searchListData.addAll(items);
				}
				
				adapter.notifyDataSetChanged();
				// Shown at the top, 300 pixels down, only after a successful search that found
				// nothing; a failed search gets the error toast instead.
				if(searchListData.size() == 0){
					Toast toast = Toast.makeText(getApplicationContext(), "没有发现你想要的订单", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 300);
					toast.show();
				}
				
			}else if (msg.arg1 >= 400 ){
				// A failed search empties the list, so old results do not stay on screen under the
				// error message.
				searchListData.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "搜索失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what == MY_URL_DEF.acceptOrder.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject order = (JSONObject)msg.obj;
				if(order != null){
					//修改接单状态
					for(int i = 0; i < searchListData.size(); i++){
						Map<String, Object> orderInfo = searchListData.get(i);
						// Matches on _id and stops at the first hit; if no row matches, the list
						// is unchanged but still redrawn.
						if(order.getString("_id").equals(orderInfo.get("_id"))){
							orderInfo.put("orderStatus", order.get("orderStatus"));
							break;
						}
					}
					// The redraw lets setItemView pick the new status, so an accepted order loses
					// its accept and reject buttons and shows the send button.
					adapter.notifyDataSetChanged();
				}
			}else if (msg.arg1 >= 400 ){
				// Only this order failed: the results stay.
				adapter.notifyDataSetChanged();
				Toast.makeText(activity, "接单失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what == MY_URL_DEF.rejectOrder.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject order = (JSONObject)msg.obj;
				if(order != null){
					//修改接单状态
					for(int i = 0; i < searchListData.size(); i++){
						Map<String, Object> orderInfo = searchListData.get(i);
						if(order.getString("_id").equals(orderInfo.get("_id"))){
							orderInfo.put("orderStatus", order.get("orderStatus"));
							// Copying cancelStatus too is what turns the row into the cancelled
							// view, because setItemView checks a negative cancelStatus before
							// orderStatus.
							orderInfo.put("cancelStatus", order.get("cancelStatus"));
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}else if (msg.arg1 >= 400 ){
				// Only this order failed: the results stay.
				adapter.notifyDataSetChanged();
				Toast.makeText(activity, "拒绝接单失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what == MY_URL_DEF.sendOrder.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject order = (JSONObject)msg.obj;
				if(order != null){
					//修改接单状态
					for(Map<String, Object> orderInfo:searchListData){
						if(order.getString("_id").equals(orderInfo.get("_id"))){
							orderInfo.put("orderStatus", order.get("orderStatus"));
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}else if (msg.arg1 >= 400 ){
				// Only this order failed: the results stay.
				adapter.notifyDataSetChanged();
				Toast.makeText(activity, "配送失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Replaces the action bar with a custom view holding the search box, a back button that
	 * finishes the screen and a search button.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initBar() {
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View mActionBarView = getLayoutInflater().inflate(
				R.layout.action_bar_searchactivity, null);
		getActionBar().setCustomView(mActionBarView, layout);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		searchEditText = (EditText) getActionBar().getCustomView()
				.findViewById(R.id.searchEditText);
		// Only the keyboard's search action is handled here; it hides the keyboard first, then
		// searches.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		  {       
		      @Override      
		      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
		          if(actionId == EditorInfo.IME_ACTION_SEARCH){
		        	    InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        	    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        	  
		        	    searchData();
		        	  
			        	// Returning true consumes the action; any other action returns false and
			        	// keeps its default handling.
			        	return true;
		          }else{
		        	  return false;
		          }
		      }  
		  });
		leftBtn = (TextView) getActionBar().getCustomView().findViewById(
				R.id.left_btn);
		ViewUtils.setFontIcon(this, leftBtn, "\uea40");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView searchBtn = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.search_btn);
		// Searches directly without hiding the keyboard, unlike the keyboard search action.
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchData();
			}
		});
	}

	/**
	 * Must run after setContentView, because it looks up the list view in the inflated layout.
	 */
	public void initView() {
		adapter = new GridViewAdapter(this, R.layout.order_item, searchListData) {
			@Override
			public void setItemView(int position, View view,
					final Map<String, Object> item) {
				((TextView) view.findViewById(R.id.orderNo)).setText((String)item.get("orderNo"));
				((TextView) view.findViewById(R.id.sendName)).setText((String)item.get("sendName"));
				TextView phoneView = (TextView) view.findViewById(R.id.sendPhone);
				// Final so the click listener and the dialog below can use it when the row is
				// tapped later.
				final String phone = (String)item.get("sendContactPhone");
				phoneView.setText(phone);
				phoneView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(activity)
		    		    .setTitle("拨打顾客电话："+phone)
		    		    .setPositiveButton("确定",
		    		       new DialogInterface.OnClickListener() {
		    		        public void onClick(
		    		          DialogInterface dialog, int whichButton) {
		    		        	//直接拨打电话
		    		        	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));  
		    		        	// ACTION_CALL dials at once without opening the dialer, which is
		    		        	// why a confirm dialog comes first.
		    		        	startActivity(intent);
		    		        }
		    		       }
		    		     )
		    		    .setNegativeButton("取消",null)
		    		    .show();
					}
				});
				((TextView) view.findViewById(R.id.sendAddress)).setText((String)item.get("sendAddress"));
				((TextView) view.findViewById(R.id.totalPrice)).setText(item.get("totalPrice").toString());
				// Epoch milliseconds formatted to minutes in the device time zone.
				long createTime = (Long) item.get("createTime");
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(createTime);
				((TextView) view.findViewById(R.id.orderTime)).setText(date);
				
				TextView freight_view = (TextView) view.findViewById(R.id.freight_view);
				TextView coupon_view = (TextView) view.findViewById(R.id.coupon_view);
				// A missing freight shows 0, and a coupon price is shown negated, so couponPrice 5
				// shows as -5 while a missing one shows 0.
				freight_view.setText(item.get("freight") != null?item.get("freight").toString():"0");
				coupon_view.setText(item.get("couponPrice") != null?"-"+item.get("couponPrice").toString():"0");
				
				// Status values are parsed through toString, so both numeric and string values in
				// the map work.
				Integer orderStatus = Integer.valueOf(item.get("orderStatus").toString());
				Integer payStatus = Integer.valueOf(item.get("payStatus").toString());
				Integer cancelStatus = Integer.valueOf(item.get("cancelStatus").toString());
				// Cancellation takes precedence: a row with a negative cancelStatus shows only the
				// cancelled label, whatever its orderStatus.
				if(cancelStatus < 0){
					//已取消
					TextView cancelView = (TextView) view.findViewById(R.id.cancel_order);
					// Only -2, the value the reject action sends, gets its own text; other
					// negative values keep the label text from the layout.
					if(cancelStatus == -2){
						cancelView.setText("商家取消接单");
					}
					cancelView.setVisibility(View.VISIBLE);
				}else{
					// orderStatus 1 gives accept and reject, 2 gives send, 3 to 7 one delivered
					// label, 8 and 9 their own labels; any other value shows no status view.
					if(orderStatus == 1){
						//待接单
						TextView acceptView = (TextView) view.findViewById(R.id.accept_order);
						acceptView.setVisibility(View.VISIBLE);
						TextView rejectView = (TextView) view.findViewById(R.id.reject_order);
						rejectView.setVisibility(View.VISIBLE);
						
						acceptView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject param = new JSONObject();
								param.put("_id", item.get("_id"));
								// Asks the server to move the order to status 2; the row changes
								// only once the acceptOrder response is handled.
								param.put("orderStatus", 2);
								
								ApiRequestService.accessApi(MY_URL_DEF.acceptOrder, param, handler, activity, mProgressDialog);
							}
						});
						rejectView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("").setMessage("确认拒绝该订单吗？");
								builder.setPositiveButton("确认",
						    		       new DialogInterface.OnClickListener() {
						    		        public void onClick(
						    		          DialogInterface dialog, int whichButton) {
						    		        	JSONObject param = new JSONObject();
						    		        	param.put("_id", item.get("_id"));
						    		        	// Sets cancelStatus -2, which the response copies
						    		        	// back into the row so it shows the
						    		        	// cancelled-by-merchant label.
						    		        	param.put("cancelStatus", -2);
						    		        	
						    		        	ApiRequestService.accessApi(MY_URL_DEF.rejectOrder, param, handler, activity, mProgressDialog);
						    		        }
						    		       });
								
								builder.setNegativeButton("取消",null)
					    		    .show();
							}
						});
					}else if(orderStatus == 2){
						//已接单，待发货
						TextView sendView = (TextView) view.findViewById(R.id.send_order);
						sendView.setVisibility(View.VISIBLE);
						
						sendView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject param = new JSONObject();
								param.put("_id", item.get("_id"));
								// Sends the order's _id with orderStatus 2; the row takes whatever
								// orderStatus the sendOrder response returns.
								param.put("orderStatus", 2);
								
								ApiRequestService.accessApi(MY_URL_DEF.sendOrder, param, handler, activity, mProgressDialog);
								
							}
						});
					}else if(orderStatus >= 3 && orderStatus < 8){
						//已配送
						TextView completeView = (TextView) view.findViewById(R.id.complete_order);
						// Statuses 3 to 7 share this one label.
						completeView.setText("已配送");
						completeView.setVisibility(View.VISIBLE);
					}else if(orderStatus == 8){
						//已收货
						TextView completeView = (TextView) view.findViewById(R.id.complete_order);
						completeView.setText("已确认收货");
						completeView.setVisibility(View.VISIBLE);
					}else if(orderStatus == 9){
						//已完成
						TextView completeView = (TextView) view.findViewById(R.id.complete_order);
						completeView.setText("已完成");
						completeView.setVisibility(View.VISIBLE);
					}
				}
				
				TextView payStatusView = (TextView) view.findViewById(R.id.order_pay_status);
				// Only payStatus 2 counts as paid; any other value shows as unpaid in red.
				if(payStatus == 2){
					payStatusView.setText("已付款");
					payStatusView.setTextColor(getResources().getColor(R.color.blue));
				}else{
					payStatusView.setText("未付款");
					payStatusView.setTextColor(getResources().getColor(R.color.red));
				}
				List<Map<String,Object>> orderItems = (List)item.get("orderItems");
				LinearLayout productList = (LinearLayout)view.findViewById(R.id.productList);
				int i = 0;
				// Adds one inflated view per product to the row's product container, loading each
				// icon by its id at 300 by 300 with a default image as the placeholder.
				for(Map<String,Object> orderItem:orderItems){
						View temp = LayoutInflater.from(activity).inflate(R.layout.order_product_item, null);
						ImageView icon = (ImageView)temp.findViewById(R.id.icon);
						ImageLoader.getInstance(activity).DisplayImage(MY_URL_DEF.imageUrl+"icon.jpg?wh=300_300&_id="+(String)orderItem.get("icon"), 
								icon, R.drawable.default_image);
						((TextView)temp.findViewById(R.id.name)).setText((String)orderItem.get("name"));
						((TextView)temp.findViewById(R.id.price)).setText(orderItem.get("price").toString());
						((TextView)temp.findViewById(R.id.count)).setText(orderItem.get("count").toString());
						
						// A one-dip divider goes before every product except the first, so three
						// products give five child views: product, divider, product, divider,
						// product.
						if(i++>0){
							View divider = new View(activity);
							divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(activity, 1.0F)));
							divider.setBackgroundColor(Color.parseColor("#eeeeee"));
							productList.addView(divider);
						}
						
						productList.addView(temp);
				}
				
			}
		};
		// The adapter is attached after it is built, so the list reads searchListData from its
		// first draw.
		searchListView = (ListView) findViewById(R.id.searchListview);
		searchListView.setAdapter(adapter);
	   
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else so listeners built later in creation can use it.
		activity = this;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search);

		// Called after setContentView so the list view exists.
		initView();
		
		
		// The keyboard is requested once, 500 ms after creation, on the main thread.
		Runnable task = new Runnable() {

		     @Override
		     public void run() {
		    	 //延迟弹出软键盘
		    	 InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		    	 imm.showSoftInput(searchEditText, 0);
		     }
		};
		// The delayed task reads searchEditText, so the field must already be set by initBar when
		// the 500 ms have passed.
		handler.postDelayed(task, 500);
	}

}
