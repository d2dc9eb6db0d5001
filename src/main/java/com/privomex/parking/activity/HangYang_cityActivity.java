/*
 * Shows an indoor map for the area passed in the intent, searches it for a point of interest whose
 * name matches a keyword, marks that point, and routes to it from the device's reported position.
 * onCreate normalizes the keyword, registers for location fixes and map status messages, builds
 * the route and compass layers, and starts the first search, whose callback fills destinationPoi.
 * Each fix goes from onReceiveLocation into updateLocation, which reloads the map when building or
 * floor changes and, once a destination is known and no route is active, requests navigation.
 * onResume and onPause start and stop positioning, guarded by locationStarted, and onDestroy
 * unregisters both listeners.
 */
package com.privomex.parking.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.model.RMPois;
import com.jalbemex.frm.map.CompassLayer;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.POILayer;
import com.jalbemex.frm.map.RouteLayer;
import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.model.RMRoute;
import com.jalbemex.frm.utils.Handlerlist;
import com.jalbemex.frm.utils.RMNavigationUtil;
import com.jalbemex.frm.utils.RMSearchPoiUtil;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.rtmap.mapdemo.R;

import java.util.ArrayList;

public class HangYang_cityActivity extends Activity implements View.OnKeyListener, RMLocationListener {

	private MapView 		mapView;
	private RouteLayer 		routeLayer;
	private CompassLayer 	compassLayer;

	private POILayer 		poiLayer = null;
	private RMSearchPoiUtil searchPoiUtil;

	/**
	 * Holds the boolean that start() returned, so a failed start stays false and onResume tries
	 * again on the next resume, while onPause only stops positioning that really started.
	 */
	private boolean 		locationStarted = false;
	/**
	 * Set only when a route result with error code 0 has been drawn; while true, updateLocation
	 * sends no new route request until a building or floor change resets it.
	 */
	private boolean 		navigating 		= false;
	private ArrayList<POI> 	routePoints;

	private TextView 		info1View;
	private TextView 		info2View;
	/**
	 * Null until a search result matches the keyword; while null, every location fix repeats the
	 * search.
	 */
	private POI 			destinationPoi 	= null;

	private String 			searchKeyword;
	/**
	 * Starts as the full area extra and is cut to two characters before it is used as the map
	 * floor and the search floor.
	 */
	private String 			areaName 		= "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		MapView.ZOOM_MAX = 0.6f;
		MapView.ZOOM_MIN = 0.04f;
		setContentView(R.layout.map_navigation);
		info1View = (TextView) findViewById(R.id._info1);
		info2View = (TextView) findViewById(R.id._info2);
		String area=getIntent().getStringExtra("area");

		searchKeyword=getIntent().getStringExtra("search_context");
		// Keeps only the text after the first hyphen, so "B2-0015" becomes "0015".
		if(searchKeyword.contains("-")) {
			searchKeyword.indexOf("-");
			searchKeyword=searchKeyword.substring(searchKeyword.indexOf("-")+1,searchKeyword.length());

		}

		// An all-digit keyword is parsed and printed again to drop leading zeros ("0015" becomes
		// "15"), matching how searchPoi normalizes numeric POI names before it compares them.
		if(isNumeric(searchKeyword)){
			Log.d("","sggw search city "+searchKeyword+" area:"+area+":"+Integer.parseInt(searchKeyword));
			searchKeyword=""+Integer.parseInt(searchKeyword); //impl removing leading zero
		}
		areaName = area;
		// floorName keeps the full area value, before areaName is shortened below.
		floorName = areaName;

		initLocation();
		Handlerlist.getInstance().register(messageHandler);
		XunluMap.getInstance().init(this);
		mapView = (MapView) findViewById(R.id.map_view);
		initLayers();
		mapView.startSensor();
		routePoints = new ArrayList<POI>();
		//构造当前楼层信息
		if(areaName.length()>2)
			areaName = areaName.substring(0,2);

		//建筑ID为空只显示某个楼层的地图。
		mapView.initMapConfig("", areaName);
		mapView.setScale(0.2f);
		// The POI layer is created here but added to the map only when a search result matches.
		poiLayer = new POILayer(mapView);
		poiLayer.setPoiIcon(BitmapFactory.decodeResource(getResources(), R.drawable.da_marker_finish));
		searchPoiUtil = new RMSearchPoiUtil();
		searchPoi();
		// The B1, B2 and B3 buttons set the same preset positions as keys 1 to 3 in onKeyUp; they
		// only change the fields that buildLocation reads.
		findViewById(R.id.B1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floorName = "";
				locationX = 50;
				locationY = 50;
			}
		});

		findViewById(R.id.B2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floorName = "";
				locationX = 150;
				locationY = 50;
			}
		});
		findViewById(R.id.B3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				floorName = "";
				locationX = 200;
				locationY = 50;
			}
		});
		findViewById(R.id.BUG).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				debugVisible = !debugVisible;
			}
		});
		// Visibility of the debug views is decided once here, from the value debugVisible has at
		// creation.
		if(!debugVisible) {
			findViewById(R.id.debug1).setVisibility(View.GONE);
			findViewById(R.id.debug2).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the map layers first, then detaches this activity from the message list and from
		// location updates.
		mapView.clearMapLayer();
		Handlerlist.getInstance().remove(messageHandler);
		locationStarted = false;
		LocationApp.getInstance().unRegisterLocationListener(this);
	}
	private Context context;
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				{
					int statusCode = msg.arg1;
					Log.e("rtmap",""+statusCode);
					if (statusCode == 1) {
						Log.e("rtmap","");
					}else if(statusCode == 903){
						Log.e("rtmap",""+(String)(msg.obj));
					}else if(statusCode == 904){
						Log.e("rtmap","地图下载成功");
						Toast.makeText(getApplicationContext(),"地图下载成功", Toast.LENGTH_SHORT).show();
					}else if(statusCode == 905){
						Log.e("rtmap","地图下载失败");
						Toast.makeText(getApplicationContext(),"地图下载失败", Toast.LENGTH_SHORT).show();
					}else if(statusCode == 906){
						Log.e("rtmap","地图更新成功");
						Toast.makeText(getApplicationContext(),"地图更新成功", Toast.LENGTH_SHORT).show();
					}else if(statusCode == 907){
						Log.e("rtmap","地图更新失败");
						Toast.makeText(getApplicationContext(),"地图更新失败", Toast.LENGTH_SHORT).show();
					}else if(statusCode == 905){
						Log.e("rtmap","地图下载失败");
					}else if(statusCode == 2){
						Log.e("rtmap","地图加载完成");
					}else if(statusCode == 301){
						Log.e("rtmap",""+(String)(msg.obj));
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Becomes true once the map scale is at or below 0.21; until then each fix forces the scale
	 * back to 0.2. A building or floor change clears it again.
	 */
	private boolean scaleAdjusted = false;

	private int locationX = 50;
	private int locationY = 50;
	/**
	 * Each D-pad press moves the preset position by this amount; for example UP takes locationY
	 * from 50 to 44.
	 */
	private int moveStep = 6;
	private boolean debugVisible = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: {
			locationY -=  moveStep;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			locationY +=  moveStep;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			locationX -=  moveStep;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			locationX +=  moveStep;
			break;
		}
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}



	private String floorName = "";


	private void updateLocation(RMLocation location)
	{
		// Shows the map's building and floor above the location's, so a mismatch between them can
		// be seen on screen.
		info1View.setText(mapView.getBuildId() + " " + mapView.getFloor());
		info2View.setText(location.getBuildID() + " " + location.getFloor());
		Log.d("", location.getBuildID() + " " + mapView.getBuildId() + " " + mapView.getFloor() + " " + location.getFloor());

		// On the first fix a scale of, say, 0.5 is set to 0.2; the next fix sees 0.2 and sets the
		// flag, so later user zooming is left alone.
		if (!scaleAdjusted) {
			if(mapView.getScale()>0.21f)
				mapView.setScale(0.2f);
			else
				scaleAdjusted = true;
		}
		if(destinationPoi == null)
			searchPoi();

		// When the fix is on a different building or floor, the route, marker and navigating flag
		// are cleared and that floor's map is loaded, so the block below can request a fresh route
		// in the same call.
		if (!location.getBuildID().equals(mapView.getBuildId()) || !mapView.getFloor().equals(location.getFloor())) {
			scaleAdjusted = false;
			routePoints.clear();
			poiLayer.destroyLayer();
			routeLayer.destroyLayer();
			navigating = false;
			mapView.reset();
			mapView.initMapConfig(location.getBuildID(), location.getFloor());
			mapView.refreshMap();
		}
		if(!navigating && destinationPoi != null) {
			// The route start is built from the current fix; routePoints then holds exactly the
			// start and the destination.
			POI poi = new POI();
			poi.setX(location.getX());
			poi.setY(location.getY());
			poi.setFloor(location.getFloor());
			poi.setBuildId(location.getBuildID());

			Log.d("", poi.getFloor() + " " + destinationPoi.getFloor());

			routePoints.clear();
			routePoints.add(poi);
			if (destinationPoi != null)
				routePoints.add(destinationPoi);
			if (routePoints.size() >= 2)
				RMNavigationUtil.requestNavigation(XunluMap.getInstance().getApiKey(), mapView.getBuildId(), poi, destinationPoi, routePoints, true, new RMNavigationUtil.OnNavigationListener() {
					@Override
					public void onFinished(RMRoute result) {
						if (result.getError_code() == 0) {
							navigating = true;
							poiLayer.destroyLayer();
							routeLayer.setNavigatePoints(result.getPointlist());
							mapView.refreshMap();
							mapView.setScale(0.2f);
							mapView.setLocationMode(1);//跟随模式
						}
					}
				});
		}
	}

	/**
	 * Returns true only for a non-empty string in which every character passes Character.isDigit:
	 * "" and "1a" give false, "012" gives true.
	 */
	public static boolean isNumeric(String str){
		boolean flag = false;
		if(str.length()==0){
			return flag; // an empty string is not a number
		}
		for(int i=0;i<str.length();i++){
			System.out.println(str.charAt(i));
			if(Character.isDigit(str.charAt(i))){
			}else{
				return flag;
			}
		}
		flag = true;
		return flag;
	}

	/**
	 * 核心, 执行搜索poi操作
	 */
	private void searchPoi() {
		// Searches with an empty building ID, the shortened area as floor and the normalized
		// keyword; the listener is set before searchPoi() starts the search.
		searchPoiUtil.setKey(XunluMap.getInstance().getApiKey()).setBuildid("").setFloor(areaName).setKeywords(searchKeyword).setOnSearchPoiListener(new RMSearchPoiUtil.OnSearchPoiListener() {
			@Override
			public void onFinished(RMPois result) {
				if (result.getError_code() == 0) {
					if(result.getPoilist()==null){
						Log.d("","sggw search result.getPoilist()  == null");
						return;
					}
					if (result.getPoilist().size() > 0) {
						for (int i = 0; i < result.getPoilist().size(); i++) {
							String comparedName;
							String poiname = result.getPoilist().get(i).getName();
							// Numeric POI names lose leading zeros the same way as the keyword, so
							// a POI named "007" matches the keyword "7".
							if(isNumeric(poiname)) {
								int poiNumber=Integer.parseInt(result.getPoilist().get(i).getName());
								comparedName=""+poiNumber;
							}else{
								comparedName=result.getPoilist().get(i).getName();
							}
							// Every matching POI is handled; since the layer is cleared before
							// each addPoi, the last match in the list becomes the destination and
							// the only marker.
							if(comparedName.equals(searchKeyword)) {


								destinationPoi = result.getPoilist().get(i);
								mapView.addMapLayer(poiLayer);
								poiLayer.destroyLayer();
								poiLayer.addPoi(result.getPoilist().get(i));
								mapView.refreshMap();
							}
						}
					}
				} else {
					// On a search error the code and message are shown in the second info line.
					info2View.setText("" + result.getError_code() + "" + result.getError_msg());
					Log.i("", "" + result.getError_code() + "" + result.getError_msg());
				}
			}
		});
		//之后开始搜索
		searchPoiUtil.searchPoi();
	}

	/**
	 * 初始化地图图层
	 */
	private void initLayers() {
		Bitmap startIcon,endIcon;
		startIcon=BitmapFactory.decodeResource(getResources(),R.drawable.da_marker_start);
		endIcon=BitmapFactory.decodeResource(getResources(), R.drawable.da_marker_finish);
		// The end icon is passed for both of the last two icon parameters.
		routeLayer = new RouteLayer(mapView, startIcon, endIcon, endIcon);
		compassLayer = new CompassLayer(mapView);
		mapView.addMapLayer(routeLayer);
		mapView.addMapLayer(compassLayer);
		mapView.refreshMap();
	}


	private void initLocation() {
		LocationApp.getInstance().init(getApplicationContext());
		// Only registers this activity as listener; positioning itself is started in onResume.
		LocationApp.getInstance().registerLocationListener(this);
	}


	/**
	 * Builds a synthetic fix with error 0 and an empty building ID from the preset position fields
	 * and floorName.
	 */
	private RMLocation buildLocation() {
		RMLocation location = new RMLocation();
		location.setError(0);
		location.setX(locationX);
		location.setY(locationY);
		location.setFloor(floorName);
		location.setBuildID("");
		return location;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public void onReceiveLocation(RMLocation location) {
		// A fix with error 0 updates the map and route; any other fix shows its error text and
		// still applies the same scale step. Both paths hand the fix to the map's location marker.
		if (location.getError() == 0) {

			mapView.refreshMap();
			info1View.setText(""+ location.getCoordX() + ""
					+ location.getCoordY());
			updateLocation(location);
		} else {
			info1View.setText("" + location.getErrorInfo());
			Log.i("", "sggw reveivelocation errinfo" + location.getErrorInfo());
			if (!scaleAdjusted) {
				if(mapView.getScale()>0.21f)
					mapView.setScale(0.2f);
				else
					scaleAdjusted = true;
			}
		}
		mapView.setMyCurrentLocation(location);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key 9 and key 0 set and clear the debug flag, keys 1 to 3 set the same preset positions
		// as the buttons, and key 4 reruns the search with the settings set in searchPoi.
		switch (keyCode) {
		case KeyEvent.KEYCODE_9: {
			debugVisible = true;
			break;
		}
		case KeyEvent.KEYCODE_1: {
			floorName = "";
			locationX = 50;
			locationY = 50;
			break;
		}
		case KeyEvent.KEYCODE_2: {
			floorName = "";
			locationX = 150;
			locationY = 50;
			break;
		}
		case KeyEvent.KEYCODE_3: {
			floorName = "";
			locationX = 200;
			locationY = 50;
			break;
		}
		case KeyEvent.KEYCODE_4: {
			searchPoiUtil.searchPoi();
			break;
		}
		case KeyEvent.KEYCODE_0: {
			debugVisible = false;
			break;
		}


		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationStarted) {
			locationStarted = false;
			LocationApp.getInstance().stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!locationStarted) {
			locationStarted = LocationApp.getInstance().start();
			// A failed start shows a toast and leaves locationStarted false, so the next resume
			// tries again.
			if (!locationStarted)
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}
}
