/*
 * Axis-aligned integer rectangle with inclusive edges, stored as public min and max fields.
 * Emptiness is a convention shared by most methods: reset stores max below min, and a box whose
 * four fields are all zero also counts as empty, so a one-point box at the origin is empty. Union,
 * intersection and overlap tests skip empty inputs or return an empty box for them, while set
 * keeps min not above max by swapping its arguments.
 */
package com.jalbemex.frm.vmap;

public class BoundingBox {

	static public final int length = 4 * 4;

	public int minX, minY, maxX, maxY;

	public BoundingBox() {
		init();
	}

	public BoundingBox(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}

	public BoundingBox(BoundingBox b) {
		set(b);
	}

	/**
	 * A null argument leaves all four fields zero, which isEmpty treats as empty.
	 */
	public BoundingBox(MapPoint ll, MapPoint ur) {
		setFromPoints(ll, ur);
	}

	/**
	 * The box becomes the single point; a null point leaves the all-zero, empty box.
	 */
	public BoundingBox(MapPoint pt) {
		includePoint(pt);
	}

	static public boolean isInside(MapPoint p1, MapPoint p2, MapPoint pt) {
		if (p1 == null || p2 == null || pt == null)
			return false;

		int l = (p1.x < p2.x) ? p1.x : p2.x;
		int r = (p1.x > p2.x) ? p1.x : p2.x;
		int b = (p1.y < p2.y) ? p1.y : p2.y;
		int t = (p1.y > p2.y) ? p1.y : p2.y;

		return (pt.x >= l && pt.x <= r && pt.y >= b && pt.y <= t);
	}

	/**
	 * True when the rectangle spanned by p1 and p2 and the one spanned by p3 and p4 share any
	 * point, touching edges included; corners may come in any order and any null gives false.
	 */
	static public boolean boxesOverlap(MapPoint p1, MapPoint p2, MapPoint p3, MapPoint p4) {
		boolean returnValue = false;
		if (p1 != null && p2 != null && p3 != null && p4 != null) {
			{
				int minLeft = Math.min(p3.x, p4.x);
				int maxLeft = Math.max(p3.x, p4.x);
				int minRight = Math.min(p1.x, p2.x);
				int maxRight = Math.max(p1.x, p2.x);
				if ((minRight <= maxLeft) && (maxRight >= minLeft)) {
					int minTop = Math.min(p3.y, p4.y);
					int maxTop = Math.max(p3.y, p4.y);
					int minBot = Math.min(p1.y, p2.y);
					int maxBot = Math.max(p1.y, p2.y);
					if ((minBot <= maxTop) && (maxBot >= minTop))
						returnValue = true;
				}
			}
		}
		return returnValue;
	}

	public void set(BoundingBox bbox) {
		if (bbox != null) {
			this.minX = bbox.minX;
			this.maxX = bbox.maxX;
			this.minY = bbox.minY;
			this.maxY = bbox.maxY;
		}
	}

	public void inflate(double dx) {
		inflate(dx, dx);
	}

	/**
	 * Compound assignment truncates each double result to int: minX 5 minus 0.5 gives 4, and maxX
	 * 10 plus 0.5 gives 10. A negative amount large enough to invert the box resets it to empty.
	 */
	public void inflate(double dx, double dy) {
		if (!isEmpty()) {
			minX -= dx;
			maxX += dx;
			minY -= dy;
			maxY += dy;

			if ((minX > maxX) || (minY > maxY)) {
				this.reset();
			}
		}
	}

	/**
	 * Width and height times the scale become half-extents, so scale 1 doubles each side: a box
	 * 0..10 with center 5 becomes -5..15. center() returns null for an empty box, so the box must
	 * be non-empty.
	 */
	public void resizeAroundCenter(int scale_int) {
		int cX = center().x;
		int cY = center().y;
		float w = getWidth() * scale_int;
		float h = getHeight() * scale_int;
		minX = (int) (cX - w);
		minY = (int) (cY - h);
		maxX = (int) (cX + w);
		maxY = (int) (cY + h);
	}

	/**
	 * Each pair is sorted so min never exceeds max; set(10, 0, 2, 5) stores x 2..10 and y 0..5.
	 */
	public void set(int left, int top, int right, int bottom) {
		if (left < right) {
			minX = left;
			maxX = right;
		} else {
			minX = right;
			maxX = left;
		}
		if (top < bottom) {
			minY = top;
			maxY = bottom;
		} else {
			minY = bottom;
			maxY = top;
		}
	}

	/**
	 * There is no ordering check, so negative amounts can leave max below min, which isEmpty then
	 * reports.
	 */
	public void expand(int left, int top, int right, int bottom) {
		minX -= left;
		minY -= top;
		maxX += right;
		maxY += bottom;
	}

	public void setFromPoints(MapPoint ll, MapPoint ur) {
		if (ll != null && ur != null) {
			this.set(ll.x, ll.y, ur.x, ur.y);
		}
	}

	public void unionWith(BoundingBox src) {
		if (src != null && !src.isEmpty())
			includeRect(src.minX, src.minY, src.maxX, src.maxY);
	}

	/**
	 * Always returns a new box; boxes that only touch give a zero-width or zero-height result, and
	 * no overlap gives an empty box.
	 */
	public BoundingBox intersect(BoundingBox b) {
		BoundingBox intersectionBox = null;

		if (b != null && !isEmpty() && !b.isEmpty() && this.overlaps(b)) {
			int left = (minX > b.minX) ? minX : b.minX;
			int top = (minY > b.minY) ? minY : b.minY;
			int right = (maxX < b.maxX) ? maxX : b.maxX;
			int bottom = (maxY < b.maxY) ? maxY : b.maxY;

			intersectionBox = new BoundingBox(left, top, right, bottom);
		} else {
			intersectionBox = new BoundingBox();
		}

		return intersectionBox;
	}

	/**
	 * Unlike the double overload, this one also changes empty boxes and never resets; a call with
	 * two int arguments selects this overload.
	 */
	public void inflate(int dx, int dy) {
		minX -= dx;
		minY -= dy;
		maxX += dx;
		maxY += dy;
	}

	public void includeRect(int l, int t, int r, int b) {
		if (this.isEmpty()) {
			minX = l;
			maxX = r;
			minY = t;
			maxY = b;
		} else {
			if (l < minX)
				minX = l;
			if (r > maxX)
				maxX = r;
			if (t < minY)
				minY = t;
			if (b > maxY)
				maxY = b;
		}
	}

	public boolean contains(int x, int y) {
		return (x >= minX && x <= maxX && y >= minY && y <= maxY);
	}

	/**
	 * Each side moves inward by dx and dy, but only when dx and dy do not exceed the width and
	 * height; otherwise nothing changes.
	 */
	public void shrink(int dx, int dy) {
		if (dx <= this.getWidth() && dy <= this.getHeight()) {
			minX += dx;
			minY += dy;
			maxX -= dx;
			maxY -= dy;
		}
	}

	public boolean overlaps(BoundingBox b) {
		return (b != null && !isEmpty() && !b.isEmpty() && intersects(b.minX, b.minY, b.maxX, b.maxY));
	}

	public void includePoint(int x, int y) {
		if (this.isEmpty()) {
			minX = x;
			maxX = x;
			minY = y;
			maxY = y;
		} else {
			if (x < minX)
				minX = x;
			if (x > maxX)
				maxX = x;
			if (y < minY)
				minY = y;
			if (y > maxY)
				maxY = y;
		}
	}

	/**
	 * Unlike includePoint(int, int), this replaces the box with the single point instead of
	 * extending it.
	 */
	public void includePoint(MapPoint pPoint) {
		if (pPoint != null) {
			this.set(pPoint.x, pPoint.y, pPoint.x, pPoint.y);
		}
	}

	public boolean containsRect(BoundingBox b) {
		return (b != null) && !isEmpty() && !b.isEmpty() && b.minX >= minX && b.maxX <= maxX && b.minY >= minY && b.maxY <= maxY;
	}

	/**
	 * All empty boxes are equal whatever their stored fields, and hashCode returns 0 for them so
	 * the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		boolean returnValue = false;
		if (o != null && o instanceof BoundingBox) {
			BoundingBox bbox2 = (BoundingBox) o;
			if (this.isEmpty())
				returnValue = bbox2.isEmpty();
			else {
				if (this.maxX == bbox2.maxX && this.maxY == bbox2.maxY && this.minX == bbox2.minX && this.minY == bbox2.minY)
					returnValue = true;
			}
		}
		return returnValue;
	}

	@Override
	public int hashCode() {
		if (this.isEmpty())
			return 0;
		return ((minX * 31 + minY) * 31 + maxX) * 31 + maxY;
	}

	/**
	 * Returns 0 when b is null or the boxes overlap or touch. Otherwise it returns the gap along
	 * the separated axis, or the truncated diagonal when both axes are separated; gaps 3 and 4
	 * give 5.
	 */
	public int distanceTo(BoundingBox b) {
		int w = 0;
		int h = 0;
		int distance = 0;
		if (b != null) {
			if (!this.overlaps(b)) {
				if (this.maxX < b.minX)
					w = b.minX - this.maxX;
				if (this.minX > b.maxX)
					w = this.minX - b.maxX;
				if (this.maxY < b.minY)
					h = b.minY - this.maxY;
				if (this.minY > b.maxY)
					h = this.minY - b.maxY;
				if (w == 0)
					distance = h;
				else if (h == 0)
					distance = w;
				else
					distance = (int) Math.sqrt((w * w) + (h * h));
			}
		}
		return distance;
	}



	/**
	 * The halves use integer division, so odd sizes lose one unit: width 5 centered at 10 becomes
	 * 8..12.
	 */
	public void setCenter(int cX, int cY) {
		if (this.isEmpty()) {
			maxX = cX;
			minX = cX;
			maxY = cY;
			minY = cY;
		} else {
			int w = maxX - minX;
			int h = maxY - minY;

			minX = cX - w / 2;
			minY = cY - h / 2;
			maxX = cX + w / 2;
			maxY = cY + h / 2;
		}
	}

	public void extendToPoint(MapPoint pt) {
		if (pt != null) {
			includePoint(pt.x, pt.y);
		}
	}

	public boolean containsPoint(MapPoint pt) {
		if (pt == null) {
			return false;
		} else {
			return this.contains(pt.x, pt.y);
		}
	}

	public int getHeight() {
		return maxY - minY;
	}

	public int getWidth() {
		return maxX - minX;
	}

	public boolean hasPoint(MapPoint pt) {
		if (pt == null) {
			return false;
		} else {
			return this.isInside(pt.x, pt.y);
		}
	}

	public void init() {
		this.reset();
	}

	public boolean intersects(int l, int t, int r, int b) {
		return !this.isEmpty() && (l <= maxX && r >= minX && t <= maxY && b >= minY);
	}

	public boolean isInside(int x, int y) {
		return ((x <= maxX && x >= minX) && (y <= maxY && y >= minY));
	}

	public void reset() {
		minX = 0;
		maxX = -1;
		minY = 0;
		maxY = -1;
	}

	public boolean isEmpty() {
		if ((maxX == 0 && maxY == 0 && minX == 0 && minY == 0) || (maxX < minX) || (maxY < minY)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Integer division rounds toward zero, so the center of -3..0 is -1.
	 */
	public MapPoint center() {
		MapPoint pt = null;
		if (isEmpty()) {
			pt = null;
		} else {
			int X = (minX + maxX) / 2;
			int Y = (minY + maxY) / 2;
			pt = new MapPoint(X, Y);
		}
		return pt;
	}

	/**
	 * Needs a non-empty box because center() returns null otherwise; an odd h loses one unit, as
	 * in setCenter.
	 */
	public void setHeight(int h) {
		int cY = center().y;
		minY = cY - (h / 2);
		maxY = cY + (h / 2);
	}

	public void setWidth(int w) {
		int cX = center().x;
		minX = cX - (w / 2);
		maxX = cX + (w / 2);
	}

	/**
	 * Goes through set, so the order stays normalized; an empty box is left unchanged.
	 */
	public void translate(int dx, int dy) {
		if (!isEmpty())
			this.set((minX + dx), (minY + dy), (maxX + dx), (maxY + dy));
	}
}
