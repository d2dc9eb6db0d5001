/*
 * Plain bean for a point of interest, with no checks: unset fields stay 0 or null. MapView.findPoi
 * fills one from a tapped named area, using its drawOrder as poiNo, its label anchor divided by
 * 1000 as x and y, and the view's current building and floor.
 */
package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * 室内POI点. x, y为地图单位坐标; poiNo为地图文件中面特征的编号.
 */
public class POI implements Serializable {

	private static final long serialVersionUID = 1L;

	private int poiNo;

	private String name;

	private String buildId;

	private String floor;

	private float x;

	private float y;

	public int getPoiNo() {
		return poiNo;
	}

	public String getName() {
		return name;
	}

	public String getBuildId() {
		return buildId;
	}

	public String getFloor() {
		return floor;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setPoiNo(int poiNo) {
		this.poiNo = poiNo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
