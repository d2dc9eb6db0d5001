/*
 * Data holder carrying only a shop cart id string.
 */
package com.privomex.gangwanapp.entity;

/**
 * 购物车（店铺）
 */
public class CartEntity {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
