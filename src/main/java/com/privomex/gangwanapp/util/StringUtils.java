/*
 * String checks: blank after trimming, and mobile number format.
 */
package com.privomex.gangwanapp.util;

/**
 * 字符串检查
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 11位手机号 */
	public static boolean isPhoneNumber(String s) {
		// The whole string must be exactly 11 digits starting with 1, with no spaces or country
		// code.
		return s != null && s.matches("1\\d{10}");
	}
}
