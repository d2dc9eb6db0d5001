/*
 * Adds one specialEvent_name String to BaseEntity, with a getter, a setter and a debugging
 * toString.
 */
package com.privomex.gangwanapp.entity;

public class ZhuanCNameEntity extends BaseEntity{

	private String specialEvent_name;

	public String getSpecialEvent_name() {
		return specialEvent_name;
	}

	public void setSpecialEvent_name(String specialEvent_name) {
		this.specialEvent_name = specialEvent_name;
	}

	/**
	 * Also prints mType, inherited from BaseEntity, along with the class, the hash code and the
	 * superclass's toString.
	 */
	@Override
	public String toString() {
		return "ZhuanCNameEntity [specialEvent_name=" + specialEvent_name
				+ ", mType=" + mType + ", getSpecialEvent_name()="
				+ getSpecialEvent_name() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}

}
