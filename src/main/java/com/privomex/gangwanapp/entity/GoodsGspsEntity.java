/*
 * Data holder carrying a single attribute value string.
 */
package com.privomex.gangwanapp.entity;

/**
 * 商品附加属性（规格值）
 */
public class GoodsGspsEntity {
	private String val;

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
