/*
 * Every constructor runs the same setup, so the view is a single-line marquee whether it is built
 * in code or inflated from XML.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行横向自动滚动（跑马灯）的文字，setSelected(true)后开始滚动
 */
public class AutoHorizontalScrollTextView extends TextView {

	public AutoHorizontalScrollTextView(Context context) {
		super(context);
		init();
	}

	public AutoHorizontalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoHorizontalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee loop without end instead of stopping after a
		// fixed count.
		setMarqueeRepeatLimit(-1);
	}
}
