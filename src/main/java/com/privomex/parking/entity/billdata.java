/*
 * Holds one bill summary: id, bill time, add time, status, total price and count, each kept as a
 * string in the shape of the sample comment.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class billdata extends SerializableModel {

	/*
	 * "id":"d4c65990-6f8b-43f6-b6b6-fe7b19e17df51","billtime":"200","addTime":
	 * "2015-04-22 15:38:06","billstatus":"0","totalPrice":"9.0","count":"3"
	 */

	public String id;
	public String billtime;
	public String addTime;
	public String billstatus;
	public String totalPrice;
	public String count;
}
