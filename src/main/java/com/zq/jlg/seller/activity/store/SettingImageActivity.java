/*
 * Lets the seller replace the store icon. Tapping the round image offers album or camera, and the
 * chosen picture goes to ProductInfoEditIconActivity for cropping. The icon id returned from
 * cropping is shown and sent to the saveSeller API. The store JSON read from shared data under
 * "storeInfo" supplies the seller _id and the starting icon. It is written back once the save
 * succeeds, so the new icon persists across launches.
 */
package com.zq.jlg.seller.activity.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.CircleImageView;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;

public class SettingImageActivity extends SellerBaseActivity {

	/** request code for pick picture from album */
	public static final int REQ_SELECT_PIC = 1;
	/** request code for make pic from camera */
	public static final int REQ_MAKE_PIC = 2;
	/** request code for picture crop */
	private static final int REQ_CUT_PIC = 3;

	private CircleImageView sellerIconView;

	/**
	 * Local copy of the stored store info; holds the seller _id and the last saved icon id under
	 * "iconStr".
	 */
	private JSONObject storeJson;

	/**
	 * Icon id from the latest crop result, held until the save response so that only a confirmed
	 * id is written to storage.
	 */
	private String iconStr;

	@Override
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.saveSeller.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {

				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					// Only a non-null success body updates the cached store info; on failure the
					// stored icon id stays as it was.
					storeJson.put("iconStr", iconStr);
					SharedDataUtils.updateData(this, "storeInfo", storeJson.toJSONString());
					Toast.makeText(this, "修改图片成功", Toast.LENGTH_LONG).show();
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "修改图片失败:", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_SELECT_PIC:
			// 选择相册中的图片
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				Uri uri = data.getData();
				Intent intent = new Intent(SettingImageActivity.this, ProductInfoEditIconActivity.class);
				intent.setData(uri);
				startActivityForResult(intent, REQ_CUT_PIC);
			}
			break;

		case REQ_MAKE_PIC:
			// Camera results forward whatever extras came back, with no resultCode check; null
			// data or null extras means nothing happens.
			if (data != null && data.getExtras() != null) {
				Intent intent = new Intent(SettingImageActivity.this, ProductInfoEditIconActivity.class);
				intent.putExtras(data.getExtras());
				startActivityForResult(intent, REQ_CUT_PIC);
			}
			break;
		case REQ_CUT_PIC:
			// 裁切图片上传
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				
				if (bundle.containsKey("icon")) {
					iconStr = bundle.getString("icon");
					// Previews the new icon at once, before the save request completes, asking for
					// a 300x300 rendition by id.
					ImageLoader.getInstance(this).DisplayImage(
							MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + iconStr, sellerIconView,
							R.drawable.default_image);
					getIntent().putExtras(bundle);
					
					String _id = storeJson.getString("_id");
					if (_id != null) {
						JSONObject entity = new JSONObject();
						if (iconStr != null) {
							// The icon field ends up as an array holding one object {_id:
							// iconStr}; this array replaces the string set just before it.
							entity.put("icon", iconStr);
							JSONArray arry = new JSONArray();
							JSONObject obj = new JSONObject();
							obj.put("_id", iconStr);
							arry.add(obj);
							entity.put("icon", arry);
						}
						entity.put("_id", _id);
						ApiRequestService.accessApi(MY_URL_DEF.saveSeller, entity, handler, this, mProgressDialog);
					}
				}

			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_image);
		windowTitle.setText("修改店铺图片");
		storeJson = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));

		sellerIconView = (CircleImageView) findViewById(R.id.sellerIcon);
		String str = storeJson.getString("iconStr");
		// Fetches the saved icon only when an id is stored; otherwise the view keeps its layout
		// default.
		if (StringUtil.isNotEmpty(str)) {
			ImageLoader.getInstance(this).DisplayImage(MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + str,
					sellerIconView, R.drawable.default_image);
		}

		sellerIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.selectPicOrCamera(SettingImageActivity.this, REQ_SELECT_PIC, REQ_MAKE_PIC);
			}
		});
	}
}
