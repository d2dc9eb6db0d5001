/*
 * Holds one stock entry: the sku_pro_id and sku_id keys, a count and a price. All four are strings
 * with plain accessors, and toString prints all of them.
 */
package com.privomex.gangwanapp.entity;

public class SpecialInventoryDetail {
	private String sku_pro_id;
	
	/**
	 * Count and price are text, so values such as "5" and "9.90" must be parsed before any
	 * arithmetic.
	 */
	private String count;
	
	private String sku_id;
	
	private String price;

	public String getCount() {
		return count;
	}

	public String getPrice() {
		return price;
	}

	public String getSku_id() {
		return sku_id;
	}

	public String getSku_pro_id() {
		return sku_pro_id;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public void setSku_pro_id(String sku_pro_id) {
		this.sku_pro_id = sku_pro_id;
	}

	@Override
	public String toString() {
		return "SpecialInventoryDetail [sku_pro_id=" + sku_pro_id + ", count=" + count + ", sku_id=" + sku_id
				+ ", price=" + price + "]";
	}
	
	

}
