/*
 * Screen for editing the store's bank account. It prefills bank name, holder and account number
 * from the cached storeInfo JSON. Once all three fields are filled, the confirm button opens a
 * dialog asking for the transaction password. The dialog's positive button sends the fields plus
 * the digested password as setSellerBank through ApiRequestService. hadleMsg merges the reply's
 * values into storeInfo and finishes with the resulting account id.
 */
package com.zq.jlg.seller.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

import java.util.Map;

public class CashBankActivity extends SellerBaseActivity{

	/**
	 * Reads storeInfo afresh on each call, so it shows whatever was last stored there.
	 */
	private void setBankInfo(){
		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(CashBankActivity.this, "storeInfo"));
		((TextView)findViewById(R.id.bank_name)).setText(storeInfo.getString("bankName"));
		((TextView)findViewById(R.id.bank_user)).setText(storeInfo.getString("bankUser"));
		((TextView)findViewById(R.id.bank_id)).setText(storeInfo.getString("bankId"));
	}
	
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.setSellerBank.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jo = (JSONObject)msg.obj;
				JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo")) ;
				// The reply's values map is copied over storeInfo key by key, so every field the
				// server returns replaces the cached one before the whole object is saved back.
				storeInfo.putAll((Map<? extends String, ? extends Object>) jo.get("values")) ;
				SharedDataUtils.updateData(CashBankActivity.this, "storeInfo", storeInfo.toJSONString());
				Toast.makeText(CashBankActivity.this, "设置银行账户成功", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent();  
                Bundle b = new Bundle();
                // bankId is read from the merged storeInfo, and the caller gets result code 2 with
                // it in the extras.
                b.putString("bankId", storeInfo.getString("bankId")) ;
                intent.putExtras(b);
                setResult(2, intent);
				finish();
			}else if(msg.arg1>=400){
				Toast.makeText(CashBankActivity.this, "设置银行账户失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashbank);
		windowTitle.setText("银行账号");
		
		((TextView)findViewById(R.id.confirm_bank)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three fields are captured as finals when confirm is tapped, so the dialog
				// submits exactly those values.
				final String bankName = ((TextView)findViewById(R.id.bank_name)).getText().toString();
				final String bankUser = ((TextView)findViewById(R.id.bank_user)).getText().toString() ;
				final String bankId = ((TextView)findViewById(R.id.bank_id)).getText().toString() ;
				if(!StringUtil.isEmpty(bankName) && !StringUtil.isEmpty(bankUser) && !StringUtil.isEmpty(bankId)){
					
					 LayoutInflater factory = LayoutInflater.from(CashBankActivity.this);
					  final View textEntryView = factory.inflate(R.layout.edit_text,null);
					  
					  final EditText editText = (EditText)textEntryView.findViewById(R.id.edit);
					  
					  // The password variation masks the typed characters.
					  editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					  
					  new AlertDialog.Builder(CashBankActivity.this)
					  .setTitle("请输入交易密码")
					  .setView(textEntryView)
					     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int whichButton) {
					    		  String password = editText.getText().toString() ;
					    		  // An empty password only shows a toast. The positive button
					    		  // still dismisses the dialog, so the user must tap confirm
					    		  // again.
					    		  if(StringUtil.isEmpty(password)){
					    			  Toast.makeText(CashBankActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
					    		  }else{
					    			  JSONObject sendData = new JSONObject() ;
					    			  sendData.put("bankName", bankName);
					    			  sendData.put("bankUser", bankUser);
					    			  sendData.put("bankId", bankId);
					    			  String cashPassword ;
									try {
										// Only the digest result is sent as cashPassword; if
										// digest throws, a toast is shown and no request goes out.
										cashPassword = MessageDigestUtils.digest(password);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(CashBankActivity.this, "密码不能包含特殊字符", Toast.LENGTH_SHORT).show();
										return ;
									}
					    			  sendData.put("cashPassword", cashPassword);
					    			  ApiRequestService.accessApi(MY_URL_DEF.setSellerBank, sendData, handler, CashBankActivity.this, mProgressDialog);
					    		  }
					      }
					     })
					     .setNegativeButton("取消", null)
					     .create().show();
				}else{
					Toast.makeText(CashBankActivity.this, "请输入完整", Toast.LENGTH_SHORT).show();
				}
			}
		});
		setBankInfo() ;
	}
		

}
