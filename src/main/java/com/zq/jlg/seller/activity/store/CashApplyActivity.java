/*
 * Screen for withdrawing the store balance. On creation it reads the cached storeInfo JSON to pick
 * one of two forms: the withdrawal form if a cash password exists, otherwise the set-password
 * form, which shows the masked safe phone for a verification code. It then asks the server for the
 * remaining balance. Each click in onClick sends one of three requests through ApiRequestService
 * with this activity's handler. hadleMsg takes each reply, matching msg.what against the API code
 * and treating msg.arg1 as success or as a failure status of 400 and up. The balance from the
 * getRestMoney reply is later read back from its TextView to cap the withdrawal, so the form
 * depends on that reply having arrived.
 */
package com.zq.jlg.seller.activity.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.MessageDigestUtils;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CashApplyActivity extends SellerBaseActivity implements View.OnClickListener{

	private TextView getCheckCode ;
	/**
	 * Assigned only in onCreate's set-password branch, so it stays null when a password already
	 * exists.
	 */
	private String safePhone ;
	/**
	 * Seconds left before the check-code button is enabled again; onClick sets it to 90 and
	 * showCountdown's runnable counts it down.
	 */
	int countdown = 0;
	
	@Override
	protected void hadleMsg(Message msg) {
		
		// On a failure status of 400 or above, msg.obj is appended to the toast as the error text.
		if(msg.what == MY_URL_DEF.getRestMoney.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jo = (JSONObject)msg.obj;
				if(jo != null){
					TextView restMoneyTv = (TextView)findViewById(R.id.rest_money) ;
					Double restMoney = 0.0 ;
					// A missing restMoney shows 0.00. Otherwise the value is printed with two
					// decimals, e.g. 1234.5 becomes 1234.50, and onClick later parses that text
					// back.
					if(jo.get("restMoney")!=null)restMoney = Double.valueOf(jo.get("restMoney").toString());
					DecimalFormat df = new DecimalFormat("###0.00");
					restMoneyTv.setText(df.format(restMoney));
				}
			}else if(msg.arg1>=400){
				Toast.makeText(CashApplyActivity.this, "获取剩余资金失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what == MY_URL_DEF.applyforCash.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jo = (JSONObject)msg.obj;
				if(jo != null){
					Toast.makeText(this, "提现申请已提交成功,请等待处理", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();  
	                Bundle b = new Bundle(); 
	                // The caller receives RESULT_OK with applyed set to true in the extras.
	                b.putBoolean("applyed", true); 
	                intent.putExtras(b);
	                setResult(RESULT_OK, intent);
	               finish();
				}
			}else if(msg.arg1>=400){
				Toast.makeText(CashApplyActivity.this, "获取提现记录失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what == MY_URL_DEF.setCashPassword.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jo = (JSONObject)msg.obj;
				if(jo!=null){
					// Setting hasPassword in the cached storeInfo makes the next onCreate open the
					// withdrawal form instead of the set-password form.
					JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
					storeInfo.put("hasPassword", true) ;
					SharedDataUtils.updateData(this, "storeInfo", storeInfo.toJSONString());
					((LinearLayout)findViewById(R.id.not_need_password)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.need_password)).setVisibility(View.GONE);
					Toast.makeText(this, "设置交易密码成功", Toast.LENGTH_LONG).show();
					finish();
				}
			}else if(msg.arg1>=400){
				Toast.makeText(CashApplyActivity.this, "设置交易密码失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what == MY_URL_DEF.getSellerCheckCode.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				Toast.makeText(CashApplyActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
			}else if(msg.arg1>=400){
				Toast.makeText(CashApplyActivity.this, "获取验证码失败。", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v) ;
		int id = v.getId();
		if(id == R.id.get_check_code){
			
			// Without a safe phone no code can be sent, so nothing is requested and the button
			// stays enabled.
			if(StringUtil.isEmpty(safePhone)){
				Toast.makeText(this, " 请联系客户设置安全手机号", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject sendData = new JSONObject() ;
				sendData.put("phone", safePhone);
				ApiRequestService.accessApi(MY_URL_DEF.getSellerCheckCode, sendData, handler, CashApplyActivity.this, mProgressDialog);
				
				// The button is greyed and disabled as soon as the request is queued, not when its
				// reply arrives, so repeated taps cannot request more codes during the wait.
				getCheckCode.setTextColor(Color.GRAY) ;
				getCheckCode.setClickable(false);
				countdown = 90 ;
				showCountdown() ;
			}
		}else if(id == R.id.confirm_password){
			String checkCode = ((TextView)findViewById(R.id.set_code)).getText().toString() ;
			if(StringUtil.isEmpty(checkCode)){
				Toast.makeText(CashApplyActivity.this, "请输入效验码", Toast.LENGTH_SHORT).show();
			}else{
				String cashPassword = ((TextView)findViewById(R.id.set_cash_password)).getText().toString() ;
				if(StringUtil.isEmpty(cashPassword)){
					Toast.makeText(CashApplyActivity.this, "请输入提现密码", Toast.LENGTH_SHORT).show();
				}else if(!Pattern.compile("^([a-zA-Z0-9]){6,}$").matcher(cashPassword).matches()){
					Toast.makeText(CashApplyActivity.this, "密码只能是字母、数字，并且不少于6位", Toast.LENGTH_SHORT).show();
				}else{
					JSONObject sendData = new JSONObject() ;
					sendData.put("code", checkCode);
					sendData.put("phoneNumber", safePhone);
					sendData.put("cashPassword", cashPassword);
					ApiRequestService.accessApi(MY_URL_DEF.setCashPassword, sendData, handler, CashApplyActivity.this, mProgressDialog);
				}
				
			}
			
		}else if(id == R.id.apply_cash_Btn){
			Double restMoney, applyMoney;
			try {
				// The balance text parsed here is the one formatted in hadleMsg.
				restMoney = Double.valueOf(((TextView)findViewById(R.id.rest_money)).getText().toString());
				applyMoney = Double.valueOf(((TextView)findViewById(R.id.apply_cash)).getText().toString());
			} catch (NumberFormatException e) {
				// an empty or unreadable amount is refused like a wrong one
				Toast.makeText(CashApplyActivity.this, "请输入正确金额", Toast.LENGTH_SHORT).show();
				return;
			}
			String plainPassword = ((TextView)findViewById(R.id.cash_password)).getText().toString() ;
			String cashPassword ;
			
			if(applyMoney<=0){
				
			}else if(!Pattern.compile("^(([0-9]|([1-9][0-9]{0,9}))((\\.[0-9]{1,2})?))$").matcher(applyMoney.toString()).matches()){
				Toast.makeText(CashApplyActivity.this, "请输入正确金额", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isEmpty(plainPassword)){
				
			}else if(applyMoney>restMoney){
				Toast.makeText(CashApplyActivity.this, "提现不能超过现有资金", Toast.LENGTH_SHORT).show();
				
			}else{
				JSONObject sendData = new JSONObject() ;
				sendData.put("applyMoney", applyMoney);
				try {
					// Only the result of MessageDigestUtils.digest is sent as cashPassword; if
					// digest throws, a toast is shown and nothing is sent.
					cashPassword = MessageDigestUtils.digest(plainPassword);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CashApplyActivity.this, "密码不能包含特殊字符", Toast.LENGTH_SHORT).show();
					return ;
				}
				sendData.put("cashPassword", cashPassword);
				ApiRequestService.accessApi(MY_URL_DEF.applyforCash, sendData, handler, CashApplyActivity.this, mProgressDialog);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_apply);
		windowTitle.setText("余额提现");
		
		getCheckCode = (TextView)findViewById(R.id.get_check_code) ;
		getCheckCode.setOnClickListener(this);
		((TextView)findViewById(R.id.confirm_password)).setOnClickListener(this);
		((TextView)findViewById(R.id.apply_cash_Btn)).setOnClickListener(this);
		
		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		if(storeInfo.containsKey("hasPassword") && storeInfo.getBoolean("hasPassword")){
			((LinearLayout)findViewById(R.id.not_need_password)).setVisibility(View.VISIBLE);
		}else{
			((LinearLayout)findViewById(R.id.need_password)).setVisibility(View.VISIBLE);
			
			TextView phoneTV = ((TextView)findViewById(R.id.sellerPhone)) ;
			safePhone = (String) storeInfo.get("safePhone");
			String hideSafePhone = " (请联系客户设置安全手机号)" ;
			if(StringUtil.isNotEmpty(safePhone)){
				hideSafePhone = safePhone.substring(0,3)+"****"+safePhone.substring(safePhone.length()-4,safePhone.length());
			}else{
				phoneTV.setTextColor(Color.RED) ;
			}
			phoneTV.setText("绑定安全手机号为:"+hideSafePhone) ;
			
		}
		
		JSONObject sendData = new JSONObject() ;
		ApiRequestService.accessApi(MY_URL_DEF.getRestMoney, sendData, handler, CashApplyActivity.this, mProgressDialog);
	}
	
	/**
	 * Each run shows the current count, then decrements it. Starting at 90 the label reads 90, 89
	 * … 1 in one-second steps. The run that shows 0 drops countdown to -1 and at once restores the
	 * label, colour and clickability, about 91 seconds after the tap.
	 */
	public void showCountdown(){
		handler.postDelayed(new Runnable() {	
			@Override
			public void run() {
				getCheckCode.setText(countdown--+"秒后...");
				if(countdown>=0){
					showCountdown() ;
				}else{
					getCheckCode.setText("获取验证码");
					getCheckCode.setClickable(true) ;
					getCheckCode.setTextColor(Color.BLACK) ;
				}
			}
		}, 1000);
	}

}
