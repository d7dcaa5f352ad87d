/*
 * Shows order statistics for one month. On creation it puts the current month, as "yyyy-MM", in
 * the year label and requests that month. The reply refills a list of per-period rows and the
 * month's total price and count. Tapping a row opens CaiwuDetailActivity with that row's timeStr.
 * Tapping the label opens a month picker that rewrites the label and requests the new month.
 * Replies reach hadleMsg, which picks them out by API code.
 */
package com.zq.jlg.seller.activity.store;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.view.MonPickerDialog;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CaiwuActivity extends SellerBaseActivity {
		
	private TextView yearView;
	/**
	 * Shared by the adapter and the row click listener, whose position indexes into it, so each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private GridViewAdapter adapter;
	private ListViewForScrollView listView;
	
	/**
	 * Builds a new formatter on each call with the default locale; "yyyy-MM" pads the month to two
	 * digits, so the fifth month gives "05".
	 */
	public static String dateToStr(String pattern , Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}
	
	/**
	 * The month string goes under the key yearStr, and hadleMsg matches the reply by this API's
	 * code.
	 */
	private void getOrderStatistics(String dayStr) {
		JSONObject param = new JSONObject();
		param.put("yearStr", dayStr);
		ApiRequestService.accessApi(MY_URL_DEF.getOrderStatistics, param, handler, this, mProgressDialog);
	}
	
	private void initList() {
		adapter = new GridViewAdapter(this, R.layout.myinfo_item, listData) {
			@Override
			public void setItemView(int position, View view,Map<String, Object> map) {
				
				TextView titleView = (TextView) view.findViewById(R.id.title);
				TextView descView = (TextView) view.findViewById(R.id.desc);
				// The null and visibility checks let the shared myinfo_item layout hide either
				// field without breaking binding.
				if (titleView!=null && titleView.getVisibility()==View.VISIBLE) {
					String timeStr = (String) map.get("timeStr");
					titleView.setText(timeStr);
				}
				if (descView!=null && descView.getVisibility()==View.VISIBLE) {
					// Going through toString accepts both a number and a numeric string; "###0.00"
					// gives two decimals with no grouping, so 1234.5 becomes "1234.50".
					String totalPriceStr = new DecimalFormat("###0.00").format(Double.valueOf(map.get("totalPrice").toString()));
					descView.setText(totalPriceStr + "元");
				}
			}
			
		};
		listView = (ListViewForScrollView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {

				Intent it = new Intent(CaiwuActivity.this, CaiwuDetailActivity.class);
				Bundle b = new Bundle();
				// CaiwuDetailActivity reads this same key and sends it as dayStr for its order
				// request.
				b.putString("timeStr", (String) listData.get(position).get("timeStr"));
				it.putExtras(b);
				startActivityForResult(it, 0);
			}
		});
		
		listView.setAdapter(adapter);
		// This single null row exists only until the first successful reply, whose clear() removes
		// it.
		listData.add(null);//用于隐藏更多
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 按给定格式将字符串解析为 Date，解析失败时返回当前时间。
	 * @param pattern
	 * @param date
	 * @return
	 */
	public static Date strToDate(String pattern, String date) {

		// Because a failed parse falls back to now, the month picker still opens on a valid date.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		Date d;
		try {
			d = simpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			d = new Date();
		}
		return d;
	}
	
	@Override
	protected void hadleMsg(Message msg) {
		
		if (msg.what == MY_URL_DEF.getOrderStatistics.getApiCode()) {
			
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {//成功获取统计
				JSONObject result = (JSONObject) msg.obj;
				// Clearing before the null check means a null result leaves the list empty.
				listData.clear();
				if(result!=null){
					// Each element is a map that setItemView reads for timeStr and totalPrice.
					listData.addAll((List) result.get("everyOrder"));
					Map<String, Object> monthOrderMap = (Map<String, Object>) result.get("monthOrder");
					TextView totalPriceView = (TextView) findViewById(R.id.total_price);
					Double totalPrice = 0.;
					// A missing totalPrice leaves 0, so the header shows "¥0.00".
					if (monthOrderMap.get("totalPrice")!=null) {
						totalPrice = Double.valueOf(monthOrderMap.get("totalPrice").toString());
					}
					String totalPriceStr =  new DecimalFormat("###0.00").format(totalPrice);
					totalPriceView.setText("¥" + totalPriceStr);
					TextView totalCountView = (TextView) findViewById(R.id.total_count);
					totalCountView.setText(monthOrderMap.get("scount").toString());
				}
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "获取店铺信息失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		} 
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.year://选择月份
			showMonPicker();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiwu);
		windowTitle.setText("财务对账");
		initList();
		yearView = (TextView) findViewById(R.id.year);
		// The same string drives the label and the request, and showMonPicker later parses it back
		// from the label.
		String currentMonth = dateToStr("yyyy-MM", new Date());
		yearView.setText(currentMonth);
		yearView.setOnClickListener(this);
		getOrderStatistics(currentMonth);
	}
	
	public void showMonPicker() {
		final Calendar localCalendar = Calendar.getInstance();
		
		final TextView mon_date_filter = (TextView) findViewById(R.id.year);
        // The label text is the source of the picker's starting month.
        localCalendar.setTime(strToDate("yyyy-MM", mon_date_filter.getText().toString()));
        MonPickerDialog monPickerDialog = new MonPickerDialog(this,new DatePickerDialog.OnDateSetListener() 
         {  
             public void onDateSet(DatePicker view, int year,  
                     int monthOfYear, int dayOfMonth) 
             {    
                 /* 保存设定的年月*/  
            	 localCalendar.set(Calendar.YEAR, year);
            	 // Only the year and month change; a successful "yyyy-MM" parse leaves the day at
            	 // 1.
            	 localCalendar.set(Calendar.MONTH, monthOfYear);
                 String outmonth = dateToStr("yyyy-MM", localCalendar.getTime());
                 mon_date_filter.setText(outmonth);
                 getOrderStatistics(outmonth);
             }
         },localCalendar.get(Calendar.YEAR),localCalendar.get(Calendar.MONTH),localCalendar.get(Calendar.DAY_OF_MONTH));
         monPickerDialog.show();	 
	 
	}

}
