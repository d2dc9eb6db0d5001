/*
 * Custom View that shows one floor of a building and lets the user pan and pinch it. initMapConfig
 * finds or downloads the floor's map file, loadMap swaps in a MapDrawer for it and centers the
 * view, and onDraw has the drawer paint the visible part, then each added layer, then the user's
 * location marker. Touches reach layers first, top down, and otherwise the scale and gesture
 * detectors, which move centerX, centerY and scale. fromLocation and toLocation convert between
 * map coordinates and screen pixels with the same center, scale and mapangle.
 */
package com.jalbemex.frm.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.Constants;
import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.frm.drawmap.DragAnimator;
import com.jalbemex.frm.drawmap.DrawStyle;
import com.jalbemex.frm.drawmap.MapDrawer;
import com.jalbemex.frm.drawmap.TextStyle;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.PointInfo;
import com.jalbemex.frm.utils.Handlerlist;
import com.jalbemex.frm.vmap.BoundingBox;
import com.jalbemex.frm.vmap.MapPoint;
import com.jalbemex.frm.vmap.RegionLabel;
import com.jalbemex.frm.vmap.VMapData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 室内地图视图. 绘制一个楼层的VMap地图和各图层.
 * 地图单位与定位、POI、路线坐标相同; 地图文件中的点坐标为地图单位的1/1000.
 * scale为每像素对应的地图单位, 取值在ZOOM_MIN与ZOOM_MAX之间.
 */
public class MapView extends View {

	/**
	 * Bounds for scale in map units per pixel: 1.0 is the widest view and 0.02 the closest;
	 * setScale clamps to them.
	 */
	public static float ZOOM_MAX = 1.0f;
	public static float ZOOM_MIN = 0.02f;

	/**
	 * 地图文字样式
	 */
	public static TextStyle MAPTEXT = new TextStyle();

	/**
	 * 地面(楼层轮廓)样式
	 */
	public static DrawStyle MAPGROUND = new DrawStyle(0xfff2f2f2, 0xffb0b0b0, 2);

	/**
	 * 面特征类型(shapeKind)到绘制样式的映射; 没有样式的面不绘制.
	 * 面按类型从小到大绘制, 地面的类型最大, 以便MapDrawer先填充地面.
	 */
	public static Map<Integer, DrawStyle> STYLES = new HashMap<Integer, DrawStyle>();

	static {
		// 公共区域、通道
		STYLES.put(1, new DrawStyle(0xffffffff, -1, 0));
		// 店铺
		STYLES.put(2, new DrawStyle(0xfffff3d6, 0xffe0c080, 1));
		// 设施: 电梯、楼梯、卫生间
		STYLES.put(3, new DrawStyle(0xffd6ecff, 0xff7fb2e5, 1));
		// 停车位
		STYLES.put(5, new DrawStyle(0xffe8f5e9, 0xff9ccc9c, 1));
		// Kind 99 reuses the MAPGROUND instance itself, which findPoi relies on to skip the ground
		// through equals.
		STYLES.put(99, MAPGROUND);
	}

	/**
	 * 楼层为空时显示的楼层
	 */
	public static final String DEFAULT_FLOOR = "F1";

	/**
	 * 地图旋转角度, 弧度
	 */
	public float mapangle;

	/**
	 * 路线浮层状态, 由RouteLayer设置
	 */
	public int popuindex;

	/**
	 * 选中的POI, 其所在面高亮
	 */
	POI selectPoi;

	/**
	 * Holds the loaded building and floor; getBuildId and getFloor read it for the location check
	 * and new POIs.
	 */
	private final MapConfig config = new MapConfig();
	/**
	 * Copy-on-write so layers can be added or cleared while onDraw or onTouchEvent iterate over
	 * them.
	 */
	private final List<BaseMapLayer> layers = new CopyOnWriteArrayList<BaseMapLayer>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MapDrawer drawer;
	private float centerX, centerY;
	/**
	 * Map units per screen pixel; e.g. 0.2 puts 216 map units across a 1080 px wide view.
	 */
	private float scale = 0.2f;
	/**
	 * When true, the next onDraw asks the drawer to recompute labels; onDraw clears it after one
	 * use.
	 */
	private boolean getLabels = true;
	private RMLocation myLocation;
	private int locationMode;
	private float azimuth;
	private int loadSeq;
	/**
	 * Counts initMapConfig calls; a finished download loads its file only if no newer call came
	 * since.
	 */
	private float density;
	private Paint locationPaint = new Paint();
	private DragAnimator dragAnimator;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private SensorManager sensorManager;
	private SensorEventListener sensorListener;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// MAPTEXT is static and shared, so only the first view sets the 14 dp size, e.g. 28 px at
		// density 2, and later views keep it.
		if (MAPTEXT.getTextsize() == 0) {
			MAPTEXT.setTextsize((int) (14 * density));
		}
		locationPaint.setAntiAlias(true);
		dragAnimator = new DragAnimator(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Any new touch stops a running fling.
				dragAnimator.stop();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy(distanceX, distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				dragAnimator.animateFling(velocityX / 2, velocityY / 2, velocityX, velocityY, e2.getX(), e2.getY());
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Dividing by the factor zooms in on spreading fingers: factor 2 at scale 0.2
				// gives 0.1 units per pixel, then clamped.
				setScale(scale / detector.getScaleFactor());
				return true;
			}
		});
	}

	/**
	 * 加载建筑物的一个楼层. 本地没有该楼层的地图文件时先从服务器下载(通知904/905), 加载完成后通知2.
	 * 通过getConfig().setDrawMap设置了绘制器时, 同时生成该楼层的截图.
	 */
	public void initMapConfig(String buildId, String floor) {
		// A null building becomes an empty string and an empty floor becomes F1, so the file name
		// and the location check never see null.
		if (buildId == null) {
			buildId = "";
		}
		if (RMStringUtils.isEmpty(floor)) {
			floor = DEFAULT_FLOOR;
		}
		config.buildId = buildId;
		config.floor = floor;
		// The snapshot drawer is taken and cleared, so it applies only to this call.
		final MapDrawer snapshotDrawer = config.drawMap;
		config.drawMap = null;
		// The file name is the MD5 of "buildId_floor", e.g. of "B1_F2" for building B1, floor F2;
		// the snapshot uses the same name with .jpg.
		final String path = RMFileUtil.getMapDataDir() + RMD5Util.md5(buildId + "_" + floor) + ".map";
		final int seq = ++loadSeq;
		// A cached file is loaded synchronously on the calling thread, with its snapshot drawn
		// first.
		if (RMFileUtil.checkFile(path)) {
			if (snapshotDrawer != null) {
				saveSnapshot(snapshotDrawer, path, buildId, floor);
			}
			loadMap(path);
			return;
		}
		// With no local file the old floor's drawer is closed and the view repainted, so the map
		// itself is not drawn while the download runs.
		if (drawer != null) {
			drawer.close();
			drawer = null;
		}
		refreshMap();
		final String b = buildId;
		final String f = floor;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Download and snapshot run on a new thread; the notification and loading go back
				// to the main thread through mainHandler.
				final boolean ok = download(b, f, path);
				if (ok && snapshotDrawer != null) {
					saveSnapshot(snapshotDrawer, path, b, f);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Handlerlist.getInstance().sendMessage(ok ? 904 : 905, null);
						// Every download sends 904 on success or 905 on failure, but only the
						// newest request loads its file, so switching floors quickly cannot show
						// an older floor over a newer one.
						if (ok && seq == loadSeq) {
							loadMap(path);
						}
					}
				});
			}
		}).start();
	}

	private boolean download(String buildId, String floor, String path) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// API key, building and floor go as query parameters; the whole response body is the map
		// file.
		params.put("key", XunluMap.getInstance().getApiKey());
		params.put("buildid", buildId);
		params.put("floor", floor);
		try {
			byte[] data = RMHttpUrl.get(RMHttpUrl.MAP_DATA_URL, params);
			// Written to a .tmp file and renamed, so the path initMapConfig checks never holds a
			// partly written file; a failed rename returns false.
			File tmp = new File(path + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return tmp.renameTo(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void loadMap(String path) {
		MapDrawer d = new MapDrawer(this);
		d.setDensity(density);
		// The new drawer is opened before the old one is closed, so a file that fails to open
		// leaves the current floor showing.
		d.load(path, null, null);
		if (!d.isOpened()) {
			return;
		}
		if (drawer != null) {
			drawer.close();
		}
		drawer = d;
		mapangle = d.getAngle();
		BoundingBox bounds = d.getMapData().bounds;
		// Width and height come from the bounds' max values, not max minus min.
		config.buildWidth = bounds.maxX;
		config.buildHeight = bounds.maxY;
		// The view starts at the middle of the bounds, then jumps to the user's position if follow
		// mode applies.
		centerX = (bounds.minX + bounds.maxX) / 2f;
		centerY = (bounds.minY + bounds.maxY) / 2f;
		followLocation();
		// Forces a label recompute on the next draw, then sends message 2 through Handlerlist.
		getLabels = true;
		Handlerlist.getInstance().sendMessage(2, null);
		refreshMap();
	}

	/**
	 * 把整个楼层画成 VIEWWIDTH×VIEWHIGHT 的截图, 存为地图数据目录下的 md5(buildId_floor).jpg.
	 */
	private void saveSnapshot(MapDrawer d, String path, String buildId, String floor) {
		d.setDensity(density);
		d.load(path, null, null);
		if (!d.isOpened()) {
			return;
		}
		// The bitmap size comes from the last onSizeChanged, or 720 by 1280 if no view has been
		// laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Constants.VIEWWIDTH, Constants.VIEWHIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		d.renderShapes(canvas, new Rect(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE), true);
		// The drawer is closed here, so a drawer passed to setDrawMap serves one snapshot.
		d.close();
		String jpg = RMFileUtil.getMapDataDir() + RMD5Util.md5(buildId + "_" + floor) + ".jpg";
		try {
			File tmp = new File(jpg + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// Same tmp-and-rename step as the map download; failures are only printed.
			tmp.renameTo(new File(jpg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回到全图缩放, 取消选中; 下次加载的楼层居中显示.
	 */
	public void reset() {
		// The center is left as it is; only scale goes to the widest value, 1.0.
		scale = ZOOM_MAX;
		selectPoi = null;
		getLabels = true;
		refreshMap();
	}

	public void refreshMap() {
		// postInvalidate, so a redraw can be requested from any thread.
		postInvalidate();
	}

	public void clearMapLayer() {
		layers.clear();
		refreshMap();
	}

	/**
	 * 已添加的图层不重复添加.
	 */
	public void addMapLayer(BaseMapLayer layer) {
		// Membership uses equals; the view redraws even when the layer was already present.
		if (!layers.contains(layer)) {
			layers.add(layer);
		}
		refreshMap();
	}

	public void setScale(float s) {
		// e.g. 5 clamps to 1.0 and 0.001 to 0.02; labels are recomputed for the new zoom.
		scale = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, s));
		getLabels = true;
		refreshMap();
	}

	public float getScale() {
		return scale;
	}

	/**
	 * 以地图坐标(x, y)为视图中心.
	 */
	public void setCenter(float x, float y, boolean refresh) {
		// Unlike setScale this does not mark labels for recompute.
		centerX = x;
		centerY = y;
		if (refresh) {
			refreshMap();
		}
	}

	public String getBuildId() {
		return config.getBuildId();
	}

	public String getFloor() {
		return config.getFloor();
	}

	public MapConfig getConfig() {
		return config;
	}

	/**
	 * 定位模式: 1 跟随模式, 地图以当前位置为中心; 其他值不跟随.
	 */
	public void setLocationMode(int mode) {
		locationMode = mode;
		followLocation();
		refreshMap();
	}

	public void setMyCurrentLocation(RMLocation location) {
		myLocation = location;
		followLocation();
		refreshMap();
	}

	private boolean isLocationShown() {
		// getFloor and getBuildId are never null after initMapConfig, so equals is called on them
		// rather than on the location's values.
		return myLocation != null && myLocation.getError() == 0 && getFloor().equals(myLocation.getFloor())
				&& getBuildId().equals(myLocation.getBuildID());
	}

	private void followLocation() {
		// Only mode 1 moves the center; this runs on each location update, mode change and map
		// load.
		if (locationMode == 1 && isLocationShown()) {
			centerX = myLocation.getX();
			centerY = myLocation.getY();
		}
	}

	/**
	 * 开启方向传感器, 当前位置上显示朝向.
	 */
	public void startSensor() {
		// A second call while registered does nothing; without an orientation sensor it returns
		// quietly and no heading arrow is drawn.
		if (sensorListener != null) {
			return;
		}
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor == null) {
			return;
		}
		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// Redraws only when the heading moves at least 2 degrees, e.g. 90 to 91.5 is
				// ignored but 90 to 92 redraws.
				if (Math.abs(event.values[0] - azimuth) >= 2) {
					azimuth = event.values[0];
					refreshMap();
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any fling and unregisters the sensor when the view leaves the window; startSensor
		// has to be called again after reattaching.
		dragAnimator.stop();
		if (sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorListener = null;
		}
	}

	/**
	 * 地图坐标转屏幕像素, 与MapDrawer的投影相同.
	 */
	public PointInfo fromLocation(Location location) {
		float w = getWidth();
		float h = getHeight();
		// Subtract the center, divide by scale, add half the view; e.g. view 1080x1920, center
		// (50, 80), scale 0.2: map (70, 80) gives pixel (640, 960) before rotation.
		float x = (location.getX() - centerX) / scale + w / 2;
		float y = (location.getY() - centerY) / scale + h / 2;
		// Rotates by mapangle about the view center; rotatedX is held aside so y is computed from
		// the unrotated x.
		if (mapangle != 0) {
			float rotatedX = (float) ((x - w / 2) * Math.cos(mapangle) - (y - h / 2) * Math.sin(mapangle)) + w / 2;
			y = (float) ((x - w / 2) * Math.sin(mapangle) + (y - h / 2) * Math.cos(mapangle)) + h / 2;
			x = rotatedX;
		}
		return new PointInfo(x, y);
	}

	/**
	 * 屏幕像素转地图坐标.
	 */
	private PointInfo toLocation(float px, float py) {
		// Inverse of fromLocation: the offset from the view center is turned by -mapangle, then
		// scaled and shifted; with the same numbers, pixel (640, 960) gives map (70, 80).
		float x = px - getWidth() / 2f;
		float y = py - getHeight() / 2f;
		if (mapangle != 0) {
			float rotatedX = (float) (x * Math.cos(mapangle) + y * Math.sin(mapangle));
			y = (float) (-x * Math.sin(mapangle) + y * Math.cos(mapangle));
			x = rotatedX;
		}
		return new PointInfo(x * scale + centerX, y * scale + centerY);
	}

	/**
	 * 截图坐标变换: 截图按楼层平面不旋转绘制.
	 */
	public PointInfo skewCoord(PointInfo p) {
		// Returns a new point with the same coordinates.
		return new PointInfo(p.getX(), p.getY());
	}

	/**
	 * 屏幕位置上有名称的最小的面, 作为当前楼层的POI; 没有时为null.
	 */
	POI findPoi(float px, float py) {
		MapDrawer d = drawer;
		if (d == null || d.getMapData() == null || d.getMapData().features == null) {
			return null;
		}
		VMapData data = d.getMapData();
		PointInfo p = toLocation(px, py);
		RegionLabel hit = null;
		// Among named, non-ground areas containing the point, the smallest bounding box wins, so a
		// shop inside a hall is picked over the hall; on equal areas the first in feature order
		// stays.
		long hitArea = Long.MAX_VALUE;
		for (RegionLabel r : data.features) {
			if (RMStringUtils.isEmpty(r.mName) || r.pointIndices == null || MAPGROUND.equals(r.drawStyle)) {
				continue;
			}
			long area = (long) (r.maxX - r.minX) * (r.maxY - r.minY);
			// Containment is tested in file coordinates, so the map point is multiplied by 1000,
			// e.g. (70, 80) becomes (70000, 80000).
			if (area < hitArea && data.isPointInPolygon(r, p.getX() * 1000, p.getY() * 1000)) {
				hit = r;
				hitArea = area;
			}
		}
		if (hit == null) {
			return null;
		}
		// The POI sits at the area's label anchor if it has one, else at its bounding-box center,
		// divided by 1000 back to map units.
		MapPoint anchor = hit.labelAnchor != null ? hit.labelAnchor
				: new MapPoint((hit.minX + hit.maxX) / 2, (hit.minY + hit.maxY) / 2);
		POI poi = new POI();
		poi.setPoiNo(hit.drawOrder);
		poi.setName(hit.mName);
		poi.setBuildId(getBuildId());
		poi.setFloor(getFloor());
		poi.setX(anchor.x / 1000f);
		poi.setY(anchor.y / 1000f);
		return poi;
	}

	/**
	 * 按屏幕像素平移地图.
	 */
	private void moveBy(float dx, float dy) {
		float mx = dx;
		float my = dy;
		// The pixel delta is turned by -mapangle into map axes, as in toLocation, then scaled;
		// e.g. 10 px at scale 0.2 moves the center 2 map units.
		if (mapangle != 0) {
			mx = (float) (dx * Math.cos(mapangle) + dy * Math.sin(mapangle));
			my = (float) (-dx * Math.sin(mapangle) + dy * Math.cos(mapangle));
		}
		centerX += mx * scale;
		centerY += my * scale;
		refreshMap();
	}

	/**
	 * 惯性滑动: 地图随手指从(fromX, fromY)移到(toX, toY).
	 */
	public void dragToAnimate(float fromX, float fromY, float toX, float toY) {
		// From minus to matches onScroll's distances, so a drag to the right lowers centerX and
		// the content follows the finger.
		moveBy(fromX - toX, fromY - toY);
	}

	/**
	 * 惯性滑动进行中
	 */
	public boolean Isfling() {
		return dragAnimator.isRunning();
	}

	/**
	 * 下次绘制时重新计算可见标注.
	 */
	public void setGetLabels(boolean getLabels) {
		this.getLabels = getLabels;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Snapshot size follows the view, short side as width and long side as height, e.g.
		// 1920x1080 becomes 1080x1920.
		Constants.VIEWWIDTH = Math.min(w, h);
		Constants.VIEWHIGHT = Math.max(w, h);
		getLabels = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffe6e6e6);
		MapDrawer d = drawer;
		if (d != null) {
			// The drawer gets the current center, scale, size and selectPoi before each draw.
			d.setViewport(centerX, centerY, scale, getWidth(), getHeight(), selectPoi);
			d.drawViewport(canvas);
			// The flag is copied and cleared before drawing labels, so one request causes one
			// recompute.
			boolean labels = getLabels;
			getLabels = false;
			d.drawLabelsWithView(canvas, getContext(), labels, this);
		}
		// Layers draw in the order added, above the map and below the location marker.
		for (BaseMapLayer layer : layers) {
			layer.onDraw(canvas);
		}
		if (isLocationShown()) {
			PointInfo p = fromLocation(new Location(myLocation.getX(), myLocation.getY()));
			// The heading arrow shows only while the sensor listener is registered; it is turned
			// by the heading plus mapangle in degrees so it stays aligned with the rotated map.
			if (sensorListener != null) {
				canvas.save();
				canvas.rotate(azimuth + (float) Math.toDegrees(mapangle), p.getX(), p.getY());
				Path arrow = new Path();
				arrow.moveTo(p.getX(), p.getY() - 16 * density);
				arrow.lineTo(p.getX() - 6 * density, p.getY());
				arrow.lineTo(p.getX() + 6 * density, p.getY());
				arrow.close();
				locationPaint.setColor(0xff0079c6);
				canvas.drawPath(arrow, locationPaint);
				canvas.restore();
			}
			// The marker is three concentric circles of 16, 8 and 6 dp.
			locationPaint.setColor(0x330079c6);
			canvas.drawCircle(p.getX(), p.getY(), 16 * density, locationPaint);
			locationPaint.setColor(Color.WHITE);
			canvas.drawCircle(p.getX(), p.getY(), 8 * density, locationPaint);
			locationPaint.setColor(0xff0079c6);
			canvas.drawCircle(p.getX(), p.getY(), 6 * density, locationPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean tapped = false;
		// Taps go to layers from the last added down, stopping at the first that claims one.
		for (int i = layers.size() - 1; i >= 0 && !tapped; i--) {
			tapped = layers.get(i).onTap(event);
		}
		// Every finger-up redraws, even when a layer took the event.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			refreshMap();
		}
		if (tapped) {
			return true;
		}
		// Each layer, in added order, may then take the event before the map pans or zooms.
		for (BaseMapLayer layer : layers) {
			if (layer.onTouchEvent(event)) {
				return true;
			}
		}
		// The scale detector sees every event; the gesture detector is skipped during a pinch so
		// two fingers do not also pan.
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always true so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * 当前地图配置: 建筑物、楼层和楼层范围(地图单位).
	 */
	public static class MapConfig {
		private String buildId = "";
		private String floor = "";
		/**
		 * Set by loadMap from the bounds' max values, in map units.
		 */
		private float buildWidth;
		private float buildHeight;
		/**
		 * One-shot drawer for the next floor snapshot, taken and cleared by initMapConfig.
		 */
		private MapDrawer drawMap;

		public String getBuildId() {
			return buildId;
		}

		public String getFloor() {
			return floor;
		}

		public float getBuildWidth() {
			return buildWidth;
		}

		public float getBuildHeight() {
			return buildHeight;
		}

		/**
		 * 下次initMapConfig时用该绘制器生成楼层截图.
		 */
		public void setDrawMap(MapDrawer drawMap) {
			this.drawMap = drawMap;
		}
	}
}
