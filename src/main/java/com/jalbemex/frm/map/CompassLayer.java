/*
 * Map layer that draws a compass in the top-left corner, turned by the view's mapangle so the red
 * needle follows the map's north. It always reports data, lets every tap and touch pass on to
 * lower layers and the map, and holds nothing to release.
 */
package com.jalbemex.frm.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.jalbemex.common.utils.RMConfig;

/**
 * 指北针图层: 在地图左上角绘制指向地图北方的指针.
 */
public class CompassLayer implements BaseMapLayer {

	private MapView mMapView;
	private Paint mPaint;

	public CompassLayer(MapView mapView) {
		initLayer(mapView);
	}

	@Deprecated
	@Override
	public void clearLayer() {
		destroyLayer();
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean hasData() {
		return true;
	}

	@Override
	public void initLayer(MapView mapView) {
		mMapView = mapView;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float d = RMConfig.getInstance().getDensity();
		// Sizes scale with density; e.g. density 2 gives radius 36 px centered at (60, 60).
		float r = 18 * d;
		float cx = 12 * d + r;
		float cy = 12 * d + r;
		// One Paint is reused for every shape, so style and color are set before each draw.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xccffffff);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(d);
		mPaint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, r, mPaint);
		// Rotation is wrapped in save and restore so layers drawn afterwards are not turned.
		canvas.save();
		// 地图按mapangle旋转, 北方随之旋转
		canvas.rotate((float) Math.toDegrees(mMapView.mapangle), cx, cy);
		Path north = new Path();
		// Each half is a triangle from a tip 0.8 r from the center to a base 0.3 r either side of
		// it; red points north, gray south.
		north.moveTo(cx, cy - r * 0.8f);
		north.lineTo(cx - r * 0.3f, cy);
		north.lineTo(cx + r * 0.3f, cy);
		north.close();
		Path south = new Path();
		south.moveTo(cx, cy + r * 0.8f);
		south.lineTo(cx - r * 0.3f, cy);
		south.lineTo(cx + r * 0.3f, cy);
		south.close();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.RED);
		canvas.drawPath(north, mPaint);
		mPaint.setColor(Color.GRAY);
		canvas.drawPath(south, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
