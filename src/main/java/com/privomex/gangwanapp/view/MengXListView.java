/*
 * Adds only a listener alias and noMoreData, which ends the load in progress and keeps load-more
 * off until setPullLoadEnable(true) is called again.
 */
package com.privomex.gangwanapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多的列表（同NorSpeListView）；noMoreData在数据取完时关闭加载更多
 */
public class MengXListView extends NorSpeListView {

	public interface XListViewListener extends NorSpeListView.RefreshListener {
	}

	public MengXListView(Context context) {
		super(context);
	}

	public MengXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MengXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 数据已全部加载：停止加载并不再加载更多 */
	public void noMoreData() {
		stopLoadMore();
		setPullLoadEnable(false);
	}
}
