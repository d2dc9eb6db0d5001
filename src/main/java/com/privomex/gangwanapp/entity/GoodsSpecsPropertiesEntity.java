/*
 * Holds one selectable property value with an id, a text value and an int count.
 */
package com.privomex.gangwanapp.entity;

/**
 * 商品具体属性实体
 * @ClassName: GoodsSpecsPropertiesEntity 
 */
public class GoodsSpecsPropertiesEntity {

	private String pro_id;
	private String pro_value;
	private int count;
	
	public GoodsSpecsPropertiesEntity(){
		
	}
	
	/**
	 * Sets only the id and the value. count stays 0 until setCount is called, just as it does
	 * after the no-argument constructor.
	 */
	public GoodsSpecsPropertiesEntity(String pro_id,String pro_value){
		this.pro_id=pro_id;
		this.pro_value=pro_value;
	}
	
	public int getCount() {
		return count;
	}
	public String getPro_id() {
		return pro_id;
	}
	public String getPro_value() {
		return pro_value;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}
	public void setPro_value(String pro_value) {
		this.pro_value = pro_value;
	}
	
	
}
