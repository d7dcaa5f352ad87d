package com.zq.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {
	/** 按顺序返回 text 中 regex 的每一处完整匹配 */
	public static List<String> getStrings(String regex, String text) {
		List<String> ret = new ArrayList<String>();
		if (text == null) {
			return ret;
		}
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			ret.add(m.group());
		}
		return ret;
	}
}
