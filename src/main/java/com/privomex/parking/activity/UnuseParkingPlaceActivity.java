/*
 * Shows free parking space counts for up to three floors and the map of the selected floor.
 * onCreate inflates the layout, adds UnuseFloorFragment and calls loadFloors. The fragment builds
 * three tabs and fills the activity's progressViews and progressTexts. loadFloors sorts the
 * returned floors into three slots by a digit in the floor name, copies them into parkingInfos,
 * loads floor 0 and draws each tab's ring through updateProgress. A tab switch calls loadFloorData
 * with the tab index, which fetches that floor's area counts and map image.
 */
package com.privomex.parking.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.parking.entity.AreaData;
import com.privomex.parking.entity.UnuseParkingInfo;
import com.privomex.parking.utils.SgLog;
import com.privomex.parking.view.AnimTabsView;
import com.privomex.parking.view.RoundProgressView;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UnuseParkingPlaceActivity extends FragmentActivity implements View.OnClickListener{

    private final String logTag = "sggw UnuseParkingPlaceActivity";

    //停车场信息列表
    private List<UnuseParkingInfo> parkingInfos = new ArrayList<>();

    /**
     * Three slots filled by a digit in the floor name: 1 goes to slot 0, 2 to slot 1 and 3 to slot
     * 2. It stays null until a response holds at least one floor.
     */
    private UnuseParkingInfo[] floorInfos;

    /**
     * Per-tab label and ring, created by the fragment's initTabs and indexed the same way as
     * parkingInfos.
     */
    private TextView[] progressTexts;
    private RoundProgressView[] progressViews;

    private Context context;

    private ImageView floorMapView;

    private BitmapUtils bitmapUtils;

    /**
     * Area entries from every loadFloorData response are appended here. Nothing in this class
     * clears the list, so each tab switch adds more entries.
     */
    private List<AreaData> areaDataList = new ArrayList<>();

    /**
     * Reused matrix; after each map load the map view's current matrix is copied into it.
     */
    private Matrix imageMatrix = new Matrix();

    /**
     * Reads parkingInfos by tab index for up to three tabs. It needs the fragment's initTabs to
     * have run; tabs without a matching non-null entry are left as they are.
     */
    private void updateProgress(){
        for (int i = 0; i < progressTexts.length && i < parkingInfos.size(); i++){
            UnuseParkingInfo unuseParkingInfo = parkingInfos.get(i);
            if (unuseParkingInfo == null)
                continue;
            progressTexts[i].setVisibility(View.VISIBLE);
            progressTexts[i].setText(unuseParkingInfo.parkName + unuseParkingInfo.floorName);
            // Both counts arrive as strings, and parseInt throws on non-numeric text. Example:
            // total 200 and free 50 give max 200, progress 150 and 50 shown as free.
            int total_num = Integer.parseInt(unuseParkingInfo.totalSpaceNum);
            int free_num = Integer.parseInt(unuseParkingInfo.freeSpaceNum);
            int used_num = total_num - free_num;
            SgLog.logPair(logTag, "used_num:" + used_num + " totalSpaceNum num:" + total_num);
            progressViews[i].setMax(total_num);
            progressViews[i].setProgress(used_num);
            progressViews[i].setLess(free_num);
        }
    }

    /**
     * An index past the end of parkingInfos, or a null slot, returns without a request, so a tab
     * with no floor does nothing. Otherwise it asks for that floor's areas by floorId.
     */
    private void loadFloorData(int floorIndex){
        if (floorIndex >= parkingInfos.size() || parkingInfos.get(floorIndex) == null)
            return;
        UnuseParkingInfo unuseParkingInfo = parkingInfos.get(floorIndex);
        String url = ApiUrls.KEYTOP_FREE_SPACE_NUM_URL;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("floorId", unuseParkingInfo.floorId);
        HttpUtil.doGetAsync(this, url, paramsMap, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                SgLog.logPair(logTag, response);
                JSONObject resultJobj = JSON.parseObject(response);
                JSONArray areadataJarray = resultJobj.getJSONArray("areadata");
                // Each areadata element becomes one AreaData. If the key is missing, fastjson
                // returns null and the size() call throws.
                for (int i = 0; i < areadataJarray.size(); i++){
                    AreaData areaData = new AreaData();
                    areaData.parkId = areadataJarray.getJSONObject(i).getString("parkId");
                    areaData.parkName = areadataJarray.getJSONObject(i).getString("parkName");
                    areaData.floorId = areadataJarray.getJSONObject(i).getString("floorId");
                    areaData.floorName = areadataJarray.getJSONObject(i).getString("floorName");
                    areaData.areaId = areadataJarray.getJSONObject(i).getString("areaId");
                    areaData.areaName = areadataJarray.getJSONObject(i).getString("areaName");
                    areaData.freeSpaceNum = areadataJarray.getJSONObject(i).getString("freeSpaceNum");
                    areaData.totalSpaceNum = areadataJarray.getJSONObject(i).getString("totalSpaceNum");
                    areaDataList.add(areaData);
                }
                // The view starts INVISIBLE in initView and becomes visible with the first map.
                // Only the first mapdata element is used, and BitmapUtils loads the image from its
                // floorMap value.
                floorMapView.setVisibility(View.VISIBLE);
                JSONArray mapJarray = resultJobj.getJSONArray("mapdata");
                bitmapUtils.display(floorMapView, mapJarray.getJSONObject(0).getString("floorMap"));
                // Copies the view's current image matrix into the reused imageMatrix and applies
                // it back to the view.
                imageMatrix.set(floorMapView.getImageMatrix());
                floorMapView.setImageMatrix(imageMatrix);
            }
        });
    }

    /**
     * Requests every floor, with no parameters.
     */
    private void loadFloors(){
        String url = ApiUrls.KEYTOP_FREE_SPACE_ALL_URL;
        HttpUtil.doGetAsync(this, url, (HashMap<String, String>) null, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                SgLog.logPair(logTag, "GET_EMPTY_PARKING_URL " + response);
                JSONObject jobj = JSON.parseObject(response);
                JSONArray jarray = jobj.getJSONArray("floordata");
                int count = jarray.size();
                // floorInfos is allocated only when the array has entries. With an empty array the
                // copy loop below stops at its first test, before floorInfos.length is read.
                if (count > 0){
                    floorInfos = new UnuseParkingInfo[3];
                }
                for (int i = 0; i < jarray.size(); i++){
                    UnuseParkingInfo info = new UnuseParkingInfo();
                    info.parkId = jarray.getJSONObject(i).getString("parkId");
                    info.parkName = jarray.getJSONObject(i).getString("parkName");
                    info.floorId = jarray.getJSONObject(i).getString("floorId");
                    info.floorName = jarray.getJSONObject(i).getString("floorName");
                    info.areaName = jarray.getJSONObject(i).getString("areaName");
                    info.freeSpaceNum = jarray.getJSONObject(i).getString("freeSpaceNum");
                    info.totalSpaceNum = jarray.getJSONObject(i).getString("totalSpaceNum");

                    SgLog.logPair(logTag, "parkId " + info.parkId);
                    SgLog.logPair(logTag, "parkName " + info.parkName);
                    SgLog.logPair(logTag, "floorId " + info.floorId);
                    SgLog.logPair(logTag, "floorName " + info.floorName);
                    SgLog.logPair(logTag, "areaId " + info.areaId);
                    SgLog.logPair(logTag, "areaName " + info.areaName);
                    SgLog.logPair(logTag, "freeSpaceNum " + info.freeSpaceNum);
                    SgLog.logPair(logTag, "totalSpaceNum " + info.totalSpaceNum);
                    // Digits are checked in the order 1, 2, 3 and the first match wins, so a name
                    // holding both 1 and 3 goes to slot 0. A later floor with the same digit
                    // replaces an earlier one, and a name with none of these digits is dropped.
                    if (info.floorName.contains("1")){
                        floorInfos[0] = (info);
                    }else if (info.floorName.contains("2")){
                        floorInfos[1] = info;
                    }else if (info.floorName.contains("3")){
                        floorInfos[2] = info;
                    }
                }

                // Takes the first count slots in order, at most three. Floors must fill slots 0
                // to count-1 without gaps; a gap adds null.
                for (int i = 0; i < jarray.size() && i < floorInfos.length; i++){
                    // Example: with four floors returned, min(4, 3) = 3 entries are added, one per
                    // tab.
                    parkingInfos.add(floorInfos[i]);
                }
                // updateProgress reads progressTexts, so the fragment's views must already exist
                // by the time this response arrives.
                loadFloorData(0);
                updateProgress();
            }
        });
    }

    /**
     * The map stays invisible until loadFloorData shows it.
     */
    private void initView(){
        setContentView(R.layout.parking_unuse_parking_place);
        findViewById(R.id.back_img).setOnClickListener(this);
        floorMapView = (ImageView)findViewById(R.id._floor_map);
        floorMapView.setVisibility(View.INVISIBLE);
        bitmapUtils = new BitmapUtils(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Saved fragments are not restored; a new fragment is added below on every create.
        super.onCreate(null);
        context = this;

        // The fragment transaction's commit runs later on the main thread, so initTabs runs after
        // onCreate returns. loadFloors only sends a request here; its callback is the part that
        // later needs the tabs.
        initView();

        //加载Fragment
        getSupportFragmentManager().beginTransaction().add(R.id._fragment, new UnuseFloorFragment()).commit();

        //加载台停车场楼层数据.
        loadFloors();
    }
    /**
     * Inner, non-static fragment, so it can write the activity's progressViews and progressTexts;
     * the lint check for such fragments is suppressed.
     */
    @SuppressLint("ValidFragment")
    class UnuseFloorFragment extends Fragment {

        public UnuseFloorFragment(){}
        private AnimTabsView tabsView;

        /**
         * Adds three unlabeled tabs and takes the ring and label from each tab view by id. The
         * rings start at zero with the parking colors, and the labels stay invisible until
         * updateProgress fills them. A tab change calls loadFloorData with the new index.
         */
        private void initTabs(View rootView){
            tabsView = (AnimTabsView) rootView.findViewById(R.id.publiclisten_tab);
            tabsView.addTab("");
            tabsView.addTab("");
            tabsView.addTab("");
            progressViews = new RoundProgressView[3];
            progressViews[0] = ((RoundProgressView)tabsView.getTabView(0).findViewById(R.id.round_progress));
            progressViews[1] = ((RoundProgressView)tabsView.getTabView(1).findViewById(R.id.round_progress));
            progressViews[2] = ((RoundProgressView)tabsView.getTabView(2).findViewById(R.id.round_progress));
            for (RoundProgressView view : progressViews){
                view.setProgress(0);
                view.setLess(0);
                view.setRoundColor(getResources().getColor(R.color.parking_rournd));
                view.setRoundProgressColor(getResources().getColor(R.color.parking_rournd_progress));
                view.setTextColor(getResources().getColor(R.color.parking_important_yellow_text));
            }
            progressTexts = new TextView[3];
            progressTexts[0] = (TextView)tabsView.getTabView(0).findViewById(R.id.round_progress_tv);
            progressTexts[1] = (TextView)tabsView.getTabView(1).findViewById(R.id.round_progress_tv);
            progressTexts[2] = (TextView)tabsView.getTabView(2).findViewById(R.id.round_progress_tv);
            progressTexts[0].setVisibility(View.INVISIBLE);
            progressTexts[1].setVisibility(View.INVISIBLE);
            progressTexts[2].setVisibility(View.INVISIBLE);

            tabsView.setOnAnimTabsItemViewChangeListener(new AnimTabsView.OnTabChangeListener() {
                @Override
                public void onTabChanged(AnimTabsView aniTabView, int newIndex, int oldIndex) {
                    loadFloorData(newIndex);
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View parentView = inflater.inflate(R.layout.parking_unuse_fragment, container, false);
            initTabs(parentView);
            return parentView;
        }
    }

    /**
     * Parses both floorIds as ints. It returns 0 when the first is 29 or not greater than the
     * second, and 1 otherwise, so it never returns a negative value. Example: (3, 5) gives 0, (5,
     * 3) gives 1 and (29, 1) gives 0.
     */
    class FloorIdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            UnuseParkingInfo info1 = (UnuseParkingInfo)o1;
            UnuseParkingInfo info2 = (UnuseParkingInfo)o2;
            int floorId1 = Integer.parseInt(info1.floorId);
            int floorId2 = Integer.parseInt(info2.floorId);
            if ((floorId1 == 29) || floorId1 <= floorId2){
                return 0;
            }else{
                return 1;
            }
        }
    }
}
