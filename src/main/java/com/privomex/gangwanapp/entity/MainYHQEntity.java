/*
 * Holds one coupon offer on top of BaseEntity, using public fields only: event and store details,
 * coupon amounts, counts, begin and end times, several long time values and int status codes.
 * There are no accessors or checks.
 */
package com.privomex.gangwanapp.entity;

public class MainYHQEntity extends BaseEntity{
	
	/**
	 * Time values are split between longs, such as countdownTime and invalidTime, and strings,
	 * such as coupon_begin_time. Each must therefore be read in its own form.
	 */
	public long countdownTime;
	
	public String top_title;
	
	public String mid_title;
	
	public String specialEvent_templateType;
	
	public String specialEvent_id;
	
	public String specialEvent_name;
	
	public String coupon_id;
	
	public String coupon_img;
	
	public String coupon_name;
	
	public int coupon_type;
	
	public float coupon_amount;
	
	public float coupon_order_amount;
	
	public String coupon_begin_time;
	
	public String coupon_end_time;
	
	public int coupon_count;
	
	public String validDays;
	
	public String regular_begin_time;
	
	public String regular_end_time;
	
	public int regular_count;
	
	public int sales_type;
	
	public String store_id;
	
	public String store_name;
	
	public int access;
	
	public int accessStatus;
	
	public int surplus;
	
	public int sendType;
	
	public long doTime;
	
	public int publishType;
	
	public long invalidTime;
	
	public long pried;
	
}
