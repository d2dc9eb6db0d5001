/*
 * Buffers fixed-size location records under one lock and drains them all at once as a single
 * packed byte array.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;

public class LocationBuf {

	private static final int LOCATION_QUE_LENGTH = 120;

	private static final int LOCATION_DATA_SIZE = 28;

	private Object locDataQueObject = new Object();

	private ArrayList<byte[]> datas = null;

	public LocationBuf() {
		datas = new ArrayList<byte[]>();
	}

	public int getBufSize() {
		synchronized (locDataQueObject) {
			return datas.size();
		}

	}

	public void offer(byte[] b) {
		synchronized (locDataQueObject) {
			if (datas.size() <= LOCATION_QUE_LENGTH) {
				datas.add(b);
			}
		}
	}

	public byte[] poll() {
		synchronized (locDataQueObject) {
			int len = datas.size();
			// Records are packed back to back, 28 bytes each, so three queued records give an
			// 84-byte array. An empty queue yields a zero-length array.
			byte[] buf = new byte[len * LOCATION_DATA_SIZE];
			for (int i = 0; i < len; i++) {
				for (int j = 0; j < LOCATION_DATA_SIZE; j++) {
					buf[i * LOCATION_DATA_SIZE + j] = datas.get(i)[j];
				}
			}
			datas.clear();
			return buf;
		}
	}
}
