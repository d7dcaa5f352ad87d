/*
 * Keeps one WebSocket to the server's /sendMsg endpoint on port 8001. It forwards events to
 * handler as messages with what WEBSOCKET_MSG and arg1 OPEN, CLOSE or RECIVE_MSG. connect builds
 * the client once and reuses it; isConnecting stops overlapping attempts, and isReConnect decides
 * whether a disconnect reconnects at once. A single "a" is the heartbeat: one is sent on connect
 * and every "a" received is echoed back, while other text is parsed as JSON.
 */
package com.zq.core.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.codebutler.android_websockets.WebSocketClient;

import java.net.URI;

public class WebSocketTest {
	private static final String TAG = WebSocketTest.class.getName();
	public static String webscoket_url = "ws://"+URL_DEF.domain+":8001/sendMsg";

	private WebSocketClient client;
	public Handler handler;
	
	public static final int WEBSOCKET_MSG = 9000;
	
	public static final int OPEN = 1001;
	public static final int CLOSE = 1002;	
	public static final int ERROR = 1003;
	public static final int RECIVE_MSG = 1004;

	public boolean isReConnect = true;
	/**
	 * Set just before client.connect and cleared by the connect, message, disconnect and error
	 * callbacks, so a failed attempt lets the next connect call proceed.
	 */
	private boolean isConnecting = false;

	private int reconnectTime = 0;
	public void connect() {
		if(isConnecting){
			Log.i(getClass().getName(),"websocket 正在连接...");
			return;
		}
		if(isOpen())
			return;
		if (client == null) {
	        WebSocketClient.Listener listener = new WebSocketClient.Listener(){
				@Override
				public void onConnect() {
					Log.d(TAG, "--wbsocket 连接成功!");
					sendHanlderMsg("",OPEN);
					reconnectTime = 0;
					isReConnect = true;
					isConnecting = false;
					client.send("a");
				}

				@Override
				public void onMessage(String message) {
					isConnecting = false;
					Log.d(TAG, String.format("<== recive message: %s", message));
					if("a".equals(message)){
						//心跳
						sendMsg(message);
				        return;
					}

				
					// Any text other than "a" must be a JSON object; the parsed JSONObject becomes
					// the message obj.
					sendHanlderMsg(JSONObject.parseObject(message),RECIVE_MSG);
				}

				@Override
				public void onMessage(byte[] data) {
					isConnecting = false;
				}

			    @Override
			    public void onDisconnect(int code, String reason) {
			        Log.d(TAG, String.format("---Disconnected! Code: %d Reason: %s", code, reason));
					sendHanlderMsg(reason,CLOSE);
					// close() turns reconnecting off; a successful connect turns it on again.
					if (isReConnect) {
						client.reConnect();
					}
			        isConnecting = false;
			    }

			    @Override
			    public void onError(Exception error) {
			        Log.e(TAG, "---Error!", error);
			        isConnecting = false;
			    }
			};
			client = new WebSocketClient(URI.create(webscoket_url), listener, null);
		}
		isConnecting = true;
		client.connect();
	}
	
	public void close(){
		isReConnect = false;
		client.disconnect();
		
	}

	public boolean isOpen(){
		return client != null && client.isOpen();
	}
	/***
	 * 返回给handler消息
	 * @param data
	 * @param code
	 */
	public void sendHanlderMsg(Object data,int code){
		String str = "";
		switch (code){
			case OPEN:str = "-websocket open";break;
			case CLOSE:str = "-websocket close";break;
			case ERROR:str = "-websocket error";break;
			case RECIVE_MSG:str = "-websocket recive msg: "+ JSONObject.toJSONString(data);break;
		}
		Log.i(getClass().getName(),str);
		// Without a handler, events are only logged; a null data is replaced by an empty
		// JSONObject, so obj is never null.
		if(handler != null){

			if(data == null){
				data = new JSONObject();

			}
			Message msg = new Message();
			msg.what = WEBSOCKET_MSG;
			msg.arg1 = code;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 发送消息
	 * @param msg
	 */
	public void sendMsg(String msg){
		// When the socket is not open the text is dropped, not queued, and a connect is started
		// instead.
		if(isOpen()){
			Log.i(getClass().getName(),"send websocket msg:"+msg);
			client.send(msg);
		}else{
			Log.i(getClass().getName(),"发送消息失败，未连接");
			connect();
		}
	}
}
