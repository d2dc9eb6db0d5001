/*
 * Holds one coupon's begin and end time, id, name, price, a selection flag and the total discount
 * amount. Every field is public, and all but is_check also have a getter and setter that just
 * return or assign it with no checks or conversion. Callers can therefore use either direct field
 * access or the accessors, and both reach the same state.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class CouponInfoArrayEntity extends SerializableModel {
	public String couponInfo_begin_time;//优惠券开始时间
	public long couponinfo_id;//优惠券id
	public String couponInfo_end_time;//优惠券结束时间
	public String couponinfo_name;//优惠券名称
	public float couponinfo_price;//优惠券金额
	/**
	 * Starts false so a new coupon is unselected; with no accessor, it is only read or changed
	 * through the field.
	 */
	public boolean is_check=false;//优惠券是否选中
	public float coupon_order_amount;//	用户停车产生的总优惠金额
	public String getCouponInfo_begin_time() {
		return couponInfo_begin_time;
	}
	public long getCouponinfo_id() {
		return couponinfo_id;
	}
	public String getCouponInfo_end_time() {
		return couponInfo_end_time;
	}
	public String getCouponinfo_name() {
		return couponinfo_name;
	}
	
	public float getCouponinfo_price() {
		return couponinfo_price;
	}
	public void setCouponInfo_begin_time(String couponInfo_begin_time) {
		this.couponInfo_begin_time = couponInfo_begin_time;
	}
	public void setCouponinfo_id(long couponinfo_id) {
		this.couponinfo_id = couponinfo_id;
	}
	public void setCouponInfo_end_time(String couponInfo_end_time) {
		this.couponInfo_end_time = couponInfo_end_time;
	}
	public void setCouponinfo_name(String couponinfo_name) {
		this.couponinfo_name = couponinfo_name;
	}
	public void setCouponinfo_price(float couponinfo_price) {
		this.couponinfo_price = couponinfo_price;
	}
	public float getCoupon_order_amount() {
		return coupon_order_amount;
	}
	public void setCoupon_order_amount(float coupon_order_amount) {
		this.coupon_order_amount = coupon_order_amount;
	}
}
