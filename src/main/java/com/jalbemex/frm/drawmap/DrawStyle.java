/*
 * Immutable fill color, border color and border width for one area kind. It does not override
 * equals, so MapView's ground test matches only the MAPGROUND instance itself.
 */
package com.jalbemex.frm.drawmap;

/**
 * 面特征绘制样式. 颜色为-1时不填充或不描边.
 */
public class DrawStyle {

	private int colorfill;
	private int colorborder;
	private float widthborder;

	public DrawStyle(int colorfill, int colorborder, float widthborder) {
		this.colorfill = colorfill;
		this.colorborder = colorborder;
		this.widthborder = widthborder;
	}

	public int getColorfill() {
		return colorfill;
	}

	public int getColorborder() {
		return colorborder;
	}

	public float getWidthborder() {
		return widthborder;
	}
}
