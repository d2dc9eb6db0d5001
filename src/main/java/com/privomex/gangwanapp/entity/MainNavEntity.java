/*
 * Describes one navigation item by title, class id, icon URL and an int type taken from three
 * static codes. toString does not print the type.
 */
package com.privomex.gangwanapp.entity;

public class MainNavEntity {

	public static int DEFAULT_TYPE = 0;
	public static int YAOYIYAO_TYPE = 1;
	public static int GOODS_FENLEI_TYPE = 2;
	public String title;
	public String classId;
	public String iconUrl;
	/**
	 * The initializer reads DEFAULT_TYPE each time an object is built. The static codes are not
	 * final, so reassigning DEFAULT_TYPE changes the default type of objects created afterwards.
	 */
	public int type = DEFAULT_TYPE;

	public MainNavEntity() {
    	
    }
	
	public MainNavEntity(String title,String classId, String iconUrl,int type) {
		this.title = title;
		this.classId = classId;
		this.iconUrl = iconUrl;
		this.type = type;
	}

	@Override
	public String toString() {
		return "MainNavEntity [title=" + title + ", classId=" + classId
				+ ", iconUrl=" + iconUrl + "]";
	}
	
}
