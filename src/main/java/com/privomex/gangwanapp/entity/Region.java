/*
 * Holds one area record as four strings with plain accessors, plus a factory that returns a fixed
 * sample record.
 */
package com.privomex.gangwanapp.entity;

public class Region {

	private String areaid;
	private String areaname;
	private String parent;
	private String level;

	/**
	 * Builds a new Region filled with the same literal values on every call. Each caller gets its
	 * own object, so changing one returned instance does not affect later calls.
	 */
	public static Region getsimpleinstance() {
		Region region = new Region();
		region.setAreaid("122");
		region.setAreaname("苏州");
		region.setLevel("0");
		region.setParent("311");
		return region;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getLevel() {
		return level;
	}

	public String getParent() {
		return parent;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}


	/** 地区选择滚轮显示的文字 */
	@Override
	public String toString() {
		return areaname;
	}
}
