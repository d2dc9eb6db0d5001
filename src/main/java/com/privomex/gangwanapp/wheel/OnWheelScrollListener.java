/*
 * WheelView calls the start method on the first move of a drag and the finish method on release.
 */
package com.privomex.gangwanapp.wheel;

/**
 * 滚轮开始/停止滚动的回调
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
