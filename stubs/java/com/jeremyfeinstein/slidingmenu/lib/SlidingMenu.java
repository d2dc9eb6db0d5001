// Stand-in for SlidingMenu's SlidingMenu: a left menu behind the activity's content; showing it slides the content aside, a tap on the content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private OnOpenListener openListener;
	private boolean menuShowing;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		contentFrame = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return menuShowing;
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (!menuShowing)
					return super.onTouchEvent(ev);
				if (ev.getAction() == MotionEvent.ACTION_UP)
					showContent();
				return true;
			}
		};
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// Only LEFT is used here.
	}

	public void setTouchModeAbove(int mode) {
		// The menu opens only through showMenu here, not by swiping.
	}

	/** The part of the content left in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		menuFrame.setPadding(0, 0, behindOffset, 0);
	}

	public void setMenu(int layoutId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, true);
	}

	/**
	 * The slideStyle argument is ignored, so SLIDING_WINDOW still slides only the content view
	 * here, while the real SlidingMenu then slides the whole window, title bar included.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View content = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			contentFrame.addView(content);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing)
			return;
		menuShowing = true;
		menuFrame.setVisibility(View.VISIBLE);
		// The content jumps aside at once, where the real SlidingMenu animates the slide.
		contentFrame.setTranslationX(Math.max(0, getWidth() - behindOffset));
		if (openListener != null)
			openListener.onOpen();
	}

	public void showContent() {
		menuShowing = false;
		contentFrame.setTranslationX(0);
		menuFrame.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing)
			contentFrame.setTranslationX(Math.max(0, w - behindOffset));
	}
}
