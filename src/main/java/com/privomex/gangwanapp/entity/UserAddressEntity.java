/*
 * Holds a user address record as eight String fields, each behind a getter and setter with no
 * checks.
 */
package com.privomex.gangwanapp.entity;

import java.io.Serializable;

/**
 * Implements Serializable so instances can go through Java object serialization, and every field
 * is a String. No serialVersionUID is declared, so the JVM derives one from the class structure.
 * Adding or removing fields changes that value, and instances serialized before the change then
 * fail to load.
 */
public class UserAddressEntity implements Serializable {

	private String addressID;
	private String area;
	private String area_id;
	private String area_info;
	/**
	 * Kept as a String rather than a boolean, and this class does not interpret it.
	 */
	private String default_type;
	private String mobile;
	private String trueName;
	private String zip_code;
	
	public String getAddressID() {
		return addressID;
	}

	public String getArea() {
		return area;
	}

	public String getArea_id() {
		return area_id;
	}

	public String getArea_info() {
		return area_info;
	}

	public String getDefault_type() {
		return default_type;
	}

	public String getMobile() {
		return mobile;
	}
	public String getTrueName() {
		return trueName;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setAddressID(String addressID) {
		this.addressID = addressID;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public void setArea_info(String area_info) {
		this.area_info = area_info;
	}

	public void setDefault_type(String default_type) {
		this.default_type = default_type;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

}
