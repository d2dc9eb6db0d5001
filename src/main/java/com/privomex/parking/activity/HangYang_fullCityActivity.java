/*
 * Shows an indoor map of one building with floor buttons, keyword search and route guidance to a
 * chosen point. Location fixes arrive in onReceiveLocation, which moves the position marker, jumps
 * to the user's floor after the first good fix, and passes each fix to updateNavigation. A
 * destination chosen from the search chooser or by tapping goes through searchAndShowPoi, which
 * sets destinationPoi; the next fix then requests a route, and startNavigation switches the screen
 * into navigation mode until resetNavigation runs or the user changes floor. The steps share state
 * through destinationPoi, navigating, currentLocation and poiList. Location starts in onResume,
 * after onCreate has assigned the mapView that onReceiveLocation uses, and stops in onPause.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.parking.utils.ParkingUiHelper;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.model.RMPois;
import com.jalbemex.frm.map.CompassLayer;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.POILayer;
import com.jalbemex.frm.map.RouteLayer;
import com.jalbemex.frm.map.TapPOILayer;
import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.model.RMRoute;
import com.jalbemex.frm.utils.Handlerlist;
import com.jalbemex.frm.utils.RMNavigationUtil;
import com.jalbemex.frm.utils.RMSearchPoiUtil;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.rtmap.mapdemo.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click, search-query and location listener, so each callback below reads and
 * writes the same activity fields.
 */
public class HangYang_fullCityActivity extends Activity implements View.OnClickListener,
        SearchView.OnQueryTextListener, RMLocationListener {

    private static final String EMPTY_TEXT = "";

    private SearchView searchView;
    private MapView mapView;
    /**
     * Tracks whether the location service reported a successful start, so onResume retries until
     * it does and onPause only stops a running service.
     */
    private boolean locationStarted = false;// 是否开启了定位
    private RouteLayer routeLayer; // 路径图层
    private POILayer poiLayer; // poi点图层
    private TapPOILayer tapPoiLayer;//点选poi图层
    private CompassLayer compassLayer; // 罗盘图层
    private POI destinationPoi = null; // 目的地poi点
    private RMSearchPoiUtil searchPoiUtil; // 搜索poi工具
    private RMPois searchResult; // 搜索结果集
    private RMLocation currentLocation = null; // 当前定位点
    private boolean navigating = false; // 是否开启了导航
    private String currentFloor = EMPTY_TEXT;
    private TextView backLocationView;//重新定位
    private TextView overLocationView;//结束导航
    private LinearLayout floorSelectLayout;//楼层选择
    /**
     * Holds route endpoints: [start, destination] in updateNavigation, or up to two tapped points
     * in handlePoiTapped. After searchAndShowPoi it is the same list object as the POI layer's
     * list, so clearing one clears the other.
     */
    private ArrayList<POI> poiList;
    private TextView settingButton;
    private Context context;
    private HangYang_fullCityActivity activity;
    /**
     * Floor codes ordered top to bottom; the index is shared with floorViews, mapDataNames and
     * selectedFloorIndex, so all of them must keep the same length and order.
     */
    private final String[] floorNames = {"F5","F4","F3","F2","F1","B1","B2","B3",
    };
    private final String[] mapDataNames = {EMPTY_TEXT,EMPTY_TEXT,
            EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT,
            EMPTY_TEXT,EMPTY_TEXT,EMPTY_TEXT};
    /**
     * Once true, location fixes stop forcing the map scale back to 0.2; it is cleared again when a
     * floor change reloads the map during navigation.
     */
    private boolean scaleAdjusted = false;
    private TextView[] floorViews = new TextView[floorNames.length];
    /**
     * Index into floorNames of the highlighted floor button; switchFloor and mapDataExists both
     * read it, so callers set it before calling them.
     */
    private int selectedFloorIndex = 0;
    private int selectedColor;

    /**
     * Created during field initialization on the main thread, so messages posted to it from the
     * map library are handled on the UI thread and may show toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message type 100 is handled; arg1 carries a map status code and obj, for
                // some codes, carries a text message.
                case 100:
                    // The downloading toast appears whenever the data file for the currently
                    // selected floor is not found, whatever the status code.
                    if(!mapDataExists()){
                        ParkingUiHelper.showBorderedToast(activity,"正在下载地图！");
                    }
                    int statusCode = msg.arg1;
                    Log.e("rtmap", "" + statusCode);
                    if (statusCode == 1) {
                        Log.e("rtmap", EMPTY_TEXT);
                    } else if (statusCode == 903) {
                        Log.e("rtmap", EMPTY_TEXT + (String) msg.obj);
                    } else if (statusCode == 904) {
                        // Codes 904 to 907 each log their message and show it as a toast; the
                        // other listed codes are only logged.
                        Log.e("rtmap", "地图下载成功");
                        ParkingUiHelper.showBorderedToast(activity,"地图下载成功");
                    } else if (statusCode == 905) {
                        Log.e("rtmap", "地图下载失败");
                        ParkingUiHelper.showBorderedToast(activity,"地图下载失败");
                    } else if (statusCode == 906) {
                        Log.e("rtmap", "地图更新成功");
                        ParkingUiHelper.showBorderedToast(activity,"地图更新成功");
                    } else if (statusCode == 907) {
                        Log.e("rtmap", "地图更新失败");
                        ParkingUiHelper.showBorderedToast(activity,"地图更新失败");
                    } else if (statusCode == 905) {
                        Log.e("rtmap", "地图下载失败");
                    } else if (statusCode == 2) {
                        Log.e("rtmap", "地图加载完成");
                    } else if (statusCode == 301) {
                        Log.e("rtmap", EMPTY_TEXT + (String) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searches the whole building: the floor filter is cleared, and page 1 with up to 500
        // results means the chooser normally lists every match in one dialog.
        searchPoiUtil.setPageindex(1);
        searchPoiUtil.setPagesize(500);
        searchPoiUtil.setFloor(null);
        searchPoiUtil.setKey(XunluMap.getInstance().getApiKey()).setBuildid(mapView.getBuildId()).setKeywords(query)
                .setOnSearchPoiListener(new RMSearchPoiUtil.OnSearchPoiListener() {
                    @Override
                    public void onFinished(final RMPois result) {

                        // A non-zero error code only logs; a zero code with a null list means
                        // nothing matched, so the user gets a toast instead of an empty chooser.
                        if (result.getError_code() == 0) {

                            if (result.getPoilist() == null) {
                                hideKeyboard();
                                ParkingUiHelper.showBorderedToast(activity,"您所输入的地点查找不到！！！");

                            } else {
                                // Clears the old markers before adding the new results, so the
                                // layer shows only the current search's matches.
                                poiLayer.getPoiList().clear();
                                poiLayer.destroyLayer();
                                poiLayer.addPoiList(result.getPoilist());
                                mapView.refreshMap();
                                searchResult = result;
                                hideKeyboard();
                                for (int i = 0; i < searchResult.getPoilist().size(); i++) {
                                    Log.d(EMPTY_TEXT, EMPTY_TEXT + i + " " + searchResult.getPoilist().get(i).getName());
                                }

                                // The chooser dialog is posted to the UI thread because this
                                // callback comes from the search utility and may not run there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPoiChooser();//弹出框
                                    }
                                });
                            }
                        } else {
                            Log.i("rtmap", EMPTY_TEXT +
                                    result.getError_code() + EMPTY_TEXT +
                                    result.getError_msg());

                        }
                    }
                }).searchPoi();
        // Returning false lets the SearchView also carry out its default submit behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.privomex.gangwanapp.R.id.back_img://返回
                handleBack();
                break;
            case com.privomex.gangwanapp.R.id.setting_btn://设置
                toggleFloorSelector();
                break;
            case com.privomex.gangwanapp.R.id.F5://楼层
                // Each floor button sets the shared index before switchFloor, which needs it for
                // the highlight; for example F1 gives index 4 and loads floorNames[4], "F1".
                selectedFloorIndex = 0;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case com.privomex.gangwanapp.R.id.F4://楼层
                selectedFloorIndex = 1;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case com.privomex.gangwanapp.R.id.F3://楼层
                selectedFloorIndex = 2;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case com.privomex.gangwanapp.R.id.F2://楼层
                selectedFloorIndex = 3;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case com.privomex.gangwanapp.R.id.F1://楼层
                selectedFloorIndex = 4;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case R.id.B1://楼层
                selectedFloorIndex = 5;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case R.id.B2://楼层
                selectedFloorIndex = 6;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case R.id.B3://楼层
                selectedFloorIndex = 7;
                switchFloor(floorNames[selectedFloorIndex]);
                break;
            case com.privomex.gangwanapp.R.id.backlocation://当前位置按钮
                locateCurrent();
                break;
            case com.privomex.gangwanapp.R.id.overlocation://结束导航
                resetNavigation();
                break;
            case com.privomex.gangwanapp.R.id.TF5://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
            case com.privomex.gangwanapp.R.id.TF4://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
            case com.privomex.gangwanapp.R.id.TF3://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
            case com.privomex.gangwanapp.R.id.TF2://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
            case com.privomex.gangwanapp.R.id.TF1://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
            case com.privomex.gangwanapp.R.id.TB1://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
            case com.privomex.gangwanapp.R.id.TB2://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
            case com.privomex.gangwanapp.R.id.TB3://模拟定位
                selectedFloorTag = EMPTY_TEXT;
                break;
        }
    };

    private String selectedFloorTag = EMPTY_TEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context =  this;

        // A null adapter means the device has no Bluetooth; the user is warned that location will
        // not work, but the screen still opens.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter==null){
            ParkingUiHelper.showBorderedToast(activity,"本机没有找到蓝牙硬件或驱动！，这将无法进行定位");
        }
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            ParkingUiHelper.showBorderedToast(activity,"将为您开启蓝牙进行导航！");
            // Turns Bluetooth on directly when it is off, with only the toast as notice and no
            // confirmation prompt.
            mBluetoothAdapter.enable();
        }
        poiList = new ArrayList<POI>();
        initViews();
    }

    private void hideKeyboard() {
        // Uses the SearchView's window token, so this works only after initViews has assigned
        // searchView.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    private void initViews() {
        // Views, location listener, map and layers are wired in this order; initLayers needs
        // mapView, and the tap listener further down needs the tapPoiLayer that initLayers
        // creates.
        setContentView(com.privomex.gangwanapp.R.layout.parking_hangyang_fullcity);
        settingButton = (TextView) findViewById(com.privomex.gangwanapp.R.id.setting_btn);
        settingButton.setOnClickListener(this);
        settingButton.setText(EMPTY_TEXT);
        findViewById(com.privomex.gangwanapp.R.id.back_img).setOnClickListener(this);
        overLocationView = (TextView) findViewById(com.privomex.gangwanapp.R.id.overlocation);
        overLocationView.setOnClickListener(this);
        overLocationView.setVisibility(View.GONE);
        floorSelectLayout = (LinearLayout) findViewById(com.privomex.gangwanapp.R.id.floor_select_layout);
        floorSelectLayout.setOnClickListener(this);

        selectedColor = getResources().getColor(com.privomex.gangwanapp.R.color.shoppingcart_stroke);
        final int[] allFloorId = {
                com.privomex.gangwanapp.R.id.F5, com.privomex.gangwanapp.R.id.F4, com.privomex.gangwanapp.R.id.F3,
                com.privomex.gangwanapp.R.id.F2, com.privomex.gangwanapp.R.id.F1,
                R.id.B1, R.id.B2, R.id.B3};
        for (int i = 0; i < floorViews.length; i++) {
            floorViews[i] = (TextView) findViewById(allFloorId[i]);
            floorViews[i].setOnClickListener(this);
        }
        backLocationView = (TextView) findViewById(com.privomex.gangwanapp.R.id.backlocation);
        backLocationView.setOnClickListener(this);

        // Only registers the listener here; fixes are requested later by start() in onResume.
        initLocation();

        XunluMap.getInstance().init(this);

        // 注册handler，用于更新界面
        Handlerlist.getInstance().register(handler);

        mapView = (MapView) findViewById(R.id.map_view);

        initLayers();

        mapView.startSensor();
        // 初始化地图配置
        mapView.initMapConfig(EMPTY_TEXT, EMPTY_TEXT);
        // The default floor is index 4, "F1", which gets the selected colour before any location
        // fix arrives.
        selectedFloorIndex = 4;
        floorViews[selectedFloorIndex].setBackgroundColor(selectedColor);
        searchPoiUtil = new RMSearchPoiUtil();


        searchView = (SearchView) findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        // The search icon id is looked up by name at runtime, then the icon is hidden and given
        // zero size so it takes no room in the search bar.
        int searchIconId = context.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        searchIcon.setVisibility(View.GONE);
        searchIconId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        searchIcon = (ImageView) searchView.findViewById(searchIconId);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, 0);
        searchIcon.setLayoutParams(linearParams);


        mapView.setScale(0.2f);
        // The tap callback returns the marker bitmap to draw for the tapped POI; handlePoiTapped
        // returns null while navigating.
        tapPoiLayer.setOnPOITappedListener(new TapPOILayer.OnPOITappedListener() {

            @Override
            public Bitmap onPOITapped(final POI poi) {
                return handlePoiTapped(poi);
            }
        });
        findViewById(com.privomex.gangwanapp.R.id.TF5).setOnClickListener(this);

        findViewById(com.privomex.gangwanapp.R.id.TF4).setOnClickListener(this);
        findViewById(com.privomex.gangwanapp.R.id.TF3).setOnClickListener(this);
        findViewById(com.privomex.gangwanapp.R.id.TF2).setOnClickListener(this);
        findViewById(com.privomex.gangwanapp.R.id.TF1).setOnClickListener(this);
        findViewById(com.privomex.gangwanapp.R.id.TB1).setOnClickListener(this);
        findViewById(com.privomex.gangwanapp.R.id.TB2).setOnClickListener(this);
        findViewById(com.privomex.gangwanapp.R.id.TB3).setOnClickListener(this);
    }

    private boolean mapDataExists() {
        // Builds the expected data file path under external storage from the selected floor's
        // entry in mapDataNames, so the check follows selectedFloorIndex.
        String path_zip = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/rtmap/mdata/" + mapDataNames[selectedFloorIndex];
        File zipFile = new File(path_zip);
        return zipFile.exists();
    }
    /**
     * Both navigate helpers only search for the POI and mark it as destinationPoi; the route
     * itself is requested on the next location fix in updateNavigation.
     */
    private void navigateToPoi(final POI destination) {
        searchAndShowPoi(destination.getName(), destination.getFloor());
    }

    private void navigateToPoiIndex(final String name, final int index) {
        // Uses the floor of the indexed entry in the last search result, so searchResult must
        // still hold the list the chooser was built from.
        String floor = searchResult.getPoilist().get(index).getFloor();
        searchAndShowPoi(name, floor);
    }

    private void resetNavigation() {
        poiList.clear();
        // Clearing destinationPoi stops updateNavigation from planning a new route on the next
        // fix.
        destinationPoi = null;
        poiLayer.getPoiList().clear();
        poiLayer.destroyLayer();
        routeLayer.destroyLayer();
        poiLayer.destroyLayer();
        mapView.refreshMap();
        // Restores location mode 2, undoing the mode 1 that startNavigation sets, and shows the
        // floor, setting and search controls again.
        mapView.setLocationMode(2);
        floorSelectLayout.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);
        overLocationView.setVisibility(View.GONE);
        navigating = false;
        searchView.setVisibility(View.VISIBLE);
    }

    private void handleBack() {
        // During navigation Back cancels the route instead of closing the screen; a second Back
        // then finishes.
        if (navigating) {
            resetNavigation();
        } else {
            finish();
        }
    }

    private void initLocation() {
        LocationApp.getInstance().init(getApplicationContext());
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    public void onReceiveLocation(RMLocation location) {
        // Error 0 marks a usable fix. Only the first good fix, found while currentLocation is
        // still null, schedules delayedLocate to jump to the user's floor.
        if (location.getError() == 0) {
            mapView.refreshMap();
            if (currentLocation == null) {
                currentLocation = location;
                delayedLocate();
            }
            currentLocation = location;
            updateNavigation(location);
        } else {
            // A failed fix is still stored, so later checks of currentLocation.getError() treat
            // the user as unlocated until a good fix arrives.
            this.currentLocation = location;
            Log.i(EMPTY_TEXT, "parking reveivelocation errinfo" + location.getErrorInfo());
            // Until scaleAdjusted is set, each fix with scale above 0.21 snaps it to 0.2; for
            // example a scale of 0.5 becomes 0.2, and the next fix sees 0.2 and sets the flag,
            // leaving later zooms alone.
            if (!scaleAdjusted) {
                if (mapView.getScale() > 0.21f) {
                    mapView.setScale(0.2f);
                } else {
                    scaleAdjusted = true;
                }
            }
        }
        // The marker is updated for both good and failed fixes, after navigation handling has had
        // a chance to reload the map.
        mapView.setMyCurrentLocation(location);

    }

    private void delayedLocate() {
        ParkingUiHelper.showBorderedToast(activity,"正在定位中……");
        // Waits one second on a background thread, then calls locateCurrent on the UI thread
        // because it changes views; if the sleep is interrupted, no floor jump happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locateCurrent();
                        }
                    });
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void initLayers() {
        tapPoiLayer = new TapPOILayer(mapView);
        compassLayer = new CompassLayer(mapView);
        poiLayer = new POILayer(mapView);
        Bitmap poiIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.da_marker_red);
        poiLayer.setPoiIcon(poiIcon);

        Bitmap startIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.da_marker_start);
        Bitmap endIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.da_marker_finish);
        // The finish icon is passed for both of the last two marker slots.
        routeLayer = new RouteLayer(mapView, startIcon, endIcon, endIcon);
        // Layers are added in the order tap, route, POI, compass; resetNavigation and
        // searchAndShowPoi clear these instances rather than creating new ones.
        mapView.addMapLayer(tapPoiLayer);
        mapView.addMapLayer(routeLayer);
        mapView.addMapLayer(poiLayer);
        mapView.addMapLayer(compassLayer);
        mapView.refreshMap();
    }

    private void startNavigation(RMRoute routes) {
        // Tap and search markers are cleared so only the route is shown, and the navigating flag
        // stops further route requests from updateNavigation.
        tapPoiLayer.destroyLayer();
        navigating = true;
        poiLayer.destroyLayer();
        routeLayer.setNavigatePoints(routes.getPointlist());
        mapView.refreshMap();
        mapView.setScale(0.2f);
        // Location mode 1 is used while navigating; resetNavigation switches back to mode 2.
        mapView.setLocationMode(1);

        floorSelectLayout.setVisibility(View.GONE);
        settingButton.setVisibility(View.GONE);
        overLocationView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    private void updateNavigation(RMLocation location) {
        // 对地图进行初始化
        if (!scaleAdjusted) {
            if (mapView.getScale() > 0.21f) {
                mapView.setScale(0.2f);
            } else {
                scaleAdjusted = true;
            }
        }

        // 如果处于导航状态且定位到其他楼层则重新规划路线
        if (navigating
                && (!location.getBuildID().equals(mapView.getBuildId()) || !mapView
                .getFloor().equals(location.getFloor()))) {
            scaleAdjusted = false;
            poiList.clear();
            poiLayer.destroyLayer();
            routeLayer.destroyLayer();
            navigating = false;
            mapView.reset();
            mapView.initMapConfig(location.getBuildID(), location.getFloor());
            mapView.refreshMap();
        }

        // 未处于导航状态且有目的地则开启路径规划
        if (!navigating && destinationPoi != null) {
            // The start point is built from the fix's coordinates, floor and building, so the
            // route always begins at the user's latest position.
            final POI startPoint = new POI();
            startPoint.setX(location.getX());
            startPoint.setY(location.getY());
            startPoint.setFloor(location.getFloor());
            startPoint.setBuildId(location.getBuildID());
            Log.d(EMPTY_TEXT, EMPTY_TEXT + startPoint.getFloor() + " " + destinationPoi.getFloor());
            this.poiList.clear();
            this.poiList.add(startPoint);
            if (destinationPoi != null) {
                this.poiList.add(destinationPoi);
            }
            // 开启路径规划
            if (poiList.size() >= 2) {
                hideKeyboard();
                RMNavigationUtil.requestNavigation(XunluMap.getInstance()
                        .getApiKey(), mapView.getBuildId(), startPoint, destinationPoi, poiList, true,
                        new RMNavigationUtil.OnNavigationListener() {

                            @Override
                            public void onFinished(RMRoute route) {
                                // A failed route reply is ignored; the next fix sends another
                                // request because navigating is still false.
                                if (route.getError_code() == 0) {
                                    startNavigation(route);
                                }
                            }

                        });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!locationStarted) {
            // start() reports success; while it returns false, every onResume tries again and
            // shows a toast.
            locationStarted = LocationApp.getInstance().start();
            if (!locationStarted) {
                ParkingUiHelper.showBorderedToast(activity,EMPTY_TEXT);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationStarted) {
            // The flag is cleared before stopping, so the next onResume starts location again.
            locationStarted = false;
            LocationApp.getInstance().stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes map layers and unregisters the handler and location listener so map-status
        // messages and fixes stop reaching this destroyed activity.
        mapView.clearMapLayer();
        // 注销handler
        Handlerlist.getInstance().remove(handler);
        locationStarted = false;
        LocationApp.getInstance().unRegisterLocationListener(this);
    }

    private void showPoiChooser() {
        // Each label joins a result's name and floor, and the list keeps searchResult's order, so
        // a dialog index maps straight back to searchResult.
        String[] poiNames = new String[searchResult.getPoilist().size()];
        for (int i = 0; i < poiNames.length; i++) {
            POI poi = searchResult.getPoilist().get(i);
            poiNames[i] = poi.getName() + EMPTY_TEXT
                    + poi.getFloor() + EMPTY_TEXT;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog title and the click handling both depend on having a good fix: with one, the
        // user confirms a destination first; without one, the POI is just searched and shown.
        if (currentLocation != null && currentLocation.getError() == 0) {
            builder.setTitle("选择终点地址进行导航");
        } else {
            builder.setTitle(EMPTY_TEXT);
        }
        builder.setItems(poiNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                final POI poi = searchResult.getPoilist().get(index);
                if (currentLocation != null && currentLocation.getError() == 0) {
                    confirmDestination(poi.getName(), index);
                    dialog.dismiss();
                } else {
                    navigateToPoiIndex(poi.getName(), index);
                }
            }
        });
        builder.setCancelable(true);
        // The neutral button has no listener, so tapping it only dismisses the dialog.
        builder.setNeutralButton(EMPTY_TEXT, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void confirmDestination(final String name, final int i) {
        // Shows the user's current floor and the target's floor before starting; navigation begins
        // only when the user confirms.
        String messageTitle = String.format("您的目的地是：%s", name);
        String messageBody = String.format("您当前所在是：%s，目标楼层是：%s，\r请按导航路线走",
                currentLocation.getFloor(),
                searchResult.getPoilist().get(i).getFloor());

        DialogHelper.showDialog(context, messageTitle, messageBody, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears any earlier destination first, so updateNavigation cannot plan a
                        // route to the old point before the new search returns.
                        destinationPoi = null;
                        navigateToPoiIndex(name, i);
                    }
                });
    }

    private Bitmap handlePoiTapped(final POI poi) {
        Bitmap icon = null;
        // While navigating, taps are ignored and no marker bitmap is returned.
        if (!navigating) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_poi);
            // With a good fix, a tap asks for confirmation and then routes from the user's
            // position like a search result.
            if(currentLocation != null && currentLocation.getError() == 0){
                String message = String.format("你的起点在%s楼，终点在%s楼：%s，点击“确定”进入导航", currentLocation.getFloor(), poi.getFloor(), poi.getName());
                DialogHelper.showConfirmDialog(context,EMPTY_TEXT, message,
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hideKeyboard();
                                navigateToPoi(poi);
                            }
                        },
                        EMPTY_TEXT,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hideKeyboard();
                            }
                        });
            }else{
                // Without a fix, taps collect points: the second tap requests a route between the
                // two taps, and its reply draws the route and empties the list.
                poiList.add(poi);
                if(poiList.size() == 2){
                    RMNavigationUtil.requestNavigation(XunluMap.getInstance().getApiKey(),mapView.getBuildId() , poiList.get(0), poiList.get(1),
                            null, true, new RMNavigationUtil.OnNavigationListener() {
                                @Override
                                public void onFinished(RMRoute route) {
                                    if (route.getError_code() == 0) {
                                        routeLayer.setNavigatePoints(route.getPointlist());
                                    }
                                    poiList.clear();
                                    mapView.refreshMap();
                                }
                            });
                }
                // If a third tap arrives before the reply, the list reaches three and is emptied,
                // so the next tap starts a new pair.
                if(poiList.size() > 2){
                    poiList.clear();
                }
            }
        }
        return icon;
    }

    private RMLocation createMockLocation() {
        final RMLocation demoLocation = new RMLocation();
        demoLocation.setError(0);
        demoLocation.setX(200);
        demoLocation.setY(150);
        demoLocation.setFloor(selectedFloorTag);
        demoLocation.setBuildID(EMPTY_TEXT);
        return demoLocation;
    }

    private void switchFloor(String floor) {
        currentFloor = floor;
        // Resets every floor button to white and then highlights selectedFloorIndex, so callers
        // must set the index before calling.
        for (int i = 0; i < floorNames.length; i++) {
            floorViews[i].setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        floorViews[selectedFloorIndex].setBackgroundColor(selectedColor);
        // Reloads the map for the given floor name and resets the scale to 0.2; the highlight and
        // the loaded floor come from separate inputs.
        mapView.initMapConfig(EMPTY_TEXT, floor);
        mapView.setScale(0.2f);
    }

    private void locateCurrent() {
        if (currentLocation != null && currentLocation.getError() == 0) {
            // Finds the fix's floor in floorNames; for example "B2" gives index 6. If the floor is
            // not in the list, the old index and highlight stay while the map still switches to
            // the fix's floor.
            for (int i = 0; i < floorNames.length; i++) {
                if (currentLocation.getFloor().equals(floorNames[i])) {
                    selectedFloorIndex = i;
                    break;
                }
            }
            switchFloor(currentLocation.getFloor());
        }
    }

    private void searchAndShowPoi(final String name, final String floor) {
        // Looks up the name on one floor. The page index and size are not set here, so they are
        // left as the shared search utility already has them.
        searchPoiUtil.setKey(XunluMap.getInstance().getApiKey()).setBuildid(EMPTY_TEXT).setFloor(floor)
                .setKeywords(name).setOnSearchPoiListener(new RMSearchPoiUtil.OnSearchPoiListener() {
            @Override
            public void onFinished(RMPois result) {
                if (result.getError_code() == 0) {
                    poiList.clear();
                    // From here poiList is the layer's own list object, which is why the clears
                    // below also empty the layer's points.
                    poiList = poiLayer.getPoiList();
                    if (result.getPoilist() == null) {
                        Log.d(EMPTY_TEXT, "parking search result.getPoilist()  == null");
                    } else if (result.getPoilist().size() > 0) {
                        for (int i = 0; i < result.getPoilist().size(); i++) {

                            // Only an exact name match counts; if several match, each one replaces
                            // the last, so the final match becomes destinationPoi and the only
                            // marker.
                            if (result.getPoilist().get(i).getName().equals(name)) {
                                destinationPoi = result.getPoilist().get(i);
                                poiList.clear();
                                poiLayer.destroyLayer();
                                routeLayer.destroyLayer();
                                // Setting navigating to false with destinationPoi set makes the
                                // next location fix request a route in updateNavigation.
                                navigating = false;
                                mapView.addMapLayer(poiLayer);
                                poiLayer.destroyLayer();
                                poiLayer.addPoi(result.getPoilist().get(i));
                                mapView.refreshMap();
                            }
                        }
                    }
                } else {
                    Log.i(EMPTY_TEXT, EMPTY_TEXT + result.getError_code()
                            + EMPTY_TEXT + result.getError_msg());
                }
            }
        });
        searchPoiUtil.searchPoi();
    }

    private void toggleFloorSelector() {
        // Switches only between GONE and VISIBLE; if the layout is INVISIBLE, a click leaves it
        // unchanged.
        if (floorSelectLayout.getVisibility() == View.GONE) {
            floorSelectLayout.setVisibility(View.VISIBLE);
            settingButton.setText(EMPTY_TEXT);
        } else if (floorSelectLayout.getVisibility() == View.VISIBLE) {
            floorSelectLayout.setVisibility(View.GONE);
            settingButton.setText(EMPTY_TEXT);
        }
    }
}
