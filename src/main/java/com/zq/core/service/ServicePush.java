package com.zq.core.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.NotifiMsgAction;
import com.zq.core.network.WebSocketTest;
import com.zq.core.utils.ServiceUtil;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewUtils;

/**
 * 后台消息服务：登录后保持 websocket 连接，把收到的消息转发给界面（广播
 * "<包名>.send_msg_service_to_activity"），并交给应用的 NotifiMsgActionImpl 发通知。
 * 界面通过广播 "<包名>.send_msg_activity_to_service" 发命令：cmd 2 登录后连接，
 * cmd 4 查询连接状态，cmd 5 发送 content。
 */
public class ServicePush extends Service {
	private static final String TAG = ServicePush.class.getName();
	/** 屏幕关闭时为 true，由亮屏/灭屏广播维护 */
	public static boolean screenClosed = false;

	private WebSocketTest webSocket;
	private NotifiMsgAction notifiMsgAction;

	public static boolean isNetworkAvlible(Context ctx) {
		return ServiceUtil.isNetworkAvlible(ctx);
	}

	/** 打开系统的网络设置 */
	public static void openNetworkSetting(Activity act) {
		act.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/** 当前最上层的界面是否属于本应用 */
	public static boolean currentAppInTop(Context ctx) {
		ComponentName top = ViewUtils.getTopActivity(ctx);
		return top != null && ctx.getPackageName().equals(top.getPackageName());
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != WebSocketTest.WEBSOCKET_MSG) {
				return;
			}
			Intent intent = new Intent(getPackageName() + ".send_msg_service_to_activity");
			intent.putExtra("type", "websocket");
			intent.putExtra("event", msg.arg1);
			intent.putExtra("content", msg.obj instanceof String ? (String) msg.obj : JSON.toJSONString(msg.obj));
			sendBroadcast(intent);
			if (msg.arg1 == WebSocketTest.RECIVE_MSG && notifiMsgAction != null) {
				notifiMsgAction.onMsg((JSONObject) msg.obj);
			}
		}
	};

	private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == 2) {
				webSocket.connect();
			} else if (cmd == 4) {
				Intent status = new Intent(getPackageName() + ".send_msg_service_to_activity");
				status.putExtra("type", "websocket_status");
				status.putExtra("isConnect", webSocket.isOpen());
				sendBroadcast(status);
			} else if (cmd == 5) {
				webSocket.sendMsg(intent.getStringExtra("content"));
			}
		}
	};

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			screenClosed = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		webSocket = new WebSocketTest();
		webSocket.handler = handler;
		try {
			// 应用在 <包名>.notifi.NotifiMsgActionImpl 中实现通知
			notifiMsgAction = (NotifiMsgAction) Class.forName(getPackageName() + ".notifi.NotifiMsgActionImpl").newInstance();
			notifiMsgAction.init(this);
		} catch (Exception e) {
			Log.e(TAG, "no NotifiMsgAction", e);
		}
		registerReceiver(cmdReceiver, new IntentFilter(getPackageName() + ".send_msg_activity_to_service"));
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screen.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screen);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!StringUtil.isEmpty(SharedDataUtils.getData(this, "token"))) {
			webSocket.connect();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cmdReceiver);
		unregisterReceiver(screenReceiver);
		webSocket.isReConnect = false;
		if (webSocket.isOpen()) {
			webSocket.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
