/*
 * Holds an invoice title and an invoice type as chosen by the user. The two-argument constructor
 * and the setters store both values as given.
 */
package com.privomex.gangwanapp.entity;

public class SelectBillEntity {
	private String mBillTitle; //发票抬头
	/**
	 * Any int is accepted here; values other than 0 and 1 are stored unchanged.
	 */
	private int mBill_type;  //0：单位，1：个人
	
	
	

	public SelectBillEntity() {
		super();
	}

	public SelectBillEntity(String billTitle, int bill_type) {
		super();
		this.mBillTitle = billTitle;
		this.mBill_type = bill_type;
	}

	public String getmBillTitle() {
		return mBillTitle;
	}

	public int getmBill_type() {
		return mBill_type;
	}

	public void setmBillTitle(String billTitle) {
		this.mBillTitle = billTitle;
	}

	public void setmBill_type(int bill_type) {
		this.mBill_type = bill_type;
	}
	
	

}
