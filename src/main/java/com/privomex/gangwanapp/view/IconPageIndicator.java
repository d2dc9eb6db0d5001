/*
 * Keeps a PageIndicator in step with a ViewPager. setViewPager sizes the indicator from the
 * adapter and registers this view as the page listener, and each page change marks one dot active.
 * When the adapter is a PageSource, its own count and toRealPosition are used instead of the raw
 * pager values.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.privomex.gangwanapp.image.PageIndicator;

/**
 * 跟随ViewPager的圆点指示器；适配器实现PageSource时按真实页数和真实位置显示
 */
public class IconPageIndicator extends PageIndicator implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;

	public IconPageIndicator(Context context) {
		super(context);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// setOnPageChangeListener replaces any listener set on this pager before.
		pager.setOnPageChangeListener(this);
		PagerAdapter adapter = pager.getAdapter();
		// With no adapter the indicator gets zero pages, so the adapter must be set before this
		// call for any dots to appear.
		setPageNumber(adapter instanceof PageSource ? ((PageSource) adapter).getCount() : adapter == null ? 0 : adapter.getCount());
		// Marks the current page at once rather than waiting for the first swipe.
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		PagerAdapter adapter = viewPager.getAdapter();
		setActivePage(adapter instanceof PageSource ? ((PageSource) adapter).toRealPosition(position) : position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
