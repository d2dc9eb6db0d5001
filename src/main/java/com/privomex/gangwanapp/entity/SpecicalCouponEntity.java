/*
 * Describes one coupon: its ID, name, face amount, minimum order amount and a receive type. It
 * also holds three begin/end time pairs, for claiming, using and issuing. All fields are private
 * with plain accessors and no checks, and toString prints every one of them.
 */
package com.privomex.gangwanapp.entity;

public class SpecicalCouponEntity {
	/**
	 * The ID is a long, unlike the string IDs used by the cart classes.
	 */
	private long id;
	/**
	 * Times are kept as strings in whatever form they arrive; nothing here parses them or checks
	 * that begin comes before end.
	 */
	private String recv_begintime; // 领取开始时间
	private String recv_endtime; // 领取结束时间
	private String coupon_begin_time; // 使用开始时间
	private String coupon_end_time; // 使用结束时间
	/**
	 * The recieve_* and recv_* fields are separate pairs with their own setters, so filling one
	 * pair leaves the other untouched.
	 */
	private String recieve_begin_time; // 发放开始时间
	private String recieve_end_time; // 发放结束时间
	/**
	 * A plain int with no named values here; it is 0 when never set.
	 */
	private int recieve_type;
	private String coupon_name; // 优惠券名称
	/**
	 * Amounts are floats, so a value such as 0.1 is stored only approximately, and summing several
	 * can drift by a small fraction. Rounding before display avoids showing that drift.
	 */
	private float coupon_amount; // 优惠券面额
	private float coupon_order_amount; // 最低消费要求
	public long getId() {
		return id;
	}
	public String getRecv_begintime() {
		return recv_begintime;
	}
	public String getRecv_endtime() {
		return recv_endtime;
	}
	public String getCoupon_begin_time() {
		return coupon_begin_time;
	}
	public String getCoupon_end_time() {
		return coupon_end_time;
	}
	public String getRecieve_begin_time() {
		return recieve_begin_time;
	}
	public String getRecieve_end_time() {
		return recieve_end_time;
	}
	public int getRecieve_type() {
		return recieve_type;
	}
	public String getCoupon_name() {
		return coupon_name;
	}
	public float getCoupon_amount() {
		return coupon_amount;
	}
	public float getCoupon_order_amount() {
		return coupon_order_amount;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setRecv_begintime(String recv_begintime) {
		this.recv_begintime = recv_begintime;
	}
	public void setRecv_endtime(String recv_endtime) {
		this.recv_endtime = recv_endtime;
	}
	public void setCoupon_begin_time(String coupon_begin_time) {
		this.coupon_begin_time = coupon_begin_time;
	}
	public void setCoupon_end_time(String coupon_end_time) {
		this.coupon_end_time = coupon_end_time;
	}
	public void setRecieve_begin_time(String recieve_begin_time) {
		this.recieve_begin_time = recieve_begin_time;
	}
	public void setRecieve_end_time(String recieve_end_time) {
		this.recieve_end_time = recieve_end_time;
	}
	public void setRecieve_type(int recieve_type) {
		this.recieve_type = recieve_type;
	}
	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}
	public void setCoupon_amount(float coupon_amount) {
		this.coupon_amount = coupon_amount;
	}
	public void setCoupon_order_amount(float coupon_order_amount) {
		this.coupon_order_amount = coupon_order_amount;
	}
	@Override
	public String toString() {
		return "SpecicalCouponEntity [id=" + id + ", recv_begintime=" + recv_begintime + ", recv_endtime="
				+ recv_endtime + ", coupon_begin_time=" + coupon_begin_time + ", coupon_end_time="
				+ coupon_end_time + ", recieve_begin_time=" + recieve_begin_time + ", recieve_end_time="
				+ recieve_end_time + ", recieve_type=" + recieve_type + ", coupon_name=" + coupon_name
				+ ", coupon_amount=" + coupon_amount + ", coupon_order_amount=" + coupon_order_amount + "]";
	}
	
	
	
	

	
}
