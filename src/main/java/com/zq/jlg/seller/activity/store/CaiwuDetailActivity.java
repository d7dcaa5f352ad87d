/*
 * Lists one day's orders, taken from the timeStr extra, in pages of pageSize. onCreate reads the
 * day, builds the list and requests page one. Pulling up for more calls getMoreOrderInfoList.
 * hadleMsg then either replaces or appends the rows, depending on loadMore. It also tells the
 * layout whether another page remains by comparing pageNo with the reply's totalPage. The
 * pull-to-refresh handler ends at once without reloading.
 */
package com.zq.jlg.seller.activity.store;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.widget.pulltorefresh.DefaultFrameLayout;
import com.widget.pulltorefresh.DefaultRefreshHandler;
import com.widget.pulltorefresh.RefreshFrameLayout;
import com.widget.pulltorefresh.loadmore.OnLoadMoreListener;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaiwuDetailActivity extends SellerBaseActivity {
	
	private ListView orderListView;//订单list
	private GridViewAdapter orderListAdapter;//订单list adapter
	private List<Map<String, Object>> orderListData = new ArrayList<Map<String, Object>>();//订单list data
	/**
	 * Set to this in onCreate and used as the context for requests, inflation and image loading,
	 * so it must be set before getOrderInfoList runs.
	 */
	private CaiwuDetailActivity activity;
	private String timeStr;
	/**
	 * pageNo counts from 1 and is sent as-is; loadMore tells hadleMsg whether to keep the existing
	 * rows.
	 */
	public int pageNo = 1;
	public int pageSize = 10;
	public boolean loadMore = false;
	private DefaultFrameLayout defaultFrameLayout;//刷新layout
	
	/**
	 * pageNo advances before the request, and loadMore makes the response append instead of
	 * replace. A failed page rolls pageNo back.
	 */
	private void getMoreOrderInfoList() {
		loadMore = true;
		pageNo++;
		getOrderInfoList();
	}
	
	private void getOrderInfoList() {
		
		JSONObject param = new JSONObject();
		// selectType "everyDay" together with dayStr asks for the orders of the day passed in the
		// intent.
		param.put("selectType", "everyDay");
		param.put("dayStr", timeStr);
		param.put("pageSize", pageSize);
		param.put("pageNo", pageNo);
		// No progress dialog is passed, unlike the statistics request.
		ApiRequestService.accessApi(MY_URL_DEF.sellerOrderList, param, handler, activity, null);
	}
	
	private void initOrderList() {
		
		orderListAdapter = new GridViewAdapter(this, R.layout.order_item, orderListData) {
			@Override
			public void setItemView(int position, View view,Map<String, Object> map) {
				TextView sendNameView = (TextView) view.findViewById(R.id.sendName);
				sendNameView.setText((String) map.get("sendName"));
				
				TextView sendTel = (TextView) view.findViewById(R.id.sendPhone);
				sendTel.setText((String) map.get("sendContactPhone"));
				
				TextView sendAddress = (TextView) view.findViewById(R.id.sendAddress);
				sendAddress.setText((String) map.get("sendAddress"));
				
				TextView totalPriceTextView = (TextView) view.findViewById(R.id.totalPrice);
				TextView freightView = (TextView) view.findViewById(R.id.freight_view);
				TextView couponPriceView = (TextView) view.findViewById(R.id.coupon_view);
				
				// The price is shown as its raw string, without the two-decimal formatting used
				// elsewhere.
				String totalpriceStr = map.get("totalPrice").toString();
				totalPriceTextView.setText(totalpriceStr);
				String freight = map.get("freight")!=null ? map.get("freight").toString() : "0";
				freightView.setText(freight);
				// A missing freight or coupon shows "0"; a coupon of 5 shows "-5".
				String couponPrice = map.get("couponPrice")!=null ? "-"+map.get("couponPrice").toString() : "0";
				couponPriceView.setText(couponPrice);
				//订单时间
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// createTime is read as epoch milliseconds and cast to Long, so a value of any
				// other type fails here.
				String createTime = dateFormat.format((Long) map.get("createTime"));
				TextView timeView = (TextView) view.findViewById(R.id.orderTime);
				timeView.setText(createTime);
				//状态信息
				Integer orderStatus = Integer.valueOf(map.get("orderStatus").toString());
				Integer payStatus = Integer.valueOf(map.get("payStatus").toString());
				Integer cancelStatus = Integer.valueOf(map.get("cancelStatus").toString());
				
				TextView statusView = (TextView) view.findViewById(R.id.complete_order);
				statusView.setVisibility(View.VISIBLE);
				// Cancellation is checked first, so it takes priority over any orderStatus value.
				if(cancelStatus<0){//已取消
					TextView cancelView = (TextView) view.findViewById(R.id.cancel_order);
					cancelView.setVisibility(View.VISIBLE);
				}else if(orderStatus==1){//新单
					statusView.setText("新单");
				}else if(orderStatus==2){//已接单
					statusView.setText("已接单");
				}else if(orderStatus>=3 && orderStatus<8){//已配送
					statusView.setText("已配送");
				}else if(orderStatus==8){//已确认收货
					statusView.setText("已确认收货");
				}else if(orderStatus==9){//已完成
					statusView.setText("已完成");
				}
				//是否收款
				TextView payStatusView = (TextView) view.findViewById(R.id.order_pay_status);
				// Only payStatus 2 counts as paid; every other value shows red "未付款".
				if(payStatus==2){
					payStatusView.setText("已付款");
					payStatusView.setTextColor(getResources().getColor(R.color.blue));
				}else{
					payStatusView.setText("未付款");
					payStatusView.setTextColor(getResources().getColor(R.color.red));
				}
				
				List<Map<String, Object>> orderItemsList = (List<Map<String, Object>>) map.get("orderItems");
				LinearLayout productList = (LinearLayout) view.findViewById(R.id.productList);
				int i=0;
				// One product row is inflated per order item, and a divider goes before every item
				// but the first, so three items get two dividers.
				for(Map<String, Object> orderItem:orderItemsList){
					View productItemView = LayoutInflater.from(CaiwuDetailActivity.this.activity).inflate(R.layout.order_product_item, null);
					ImageView iconIv = (ImageView) productItemView.findViewById(R.id.icon);
					
					// The icon id is appended to imageUrl with a 300_300 size; default_image is
					// passed along with it.
					ImageLoader.getInstance(CaiwuDetailActivity.this.activity).DisplayImage(MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + (String) orderItem.get("icon"),
							iconIv, R.drawable.default_image);
					
					((TextView)productItemView.findViewById(R.id.name)).setText((String) orderItem.get("name"));
					((TextView)productItemView.findViewById(R.id.price)).setText(""+Double.valueOf(orderItem.get("price").toString()));
					((TextView)productItemView.findViewById(R.id.count)).setText(""+orderItem.get("count"));
					
					// 商品之间加分隔线
					if (i>0) {
						View divider = new View(activity);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(activity, 1));
						divider.setLayoutParams(layoutParams);
						divider.setBackgroundColor(Color.parseColor("#eeeeee"));
						productList.addView(divider);
					}
					
					productList.addView(productItemView);
					
					i++;
				}
			}
			
		};
		defaultFrameLayout = (DefaultFrameLayout) findViewById(R.id.orderLayout);
		orderListView = (ListView) findViewById(R.id.orderList);
		
		defaultFrameLayout.setRefreshHandler(new DefaultRefreshHandler() {

			@Override
			public void onRefreshBegin(RefreshFrameLayout layout) {
				// Refresh finishes immediately and requests nothing, so pulling down does not
				// reload orders.
				layout.refreshComplete();
			}
		});
		defaultFrameLayout.autoRefresh();
		
		defaultFrameLayout.setLoadMoreEnable(true);
		defaultFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {//上拉加载更多
				getMoreOrderInfoList();
			}
		});
		
		orderListView.setAdapter(orderListAdapter);
		// This null placeholder lasts until the first successful reply, which replaces the list
		// while loadMore is false.
		orderListData.add(null);//用于隐藏更多
		orderListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns paging to page one in replace mode and turns load-more back on, ready for a fresh
	 * request.
	 */
	public void changeTypeState() {

		defaultFrameLayout.setLoadMoreEnable(true);
		pageNo = 1;
		loadMore = false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void hadleMsg(Message msg) {
		
		if (msg.what == MY_URL_DEF.sellerOrderList.getApiCode()) {
			
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {//成功获取订单
				JSONObject result = (JSONObject) msg.obj;
				if(!loadMore){
					orderListData.clear();
				}
				// Left at 0 when the result is null, so pageNo >= totalPage holds and load-more is
				// switched off.
				int totalPage = 0;
				if (result!=null) {
					orderListData.addAll((List<Map<String, Object>>) result.get("items"));
					totalPage = (Integer) result.get("totalPage");
				}
				orderListAdapter.notifyDataSetChanged();
				// With pageNo 2 and totalPage 2, load-more ends; with pageNo 1 and totalPage 3, it
				// stays on.
				if (pageNo>=totalPage) {//当前页大于 总页数
					defaultFrameLayout.loadMoreComplete(false);
				}else{
					defaultFrameLayout.loadMoreComplete(true);
				}
				
			} else if (msg.arg1 >= 400) {
				// A failed load-more keeps the loaded pages, rolls pageNo back and stops loading
				// more: left on, the next relayout would ask for the page again at once, over and over
				// while the error lasts. A failed first page clears the list.
				if (loadMore) {
					pageNo--;
					defaultFrameLayout.loadMoreComplete(false);
				} else {
					orderListData.clear();
					orderListAdapter.notifyDataSetChanged();
				}
				Toast.makeText(activity, "获取订单失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		} 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiwu_detail);
		activity = this;
		Bundle b = activity.getIntent().getExtras();
		// The day string comes from the row tapped in CaiwuActivity and also becomes the window
		// title.
		timeStr = b.getString("timeStr");
		windowTitle.setText(timeStr);
		// The adapter and layout must exist before the first reply reaches hadleMsg.
		initOrderList();
		getOrderInfoList();
	}

}
