/*
 * A source of pages: a total count and a mapping from a position to a real position.
 */
package com.privomex.gangwanapp.view;

public interface PageSource {
	// 获取总数
	public int getCount();

	// 获取真实的position
	public int toRealPosition(int position);
}
