/*
 * Converts dp to pixels using the screen density and reads the screen width and height in pixels
 * from DisplayMetrics; the alias methods forward to dip2px and getScreenWidth.
 */
package com.privomex.gangwanapp.util;

import android.content.Context;

/**
 * 屏幕尺寸和dp/px换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayWidth(Context context) {
		return getScreenWidth(context);
	}

	/** 屏幕高度（px） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
