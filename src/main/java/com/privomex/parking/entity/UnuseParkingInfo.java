/*
 * Carries the same area ids, names and space counts as AreaData, each as a public string field.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class UnuseParkingInfo extends SerializableModel {

	public String areaId;
	public String floorId;
	public String parkId;
	public String parkName;
	public String floorName;
	public String areaName;
	public String totalSpaceNum;
	public String freeSpaceNum;
}
