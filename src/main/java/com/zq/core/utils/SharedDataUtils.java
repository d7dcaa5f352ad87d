/*
 * Reads and writes string values in one private preferences file, "SharedData". Writes are
 * synchronized and call commit, so they are saved before they return. The numeric getters parse
 * the stored string and return 0 on any failure.
 */
package com.zq.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 共享数据访问类
 */
public class SharedDataUtils{
	private static String setting = "SharedData";
	
	public static synchronized void updateData(Context ctx,String key, String value){
		SharedPreferences myconfig = ctx.getSharedPreferences(setting, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myconfig.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static synchronized void deleteData(Context ctx,String key){
		SharedPreferences myconfig = ctx.getSharedPreferences(setting, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myconfig.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Returns the entries whose key starts with the given prefix, with values in their stored
	 * types. An empty prefix matches every key.
	 */
	public static Map<String, Object> getAllData(Context ctx,String key){
		SharedPreferences myconfig = ctx.getSharedPreferences(setting, Context.MODE_PRIVATE);
		Map<String, ?> mm = myconfig.getAll();
		Map<String, Object> newmap = new HashMap<String, Object>();
		for (String s : mm.keySet()) {
			if(s.startsWith(key))
			newmap.put(s, mm.get(s));
		}
		return newmap;
	}
	
	public static String getData(Context ctx,String key){
		SharedPreferences myconfig = ctx.getSharedPreferences(setting, Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return myconfig.getString(key, null);
	}
	
	public static double getDouble(Context ctx,String key){
		try {
			// A missing key gives null, and a null or non-numeric string throws. The exception is
			// caught and 0 returned, so "3.5" gives 3.5 and "abc" gives 0.
			Double result = Double.valueOf(getData(ctx,key));
			return result==null?0:result;
		} catch (Exception e) {
			System.out.println(SharedDataUtils.class.getName()+","+e.getMessage());
		}
		return 0;
	}
	
	public static int getInt(Context ctx,String key){
		try {
			// The same fallback applies here: "12" gives 12, while a missing key or "1.5" gives 0.
			Integer result = Integer.valueOf(getData(ctx,key));
			return result==null?0:result;
		} catch (Exception e) {
			System.out.println(SharedDataUtils.class.getName()+","+e.getMessage());
		}
		return 0;
	}

}
