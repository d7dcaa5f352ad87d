/*
 * Edits a store's shipping rule as a price range and a fee, packs them into one string and saves
 * it to the server. onCreate fills the fields by parsing the "shipping" extra sent by
 * StoreInfoActivity, and the confirm button calls saveMyInfo. hadleMsg hands the saved string back
 * with result code 2 and closes the screen.
 */
package com.zq.jlg.seller.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;

public class StoreShippingActivity extends BaseActivity implements View.OnClickListener {
	private String sellerId;
	private EditText startPriceView, endPriceView, shippingView;

	private void saveMyInfo() {
		String startPrice = startPriceView.getText().toString();
		String endPrice = endPriceView.getText().toString();
		String shipping = shippingView.getText().toString();
		// All three fields are required, and nothing is sent while any of them is empty.
		if (StringUtil.isEmpty(startPrice)
				|| StringUtil.isEmpty(endPrice) || StringUtil.isEmpty(shipping)) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject data = new JSONObject();
			data.put("_id", sellerId);
			// The stored format is "start - end=>fee", so 10, 50 and 5 give "10 - 50=>5", the same
			// layout onCreate parses back.
			data.put("shipping", startPrice + " - " + endPrice + "=>" + shipping);
			ApiRequestService.accessApi(MY_URL_DEF.saveSeller, data, handler, this, mProgressDialog);
		}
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
					bundle.putString("shipping", data.getString("shipping"));
					intent.putExtras(bundle);
					// Result code 2 is what StoreInfoActivity checks to route this value to its
					// shipping row.
					setResult(2, intent);
					finish();
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "保存店铺运费失败:", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.confirm_price) {
			saveMyInfo();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_info_shipping);

		windowTitle.setText("店铺运费设置");

		JSONObject myInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		sellerId = myInfo.getString("_id");

		startPriceView = (EditText) findViewById(R.id.start_price);
		endPriceView = (EditText) findViewById(R.id.end_price);
		shippingView = (EditText) findViewById(R.id.shipping);

		Bundle extras = getIntent().getExtras();
		String shipping =  extras.getString("shipping");
		if (shipping != null) {
			// For "10 - 50=>5", splitting on "=>" gives "10 - 50" and "5", and splitting on "-"
			// then gives "10 " and " 50", which are trimmed. A string without "=>" leaves every
			// field empty, and one without "-" fills in only the fee.
			String[] arr = shipping.split("=>");
			if (arr.length > 1) {
				shippingView.setText(arr[1].trim());
				String[] arr2 = arr[0].split("-");
				if (arr2.length > 1) {
					startPriceView.setText(arr2[0].trim());
					endPriceView.setText(arr2[1].trim());
				}
			}
		}

		((TextView) findViewById(R.id.confirm_price)).setOnClickListener(this);
	}
}
