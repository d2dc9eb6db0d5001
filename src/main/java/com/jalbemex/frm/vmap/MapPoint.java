/*
 * Integer map coordinate with public mutable x and y. compareTo orders by x, then by y, and
 * compare delegates to it. isSame tests equal coordinates without overriding equals, and
 * distanceTo returns the Euclidean distance as a float.
 */
package com.jalbemex.frm.vmap;

public class MapPoint {
	public int x = 0, y = 0;
	
	public final static int SIZE = 8;

	public MapPoint() {
		this(0, 0);
	}

	public MapPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * A null p throws NullPointerException.
	 */
	public MapPoint(MapPoint p) {
		this(p.x, p.y);
	}
	
	public static int compare(MapPoint pt1, MapPoint pt2) {
	    return pt1.compareTo(pt2);
	 }

	public boolean isSame(MapPoint pt) {
		return (x == pt.x && y == pt.y);
	}
	
	public int compareTo(MapPoint pt) {
		int re = -1;
		if (x < pt.x) {
			re = -1;
		} else if (x > pt.x) {
			re = 1;
		} else if (y < pt.y) {
			re = -1;
		} else if (y > pt.y) {
			re = 1;
		} else {
			re = 0;
		}
		return re;
	}
	
	public float distanceTo(MapPoint p2) {
        float dx = x - p2.x;
        float dy = y - p2.y;
        return (float) Math.sqrt(dx*dx + dy*dy);

    }
	
	public class DoublePoint {
		double x = 0, y = 0;
	}
}
