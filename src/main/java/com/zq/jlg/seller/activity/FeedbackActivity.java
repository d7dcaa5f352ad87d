/*
 * Collects free-text feedback and sends it through ApiRequestService. The reply comes back to
 * hadleMsg, which either shows a thanks toast and closes the screen or shows a failure toast with
 * the returned message.
 */
package com.zq.jlg.seller.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.seller.R;

import java.util.UUID;

public class FeedbackActivity extends SellerBaseActivity {

	@Override
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.saveOptinion.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				Toast.makeText(this, "您的提交意见反馈成功，谢谢！", Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "提交意见反馈失败:" + msg.obj, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_opinion);
		windowTitle.setText("意见反馈");
		TextView save = (TextView) findViewById(R.id.ok);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				JSONObject json = new JSONObject();
				String contentStr = ((TextView)findViewById(R.id.content)).getText().toString();
			
				if (StringUtil.isEmpty(contentStr)) {
					Toast.makeText(FeedbackActivity.this, "请输入类容", Toast.LENGTH_SHORT).show();
				} else {
					// Each tap makes a new random id, so pressing the button again sends a
					// separate record rather than replacing the first.
					json.put("_id", UUID.randomUUID().toString());
					json.put("content", contentStr);
					
					ApiRequestService.accessApi(
							MY_URL_DEF.saveOptinion, json, handler,
							FeedbackActivity.this, mProgressDialog);
				}
			}
		});
	}
}
