/*
 * String helpers: null and empty checks, formatting of a millisecond timestamp wrapped in text,
 * exact decimal subtraction, and a letters-and-digits check.
 */
package com.zq.core.utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil
{
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}
	
	public static boolean isNotEmpty(String cs) {
		return cs != null && !"".equals(cs);
	}
	
	public static String showDataTime(String str){
		  if (str == null || str.length() < 1) {
            return "";
		  }
		  
		  // Takes the digits between "(" and "+". For "/Date(1400000000000+0800)/" that is
		  // 1400000000000, read as epoch milliseconds. With no "+" the substring call throws.
		  Long time = Long.valueOf(str.substring(str
                 .indexOf("(") + 1, str.indexOf("+")));
		  SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA); 
		  return format.format(new Date(time));
	}
	
	public static double sub(double v1, double v2){
		// Double.toString gives the shortest decimal form, so sub(0.3, 0.1) returns 0.2 rather
		// than 0.19999999999999998.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		BigDecimal result = b1.subtract(b2);
		return result.doubleValue();
	}
	
	public static boolean BatchNoError(String batCodeNo) throws IOException {// 含有字母数字以外的字符时返回true
		// True if any character is not an ASCII letter or digit. An empty string matches the
		// pattern, so it gives false.
		return !batCodeNo.matches("[0-9A-Za-z]*");
	 }
	

}
