/*
 * Holds one loaded map: a shared point array, region features that refer into it by index, label
 * and style arrays, bounds and an angle. load reads points before features because each feature's
 * bounds, centroid and label point are computed from points, then it looks up each feature's draw
 * style and reorders the features. The polygon helpers resolve a feature's point indices against
 * points, so points must be loaded or set before they run.
 */
package com.jalbemex.frm.vmap;

import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.XunluMap;

import java.util.ArrayList;
import java.util.Collections;

public class VMapData {
	public MapPoint[] points;



	public RegionLabel[] features;

	public IndexRange[] styles;

	public TextItem[] labels;

	public BoundingBox bounds = new BoundingBox();

	public int angle = 0;

	public VMapData() {
	}

	// Intersects the horizontal line through the vertical middle with the polygon and
	// returns the middle of the widest crossing segment.
	public MapPoint computeLabelPoint(RegionLabel mr) {
		// Reads mr.minY and mr.maxY; load calls computeBounds before this.
		int y1 = (mr.maxY + mr.minY) / 2;
		int count = mr.pointIndices.length;
		ArrayList<Double> res = new ArrayList<Double>();
		for (int index = 0; index < count; ++index) {
			MapPoint p1 = points[mr.pointIndices[index]];
			MapPoint p2 = points[mr.pointIndices[(index + 1) % count]];
			// Horizontal edges are skipped, and each edge covers y from its lower end up to but
			// not including its upper end, so a vertex on the midline counts once. The square
			// (0,0),(10,0),(10,10),(0,10) gives y1 5 and crossings 0 and 10.
			if (p1.y == p2.y || y1 < Math.min(p1.y, p2.y) || y1 >= Math.max(p1.y, p2.y)) {
				continue;
			}
			double x = (double) (y1 - p1.y) * (double) (p2.x - p1.x) / (double) (p2.y - p1.y) + p1.x;
			res.add(x);
		}
		if (!res.isEmpty()) {
			double dis = 0;
			int index = 0;
			// Crossings are sorted by x and paired as j, j+1. The half-open rule
			// gives a closed ring an even count.
			Collections.sort(res);
			for (int j = 0; j < res.size(); j += 2) {
				double k = Math.abs(res.get(j) - res.get(j + 1));
				if (k > dis) {
					dis = k;
					index = j;
				}
			}
			Double sx = res.get(index);
			Double ex = res.get(index + 1);
			// The cast applies to the sum before the integer division: crossings 3.5 and 8 give
			// 11, then 5. The square above yields (5,5).
			int x = (int) (sx + ex) / 2;
			return new MapPoint(x, y1);
		} else {
			// No edge crosses the midline here, and load then stores this null as the anchor.
			return null;
		}
	}

	public void setPoints(MapPoint[] points) {
		this.points = points;
	}

	public void setStyles(IndexRange[] styles) {
		this.styles = styles;
	}

	public void setLabels(TextItem[] labels) {
		this.labels = labels;
	}

	// Ray casting: counts polygon edges crossed by a ray to the right of the point.
	public boolean isPointInPolygon(RegionLabel mr, float ptx, float pty) {
		// Uses the same half-open edge rule as computeLabelPoint. For the square, point (5,5)
		// crosses only the right edge at x 10, an odd count, so it is inside; a point on the left
		// edge counts as inside and one on the right edge as outside.
		int count = mr.pointIndices.length;
		int cross = 0;

		for (int i = 0; i < count; i++) {
			MapPoint p1 = points[mr.pointIndices[i]];
			MapPoint p2 = points[mr.pointIndices[(i + 1) % count]];
			if (p1.y == p2.y) {
				continue;
			}
			if (pty < Math.min(p1.y, p2.y)) {
				continue;
			}
			if (pty >= Math.max(p1.y, p2.y)) {
				continue;
			}
			double x = (double) (pty - p1.y) * (double) (p2.x - p1.x) / (double) (p2.y - p1.y) + p1.x;
			if (x > ptx) {
				cross++;
			}
		}
		if (cross % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always returns true: failures show only as exceptions, and closemap runs in finally either
	 * way. When a count is zero or negative, the matching array keeps its previous value.
	 */
	public boolean load(String strFile) {
		readmap rmap = new readmap();
		rmap.init(strFile, XunluMap.getContext().getPackageName());
		try {
		int count = 0;
		angle = rmap.getMapAngle();
		bounds.minX = rmap.readEnve(1);
		bounds.minY = rmap.readEnve(2);
		bounds.maxX = rmap.readEnve(3);
		bounds.maxY = rmap.readEnve(4);
		count = rmap.readmap2Int(1);
		if (count > 0) {
			points = new MapPoint[count];
			for (int i = 0; i < count; i++) {
				points[i] = new MapPoint();
				points[i].x = rmap.readmap2Int(2);
				points[i].y = rmap.readmap2Int(3);
			}
		}
		count = rmap.readmap2Int(4);
		if (count > 0) {
			features = new RegionLabel[count];
			for (int i = 0; i < count; i++) {
				features[i] = new RegionLabel();
				features[i].drawOrder = rmap.readmap2Int(5);
				int icount = rmap.readmap2Int(6);
				if (icount > 0) {
					features[i].pointIndices = new int[icount];
					for (int j = 0; j < icount; j++) {
						features[i].pointIndices[j] = rmap.readmap2Int(7);
					}
				}
				features[i].shapeKind = rmap.readmap2Int(8);
				features[i].status = rmap.readmap2Int(9);
				features[i].mType = features[i].status;
				features[i].mName = rmap.readmap2Char();
				features[i].computeBounds(points);
				features[i].labelAnchor = features[i].computeCentroid(points);
				if (features[i].mName != null) {
					// The centroid stays as anchor only if it lies inside the polygon, which can
					// fail for concave shapes; unnamed features keep the centroid unchecked.
					if (!isPointInPolygon(features[i], features[i].labelAnchor.x, features[i].labelAnchor.y)) {
						features[i].labelAnchor = computeLabelPoint(features[i]);
					}

				}
				// Features whose drawStyle is null are never moved by the loop below, neither as
				// the one swapped out nor as a target.
				features[i].drawStyle = MapView.STYLES.get(features[i].shapeKind);
			}
			// Move ground features in front of the others so they are drawn first.
			for (int i = 0; i < count; i++) {
				// Each non-ground feature swaps with the nearest later ground feature. This is a
				// swap, so order among non-ground features can change.
				if (features[i].drawStyle != null && !features[i].drawStyle.equals(MapView.MAPGROUND)) {
					// The order A, G1, B, G2 (G ground) becomes G1, A, B, G2 at i 0, then G1, G2,
					// B, A at i 1, so A and B end up reversed.
					for (int a = i + 1; a < count; a++) {
						if (features[a].drawStyle != null && features[a].drawStyle.equals(MapView.MAPGROUND)) {
							RegionLabel t = features[i];
							features[i] = features[a];
							features[a] = t;
							break;
						}
					}
				}
			}
		}
		} finally {
			rmap.closemap();
		}
		return true;
	}

	/**
	 * Returns null when no feature has this drawOrder. Otherwise it uses only the first match,
	 * writing the index count minus one and then x|y for every point but the last; four indices
	 * give 3_x0|y0_x1|y1_x2|y2.
	 */
	public String getKeyString(int drawOrder) {
		String str = null;
		for (int i = 0; i < features.length; i++) {
			if (features[i].drawOrder == drawOrder) {
				str = String.valueOf(features[i].pointIndices.length - 1);
				for (int j = 0; j < features[i].pointIndices.length - 1; j++) {
					str = str + "_" + points[features[i].pointIndices[j]].x + "|" + points[features[i].pointIndices[j]].y;
				}
				break;
			}
		}
		return str;
	}

	public void setFeatures(RegionLabel[] features) {
		this.features = features;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	/**
	 * Styles, bounds and angle survive clear; only labels, points and features are dropped.
	 */
	public void clear() {
		labels = null;
		points = null;
		features = null;
	}

	public void setBounds(BoundingBox bounds) {
		this.bounds = bounds;
	}

	public RegionLabel[] getFeatures() {
		return features;
	}

	public TextItem[] getLabels() {
		return labels;
	}

	public IndexRange[] getStyles() {
		return styles;
	}

	public MapPoint[] getPoints() {
		return points;
	}

	public BoundingBox getBounds() {
		return bounds;
	}

	public int getAngle() {
		return angle;
	}

}
