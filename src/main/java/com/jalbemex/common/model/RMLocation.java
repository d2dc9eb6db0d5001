/*
 * Plain bean for one positioning result, filled through setters without checks. MapView draws the
 * marker only when error is 0 and both floor and buildID equal the loaded map's, then uses the
 * integer x and y as map coordinates for the marker and for follow mode. A null floor or buildID
 * never matches, so no marker is drawn for it.
 */
package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * 定位结果. error为0时定位成功; x, y为地图单位坐标, coordX, coordY为定位引擎的原始坐标.
 */
public class RMLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int error;

	private String errorInfo;

	private int x;

	private int y;

	private float coordX;

	private float coordY;

	private String floor;

	private String buildID;

	public int getError() {
		return error;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public float getCoordX() {
		return coordX;
	}

	public float getCoordY() {
		return coordY;
	}

	public String getFloor() {
		return floor;
	}

	public String getBuildID() {
		return buildID;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setCoordX(float coordX) {
		this.coordX = coordX;
	}

	public void setCoordY(float coordY) {
		this.coordY = coordY;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setBuildID(String buildID) {
		this.buildID = buildID;
	}
}
