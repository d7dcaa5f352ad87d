/*
 * A seller's order list as a Fragment: orders are paged from the server into a pull-to-refresh
 * list under three tabs, and each row lets the seller call the customer and accept, reject or
 * dispatch an order. Every ApiRequestService call in the class passes the shared handler. It
 * dismisses the progress dialog, shows access or error toasts and then calls hadleMsg, which picks
 * the branch by msg.what and updates orderListData and the adapter. The paging state (selectType,
 * pageNo, loadMore) is shared by tab clicks, pull-to-refresh, load-more and the broadcast
 * receiver. changeTypeState must run before any request meant to start again from page 1.
 * onCreateView also puts in place a receiver on the host activity that reloads orders or asks for
 * the unread message count when a websocket push arrives.
 */
package com.zq.jlg.seller.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderActivity extends Fragment implements OnClickListener {

	/**
	 * Host activity, set in onCreateView; the handler, adapter and dialogs use it for toasts, the
	 * shared progress dialog and inflation.
	 */
	private MainActivity activity;

	private View rightBtn,ibtnNav;
	private TextView tvTitle,notifi;
	private View rootView;
	private DefaultFrameLayout defaultFrameLayout;
	private ListView orderListView;
	/**
	 * Backing list of the adapter, one map per order; it starts with a single null entry from
	 * initOrderList, and a page response either replaces or extends it.
	 */
	private List<Map<String, Object>> orderListData = new ArrayList<>();
	private GridViewAdapter orderListAdapter;
	/**
	 * The tab view now highlighted; onClick compares against it so that clicking the tab already
	 * shown does not reload.
	 */
	private View selectedType;//选中的
	/**
	 * Sent to the server as selectType, and hadleMsg reads it to decide whether an accepted or
	 * rejected order is updated in place ("history") or removed from the list.
	 */
	private String selectType = "new";
	private String sellerId;
	private String sellerName;

	/**
	 * msg.what carries the API code and msg.arg1 the response type code; the progress dialog is
	 * dismissed for every message, including those from calls that passed no dialog.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			activity.mProgressDialog.dismiss();

			// A login failure shows nothing here but still goes on to hadleMsg.
			if (msg.arg1 == RESP_TYPE.NOT_LOGIN.getCode()) {// 用户未登录，不提示
			} else if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {// 无访问权限
				Toast.makeText(activity, "无访问权限", Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode() || msg.arg1 == RESP_TYPE.ERROR.getCode()) {// 操作出错或其他错误提示
				String tip = (String) msg.obj;
				Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
			}
			// Runs after any toast above, so hadleMsg sees errors as well as successes.
			hadleMsg(msg);
		}
	};
	/**
	 * One-based page number. Load-more raises it, changeTypeState sets it back to 1 and a failed
	 * load-more lowers it again.
	 */
	public int pageNo = 1;
	public int pageSize = 10;
	/**
	 * When true, the next successful page is appended; when false, it replaces the list.
	 */
	public boolean loadMore = false;

	// 表示上拉加载更多
	private void getMoreOrderInfoList() {
		// The flag is set before the request so that the response is appended; with pageNo at 1
		// this asks for page 2.
		loadMore = true;
		pageNo++;
		getOrderInfoList(null);
	}

	/**
	 * Only tab clicks pass a view, which gets highlighted; refresh, load-more and the broadcast
	 * receiver pass null and keep the highlight. No progress dialog is given, so list loads show
	 * none.
	 */
	private void getOrderInfoList(View view) {
		if (view != null) {
			changeBackgroud(view);
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("selectType", selectType);
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("pageNo", pageNo);
		ApiRequestService.accessApi(MY_URL_DEF.sellerOrderList, jsonObject,
				handler, activity, null);

	}

	/**
	 * Builds the adapter and the refresh and load-more hooks; onCreateView calls it only when
	 * rootView is first inflated.
	 */
	private void initOrderList() {

		orderListAdapter = new GridViewAdapter(activity, R.layout.order_item,
				orderListData) {

			// Binds one order map to a row. Buttons and labels are only set visible here, chosen
			// by the cancel state first and then by orderStatus.
			@Override
			public void setItemView(final int position, View convertView,
					final Map<String, Object> item) {
				((TextView) convertView.findViewById(R.id.orderNo))
						.setText((String) item.get("orderNo"));
				TextView sendName = (TextView) convertView
						.findViewById(R.id.sendName);
				sendName.setText((String) item.get("sendName"));
				TextView sendPhone = (TextView) convertView
						.findViewById(R.id.sendPhone);
				// Final so that the click and dialog listeners below can capture it.
				final String phone = (String) item
						.get("sendContactPhone");
				sendPhone.setText(phone);
				sendPhone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(OrderActivity.this
								.getActivity())
								.setTitle("拨打顾客电话：" + phone)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// ACTION_CALL dials straight away instead of opening
												// the dialer, which needs the CALL_PHONE permission.
												Intent intent = new Intent(
														Intent.ACTION_CALL,
														Uri.parse("tel:"
																+ phone));
												startActivity(intent);
											}
										}).setNegativeButton("取消", null).show();

					}
				});

				((TextView) convertView.findViewById(R.id.sendAddress))
						.setText((String) item.get("sendAddress"));
				((TextView) convertView.findViewById(R.id.totalPrice))
						.setText(item.get("totalPrice")
								.toString());
				// SimpleDateFormat formats a Number as epoch milliseconds, so createTime must be a
				// Long in milliseconds.
				Long date = (Long) item.get("createTime");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String timeStr = formatter.format(date);

				((TextView) convertView.findViewById(R.id.orderTime))
						.setText(timeStr);

				TextView freightView = (TextView) convertView
						.findViewById(R.id.freight_view);
				TextView couponView = (TextView) convertView
						.findViewById(R.id.coupon_view);
				// A missing freight shows "0"; a coupon is shown with a minus sign, so a
				// couponPrice of 5 shows "-5".
				freightView
						.setText(item.get("freight") == null ? "0"
								: item.get("freight").toString());
				couponView
						.setText(item.get("couponPrice") == null ? "0"
								: "-"
										+ item.get("couponPrice")
												.toString());

				// 1等待接单 2等待配送 3至7已配送 8已确认收货 9已完成
				Integer orderStatus = Integer.valueOf(item.get("orderStatus").toString());
				// Both statuses are parsed through toString, so numbers and numeric strings both
				// work.
				Integer payStatus = Integer.valueOf(item.get("payStatus").toString());// 2已付款
				Integer cancelStatus = Integer.valueOf(
						item.get("cancelStatus").toString());// 小于0为已取消，-2商家取消接单

				// A cancelled order shows only the cancel label, whatever its orderStatus. Only -2
				// gets its own text; any other negative value keeps the layout's text.
				if (cancelStatus < 0) {
					TextView cancelOrder = (TextView) convertView.findViewById(R.id.cancel_order);
					if(cancelStatus == -2) {
						cancelOrder.setText("商家取消接单");
					} 
					cancelOrder.setVisibility(View.VISIBLE);
				} else if(orderStatus == 1) {
					TextView acceptOrder = (TextView) convertView.findViewById(R.id.accept_order);
					acceptOrder.setVisibility(View.VISIBLE);
					TextView rejectOrder = (TextView) convertView.findViewById(R.id.reject_order);
					rejectOrder.setVisibility(View.VISIBLE);
					
					// Accepting sends orderStatus 2; on success hadleMsg updates or removes the
					// row by its _id.
					acceptOrder.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("_id", item.get("_id"));
							jsonObject.put("orderStatus", 2);
							ApiRequestService.accessApi(MY_URL_DEF.acceptOrder, jsonObject, handler, activity, activity.mProgressDialog);
						}
					});
					
					// Rejecting asks for confirmation first and then sends cancelStatus -2.
					rejectOrder.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle("").setMessage("确认拒绝该订单吗？");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("_id", item.get("_id"));
									jsonObject.put("cancelStatus", -2);
									ApiRequestService.accessApi(MY_URL_DEF.rejectOrder, jsonObject, handler, activity, activity.mProgressDialog);
								}
							});
							builder.setNegativeButton("取消", null).show();
						}
					} );
				} else if(orderStatus == 2) {
					// Dispatch is offered only for orderStatus 2. hadleMsg takes the new status
					// from the response, not from the request body.
					TextView sendOrder = (TextView) convertView.findViewById(R.id.send_order);
					sendOrder.setVisibility(View.VISIBLE);
					
					sendOrder.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("_id", item.get("_id"));
							jsonObject.put("orderStatus", 2);
							ApiRequestService.accessApi(MY_URL_DEF.sendOrder, jsonObject, handler, activity, activity.mProgressDialog);
						}
					});
				} else if(orderStatus >= 3 && orderStatus < 8) {
					TextView completeOrder = (TextView) convertView.findViewById(R.id.complete_order);
					completeOrder.setText("已配送");
					completeOrder.setVisibility(View.VISIBLE);
				} else if(orderStatus == 8) {
					TextView completeOrder = (TextView) convertView.findViewById(R.id.complete_order);
					completeOrder.setText("已确认收货");
					completeOrder.setVisibility(View.VISIBLE);
				} else if(orderStatus == 9) {
					TextView completeOrder = (TextView) convertView.findViewById(R.id.complete_order);
					completeOrder.setText("已完成");
					completeOrder.setVisibility(View.VISIBLE);
				}
				
				
				TextView statusView = (TextView) convertView
						.findViewById(R.id.order_pay_status);
				// Only payStatus 2 counts as paid; any other value is shown in red as unpaid.
				if (payStatus == 2) {
					statusView.setText("已付款");
					statusView.setTextColor(getResources().getColor(
							R.color.blue));
				} else {
					statusView.setText("未付款");
					statusView.setTextColor(getResources().getColor(R.color.red));
				}
				// orderItems is expected to be a list of maps; each one becomes an inflated
				// product row in productList.
				List<Map<String, Object>> orderItems = (List<Map<String, Object>>) item
						.get("orderItems");
				int productCount = 0;
				LinearLayout productList = (LinearLayout) convertView
						.findViewById(R.id.productList);
				for (Map<String, Object> orderItem : orderItems) {

					View productItemView = LayoutInflater.from(activity)
							.inflate(R.layout.order_product_item, null);
					ImageView icon = (ImageView) productItemView.findViewById(R.id.icon);

					// The image URL asks for a 300x300 icon by the item's icon id, with a default
					// drawable shown until it loads.
					ImageLoader.getInstance(activity).DisplayImage(
							MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id="+(String) orderItem.get("icon"), icon, R.drawable.default_image);
					((TextView) productItemView.findViewById(R.id.name))
							.setText((String) orderItem.get("name"));
					((TextView) productItemView.findViewById(R.id.price))
							.setText(orderItem.get("price")
									.toString());
					((TextView) productItemView.findViewById(R.id.count))
							.setText(orderItem.get("count")
									.toString());

					// 商品之间加分隔线
					if (productCount++ > 0) {
						// productCount++ > 0 is false only for the first product, so three
						// products get two 1dp dividers, each added before its product.
						View v = new View(activity);
						v.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, ViewUtils.dip2px(
										activity, 1)));
						v.setBackgroundColor(Color.parseColor("#eeeeee"));
						productList.addView(v);
					}
					productList.addView(productItemView);
				}
			}

		};

		defaultFrameLayout = (DefaultFrameLayout) rootView
				.findViewById(R.id.orderLayout);
		orderListView = (ListView) rootView.findViewById(R.id.orderList);

		// Ends the refresh indicator at once, then resets paging and reloads page 1 of the current
		// tab.
		defaultFrameLayout.setRefreshHandler(new DefaultRefreshHandler() {
			@Override
			public void onRefreshBegin(RefreshFrameLayout frame) {
				frame.refreshComplete();
				changeTypeState();
				getOrderInfoList(null);
			}
		});

		defaultFrameLayout.autoRefresh();// 自动下拉刷新
		defaultFrameLayout.setLoadMoreEnable(true);// 启用上拉加载
		defaultFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {// 上拉加载
				getMoreOrderInfoList();
			}
		});

		orderListView.setAdapter(orderListAdapter);
		// The null placeholder stays until the first successful page, which clears the list
		// because loadMore is then false.
		orderListData.add(null);
		orderListAdapter.notifyDataSetChanged();

	}

	/**
	 * The new tab is highlighted before the old one is reset, so callers must pass a view other
	 * than selectedType; onClick checks this, because for the same view the reset would undo the
	 * highlight.
	 */
	public void changeBackgroud(View ct) {
		TextView tabView = (TextView) ct;
		ct.setBackgroundResource(R.drawable.order_frist_type_selected);
		tabView.setTextColor(getResources().getColor(
				R.color.tab_bottom_btn_selected));

		if (selectedType != null) {
			selectedType.setBackgroundResource(R.color.white);
			((TextView) selectedType)
					.setTextColor(getResources().getColor(R.color.normal));
		}
		selectedType = ct;
	}
	
	/**
	 * Prepares a fresh page-1 load: it turns load-more back on (hadleMsg may have turned it off at
	 * the last page or on an error), sets pageNo to 1 and clears loadMore so the response replaces
	 * the list.
	 */
	public void changeTypeState() {
		defaultFrameLayout.setLoadMoreEnable(true);
		pageNo = 1;
		loadMore = false;
	}

	/**
	 * Each API code has its own branch; a success updates the list, and an arg1 of 400 or more
	 * shows a toast with msg.obj.
	 */
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.sellerOrderList
				.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject obj = (JSONObject) msg.obj;
				if (!loadMore) {
					orderListData.clear();
				}
				// With no body, totalPage stays 0, so the check below turns load-more off.
				int totalPage = 0;
				if (obj != null) {

					List<Map<String, Object>> items = (List<Map<String, Object>>) obj
							.get("items");
					orderListData.addAll(items);
					totalPage = (Integer) obj.get("totalPage");
				}

				orderListAdapter.notifyDataSetChanged();

				// Example: on pageNo 2 with totalPage 3 more can load; on pageNo 3 load-more is
				// turned off.
				if (pageNo >= totalPage) {
					defaultFrameLayout.loadMoreComplete(false);
				} else {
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
				Toast.makeText(activity, "获取订单失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}

		} else if (msg.what == MY_URL_DEF.acceptOrder
				.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					// Finds the order by _id. In the history tab its status changes in place; in
					// other tabs it is removed. Breaking right after remove keeps the shifted
					// indexes from mattering.
					for (int i = 0; i < orderListData.size(); i++) {
						Map<String, Object> order = orderListData
								.get(i);
						// The response _id is read as a String, and equals matches it only against
						// an order whose _id is an equal String.
						if (data.getString("_id").equals(
								order.get("_id"))) {
							if("history".equals(selectType)) {
								order.put("orderStatus", data.get("orderStatus"));
							} else {
								orderListData.remove(i);
							}
							break;
						}
					}
					orderListAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 >= 400) {
				// Only this order failed: the list stays.
				orderListAdapter.notifyDataSetChanged();
				Toast.makeText(activity, "接单失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}

		}  else if (msg.what == MY_URL_DEF.rejectOrder
				.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					for (int i = 0; i < orderListData.size(); i++) {
						Map<String, Object> order = orderListData
								.get(i);
						if (data.getString("_id").equals(
								order.get("_id"))) {
							if("history".equals(selectType)) {
								order.put("orderStatus", data.get("orderStatus"));
								order.put("cancelStatus", data.get("cancelStatus"));
							} else {
								orderListData.remove(i);
							}
							break;
						}
					}
					orderListAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 >= 400) {
				// Only this order failed: the list stays.
				orderListAdapter.notifyDataSetChanged();
				Toast.makeText(activity, "拒绝接单失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}

		} else if (msg.what == MY_URL_DEF.sendOrder
				.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					// Dispatch keeps the order in every tab and only copies the returned
					// orderStatus; nothing is removed, so iterating with for-each is fine.
					for (Map<String, Object> order : orderListData) {
						if (data.getString("_id").equals(
								order.get("_id"))) {
							order.put("orderStatus", data.get("orderStatus"));
							break;
						}
					}
					orderListAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 >= 400) {
				// Only this order failed: the list stays.
				orderListAdapter.notifyDataSetChanged();
				Toast.makeText(activity, "配送失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}

		} else if (msg.what == MY_URL_DEF.getMyNewMsgCount.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				int newMsgCount = 0;
				List<Map<String, Object>> list = null;
				// Sums "count" over all items, so counts of 2 and 3 show "5"; no data or a total
				// of 0 hides the badge.
				if(data != null && (list = (List<Map<String, Object>>) data.get("items")) != null){
					for(Map<String, Object> item : list) {
						newMsgCount += (Integer)item.get("count");
					}
				}
				
				if(newMsgCount > 0) {
					notifi.setVisibility(View.VISIBLE);
					notifi.setText(newMsgCount + "");
				} else {
					notifi.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Replaces the action bar with a custom view titled sellerName, so it must run after
	 * onCreateView has read the store info. It also keeps notifi for the unread badge and binds
	 * the left and right buttons.
	 */
	@SuppressLint("NewApi") public void initBar() {
 
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		View customView = activity.getLayoutInflater().inflate(
				R.layout.action_bar_main, null);

		activity.getActionBar().setCustomView(customView, params);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		activity.getActionBar().setDisplayShowTitleEnabled(false);
		activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		activity.getActionBar().setDisplayShowCustomEnabled(true);
		tvTitle = (TextView) activity.getActionBar().getCustomView()
				.findViewById(android.R.id.title);
		tvTitle.setText(sellerName);
		
		notifi = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.notifi);

		View ibtnNav = activity.getActionBar().getCustomView()
				.findViewById(R.id.left_btn);
		rightBtn = activity.getActionBar().getCustomView()
				.findViewById(R.id.right_btn);

		tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// The left button opens the IM list.
		ibtnNav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, ImListActivity.class);
				startActivity(intent);
			}
		});
		// The right button opens search with request code 0.
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SearchActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Each tab reloads only when it is not already selected: it resets paging, sets selectType and
	 * passes the view so that it gets highlighted.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.new_order) {
			if(selectedType != v) {
				changeTypeState();
				selectType = "new";
				getOrderInfoList(v);
			}
		} else if (viewId == R.id.today_order) {
			if(selectedType != v) {
				changeTypeState();
				selectType = "today";
				getOrderInfoList(v);
			}
		} else if (viewId == R.id.history_order) {
			if(selectedType != v) {
				changeTypeState();
				selectType = "history";
				getOrderInfoList(v);
			}
		}  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be hosted by MainActivity, since its receiver field and progress
		// dialog are used directly.
		activity = (MainActivity) getActivity();
		
		// Unregisters the receiver from an earlier view so that only one is registered on the
		// activity at a time.
		if(activity.receiver != null) {
			activity.unregisterReceiver(activity.receiver);
		}
		
		activity.receiver  =  new BroadcastReceiver() {
			
									@Override
									public void onReceive(Context context, final Intent intent) {
										String msgType = intent.getStringExtra("type");
										String msgContent = intent.getStringExtra("content");
										
										// Only websocket messages with non-empty content are
										// parsed as JSON; actionPath then picks an order reload or
										// an unread-count request.
										if("websocket".equals(msgType) && msgContent != null && msgContent.length() > 0) {
											JSONObject json = JSONObject.parseObject(msgContent);
											
											if("1:post@/order/OrderInfo/order_notifi".equals(json.getString("actionPath"))) {
												// Reloads the current tab from page 1 without
												// moving the highlight.
												changeTypeState();
												getOrderInfoList(null);
											} else if("1:post@/im/ImMsg/notifi_msg".equals(json.getString("actionPath"))) {
												ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, new JSONObject(), handler, activity, null);
											}
										}
									}
								};
		
		// The action is built from the package name, so only broadcasts using this app's package
		// prefix reach the receiver.
		activity.registerReceiver(activity.receiver, new IntentFilter(activity.getPackageName()
				+ ".send_msg_service_to_activity"));

		// rootView is kept across view recreation, so the list, adapter and refresh setup run only
		// once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.order, null);
			initOrderList();
		}

		// Store info is read from shared data as JSON; its _id and name are kept, and the name
		// becomes the title in initBar.
		JSONObject sellerObj = JSONObject.parseObject(SharedDataUtils.getData(activity, "storeInfo"));
		sellerId = sellerObj.getString("_id");
		sellerName = sellerObj.getString("name");
		
		TextView newOrderView = (TextView)rootView.findViewById(R.id.new_order);
		
		// After the listeners are set, new_order is clicked in code so the first view loads new
		// orders; if that tab is already selectedType from an earlier view, onClick does nothing.
		newOrderView.setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.today_order)).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.history_order)).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.new_order)).performClick();

		// A View can have only one parent, so the reused rootView is detached from its old
		// container before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initBar();
		
		return rootView;
	}


	/**
	 * Refreshes the unread badge on each resume; the result is handled in the getMyNewMsgCount
	 * branch of hadleMsg.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount,
				new JSONObject(), handler, activity, null);
	}
}
