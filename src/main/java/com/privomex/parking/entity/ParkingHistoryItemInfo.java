/*
 * Holds one parking history record: entry and leave times and places, plate, payment and bill
 * fields, all as strings, plus a local selection flag.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class ParkingHistoryItemInfo extends SerializableModel
{
	public String cashTime;
	public String entryPlace;
	public String leaveTime;
	public String id;
	public String voucher;
	public String cashUser;
	public String billendtime;
	/**
	 * The boolean flag is separate from the string field ischeck below; nothing here keeps the two
	 * in step.
	 */
	public boolean is_check=false;//是否选中
	public String payable;
	public String billtime;
	public String leavePlace;
	public String plateNo;
	public String isbillvalid;
	public String ischeck;
	public String imgName;
	public String entryTime;
	public String billstatus;
	public String elapsedTime;
	
	
}
