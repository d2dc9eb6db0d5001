/*
 * Records one change of a grow value: the action, its time and branch, the values before and
 * after, the amount and rate, and the order number and price behind it. The fields are public and
 * also have getters and setters, so direct writes and setter calls reach the same storage.
 */
package com.privomex.gangwanapp.entity;

public class GradeValueEntity {
	public String action_time;
	public String actions;
	public String branch;
    public int growValueRate;
    public int growValue_after;
    public int growValue_before;
    /**
     * No code here derives grow_value from growValue_before and growValue_after or checks the
     * three against each other. Each setter stores its argument as given.
     */
    public int grow_value;
    /**
     * orderPrice is a float here, while HangBi_historyEntity keeps its order price as an int.
     */
    public float orderPrice;
    public String order_no;
	public String getAction_time() {
		return action_time;
	}
	public String getActions() {
		return actions;
	}
	public String getBranch() {
		return branch;
	}
	public int getGrowValueRate() {
		return growValueRate;
	}
	public int getGrowValue_after() {
		return growValue_after;
	}
	public int getGrowValue_before() {
		return growValue_before;
	}
	public int getGrow_value() {
		return grow_value;
	}
	public float getOrderPrice() {
		return orderPrice;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setAction_time(String action_time) {
		this.action_time = action_time;
	}
	public void setActions(String actions) {
		this.actions = actions;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public void setGrowValueRate(int growValueRate) {
		this.growValueRate = growValueRate;
	}
	public void setGrowValue_after(int growValue_after) {
		this.growValue_after = growValue_after;
	}
	public void setGrowValue_before(int growValue_before) {
		this.growValue_before = growValue_before;
	}
	public void setGrow_value(int grow_value) {
		this.grow_value = grow_value;
	}
	public void setOrderPrice(float orderPrice) {
		this.orderPrice = orderPrice;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
    
}
