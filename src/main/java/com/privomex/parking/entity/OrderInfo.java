/*
 * Holds one order's number, pay time, payable amount, entry, elapsed and delay times, and image
 * name.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class OrderInfo extends SerializableModel {

	public String orderNo;
	public String payTime;
	public String payable;
	public String entryTime;
	public String elapsedTime;
	public String delayTime;
	public String imgName;
}
