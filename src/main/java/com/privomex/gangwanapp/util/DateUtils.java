/*
 * Parses a date with a given SimpleDateFormat pattern, returning the current time instead of
 * failing when the text does not parse.
 */
package com.privomex.gangwanapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期解析
 */
public class DateUtils {

	/** 按pattern解析，无法解析时返回当前时间 */
	public static Date parseDate(String text, String pattern) {
		try {
			// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
			// thread-safe.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return new Date();
		}
	}
}
