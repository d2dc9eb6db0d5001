package com.jalbemex.frm.drawmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.Constants;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.PointInfo;
import com.jalbemex.frm.vmap.MapPoint;
import com.jalbemex.frm.vmap.RegionLabel;
import com.jalbemex.frm.vmap.VMapData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;

public class MapDrawer {

	private MapView mMapView;

	private float centerX, centerY;

	private float viewWidth, viewHeight;

	// Current view co-ords
	private int clipLeft = 0, clipTop = 0, clipRight = 0, clipBottom = 0;

	// Current zoom
	private float scale = 0;

	int radius = 0;

	private Paint mPaint = null;// 形状及文字测量画笔

	private Paint labelPaint = null; // 地图名称绘制画笔

	// Map Data
	private String path = null;// 存放VMap地图路径
	private VMapData mapData;

	// Ground objects
	public RegionLabel[] groundObjects;// 保存面特征对象

	// Label
	private RegionLabel[] labelItems;
	private HashSet<Integer> visibleIndices;

	private boolean opened = false;

	private float angle;
	private DrawStyle style;

	// 实际地图中x,y对应的坐标平面x,y坐标原点的偏移
	private float originX, originY;
	private POI selectPoi;// 当前选中的poi

	private float density;

	public MapDrawer(MapView mMapView) {
		this.mMapView = mMapView;
		mPaint = new Paint();
		mPaint.setTextSize(mMapView.MAPTEXT.getTextsize());

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setFilterBitmap(true);
		labelPaint.setDither(true);
		labelPaint.setStrokeWidth(0.0f);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	private float toMapX(float x) {
		// Gives screen pixels relative to clipLeft. scale must first be set by setViewport,
		// because a zero scale yields infinity or NaN.
		return ((x - clipLeft) / scale);
	}

	private float toMapY(float y) {
		return ((y - clipTop) / scale);
	}

	private PointInfo fromLocation(Location location) {
		float x = toMapX(location.getX());
		float y = toMapY(location.getY());

		if (mMapView.mapangle != 0) {
			// 旋转点
			float rotatedX = (float) ((x - viewWidth / 2)
					* Math.cos(mMapView.mapangle)
					- (y - viewHeight / 2)
					* Math.sin(mMapView.mapangle)) + viewWidth / 2;
			y = (float) ((x - viewWidth / 2)
					* Math.sin(mMapView.mapangle) + (y - viewHeight / 2)
					* Math.cos(mMapView.mapangle)) + viewHeight / 2;
			// Assigned only after y is computed, because y must use the unrotated x.
			x = rotatedX;
		}
		return new PointInfo(x, y);
	}

	/**
	 * 获取点信息
	 * 
	 * @param point
	 *            点坐标
	 * @return 屏幕坐标
	 */
	private PointInfo projectPoint(MapPoint point) {
		return fromLocation(new Location(point.x, point.y));
	}

	/**
	 * 获取面对象路径
	 * 
	 * @param region
	 * @param fitToView
	 * @return Path
	 */
	private Path buildPath(RegionLabel region, boolean fitToView, float divisor) {
		if (region.mName != null
				&& !fitToView
				&& (region.shapeKind == 5
						|| region.shapeKind == 6 || region.shapeKind == 7)) {
			// Extent in pixels along x and y. In projected mode, named regions of types 5 to 7
			// smaller than 20 pixels in both directions return null and are not drawn.
			float w = (region.maxX - region.minX) / this.scale;
			float h = (region.maxY - region.minY) / this.scale;
			if (h < 20 && w < 20) {
				return null;
			}
		}
		Path path = new Path();
		PointInfo pi;
		if (fitToView) {
			// When fitToView is set, points are divided by divisor and passed through skewCoord instead of the
			// viewport projection. pointIndices must not be empty.
			PointInfo p = new PointInfo(
					mapData.points[region.pointIndices[0]].x / divisor,
					mapData.points[region.pointIndices[0]].y / divisor);
			pi = mMapView.skewCoord(p);
		} else {
			pi = projectPoint(mapData.points[region.pointIndices[0]]);
		}

		path.moveTo(pi.getX(), pi.getY());
		for (int l : region.pointIndices) {
			if (fitToView) {
				PointInfo p = new PointInfo(mapData.points[l].x / divisor,
						mapData.points[l].y / divisor);
				pi = mMapView.skewCoord(p);
			} else {
				pi = projectPoint(mapData.points[l]);
			}
			path.lineTo(pi.getX(), pi.getY());
		}
		path.close();
		return path;
	}

	/**
	 * 显示标签
	 * 
	 * @see #drawLabelsInRect(Canvas, Context, Rect)
	 * @param canvas
	 *            画布
	 * @param context
	 *            上下文参数
	 */
	private void drawLabels(Canvas canvas, Context context) {
		Rect clipBounds = new Rect(this.clipLeft, this.clipTop, this.clipRight,
				this.clipBottom);
		drawLabelsInRect(canvas, context, clipBounds);
	}

	/**
	 * 画标注
	 * 
	 * @param canvas
	 *            画布
	 * @param context
	 *            上下文参数
	 * @param rect
	 *            矩形
	 */
	private void drawLabelsInRect(Canvas canvas, Context context, Rect rect) {
		Rect iconPosRect;
		labelPaint.setTextSize(mMapView.MAPTEXT.getTextsize());
		labelPaint.setColor(mMapView.MAPTEXT.getTextcolor());

		Iterator<Integer> it = getVisibleIndices().iterator();
		while (it.hasNext()) {
			int i = it.next();
			// 类型13使用固定图标
			if (getLabelItems()[i].shapeKind == 13) {
				getLabelItems()[i].displayText = "xinglitiqu.png";
			}
			if (getLabelItems()[i].shapeKind != 13
					&& (getLabelItems()[i].mName == null || getLabelItems()[i].mName
							.length() == 0)) {
				// Ignore labels with no text
				continue;
			}

			MapPoint point = getLabelItems()[i].center;
			// 检查最基本，避免绘制不再刷新范围中的文字
			if (point == null || point.x >= rect.right
					|| point.x <= rect.left || point.y <= rect.top
					|| point.y >= rect.bottom) {
				continue;
			}

			/*
			 * 判断是否需要绘制图标，图标从assets中读取。绘制图标前需要把虚拟坐标系坐标转换成实际坐标系坐标
			 */
			if (!RMStringUtils.isEmpty(getLabelItems()[i].displayText)) {
				Bitmap bm = null;

				if (getLabelItems()[i].displayText.equals(101)) {
					try {
						bm = BitmapFactory.decodeStream(XunluMap.getContext()
								.getAssets()
								.open(getLabelItems()[i].displayText));

					} catch (IOException e) {

						e.printStackTrace();
					}

					iconPosRect = new Rect();
					PointInfo pi = fromLocation(new Location(point.x, point.y));

					iconPosRect.left = (int) (pi.getX() - getLabelItems()[i]
							.textWidth / 2);
					iconPosRect.top = (int) (pi.getY() - getLabelItems()[i]
							.textHeight / 2);

					iconPosRect.right = (int) (pi.getX() +
							getLabelItems()[i]
									.textWidth / 2);
					iconPosRect.bottom = (int) (pi.getY() +
							getLabelItems()[i]
									.textHeight / 2);
					// 图标绘制操作
					canvas.drawBitmap(bm, null, iconPosRect, labelPaint);
				} else {
					// Any failure to open, decode or draw the icon clears displayText, so this draw
					// and later ones show the label as text only.
					try {
						Constants.LOGO_MAP
								.containsKey(getLabelItems()[i].mName);
						InputStream is = XunluMap.getContext().getAssets()
								.open(getLabelItems()[i].displayText);
						bm = BitmapFactory.decodeStream(is);
						is.close();

						iconPosRect = new Rect();
						PointInfo pi = fromLocation(new Location(point.x,
								point.y));

						iconPosRect.left = (int) (pi.getX() -
								getLabelItems()[i]
										.textWidth / 2);
						iconPosRect.top = (int) (pi.getY() -
								getLabelItems()[i]
										.textHeight / 2);

						iconPosRect.right = (int) (pi.getX() + getLabelItems()[i]
								.textWidth / 2);
						iconPosRect.bottom = (int) (pi.getY() + getLabelItems()[i]
								.textHeight / 2);

						// 图标绘制操作
						canvas.drawBitmap(bm, null, iconPosRect, labelPaint);

					} catch (Exception e) {
						// 图标加载失败时清空图标名
						getLabelItems()[i].displayText = "";
					}
				}
			}

			// 确保文字不显示相交,根据当前过滤得出的可见poi适应
			if (RMStringUtils.isEmpty(getLabelItems()[i].displayText)
					&& (getSelectPoi() == null || getLabelItems()[i].drawOrder != getSelectPoi()
							.getPoiNo())) {
				// Reached only for labels with no icon that are not the selected POI.
				if (getLabelItems()[i].labelOffset) {

					// Offset in map units is 4 pixels plus half the text width, times scale. At
					// scale 20 with a text width of 40, that is 80 + 400 = 480. The -mapangle
					// direction cancels the rotation in fromLocation, so the label lands to the
					// right of the anchor on screen. point was read earlier, so this center
					// takes effect from the next draw.
					int offset = (int) (4 * this.scale + (mPaint
							.measureText(getLabelItems()[i].mName) / 2) * this.scale);
					getLabelItems()[i].center = new MapPoint(
							(int) ((getLabelItems()[i].labelAnchor.x + Math
									.cos(-mMapView.mapangle)
									* offset)),
							(int) ((getLabelItems()[i].labelAnchor.y + Math
									.sin(-mMapView.mapangle)
									* offset)));
					// Draw offset circle
					PointInfo pi = projectPoint(getLabelItems()[i].labelAnchor);
					canvas.drawCircle(pi.getX(), pi.getY(), 2 * density,
							labelPaint);

				}
				PointInfo pi = fromLocation(new Location(point.x, point.y));

				int x = (int) pi.getX();
				// Shifts the baseline down by textsize / (2 × density) so the text sits roughly
				// centred on the point. setDensity must first be called with a nonzero value.
				int y = (int) (pi.getY() + mMapView.MAPTEXT.getTextsize() / (2 * density));
				// Type 11 names drop their last three characters, so they must be at least three
				// long or substring throws.
				if (getLabelItems()[i].shapeKind == 11) {
					drawText(
							canvas,
							getLabelItems()[i].mName.substring(0,
									getLabelItems()[i].mName.length() - 3),
							x, y, labelPaint, mMapView.MAPTEXT.getTextcolor());
				} else {
					drawText(canvas, getLabelItems()[i].mName, x, y, labelPaint,
							mMapView.MAPTEXT.getTextcolor());
				}
			}
		}
	}

	/**
	 * 获取面特征顶点的x坐标
	 * 
	 * @param id
	 *            面特征索引值
	 * @param i
	 *            顶点索引值
	 * @return int
	 */
	public int getVertexX(int id, int i) {
		// id indexes groundObjects, which prepareItems sorted by type rather than feature order.
		return mapData.points[getGroundObjects()[id].pointIndices[i]].x;
	}

	/**
	 * 设置视口
	 * 
	 * @param x
	 *            视口x坐标
	 * @param y
	 *            视口y坐标
	 * @param s
	 *            视口缩放倍数
	 * @param w
	 *            视口宽度
	 * @param h
	 *            视口高度
	 * @param selectPoi
	 *            被选中POI点
	 */
	public void setViewport(float x, float y, float s, int w, int h,
			POI selectPoi) {
		setSelectPoi(selectPoi);
		// The centre is kept in truncated thousandths. The selected POI is updated even when an
		// unchanged viewport skips the rest.
		if (centerX == (int) (x * 1000) && centerY == (int) (y * 1000)
				&& this.scale == s * 1000 && viewWidth == w && viewHeight == h) {
			return;
		}
		centerX = (int) (x * 1000);
		centerY = (int) (y * 1000);
		viewWidth = w;
		viewHeight = h;

		// The clip half-extent is view size × s × 500, which is half the view in map units at
		// scale s × 1000. For w 1080 and s 0.02, clipLeft = centerX - 10800 and scale = 20, so
		// 1080 pixels span 21600 map units.
		clipLeft = (int) (centerX - viewWidth * s * 500);
		clipTop = (int) (centerY - viewHeight * s * 500);
		clipRight = (int) (centerX + viewWidth * s * 500);
		clipBottom = (int) (centerY + viewHeight * s * 500);
		if (this.scale == 0 || this.scale != s * 1000) {
			this.scale = s * 1000;
		}
	}

	/**
	 * 绘制当前视口内的地图形状
	 * 
	 * @param canvas
	 *            画布
	 */
	public void drawViewport(Canvas canvas) {
		// Top and bottom are swapped here and swapped back when renderShapes passes rect.bottom
		// then rect.top, so intersectsRect receives clipTop then clipBottom. Other callers of
		// drawShapes must use the same swap.
		Rect bounds = new Rect(this.clipLeft, this.clipBottom, this.clipRight,
				this.clipTop);
		drawShapes(canvas, bounds);
	}

	/**
	 * 绘制标注
	 * 
	 * @param canvas
	 *            画布
	 * @param context
	 *            上下文参数
	 * @param getLabels
	 *            是否重新计算可见标注
	 * @param mapView
	 *            地图对象
	 */
	public void drawLabelsWithView(Canvas canvas, Context context,
			boolean getLabels, MapView mapView) {
		if (getLabelItems() != null) {
			// Generate view of labels currently on screen
			if (getLabels || (getVisibleIndices() == null)) {
				setVisibleIndices(computeVisibleIndices());
			}
			// Draw labels
			drawLabels(canvas, context);

		}
	}

	/**
	 * 在指定矩形内绘制标注
	 * 
	 * @param canvas
	 *            画布
	 * @param context
	 *            上下文参数
	 * @param getLabels
	 *            是否重新计算可见标注
	 * @param rect
	 *            矩形
	 */
	public void drawLabelsIfReady(Canvas canvas, Context context,
			boolean getLabels, Rect rect) {
		// Draw labels
		if (getLabelItems() != null) {
			// Generate view of labels currently on screen
			if (getLabels || (getVisibleIndices() == null)) {
				// Show a subset of labels (avoid collisions)
				setVisibleIndices(computeVisibleIndices());
			}

			drawLabelsInRect(canvas, context, rect);

		}
	}

	/**
	 * 绘制地图形状
	 */
	public void drawShapes(Canvas canvas, Rect rect) {
		renderShapes(canvas, rect, false);
	}

	/**
	 * 绘制地图框架
	 * 
	 * @see #drawShapes(Canvas, Rect)
	 * @param canvas
	 *            画布
	 * @param rect
	 *            绘制范围
	 * @param fitToView
	 *            是否按视图尺寸缩放坐标
	 */
	public void renderShapes(Canvas canvas, Rect rect, boolean fitToView) {

		if (canvas == null) {
			return;
		}
		// 绘制特征
		if (getGroundObjects() == null)
			return;
		Path path = null;
		PointInfo pi = mMapView.skewCoord(new PointInfo(getOriginX(),
				getOriginY()));
		// Divisor for map coordinates when fitToView is true: 1000 times the larger of skewed originY over
		// the longer view side and skewed originX over the shorter side. For a skewed origin of
		// (500, 1000) on a 1080×1920 view, divisor = 1000 × max(0.521, 0.463) ≈ 521. The view must have
		// a nonzero size.
		float divisor = 1000 * Math.max(
				pi.getY()
						/ Math.max(mMapView.getHeight(), mMapView
								.getWidth()),
				pi.getX()
						/ Math.min(mMapView.getHeight(), mMapView
								.getWidth()));
		mPaint.setAntiAlias(true);

		for (int k = 0; k < getGroundObjects().length; k++) {
			// Each pass first fills the region at the mirrored index n-1-k if its style equals
			// MAPGROUND, then handles region k. Ground fills are walked from the end of the array
			// and other regions from the start. Ground fills get no border here, and the second
			// block skips only their fill.
			RegionLabel region = getGroundObjects()[(getGroundObjects().length - k) - 1];
			style = region.drawStyle;
			// 对特征数据基本验证
			if (style != null
					&& MapView.MAPGROUND.equals(style)
					&& region.intersectsRect(rect.left, rect.right,
							rect.bottom, rect.top)) {
				// Draw feature fill
				path = buildPath(region, fitToView, divisor);
				// A colorfill of -1 means no fill. The selected POI's region gets a fixed
				// highlight colour instead of its own.
				if (path != null && style.getColorfill() != -1) {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(style.getColorfill());
					if (this.getSelectPoi() != null
							&& region.drawOrder == this
									.getSelectPoi()
									.getPoiNo()) {
						mPaint.setColor(0xffffb185);
					}
					canvas.drawPath(path, mPaint);
				}
			}

			region = getGroundObjects()[k];
			style = region.drawStyle;
			// 对特征数据基本验证
			if (style != null
					&& region.intersectsRect(rect.left, rect.right,
							rect.bottom, rect.top)) {
				// Draw feature fill
				path = buildPath(region, fitToView, divisor);
				if (path != null) {
					if (style.getColorfill() != -1
							&& !MapView.MAPGROUND.equals(style)) {
						mPaint.setStyle(Paint.Style.FILL);
						mPaint.setColor(style.getColorfill());
						if (this.getSelectPoi() != null
								&& region.drawOrder == this
										.getSelectPoi()
										.getPoiNo()) {
							mPaint.setColor(0xffffb185);
						}
						canvas.drawPath(path, mPaint);
					}

					// Draw feature border
					if (style.getColorborder() != -1) {
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setColor(style.getColorborder());
						mPaint.setStrokeWidth(style.getWidthborder());
						canvas.drawPath(path, mPaint);
					}
				}
			}
		}
	}

	/**
	 * 在当前画布上输出文本。
	 * 
	 * @param canvas
	 *            画布
	 * @param text
	 *            文本
	 * @param x
	 *            文本x轴
	 * @param y
	 *            文本y轴
	 * @param paint
	 *            画笔
	 */
	public void drawText(Canvas canvas, String text, int x, int y, Paint paint,
			int textcolor) {
		paint.setColor(mMapView.MAPTEXT.getTextcolor());
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * 设置选中的POI对象数据
	 * 
	 * @param selectPoi
	 *            传递过来的POI对象
	 */
	public void setSelectPoi(POI selectPoi) {
		this.selectPoi = selectPoi;
	}

	/**
	 * 设置地图数据
	 * 
	 * @param mapData
	 *            地图数据
	 */
	public void setMapData(VMapData mapData) {
		this.mapData = mapData;
	}

	/**
	 * 载入地图数据
	 * 
	 * @param path
	 *            地图缓存路径
	 * @param mapJson
	 *            未使用
	 * @param hightLightJson
	 *            未使用
	 */
	public void load(String path, String mapJson, String hightLightJson) {

		if (path == null || (this.path != null && path.compareTo(this.path) == 0))
			return;

		try {

			mapData = new VMapData();
			// opened turns true only on a successful load, but the fields below are still filled
			// from mapData when load returns false.
			opened = mapData.load(path);

			originX = mapData.bounds.getWidth() + mapData.bounds.minX;
			originY = -mapData.bounds.getHeight() - mapData.bounds.minY;
			// Both calls place the same RegionLabel objects into new arrays, sorted by type and
			// then by priority. prepareItems also stores its result in labelItems, so the priority
			// call must come last.
			groundObjects = prepareItems(mapData.features,
					1);
			labelItems = prepareItems(mapData.features, 2);

			// mapData.angle is in degrees, and the stored angle is in radians.
			setAngle((float) Math.toRadians(mapData.angle));
			this.path = opened ? path : null;

		} catch (Exception e) {
			opened = false;
			this.path = null;
			groundObjects = null;
			labelItems = null;

			// Any failure deletes the file at path so a broken cache is not loaded again.
			new File(path).delete();
			e.printStackTrace();
		}

	}

	/**
	 * 设置可视的poi
	 * 
	 * @param visibleIndices
	 *            可视的poi信息
	 */
	public void setVisibleIndices(HashSet<Integer> visibleIndices) {
		this.visibleIndices = visibleIndices;
	}

	/**
	 * 设置标注对象
	 * 
	 * @param labelItems
	 *            标注对象
	 */
	public void setLabelItems(RegionLabel[] labelItems) {
		this.labelItems = labelItems;
	}

	/**
	 * 准备标注对象，设置优先级并排序
	 * 
	 * @param feature
	 *            地图特征
	 * @param type
	 *            1按类型排序，2按优先级排序
	 * @return 排序后的对象
	 */
	public RegionLabel[] prepareItems(RegionLabel[] feature, int type) {

		// Pre-load data into an appropriate structure
		setLabelItems(new RegionLabel[feature.length]);
		for (int i = 0; i < feature.length; i++) {
			// Generate an incomplete list of labels
			getLabelItems()[i] = feature[i];
			// resolveDisplayName must leave mName non-null, since the checks below call length() on it.
			getLabelItems()[i].resolveDisplayName();
			if (!RMStringUtils.isEmpty(getLabelItems()[i].displayText)) {
				getLabelItems()[i].priority = 2;
			}
			// Lower priority sorts first and so wins collisions in computeVisibleIndices. Later
			// rules override earlier ones: an icon gives 2, the suffix and name rules give 1 or
			// MAX_VALUE, any priority still 0 or -1 becomes MAX_VALUE, and only LOGO_MAP names end
			// at -1.
			if (getLabelItems()[i].mName.length() > 2
					&& getLabelItems()[i].mName.substring(
							feature[i].mName.length() - 3).equalsIgnoreCase(
							"出入口")) {
				getLabelItems()[i].priority = 1;
			}
			if (getLabelItems()[i].mName.length() > 2
					&& getLabelItems()[i].mName.substring(
							feature[i].mName.length() - 3).equalsIgnoreCase(
							"登机口")) {
				getLabelItems()[i].priority = 1;
			}
			if (getLabelItems()[i].mName.equalsIgnoreCase("安全检查")
					|| getLabelItems()[i].mName.equalsIgnoreCase("国内出发安全检查")
					|| getLabelItems()[i].mName.equalsIgnoreCase("国外出发安全检查")) {
				getLabelItems()[i].priority = 1;
			}
			if (getLabelItems()[i].mName.length() > 3
					&& getLabelItems()[i].mName.substring(
							feature[i].mName.length() - 4).equalsIgnoreCase(
							"值机柜台")) {
				getLabelItems()[i].priority = 1;
			}
			if (getLabelItems()[i].mName.length() > 2
					&& getLabelItems()[i].mName.substring(
							feature[i].mName.length() - 3).equalsIgnoreCase(
							"显示屏")) {
				getLabelItems()[i].priority =Integer.MAX_VALUE;
			}
			if (getLabelItems()[i].mName.equalsIgnoreCase("休息区")
					|| getLabelItems()[i].mName.equalsIgnoreCase("电话机")
					|| getLabelItems()[i].priority == 0
					|| getLabelItems()[i].priority == -1) {
				getLabelItems()[i].priority = Integer.MAX_VALUE;
			}
			if (Constants.LOGO_MAP.containsKey(getLabelItems()[i].mName)) {
				getLabelItems()[i].priority = -1;
			}
			getLabelItems()[i].measureLabel(mPaint);
		}

		RegionLabel temp = null;
		// 按类型或优先级排序
		for (int k = 0; k < getLabelItems().length - 1; k++) {
			for (int m = 0; m < getLabelItems().length - 1 - k; m++) {
				if (type == 1) {
					if (getLabelItems()[m].shapeKind > getLabelItems()[m + 1].shapeKind) {
						temp = getLabelItems()[m];
						getLabelItems()[m] = getLabelItems()[m + 1];
						getLabelItems()[m + 1] = temp;
					}
				} else if (type == 2) {
					if (getLabelItems()[m].priority > getLabelItems()[m + 1].priority) {
						temp = getLabelItems()[m];
						getLabelItems()[m] = getLabelItems()[m + 1];
						getLabelItems()[m + 1] = temp;
					}
				}
			}
		}

		return getLabelItems();
	}

	public int getVertexY(int id, int i) {
		return mapData.points[getGroundObjects()[id].pointIndices[i]].y;
	}

	/**
	 * 设置面特征对象
	 * 
	 * @param groundObjects
	 *            面特征对象
	 */
	public void setGroundObjects(RegionLabel[] groundObjects) {
		this.groundObjects = groundObjects;
	}

	/**
	 * 设置实际地图中x轴坐标原点的偏移
	 * 
	 * @param x
	 *            x值
	 */
	public void setOriginX(float x) {
		this.originX = x;
	}

	/**
	 * 设置实际地图中y轴坐标原点的偏移
	 * 
	 * @param y
	 *            y值
	 */
	public void setOriginY(float y) {
		this.originY = y;
	}

	/**
	 * 根据屏幕中心点,当前缩放系数,以及面特征顺序过滤出可见的poi
	 * 
	 * @return 可视的poi
	 */
	public HashSet<Integer> computeVisibleIndices() {
		HashSet<Integer> results = new HashSet<Integer>();
		// Stops as soon as a fling is in progress, so the returned set may be partial or empty,
		// and it is cached as is.
		for (int i = 0; i < getLabelItems().length && !mMapView.Isfling(); i++) {
			if (getLabelItems()[i].labelAnchor == null) {
				// Ignore labels that are not positioned
				continue;
			}

			if (getLabelItems()[i].shapeKind != 13
					&& (getLabelItems()[i].mName == null || getLabelItems()[i].mName
							.length() == 0)) {
				// Ignore items with no text to display
				continue;
			}
			mPaint.setTextSize(mMapView.MAPTEXT.getTextsize());
			// Text-only labels that fit at this scale, except types 11, 15 and 20 or more, are
			// placed beside the anchor. All other labels sit on the anchor.
			if (RMStringUtils.isEmpty(getLabelItems()[i].displayText)
					&& getLabelItems()[i].fitsAtScale(scale)
					&& getLabelItems()[i].shapeKind != 11
					&& getLabelItems()[i].shapeKind != 15
					&& getLabelItems()[i].shapeKind < 20) {
				mPaint.setTextSize(mMapView.MAPTEXT.getTextsize());

				int offset = (int) (4 * this.scale + (mPaint
						.measureText(getLabelItems()[i].mName) / 2) * this.scale);
				getLabelItems()[i].center = new MapPoint(
						(int) ((getLabelItems()[i].labelAnchor.x + Math
								.cos(-mMapView.mapangle)
								* offset)),
						(int) ((getLabelItems()[i].labelAnchor.y + Math
								.sin(-mMapView.mapangle)
								* offset)));
				getLabelItems()[i].labelOffset = true;
			} else {
				getLabelItems()[i].center = new MapPoint(
						getLabelItems()[i].labelAnchor);
				getLabelItems()[i].labelOffset = false;
			}

			// Decide if the label will be shown
			boolean showLabel = true;
			// Greedy: each label is tested only against labels already accepted, so lower indices,
			// meaning higher priority, win every collision.
			if (results.size() != 0) {
				Iterator<Integer> it = results.iterator();
				while (it.hasNext()) {
					int j = it.next();
					// 判断当前标记是否碰撞
					boolean collision = getLabelItems()[j]
							.collidesWith(
									getLabelItems()[i],
									this.scale,
									this.scale,
									mMapView.mapangle);
					if (collision) {
						// Contains collision
						showLabel = false;
						break;
					}
				}
			}
			// If no collisions add label to result set
			if (showLabel) {
				results.add(i);
			}
		}

		return results;
	}

	/**
	 * 获取标注对象
	 * 
	 * @return 标注对象
	 */
	public RegionLabel[] getLabelItems() {
		return labelItems;
	}

	/**
	 * 获取当前地图是否是打开(有效)的
	 * 
	 * @return 是否已打开
	 */
	public boolean isOpened() {
		return opened;
	}

	/**
	 * 获取地图数据
	 * 
	 * @return mapData 地图数据
	 */
	public VMapData getMapData() {
		return mapData;
	}

	/**
	 * 获取实际地图中x轴坐标原点的偏移
	 * 
	 * @return x值
	 */
	public float getOriginX() {
		return originX;
	}

	/**
	 * 获取实际地图中y轴坐标原点的偏移
	 * 
	 * @return y值
	 */
	public float getOriginY() {
		return originY;
	}

	/**
	 * 获取选中的POI点对象
	 * 
	 * @return 选中的POI
	 */
	public POI getSelectPoi() {
		return selectPoi;
	}

	/**
	 * 获取面特征对象
	 * 
	 * @return groundObjects 面特征对象
	 */
	public RegionLabel[] getGroundObjects() {
		return groundObjects;
	}

	/**
	 * 获取有效的可视对象
	 * 
	 * @return visibleIndices 有效的可视对象
	 */
	public HashSet<Integer> getVisibleIndices() {
		return visibleIndices;
	}

	public int getDefaultValue() {
		return 0;
	}

	/**
	 * 设置角度特征
	 * 
	 * @param angle
	 *            角度值
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	/**
	 * 设置密度
	 * 
	 * @param density 密度值
	 */
	public void setDensity(float density) {
		this.density = density;
	}

	/**
	 * 获取角度值
	 * 
	 * @return angle 角度
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * 获取屏幕密度
	 * 
	 * @return density 密度
	 */
	public float getDensity() {
		return density;
	}

	/**
	 * 获取路径
	 * 
	 * @return path 路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 关闭地图文件
	 * 
	 */
	public void close() {
		if (mapData != null)
			mapData.clear();
		path = null;
	}
}
