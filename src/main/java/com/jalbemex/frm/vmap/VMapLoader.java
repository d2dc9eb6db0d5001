/*
 * Owns at most one VMapData. open builds and loads a fresh one unless the path is null or equals
 * the open path, and records the path and the opened flag only on success. getStatus always
 * returns 0, so callers learn the outcome from isOpened or getPath.
 */
package com.jalbemex.frm.vmap;

import java.io.File;

public class VMapLoader {

	private VMapData data = null;
	private String path = null;
	private boolean opened = false;
	private String title;
	private String extension;
	private int version;

	public VMapLoader() {
	}

	public int open(String tilePath, String desc, String extension) {
		if (tilePath == null || (path != null && tilePath.compareTo(path) == 0)) {
			return getStatus();
		}
		try {
			data = new VMapData();
			opened = false;
			path = null;
			if (data.load(tilePath)) {
				opened = true;
				path = tilePath;
			}
		} catch (Exception ne) {
			// After a failed load the file at tilePath is deleted, opened is false and path is
			// null, so the next open of the same path loads again instead of returning early.
			File file = new File(tilePath);
			file.delete();
			ne.printStackTrace();
		}
		return getStatus();
	}

	public void close() {
		if (data != null)
			data.clear();
		path = null;
	}

	public String getPath() {
		return path;
	}

	public boolean isOpened() {
		return opened;
	}

	public VMapData getData() {
		return data;
	}


	public int getStatus() {
		return 0;
	}

	class Cursor2 {
		public int kind = 0;
		public int x = 0;
		public int y = 0;
	};

	/**
	 * data stays null until open receives a non-null path, so these getters need such a call
	 * first.
	 */
	public BoundingBox getBounds() {
		return data.bounds;
	}

	public int getAngle() {
		return data.angle;
	}
}
