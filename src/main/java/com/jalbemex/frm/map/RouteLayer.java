/*
 * Draws a navigation route over a MapView and turns taps on its markers into popup selections.
 * setNavigatePoints takes the ordered route and drops every point that comes just before a type-2
 * point. It gives each point a step number that rises on every floor change, keeps a shorter
 * key-point list, and then runs calculateMessage to fill in turn texts and segment distances.
 * onDraw uses mStartStep to choose which segments get the current-route paint, and
 * calculateStartStep and setPopupPosition keep that step in line with the shown floor.
 * getNavigateBitmap separately renders every floor of the route, stacked vertically, into one
 * bitmap.
 */
package com.jalbemex.frm.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;

import com.jalbemex.common.utils.Constants;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.frm.drawmap.MapDrawer;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.NavigatePoint;
import com.jalbemex.frm.model.PointInfo;
import com.jalbemex.frm.utils.ResourceUtil;
import com.jalbemex.frm.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 路线图层，用于展示导航方案.
 *
 */
public class RouteLayer implements BaseMapLayer {

	private MapView mMapView;
	/**
	 * The full ordered route. It holds the very list passed to setNavigatePoints, so the removals
	 * done there and the clearing done by destroyLayer also change the caller's list.
	 */
	private ArrayList<NavigatePoint> mNavigatePoints;
	/**
	 * Subset of mNavigatePoints: the first point, the last point, and each point whose trueName is
	 * non-empty and differs from the previously kept key point; popup and tap indexes refer to
	 * this list.
	 */
	private ArrayList<NavigatePoint> mKeyNavigatePoints;
	private Bitmap mPin;
	private Paint mRoutePaint;

	private Paint mRouteBgPaint;
	private Path mPath;
	/**
	 * Index of the selected popup; setPopupPosition only accepts indexes inside
	 * mKeyNavigatePoints.
	 */
	private int mPopupPosition;
	/**
	 * Step whose segment is drawn with the current-route paint and whose pins, icons and popups
	 * are shown; onDraw stops early when it is -1.
	 */
	private int mStartStep;
	private Bitmap mStartIcon;
	private Bitmap mEndIcon;
	private Paint mTextPaint;
	private Paint mPopupPaint;
	private NinePatchDrawable mPopupDrawable;
	private float mDistance;
	private Paint mOtherFloorRoutePaint;
	/**
	 * True selects the onDraw branch that also draws the other steps faintly; false draws only the
	 * current step's points on the shown floor.
	 */
	private boolean mShowOtherFloor = true;
	/**
	 * Tap state kept across touch events: istap is set on the first finger down and cleared by a
	 * second finger, and moveNo counts the move events since that down.
	 */
	private boolean istap;
	private int moveNo;
	/**
	 * Maps each step to its floor; setNavigatePoints fills it with step 0 holding the start floor,
	 * and calculateStartStep reads it to see whether mStartStep is still on the shown floor.
	 */
	private HashMap<Integer, String> mStepFloorMap;
	private OnPopupPositionChangedListener mOnPopupPositionChangedListener;
	private OnFloorChangedListener mFloorChangedListener;	
	/**
	 * Whether popups are drawn; it is set by a new route or a selection and cleared by a tap that
	 * misses every marker.
	 */
	private boolean mpopup;
	private Paint mNavigatedPaint;
	/**
	 * Last point already travelled; the travelled overlay in onDraw stops at this point.
	 */
	private NavigatePoint mPreNavigatePoint;
	private OnIsEndListener mOnIsEndListener;
	/**
	 * Orders floor names so all F floors come before B floors, F floors highest first and B floors
	 * shallowest first, for example F2, F1, B1, B2. Names with another prefix compare like F
	 * floors. Text after the first character must parse as a float, or parseFloat throws
	 * NumberFormatException. The float difference is cast to int, so F1 and F1.5 give 0 and count
	 * as equal.
	 */
	Comparator<String> mcomparator=new Comparator<String>() {
		
		@Override
		public int compare(String lhs, String rhs) {
			if (lhs.startsWith("B") && rhs.startsWith("F")) {
				return 1;
			}else if(lhs.startsWith("F") && rhs.startsWith("B")){
				return -1;
			}else if (lhs.startsWith("F")) {
				float l=Float.parseFloat(lhs.substring(1));
				float r=Float.parseFloat(rhs.substring(1));
				return (int) (r-l);
			}else if (lhs.startsWith("B")) {
				float l=Float.parseFloat(lhs.substring(1));
				float r=Float.parseFloat(rhs.substring(1));
				return (int) (l-r);
			}else {
				float l=Float.parseFloat(lhs.substring(1));
				float r=Float.parseFloat(rhs.substring(1));
				return (int) (r-l);
			}
		}

	};
	
	/**
	 * Without icons, mStartIcon, mEndIcon and mPin stay null, so no pins or start and end flags
	 * are drawn, and onTap's hit rectangles stay empty and never contain a tap.
	 */
	public RouteLayer(MapView mapView) {
		mMapView = mapView;
		initLayer(mMapView);
	}
	
	public RouteLayer(MapView mapView, Bitmap startIcon, Bitmap endIcon, Bitmap pin) {
		mMapView = mapView;
		mStartIcon = startIcon;
		mEndIcon = endIcon;
		mPin = pin;
		initLayer(mMapView);
	}
	
	/**
	 * 计算转向信息.
	 */
	private void calculateMessage(){
		// Walks consecutive triples (preIndex, curIndex, i), where curIndex is always i-1 at the
		// top of each pass and preIndex stays on the last decision point. A point counts as a
		// decision point when Utils.isoneline is non-zero, when it has a trueName, or when it
		// leads to another floor. Straight runs are merged, so for A, B, C, D where isoneline is 0
		// for A, B, C and non-zero for A, C, D, A gets computedistance(A, C) and C gets the turn
		// text. The last decision point then gets its distance to the end point.
		int preIndex = 0; 
		int curIndex = 1;
		int length = mNavigatePoints.size();
		// Needs at least one point; with one or two points the loop never runs and only this
		// message and the closing distance are set.
		mNavigatePoints.get(length - 1).setMessageTurn("到达终点");
		NavigatePoint prepoint;  //路线中的一点
		NavigatePoint curpoint; //路线的另一点.
		NavigatePoint nextpoint;
		int isOneline; //是否是一条直线上的点
		int distance;
		for (int i = 2; i < length; i++) {   //从第三个点开始遍历
			prepoint = mNavigatePoints.get(preIndex);
			curpoint = mNavigatePoints.get(curIndex);
			nextpoint = mNavigatePoints.get(i);
			isOneline = Utils.isoneline(curpoint.getX(),curpoint.getY(),prepoint.getX(),prepoint.getY(),
					nextpoint.getX(),nextpoint.getY());
			// 非一条直线、有名字或跨楼层
			if (isOneline != 0 || !RMStringUtils.isEmpty(mNavigatePoints.get(curIndex).gettrueName()) || (!RMStringUtils.isEmpty(curpoint.getDestFloor())&&!curpoint.getFloor().equals(curpoint.getDestFloor()))) {
				//prepoint到curpoint的距离
				distance = (int) Utils.computedistance(prepoint.getX(), prepoint.getY(), curpoint.getX(), curpoint.getY());
				// Type-2 points get no distance from this loop; preIndex still moves past them.
				if (mNavigatePoints.get(preIndex).getType() != 2) {
					if (preIndex == 0) {
						mNavigatePoints.get(preIndex).setDistance(distance);
					}else {
						mNavigatePoints.get(preIndex).setDistance(distance);
					}
				}
				// Leaves type-2 points and the points right after them without a turn text here,
				// so the message setNavigatePoints gave type-2 points is kept.
				if (mNavigatePoints.get(curIndex).getType() != 2
						&& mNavigatePoints.get(curIndex - 1).getType() != 2) {
					if (isOneline == 1) {  //转向点设置转向，左转或者右转.
						mNavigatePoints.get(curIndex).setMessageTurn("右转");
					}else if (isOneline == -1) {
						mNavigatePoints.get(curIndex).setMessageTurn("左转");
					}	
				}
				// The next decision point is searched starting right after this one, so
				// consecutive decision points each get their own distance.
				preIndex = curIndex;
				curIndex++;
			} else {
				curIndex = i;
			}
		}
		//终点的距离，没有转向。
		distance = (int) Utils.computedistance(mNavigatePoints.get(preIndex).getX(), mNavigatePoints.get(preIndex).getY(), 
				mNavigatePoints.get(length - 1).getX(), mNavigatePoints.get(length - 1).getY());
		// Closing segment, from the last decision point to the end point; the end point keeps its
		// arrival message and gets no turn.
		mNavigatePoints.get(preIndex).setDistance(distance);
	}

	/**
	 * 计算大头针所在的矩形区域
	 * @param point
	 * @param rect
	 * @param pin
	 */
	private void calculatePinRect(NavigatePoint point, Rect rect, Bitmap pin) {    //计算位置指示图标的四个点的位置.
		// Anchors the icon bottom-centre on the point's screen position; a 40x60 icon at screen
		// (100, 200) gives the rect (80, 140)-(120, 200).
		Location location = new Location(point.getX(), point.getY());
		PointInfo pointInfo = mMapView.fromLocation(location);
		int width = pin.getWidth();
		int height = pin.getHeight();
		rect.left = (int) (pointInfo.getX() - width / 2);
		rect.top = (int) (pointInfo.getY() - height);
		rect.right = (int) (pointInfo.getX() + width / 2);
		rect.bottom = (int) (pointInfo.getY());
	}

	/**
	 * 计算浮层的位置
	 * @param index
	 * @param rect
	 */
	private void calculatePopupRect(int index, Rect rect) {
		// The bubble is the label width plus 70 dp wide and 60 dp tall, centred on the point with
		// its bottom 74 px above it. At density 2, a label width of 100 and a point at (300, 500),
		// the width is 240 and the height 120, giving left 180, right 420, top 306 and bottom 426.
		// The label uses the next key point's trueName except for the last key point.
		NavigatePoint point = mKeyNavigatePoints.get(index);
		if (point != null) {
			Location location = new Location(point.getX(), point.getY());
			Rect textBounds = new Rect();
			if (!RMStringUtils.isEmpty(point.getName(null))) {
				if (index != mKeyNavigatePoints.size()-1) {
					mPopupPaint.getTextBounds(point.getName(mKeyNavigatePoints.get(index+1).gettrueName()), 0,
							point.getName(mKeyNavigatePoints.get(index+1).gettrueName()).length(), textBounds);
				}else {
					mPopupPaint.getTextBounds(point.getName(null), 0,
							point.getName(null).length(), textBounds);
				}

			}
			int popupwidth = (int) (textBounds.width() + 70* RMConfig.getInstance().getDensity());
			int popupHeight = (int) (60* RMConfig.getInstance().getDensity());
			PointInfo pointInfo = mMapView.fromLocation(location);
			rect.left = (int) (pointInfo.getX() - popupwidth/2);
			rect.right = (int) (pointInfo.getX() + popupwidth/2);
			rect.top = (int) (pointInfo.getY() - popupHeight - 74);
			rect.bottom = (int) (pointInfo.getY() - 74);
		}
	}

	/**
	 * 计算当前楼层对应的step.
	 */
	private void calculateStartStep() {
		// Keeps mStartStep while its floor is the one shown. Otherwise it takes the selected key
		// point's step if that point is on the shown floor, and otherwise the step of the first
		// route point on the shown floor. If no point is on the shown floor, mStartStep stays
		// unchanged.
		if (mMapView.getConfig().getFloor().equals(mStepFloorMap.get(mStartStep)))
			return;
		NavigatePoint navigatePoint = mKeyNavigatePoints
				.get(mPopupPosition);
		if (mMapView.getConfig().getFloor().equals(navigatePoint.getFloor())) {
			mStartStep = navigatePoint.getStep();
			return;
		}
		int length = mNavigatePoints.size();

		for (int i = 0; i < length; i++) {
			NavigatePoint point = mNavigatePoints.get(i);
			if (point.getFloor().equals(mMapView.getConfig().getFloor())) {
				mStartStep = point.getStep();
				break;
			}
		}
	}

	/**
	 * 计算浮层文字的位置
	 * @param rect
	 * @param pointInfo
	 * @param index
	 */
	private void calculateTextBound(Rect rect, PointInfo pointInfo, int index) {
		// Returns the text anchor: the bubble's horizontal centre, which fits mPopupPaint's CENTER
		// alignment, and a baseline that centres the font box vertically and then scales the
		// offset by 0.8. For a rect of height 120 and font top -30, bottom 8: fm = 38, y2 = 120 -
		// 41 - 8 = 71, and the y is rect.top + 56.
		if (mNavigatePoints == null || mPopupPosition < 0
				|| mPopupPosition >= mNavigatePoints.size())
			return;
		NavigatePoint point = mNavigatePoints.get(mPopupPosition);
		Rect textBounds = new Rect();
		if (!RMStringUtils.isEmpty(point.getName(null))) {
			if (index != mKeyNavigatePoints.size()-1) {
				mPopupPaint.getTextBounds(point.getName(mKeyNavigatePoints.get(index+1).gettrueName()), 0,
						point.getName(mKeyNavigatePoints.get(index+1).gettrueName()).length(), textBounds);
			}else {
				mPopupPaint.getTextBounds(point.getName(null), 0, point.getName(null).length(),
						textBounds);
			}
		}
		Paint.FontMetrics fmMoreInfo = mPopupPaint.getFontMetrics();
		float fm = fmMoreInfo.bottom - fmMoreInfo.top;

		float y2 = rect.height()
				- (rect.height() - fm) / 2.0F
				- fmMoreInfo.bottom;

		pointInfo.setX(rect.left + rect.width() / 2);
		pointInfo.setY((int) (rect.top + y2 * 0.8f));
	}

	/**
	 * 绘制当前楼层中间节点.
	 * @param canvas
	 */
	private void drawNodes(Canvas canvas) {
		// Handles only key points of the current step; the pin is drawn only when the point is on
		// the shown floor.
		int length = mKeyNavigatePoints.size();
		//排除首尾节点
		for (int i = 1; i < length - 1; i++) {
			NavigatePoint point = mKeyNavigatePoints.get(i);
			if (point.getStep() == mStartStep) {
				if (point.getFloor().equals(mMapView.getConfig().getFloor())) {
					Location location = new Location(point.getX(),
							point.getY());
					PointInfo pointInfo = mMapView.fromLocation(location);
					if (mPin != null) {
						canvas.drawBitmap(mPin, pointInfo.getX()
								- mPin.getWidth() / 2,
								pointInfo.getY() - mPin.getHeight(), null);
					}
				}
				// Type-3 key points always show their bubble; the selected index is skipped
				// because onDraw draws it separately after the nodes.
				if (point.getType() == 3 && i != mPopupPosition) {
					drawPopup(canvas, i);
				}
			}

		}
	}

	/**
	 * 绘制浮层
	 * @param canvas
	 * @param index		index对应mKeyNavigatePoints里的index。
	 */
	private void drawPopup(Canvas canvas, int index) {
		// The nine-patch background is looked up by resource name on each call, and its bounds are
		// set from calculatePopupRect.
		if (mpopup) {
			Rect rect = new Rect();
			calculatePopupRect(index, rect);
			int resId = ResourceUtil.getDrawableId(mMapView.getContext(),
					"popup_button_normal");
			mPopupDrawable = (NinePatchDrawable) mMapView.getResources()
					.getDrawable(resId);
			mPopupDrawable.setBounds(rect);

			PointInfo textPositionInfo = new PointInfo();
			calculateTextBound(rect, textPositionInfo, index);
			NavigatePoint point = mKeyNavigatePoints.get(index);
			// Draws only when the point has a name, belongs to the current step and is on the
			// shown floor, so a bubble for another floor's point is never painted.
			if (!RMStringUtils.isEmpty(point.getName(null))
					&& mStartStep == point.getStep()
					&& mMapView.getConfig().getFloor().equals(point.getFloor())) {
				mPopupDrawable.draw(canvas);
				// Type-2 points and the final key point use their own name; other points use a
				// name built with the next key point's trueName, as calculatePopupRect measured
				// it.
				if (point.getType() == 2 || index == mKeyNavigatePoints.size()-1) {
					canvas.drawText(point.getName(null),
							textPositionInfo.getX(), textPositionInfo
									.getY(), mPopupPaint);
				}else {
					canvas.drawText(point.getName(mKeyNavigatePoints.get(index+1).gettrueName()),
							textPositionInfo.getX(), textPositionInfo
									.getY(), mPopupPaint);
					
				}
			}
		}
	}

	/**
	 * 绘制起始点旗帜
	 * @param canvas
	 */
	private void drawStartEndIcon(Canvas canvas) {
		// Each flag is shown only while its point's step is the current step, so the start and end
		// flags appear only on their own floor's segment.
		NavigatePoint startPoint = mKeyNavigatePoints.get(0);
		NavigatePoint endPoint = mKeyNavigatePoints
				.get(mKeyNavigatePoints.size() - 1);
		if (mStartStep == startPoint.getStep() & mStartIcon != null) {
			Rect rect = new Rect();
			calculatePinRect(startPoint, rect, mStartIcon);
			canvas.drawBitmap(mStartIcon, null, rect, null);
		}
		if (mStartStep == endPoint.getStep() && mEndIcon != null) {
			Rect rect = new Rect();
			calculatePinRect(endPoint, rect, mEndIcon);
			canvas.drawBitmap(mEndIcon, null, rect, null);
		}
	}

	/**
	 * 构建路线虚线.
	 * @return
	 */
	private Path makePathDash() {
		// A 12-wide, 8-tall arrow shape pointing along +x. Used by PathDashPathEffect with an
		// advance of 18 and ROTATE, it is stamped every 18 px along the route and turned to the
		// line's direction, leaving 6 px gaps.
		Path path = new Path();
		path.moveTo(4, 0);
		path.lineTo(0, -4);
		path.lineTo(8, -4);
		path.lineTo(12, 0);
		path.lineTo(8, 4);
		path.lineTo(0, 4);
		return path;
	}

	@Deprecated
	@Override
	public void clearLayer() {
		destroyLayer();
	}

	@Override
	public void destroyLayer() {
		// Empties both lists in place, so hasData and onDraw see no route afterwards.
		if (mNavigatePoints != null) {
			mNavigatePoints.clear();
		}
		if (mKeyNavigatePoints != null) {
			mKeyNavigatePoints.clear();
		}
		// Resetting popuindex to 0 stops onDraw from drawing the selected popup.
		mMapView.popuindex = 0;
	}

	/**
	 * 获得当前的路线长度.
	 * @return
	 */
	public float getDistance() {
		return mDistance;
	}

	/**
	 * 获取需要展示的导航点.
	 * @return
	 */
	public ArrayList<NavigatePoint> getKeyNavigatePoints() {
		return mKeyNavigatePoints;
	}

	/**
	 * 获取路线截图.
	 * @return
	 */
	public Bitmap getNavigateBitmap() {

		// Collects each floor the route touches, in order of first appearance.
		ArrayList<String> floors=new ArrayList<String>();
		
		for (int i = 0; i < mNavigatePoints.size(); i++) {
			if (!floors.contains(mNavigatePoints.get(i).getFloor())) {
				floors.add(mNavigatePoints.get(i).getFloor());
			}
		}
		
		for (String floor:floors) {
			// A floor image is cached as a jpg named by the md5 of "buildId_floor". When it is
			// missing and the view has a width, the map is told to render that floor, and the loop
			// below repeats checkFile until the file exists, blocking the calling thread until
			// then.
			if (mMapView.getWidth()>0&&!RMFileUtil.checkFile(RMFileUtil.getMapDataDir()+RMD5Util.md5(mMapView.getBuildId()+"_"+floor)+".jpg")) {
				
				mMapView.getConfig().setDrawMap(new MapDrawer(mMapView));
				mMapView.initMapConfig(mMapView.getBuildId(), floor);
				
				while (!RMFileUtil.checkFile(RMFileUtil.getMapDataDir()+RMD5Util.md5(mMapView.getBuildId()+"_"+floor)+".jpg")) {
					
				}
			}
		}
		
		// After sorting, the highest floor is at the top of the stacked image.
		Collections.sort(floors,mcomparator);
		
		// floorsH holds running totals of floor heights, so floorsH[i] is the top of floor i.
		// Heights of 800 and 600 give [0, 800, 1400]. Only bounds are decoded. A floor whose
		// decode gives no height reuses the previous height, and the widest floor sets the bitmap
		// width.
		int width=0;
		float height=0;
		ArrayList<Integer> floorsH = new ArrayList<Integer>();
		//记录一个楼层的位置
		floorsH.add(0);
		for (int i = 0; i < floors.size(); i++) {
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(RMFileUtil.getMapDataDir()+RMD5Util.md5(mMapView.getBuildId()+"_"+floors.get(i))+".jpg", opts);
			width=width<opts.outWidth?opts.outWidth:width;
			height=opts.outHeight>0?opts.outHeight:height;
			floorsH.add(floorsH.get(i)+(int) height);
		}
		
		// Adds a top strip as tall as the start icon, so a start flag on the top floor is not cut
		// off; every y below is shifted by dh.
		int dh=mStartIcon!=null&&mStartIcon.getHeight()>0?mStartIcon.getHeight():0;
		
		Bitmap bitmap=Bitmap.createBitmap(width, floorsH.get(floorsH.size()-1)+dh, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		//绘制多个楼层地图。
		for (int i = 0; i < floors.size(); i++) {
			Bitmap floorMap=BitmapFactory.decodeFile(RMFileUtil.getMapDataDir()+RMD5Util.md5(mMapView.getBuildId()+"_"+floors.get(i))+".jpg");
			Matrix tempMatrix = new Matrix();
			tempMatrix.preTranslate(0, floorsH.get(i)+dh);
			if (floorMap != null) {
				canvas.drawBitmap(floorMap, tempMatrix, null);
			}
			//绘制每个楼层的楼层名称
			canvas.drawText(floors.get(i), 20, floorsH.get(i)+dh, mTextPaint);
		}
		
		NavigatePoint startPoint=mNavigatePoints.get(0);
		// k is the larger of the skewed building height and width ratios to Constants.VIEWHIGHT
		// and VIEWWIDTH; route coordinates are divided by k and then skewed the same way to land
		// on the floor images.
		PointInfo startExact = new PointInfo(mMapView.getConfig().getBuildWidth(), mMapView.getConfig().getBuildHeight());
		PointInfo startRely  = mMapView.skewCoord(startExact);
		float k = Math.max(startRely.getY() / Constants.VIEWHIGHT, startRely.getX()/ Constants.VIEWWIDTH);
		
		Path path=new Path();
		path.reset();
		
		
		// Each outer pass starts a new sub-path at point i, shifted down by its floor's offset.
		// When the inner loop stops early, it sets i so that the outer loop's i++ resumes at the
		// point where the drawn piece ended.
		for (int i = 0; i < mNavigatePoints.size(); i++) {
			NavigatePoint navigatePoint=mNavigatePoints.get(i);
			
			PointInfo pointInfo = mMapView.skewCoord(new PointInfo(navigatePoint.getX()/k, navigatePoint.getY()/k));
			float x = pointInfo.getX();
			float y = pointInfo.getY();
			path.moveTo(x, y+floorsH.get(floors.indexOf(navigatePoint.getFloor()))+dh);
						
			int length=mNavigatePoints.size();
			if (i+1==length) {
				continue;
			}else if (i<length-1&&navigatePoint.getDestFloor() != null && !navigatePoint.getFloor().equals(navigatePoint.getDestFloor())) {
				NavigatePoint nextPoint=mNavigatePoints.get(i+1);
				pointInfo = mMapView.skewCoord(new PointInfo(nextPoint.getX()/k, nextPoint.getY()/k));
				x = pointInfo.getX();
				y = pointInfo.getY();
				path.lineTo(x, y+floorsH.get(floors.indexOf(nextPoint.getFloor()))+dh);

				canvas.drawPath(path, mRouteBgPaint);
				canvas.drawPath(path, mOtherFloorRoutePaint);
				path.reset();

			}else {
				// Extends the line forward over same-floor points. The last point closes the path,
				// in the route paint if it is on the same floor as the point before and in the
				// other-floor paint if not.
				for (int j = i+1; j < length; j++) {
					NavigatePoint nextPoint=mNavigatePoints.get(j);
					pointInfo = mMapView.skewCoord(new PointInfo(nextPoint.getX()/k, nextPoint.getY()/k));
					if (j==length-1) {
						if (nextPoint.getFloor().equals(mNavigatePoints.get(j-1).getFloor())) {
							x = pointInfo.getX();
							y = pointInfo.getY();
							path.lineTo(x, y+floorsH.get(floors.indexOf(nextPoint.getFloor()))+dh);
							canvas.drawPath(path, mRouteBgPaint);
							canvas.drawPath(path, mRoutePaint);
							
						}else {
							x = pointInfo.getX();
							y = pointInfo.getY();
							path.lineTo(x, y+floorsH.get(floors.indexOf(nextPoint.getFloor()))+dh);

							canvas.drawPath(path, mRouteBgPaint);
							canvas.drawPath(path, mOtherFloorRoutePaint);
						}
						i=j;
						break;
					}else if ((nextPoint.getDestFloor() == null || nextPoint.getFloor().equals(nextPoint.getDestFloor()))&& !(j>2&&!nextPoint.getFloor().equals(mNavigatePoints.get(j-1).getFloor()))) {
						x = pointInfo.getX();
						y = pointInfo.getY();
						path.lineTo(x, y+floorsH.get(floors.indexOf(nextPoint.getFloor()))+dh);
					}else if (nextPoint.getDestFloor() != null && !nextPoint.getFloor().equals(nextPoint.getDestFloor())) {
						x = pointInfo.getX();
						y = pointInfo.getY();
						path.lineTo(x, y+floorsH.get(floors.indexOf(nextPoint.getFloor()))+dh);
						canvas.drawPath(path, mRouteBgPaint);
						canvas.drawPath(path, mRoutePaint);
						i=j-1;
						break;
					}else {
						x = pointInfo.getX();
						y = pointInfo.getY();
						path.lineTo(x, y+floorsH.get(floors.indexOf(nextPoint.getFloor()))+dh);
						canvas.drawPath(path, mRouteBgPaint);
						canvas.drawPath(path, mOtherFloorRoutePaint);
						i=j-1;
						break;
					}
				}
				
				path.reset();
			}

		}

		// The start flag uses the first key point and the end flag the last route point, each
		// shifted onto its own floor's image.
		NavigatePoint start=mKeyNavigatePoints.get(0);
		NavigatePoint end=mNavigatePoints.get(mNavigatePoints.size()-1);

		if (mStartIcon != null) {
			PointInfo pointInfo = mMapView.skewCoord(new PointInfo(start.getX()/k, start.getY()/k));
			float y = pointInfo.getY();
			pointInfo.setY(y+floorsH.get(floors.indexOf(start.getFloor()))+dh);
			canvas.drawBitmap(mStartIcon, pointInfo.getX()
					- mStartIcon.getWidth() / 2,
					pointInfo.getY() - mStartIcon.getHeight(), null);
		}
		if (mEndIcon != null) {
			PointInfo pointInfo = mMapView.skewCoord(new PointInfo(end.getX()/k, end.getY()/k));
			float y = pointInfo.getY();
			pointInfo.setY(y+floorsH.get(floors.indexOf(end.getFloor()))+dh);
			canvas.drawBitmap(mEndIcon, pointInfo.getX()
					- mEndIcon.getWidth() / 2,
					pointInfo.getY() - mEndIcon.getHeight(), null);
		}


		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * 获取路线的节点数目.
	 * @return
	 */
	public int getNavigatePointSize() {
		return mKeyNavigatePoints.size();
	}

	/**
	 * 获取当前浮层的位置.
	 * @return
	 */
	public int getPopupPosition() {
		return mPopupPosition;
	}
	
	/**
	 * 获取获取路线点列表.
	 * @return
	 */
	public ArrayList<NavigatePoint> getmNavigatePoints() {
		return mNavigatePoints;
	}

	@Override
	public boolean hasData() {
		// A route counts as present only after setNavigatePoints has stored a non-empty list and
		// destroyLayer has not cleared it.
		if (mNavigatePoints == null || mNavigatePoints.size() == 0)
			return false;
		return true;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void initLayer(MapView mapView) {

		// The current-route paint is a 10 px round-capped stroke that uses the dash stamp instead
		// of a solid line.
		mRoutePaint = new Paint();
		mRoutePaint.setStyle(Paint.Style.STROKE);		
		mRoutePaint.setStrokeWidth(10);
		mRoutePaint.setAntiAlias(true);
		mRoutePaint.setStrokeCap(Paint.Cap.ROUND);
		mRoutePaint.setStrokeJoin(Paint.Join.ROUND);
		mRoutePaint.setColor(0x960079C6);
		PathDashPathEffect effect = new PathDashPathEffect(makePathDash(), 18,
				0, PathDashPathEffect.Style.ROTATE);
		mRoutePaint.setPathEffect(effect);
		
		mOtherFloorRoutePaint = new Paint();
		mOtherFloorRoutePaint.setStyle(Paint.Style.STROKE);
		mOtherFloorRoutePaint.setStrokeWidth(10);
		mOtherFloorRoutePaint.setAntiAlias(true);
		mOtherFloorRoutePaint.setStrokeCap(Paint.Cap.ROUND);
		mOtherFloorRoutePaint.setStrokeJoin(Paint.Join.ROUND);
		mOtherFloorRoutePaint.setColor(Color.rgb(0, 0, 255));
		mOtherFloorRoutePaint.setPathEffect(effect);
		// setAlpha comes after setColor because setColor replaces the alpha as well; this keeps
		// the other-floor route faint.
		mOtherFloorRoutePaint.setAlpha(50);

		// The background stroke is 14 px wide under the 10 px route, so it leaves a white 2 px
		// border on each side of the dashes.
		mRouteBgPaint = new Paint();
		mRouteBgPaint.setStyle(Paint.Style.STROKE);
		mRouteBgPaint.setStrokeWidth(14);
		mRouteBgPaint.setAntiAlias(true);
		mRouteBgPaint.setStrokeCap(Paint.Cap.ROUND);
		mRouteBgPaint.setStrokeJoin(Paint.Join.ROUND);
		mRouteBgPaint.setColor(Color.WHITE);

		mPath = new Path();

		mStepFloorMap = new HashMap<Integer, String>();
		
		mTextPaint = new Paint();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(24);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
				
		mPopupPaint = new Paint();
		mPopupPaint.setTextAlign(Paint.Align.CENTER);
		mPopupPaint.setColor(Color.BLACK);
		mPopupPaint.setAntiAlias(true);
		// Popup label size comes from MapView.MAPTEXT, so popups match the map's text.
		mPopupPaint.setTextSize(MapView.MAPTEXT.getTextsize());
		
		mPopupPosition = 0;
	}

	/**
	 * 判断是否到达终点.
	 */
	public void isend(Location location) {
		// Checks arrival only when the location is in the same building and on the shown floor.
		// The squared distance to the last key point must be under 10 map units squared, which is
		// about 3.16 units.
		if (mKeyNavigatePoints == null || mKeyNavigatePoints.size() == 0) {
			return;
		}
		if (mMapView.getConfig().getBuildId().equals(location.getBuildId())&&mMapView.getConfig().getFloor().equals(location.getFloor())) {
			NavigatePoint navigatePoint = mKeyNavigatePoints
					.get(mKeyNavigatePoints.size()-1);
			double value=Math.pow(location.getX()-navigatePoint.getX(), 2)+Math.pow(location.getY()-navigatePoint.getY(), 2);
			if ( value<10&&mOnIsEndListener != null) {
				mOnIsEndListener.onisend();
			}
		}
	}
	
	/**
	 * The first pass draws steps other than mStartStep in mOtherFloorRoutePaint. The second pass draws
	 * mStartStep in mRoutePaint. An XOR on "is current step" finds each boundary where a step
	 * starts or ends.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {  //绘制
		if (mNavigatePoints == null || mNavigatePoints.size() == 0)
			return;
		// The step must be settled before any drawing, because every pass below compares against
		// mStartStep.
		calculateStartStep();   //计算step， 当前楼层的路线从哪个step开始.
		if (mStartStep == -1)
			return;
		mPath.reset();
		if (mShowOtherFloor) {
			
			if (mNavigatePoints == null || mNavigatePoints.size() <= 0)
				return;
			NavigatePoint navigatePoint = null;
			int i = 0;
			//这跳循环，找到当前楼层的step起始值， 用于subdivision折线。 以下是非当前楼层的虚线绘制。过程复杂。
			for (; i < mNavigatePoints.size(); i++) {
				navigatePoint = mNavigatePoints.get(i);
				
				if (navigatePoint.getFloor().equals(mMapView.getConfig().getFloor()) && navigatePoint.getStep() == mStartStep) {
					break;
				}
			}
			if (i == mNavigatePoints.size()) {
				return;
			}
			navigatePoint = mNavigatePoints.get(i);
			int step = navigatePoint.getStep();
			Location location = new Location(navigatePoint.getX(),
					navigatePoint.getY());
			PointInfo lastPoint = mMapView.fromLocation(location);
			
			// 画线
			mPath.moveTo(lastPoint.getX(), lastPoint.getY());
			
			int navigatePointsSize = mNavigatePoints.size();
			// First pass, for the other steps. The XOR is true only where the current-step status
			// changes between the last step seen and the next point.
			for (int j = i + 1; j < navigatePointsSize; j++) {
				NavigatePoint nextPoint = mNavigatePoints.get(j);
				PointInfo pointInfo = mMapView.fromLocation(new Location(
						nextPoint.getX(), nextPoint.getY()));
				
				if ((nextPoint.getStep() == mStartStep) ^ (step == mStartStep)) {
					// Leaving the current step: the current-step path is dropped and restarted
					// from the last point. The extra j++ makes the next vertex the point after the
					// first point outside the step.
					if (nextPoint.getStep() != mStartStep) {
						mPath.reset();
						mPath.moveTo(lastPoint.getX(), lastPoint
								.getY());
						j ++;
					} else {
						mPath.lineTo(pointInfo.getX(),
								pointInfo.getY());
						canvas.drawPath(mPath, mRouteBgPaint);
						canvas.drawPath(mPath, mOtherFloorRoutePaint);
						mPath.reset();
						mPath.moveTo(pointInfo.getX(),
								pointInfo.getY());
					}
					step = nextPoint.getStep();
				}
				
				// Needed because the j++ above can run past the list end.
				if (j >= navigatePointsSize) {
					break;
				}
				navigatePoint = mNavigatePoints.get(j);
				lastPoint = mMapView.fromLocation(new Location(
						navigatePoint.getX(), navigatePoint.getY()));
				mPath.lineTo(lastPoint.getX(),
						lastPoint.getY());
			}
			// A route that ends outside the current step still has its last faint piece drawn
			// here.
			if (navigatePoint.getStep() != mStartStep) {
				canvas.drawPath(mPath, mRouteBgPaint);
				canvas.drawPath(mPath, mOtherFloorRoutePaint);
			}
			
			mPath.reset();
			// Second pass, for the current step. It restarts from the same first point, and only
			// paths leaving or ending inside the current step are drawn, in the route paint.
			navigatePoint = mNavigatePoints.get(i);
			step = navigatePoint.getStep();
			location = new Location(navigatePoint.getX(), navigatePoint.getY());
			lastPoint = mMapView.fromLocation(location);
			mPath.moveTo(lastPoint.getX(), lastPoint.getY());
			for (int j = i + 1; j < navigatePointsSize; j++) {
				NavigatePoint nextPoint = mNavigatePoints.get(j);
				PointInfo pointInfo = mMapView.fromLocation(new Location(
						nextPoint.getX(), nextPoint.getY()));
				if (((nextPoint.getStep() == mStartStep) ^ (step == mStartStep))) {
					if (nextPoint.getStep() != mStartStep) {
						canvas.drawPath(mPath, mRouteBgPaint);
						canvas.drawPath(mPath, mRoutePaint);
						mPath.reset();
						mPath.moveTo(lastPoint.getX(), lastPoint
								.getY());
					} else {
						mPath.lineTo(pointInfo.getX(), pointInfo
								.getY());
						mPath.reset();
						mPath.moveTo(pointInfo.getX(), pointInfo
								.getY());
					}
					step = nextPoint.getStep();
				}
				navigatePoint = mNavigatePoints.get(j);
				lastPoint = mMapView.fromLocation(new Location(
						navigatePoint.getX(), navigatePoint.getY()));
				mPath.lineTo(lastPoint.getX(),
						lastPoint.getY());
			}
			if (navigatePoint.getStep() == mStartStep) {
				canvas.drawPath(mPath, mRouteBgPaint);
				canvas.drawPath(mPath, mRoutePaint);
			}
			// Pins, flags and bubbles are drawn after the lines so they sit on top. The selected
			// popup comes last, and only while popuindex is non-zero, which setNavigatePoints and
			// setPopupPosition set to 2.
			drawNodes(canvas);
			drawStartEndIcon(canvas);
			if (mMapView.popuindex != 0) {
				drawPopup(canvas, mPopupPosition);
			}
			
		} else {
			// Draws only the current step. Points on other floors are skipped, and the loop stops
			// after taking in the first point whose step differs.
			if (mNavigatePoints == null || mNavigatePoints.size() == 0)
				return;
			calculateStartStep();
			mPath.reset();
			if (mNavigatePoints != null && mNavigatePoints.size() > 0) {
				NavigatePoint navigatePoint = null;
				
				int i = 0;
				for (; i < mNavigatePoints.size(); i++) {
					navigatePoint = mNavigatePoints.get(i);
					if (navigatePoint.getFloor().equals(mMapView.getFloor())
							&& navigatePoint.getStep() == mStartStep) {
						break;
					}
				}
				if (i == mNavigatePoints.size()) {
					return;
				}
				Location location = new Location(navigatePoint.getX(),
						navigatePoint.getY());   //起点
				PointInfo lastPoint = mMapView.fromLocation(location);
				
				mPath.moveTo(lastPoint.getX(), lastPoint.getY());
				
				int navigatePointsSize = mNavigatePoints.size();
				for (int j = i + 1; j < navigatePointsSize; j++) {
					if (navigatePoint.getStep() != mStartStep)
						break;
					navigatePoint = mNavigatePoints.get(j);
					if (!navigatePoint.getFloor()
							.equals(mMapView.getFloor()))
						continue;
					lastPoint = mMapView.fromLocation(new Location(
							navigatePoint.getX(), navigatePoint.getY()));
					mPath.lineTo(lastPoint.getX(),
							lastPoint.getY());
				}
				canvas.drawPath(mPath, mRouteBgPaint);
				canvas.drawPath(mPath, mRoutePaint);
			}
			
			drawNodes(canvas);
			drawStartEndIcon(canvas);
		}
		
		//画已经过的路线。
		if (mNavigatePoints != null && mNavigatePoints.size() > 0
				&& mNavigatedPaint != null && mPreNavigatePoint != null) {
			mPath.reset();
			NavigatePoint navigatePoint = null;
			
			int i = 0;
			for (; i < mNavigatePoints.size(); i++) {
				navigatePoint = mNavigatePoints.get(i);
				if (navigatePoint.getFloor().equals(mMapView.getFloor())
						&& navigatePoint.getStep() == mStartStep) {
					break;
				}
			}
			if (i == mNavigatePoints.size() || 
					(navigatePoint.getFloor().equals(mPreNavigatePoint.getFloor())&&
							navigatePoint.getX()==mPreNavigatePoint.getX()&&
							navigatePoint.getY()==mPreNavigatePoint.getY())) {
				return;
			}
			Location location = new Location(navigatePoint.getX(),
					navigatePoint.getY());
			PointInfo lastPoint = mMapView.fromLocation(location);
			
			mPath.moveTo(lastPoint.getX(), lastPoint.getY());
			
			int navigatePointsSize = mNavigatePoints.size();
			for (int j = i + 1; j < navigatePointsSize; j++) {
				if (navigatePoint.getStep() != mStartStep)
					break;
				navigatePoint = mNavigatePoints.get(j);
				
				// Keeps extending while the travelled point is on the shown floor and has not been
				// reached. Otherwise the point is added and the walk stops, so a travelled point
				// on another floor gives a single segment.
				if (mPreNavigatePoint.getFloor()
						.equals(mMapView.getFloor())&&!(navigatePoint.getFloor().equals(mPreNavigatePoint.getFloor())&&
								navigatePoint.getX()==mPreNavigatePoint.getX()&&
								navigatePoint.getY()==mPreNavigatePoint.getY())) {
					lastPoint = mMapView.fromLocation(new Location(
							navigatePoint.getX(), navigatePoint.getY()));
							mPath.lineTo(lastPoint.getX(),
									lastPoint.getY());
				}else {
					lastPoint = mMapView.fromLocation(new Location(
							navigatePoint.getX(), navigatePoint.getY()));
					mPath.lineTo(lastPoint.getX(),
							lastPoint.getY());
					break;
				}
			}
			canvas.drawPath(mPath, mNavigatedPaint);
		}
	}

	@Override
	public boolean onTap(MotionEvent e) {   //点击
		// A tap is an up event after a single-finger down with fewer than 10 move events between
		// them. Any other up event, or a second finger, gives no selection.
		PointInfo pointInfo = new PointInfo(e.getX(), e.getY());
		if (mKeyNavigatePoints == null || mKeyNavigatePoints.size() == 0) {
			return false;
		}
		int action = (e.getAction() & MotionEvent.ACTION_MASK);  //取动作类型
		if (action==MotionEvent.ACTION_DOWN) {
			istap = true;
			moveNo=0;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN) {     
			istap = false;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			moveNo++;
		}
		
		if (action == MotionEvent.ACTION_UP && istap && moveNo < 10) {  //在大地图上可以点击，出现气泡。
			int length = mKeyNavigatePoints.size();
			for (int i = 0; i < length; i++) {
				NavigatePoint navigatePoint = mKeyNavigatePoints.get(i);
				// The start and end points are hit-tested whatever the shown floor; intermediate
				// key points only when they are on it.
				if (!navigatePoint.getFloor().equals(mMapView.getConfig().getFloor()) && i != 0 && i != length -1)
					continue;
				PointInfo pinPositionInfo = mMapView
						.fromLocation(new Location(navigatePoint.getX(),
								navigatePoint.getY()));
				Rect rect = new Rect();
				// Start and end both use the start icon's size for their hit box; intermediate
				// points use the pin's size.
				if (i == 0 || i == length -1) {
					if (mStartIcon != null) {
						rect.left = (int) (pinPositionInfo.getX() - mStartIcon
								.getWidth() / 2);
						rect.top = (int) (pinPositionInfo.getY() - mStartIcon
								.getHeight());
						rect.right = (int) (pinPositionInfo.getX() + mStartIcon
								.getWidth() / 2);
						rect.bottom = (int) pinPositionInfo.getY();
					}
				} else {
					if (mPin != null) {
						rect.left = (int) (pinPositionInfo.getX() - mPin.getWidth() / 2);
						rect.top = (int) (pinPositionInfo.getY() - mPin.getHeight());
						rect.right = (int) (pinPositionInfo.getX() + mPin.getWidth() / 2);
						rect.bottom = (int) pinPositionInfo.getY();
					}
				}
				
				if (rect == null)
					continue;
				// The first marker containing the tap is selected. Selecting start or end also
				// reports that point's floor through the floor listener, so the map can switch to
				// it.
				if (rect.contains((int) pointInfo.getX(), (int) pointInfo.getY())) {
					mpopup = true;
					setPopupPosition(i);
					if (i == 0 || i == length - 1) {
						if (mFloorChangedListener != null) {
							mFloorChangedListener
									.onFloorChanged(navigatePoint.getFloor());
						}
					}
					return true;
				}
			}
			// A tap that misses every marker hides the popups.
			mpopup = false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * 设置路线长度.
	 * @param distance
	 */
	public void setDistance(float distance) {
		mDistance = distance;
	}
	//设置路线指示标识。 同时求出关键点。
	/**
	 * 设置路线点数组.
	 * @param navigatePoints
	 */
	public void setNavigatePoints(ArrayList<NavigatePoint> navigatePoints) {
		// A null or empty list is ignored, and the previous route stays in place.
		if (navigatePoints == null || navigatePoints.size() == 0) {
			return;
		}
		mNavigatePoints = navigatePoints;
		
		mpopup = true;
		String floor = mNavigatePoints.get(0).getFloor();   // 起点的楼层。
		mStepFloorMap.clear();
		mStepFloorMap.put(0, floor);
		mStartStep = 0;
		mKeyNavigatePoints = new ArrayList<NavigatePoint>();
		mMapView.popuindex=2;
		
		int step = 0; 
		for (int i = 0; i < mNavigatePoints.size(); i++) {
			NavigatePoint navigatePoint = mNavigatePoints.get(i);
			
			// Removes each point that directly precedes a type-2 point, and i-- processes the
			// element that moved into its slot. For A, B, T, C with T of type 2, the result is A,
			// T, C. In a run of type-2 points only the last one remains.
			if (i < mNavigatePoints.size() - 1) {
				NavigatePoint nextPoint = mNavigatePoints.get(i+1);
				if (nextPoint.getType() == 2) {
					mNavigatePoints.remove(i);
					i--;
					continue;
				}
			}
			
			// Steps rise on every floor change, including a return to an earlier floor: F1, F1,
			// F2, F1 gives steps 0, 0, 1, 2 and a map {0: F1, 1: F2, 2: F1}.
			if(!floor.equals(navigatePoint.getFloor())){  //楼层发生变化。
				step+=1;
				floor = navigatePoint.getFloor();
				mStepFloorMap.put(step, floor);
			}
			navigatePoint.setStep(step);  //设置step。
			
			// size()-1 is read again on each pass because removals shrink the list. The
			// get(size()-1) is never on an empty list, since index 0 is always added first.
			if (i == 0 || i == mNavigatePoints.size()-1 || 
						(!RMStringUtils.isEmpty(navigatePoint.gettrueName())&&
								!navigatePoint.gettrueName().equals(mKeyNavigatePoints.get(mKeyNavigatePoints.size()-1).gettrueName()))) {
				// Records the point's position in the trimmed route.
				navigatePoint.setIndex(i);
				mKeyNavigatePoints.add(navigatePoint);
			}
			// Type-2 points get a message built from their name and the next point's trueName;
			// calculateMessage leaves it in place.
			if (navigatePoint.getType() == 2 && i < mNavigatePoints.size()-1) {
				mNavigatePoints.get(i).setMessageTurn(navigatePoint.getName(mNavigatePoints.get(i+1).gettrueName()));
			}
			
		}
		// The selection is reset, and turn texts are computed only after trimming, so their
		// indexes match the final list.
		mPopupPosition = 0;
		calculateMessage();
	}

	/**
	 * 设置已经过的路线画笔。
	 * @param paint
	 */
	public void setNavigatedPaint(Paint paint) {
		mNavigatedPaint = paint;
	}
	 
	/**
	 * 设置已经过的路线最后一个点。
	 * @param navigatePoint
	 */
	public void setNavigatedPoint(NavigatePoint navigatePoint){
		mPreNavigatePoint = navigatePoint;
	}
	
	/**
	 * 设置楼层改变监听.
	 * @param l
	 */
	public void setOnFloorChangedListener(OnFloorChangedListener l) {
		mFloorChangedListener = l;
	}
	
	/**
	 * 到达目的地监听.
	 * @param l
	 */
	public void setOnIsEndListener(OnIsEndListener l){
		mOnIsEndListener=l;
	}
	
	/**
	 * 设置浮层位置改变监听.
	 * @param l
	 */
	public void setOnPopupPositionChangedListener(
			OnPopupPositionChangedListener l) {
		mOnPopupPositionChangedListener = l;
	}

	/**
	 * 设置其他楼层的路线画笔.
	 * @param paint
	 */
	public void setOtherFloorRoutePaint(Paint paint) {
		mOtherFloorRoutePaint = paint;
	}

	/**
	 * 根据位置，设置当前popu的位置.
	 * @param position
	 */
	public void setPopupPosition(int position) {
		
		// Out-of-range positions or a missing route are ignored. A valid position switches the
		// current step to that key point's step and centres the map on it, but does not change the
		// shown floor itself.
		if (mNavigatePoints == null || mKeyNavigatePoints == null)
			return;
		if (position<0||position>=mKeyNavigatePoints.size()) {
			return;
		}
		
		mMapView.popuindex=2;
		mPopupPosition = position;
		mpopup = true;
		NavigatePoint point = mKeyNavigatePoints.get(mPopupPosition);
		mStartStep = point.getStep();
		mMapView.setCenter(point.getX(), point.getY(), true);
		if (mOnPopupPositionChangedListener != null) {
			mOnPopupPositionChangedListener
					.onPopupPositionChanged(mPopupPosition);
		}
	}
	/**
	 * 设置路线画笔.
	 * @param paint
	 */
	public void setRoutePaint(Paint paint) {
		// Replaces the paint used for the current step in onDraw and for same-floor pieces in
		// getNavigateBitmap.
		mRoutePaint = paint;
	}
	/**
	 * 设置是否绘制其他楼层的路线.
	 * @param isShow
	 */
	public void setShowOtherFloor(boolean isShow) {
		// Chooses between the two onDraw branches; the default is true.
		mShowOtherFloor = isShow;
	}

	/**
	 * 楼层变化.
	 */
	public interface OnFloorChangedListener {
		/**
		 * 楼层变化.
		 */
		void onFloorChanged(String floor);

	}
	/**
	 * 导航结束.
	 */
	public interface OnIsEndListener{
		
		/**
		 * Called from isend when a location on the shown floor comes near the last key point.
		 */
		void onisend();
	}
	/**
	 * Notified by setPopupPosition, including selections made through onTap, with the new index
	 * into the key-point list.
	 */
	public interface OnPopupPositionChangedListener {
		void onPopupPositionChanged(int position);
	}
}
