/*
 * Null-or-empty test plus conversions between byte arrays and uppercase hex text.
 */
package com.jalbemex.common.utils;

public class RMStringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字节数组转大写十六进制字符串, 每字节两位.
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes to two digits, e.g. (byte) -1 gives "FF".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组, 如12个字符得到6个字节.
	 */
	public static byte[] hexStringToBytes(String hex) {
		// An odd-length string drops its last character, e.g. "ABC" gives one byte; a non-hex pair
		// throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
