/*
 * Holds one query result record of ten String fields, each with a getter and setter, plus a
 * toString for logging. The fields include bill date, charge type, penalty and total price. Money
 * and date values are kept as text exactly as set.
 */
package com.privomex.gangwanapp.entity;

public class WYQueryResultEntity {

	private String billdate;
	private String brand;
	private String charge_type;
	private String id;
	private String order_id;
	/**
	 * Stored as text next to totalPrice. Nothing here adds the penalty into the total or checks
	 * that either value is numeric.
	 */
	private String penalty;
	private String range;
	private String totalPrice;
	private String user_address;
	private String user_id;

	public String getBilldate() {
		return billdate;
	}

	public String getBrand() {
		return brand;
	}

	public String getCharge_type() {
		return charge_type;
	}

	public String getId() {
		return id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getPenalty() {
		return penalty;
	}

	public String getRange() {
		return range;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getUser_address() {
		return user_address;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setBilldate(String billdate) {
		this.billdate = billdate;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCharge_type(String charge_type) {
		this.charge_type = charge_type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setPenalty(String penalty) {
		this.penalty = penalty;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Builds one line in the order billdate, brand, charge_type, id, order_id, penalty,
	 * totalPrice, user_id, user_address. Null values print as "null".
	 */
	@Override
	public String toString() {
		return "WYQueryResultEntity [billdate=" + billdate + ", brand=" + brand
				+ ", charge_type=" + charge_type + ", id=" + id + ", order_id="
				+ order_id + ", penalty=" + penalty + ", totalPrice="
				+ totalPrice + ", user_id=" + user_id + ", user_address="
				+ user_address + "]";
	}

}
