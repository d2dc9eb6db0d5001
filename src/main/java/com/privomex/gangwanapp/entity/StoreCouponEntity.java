/*
 * Holds one store coupon as thirteen String fields, each with a matching getter and setter and no
 * other logic. Amounts, counts and times are all kept as text. Any arithmetic, comparison or date
 * handling needs the caller to parse them first, and a value that fails to parse is not caught
 * here. Fields that were never set stay null.
 */
package com.privomex.gangwanapp.entity;

/**
 * 商家优惠券
 */
public class StoreCouponEntity {
	/** 剩余数量 */
	private String coupon_acc;
	/** 使用金额 */
	private String coupon_amount;
	/** 开始时间 */
	private String coupon_begin_time;
	/** 结束时间 */
	private String coupon_end_time;
	/** 优惠券id */
	private String coupon_id;
	/** 优惠券名称 */
	private String coupon_name;
	/** 条件 -满多少元 */
	private String coupon_order_amount;
	/** 优惠券序列号 */
	private String coupon_sn;
	/** 优惠券信息id */
	private String couponinfo_id;
	/** 获取方式 */
	private String publishType;
	/** 分类 -老客户 */
	private String share_type;
	/** 开启状态-开启关闭 */
	private String status;
	/** 商户名称 */
	private String store_name;

	public String getCoupon_acc() {
		return coupon_acc;
	}

	public String getCoupon_amount() {
		return coupon_amount;
	}

	/**
	 * Begin and end times come back as the raw strings stored. Nothing here checks that the begin
	 * time falls before the end time.
	 */
	public String getCoupon_begin_time() {
		return coupon_begin_time;
	}

	public String getCoupon_end_time() {
		return coupon_end_time;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	/**
	 * This threshold and coupon_amount are both text, so comparing an order total against them
	 * needs numeric parsing first. Compared as Strings, "9" would sort after "10".
	 */
	public String getCoupon_order_amount() {
		return coupon_order_amount;
	}

	public String getCoupon_sn() {
		return coupon_sn;
	}

	public String getCouponinfo_id() {
		return couponinfo_id;
	}

	/**
	 * publishType and share_type are free text like the other fields, and no allowed values are
	 * enforced.
	 */
	public String getPublishType() {
		return publishType;
	}

	public String getShare_type() {
		return share_type;
	}

	public String getStatus() {
		return status;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setCoupon_acc(String coupon_acc) {
		this.coupon_acc = coupon_acc;
	}

	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}

	public void setCoupon_begin_time(String coupon_begin_time) {
		this.coupon_begin_time = coupon_begin_time;
	}

	public void setCoupon_end_time(String coupon_end_time) {
		this.coupon_end_time = coupon_end_time;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}

	public void setCoupon_order_amount(String coupon_order_amount) {
		this.coupon_order_amount = coupon_order_amount;
	}

	public void setCoupon_sn(String coupon_sn) {
		this.coupon_sn = coupon_sn;
	}

	public void setCouponinfo_id(String couponinfo_id) {
		this.couponinfo_id = couponinfo_id;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public void setShare_type(String share_type) {
		this.share_type = share_type;
	}

	/**
	 * Any string is accepted here, including null or empty, and it replaces the previous status.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

}
