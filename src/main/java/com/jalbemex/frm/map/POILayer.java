/*
 * Draws one shared bitmap at each stored POI that belongs to the map view's current floor or has
 * no floor. Callers fill the list with addPoi or addPoiList and set the icon. The map view then
 * calls onDraw, which turns each POI's map coordinates into screen pixels through the view. The
 * layer never consumes a touch.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.jalbemex.common.model.POI;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.PointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * POI图层: 在当前楼层的POI位置上绘制图标.
 */
public class POILayer implements BaseMapLayer {

	private MapView mMapView;
	private Bitmap mPoiIcon;
	private ArrayList<POI> mPoiList = new ArrayList<POI>();

	public POILayer(MapView mapView) {
		initLayer(mapView);
	}

	public void setPoiIcon(Bitmap icon) {
		mPoiIcon = icon;
	}

	public void addPoi(POI poi) {
		mPoiList.add(poi);
	}

	/**
	 * list为null时不添加.
	 */
	public void addPoiList(List<POI> list) {
		if (list != null) {
			mPoiList.addAll(list);
		}
	}

	/**
	 * 返回图层持有的列表本身.
	 */
	public ArrayList<POI> getPoiList() {
		return mPoiList;
	}

	@Deprecated
	@Override
	public void clearLayer() {
		destroyLayer();
	}

	@Override
	public void destroyLayer() {
		mPoiList.clear();
	}

	@Override
	public boolean hasData() {
		return !mPoiList.isEmpty();
	}

	@Override
	public void initLayer(MapView mapView) {
		mMapView = mapView;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mPoiIcon == null) {
			return;
		}
		for (POI poi : mPoiList) {
			// A POI with a null floor passes this check and is drawn on every floor.
			if (poi.getFloor() != null && !poi.getFloor().equals(mMapView.getFloor())) {
				continue;
			}
			PointInfo p = mMapView.fromLocation(new Location(poi.getX(), poi.getY()));
			// Anchors the icon's bottom centre on the point: a 40x60 icon at (100,200) is drawn
			// from (80,140).
			canvas.drawBitmap(mPoiIcon, p.getX() - mPoiIcon.getWidth() / 2, p.getY() - mPoiIcon.getHeight(), null);
		}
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
