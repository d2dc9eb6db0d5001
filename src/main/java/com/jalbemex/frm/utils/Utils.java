/*
 * Plane geometry helpers on raw coordinates: the angle at (x1,y1) between the rays to the two
 * other points, the Euclidean distance, and a direction class for three points built from that
 * angle and a cross product.
 */
package com.jalbemex.frm.utils;

public class Utils {
	
	public static double computeAngle(double x1,double y1,double x2, double y2,  double x3, double y3) {
		double x=(x2-x1)*(x3-x1)+(y2-y1)*(y3-y1);
		double y=Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1))*Math.sqrt((x3-x1)*(x3-x1)+(y3-y1)*(y3-y1));
		// Clamping keeps rounding just past ±1 inside the domain of acos; a zero-length ray makes
		// x/y NaN, and NaN passes through the clamp.
		return Math.acos(Math.max(-1.0, Math.min(1.0, x/y)));
	}
	
	public static double computedistance(double p0x,double p0y,double p1x,double p1y) {
		double dbx=p0x>p1x?p0x-p1x:p1x-p0x;
		double dby=p0y>p1y?p0y-p1y:p1y-p0y;
		return Math.sqrt(dby*dby+dbx*dbx);
	}

	 // 0: roughly opposite directions, 2: roughly the same direction, otherwise the side given by the cross product
	 public static int isoneline(double x1,double y1,double x2, double y2,  double x3, double y3){
		 
		 double angle=computeAngle(x1,y1,x2,y2,  x3,  y3);
		 // acos yields 0 to π, so this branch is taken for any angle above 3π/4.
		 if(Math.abs(angle)<5*Math.PI/4&&Math.abs(angle)>3*Math.PI/4)
		 {
			 return 0;
		 }
		 if(Math.abs(angle)<Math.PI/4)
		 {
			 return 2;
		 }
		 double sign=(y2-y1)*(x3-x1)-(x2-x1)*(y3-y1);
		 if(sign>0)
		 {
			 return 1;
		 }
		 else
		 {
			 return -1;
		 }
	 }

}
