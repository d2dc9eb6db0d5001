/*
 * Data holder for a category id and name. The no-arg constructor lets the fields be filled through
 * setters, while the two-argument one sets both at once.
 */
package com.privomex.gangwanapp.entity;

/**
 * 专场商品分类（GOODS_PROPERTIES_URL data.info[]）
 */
public class SpeCategoryEn {
	private String classid;
	private String classname;

	public SpeCategoryEn() {
	}

	public SpeCategoryEn(String classid, String classname) {
		this.classid = classid;
		this.classname = classname;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
