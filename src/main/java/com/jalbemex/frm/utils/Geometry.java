package com.jalbemex.frm.utils;

import com.jalbemex.frm.model.Location;

/**
 * 基本距离计算方法
 */
public class Geometry {
    /**
     * 两点之间的距离
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public static double lineSpace(float x1, float y1, float x2, float y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * 计算点到直线的最短距离(垂直距离/两端点间的距离)
     * @param x1 直线起点坐标x
     * @param y1 直线起点坐标y
     * @param x2 直线终点坐标x
     * @param y2 直线终点坐标y
     * @param tx 目标点坐标x
     * @param ty 目标点坐标y
     * @return
     */
    public static double pointToLine(float x1, float y1, float x2, float y2, float tx, float ty) {
    	double space = 0;
    	double a, b, c;
    	a = lineSpace(x1, y1, x2, y2);    // 线段的长度
    	b = lineSpace(x1, y1, tx, ty);    // (x1,y1)到点的距离
    	c = lineSpace(x2, y2, tx, ty);    // (x2,y2)到点的距离
    	// A point within 0.000001 of either endpoint is treated as lying on it. This runs before
    	// the zero-length check.
    	if (c <= 0.000001 || b <= 0.000001) {
    		space = 0;       // 目标点到直线的垂直距离
    	} else if (a <= 0.000001) {
    		space = b;
    	} else if (c * c >= a * a + b * b) {
    		space = b;
    	} else if (b * b >= a * a + c * c) {
    		space = c;
    	} else {
    		// Heron's formula gives the area, and height = 2 * area / base. For segment
    		// (0,0)-(4,0) and point (2,3): p is about 5.606, area 6, distance 2 * 6 / 4 = 3.
    		double p = (a + b + c) / 2;
    		// 半周长
    		double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));
    		// 海伦公式求面积
    		space = 2 * s / a;
    	}
    	return space;
    }
    
    /**
     * 目标点在直线上的投影点坐标
     * @param x1 直线起点坐标x
     * @param y1 直线起点坐标y
     * @param x2 直线终点坐标x
     * @param y2 直线终点坐标y
     * @param tx 目标点坐标x
     * @param ty 目标点坐标y
     * @return
     */
    public static Location projectpoint(float x1, float y1, float x2, float y2, float tx, float ty) {
    	double a, b, c;
    	Location p;
    	a = lineSpace(x1, y1, x2, y2);  // 线段的长度
    	b = lineSpace(x1, y1, tx, ty);  // (x1,y1)到点的距离
    	c = lineSpace(x2, y2, tx, ty);  // (x2,y2)到点的距离
		// Same endpoint and angle cases as pointToLine, so the result always lies on the segment.
		if (c <= 0.000001 || b <= 0.000001) {  // 即目标点刚好是端点之一
    		p = new Location(tx, ty);
    	} else if (a <= 0.000001) {
    		p = new Location(x1, y1);
    	} else if (c * c >= a * a + b * b) {
    		p = new Location(x1, y1);
    	} else if (b * b >= a * a + c * c) {
    		p = new Location(x2, y2);
    	} else if (x1 == x2){
    		p = new Location(x2, ty);
    	} else if (y1 == y2){
    		p = new Location(tx, y2);
    	} else {  // 一般情况：直线既不水平也不垂直
    		// k1 is the segment slope and k2 the perpendicular slope. tx2 is the x where the two
    		// lines meet, which is the foot of the perpendicular.
    		double k1 = (y2 - y1) / (x2 - x1), k2;
    		k2 = -1 / k1;
    		float tx2 = (float) ((k1 * x1 + tx / k1 + ty - y1) / (1 / k1 + k1));
    		// 解两个直线的交点，即垂足，即目标点的投影点
    		double ty2 = k2 * (tx2 - tx) + ty;
        	p = new Location(tx2, (float)ty2);
    	}
    	return p;
    }
}
