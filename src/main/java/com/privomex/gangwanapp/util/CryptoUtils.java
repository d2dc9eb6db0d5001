/*
 * Turns a Base64 string into UTF-8 text; Base64.decode throws IllegalArgumentException on
 * malformed input.
 */
package com.privomex.gangwanapp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 解码VERIFY_KEY_URL返回的data.key：服务器以Base64（UTF-8文本）编码发送
 */
public class CryptoUtils {

	public static String decrypt(String encoded) {
		return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
