/*
 * Process-wide bounded queue of orientation samples; put appends and get drains a copy.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 方向传感器数据队列
 */
public class OrientationEntity {
	
	private static final int SENSOR_ORI_BUFFER_MAX = 30;
	
	/*----physical singleton----*/
	private static OrientationEntity single = null;
	public static synchronized OrientationEntity getInstance() {
		if (single == null) {
            single = new OrientationEntity();
		}
		return single;
	}

	private List<float[]> orientation;

	private OrientationEntity() {
		orientation = new ArrayList<float[]>();
	}

	public List<float[]> get() {
		List<float[]> dlist = new ArrayList<float[]>();
		synchronized(this) {
			// Copying and clearing under one lock keeps a concurrent put from being lost between
			// the two steps.
			dlist.addAll(orientation);
			orientation.clear();	
		}
		return dlist;
	}

	public void put(float[] d) {
		synchronized(this) {
			orientation.add(d);
			// When the 31st sample arrives the oldest is dropped, so at most 30 samples are kept
			// between drains.
			if (orientation.size() > SENSOR_ORI_BUFFER_MAX) {
				orientation.remove(0);
			}
		}
	}

}
