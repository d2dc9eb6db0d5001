/*
 * Wraps a list, which may be null, as the wheel's item count and the text for each index.
 */
package com.privomex.gangwanapp.wheel;

import java.util.List;

/**
 * 滚轮数据：显示列表各项的toString()
 */
public class ArrayWheelAdapter<T> {
	private final List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public String getItem(int index) {
		// Out-of-range indexes give null, which WheelView uses to skip rows above the first item
		// and below the last; a null item gives an empty string.
		if (index < 0 || index >= getItemsCount())
			return null;
		T item = items.get(index);
		return item == null ? "" : item.toString();
	}
}
