/*
 * Holds the label data of one map polygon, whose vertices are given as indices into a shared point
 * array, and answers layout questions about it. computeBounds fills the integer bounding box that
 * intersectsRect, intersectsBounds, isInvalid and fitsAtScale read, while computeCentroid builds a
 * label point from area pieces cut under each edge. resolveDisplayName picks the shown text and
 * may fix the text size, and measureLabel measures text with a Paint to set the label box that
 * collidesWith compares between two labels.
 */
package com.jalbemex.frm.vmap;

import android.graphics.Paint;

import com.jalbemex.common.utils.Constants;
import com.jalbemex.frm.drawmap.DrawStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * 面标注信息
 */
public class RegionLabel
{
  public MapPoint labelAnchor;
  public int shapeKind;
  /**
   * Shared by all instances; resolveDisplayName swaps a name found here as a key for its mapped
   * text.
   */
  public static Map<String,String> defaultNameMap = new HashMap<String,String>(){
    private static final long serialVersionUID = 1L;
  };
    public DrawStyle drawStyle; //绘制样式
    public int status;
    public int drawOrder;
    
    /**
     * Indices into the point array passed to computeBounds and computeCentroid, in vertex order.
     */
    public int[] pointIndices;
    public String mName;
    public int mType; 
    public int maxX;
    public int maxY;
    public int minX;
    public int minY;
    public int labelHeight;
    public int labelWidth;
    public int textWidth;
    public int textHeight;
    public MapPoint center;
    public boolean visible;
    public String displayText;
    public int priority;
    public boolean labelOffset;
    
    /**
     * Running weighted mean of piece centroids from edges running toward larger x; accumWeight is
     * its total weight.
     */
    public double accumWeight;
    public double accumX;
    public double accumY;
    /**
     * The same running mean for edges running toward smaller x, whose piece weights are negative.
     */
    public double areaSum;
    public double centroidX;
    public double centroidY;
    
    void accumulateCentroid(double x, double y, double w) {
        // Skips the piece when the new total weight would be near zero, which keeps the division
        // finite.
        if (Math.abs(accumWeight + w) < 1e-10)
            return;
        accumX = (accumWeight * accumX + w * x) / (accumWeight + w);
        accumY = (accumWeight * accumY + w * y) / (accumWeight + w);
        accumWeight += w;
    }
    
    void accumulateTriangle(double x1, double y1, double x2, double y2) {
        // Vertical edges add no area and are skipped.
        if (Math.abs(x1 - x2) < 1e-10)
            return;
        
        // The area between the edge and y = 0 splits into a rectangle of height y1 and a triangle;
        // edge (0,2)→(4,6) gives rectangle centre (2,1) with weight 8 and triangle centroid
        // (8/3,10/3) with weight 8.
        if (x2 > x1) {
            accumulateCentroid((x2 + x1) / 2.0, y1 / 2.0, (x2 - x1) * y1);
            accumulateCentroid((x1 + x2 + x2) / 3.0, (y1 + y1 + y2) / 3.0,
                               (x2 - x1) * (y2 - y1) / 2.0);
        } else {
            // Here x2 - x1 is negative, so both weights are negative and go to the second
            // accumulator.
            accumulateArea((x2 + x1) / 2.0, y1 / 2.0, (x2 - x1) * y1);
            accumulateArea((x1 + x2 + x2) / 3.0, (y1 + y1 + y2) / 3.0,
                           (x2 - x1) * (y2 - y1) / 2.0);
        }
    }
    
    void accumulateArea(double x, double y, double area) {
        if (Math.abs(areaSum + area) < 1e-10)
            return;
        centroidX = (areaSum * centroidX + area * x) / (areaSum + area);
        centroidY = (areaSum * centroidY + area * y) / (areaSum + area);
        areaSum += area;
    }
    
    public boolean collidesWith(RegionLabel b, double scalex, double scaley, double angle) {
        int deltax, deltay;
        
        // With no rotation the centres are compared directly; otherwise both are rotated through
        // the angle, using sin and cos of -angle, and the gaps are truncated to int.
        if (angle == 0.0) {
            deltax = Math.abs(center.x - b.center.x);
            deltay = Math.abs(center.y - b.center.y);
        } else {
            deltax =
                    (int)Math.abs(center.x * Math.cos(-angle) +
                                  (center.y * Math.sin(-angle) -
                                  (b.center.x * Math.cos(-angle) +
                                   b.center.y * Math.sin(-angle))));
            deltay =
                    (int)Math.abs(center.y * Math.cos(-angle) -
                                  center.x * Math.sin(-angle) -
                                  (b.center.y * Math.cos(-angle) -
                                   b.center.x * Math.sin(-angle)));
        }
        // Overlap needs both gaps below half the summed sizes, padded by 1.2 and scaled; widths
        // 100 and 60 at scalex 1 give a limit of 96.
        return deltax < (labelWidth + b.labelWidth) * 1.2f * scalex / 2.0 &&
               deltay < (labelHeight + b.labelHeight) * 1.2f * scaley / 2.0;
    }
    
    /**
     * Needs at least one index, each valid in point_list.
     */
    public void computeBounds(MapPoint[] point_list) {
        minX = point_list[pointIndices[0]].x;
        maxX = point_list[pointIndices[0]].x;
        minY = point_list[pointIndices[0]].y;
        maxY = point_list[pointIndices[0]].y;
        for (int i = 1; i < pointIndices.length; i++) {
            minX = Math.min(point_list[pointIndices[i]].x, minX);
            minY = Math.min(point_list[pointIndices[i]].y, minY);
            maxX = Math.max(point_list[pointIndices[i]].x, maxX);
            maxY = Math.max(point_list[pointIndices[i]].y, maxY);
        }
    }
    public boolean intersectsRect(float screen_minx, float screen_maxx,
            float screen_miny, float screen_maxy) {

        float interr_x0 = Math.max(minX, screen_minx);
        float interr_y0 = Math.max(minY, screen_miny);
        float interr_x1 = Math.min(maxX, screen_maxx);
        float interr_y1 = Math.min(maxY, screen_maxy);
        // Strict comparison, so boxes that only touch along an edge do not count as intersecting.
        if (interr_x0 < interr_x1 && interr_y0 < interr_y1) {
            return true;
        }
        return false;
    }
    
    public void measureLabel(Paint paint) {
        // Kind 13 goes on even without a name.
        if (shapeKind != 13 && (mName == null || mName.length() == 0))
            return;
        // A nonzero textWidth, such as the 25 set by resolveDisplayName, is kept without
        // measuring.
        if (textWidth == 0) {
            textWidth = (int)paint.measureText(mName);
            textHeight = (int)paint.getTextSize();
        }
        // Needs a name of at least three characters, else substring throws.
        if (shapeKind == 11) // 去掉末尾3个字
            textWidth = (int)paint.measureText(mName.substring(0, mName.length() - 3));
        // Text 50 by 20 gives a label box of 80 by 32.
        labelWidth = (int)(1.6*textWidth);
        labelHeight = (int)(1.6*textHeight);
    }
    
    public void resolveDisplayName() {
        // Later steps override earlier ones: a default-name match replaces the kind-13 null text,
        // and a LOGO_MAP match replaces displayText but leaves the size.
        if( this.shapeKind == 13 ) {
            this.textWidth = 25 ;
            this.textHeight = 25 ; 
            this.displayText = null ;
        }
        //替换默认名字
        if (defaultNameMap.containsKey(this.mName)) {
            this.textWidth = 25 ;
            this.textHeight = 25 ;
            this.displayText = defaultNameMap.get(this.mName);
          }
        //替换图标标注
        if(Constants.LOGO_MAP.containsKey(this.mName)) {
        this.displayText = Constants.LOGO_MAP.get(this.mName);  
        }

    }
    /*
    范围全为0或maxX < minX、maxY < minY时,此面无效
    */
    public boolean isInvalid() {
        if ( (maxX == 0 && maxY == 0 && minX == 0 && minY == 0) || (maxX < minX) || (maxY < minY))
            return true;
        else
            return false;
    }
    
    MapPoint computeCentroid(MapPoint[] point_list) {
        accumWeight = accumX = accumY = areaSum = centroidX = centroidY = 0;
        // Walks edges from each index to the next up to the last; the modulo never wraps, so no
        // edge from the last vertex back to the first is added.
        for (int i = 0; i < pointIndices.length - 1; i++) {
          MapPoint p1 = new MapPoint(point_list[pointIndices[i]].x, point_list[pointIndices[i]].y);
          MapPoint p2 = new MapPoint(point_list[pointIndices[(i+1)%pointIndices.length]].x,
              point_list[pointIndices[(i+1)%pointIndices.length]].y);
          accumulateTriangle(p1.x, p1.y, p2.x, p2.y);
        }
        // Combines both accumulators by their weights; if both totals are zero the division gives
        // NaN and the int cast yields 0.
        return new MapPoint((int)((accumWeight * accumX + areaSum * centroidX) /
                               (accumWeight + areaSum)),
                       (int)((accumWeight * accumY + areaSum * centroidY) /
                               (accumWeight + areaSum)));
    }
    
    public boolean fitsAtScale(double scale) {
        if (isInvalid())
            return false;
        // True when the scaled label is wider than the box; width 80 at scale 2 gives 160, which
        // exceeds a box 150 wide.
        return labelWidth * scale > (maxX  - minX);
    }
    
    public boolean intersectsBounds(RegionLabel r) {
        int interr_x0 = Math.max(minX, r.minX);
        int interr_x1 = Math.min(maxX, r.maxX);
        int interr_y0 = Math.max(minY, r.minY);
        int interr_y1 = Math.min(maxY, r.maxY);
        // Same strict overlap test as intersectsRect, done in int against another label's box.
        if (interr_x0 < interr_x1 && interr_y0 < interr_y1)
            return true;
        return false;
    }
}
