/*
 * Holds one coupon owned by the user: status and share codes, titles, store and event details,
 * coupon ids, serial number, name, amounts, begin and end times, and type codes, each private
 * behind a getter and setter. It extends BaseEntity and adds no logic, so every value is stored
 * exactly as the setter receives it.
 */
package com.privomex.gangwanapp.entity;

public class MyYHQEntity extends BaseEntity {
	
	/**
	 * status is a bare int code. This class defines no named values for it, so its meanings come
	 * only from the code that sets and reads it.
	 */
	private int status;
	
	private String top_title;
	
	private String store_name;
	
	private String specialEvent_templateType;
	
	private String specialEvent_name;
	
	private String specialEvent_id;
	
	private String mid_title;
	
	/**
	 * couponinfo_id and coupon_id are separate fields, and setting one leaves the other unchanged.
	 */
	private String couponinfo_id;
	
	/**
	 * Amounts are floats that default to 0.0f, so a minimum order amount that was never set reads
	 * the same as one set to zero.
	 */
	private float coupon_order_amount;
	
	/**
	 * Begin and end times are strings and are not parsed here. Comparing them as text orders them
	 * correctly only when both use the same fixed-width format.
	 */
	private String coupon_begin_time;
	
	private String coupon_end_time;
	
	private String coupon_sn;
	
	private String coupon_name;
	
	private int share_type;
	
	private String coupon_id;
	
	private float coupon_amount;
	
	private String coupon_acc;
	
	/**
	 * coupon_type, share_type and publishType are ints that default to 0, so a type that was never
	 * set cannot be told apart from one coded 0.
	 */
	private int coupon_type;
	
	private int publishType;

	public int getStatus() {
		return status;
	}

	public String getTop_title() {
		return top_title;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getSpecialEvent_templateType() {
		return specialEvent_templateType;
	}

	public String getSpecialEvent_name() {
		return specialEvent_name;
	}

	public String getSpecialEvent_id() {
		return specialEvent_id;
	}

	public String getMid_title() {
		return mid_title;
	}

	public String getCouponinfo_id() {
		return couponinfo_id;
	}

	public float getCoupon_order_amount() {
		return coupon_order_amount;
	}

	public String getCoupon_begin_time() {
		return coupon_begin_time;
	}

	public String getCoupon_end_time() {
		return coupon_end_time;
	}

	public String getCoupon_sn() {
		return coupon_sn;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public int getShare_type() {
		return share_type;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public float getCoupon_amount() {
		return coupon_amount;
	}

	public String getCoupon_acc() {
		return coupon_acc;
	}

	public int getCoupon_type() {
		return coupon_type;
	}

	public int getPublishType() {
		return publishType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTop_title(String top_title) {
		this.top_title = top_title;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public void setSpecialEvent_templateType(String specialEvent_templateType) {
		this.specialEvent_templateType = specialEvent_templateType;
	}

	public void setSpecialEvent_name(String specialEvent_name) {
		this.specialEvent_name = specialEvent_name;
	}

	public void setSpecialEvent_id(String specialEvent_id) {
		this.specialEvent_id = specialEvent_id;
	}

	public void setMid_title(String mid_title) {
		this.mid_title = mid_title;
	}

	public void setCouponinfo_id(String couponinfo_id) {
		this.couponinfo_id = couponinfo_id;
	}

	public void setCoupon_order_amount(float coupon_order_amount) {
		this.coupon_order_amount = coupon_order_amount;
	}

	public void setCoupon_begin_time(String coupon_begin_time) {
		this.coupon_begin_time = coupon_begin_time;
	}

	public void setCoupon_end_time(String coupon_end_time) {
		this.coupon_end_time = coupon_end_time;
	}

	public void setCoupon_sn(String coupon_sn) {
		this.coupon_sn = coupon_sn;
	}

	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}

	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public void setCoupon_amount(float coupon_amount) {
		this.coupon_amount = coupon_amount;
	}

	public void setCoupon_acc(String coupon_acc) {
		this.coupon_acc = coupon_acc;
	}

	public void setCoupon_type(int coupon_type) {
		this.coupon_type = coupon_type;
	}

	public void setPublishType(int publishType) {
		this.publishType = publishType;
	}
	
}
