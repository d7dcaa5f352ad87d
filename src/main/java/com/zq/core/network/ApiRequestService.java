/*
 * Runs JSON API calls for screens. accessApi checks the network, may show a dialog, and starts a
 * worker thread that calls doRequest. Its DataCallback turns each stage into a Handler Message
 * whose what is the URL_DEF apiCode and whose arg1 is a RESP_TYPE code. doRequest picks the HTTP
 * verb and sends through HttpClientExecutor. It then parses the reply as a JSON array, a JSON
 * object or a plain string, and reads error or success from the reply's top-level "code".
 */
package com.zq.core.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.exception.UserOperateException;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.SharedDataUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class ApiRequestService{

	/**
	 * The network check and the Toast run on the calling thread, so call this from a thread with a
	 * Looper, normally the UI thread. The request object is changed in place: the method and URL
	 * are put into it here and doRequest takes them out again.
	 */
	public static void accessApi(final URL_DEF url,final JSONObject request,final Handler handler,final Context ctx,ProgressDialog dialog){
			if (ServicePush.isNetworkAvlible(ctx)) {
				// 网络是否可用;
				if (dialog != null) {
					dialog.show();	
				}
				request.put("requestMethod", url.type);
				request.put("requestUrl", url.getValue());

				final DataCallback callback = new DataCallback() {

					@Override
					public void notifyError(JSONObject req, Object response,
							Exception e) {
						Message msg = new Message();
						// arg1 is ERROR (500) unless the exception is a UserOperateException with
						// 401 or 403. For example, a reply with code 400 becomes ERROR, not
						// OPEATE_ERROR; obj holds only the exception message, which may be null.
						msg.what = url.apiCode;
						msg.arg1 = RESP_TYPE.ERROR.getCode();
						if(e instanceof UserOperateException){
							UserOperateException opr = (UserOperateException)e;
							if(opr.getErrCode() == 401){
								msg.arg1 = RESP_TYPE.NOT_LOGIN.getCode();//未登录
							}else if(opr.getErrCode() == 403){
								msg.arg1 = RESP_TYPE.CAN_NOT_ACCESS.getCode();//无权限
							}
						}
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					}


					@Override
					public void preExecute(JSONObject req) {
						Message msg = new Message();
						msg.what = url.apiCode;
						msg.arg1 = RESP_TYPE.BEFORE.getCode();
						handler.sendMessage(msg);
					}
					
					@Override
					public void notifySuccess(JSONObject req, Object response,
							Integer rspState) throws Exception {
						Message msg = new Message();
						msg.what = url.apiCode;
						msg.arg1 = RESP_TYPE.SUCCESS.getCode();
						msg.obj = response;
						
						handler.sendMessage(msg);
					}
				};

				new Thread() {
					@Override
					public void run() {
						try {
							// Checked again because the network can drop before the thread starts;
							// here the failure becomes a message, not a Toast.
							if (!ServicePush.isNetworkAvlible(ctx)) {
								Message msg = new Message();
								msg.what = url.apiCode;
								msg.arg1 = RESP_TYPE.ERROR.getCode();
								msg.obj = "网络未连接";
								handler.sendMessage(msg);
							} else {
								doRequest(ctx,
										request,
										callback);
								
							}
						} catch (Exception e) {
							// Anything thrown out of doRequest, including an exception from a
							// callback's notifySuccess, ends here as an ERROR message.
							e.printStackTrace();
							Message msg = new Message();
							msg.what = url.apiCode;
							msg.arg1 = RESP_TYPE.ERROR.getCode();
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
						}
					}
				}.start();
			} else {
				// 当前网络不可用
				Toast.makeText(ctx, "网络未连接！", Toast.LENGTH_SHORT).show();
			}
		}
	public static void doRequest(Context ctx,JSONObject req,DataCallback callback) throws Exception{
		// Only the address: a body can hold the phone's number (device registration) or a password.
		Log.i(ApiRequestService.class.getName(),req.getString("requestUrl"));
		callback.preExecute(req);
		String rejson = null;
		Exception exception = null;
		Object ret = null;
		try {
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("apiVersion", "1");
			// The whole header map is later sent by HttpClientExecutor as the Cookie header, e.g.
			// apiVersion=1; deviceId=...; ___USER_TOKEN=...; missing values are simply left out.
			String deviceId = SharedDataUtils.getData(ctx, "deviceId");
			String token = SharedDataUtils.getData(ctx, "token");
			if(deviceId != null)
				headers.put("deviceId", deviceId );
			if(token != null){
				headers.put("___USER_TOKEN", token);
			}
			String url = req.getString("requestUrl");
			HttpMethod method = req.containsKey("requestMethod")?req.getObject("requestMethod",HttpMethod.class):HttpMethod.POST;
			// Removed so they are not sent as body or query fields; the callbacks therefore
			// receive req without them.
			req.remove("requestMethod");
			req.remove("requestUrl");

			if(method == HttpMethod.POST){
				if(req.containsKey("___fileUpload")){
					ByteArrayEntity entity = new ByteArrayEntity(req.getBytes("content"));
					
					rejson = HttpClientExecutor.getInstance().executePost(url, entity,headers);
				}else
					rejson = HttpClientExecutor.getInstance().executePost(url, req.toJSONString(),headers);
			}else if(method == HttpMethod.GET){//get
				
				// Example: req {page:1, q:"a b"} gives "?page=1&q=a+b", in key-set order; an empty
				// req appends nothing.
				String para = "";
				int i = 0;
				Iterator<String> keys = req.keySet().iterator();
				while(keys.hasNext()){
					String key = keys.next();
					// Encoded, so spaces, "&", "=" and non-ASCII text reach the server as typed.
					para += (i++ == 0?"?":"&")+key+"="+URLEncoder.encode(String.valueOf(req.get(key)), "utf-8");
				}
				rejson = HttpClientExecutor.getInstance().executeGet(url + para, headers);
			}else if(method == HttpMethod.PUT){
				rejson = HttpClientExecutor.getInstance().executePut(url, req.toJSONString(),headers);
			}else if(method == HttpMethod.DELETE){
				rejson = HttpClientExecutor.getInstance().executeDelete(url,headers);
			}else{
				// Any other stored method, including null, sends nothing, so rejson stays null and
				// the callback later gets notifySuccess with a null response.
				rejson = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			exception = e;
		}
		
		Log.i(ApiRequestService.class.getSimpleName(), "--resp:");
		if (rejson != null) {
			Log.i(ApiRequestService.class.getSimpleName(), rejson);
		}
		if(rejson != null && !"".equals(rejson)){
			if(rejson.startsWith("["))
				ret = JSONArray.parseArray(rejson);
			else if(rejson.startsWith("{"))
				ret = JSONObject.parseObject(rejson);
			else
				ret = rejson;
		}
		//错误判断
		if(exception == null && rejson != null && rejson.contains("code") && rejson.startsWith("{") ){
			// The guard requires the text to start with "{", so ret was parsed as a JSONObject.
			JSONObject tmp = (JSONObject)ret;
			Integer code = tmp.getInteger("code");
			// "code" may also occur only inside the body (a checkCode, say): without a top-level
			// code the reply is no error.
			if(code != null && code >= 400){//错误
				// Uses top-level errMsg, else content.errMsg; e.g.
				// {"code":401,"content":{"errMsg":"x"}} gives UserOperateException(401, "x"),
				// which accessApi reports as NOT_LOGIN.
				String err = tmp.getString("errMsg");
				if(err == null && tmp.getJSONObject("content") != null)
					err = tmp.getJSONObject("content").getString("errMsg");
				exception = new UserOperateException(code, err);
			}
		}
		
		if(exception == null){
			
			// A JSON object reply passes only its "content" member, which is null when the reply
			// has none.
			if(ret instanceof JSONObject)
				callback.notifySuccess(req, ((JSONObject)ret).getJSONObject("content"), null);
			else
				callback.notifySuccess(req, ret, null);
		}else{
			callback.notifyError(req, ret, exception);
		}
	}
	
	/**
	 * ProcessName and MethodName take the arguments, UserIP and Source are fixed, and Param is an
	 * empty list for the caller to fill.
	 */
	public static JSONObject genBaseReqParam(String serviceName, String operate){
		JSONObject ret = new JSONObject();
		ret.put("UserIP", "127.0.0.1");
		ret.put("Source", "2");
		ret.put("ProcessName", serviceName);
		ret.put("MethodName", operate);
		ret.put("Param", new ArrayList<>());
		return ret;
	}

	/**
	 * Blocking download that returns the decoded image, or null on any failure, including data
	 * BitmapFactory cannot decode. Only the connect timeout is set, and Android forbids network
	 * access on the main thread, so call it from a worker.
	 */
	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}
}
