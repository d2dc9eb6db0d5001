/*
 * Detects pull gestures itself. onTouchEvent records where a touch went down; on release it starts
 * a refresh when the finger moved far enough down at the top, or a load-more when it moved far
 * enough up at the bottom. A scroll that comes to rest at the bottom also starts a load-more. The
 * refreshing and loadingMore flags stay set until stopRefresh or stopLoadMore is called, which
 * holds back repeated callbacks, and a load-more never starts during a refresh.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉（或滚到底部）加载更多的ListView。自己的滚动事件转给ScrollListener。
 * 刷新/加载期间不再重复回调，直到stopRefresh/stopLoadMore。
 */
public class NorSpeListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface ScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private RefreshListener refreshListener;
	private ScrollListener mScrollListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * -1 marks that no touch is being tracked, so an UP without a recorded DOWN is ignored.
	 */
	private float downY = -1;

	public NorSpeListView(Context context) {
		super(context);
		// The list listens to its own scrolling to spot the bottom; outside code receives the same
		// events through setmScrollListener.
		super.setOnScrollListener(this);
	}

	public NorSpeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public NorSpeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setmScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	private boolean atTop() {
		// At the top when the first item is shown and its top is not above the list padding, or
		// when there are no child views at all.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean atBottom() {
		// An empty list counts as being at the bottom, so an upward pull on it asks for more.
		return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
	}

	private void startRefresh() {
		if (pullRefreshEnable && !refreshing && refreshListener != null) {
			refreshing = true;
			refreshListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loadingMore && !refreshing && refreshListener != null) {
			loadingMore = true;
			refreshListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0) {
				float dy = ev.getY() - downY;
				// The pull must exceed 60 dp. On a density-2 screen that is 120 px, so a drag of
				// 150 px down while at the top starts a refresh.
				float threshold = 60 * getResources().getDisplayMetrics().density;
				// Refresh is checked first; only a pull up beyond the same threshold while at the
				// bottom loads more.
				if (dy > threshold && atTop())
					startRefresh();
				else if (-dy > threshold && atBottom())
					startLoadMore();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		// The superclass still gets every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Needs at least one item and not being at the top, so a short list that fits on screen,
		// which is at the top and the bottom at once, does not load more just by scrolling.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && atBottom() && !atTop())
			startLoadMore();
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
