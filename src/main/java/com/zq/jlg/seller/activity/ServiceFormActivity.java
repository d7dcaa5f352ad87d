package com.zq.jlg.seller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.CircleImageView;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.store.ProductInfoEditIconActivity;

import java.util.UUID;

public class ServiceFormActivity extends SellerBaseActivity {

	public final static int REQ_SELECT_PIC = 1;
	public final static int REQ_MAKE_PIC = 2;
	private final static int REQ_CUT_PIC = 3;
	private EditText txtName;
	private EditText txtDesc;
	private CircleImageView serviceIconView;
	private Button btnConfirm;
	private Button btnCancel;
	private Button btnDelete;
	private String iconStr = "";
	private String sellerId;
	private JSONObject serviceInfo;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnCancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btnConfirm:
			this.saveServiceBySeller();
			break;
		case R.id.btnDelete:
			// Dialog对话框
			new AlertDialog.Builder(this).setTitle("是否确认删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ServiceFormActivity.this.deleteServiceBySeller();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;
		default:
			break;
		}

	}

	private void deleteServiceBySeller() {
		JSONObject params = new JSONObject();
		params.put("sellerId", sellerId);
		params.put("_id", serviceInfo.getString("_id"));
		params.put("action", "delete");
		ApiRequestService.accessApi(MY_URL_DEF.saveServiceBySeller, params, handler, this, mProgressDialog);
	}

	private void saveServiceBySeller() {
		JSONObject params = new JSONObject();
		params.put("sellerId", sellerId);

		if (serviceInfo != null) {
			params.put("_id", serviceInfo.getString("_id"));
		} else {
			params.put("_id", UUID.randomUUID().toString());
		}

		if (StringUtil.isNotEmpty(this.iconStr)) {
			params.put("icon", iconStr);
		}

		params.put("name", txtName.getText());
		params.put("desc", txtDesc.getText());
		params.put("action", "save");
		ApiRequestService.accessApi(MY_URL_DEF.saveServiceBySeller, params, handler, this, mProgressDialog);
	}

	@Override
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.saveServiceBySeller.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject root = (JSONObject) msg.obj;
				String action = root.getString("action");
				if ("save".equals(action)) {
					Toast.makeText(this, "编辑服务成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "删除服务成功", Toast.LENGTH_LONG).show();
				}

				setResult(Activity.RESULT_OK);
				finish();
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "添加服务失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_MAKE_PIC:
			if (data != null && data.getExtras() != null) {
				Intent toProductInfoEditIconActivity = new Intent(ServiceFormActivity.this, ProductInfoEditIconActivity.class);
				toProductInfoEditIconActivity.putExtras(data.getExtras());
				startActivityForResult(toProductInfoEditIconActivity, REQ_CUT_PIC);
			}
			break;
		case REQ_SELECT_PIC:
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					Intent toProductInfoEditIconActivity = new Intent(ServiceFormActivity.this, ProductInfoEditIconActivity.class);
					toProductInfoEditIconActivity.setData(uri);
					startActivityForResult(toProductInfoEditIconActivity, REQ_CUT_PIC);
				}
			}
			break;
		case REQ_CUT_PIC:
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				if (extras.containsKey("icon")) {
					String icon = extras.getString("icon");
					this.iconStr = icon;
					ImageLoader.getInstance(ServiceFormActivity.this).DisplayImage(
						MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + icon, serviceIconView,
							R.drawable.default_image);
					this.getIntent().putExtras(extras);
				}
			}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_form);

		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		sellerId = storeInfo.getString("_id");
		String serviceInfoStr = this.getIntent().getStringExtra("serviceInfoStr");
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnDelete = (Button) findViewById(R.id.btnDelete);

		if (StringUtil.isNotEmpty(serviceInfoStr)) {
			serviceInfo = (JSONObject) JSONObject.parse(serviceInfoStr);
		}

		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		txtName = (EditText) findViewById(R.id.serviceName);
		txtDesc = (EditText) findViewById(R.id.serviceDesc);
		serviceIconView = (CircleImageView) findViewById(R.id.serviceIcon);

		if (serviceInfo == null) {
			btnDelete.setVisibility(View.GONE);
		} else {
			txtName.setText(serviceInfo.getString("name"));
			txtDesc.setText(serviceInfo.getString("desc"));
			this.iconStr = serviceInfo.getString("icon");
			if (StringUtil.isNotEmpty(iconStr)) {
				ImageLoader.getInstance(ServiceFormActivity.this).DisplayImage(
					MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + iconStr, serviceIconView,
						R.drawable.default_image);
			}
		}

		serviceIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.selectPicOrCamera(ServiceFormActivity.this, REQ_SELECT_PIC, REQ_MAKE_PIC);
			}
		});
	}
}
