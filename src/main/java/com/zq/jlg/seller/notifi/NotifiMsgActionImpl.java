/*
 * Turns push messages into user alerts. init must run first, since it stores the context and loads
 * two sounds into a SoundPool. onMsg then routes each message by its actionPath: an order message
 * with status booking becomes a new-order alert, and cancel or urge becomes an order-change alert.
 * IM messages become new-message alerts unless they were sent by this user from this device. Each
 * alert posts a status-bar notification, may show a toast and vibrates, and new-order and message
 * alerts also play pooled sounds.
 */
package com.zq.jlg.seller.notifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.NotifiMsgAction;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.ImListActivity;
import com.zq.jlg.seller.activity.MainActivity;

public class NotifiMsgActionImpl implements NotifiMsgAction {
	private Context ctx;
	private SoundPool sndPool;
	/**
	 * Ids returned by SoundPool.load; they stay null until init runs, and the play calls check for
	 * that.
	 */
	protected Integer soundId_neworder;
	protected Integer soundId_notify;
	/**
	 * Used as both the notification id and the PendingIntent request code, so each alert replaces
	 * the one before it and FLAG_UPDATE_CURRENT refreshes the intent extras.
	 */
	protected static final int NOTIFICATION_MSG = 0;
	
	private void cancelOrder(JSONObject json) {
		NotificationManager notificationManager = 
		(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		JSONObject content = json.getJSONObject("content");
		String status = content.getString("status");
		
		
		
		//消息通知栏
		//定义通知栏展现的内容信息
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		
		Intent notificationIntent = new Intent(ctx.getApplicationContext(), MainActivity.class);  
		Bundle bundle=new Bundle();
		bundle.putBoolean("notifi_open",true);
		notificationIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(),
				NOTIFICATION_MSG, notificationIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		CharSequence contentTitle = "";
		
		// onMsg passes only cancel and urge here, so the title is never left empty on that path.
		if("cancel".equals(status)) {
			contentTitle = "用户取消订单";
		} else if("urge".equals(status)) {
			contentTitle = "用户催单";
		}
		
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(ctx.getApplicationContext(), contentTitle, "订单编号："+content.getString("orderNo"), contentIntent);
		notification.number = 1;
		//设置为可清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_MSG, notification);
		
		// The toast is skipped while ServicePush reports the screen as closed; the notification
		// and vibration still happen.
		if( !ServicePush.screenClosed) {
			Toast.makeText(ctx, contentTitle, Toast.LENGTH_LONG).show();
		}
		
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(2000);
		
	}
	
	private void newMsg(JSONObject json) {
		// While the app is in the foreground, chat messages produce no alert of any kind.
		boolean curTop = ServicePush.currentAppInTop(ctx);
		if(curTop) {
			return ;
		}
		
		NotificationManager notificationManager = 
		(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		JSONObject content = json.getJSONObject("content");
		
		
		
		//消息通知栏
		//定义通知栏展现的内容信息
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		
		Intent notificationIntent = new Intent(ctx.getApplicationContext(), ImListActivity.class);  
		Bundle bundle=new Bundle();
		bundle.putBoolean("notifi_open",true);
		notificationIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(),
				NOTIFICATION_MSG, notificationIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		CharSequence contentTitle = "";
		
		contentTitle = "新消息";
		
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(ctx.getApplicationContext(), contentTitle, content.getString("content"), contentIntent);
		notification.number = 1;
		//设置为可清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_MSG, notification);
		
		if( !ServicePush.screenClosed) {
			Toast.makeText(ctx, "收到新消息", Toast.LENGTH_SHORT).show();
		}
		
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(1000);
		
		if(sndPool != null) {
			if(soundId_notify != null) {
				// Arguments are left and right volume, priority, loop count and rate; a loop of 1
				// plays the sound twice. play returns 0 as the stream id when the sound could not
				// be started, which the log records.
				int streamId = sndPool.play(soundId_notify, 10, 10, 16, 1, 1);//播放SoundPool里面的资源
				Log.i(MainActivity.class.getName(), "播放结果："+streamId);
			}
		}
	}
	
	private void newOrder(JSONObject json) {
		NotificationManager notificationManager = 
				(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		JSONObject content = json.getJSONObject("content");
						
		//消息通知栏
		//定义通知栏展现的内容信息
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = System.currentTimeMillis();
		
		Intent notificationIntent = new Intent(ctx.getApplicationContext(), MainActivity.class);  
		Bundle bundle=new Bundle();
		bundle.putBoolean("notifi_open",true);
		notificationIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(),
				NOTIFICATION_MSG, notificationIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		CharSequence contentTitle = "有新的预订单,请检查！";
		
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(ctx.getApplicationContext(), contentTitle, "订单编号："+content.getString("orderNo"), contentIntent);
		notification.number = 1;
		//设置为可清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_MSG, notification);
		
		if( !ServicePush.screenClosed) {
			Toast.makeText(ctx, "有新预定单，请及时处理！", Toast.LENGTH_SHORT).show();
		}
		
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		
		v.vibrate(2000);
		
		if(sndPool != null) {
			if(soundId_neworder != null) {
				// A loop count of 2 repeats the order sound so it plays three times, and the
				// notify sound starts right after so both can overlap.
				int streamId = sndPool.play(soundId_neworder, 10, 10, 16, 2, 1);//播放SoundPool里面的资源
				Log.i(MainActivity.class.getName(), "播放结果："+streamId);
			}
			if(soundId_notify != null) {
				int streamId = sndPool.play(soundId_notify, 10, 10, 16, 1, 1);//播放SoundPool里面的资源
				Log.i(MainActivity.class.getName(), "播放结果："+streamId);
			}
		}
	}
	
	@Override
	public void init(Context ctx) {
		this.ctx = ctx;
		sndPool = new SoundPool(16, android.media.AudioManager.STREAM_MUSIC, 0);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		// load works asynchronously, so a play call that arrives before decoding finishes may
		// return stream 0.
		soundId_neworder = sndPool.load(ctx, R.raw.order_notifi, 1);
		soundId_notify = sndPool.load(ctx, R.raw.notify, 1);
	}

	@Override
	public void onMsg(JSONObject json) {
		String actionPath = json.getString("actionPath");
		// Other action paths, and order statuses other than booking, cancel and urge, are ignored.
		if("1:post@/order/OrderInfo/order_notifi".equals(actionPath)) {
			JSONObject content = json.getJSONObject("content");
			String status = content.getString("status");
			if("booking".equals(status)) {
				newOrder(json);
			} else if("cancel".equals(status) || "urge".equals(status)) {
				cancelOrder(json);
			}
		} 
		else if("1:post@/im/ImMsg/notifi_msg".equals(actionPath)) {
			JSONObject content = json.getJSONObject("content");
			
			String userId = SharedDataUtils.getData(ctx, "userId");
			String deviceId = SharedDataUtils.getData(ctx, "deviceId") ;
			
			String sender = content.getString("sender");
			String senderDeviceId = content.getString("deviceId");
			boolean isSelf = false;
			// A message counts as the user's own only when both sender and deviceId are present
			// and match the stored userId and deviceId; the same user on another device still gets
			// an alert.
			if(sender != null && senderDeviceId != null && sender.equals(userId) && senderDeviceId.equals(deviceId)) {
				isSelf = true;
			}
			
			if(!isSelf) {
				newMsg(json);
			}
		}
	}
	
}
