/*
 * Holds one list row of id, price, condition price, start date and end date as five String fields.
 * It has getters, setters and a toString for logging, and prices and dates stay as text.
 */
package com.privomex.gangwanapp.entity;

public class YouHQListEntity {

	/**
	 * Like price, this is kept as text, so numeric comparison needs parsing first. Compared as
	 * Strings, "9" sorts after "10".
	 */
	private String conditionPrice;
	private String endDate;
	private String id;
	private String price;
	private String startDate;
	
	public String getConditionPrice() {
		return conditionPrice;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getId() {
		return id;
	}
	public String getPrice() {
		return price;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setConditionPrice(String conditionPrice) {
		this.conditionPrice = conditionPrice;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	/**
	 * Null fields print as "null".
	 */
	@Override
	public String toString() {
		return "YouHQListEntity [id=" + id + ", price=" + price
				+ ", conditionPrice=" + conditionPrice + ", startDate="
				+ startDate + ", endDate=" + endDate + "]";
	}
	

}
