/*
 * Previews an image passed as bytes in the "bitmap" intent extra and, when the user taps OK,
 * uploads those same bytes through the uploadFileItem API. On success it returns RESULT_OK with
 * the server's fileId under "icon" and finishes. On failure it shows a toast and stays open, so
 * the upload can be tried again.
 */
package com.zq.jlg.seller.activity.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;

public class ShowCutImageActivity extends SellerBaseActivity{
	private ImageView mImageView;
	private byte[] imageBytes;
	
	@Override
	protected void hadleMsg(Message msg) {
		// 附件上传成功，后续上传
		if (msg.what == MY_URL_DEF.uploadFileItem.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("icon", ((JSONObject) msg.obj).getString("fileId"));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				
				finish();
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "上传图片失败"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_cut_img);
		windowTitle.setText("上传图片");
		mImageView = (ImageView) findViewById(R.id.id_showImage);
		// The "bitmap" extra must be present. Bytes that cannot be decoded only leave the preview
		// empty, and the upload still sends the original bytes.
		imageBytes=getIntent().getByteArrayExtra("bitmap");
		Bitmap bitmap=BitmapFactory.decodeByteArray(imageBytes, 0,imageBytes.length);
		if(bitmap!=null){
			mImageView.setImageBitmap(bitmap);
		}
		
		TextView okView=(TextView)findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(ShowCutImageActivity.this, "开始上传图片...", Toast.LENGTH_LONG).show();
				JSONObject params = new JSONObject();
				// Sent with the ___fileUpload flag set and the unmodified bytes as content.
				params.put("___fileUpload",true);
				params.put("content",imageBytes);
				ApiRequestService.accessApi(MY_URL_DEF.uploadFileItem, params, handler, ShowCutImageActivity.this, mProgressDialog);
			}
		});
	}

}
