/*
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex digits; failures surface as RuntimeException.
 * MapView names map and snapshot files with it.
 */
package com.jalbemex.common.utils;

import java.security.MessageDigest;

public class RMD5Util {

	/**
	 * 32位小写十六进制MD5值(UTF-8).
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
