/*
 * Holds one result string; the brace comment shows replies with result 0 or 1.
 */
package com.privomex.parking.entity;

import com.privomex.parking.SerializableModel;

public class RemoveHistoryItemEntity extends SerializableModel
{//{"result":0}{"result":1}
	public String result;
}
