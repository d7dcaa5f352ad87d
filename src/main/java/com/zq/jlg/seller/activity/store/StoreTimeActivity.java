/*
 * Edits a store's daily opening hours with two time pickers and saves them as one "start - end"
 * string. onCreate fills the two labels from the "daySellTime" extra, each label opens
 * showMonPicker, and the confirm button calls saveMyInfo. After a successful save, hadleMsg passes
 * the stored value back with RESULT_OK and finishes the screen.
 */
package com.zq.jlg.seller.activity.store;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoreTimeActivity extends BaseActivity implements View.OnClickListener {
	private String sellerId;
	private TextView startTimeView, endTimeView;

	public static String dateToStr(String formatStr, Date date) {
		// A new SimpleDateFormat is built on every call, so no formatter instance is shared
		// between calls.
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
        return dateFormat.format(date);
    }
	
	private void saveMyInfo() {
		String startTime = startTimeView.getText().toString();
		String endTime = endTimeView.getText().toString();
		// Both times must be picked, and nothing is sent while either label is empty.
		if (StringUtil.isEmpty(startTime) || StringUtil.isEmpty(endTime)) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject data = new JSONObject();
			data.put("_id", sellerId);
			// Saved as "HH:mm - HH:mm", for example "08:30 - 21:00", the same shape onCreate
			// splits on "-".
			data.put("daySellTime", startTime + " - " + endTime);
			ApiRequestService.accessApi(MY_URL_DEF.saveSeller, data, handler, this, mProgressDialog);
		}
	}
	public static Date strToDate(String formatStr, String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		Date date;
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	@Override
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.saveSeller.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("daySellTime", data.getString("daySellTime"));
					intent.putExtras(bundle);
					// RESULT_OK is the code StoreInfoActivity maps to its sell-time row.
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "保存店铺信息失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.start_time) {
			// The type string tells the shared picker callback which label to read the start value
			// from and which to write back to.
			showMonPicker("start");
		} else if (v.getId() == R.id.end_time) {
			showMonPicker("end");
		} else if (v.getId() == R.id.confirm_time) {
			saveMyInfo();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_info_time);

		windowTitle.setText("店铺时间设置");

		JSONObject myInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		sellerId = myInfo.getString("_id");

		Bundle extras = getIntent().getExtras();
		String daySellTime = extras.getString("daySellTime");
		// a seller without a saved sell time passes null
		String[] daySellTimes = daySellTime != null ? daySellTime.split("-") : new String[0];

		startTimeView = (TextView) findViewById(R.id.start_time);
		endTimeView = (TextView) findViewById(R.id.end_time);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		// The spaces around "-" are trimmed off, so saving again keeps "start - end".
		if (daySellTimes.length > 1) {
			startTimeView.setText(daySellTimes[0].trim());
			endTimeView.setText(daySellTimes[1].trim());
		}

		((TextView) findViewById(R.id.confirm_time)).setOnClickListener(this);
	}

	public void showMonPicker(final String type) {
		String timeStr = "";
		if ("start".equals(type)) {
			timeStr = startTimeView.getText().toString();
		} else if ("end".equals(type)) {
			timeStr = endTimeView.getText().toString();
		}
		Integer hour = 0;
		Integer minute = 0;
		// A label such as "08:30" gives hour 8 and minute 30. An empty label splits into a single
		// part, so the picker opens at 00:00.
		String[] timeStrs = timeStr.split(":");
		if (timeStrs.length > 1) {
			hour = Integer.valueOf(timeStrs[0].trim());
			minute = Integer.valueOf(timeStrs[1].trim());
		}
		
		// The final argument turns on 24-hour mode, which matches the zero-padded HH:mm text
		// written back into the label.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				// Pads to two digits by putting "00" in front and keeping the last two characters,
				// so minute 5 becomes "005" and then "05", and hour 14 becomes "0014" and then
				// "14".
				String minuteStr = ("00" + minuteOfHour);
				minuteStr = minuteStr.substring(minuteStr.length() - 2, minuteStr.length());
				String hourStr = ("00" + hourOfDay);
				hourStr = hourStr.substring(hourStr.length() - 2, hourStr.length());
				String timeStr = hourStr + ":" + minuteStr;
				if ("start".equals(type)) {
					startTimeView.setText(timeStr);
				} else if ("end".equals(type)) {
					endTimeView.setText(timeStr);
				}
			}
		}, hour, minute, true).show();
	}
}
