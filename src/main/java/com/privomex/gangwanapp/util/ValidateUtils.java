/*
 * Turns on strike-through for a TextView by OR-ing the flag into its current paint flags, so its
 * other paint flags stay set.
 */
package com.privomex.gangwanapp.util;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * 原价加删除线
 */
public class ValidateUtils {

	public static void strikethrough(TextView textView) {
		textView.getPaint().setFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
