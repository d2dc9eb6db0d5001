/*
 * Holds one payment detail reply: a response code and message, payment and trade numbers, price,
 * pay mode and URL, plus the bill and stay fields of the parked car, all as strings.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class ParkingPayHistoryDetailItem extends SerializableModel
{
	public String resCode;
	public String resMsg;
	public String paytradeno;
	public String order_id;
	public String leavePlace;
	public String entryPlace;
	public String paymentType;
	public String trade_no;
	public String totalPrice;
	public String paytime;
	public String parkintLot;
	public String payMode;
	public String url;
	
	/**
	 * The fields from here on repeat names also held by the parking history item type.
	 */
	public String billtime;
	public String plateNo;
	public String isbillvalid;
	public String imgName;
	public String entryTime;
	public String billstatus;
	public String leaveTime;
	public String payable;
	
}
