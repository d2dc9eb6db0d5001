/*
 * Extends ViewPager so that any exception thrown while it intercepts a touch is logged and treated
 * as no interception, instead of being propagated.
 */
package com.privomex.gangwanapp.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager that ignores exceptions thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {
	private static final String TAG = "HackyViewPager";

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns false when the superclass throws, so the touch goes on to the child views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			Log.e(TAG, "hacky viewpager error1");
		}
		return result;
	}

}
