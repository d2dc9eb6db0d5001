/*
 * PointInfo in map units that also carries a building id, which stays null until setBuildId; the
 * constructor leaves floor null too.
 */
package com.jalbemex.frm.model;

/**
 * 地图内部坐标(地图单位), 带建筑物ID和楼层.
 */
public class Location extends PointInfo {

	private static final long serialVersionUID = 1L;

	private String buildId;

	public Location(float x, float y) {
		super(x, y);
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}
}
