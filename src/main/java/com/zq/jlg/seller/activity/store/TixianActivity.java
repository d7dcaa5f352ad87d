/*
 * Shows the seller's withdrawable balance and withdrawal history, and links to the withdrawal
 * application, bank account and rule screens. onCreate builds the list and then sends two
 * requests. Their replies come back through hadleMsg, keyed by the API code in msg.what. The
 * balance reply fills the balance text and sets cushStatus, which gates the withdraw button, and
 * the history reply replaces listData. onActivityResult refreshes the balance after an application
 * and shows a bank id returned from the bank screen.
 */
package com.zq.jlg.seller.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.widget.pulltorefresh.DefaultFrameLayout;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewUtils;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TixianActivity extends SellerBaseActivity {

	/**
	 * Backing list shared by reference with the adapter, so edits here followed by
	 * notifyDataSetChanged redraw the rows; a null entry renders as a loading row.
	 */
	private  List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private  ListViewForScrollView listView;
	private  GridViewAdapter adapter;

	private TextView cashView;
	/**
	 * Set only from the balance reply's cushStatus field; while it is false, taps on the withdraw
	 * button do nothing.
	 */
	private boolean cushStatus = false;
	
	
	private DefaultFrameLayout defaultFrameLayout;
	

	/**
	 * 当前页,从1开始
	 */
	public int pageNo = 1;
	/**
	 * 每页数量
	 */
	public int pageSize = 10;
	
	public boolean loadMore = false;
	
	/**
	 * Marks a paging load and advances pageNo, then reuses getCashHistory to send the request.
	 */
	private void getMoreCashHistory() {
		loadMore = true;
		pageNo++;
		getCashHistory();
	}

	private void getCashHistory() {
		JSONObject json = new JSONObject();
		ApiRequestService.accessApi(MY_URL_DEF.getHistoryCash, json, handler, this, null);
	}

	/**
	 * Binds each history row after the adapter's standard binding, then seeds listData with one
	 * null so the adapter shows its loading layout until the history reply clears the list.
	 */
	private void initList() {
		adapter = new GridViewAdapter(this, R.layout.tixian_item, listData) {
			@Override
			public void setItemView(int position ,View itemView,
					final Map<String, Object> item) {
				TextView timeView = (TextView)itemView.findViewById(R.id.timeStr);
				// createTime must be present and numeric, since it is parsed as epoch milliseconds
				// before formatting.
				Long createTime = Long.valueOf(item.get("createTime").toString());
				timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime));
							
				TextView moneyView = (TextView)itemView.findViewById(R.id.money);
				Double money = 0d;
				// Stored amounts are negated for display, so a money of -50 shows as 提现:50.00元; a
				// row without a money field shows 0.00.
				if(item.get("money") != null) money =-Double.valueOf(item.get("money")+"");
				moneyView.setText("提现:"+new DecimalFormat("###0.00").format(money)+"元");
				
				
				TextView statusView = (TextView)itemView.findViewById(R.id.status);
				Integer cashStatus = Integer.valueOf(item.get("cashStatus").toString());
				String statusStr = "";
				// Only 0, 1 and -1 are mapped; any other code leaves the status text empty, and 0
				// keeps the layout's default colour.
				if(cashStatus == 0) {
					statusStr = "处理中";
				} else if(cashStatus == 1) {
					statusStr = "已提现";
					statusView.setTextColor(getResources().getColor(R.color.high));
				} else if(cashStatus == -1) {
					statusStr = "已拒绝";
					statusView.setTextColor(getResources().getColor(R.color.red));
				}
				
				statusView.setText(statusStr);
			}
		};
		listView = (ListViewForScrollView)findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listData.add(null);
		adapter.notifyDataSetChanged();
		
	}
	@Override
	protected void hadleMsg(Message msg) {
		// arg1 carries the response type; only codes of 400 and above raise a toast, and other
		// non-success codes are dropped without feedback.
		if(msg.what == MY_URL_DEF.getRestMoney.getApiCode()) {
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject json = (JSONObject)msg.obj;
				if(json != null) {
					TextView restMoneyView = (TextView)findViewById(R.id.rest_money);
					Double restMoney = 0d;
					if(json.get("restMoney") != null) restMoney = Double.valueOf(json.get("restMoney")+"");
					restMoneyView.setText(new DecimalFormat("###0.00").format(restMoney));
					// The button is restyled only when this is true; a false reply leaves the
					// current background as it is while still disabling the click path.
					this.cushStatus = (Boolean)json.get("cushStatus");
					if(cushStatus) {
						cashView.setBackgroundResource(R.drawable.press_high_button);
						int padding = ViewUtils.dip2px(this, 10f);
						cashView.setPadding(padding, padding, padding, padding);
					}
				}
			} else if(msg.arg1 >= 400){
				Toast.makeText(this, "获取剩余资金失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		} else if(msg.what == MY_URL_DEF.getHistoryCash.getApiCode()) {
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject json = (JSONObject)msg.obj;
				// Clearing before adding removes the null loading row as well as earlier rows, so
				// each reply replaces the list rather than appending to it.
				listData.clear();
				if(json != null) {
					List<Map<String, Object>> items = (List<Map<String, Object>>)json.get("items");
					listData.addAll(items);
				}
				adapter.notifyDataSetChanged();
			} else if(msg.arg1 >= 400){
				Toast.makeText(this, "获取提现记录失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens are started with request code 0, so the result code tells the cases
		// apart: RESULT_OK with an applyed flag triggers a balance refresh, while 2 carries a new
		// bankId.
		if(resultCode == RESULT_OK) {
			if(data.getExtras().getBoolean("applyed")) {
				JSONObject json = new JSONObject();
				ApiRequestService.accessApi(MY_URL_DEF.getRestMoney, json, handler, this, mProgressDialog);
			}
		} else if(resultCode == 2){
			String bankId = data.getExtras().getString("bankId");
			if(StringUtil.isNotEmpty(bankId)) {
				TextView bankIdView = ((TextView)findViewById(R.id.bankId));
				bankIdView.setText(bankId);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian);
		windowTitle.setText("余额提现");
		
		cashView = (TextView)findViewById(R.id.apply_cash);
		cashView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cushStatus) {
					Intent intent = new Intent(TixianActivity.this, CashApplyActivity.class);
					startActivityForResult(intent, 0);
				}
				
			}
		});
		
		LinearLayout bankLayout = (LinearLayout)findViewById(R.id.go_set_bank);
		bankLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TixianActivity.this, CashBankActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		LinearLayout ruleLayout = (LinearLayout)findViewById(R.id.go_set_rule);
		ruleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TixianActivity.this, CashRuleActivity.class);
				startActivity(intent);
			}
		});
		
		// The adapter must exist before the history request is sent, because the reply handler
		// calls adapter.notifyDataSetChanged.
		initList();
		
		JSONObject json = new JSONObject();
		
		ApiRequestService.accessApi(MY_URL_DEF.getRestMoney, json, handler, this, mProgressDialog);
		
		JSONObject historyJson = new JSONObject();
		ApiRequestService.accessApi(MY_URL_DEF.getHistoryCash, historyJson, handler, this, mProgressDialog);
		
		// The bank id shown at first comes from the cached storeInfo JSON; a bank id returned
		// later by the bank screen overwrites it.
		JSONObject storeJson = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		TextView bankIdView = ((TextView)findViewById(R.id.bankId));
		bankIdView.setText(storeJson.getString("bankId"));
	}
}
