/*
 * Plain public-field record linking a map id to its building, angle and update timestamp.
 */
package com.jalbemex.location.entity;

public class MapInfo {

	public int id;
	public String buildId;
	/**
	 * 偏角
	 */
	public String mapAngle;
	/**
	 * 更新地图时间戳
	 */
	public String timestamp;
}
