/*
 * Parses and formats times with SimpleDateFormat and turns millisecond durations into countdown
 * text. Every duration formatter treats negative input as 0, and two pads values below 10 with a
 * single leading zero.
 */
package com.privomex.gangwanapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间解析和倒计时文本，时间均为毫秒
 */
public class TimeUtils {
	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Throws ParseException on bad text instead of substituting a default, unlike
	 * DateUtils.parseDate.
	 */
	public static long parseTimeMillis(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
	}

	public static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
	}

	private static String two(long n) {
		// Pads to two digits only; 100 or more is printed in full.
		return n < 10 ? "0" + n : "" + n;
	}

	/** {天, 时, 分, 秒}，不满一天时天为"0" */
	public static String[] splitDuration(long millis) {
		millis = Math.max(millis, 0);
		// Example: 93,784,000 ms is 1 day, 2 h, 3 min and 4 s, giving {"1", "02", "03", "04"}; the
		// day field is never padded.
		return new String[] { "" + millis / DAY, two(millis % DAY / HOUR), two(millis % HOUR / MINUTE),
				two(millis % MINUTE / SECOND) };
	}

	/** {时, 分, 秒} */
	public static String[] splitClock(long millis) {
		millis = Math.max(millis, 0);
		// Hours are not reduced to days, so 26 hours shows as "26".
		return new String[] { two(millis / HOUR), two(millis % HOUR / MINUTE), two(millis % MINUTE / SECOND) };
	}

	/** 1天02:03:04，不满一天时02:03:04 */
	public static String formatDuration(long millis) {
		String[] f = splitDuration(millis);
		// The day part is added only when it is not zero.
		return ("0".equals(f[0]) ? "" : f[0] + "天") + f[1] + ":" + f[2] + ":" + f[3];
	}

	/** 1天2小时，不满一天时2小时 */
	public static String formatDurationHours(long millis) {
		millis = Math.max(millis, 0);
		long days = millis / DAY;
		return (days > 0 ? days + "天" : "") + millis % DAY / HOUR + "小时";
	}

	/** 1天2小时3分 */
	public static String formatDurationMinutes(long millis) {
		// Minutes are the remainder within the hour, so 1 h 5 min gives "1小时5分".
		return formatDurationHours(millis) + Math.max(millis, 0) % HOUR / MINUTE + "分";
	}

	/** 剩余分钟数，如 15分钟 */
	public static String formatMinutes(long millis) {
		return Math.max(millis, 0) / MINUTE + "分钟";
	}

	/** mm:ss */
	public static String formatMinutesColon(long millis) {
		millis = Math.max(millis, 0);
		// Minutes are not capped at 59, so 75 minutes prints "75:00".
		return two(millis / MINUTE) + ":" + two(millis % MINUTE / SECOND);
	}

	/** 15分05秒 */
	public static String formatMinutesSeconds(long millis) {
		millis = Math.max(millis, 0);
		return millis / MINUTE + "分" + two(millis % MINUTE / SECOND) + "秒";
	}

	/** mm:ss.t（十分之一秒） */
	public static String formatTimeWithTenths(long millis) {
		// The tenths digit is the remaining milliseconds divided by 100; e.g. 61,250 ms gives
		// "01:01.2".
		return formatMinutesColon(millis) + "." + Math.max(millis, 0) % SECOND / 100;
	}
}
