/*
 * Holds one parking area's ids, park, floor and area names, and its total and free space counts,
 * all as strings.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class AreaData extends SerializableModel {

	public String areaId;
	public String floorId;
	public String parkId;
	public String parkName;
	public String floorName;
	public String areaName;
	public String totalSpaceNum;
	public String freeSpaceNum;
	

}
