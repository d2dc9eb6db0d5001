/*
 * Holds one coupon's public fields: ids, a name, float amounts and counts.
 */
package com.privomex.gangwanapp.entity;

public class CouponArrayEntity {
	public int access;
	public float coupon_amount;
	public int coupon_id;
	public String coupon_name;
	public float coupon_order_amount;
	public int surplus;
}
