/*
 * Records one coin change: the action, time and branch, the coin amount and rate, the balances
 * before and after, an expiry flag, and the order number and price. The public fields sit beside
 * getters and setters that read and write the same storage.
 */
package com.privomex.gangwanapp.entity;

public class HangBi_historyEntity {
	public String action_time;
	public String actions;
	public String branch;
    public int coinsRate;
    public int coinsValue;
    public int coins_after;
    public int coins_before;
    /**
     * The boolean is exposed as isOutdate and setOutdate in JavaBean style, so bean introspection
     * sees a property named outdate, not isOutdate.
     */
    public boolean isOutdate;
    /**
     * orderPrice is an int here, unlike the float order price in GradeValueEntity. A float value
     * therefore needs an explicit cast, which truncates (12.9f becomes 12), before it can be
     * passed to setOrderPrice.
     */
    public int orderPrice;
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
	public int getCoinsRate() {
		return coinsRate;
	}
	public int getCoinsValue() {
		return coinsValue;
	}
	public int getCoins_after() {
		return coins_after;
	}
	public int getCoins_before() {
		return coins_before;
	}
	public int getOrderPrice() {
		return orderPrice;
	}
	public String getOrder_no() {
		return order_no;
	}
	public boolean isOutdate() {
		return isOutdate;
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
	public void setCoinsRate(int coinsRate) {
		this.coinsRate = coinsRate;
	}
	public void setCoinsValue(int coinsValue) {
		this.coinsValue = coinsValue;
	}
	public void setCoins_after(int coins_after) {
		this.coins_after = coins_after;
	}
	public void setCoins_before(int coins_before) {
		this.coins_before = coins_before;
	}
	public void setOrderPrice(int orderPrice) {
		this.orderPrice = orderPrice;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public void setOutdate(boolean isOutdate) {
		this.isOutdate = isOutdate;
	}
	
}
