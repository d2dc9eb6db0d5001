/*
 * Splits each value by shifting right unsigned and truncating to a byte, most significant first:
 * int2byteArray(0x01020304) gives {1,2,3,4}.
 */
package com.jalbemex.location.utils;

/**
 * 数值转字节数组, 高位在前.
 */
public class ByteUtil {

	public static byte[] int2byteArray(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (value >>> (24 - 8 * i));
		}
		return b;
	}

	public static byte[] longToByteArray(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (56 - 8 * i));
		}
		return b;
	}
}
