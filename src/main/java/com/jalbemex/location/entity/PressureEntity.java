/*
 * Process-wide bounded queue of pressure readings. put appends and drops the oldest beyond 30, and
 * get returns and clears everything held.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

public class PressureEntity {
	
	private static final int PRESS_BUFFER_MAX = 30;

	private static PressureEntity single = null;
	public static synchronized PressureEntity getInstance() {
		if (single == null) {
            single = new PressureEntity();
		}
		return single;
	}

	private List<Float> press;

	private PressureEntity(){
		press = new ArrayList<Float>();
	}

	/**
	 * Returns a copy, so callers may keep it after later puts.
	 */
	public List<Float> get() {
		List<Float> dlist = new ArrayList<Float>();
		synchronized(this) {
			dlist.addAll(press);
			press.clear();
		}
		return dlist;
	}

	public void put(float d) {
		synchronized(this) {
			press.add(d);
			if (press.size() > PRESS_BUFFER_MAX) {
				press.remove(0);
			}
		}
	}

}
