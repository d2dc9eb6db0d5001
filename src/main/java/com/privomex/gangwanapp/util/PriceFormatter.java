/*
 * Does float money arithmetic through BigDecimal values built from each float's decimal text,
 * formats money text to two decimals, strips trailing zeros from number text, and checks ID card
 * numbers.
 */
package com.privomex.gangwanapp.util;

import java.math.BigDecimal;

/**
 * 金额运算（按十进制精确计算，不带float的二进制误差）和两位小数的金额文本
 */
public class PriceFormatter {

	private static BigDecimal dec(float value) {
		// Float.toString gives the float's shortest decimal form, so 0.1f becomes exactly 0.1
		// instead of its binary expansion, and add(0.1f, 0.2f) computes exactly 0.3 before
		// converting back.
		return new BigDecimal(Float.toString(value));
	}

	public static float add(float a, float b) {
		return dec(a).add(dec(b)).floatValue();
	}

	public static float subtract(float a, float b) {
		return dec(a).subtract(dec(b)).floatValue();
	}

	public static float multiply(float a, float b) {
		return dec(a).multiply(dec(b)).floatValue();
	}

	/** a/b，保留scale位小数（四舍五入）；b为0时为0 */
	public static float divide(float a, float b, int scale) {
		// A zero divisor returns 0 instead of throwing ArithmeticException.
		if (b == 0)
			return 0f;
		// Rounded half up to scale places and then turned back to a float; e.g. divide(1, 3, 2)
		// gives 0.33f.
		return dec(a).divide(dec(b), scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 保留scale位小数（四舍五入） */
	public static float round(float value, int scale) {
		return dec(value).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 折扣转比率，如 8.5折/10 = 0.85 */
	public static float toDiscountRate(float rate, float base, int scale) {
		return divide(rate, base, scale);
	}

	/** 金额文本，两位小数，如 "12.5" -> "12.50"；不是数字时原样返回 */
	public static String formatPrice(String price) {
		if (price == null)
			return "";
		try {
			// Example: " 12.5 " is trimmed and becomes "12.50", and "1.005" rounds half up to
			// "1.01".
			return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}

	public static String format(String price) {
		return formatPrice(price);
	}

	/** 数字文本去掉多余的0，如 "100.0" -> "100"，"8.50" -> "8.5"；不是数字时原样返回 */
	public static String formatNumber(String number) {
		if (number == null)
			return "";
		try {
			// toPlainString avoids the exponent form that stripTrailingZeros can create; "100.0"
			// becomes 1E+2 internally but prints as "100".
			return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/** 身份证号：18位（末位可为X）且校验码正确，或15位数字 */
	public boolean isValidIdCard(String idCard) {
		// Fifteen digits are accepted without a checksum; 18-character values must also pass the
		// checksum below.
		if (idCard == null)
			return false;
		if (idCard.matches("\\d{15}"))
			return true;
		if (!idCard.matches("\\d{17}[\\dXx]"))
			return false;
		// Each of the first 17 digits is multiplied by its position weight and the products are
		// summed; sum mod 11 picks the expected last character from checkCodes, compared
		// case-insensitively so x matches X.
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		String checkCodes = "10X98765432";
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (idCard.charAt(i) - '0') * weights[i];
		return checkCodes.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}
}
