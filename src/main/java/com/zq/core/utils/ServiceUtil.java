/*
 * Service and network helpers. isMyServiceRunning searches the running services for a class name,
 * and startService starts that class only when the search finds nothing. isNetworkAvlible reports
 * whether an active network is available.
 */
package com.zq.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * @Title: ServiceUtil
 * @Description: 服务工具类 
*/
public class ServiceUtil {
	/**
	 * @Title: 读取服务列表判断服务是否正在启动
	 * @param className
	 * @param context
	 * @return
	 */
	public static boolean isMyServiceRunning(String className,Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE as the limit asks for every running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The match is on the exact, fully qualified class name.
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param context
	 * @return 判断网络连接是否可用
	 */
	public static boolean isNetworkAvlible(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		Log.i("","当前网络名称："+(info!=null?info.getTypeName():""));
		// With no active network, info is null and the result is false.
		return (info!=null && info.isAvailable());
	}
	
	/**
	 * @Description: 启动服务
	 * @param className
	 * @param context
	 * @throws Exception
	 */
	public static void startService(String className,Context context) throws Exception{
		if(!isMyServiceRunning(className,context)){
			// A class name that cannot be loaded throws ClassNotFoundException, which is passed to
			// the caller.
			Intent intent = new Intent(context,Class.forName(className));
			context.startService(intent);
		}
	}

}
