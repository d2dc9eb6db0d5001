/*
 * Sets a ListView's height to the measured height of its first rows items plus dividers, so the
 * list can sit inside a ScrollView at full height.
 */
package com.privomex.gangwanapp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView按行高设置高度
 */
public class ListViewUtils {

	public static void setListViewHeight(ListView listView, ListAdapter adapter, int rows) {
		if (listView == null || adapter == null)
			return;
		int height = 0;
		// rows caps the item count; e.g. rows 3 measures 3 of 5 items but only 2 of 2, and rows 0
		// or less measures none and sets the height to 0.
		int count = Math.min(rows, adapter.getCount());
		// Before layout the list's width is 0, so items are measured with unlimited width and
		// wrapping text may come out shorter than it will be drawn.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : 0,
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			// Each item view is built fresh with no recycled view, so getView runs once per
			// measured row.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// Dividers sit only between rows: 3 rows of 50 px with a 2 px divider give 150 + 2 × 2 =
		// 154; the list's own padding is not added.
		params.height = height + listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
	}
}
