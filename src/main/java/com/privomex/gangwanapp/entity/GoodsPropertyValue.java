/*
 * Pairs a property name with its value, both strings, and prints them through toString. Nothing
 * checks either field, so an unset one prints as null.
 */
package com.privomex.gangwanapp.entity;

public class GoodsPropertyValue {
	/**属性的名称*/
	private String proName;
	/**属性的值*/
	private String proValue;
	
	public String getProName() {
		return proName;
	}
	public String getProValue() {
		return proValue;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public void setProValue(String proValue) {
		this.proValue = proValue;
	}
	@Override
	public String toString() {
		return "GoodsPropertyValue [proName=" + proName + ", proValue="
				+ proValue + "]";
	}

}
