/*
 * Turns a single-finger tap on the map into a selected POI. onTap tracks the gesture and asks the
 * map view for the POI under the lift point. It stores that POI both here and in the view's
 * selectPoi, then asks the listener for an icon. onDraw places that icon on the POI while the
 * POI's floor is the view's current floor, and destroyLayer clears the selection in both places.
 */
package com.jalbemex.frm.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.jalbemex.common.model.POI;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.PointInfo;

/**
 * 点选POI图层: 点击地图上有名称的面时生成该面的POI并通知监听者, 监听者返回的图标画在该POI上.
 */
public class TapPOILayer implements BaseMapLayer {

	private MapView mMapView;
	private OnPOITappedListener mListener;
	private POI mTappedPoi;
	private Bitmap mIcon;
	private float mDownX, mDownY;
	private boolean mIsTap;

	public TapPOILayer(MapView mapView) {
		initLayer(mapView);
	}

	public void setOnPOITappedListener(OnPOITappedListener listener) {
		mListener = listener;
	}

	@Deprecated
	@Override
	public void clearLayer() {
		destroyLayer();
	}

	@Override
	public void destroyLayer() {
		mTappedPoi = null;
		mIcon = null;
		mMapView.selectPoi = null;
	}

	@Override
	public boolean hasData() {
		return mTappedPoi != null;
	}

	@Override
	public void initLayer(MapView mapView) {
		mMapView = mapView;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mTappedPoi == null || mIcon == null || !mTappedPoi.getFloor().equals(mMapView.getFloor())) {
			return;
		}
		PointInfo p = mMapView.fromLocation(new Location(mTappedPoi.getX(), mTappedPoi.getY()));
		canvas.drawBitmap(mIcon, p.getX() - mIcon.getWidth() / 2, p.getY() - mIcon.getHeight(), null);
	}

	@Override
	public boolean onTap(MotionEvent e) {
		// ACTION_MASK strips the pointer index bits, so a second finger's down matches
		// ACTION_POINTER_DOWN whatever its index.
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mIsTap = true;
			mDownX = e.getX();
			mDownY = e.getY();
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			mIsTap = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Moving more than 20 px on either axis ends the tap: a down at (100,100) followed by
			// a move to (115,130) cancels it.
			if (Math.abs(e.getX() - mDownX) > 20 || Math.abs(e.getY() - mDownY) > 20) {
				mIsTap = false;
			}
		} else if (action == MotionEvent.ACTION_UP && mIsTap && mListener != null) {
			POI poi = mMapView.findPoi(e.getX(), e.getY());
			// When no POI is found, the previous selection and icon stay and the event is not
			// consumed.
			if (poi != null) {
				mTappedPoi = poi;
				mMapView.selectPoi = poi;
				mIcon = mListener.onPOITapped(poi);
				mMapView.refreshMap();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * POI点选监听.
	 */
	public interface OnPOITappedListener {
		/**
		 * @return 画在被点选POI上的图标, null时不画
		 */
		Bitmap onPOITapped(POI poi);
	}
}
