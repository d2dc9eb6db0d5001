package com.jalbemex.frm.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 地图图层. MapView按添加顺序绘制图层, 触摸事件从最上层开始传递.
 */
public interface BaseMapLayer {

	/**
	 * @deprecated 使用 {@link #destroyLayer()}
	 */
	@Deprecated
	void clearLayer();

	void destroyLayer();

	boolean hasData();

	void initLayer(MapView mapView);

	void onDraw(Canvas canvas);

	/**
	 * 收到每个触摸事件; 返回true表示点中了图层内容, 事件不再传给下层.
	 */
	boolean onTap(MotionEvent e);

	/**
	 * 返回true时地图不再处理该事件的拖动和缩放.
	 */
	boolean onTouchEvent(MotionEvent event);
}
