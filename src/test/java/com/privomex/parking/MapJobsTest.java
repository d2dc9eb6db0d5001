/*
 * Robolectric tests with native graphics for the car finder and the mall map. Each test opens a
 * map activity and waits until its MapView shows the floor with a drawer. Position fixes are fed
 * through the system property LocationApp.FIX_PROPERTY, and the looper is advanced so the next
 * positioning round reads them. Private layers and fields are read by reflection to check points,
 * routes and labels. Screens are drawn into bitmaps that are saved as PNG under target/, then
 * sampled in map units through map.fromLocation for route colour and exact pixels.
 */
package com.privomex.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.frm.drawmap.MapDrawer;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.POILayer;
import com.jalbemex.frm.map.RouteLayer;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.NavigatePoint;
import com.jalbemex.frm.model.PointInfo;
import com.jalbemex.frm.vmap.RegionLabel;
import com.jalbemex.frm.vmap.VMapData;
import com.jalbemex.location.LocationApp;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.parking.activity.HangYang_cityActivity;
import com.privomex.parking.activity.HangYang_fullCityActivity;
import com.privomex.parking.activity.ParkingMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Find my car and the mall map, against the map calls of the shop server stand-in; writes target/map-*.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest extends ShopTestBase {
	/**
	 * Removing the fix after each test keeps a later test, such as the one without a fix that
	 * expects F1, from starting at a stale position.
	 */
	@After
	public void clearFix() {
		System.clearProperty(LocationApp.FIX_PROPERTY);
	}

	@Test
	public void findMyCarMarksTheSpaceThenRoutesFromTheFixAndFollowsIt() throws Exception {
		ParkingMainActivity home = buildActivity(ParkingMainActivity.class, new Intent()).setup().get();
		// The _b1 button on the parking home screen starts the car-finding map, whose intent is
		// then built through the controller.
		home.findViewById(R.id._b1).performClick();
		ActivityController<HangYang_cityActivity> controller = buildActivity(HangYang_cityActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		HangYang_cityActivity city = controller.get();
		MapView map = city.findViewById(R.id.map_view);
		// The private poiLayer holds the marked parking space once it has loaded.
		POILayer car = ReflectionHelpers.getField(city, "poiLayer");
		waitFor(() -> loaded(map, "B1") && car.hasData());
		POI space = car.getPoiList().get(0);
		assertEquals("080 B1 80.0 20.0", space.getName() + " " + space.getFloor() + " " + space.getX() + " " + space.getY());

		// a fix on F1: its map is shown with the way to the lift, down to B1 and on to the car
		fix("50,60,F1");
		RouteLayer route = ReflectionHelpers.getField(city, "routeLayer");
		waitFor(() -> loaded(map, "F1") && route.hasData());
		List<NavigatePoint> keys = route.getKeyNavigatePoints();
		assertEquals("50.0,60.0,F1", place(keys.get(0)));
		assertEquals("乘电梯下到地下1层", keys.get(1).getName(null));
		// the plain point before the floor change is dropped; each floor is a step of its own
		assertEquals("F1:0 F1:0 B1:1 B1:1", steps(route));
		assertEquals("80.0,20.0,B1 080", place(keys.get(keys.size() - 1)) + " " + keys.get(keys.size() - 1).gettrueName());
		Bitmap screen = png(city, "target/map-find-car.png");
		// The segment runs from the fix at (50,60) toward (60,40) on F1.
		assertTrue(routeDrawn(screen, map, 50, 60, 60, 40));
		// This compares an exact ARGB value of the drawn floor at (56,44), so any shift in drawing
		// or coordinate transform fails here.
		assertEquals(0xffd6ecff, color(screen, map, 56, 44));

		// out of the lift on B1: that floor with the rest of the way, the map following the fix
		fix("60,40,B1");
		// The wait ends only when the route has been recomputed from the B1 fix, with its first
		// key point on that floor.
		waitFor(() -> loaded(map, "B1") && route.hasData() && route.getKeyNavigatePoints().get(0).getFloor().equals("B1"));
		// On B1 only the start and the car remain as key points.
		assertEquals(2, route.getKeyNavigatePoints().size());
		fix("65,35,B1");
		PointInfo at = map.fromLocation(new Location(65, 35));
		// The map follows the fix, so the fix's place lands at the view's centre within 1 pixel.
		assertEquals(map.getWidth() / 2f, at.getX(), 1);
		assertEquals(map.getHeight() / 2f, at.getY(), 1);
		assertTrue(routeDrawn(png(city, "target/map-find-car-b1.png"), map, 60, 40, 80, 20));

		controller.pause().stop().destroy();
		// After destroy, the activity must no longer be among LocationApp's listeners, so no more
		// fixes reach it.
		List<?> listeners = ReflectionHelpers.getField(LocationApp.getInstance(), "listeners");
		assertFalse(listeners.contains(city));
	}

	@Test
	public void mallMapSearchChoosesAPlaceRoutesFromTheFixAndEnds() throws Exception {
		// The property is set before setup, so the first positioning round already has a fix on
		// F2.
		System.setProperty(LocationApp.FIX_PROPERTY, "30,40,F2");
		HangYang_fullCityActivity mall = buildActivity(HangYang_fullCityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HangYang_fullCityActivity.class)).setup().get();
		MapView map = mall.findViewById(R.id.map_view);
		// the first fix takes the map to its floor
		waitFor(() -> loaded(map, "F2"));
		assertSelectedFloor(mall, R.id.F2);

		((SearchView) mall.findViewById(R.id.search)).setQuery("卫生间", true);
		AlertDialog chooser = shownDialog();
		assertEquals("选择终点地址进行导航", shadowOf(chooser).getTitle().toString());
		assertEquals("卫生间F1|卫生间F2", String.join("|", items(chooser)));
		shadowOf(chooser).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的目的地是：卫生间", shadowOf(confirm).getTitle().toString());
		View ok = confirm.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();

		RouteLayer route = ReflectionHelpers.getField(mall, "routeLayer");
		// The destination is stored only after the confirmation, and the route is built on the
		// next fix.
		waitFor(() -> ReflectionHelpers.getField(mall, "destinationPoi") != null);
		fix("30,40,F2");
		waitFor(() -> route.hasData());
		List<NavigatePoint> keys = route.getKeyNavigatePoints();
		assertEquals("30.0,40.0,F2", place(keys.get(0)));
		assertEquals("乘电梯下到1楼", keys.get(1).getName(null));
		assertEquals("82.0,60.0,F1 卫生间", place(keys.get(keys.size() - 1)) + " " + keys.get(keys.size() - 1).gettrueName());
		// In navigation mode the end button shows while the search box and the floor buttons hide.
		assertEquals(View.VISIBLE, mall.findViewById(R.id.overlocation).getVisibility());
		assertEquals(View.GONE, mall.findViewById(R.id.search).getVisibility());
		assertEquals(View.GONE, mall.findViewById(R.id.floor_select_layout).getVisibility());
		Bitmap screen = png(mall, "target/map-mall.png");
		assertTrue(routeDrawn(screen, map, 30, 40, 60, 40));
		assertEquals(0xfffff3d6, color(screen, map, 44, 58));

		// Ending navigation clears the route and brings back the search box.
		mall.findViewById(R.id.overlocation).performClick();
		assertFalse(route.hasData());
		assertEquals(View.GONE, mall.findViewById(R.id.overlocation).getVisibility());
		assertEquals(View.VISIBLE, mall.findViewById(R.id.search).getVisibility());
	}

	@Test
	public void mallMapWithoutFixSwitchesFloorsSaysWhatIsNotFoundAndRoutesBetweenTwoTappedPlaces() throws Exception {
		HangYang_fullCityActivity mall = buildActivity(HangYang_fullCityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HangYang_fullCityActivity.class)).setup().get();
		MapView map = mall.findViewById(R.id.map_view);
		// With no fix the map opens on F1.
		waitFor(() -> loaded(map, "F1"));
		assertSelectedFloor(mall, R.id.F1);
		mall.findViewById(R.id.B2).performClick();
		waitFor(() -> loaded(map, "B2"));
		assertSelectedFloor(mall, R.id.B2);

		POILayer found = ReflectionHelpers.getField(mall, "poiLayer");
		((SearchView) mall.findViewById(R.id.search)).setQuery("卫生", true);
		AlertDialog again = shownDialog();
		// The partial name still finds two places, which the POI layer holds.
		assertEquals(2, found.getPoiList().size());
		again.dismiss();
		((SearchView) mall.findViewById(R.id.search)).setQuery("售票处", true);
		waitFor(() -> "您所输入的地点查找不到！！！".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString()));
		// A name that is not found only shows the toast, and the earlier results stay in the
		// layer.
		assertEquals(2, found.getPoiList().size());

		RouteLayer route = ReflectionHelpers.getField(mall, "routeLayer");
		tap(map, 72, 20);
		// The first tap only sets the start; the second tap sets the end and a route follows.
		assertFalse(route.hasData());
		tap(map, 88, 20);
		waitFor(() -> route.hasData());
		List<NavigatePoint> keys = route.getKeyNavigatePoints();
		assertEquals("72.0,20.0,B2 012", place(keys.get(0)) + " " + keys.get(0).gettrueName());
		assertEquals("88.0,20.0,B2 080", place(keys.get(keys.size() - 1)) + " " + keys.get(keys.size() - 1).gettrueName());
		assertTrue(routeDrawn(png(mall, "target/map-mall-taps.png"), map, 72, 20, 88, 20));
	}

	@Test
	public void aRouteOnOneFloorIsDrawnAfterARouteOverTwoFloors() throws Exception {
		HangYang_fullCityActivity mall = buildActivity(HangYang_fullCityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HangYang_fullCityActivity.class)).setup().get();
		MapView map = mall.findViewById(R.id.map_view);
		RouteLayer route = ReflectionHelpers.getField(mall, "routeLayer");
		mall.findViewById(R.id.B2).performClick();
		waitFor(() -> loaded(map, "B2"));
		// The start is tapped on B2 and the end on B1, which gives a route over two floors.
		tap(map, 72, 24);
		mall.findViewById(R.id.B1).performClick();
		waitFor(() -> loaded(map, "B1"));
		tap(map, 80, 24);
		waitFor(() -> route.hasData());
		// The drawn part of the two-floor route is checked between (60,40) and (80,20).
		assertTrue(routeDrawn(png(mall, "target/map-two-floors.png"), map, 60, 40, 80, 20));
		// Two new taps on B1 replace the route; the wait holds until its first key point is on B1.
		tap(map, 72, 24);
		tap(map, 88, 24);
		waitFor(() -> route.getKeyNavigatePoints().get(0).getFloor().equals("B1"));
		assertTrue(routeDrawn(png(mall, "target/map-one-floor.png"), map, 72, 20, 88, 20));
	}

	@Test
	public void mapFilesLoadDrawWhereTapsFindLabelsMakeRoomAndRotationHolds() throws Exception {
		HangYang_fullCityActivity mall = buildActivity(HangYang_fullCityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HangYang_fullCityActivity.class)).setup().get();
		MapView map = mall.findViewById(R.id.map_view);
		mall.findViewById(R.id.B1).performClick();
		waitFor(() -> loaded(map, "B1"));
		// The drawer holds the parsed VMapData of the floor shown.
		MapDrawer drawer = ReflectionHelpers.getField(map, "drawer");
		VMapData data = drawer.getMapData();
		assertEquals(20, data.points.length);
		RegionLabel space = feature(data, "080");
		// The label anchor is stored in integer units, 1000 to one map unit, so (80.0,20.0) reads
		// 80000,20000.
		assertEquals("80000,20000 5", space.labelAnchor.x + "," + space.labelAnchor.y + " " + space.shapeKind);
		// the parking spaces side by side: zoomed out the middle label gives way, zoomed in all show
		png(mall, "target/map-labels.png");
		assertEquals("079 081 电梯", labels(drawer));
		// After setScale(0.1f) the middle label "080" is placed as well.
		map.setScale(0.1f);
		png(mall, "target/map-labels.png");
		assertEquals("079 080 081 电梯", labels(drawer));

		// a floor turned a quarter: the map draws each place where a tap finds it
		String turned = new String(Files.readAllBytes(new File("stubs/server/maps/F3.map").toPath()), "UTF-8").replaceFirst("\\n0\\n", "\n90\n");
		// The copy is written into the map data directory under md5("_F3") plus ".map", so the F3
		// button loads the turned copy.
		Files.write(new File(RMFileUtil.getMapDataDir() + RMD5Util.md5("_F3") + ".map").toPath(), turned.getBytes("UTF-8"));
		mall.findViewById(R.id.F3).performClick();
		waitFor(() -> loaded(map, "F3"));
		// The 90 from the file arrives as an angle of π/2 radians.
		assertEquals(Math.PI / 2, map.mapangle, 0.001);
		tap(map, 81, 20);
		// A tap in map units at (81,20) must still select the same place after rotation, so taps
		// and drawing share one transform.
		assertEquals("玩具", ((POI) ReflectionHelpers.getField(map, "selectPoi")).getName());
		assertEquals(0xffffb185, color(png(mall, "target/map-turned.png"), map, 74, 14));
	}

	static String steps(RouteLayer route) {
		StringBuilder steps = new StringBuilder();
		for (NavigatePoint point : route.getmNavigatePoints()) {
			// Entries are separated by single spaces, with none before the first.
			steps.append(steps.length() == 0 ? "" : " ").append(point.getFloor()).append(':').append(point.getStep());
		}
		return steps.toString();
	}

	static RegionLabel feature(VMapData data, String name) {
		// A name that is not found yields null, and the caller then fails when it reads the
		// result.
		for (RegionLabel feature : data.features) {
			if (name.equals(feature.mName)) {
				return feature;
			}
		}
		return null;
	}

	/** The names of the labels drawn last, in name order. */
	static String labels(MapDrawer drawer) {
		List<String> names = new ArrayList<String>();
		// getVisibleIndices indexes into getLabelItems. Sorting the names makes the string
		// independent of drawing order.
		for (int i : drawer.getVisibleIndices()) {
			names.add(drawer.getLabelItems()[i].mName);
		}
		java.util.Collections.sort(names);
		return String.join(" ", names);
	}

	/** The floor's map file has been downloaded and drawn. */
	static boolean loaded(MapView map, String floor) {
		// A matching floor alone is not enough: the private drawer must also exist before anything
		// is drawn or read.
		return floor.equals(map.getFloor()) && ReflectionHelpers.getField(map, "drawer") != null;
	}

	/** The positioning stand-in reports this fix on its next round, a second later. */
	static void fix(String fix) {
		System.setProperty(LocationApp.FIX_PROPERTY, fix);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Coordinates are floats, so 50 prints as "50.0".
	 */
	static String place(NavigatePoint point) {
		return point.getX() + "," + point.getY() + "," + point.getFloor();
	}

	static void assertSelectedFloor(HangYang_fullCityActivity mall, int selected) {
		for (int id : new int[] {R.id.F5, R.id.F4, R.id.F3, R.id.F2, R.id.F1, R.id.B1, R.id.B2, R.id.B3}) {
			View floor = mall.findViewById(id);
			// Exactly the selected button must have a ColorDrawable background that is not white.
			// Any other button must have none or a white one, and a different drawable type throws
			// here.
			assertEquals(id == selected, floor.getBackground() != null && ((ColorDrawable) floor.getBackground()).getColor() != Color.WHITE);
		}
	}

	static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	/** A tap on the map at a place in map units. */
	static void tap(MapView map, float x, float y) {
		// fromLocation turns map units into view pixels, and the events are sent straight to the
		// map in those view-local coordinates.
		PointInfo p = map.fromLocation(new Location(x, y));
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.getX(), p.getY(), 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.getX(), p.getY(), 0));
		// Idling the looper runs whatever the tap posted before the caller checks the result.
		ShadowLooper.idleMainLooper();
	}

	static Bitmap png(android.app.Activity activity, String path) throws Exception {
		// Pending layout and posted work run first, so the saved picture is the current state.
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			// The quality argument has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	/** The screen's colour at a place of the map (map units). */
	static int color(Bitmap screen, MapView map, float x, float y) {
		// The bitmap covers the whole decor view, so the map's window offset is added to its
		// view-local point.
		int[] at = new int[2];
		map.getLocationInWindow(at);
		PointInfo p = map.fromLocation(new Location(x, y));
		return screen.getPixel(at[0] + Math.round(p.getX()), at[1] + Math.round(p.getY()));
	}

	/** The route's blue shows along the middle of the way between two places. */
	static boolean routeDrawn(Bitmap screen, MapView map, float x1, float y1, float x2, float y2) {
		int blue = 0;
		// There are 41 samples, from 30% to 70% of the way between the two places, so the ends are
		// left out. For example, from (50,60) to (60,40) the first sample is (53,54).
		for (int i = 30; i <= 70; i++) {
			int c = color(screen, map, x1 + (x2 - x1) * i / 100, y1 + (y2 - y1) * i / 100);
			// A pixel counts as route when its blue channel exceeds its red by more than 80.
			if (Color.blue(c) - Color.red(c) > 80) {
				blue++;
			}
		}
		// More than 10 of the 41 samples must be route-coloured.
		return blue > 10;
	}
}
