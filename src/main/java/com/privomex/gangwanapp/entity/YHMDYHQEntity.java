/*
 * Adds a coupon name, info id and amount as public String fields on BaseEntity, with a toString
 * that prints all three.
 */
package com.privomex.gangwanapp.entity;

/**
 * 商家优惠券
 */
public class YHMDYHQEntity extends BaseEntity {

	/**
	 * 优惠券名称
	 */
	public String coupon_name;
	/**
	 * 优惠券信息id
	 */

	public String couponInfo_id;
	/**
	 * 优惠券金额
	 */
	public String couponInfo_amount;

	@Override
	public String toString() {
		return "YHMDYHQEntity [coupon_name=" + coupon_name + ", couponInfo_id=" + couponInfo_id + ", couponInfo_amount=" + couponInfo_amount + "]";
	}

	

}
