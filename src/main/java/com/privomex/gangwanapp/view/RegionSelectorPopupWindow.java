/*
 * A popup with three wheels for picking a province, city and district, each list fetched from the
 * server by level. loadAreas posts the level and parent id on a background task. On success the
 * response is parsed into the list and wheel that the level field names, and the indexes of lower
 * levels are reset. Settling the province wheel loads its cities, and each loaded city list chains
 * a request for the districts of the current city, so a province change cascades down.
 * confirmSelection copies the three chosen entries into a static list read through
 * getSelectedRegions.
 */
package com.privomex.gangwanapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.Region;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.wheel.ArrayWheelAdapter;
import com.privomex.gangwanapp.wheel.OnWheelScrollListener;
import com.privomex.gangwanapp.wheel.WheelView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: RegionSelectorPopupWindow
 * @Description: 地区选择PopupWindow，使用三个WheelView，通过网络获取省、市、区县数据
 */
public class RegionSelectorPopupWindow extends PopupWindow {
    /**
     * Static, so the last confirmed choice outlives the popup and is shared by every instance.
     * confirmSelection replaces it with a new three-entry list.
     */
    private static List<Region> selectedRegions = new ArrayList<Region>();

    /**
     * Level of the latest loadAreas call, reset to the level of each response as it is handled:
     * 0 province, 1 city, 2 district. parseRegions reads it to decide which list and wheel to refill.
     */
    private int level = 0;
    /**
     * A level's list is cleared as soon as its request starts and refilled only when a successful
     * response is parsed.
     */
    private List<Region> provinces = new ArrayList<Region>();
    private List<Region> cities = new ArrayList<Region>();
    private List<Region> districts = new ArrayList<Region>();
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    /**
     * Start far out of range. Each is set to 0 when parseRegions fills its level or a level above
     * it, and then follows its wheel after each scroll. confirmSelection reads them only once all
     * three lists are non-empty.
     */
    private int provinceIndex = 100000;
    private int cityIndex = 100000;
    private int districtIndex = 100000;

    private View contentView;
    /**
     * Scratch list, cleared before each request and each response. parseRegions accumulates into
     * it and then copies it into the list for the current level.
     */
    private List<Region> parsedRegions = new ArrayList<Region>();
    private Activity activity;
    private int initialState;
    /**
     * Holds the last response body. parseRegions reads this field, which handleResult sets just
     * before calling it.
     */
    private String regionJson;

    public RegionSelectorPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        this.initialState = initialState;
        this.setOutsideTouchable(false);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.regionselectorpopwin_layout, null);
        // The confirm and cancel views get click listeners only through setConfirmListener and
        // setCancelListener.
        confirmButton = (TextView) contentView.findViewById(R.id.confirm);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        provinceWheel = (WheelView) contentView.findViewById(R.id.province);
        cityWheel = (WheelView) contentView.findViewById(R.id.city);
        districtWheel = (WheelView) contentView.findViewById(R.id.district);

        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        // The city and district wheels get adapters over their still-empty lists now. The province
        // wheel gets its adapter only when the first response is parsed.
        cityWheel.setAdapter(new ArrayWheelAdapter<Region>(cities));
        districtWheel.setVisibleItems(5);
        districtWheel.setAdapter(new ArrayWheelAdapter<Region>(districts));
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.d("gww", "addScrollingListener oldValue == ");
                // Uses the province under the wheel as the parent for a level-1 request. That
                // response then chains a district request.
                loadAreas("1", provinces.get(provinceWheel.getCurrentItem()).getAreaid());
                provinceIndex = provinceWheel.getCurrentItem();
            }
        });

        cityWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.d("gww", "city addScrollingListener oldValue == ");
                // cities can be empty while its request is in flight or after that request fails,
                // because loadAreas clears it at the start.
                if (cities.size() > 0) {
                    loadAreas("2", cities.get(cityWheel.getCurrentItem()).getAreaid());
                    cityIndex = cityWheel.getCurrentItem();
                }
            }
        });

        districtWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Districts are the last level, so settling this wheel only records the index.
                districtIndex = districtWheel.getCurrentItem();
            }
        });

        Display display = activity.getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int w = display.getWidth();
        @SuppressWarnings("deprecation")
        int h = display.getHeight();
        setContentView(contentView);
        // The popup spans the full display width, and its height wraps the content.
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The first request is for provinces. The empty id is never sent, because level 0 omits
        // areaID.
        loadAreas("0", "");
    }

    /**
     * Returns the shared list itself. A caller holding it sees confirmSelection's clear().
     */
    public static List<Region> getSelectedRegions() {
        return selectedRegions;
    }

    /**
     * areaLevel must be "0", "1" or "2". Anything that is not an integer throws from parseInt.
     * Case 2 falls through to the default break, which has the same effect.
     */
    private void loadAreas(final String areaLevel, final String areaId) {
        level = Integer.parseInt(areaLevel);
        parsedRegions.clear();
        switch (level) {
        case 0:
            provinces.clear();
            break;
        case 1:
            cities.clear();
            break;
        case 2:
            districts.clear();
        default:
            break;
        }
        // The network call runs in doInBackground, and the list and wheel updates run in
        // onPostExecute on the main thread. responseBody belongs to this one task.
        new AsyncTask<String, Void, String>() {
            private String responseBody;

            @Override
            protected void onPreExecute() {
            }

            protected String fetchAreas(String... param) {
                // "-1" marks failure and "1" success. Any exception leaves "-1", so it is reported
                // like an HTTP error.
                String result = "-1";
                try {
                    String requestUrl = ApiUrls.SECURE_BASE_URL + "/app/getAreaList.htm";
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    builder.add("areaLevel", areaLevel);
                    // For example, areaLevel "1" with areaId "11" posts areaLevel=1&areaID=11.
                    // Level 0 posts only areaLevel=0.
                    if (!areaLevel.equals("0")) {
                        builder.add("areaID", areaId);
                    }

                    RequestBody body = builder.build();

                    String userAgent = System.getProperty("http.agent");
                    // header() replaces any earlier value, so the second User-Agent wins: the
                    // system http.agent, or an empty string when that is unset. addHeader keeps
                    // both Accept values.
                    Request request = new Request.Builder().url(requestUrl)
                            .header("User-Agent", "Android OkHttp")
                            .header("User-Agent", TextUtils.isEmpty(userAgent) ? "" : userAgent)
                            .addHeader("Accept", "application/json; q=0.5")
                            .addHeader("Accept", "application/vnd.github.v3+json").post(body).build();
                    Response response = App.getOkHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        responseBody = response.body().string();
                        result = "1";
                    } else {
                        // Closing the unread body on a non-success response releases the
                        // connection.
                        response.body().close();
                        result = "-1";
                    }
                } catch (Exception e) {
                }
                return result;
            }

            protected void handleResult(String result) {
                // On failure only a toast is shown. The list cleared when the request started
                // stays empty.
                if ("-1".equals(result)) {
                    Toast.makeText(activity, "获取地址失败，请重试.", Toast.LENGTH_SHORT).show();
                } else {
                    // Restores this task's level before parsing, because a later loadAreas may
                    // have changed the shared field while this request was in flight.
                    level = Integer.parseInt(areaLevel);
                    parsedRegions.clear();
                    regionJson = responseBody;
                    // An empty body leaves the cleared list as it is and the wheel's adapter
                    // unchanged.
                    if (!TextUtils.isEmpty(regionJson)) {
                        parseRegions(regionJson);
                    }

                    // 加载市后，接着加载当前市的区县
                    if (1 == level && cities.size() > 0) {
                        // parseRegions has just set the city wheel to item 0, so this loads the
                        // districts of the first city.
                        loadAreas("2", cities.get(cityWheel.getCurrentItem()).getAreaid());
                        cityIndex = cityWheel.getCurrentItem();
                    }
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // The execute arguments are all null. The request uses the captured areaLevel and
                // areaId instead.
                return fetchAreas(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            ;
        }.execute(null, null, null);
    }

    public static void setSelectedRegions(List<Region> selectedRegions) {
        RegionSelectorPopupWindow.selectedRegions = selectedRegions;
    }

    private TextView confirmButton;
    private TextView cancelButton;
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    /**
     * Clicking confirm runs only this listener. Nothing in this class calls confirmSelection on
     * click.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        confirmButton.setOnClickListener(listener);
    }

    protected void parseRegions(String regionJson) {
        XmlPullParser parser = Xml.newPullParser();
        // Wraps the body so the pull parser returns it as the text of a single element, which is
        // then read as a JSON array. For example, a body
        // {"areaList":[{"areaID":"11","areaName":"A","parent":"0","level":"1"}]} yields one
        // Region. A body containing "<" or "&" is not valid element text, so the parse stops with
        // an exception and nothing is filled.
        String xml = "<regionlist>[" + this.regionJson + "]</regionlist>";
        try {
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_TAG:
                    String nodeName = parser.getName();
                    if (nodeName != null && "regionlist".equals(nodeName)) {
                        String text = parser.nextText();
                        try {
                            JSONArray regionArray = new JSONArray(text);
                            for (int i = 0; i < regionArray.length(); i++) {
                                JSONObject regionInfo = regionArray.getJSONObject(i);
                                // getString turns a nested array into its JSON text, so areaList
                                // may be either an array or a string holding one.
                                JSONArray regionListArray = new JSONArray(regionInfo.getString("areaList"));
                                for (int j = 0; j < regionListArray.length(); j++) {
                                    JSONObject individualInfo = regionListArray.getJSONObject(j);
                                    Region region = new Region();
                                    region.setAreaid(individualInfo.getString("areaID"));
                                    region.setAreaname(individualInfo.getString("areaName"));
                                    region.setParent(individualInfo.getString("parent"));
                                    region.setLevel(individualInfo.getString("level"));
                                    // A missing key throws JSONException, which skips the
                                    // remaining items. Regions already added stay in
                                    // parsedRegions.
                                    parsedRegions.add(region);
                                }

                                // Runs after each outer element's items are added, so with several
                                // outer elements the list is refilled with everything parsed so
                                // far.
                                switch (level) {
                                case 0:
                                    provinces.clear();
                                    provinces.addAll(parsedRegions);
                                    provinceWheel.setAdapter(new ArrayWheelAdapter<Region>(provinces));
                                    // Level 0 resets all three indexes, level 1 resets city and
                                    // district, and level 2 resets only district. Loading
                                    // provinces does not chain a city request; cities load only
                                    // when the province wheel settles.
                                    provinceWheel.setCurrentItem(0);
                                    provinceIndex = 0;
                                    cityIndex = 0;
                                    districtIndex = 0;
                                    break;
                                case 1:
                                    cities.clear();
                                    cities.addAll(parsedRegions);
                                    cityWheel.setAdapter(new ArrayWheelAdapter<Region>(cities));
                                    cityWheel.setCurrentItem(0);
                                    cityIndex = 0;
                                    districtIndex = 0;
                                    break;
                                case 2:
                                    districts.clear();
                                    districts.addAll(parsedRegions);
                                    districtWheel.setAdapter(new ArrayWheelAdapter<Region>(districts));
                                    districtWheel.setCurrentItem(0);
                                    districtIndex = 0;
                                default:
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // nextText leaves the parser on the element's END_TAG, and next() moves on from
                // there until END_DOCUMENT.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void confirmSelection() {
        List<Region> buffer = null;
        // After setSelectedRegions(null) this method does nothing.
        if (selectedRegions != null) {
            // The clear happens before the completeness check, so an incomplete selection leaves
            // the shared list empty rather than holding the previous choice.
            selectedRegions.clear();
            buffer = new ArrayList<Region>();
            // All three levels must be loaded. For example, after scrolling to province 3,
            // provinceIndex is 3 and the reloaded cities reset cityIndex and districtIndex to 0.
            if (provinces.size() > 0 && cities.size() > 0 && districts.size() > 0) {
                buffer.add(provinces.get(provinceIndex));
                buffer.add(cities.get(cityIndex));
                buffer.add(districts.get(districtIndex));
                selectedRegions = buffer;
            } else {
                Toast.makeText(activity, "请选择完整", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clicking cancel runs only this listener. The popup does not dismiss itself here.
     */
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        cancelButton.setOnClickListener(listener);
    }

}
