/*
 * Mutable serializable point holding x, y and an optional floor; the fields are protected so
 * Location inherits them directly. The no-arg constructor yields (0,0), and both constructors
 * leave floor null.
 */
package com.jalbemex.frm.model;

import java.io.Serializable;

/**
 * 点信息: 地图坐标(地图单位)或屏幕坐标(像素), 以及所在楼层.
 */
public class PointInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	protected float x;

	protected float y;

	protected String floor;

	public PointInfo() {
	}

	public PointInfo(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getFloor() {
		return floor;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}
}
