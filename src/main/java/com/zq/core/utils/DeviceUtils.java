/*
 * Builds a device id and a JSON description of the device. getUniqueId hashes ANDROID_ID into the
 * high 64 bits of a UUID. It packs the hashes of the device id and SIM serial into the low 64
 * bits, 32 bits each. genJSONData puts that id under two keys, along with screen size and Build
 * fields, and adds a second object of hardware details.
 */
package com.zq.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class DeviceUtils
{

	/**
	 * 获取设备唯一值
	 * 
	 * 需要在AndroidMainfest中添加权限：android.permission.READ_PHONE_STATE
	 */
	public static String getUniqueId(Context context)
	{
		// A missing device id (a device without telephony) or SIM serial counts as empty text. A
		// null ANDROID_ID makes hashCode throw.
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId() == null ? "" : tm.getDeviceId();
		
		tmSerial = tm.getSimSerialNumber() == null ? "" : tm
				.getSimSerialNumber();

		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Masking with 0xffffffffL stops sign extension. A serial hash of -1 becomes
		// 0x00000000ffffffff, so the OR leaves the device hash in the upper 32 bits untouched.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();

	}
	
	public static JSONObject genJSONData(Activity c){

			// The same id is written to both _id and deviceNo.
			String uuid = DeviceUtils.getUniqueId(c);
		
			JSONObject obj = new JSONObject();
			obj.put("_id", uuid);
			obj.put("deviceNo", uuid);
			// The width and height are those of the default display, in pixels.
			int screen_width = c.getWindowManager().getDefaultDisplay().getWidth();
			int screen_height = c.getWindowManager().getDefaultDisplay().getHeight();
			
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		    String model = Build.MODEL; // 手机型号
		    String brand = Build.BRAND;  //手机品牌
		    String callphone=tm.getLine1Number(); //手机号码
		    Log.i("text","手机型号："+model+"手机品牌："+brand);
			obj.put("osVersion", "release="+Build.VERSION.RELEASE+",sdk="+Build.VERSION.SDK_INT);
			obj.put("os", "Android");
			obj.put("softType", "Android");
			obj.put("height",screen_height);
			obj.put("width", screen_width);
			// API_Version "1" becomes the integer 1. Text that is not a number would throw
			// NumberFormatException here.
			obj.put("appApi", Integer.valueOf(Constants.API_Version));
			obj.put("type", "Android");
			obj.put("brand", brand);
			obj.put("brandModel", model);
			JSONObject deviceInfoObj=new JSONObject();
			deviceInfoObj.put("deviceType", "ANDROID");
			deviceInfoObj.put("phoneNumber", callphone);
			deviceInfoObj.put("model", model);
			
			
			deviceInfoObj.put("HARDWARE", Build.HARDWARE);
			deviceInfoObj.put("DISPLAY", Build.DISPLAY);
			deviceInfoObj.put("id", Build.ID);
			deviceInfoObj.put("FINGERPRINT", Build.FINGERPRINT);
			deviceInfoObj.put("HOST", Build.HOST);
			deviceInfoObj.put("TYPE", Build.TYPE);
			deviceInfoObj.put("BOOTLOADER", Build.BOOTLOADER);
			deviceInfoObj.put("BRAND", Build.BRAND);
			deviceInfoObj.put("DEVICE", Build.DEVICE);
			deviceInfoObj.put("MANUFACTURER", Build.MANUFACTURER);
			deviceInfoObj.put("PRODUCT", Build.PRODUCT);
			deviceInfoObj.put("RADIO", Build.RADIO);
			deviceInfoObj.put("TAGS", Build.TAGS);
			deviceInfoObj.put("TIME", Build.TIME);
			// deviceInfo is stored as a serialized JSON string, not as a nested object, so readers
			// get a string field.
			obj.put("deviceInfo", deviceInfoObj.toJSONString());
		return obj;
	}
}
