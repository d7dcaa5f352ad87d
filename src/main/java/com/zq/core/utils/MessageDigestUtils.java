package com.zq.core.utils;

import java.security.MessageDigest;

public class MessageDigestUtils {
	/** 以 Constants.ALGORITHM 计算文本（Constants.DEFAULT_ENCODING 编码）的摘要，返回小写十六进制 */
	public static String digest(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance(Constants.ALGORITHM);
		byte[] bytes = md.digest(text.getBytes(Constants.DEFAULT_ENCODING));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
