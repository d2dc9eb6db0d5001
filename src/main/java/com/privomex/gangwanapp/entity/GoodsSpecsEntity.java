/*
 * Describes one specification group by class id, name and id, plus the list of property entries it
 * offers. The list is held by reference, so edits made through getSpecs_properties also show up in
 * this object.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

/**
 * 商品属性实体
 * @ClassName: GoodsSpecsEntity 
 */
public class GoodsSpecsEntity {
	private String classid;
	private String specs_name;
	private String specs_id;
	private List<GoodsSpecsPropertiesEntity> specs_properties;
	public String getClassid() {
		return classid;
	}
	public String getSpecs_id() {
		return specs_id;
	}
	public String getSpecs_name() {
		return specs_name;
	}
	public List<GoodsSpecsPropertiesEntity> getSpecs_properties() {
		return specs_properties;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public void setSpecs_id(String specs_id) {
		this.specs_id = specs_id;
	}
	public void setSpecs_name(String specs_name) {
		this.specs_name = specs_name;
	}
	public void setSpecs_properties(
			List<GoodsSpecsPropertiesEntity> specs_properties) {
		this.specs_properties = specs_properties;
	}
	/**
	 * The list is printed through its own toString. GoodsSpecsPropertiesEntity does not override
	 * toString, so each element appears as its class name and hash rather than its fields.
	 */
	@Override
	public String toString() {
		return "GoodsSpecsEntity [classid=" + classid + ", specs_name="
				+ specs_name + ", specs_id=" + specs_id
				+ ", specs_properties=" + specs_properties + "]";
	}
	
}
