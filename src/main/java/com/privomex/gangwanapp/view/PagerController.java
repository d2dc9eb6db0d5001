/*
 * Contract for a ViewPager page-change listener that binds to a pager, optionally at a start
 * position, switches pages, refreshes, and forwards changes.
 */
package com.privomex.gangwanapp.view;

import android.support.v4.view.ViewPager;

public interface PagerController extends ViewPager.OnPageChangeListener {
  public void refresh();

  public void setCurrentItem(int index);

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  public void setViewPager(ViewPager mViewPager);

  public void setViewPager(ViewPager view, int initialPosition);
}
