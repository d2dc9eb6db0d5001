/*
 * Holds one entry's title, type, several URL fields, color, remark, id and image path, all as
 * public strings.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class MainAdbEntity extends SerializableModel {

	public String title;
	public String type;
	public String ad_url;
	public String wap_url;
	public String wap_url_new;
	public String color;
	public String remark;
	public String url;
	public String id;
	public String ImgPath;
}
