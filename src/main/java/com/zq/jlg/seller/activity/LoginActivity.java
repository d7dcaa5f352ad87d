/*
 * Signs a seller in through a chain of three requests whose replies all arrive in hadleMsg,
 * matched on msg.what against the api codes in MY_URL_DEF. A click on the login button runs
 * doLogin. When no device id is stored yet, doRegDevice registers the device first, and its reply
 * stores the id and calls doLogin again. The login reply stores the session data and asks for the
 * seller record of that user. Only a non-empty seller reply opens MainActivity and closes this
 * screen.
 */
package com.zq.jlg.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.DeviceUtils;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.seller.R;

import java.util.List;

public class LoginActivity extends SellerBaseActivity {
	private EditText loginNameEdit,passwordEdit;
	private Button loginBtn;
	String deviceId=null;
	/**
	 * loginNameStr and userInfo are set by the login reply and read by the seller reply, so a
	 * getSeller reply is only handled correctly after a login reply in the same instance.
	 */
	private String token,loginNameStr;
	private JSONObject userInfo;
	/**
	 * arg1 carries the reply status: the success code continues the chain, a value of 400 or more
	 * shows a toast with msg.obj, and any other value is dropped without feedback.
	 */
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what==MY_URL_DEF.regDevice.getApiCode()){
			if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
				JSONObject json=(JSONObject) msg.obj;
				try {
					// doLogin reads this stored id next; if reading it throws, nothing is stored
					// and the following doLogin call starts another device registration.
					SharedDataUtils.updateData(this, "deviceId", json.getString("_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				doLogin();
			}else if(msg.arg1>=400){
				Toast.makeText(this, "获取设备ID失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what==MY_URL_DEF.login.getApiCode()){
			if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
				JSONObject json=(JSONObject) msg.obj;
				loginNameStr=json.getString("loginName");
				userInfo = json;
				SharedDataUtils.updateData(this, "currentLoginName", loginNameStr);
				SharedDataUtils.updateData(this, "token", json.getString("token"));
				SharedDataUtils.updateData(this, "userId", json.getString("_id"));
				// The whole user object is also saved with the login name as its key, so each
				// account that has signed in keeps its own entry.
				SharedDataUtils.updateData(this, loginNameStr, json.toJSONString());//最新一个登录的用户
				// 通知后台消息服务
				try {
					Intent intent = new Intent();
					// The action is prefixed with the package name; a failure here is only logged,
					// so the chain still goes on to the seller lookup.
					intent.setAction(getPackageName() + ".send_msg_activity_to_service");
					intent.putExtra("cmd", 2);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject data=new JSONObject();
				// The seller lookup is filtered by the signed-in user's id, taken from the login
				// reply's _id.
				data.put("_userList", json.getString("_id"));
				ApiRequestService.accessApi(MY_URL_DEF.getSeller, data, handler, this, mProgressDialog);
				Log.i(LoginActivity.class.getName(), "--logn resp:"+loginNameStr);
			}else if(msg.arg1>=400){
				Toast.makeText(this, "登录失败:申请开店，请联系4000000000", Toast.LENGTH_LONG).show();
			}
		}else if(msg.what==MY_URL_DEF.getSeller.getApiCode()){
			if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
				JSONObject json=(JSONObject) msg.obj;
				JSONObject itemJson=null;
				if(json!=null){
					// Only the first seller record is used; a null body, a missing items list or
					// an empty list all lead to the non-seller branch.
					List<JSONObject> items=(List<JSONObject>) json.get("items");
					if(items!=null && items.size()>0){
						itemJson=items.get(0);
					}
				}
				if(itemJson==null){
					Toast.makeText(this, "该用户不是一个商家用户，请确认！", Toast.LENGTH_LONG).show();
					// Overwrites the token saved by the login reply with null; MainActivity reads
					// this key on start-up to choose between its tabs and this screen.
					SharedDataUtils.updateData(this, "token", null);
				}else{
					// Copies icon into iconStr before the record is saved as storeInfo, so readers
					// of storeInfo find the icon under both keys.
					itemJson.put("iconStr", itemJson.getString("icon"));
					SharedDataUtils.updateData(this, "storeInfo", itemJson.toJSONString());
					SharedDataUtils.updateData(this, "currentLoginName", loginNameStr);
					SharedDataUtils.updateData(this, loginNameStr, userInfo.toJSONString());
					startActivity(new Intent(this, MainActivity.class));
					finish();
				}
			}else if(msg.arg1>=400){
				Toast.makeText(this, "获取商家信息失败！"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void doLogin() {
		deviceId=SharedDataUtils.getData(this, "deviceId");
		// The device id comes first: without it no login request is sent, and the registration
		// reply re-enters this method.
		if(StringUtil.isEmpty(deviceId)){
			// doRegDevice shows the dialog, so its message is set just before that call.
			mProgressDialog.setMessage("获取设备ID中...");
			doRegDevice();
		}else{
			if(StringUtil.isEmpty(deviceId)){
				Toast.makeText(this, "设备ID注册失败，请重新打开APP", Toast.LENGTH_LONG).show();
			}else{
				String loginName=loginNameEdit.getText().toString();
				String password=passwordEdit.getText().toString();
				// The name is checked before the password, so at most one field is flagged per
				// click; the flagged field gets a white background and a valid one gets the normal
				// input background.
				if(loginName==null || "".equals(loginName)){
					Toast.makeText(getApplicationContext(), "登录账号不能为空", Toast.LENGTH_LONG).show();
					loginNameEdit.requestFocus();
					loginNameEdit.setBackgroundResource(R.color.white);
				}else{
					loginNameEdit.setBackgroundResource(R.drawable.input_back);
					if(password==null || "".equals(password)){
						Toast.makeText(getApplicationContext(), "登录密码不能为空", Toast.LENGTH_LONG).show();
						passwordEdit.requestFocus();
						passwordEdit.setBackgroundResource(R.color.white);
					}else{
						passwordEdit.setBackgroundResource(R.drawable.input_back);
						JSONObject data = new JSONObject();
						data.put("deviceId", deviceId);
						data.put("expireTime", System.currentTimeMillis());
						data.put("loginName", loginName);
						data.put("password", password);
						mProgressDialog.setMessage("登录中...");
						mProgressDialog.show();
						ApiRequestService.accessApi(MY_URL_DEF.login, data, handler, this, mProgressDialog);
					}
				}
			}
		}
	}

	private void doRegDevice() {
		JSONObject data=new JSONObject();
		// The device fields are merged first and the fixed clientVersion is put after them, so it
		// replaces any key of that name.
		data.putAll(DeviceUtils.genJSONData(this));
		data.put("clientVersion", "zzj_seller_1.0");
		mProgressDialog.show();
		ApiRequestService.accessApi(MY_URL_DEF.regDevice, data, handler, this, mProgressDialog);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.login_btn:
			doLogin();
			break;

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowTitle.setText("商家版登录");
		setContentView(R.layout.login);
		loginNameEdit=(EditText) findViewById(R.id.loginName);
		passwordEdit=(EditText) findViewById(R.id.password);
		loginBtn=(Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}
}
