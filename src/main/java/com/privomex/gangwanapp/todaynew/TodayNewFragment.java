/*
 * Builds the home page's new-goods tab as a Fragment. onCreateView starts seven asynchronous HTTP
 * requests: the ad banner, the flash-sale time slots, hot recommendations, category floors and
 * three special-event lists. Each fastjson response is turned into views and adapters. A
 * pull-to-refresh reruns six of these requests with needCache set to 1, so most sections skip a
 * response whose "data" string equals the copy stored in default SharedPreferences.
 * finishRefreshStep and onLoadFinished count finished callbacks to end the refresh gesture and
 * dismiss the host's progress dialog. Two java.util.Timer tasks shorten each special's remaining
 * time by one hour every hour, and the adapters read those values when they bind rows.
 */
package com.privomex.gangwanapp.todaynew;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.privomex.coupon.MainYHQActivity;
import com.privomex.coupon.YHMDActivity;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.AdvertEntity;
import com.privomex.gangwanapp.entity.ByTimeEntity;
import com.privomex.gangwanapp.entity.ImagesVPBaseEntity;
import com.privomex.gangwanapp.entity.MainGoodsFL;
import com.privomex.gangwanapp.entity.RecommendEntity;
import com.privomex.gangwanapp.entity.RecommendEntityList;
import com.privomex.gangwanapp.entity.SpecicalListEntity;
import com.privomex.gangwanapp.goods.GoodsCategoryActivity;
import com.privomex.gangwanapp.image.ImageCacheHelper;
import com.privomex.gangwanapp.image.ImagesVewPager;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.BannerUtils;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.ListViewUtils;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.view.IconPageIndicator;
import com.privomex.gangwanapp.view.TimeView;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.parking.ParkingHelper;
import com.privomex.parking.activity.HangYang_fullCityActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 */

// 主页-今日新货
public class TodayNewFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final float designWidthPx = 640;
    public static final float designBannerHeight = 290;
    /**
     * Values of a special's templateType. onItemClick opens TGSpecialDetail for GROUP_BUY_TYPE and
     * NorSpecialDetail for DEFAULT_TYPE, and opens nothing for any other value.
     */
    public static final String GROUP_BUY_TYPE = "groupBuy", DEFAULT_TYPE = "default";
    /**
     * Design width and row height used when the server gives no picture size. Both special
     * adapters scale designItemHeight by screenWidth / designWidth in integer math, so a 720 px
     * screen gives 720 * 262 / 640 = 294 px.
     */
    public static int designWidth = 640, designItemHeight = 262;
    /**
     * hourMillis is both the period of the two countdown timers and the amount each tick takes off
     * a special's periods value, so the countdown follows real time only while the two stay equal.
     */
    public static int refreshIntervalMs = 60 * 1000, hourMillis = 3600 * 1000;
    // 缓存
    private static String avdCacheKey = "avd_cache_key", btCacheKey = "bt_cache_key", tdnCacheKey = "tdn_cache_key", lcCacheKey = "lc_cache_key", rpCacheKey = "rp_cache_key";
    /**
     * Root of the inflated layout. SpecialListAdapter keeps it so it can look up the R.id.banner
     * view that lies outside the list rows.
     */
    View rootView;
    @ViewInject(R.id.stabs)
    private PagerSlidingTabStrip tabStrip;
    @ViewInject(R.id.buybytimeVP)
    private ViewPager byTimeViewPager;
    @ViewInject(R.id.newsell_listview)
    private ListView newSellListView;
    @ViewInject(R.id.app_download)
    private TextView appDownloadText;
    @ViewInject(R.id.lastchance_listview)
    private ListView lastChanceListView;
    @ViewInject(R.id.reviewpass_listview)
    private ListView reviewPassListView;
    private ViewPager recommendViewPager;
    private ImageView recommendTipImage;
    private IconPageIndicator recommendIndicator;
    private ListView floorListView;
    private TextView gwSelfText;
    private TextView phoneChargeText;
    private TextView moreText;
    /**
     * newSellAdapter and lastChanceAdapter are replaced with a new SpecialListAdapter each time a
     * response is rendered. The countdown tasks and onItemClick always read the current instance,
     * so the list they change or index is the one shown on screen.
     */
    private SpecialListAdapter newSellAdapter;
    private SpecialListAdapter lastChanceAdapter;
    private FloorAdapter floorAdapter;
    private ReviewPassAdapter reviewPassAdapter;
    private TextView sectionTitle1;
    private TextView sectionTitle2;
    private TextView sectionTitle3;
    private DisplayImageOptions displayImageOptions;
    /**
     * Server clock taken from doTime of the last rendered special-list response. Remaining times
     * are computed against this value, not the device clock. All three special-list types write
     * it, so whichever response arrives last sets it.
     */
    private long serverTime;
    private PullToRefreshScrollView pullRefreshScroll;
    /**
     * Each rendered response cancels the list's previous timer before it schedules a new one, and
     * onDestroy cancels both timers. This keeps at most one countdown per list.
     */
    private Timer newSellTimer;
    private Timer lastChanceTimer;
    private ImagesVewPager adBanner;
    /**
     * Flash-sale time slots parsed from the by-time response. DatePagerAdapter receives this list
     * through getByTimeList. The tab titles, the selected index and the pager height are all
     * derived from it.
     */
    private List<ByTimeEntity> byTimeList;
    private ImageView byTimeImage;
    /**
     * Progress-dialog helper taken from the host MainActivity in onCreate. onLoadFinished
     * dismisses it once the adverts and by-time callbacks have both returned.
     */
    private DialogHelper refreshListener;
    /**
     * Created on the first non-empty by-time response. Later responses rewrite its titles in place
     * through updateByTimeLabels instead of creating a new adapter.
     */
    private DatePagerAdapter byTimeAdapter;
    private RecommendPagerAdapter recommendAdapter;
    private LinearLayout newSellContainer;
    private LinearLayout lastChanceContainer;
    private LinearLayout reviewPassContainer;
    private View byTimeDivider;
    private View newSellDivider;
    private View lastChanceDivider;
    private View reviewPassDivider;
    private View floorDivider;
    private View recommendDivider;
    /**
     * Page size sent for special-list types 1 and 3, so each list loads in a single page. Type 2
     * asks for six entries instead.
     */
    private int defaultPageSize = 500;
    @ViewInject(R.id.scrollview_today_new)
    private List<AdvertEntity> adverts = new ArrayList<>();
    public boolean isLoaded = false;
    /**
     * Index of the last slot that updateByTimeLabels found running, or 0 if no slot is running. It
     * is used to select and style the tab and to size the pager.
     */
    public int currentByTimeIndex = 0;
    /**
     * Counts page selections since the latest by-time request began. loadByTimeList resets it to
     * 0, and on a refresh with several slots it starts it at 1. Both the delayed sizing runnable
     * and onPageSelected check its value to decide whether they resize the pager.
     */
    private int byTimeTabClicked = 0;
    /**
     * refreshStepCount must equal the number of requests that call finishRefreshStep during a
     * pull-to-refresh, which is six. viewCreateCount counts onCreateView calls and controls the
     * pop-up ad. loadCount counts the callbacks of the adverts and by-time requests for
     * onLoadFinished.
     */
    private int refreshStepCount = 6, refreshCounter = 0, viewCreateCount = 0, loadCount = 0;
    /**
     * Pages of up to three recommended goods. The list is created in onCreate, cleared and
     * refilled on each successful recommendation response, and given to RecommendPagerAdapter.
     */
    private List<RecommendEntityList> recommendGroups = null;

    /**
     * Returns a grey copy drawn onto a new RGB_565 bitmap of the same size, or null if creating
     * the bitmap or drawing throws an Exception. RGB_565 has no alpha channel, so transparent
     * areas of the source are not kept transparent. The image-loader preprocessor and the
     * review-pass rows call it.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        width = bmpOriginal.getWidth();
        height = bmpOriginal.getHeight();

        Bitmap bmpGrayscale = null;

        try {
            bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // With saturation 0 the colour matrix maps every pixel to its luminance, which removes
            // all colour.
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpOriginal, 0, 0, paint);
        } catch (Exception e) {
            bmpGrayscale = null;
        }
        return bmpGrayscale;
    }

    //2) 获取特殊活动时间列表

    private void loadSpecialList(final int type, final int needCache) {
        // 今日新货（"1"）清仓回马（"2"）最后机会（"3"）
        Log.d("gww", "getSpecialList type == " + type);
        // Fetches page 1 of the special events of the given type and renders it into the matching
        // section. The branches below handle types 1, 2 and 3; any other type builds the list but
        // shows and stores nothing. Both callbacks call finishRefreshStep first, so a
        // pull-to-refresh counts this request whether it succeeds or fails.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("currentPage", "1");
        // Type 2 asks for six entries. Types 1 and 3 ask for defaultPageSize, which is 500, in one
        // page.
        if (2 == type) {
            params.put("pageSize", "6");
        } else {
            params.put("pageSize", defaultPageSize + "");
        }
        params.put("type", type + "");
        String url = ApiUrls.SPECIAL_EVENT_TIME_URL;
        HttpUtil.doGetAsync(getActivity(), url, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                // Counted before the activity check, so a refresh still completes when the
                // fragment has been detached while the request was running.
                finishRefreshStep();
                Log.d("gww", "e.toString() == " + e.toString());
                if (getActivity() == null) {
                    return;
                }
                if (NetworkUtil.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onResponse2(String response) {
                finishRefreshStep();
                Log.e("gww", "getSpecialList response type== " + response + "  " + type);
                // Callbacks can arrive after the fragment has left its activity. Returning here
                // avoids using preferences and views that have no context.
                if (getActivity() == null) {
                    return;
                }
                JSONObject json = JSON.parseObject(response);
                int result = json.getInteger("result");
                if (1 == result) {
                    JSONObject dataObj = json.getJSONObject("data");
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String backupData = "";
                    // Maps each type to its cache key: 1 to tdnCacheKey, 2 to rpCacheKey and 3 to
                    // lcCacheKey. The same mapping is used when the data is stored after
                    // rendering.
                    if (1 == type) {
                        backupData = sp.getString(tdnCacheKey, "");
                    } else if (2 == type) {
                        backupData = sp.getString(rpCacheKey, "");
                    } else if (3 == type) {
                        backupData = sp.getString(lcCacheKey, "");
                    }
                    // Only a refresh (needCache 1) skips unchanged data; the first load always
                    // rebuilds the section. The comparison uses the raw "data" string, so any
                    // change in field order or spacing counts as new data.
                    if (backupData.equals(json.getString("data")) && needCache == 1) {
                        return;
                    }
                    // Set only when the data is rendered, so a refresh that skips unchanged data
                    // keeps the previous server time.
                    serverTime = json.getLong("doTime");
                    JSONArray specials = dataObj.getJSONArray("info");
                    int size = specials.size();
                    List<SpecicalListEntity> temp = new ArrayList<SpecicalListEntity>();
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = specials.getJSONObject(i);
                        SpecicalListEntity spe = new SpecicalListEntity();
                        spe.setId(obj.getLong("id"));
                        spe.setMinDiscount(obj.getString("minDiscount"));
                        spe.setName(obj
                                .getString("name"));
                        spe.setSaleDescription(obj.getString("saleDescription"));
                        spe.setShowsImage(obj.getString("showsImage"));
                        spe.setTemplateType(obj.getString("templateType"));
                        spe.setIsNotice(obj.getString("isNotice"));
                        spe.setEndTime(obj.getString("endTime"));
                        spe.setShowsImage_w(obj.getIntValue("showsImage_w"));
                        spe.setShowsImage_h(obj.getIntValue("showsImage_h"));
                        // Remaining time is set only when endTime contains a dot. Everything from
                        // the last dot onward is removed before the value is parsed with seconds
                        // precision. An endTime without a dot, or one that fails to parse, leaves
                        // periods unset by this loop.
                        if(!TextUtils.isEmpty(obj.getString("endTime")) && obj.getString("endTime").contains(".")){
                            String endTime =obj.getString("endTime").substring(0,obj.getString("endTime").lastIndexOf("."));
                            try {
                                long endMills = TimeUtils.parseTimeMillis(endTime, "yyyy-MM-dd HH:mm:ss");
                                // For example, an end 5,400,000 ms after doTime gives periods
                                // 5,400,000, which is 1.5 hours. An end that has already passed
                                // gives 0 rather than a negative value.
                                if(endMills >= serverTime){
                                    spe.setPeriods(endMills - serverTime);
                                } else {
                                    spe.setPeriods(0);
                                }
                            } catch (Exception e){

                            }
                        }
                        temp.add(spe);
                    }
                    // An empty result hides the section and its divider. The adapter and the list
                    // height are still set afterwards, with zero rows.
                    if (1 == type) {
                        if (temp != null && temp.size() == 0) {
                            newSellContainer.setVisibility(View.GONE);
                            newSellDivider.setVisibility(View.GONE);
                        }
                        newSellAdapter = new SpecialListAdapter(temp);
                        // The list sits inside the pull-to-refresh scroll view. Its height is set
                        // from the adapter for all temp.size() rows before the adapter is
                        // attached.
                        ListViewUtils.setListViewHeight(newSellListView, newSellAdapter, temp.size());
                        newSellListView.setAdapter(newSellAdapter);
                        if (temp.size() >= 0) {
                            // Cancelling the old timer first keeps one countdown per list. Two
                            // timers running at once would take two hours off per real hour.
                            if (newSellTimer != null) {
                                newSellTimer.cancel();
                                newSellTimer = null;
                            }
                            newSellTimer = new Timer();
                            // The first run comes one hourMillis after the list is shown and later
                            // runs come every hourMillis. Each run takes one hourMillis off every
                            // periods value, so the schedule and the decrement must stay equal for
                            // the countdown to follow real time.
                            newSellTimer.schedule(new NewSellCountdownTask(), hourMillis, hourMillis);
                        }
                    } else if (2 == type) {
                        if (temp != null && temp.size() == 0) {
                            reviewPassContainer.setVisibility(View.GONE);
                            reviewPassDivider.setVisibility(View.GONE);
                        }
                        // Review-pass entries get no timer. Their rows show a sale-reminder action
                        // instead of a countdown.
                        reviewPassAdapter = new ReviewPassAdapter(temp);
                        ListViewUtils.setListViewHeight(reviewPassListView, reviewPassAdapter, temp.size());
                        reviewPassListView.setAdapter(reviewPassAdapter);
                    } else if (3 == type) {
                        if (temp != null && temp.size() == 0) {
                            lastChanceContainer.setVisibility(View.GONE);
                            lastChanceDivider.setVisibility(View.GONE);
                        }
                        lastChanceAdapter = new SpecialListAdapter(temp);
                        ListViewUtils.setListViewHeight(lastChanceListView, lastChanceAdapter, temp.size());
                        lastChanceListView.setAdapter(lastChanceAdapter);
                        if (temp.size() >= 0) {
                            if (lastChanceTimer != null) {
                                lastChanceTimer.cancel();
                                lastChanceTimer = null;
                            }
                            lastChanceTimer = new Timer();
                            // Same hourly countdown as the new-sell list. The last-chance list has
                            // its own timer and task, so the two lists tick independently.
                            lastChanceTimer.schedule(new LastChanceCountdownTask(), hourMillis, hourMillis);
                        }
                    }
                    // The new data is stored only after rendering, so the next refresh compares
                    // against what is currently on screen.
                    SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    if (1 == type) {
                        sp1.edit().putString(tdnCacheKey, json.getString("data")).commit();
                    } else if (2 == type) {
                        sp1.edit().putString(rpCacheKey, json.getString("data")).commit();
                    } else if (3 == type) {
                        sp1.edit().putString(lcCacheKey, json.getString("data")).commit();
                    }
                } else {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }


    /* 1.获取顶部广告*/

    private void loadAdverts(final int needCache) {
        // Fetches the top banner ads, with source "mgw", and an optional pop-up ad. Both callbacks
        // call onLoadFinished and finishRefreshStep before any other check. On a refresh, a "data"
        // string equal to the stored copy ends the handling, so neither the pop-up nor the banner
        // is touched.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", "mgw");
        String url = ApiUrls.SPECIAL_EVENT_HOME_AD_URL;
        HttpUtil.doGetAsync(getActivity(), url, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                onLoadFinished();
                Log.d("gww", "e.toString() == " + e.toString());
                finishRefreshStep();
                if (getActivity() == null) {
                    return;
                }
                if (NetworkUtil.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onResponse2(String response) {
                onLoadFinished();
                Log.d("gww", "getAvds response == " + response);
                finishRefreshStep();
                if (getActivity() == null) {
                    return;
                }
                JSONObject json = JSON.parseObject(response);
                int result = json.getInteger("result");
                if (1 == result) {
                    JSONObject dataObj = json.getJSONObject("data");
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String backupData = sp.getString(avdCacheKey, "");
                    if (backupData.equals(json.getString("data")) && needCache == 1) {
                        return;
                    }
                    // The pop-up ad is considered only on the first view creation and only for a
                    // full load, so a pull-to-refresh or a recreated view never shows it. Only the
                    // first "adpop" entry is used. It is shown when no pop-up info is stored under
                    // MainActivity.MAIN_ADPOP_KEY, or when the stored ImgPath differs from the
                    // new one.
                    if (viewCreateCount == 1 && needCache == 0) {
                        MainActivity ma = ((MainActivity) getActivity());
                        if (ma != null) {
                            if (dataObj.containsKey("adpop")) {
                                JSONArray popAds = dataObj.getJSONArray("adpop");
                                int count = popAds.size();
                                if (count >= 1) {
                                    JSONObject popAd = popAds.getJSONObject(0);
                                    String imgPath = popAd.getString("ImgPath");
                                    String oldAdPopObj = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(MainActivity.MAIN_ADPOP_KEY, null);
                                    if (TextUtils.isEmpty(oldAdPopObj)) {
                                        ma.showAdPopup(popAd);
                                    } else {
                                        JSONObject oldAdPop = JSON.parseObject(oldAdPopObj);
                                        if (oldAdPop != null) {
                                            if (!imgPath.equals(oldAdPop.getString("ImgPath"))) {
                                                ma.showAdPopup(popAd);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    JSONArray avdArray = dataObj.getJSONArray("info");
                    // fastjson maps each object in the "info" array onto an AdvertEntity by
                    // property name.
                    adverts = JSON.parseArray(avdArray.toJSONString(), AdvertEntity.class);
                    if (adverts != null) {
                        // A null click listener marks a banner that has never been set up.
                        // First-time setup applies the 640x290 design size, the click handler, the
                        // adapter and auto-scroll. onStart checks the same listener before it
                        // restarts auto-scroll.
                        if (adBanner.getmClickListener() == null) {
                            adBanner.setIndicatorMode(1);
                            adBanner.setVPSizeByImg(640, 290);
                            adBanner.setmClickListener(new ImagesVewPager.ImageClickListener() {
                                @Override
                                public void onImageClick(ImagesVPBaseEntity data) {
                                    AdvertEntity ea = (AdvertEntity) data;
                                    // An ad without wap_url_new opens nothing when tapped.
                                    if (!TextUtils.isEmpty(ea.getWap_url_new())) {
                                        WebViewActivity.openUrl(ea.getWap_url_new(), getActivity());
                                    }
                                }
                            });
                            adBanner.setAdapter(getFragmentManager(), adverts, Integer.MAX_VALUE);
                            adBanner.startAutoScroll();
                        } else {
                            // Later responses replace the list on the existing pager and refresh
                            // its pages, instead of building a new adapter.
                            adBanner.setFileList(adverts);
                            adBanner.refreshPages();
                        }
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(avdCacheKey, json.getString("data")).commit();
                    }
                }
            }
        });
    }

    private void loadByTimeList(final int needCache) {
        // Reset before the request is sent, so each load counts page selections from zero. The
        // delayed sizing below depends on this count.
        byTimeTabClicked = 0;
        // Fetches the flash-sale time slots with no parameters. Unlike the other loaders, the
        // success path renders and stores the data without comparing it to the cached copy,
        // whatever needCache holds.
        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiUrls.SECKILL_GOODS_URL;
        HttpUtil.doGetAsync(getActivity(), url, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                // onLoadFinished and finishRefreshStep also count on failure, so neither the
                // dialog nor the refresh gesture waits on a request that failed.
                onLoadFinished();
                Log.d("gww", "e.toString() == " + e.toString());
                finishRefreshStep();
                if (getActivity() == null) {
                    return;
                }
                if (NetworkUtil.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onResponse2(String response) {
                onLoadFinished();
                Log.d("gww", "getByTime response == " + response);
                finishRefreshStep();
                if (getActivity() == null) {
                    return;
                }
                JSONObject json = JSON.parseObject(response);
                int result = json.getInteger("result");
                if (1 == result) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(btCacheKey, "");
                    JSONObject dataObj = json.getJSONObject("data");
                    JSONArray dataArray = dataObj.getJSONArray("info");
                    byTimeList = JSON.parseArray(dataArray.toJSONString(), ByTimeEntity.class);
                    // With no slots, the header image, tab strip, pager and divider are all
                    // hidden.
                    if (byTimeList != null && byTimeList.size() == 0) {
                        byTimeImage.setVisibility(View.GONE);
                        tabStrip.setVisibility(View.GONE);
                        byTimeViewPager.setVisibility(View.GONE);
                        byTimeDivider.setVisibility(View.GONE);
                    } else {
                        // The first non-empty response creates the adapter, and updateByTimeLabels
                        // appends one title per slot. Later responses overwrite the titles by
                        // index and notify the existing adapter.
                        if (byTimeAdapter == null) {
                            byTimeAdapter = new DatePagerAdapter(getFragmentManager(), getByTimeList());
                            // doTime from the response is the server clock used to classify each
                            // slot as upcoming, running or ended.
                            currentByTimeIndex = updateByTimeLabels(json.getLongValue("doTime"), true);
                        } else {
                            currentByTimeIndex = updateByTimeLabels(json.getLongValue("doTime"), false);
                            // On a refresh with several slots the counter starts at 1. If
                            // setCurrentItem below then fires a page selection, the counter
                            // reaches 2, onPageSelected resizes the pager, and the delayed
                            // runnable skips. If no selection fires, the runnable does the resize.
                            if(byTimeList.size() > 1){
                                byTimeTabClicked = 1;
                            }
                        }
                        byTimeViewPager.setAdapter(byTimeAdapter);
                        tabStrip.setViewPager(byTimeViewPager);
                        // Waits one second before sizing. With one slot, it resizes unless a tab
                        // was selected in the meantime. With several slots, it resizes only when
                        // the counter is exactly 1.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 一个日期标题时,未点击过标题才计算高度;不止一个标题时,数据刷新后才计算高度
                                Log.d("bay", "fra mIsClickByTTab == " + byTimeTabClicked);
                                if(byTimeList.size() == 1){
                                    if (byTimeTabClicked == 0) {
                                        adjustByTimeHeight(currentByTimeIndex);
                                    }
                                } else if(byTimeList.size() > 1){
                                    if (byTimeTabClicked == 1) {
                                        adjustByTimeHeight(currentByTimeIndex);
                                    }
                                }
                            }
                        }, 1000);
                        tabStrip.updateSelectedStyle(currentByTimeIndex,
                                getResources().getColor(R.color.main_bg_white),
                                13, R.drawable.todaynew_stab_bg, 0);
                        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int arg0) {

                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // With several slots, the selection that brings the counter to 1
                                // leaves sizing to the delayed runnable, and every later selection
                                // sizes the pager for the chosen slot's goods. With one slot,
                                // every selection resizes.
                                byTimeTabClicked++;
                                tabStrip.updateSelectedStyle(position,
                                        getResources().getColor(R.color.main_bg_white),
                                        13, R.drawable.todaynew_stab_bg, 0);
                                if(byTimeList.size() > 1){
                                    if (byTimeTabClicked != 1) {
                                        adjustByTimeHeight(position);
                                    }

                                } else {
                                    adjustByTimeHeight(position);
                                }
                            }
                        });
                        // Selecting the running slot can fire onPageSelected. The listener is
                        // attached above this call so that such a selection is counted and
                        // handled.
                        byTimeViewPager.setCurrentItem(currentByTimeIndex);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(btCacheKey, json.getString("data")).commit();
                    }
                } else {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void loadFloors(final int needCache) {
        // Fetches the category floors for terminal "MGW". The list and its divider are shown only
        // when "floorList" exists and parses to at least one entry. A missing key, an empty list
        // or a result other than 1 hides them. There is no cache comparison, and an existing
        // FloorAdapter is reused with the new list.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("terminal", "MGW");
        String url = ApiUrls.SPECIAL_ACTIVITY_FLOOR_URL;
        HttpUtil.doGetAsync(getActivity(), url, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                finishRefreshStep();
                Log.d("gww", "e.toString() == " + e.toString());
                if (getActivity() == null) {
                    return;
                }
                if (NetworkUtil.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onResponse2(String response) {
                finishRefreshStep();
                Log.e("gww", "getAvd2 type== " + response);
                if (getActivity() == null) {
                    return;
                }
                JSONObject json = JSON.parseObject(response);
                int result = json.getInteger("result");
                if (1 == result) {
                    JSONObject dataObj = json.getJSONObject("data");
                    if (dataObj.containsKey("floorList")) {
                        JSONArray avds = dataObj.getJSONArray("floorList");
                        List<MainGoodsFL> floorList = JSON.parseArray(avds.toJSONString(), MainGoodsFL.class);
                        if (floorList != null && floorList.size() > 0) {
                            floorDivider.setVisibility(View.VISIBLE);
                            floorListView.setVisibility(View.VISIBLE);
                            if (floorAdapter == null) {
                                floorAdapter = new FloorAdapter(floorList);
                                floorListView.setAdapter(floorAdapter);
                            } else {
                                floorAdapter.setFloors(floorList);
                                // The adapter is set again and notifyDataSetChanged is called, so
                                // the list rebinds its rows from the new floors list.
                                floorListView.setAdapter(floorAdapter);
                                floorAdapter.notifyDataSetChanged();
                            }
                        } else {
                            floorDivider.setVisibility(View.GONE);
                            floorListView.setVisibility(View.GONE);
                        }
                    } else {
                        floorDivider.setVisibility(View.GONE);
                        floorListView.setVisibility(View.GONE);
                    }
                } else {
                    floorDivider.setVisibility(View.GONE);
                    floorListView.setVisibility(View.GONE);
                }
            }
        });
    }

    // 所有请求都返回后才结束下拉刷新
    private void finishRefreshStep() {
        // Counts only while the gesture is active, so callbacks that arrive outside a refresh are
        // ignored. After a pull, six callbacks raise refreshCounter from 0 to 6, and 6 % 6 == 0
        // ends the gesture; the next pull ends at 12. An initial-load callback that arrives during
        // a refresh is counted as well.
        if (pullRefreshScroll.isRefreshing()) {
            refreshCounter++;
            if (refreshCounter % refreshStepCount == 0) {
                pullRefreshScroll.onRefreshComplete();
            }
        }
    }

    private void loadRecommended() {
        // Fetches hot recommended goods and shows them three per pager page. This request starts
        // only in onCreateView, not on pull-to-refresh. It calls neither finishRefreshStep nor
        // onLoadFinished, so it never affects the refresh counter or the progress dialog.
        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiUrls.HOT_RECOMMENDED_GOODS_URL;
        HttpUtil.doGetAsync(getActivity(), url, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Log.d("gww", "getRecommended e.toString() == " + e.toString());
                if (getActivity() == null) {
                    return;
                }
                if (NetworkUtil.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onResponse2(String response) {
                Log.d("gww", "getRecommended response == " + response);
                if (getActivity() == null) {
                    return;
                }
                JSONObject json = JSON.parseObject(response);
                int result = json.getInteger("result");
                if (1 == result) {
                    JSONObject dataObj = json.getJSONObject("data");
                    if (dataObj.containsKey("hotRGoods_array")) {
                        JSONArray recommendArray = dataObj.getJSONArray("hotRGoods_array");
                        int size = recommendArray.size();
                        // Cleared before the visibility decision, so an empty response also leaves
                        // recommendGroups empty.
                        recommendGroups.clear();
                        if (recommendArray == null || (recommendArray != null && size == 0)) {
                            recommendViewPager.setVisibility(View.GONE);
                            recommendTipImage.setVisibility(View.GONE);
                            recommendIndicator.setVisibility(View.GONE);
                            recommendDivider.setVisibility(View.GONE);
                        } else {
                            recommendViewPager.setVisibility(View.VISIBLE);
                            recommendTipImage.setVisibility(View.VISIBLE);
                            recommendIndicator.setVisibility(View.VISIBLE);
                            recommendDivider.setVisibility(View.VISIBLE);
                            // 每三个商品分为一页
                            RecommendEntityList item = null;
                            // With 7 goods, items 0–2 and 3–5 each form a group that is added once
                            // it holds three. Item 6 forms a last group that is added after the
                            // loop because its size is under 3. With 6 goods the last group
                            // already holds three, so it is not added a second time.
                            for (int i = 0; i < size; i++) {
                                if (i % 3 == 0) {
                                    item = new RecommendEntityList();
                                }
                                RecommendEntity re = new RecommendEntity();
                                JSONObject obj = recommendArray.getJSONObject(i);
                                re.setId(obj.getString("goods_id"));
                                re.setmGoodsImg(obj.getString("goods_img"));
                                re.setmGoodsName(obj.getString("goods_name"));
                                re.setmGoodsPrice(obj.getString("goods_price"));
                                re.setmSalePrice(obj.getString("salePrice"));
                                item.getmRecommendEntitys().add(re);
                                if (item.size() == 3) {
                                    recommendGroups.add(item);
                                }
                            }
                            if (item.size() < 3) {
                                recommendGroups.add(item);
                            }
                            // recommendAdapter was created over recommendGroups, which has just
                            // been refilled. Later responses reuse that adapter and set it on the
                            // pager again.
                            if (recommendAdapter == null) {
                                recommendAdapter = new RecommendPagerAdapter(getFragmentManager(), recommendGroups);
                                recommendViewPager.setAdapter(recommendAdapter);
                            } else {
                                recommendViewPager.setAdapter(recommendAdapter);
                            }
                            // The pager height is set before the indicator is bound to the pager.
                            adjustRecommendHeight();
                            recommendIndicator.setViewPager(recommendViewPager);
                        }
                    } else {
                        recommendViewPager.setVisibility(View.GONE);
                        recommendTipImage.setVisibility(View.GONE);
                        recommendIndicator.setVisibility(View.GONE);
                        recommendDivider.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void adjustRecommendHeight() {
        // Inflates one page layout without attaching it and measures it with measure(0, 0), which
        // is an UNSPECIFIED spec in both directions, so the result is the layout's natural height.
        // The pager gets that fixed height. Any change to item_recommend_gridview changes the
        // pager height.
        LayoutInflater li = LayoutInflater.from(getActivity());
        View gridView = li.inflate(R.layout.item_recommend_gridview, null);
        gridView.measure(0, 0);
        int gridHeight = gridView.getMeasuredHeight();
        ViewGroup.LayoutParams params = recommendViewPager.getLayoutParams();
        params.height = gridHeight;
        recommendViewPager.setLayoutParams(params);
    }

    private void onLoadFinished() {
        // Called from both callbacks of loadAdverts and loadByTimeList, so every pair of calls
        // dismisses the dialog. The first load's two responses bring loadCount to 2, and a
        // refresh's two bring it to 4. Failures count too. If one callback never arrives, the
        // count stays odd and this method does not dismiss the dialog.
        loadCount++;
        if (loadCount % 2 == 0 && refreshListener != null) {
            refreshListener.dismissProgress();
        }
    }

    public int updateByTimeLabels(long time, boolean newTab) {
        // Builds a title for each slot from the HH:mm part of its begin time plus a status line.
        // The status is upcoming when time <= begin, ended when time > end, and running otherwise.
        // The last running slot's index is returned, or 0 if none is running. A slot whose times
        // fail to parse is skipped by the catch, and a begin time without a space gets no title.
        int count = byTimeList.size();
        int temp = 0;
        for (int i = 0; i < count; i++) {
            try {
                long ptime1 = TimeUtils.parseTimeMillis(byTimeList.get(i).getBeginTime(), "yyyy-MM-dd HH:mm");
                long ptime2 = TimeUtils.parseTimeMillis(byTimeList.get(i).getEndTime(), "yyyy-MM-dd HH:mm");
                String tabTt = byTimeList.get(i).getBeginTime();
                String timeTabStr = "";
                String[] tabTts = tabTt.split(" ");
                // At exactly the begin time a slot counts as upcoming. At exactly the end time it
                // still counts as running.
                if (time <= ptime1) {
                    if (tabTts != null && tabTts.length > 1) {
                        timeTabStr = tabTts[1] + "\n" + "即将开始";
                        if (newTab) {
                            byTimeAdapter.getTitles().add(timeTabStr);
                        } else {
                            byTimeAdapter.getTitles().set(i, timeTabStr);
                        }
                    }
                } else if (time > ptime2) {
                    if (tabTts != null && tabTts.length > 1) {
                        timeTabStr = tabTts[1] + "\n" + "已结束";
                        if (newTab) {
                            byTimeAdapter.getTitles().add(timeTabStr);
                        } else {
                            byTimeAdapter.getTitles().set(i, timeTabStr);
                        }
                    }
                } else {
                    if (tabTts != null && tabTts.length > 1) {
                        timeTabStr = tabTts[1] + "\n" + "抢购中";
                        if (newTab) {
                            byTimeAdapter.getTitles().add(timeTabStr);
                        } else {
                            byTimeAdapter.getTitles().set(i, timeTabStr);
                        }
                    }
                    temp = i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Titles are only appended while a new adapter is being set up, so notifyDataSetChanged is
        // needed only when existing titles are overwritten.
        if (!newTab) {
            byTimeAdapter.notifyDataSetChanged();
        }
        return temp;
    }

    public List<ByTimeEntity> getByTimeList() {
        return byTimeList;
    }

    public void adjustByTimeHeight(int position) {
        // Sizes the flash-sale pager for the goods of one slot, two goods per row. For example, 5
        // goods give 5 / 2 + 5 % 2 = 3 rows. At density 2, 118 dp is 236 px, 5 dp is 10 px and 53
        // dp is 106 px, so the height is 3 * 236 + 3 * 10 + 106 = 844 px. position must be a valid
        // index into byTimeList. The cast requires the pager's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) byTimeViewPager.getLayoutParams();
        int count = 0;
        if (getByTimeList() != null && getByTimeList().get(position) != null && getByTimeList().get(position).getGoodsgroup() != null) {
            count = getByTimeList().get(position).getGoodsgroup().size();
        }
        // 每行两个商品
        int row = count / 2 + count % 2;
        // gridItemHeight is a static field on ByTimeFragment. If nothing has set it yet, 118 dp is
        // stored there and used by every later call.
        if (ByTimeFragment.gridItemHeight == 0) {
            ByTimeFragment.gridItemHeight = DisplayUtil.dipToPx(getActivity(), 118.0F);
        }
        int pageHeight = row * ByTimeFragment.gridItemHeight;
        pageHeight += row * DisplayUtil.dipToPx(getActivity(), 5.0F);

        layoutParams.height = pageHeight + DisplayUtil.dipToPx(getActivity(), 53.0F);
        byTimeViewPager.setLayoutParams(layoutParams);
    }

    public void setByTimeList(List<ByTimeEntity> byTimeList) {
        this.byTimeList = byTimeList;
    }

    public List<RecommendEntityList> getRecommendGroups() {
        return recommendGroups;
    }

    public void setRecommendGroups(List<RecommendEntityList> recommendGroups) {
        this.recommendGroups = recommendGroups;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Four header shortcuts. Only the app_download target requires the user to be logged in,
        // checked through MainActivity.checkLoggedIn, before it opens.
        switch (view.getId()) {
            case R.id.gw_self:
                Intent intent2 = new Intent(getActivity(), MainYHQActivity.class);
                startActivity(intent2);
                break;
            case R.id.app_download:
                if (MainActivity.checkLoggedIn(getActivity())) {
                    Intent intent3 = new Intent(getActivity(), YHMDActivity.class);
                    startActivity(intent3);
                }
                break;
            case R.id.more:
                Intent intent4 = new Intent(getActivity(), SelectChangeActivity.class);
                startActivity(intent4);
                break;
            case R.id.phone_charge:
                Intent intent5 = new Intent(getActivity(), HangYang_fullCityActivity.class);
                startActivity(intent5);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("bay", "onCreateonCreate == ");
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_pic)
                .showImageForEmptyUri(R.drawable.empty_pic)
                .showImageOnFail(R.drawable.empty_pic)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap originBitmap) {
                        Bitmap grayBitmap = null;
                        if (originBitmap == null) {
                            grayBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.empty_pic);
                        } else {
                            grayBitmap = toGrayscale(originBitmap);
                        }
                        return grayBitmap;
                    }
                })
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500)).build();
        // Both lists exist before onCreateView starts any request, so the by-time and
        // recommendation callbacks always find a list to work with.
        byTimeList = new ArrayList<ByTimeEntity>();
        recommendGroups = new ArrayList<RecommendEntityList>();
        // The host must be MainActivity. Any other activity makes this cast throw a
        // ClassCastException.
        refreshListener = ((MainActivity) getActivity()).getAlertHelper();
    }


    /* 创建视图*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Counts view creations. Only the first one lets loadAdverts consider showing the pop-up
        // ad.
        viewCreateCount++;
        Log.d("bay", "onCreateView onCreateView== ");
        // Inflated with a null parent, so the layout_* attributes on the root element are not
        // turned into layout params at this point.
        RelativeLayout rll = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_today_new, null);
        ViewUtils.inject(rll);
        tabStrip = (PagerSlidingTabStrip) rll.findViewById(R.id.stabs);
        adBanner = (ImagesVewPager) rll.findViewById(R.id.avdVP);
        byTimeViewPager = (ViewPager) rll.findViewById(R.id.buybytimeVP);
        newSellListView = (ListView) rll.findViewById(R.id.newsell_listview);
        floorListView = (ListView) rll.findViewById(R.id.avds_listview);
        lastChanceListView = (ListView) rll.findViewById(R.id.lastchance_listview);
        reviewPassListView = (ListView) rll.findViewById(R.id.reviewpass_listview);
        recommendViewPager = (ViewPager) rll.findViewById(R.id.recommend_vp);
        recommendTipImage = (ImageView) rll.findViewById(R.id.recommend_ivtip);
        recommendIndicator = (IconPageIndicator) rll.findViewById(R.id.re_indicator);
        rootView = rll;

        newSellContainer = (LinearLayout) rll.findViewById(R.id.newsellll);
        lastChanceContainer = (LinearLayout) rll.findViewById(R.id.Chancell);
        reviewPassContainer = (LinearLayout) rll.findViewById(R.id.Reviewll);

        byTimeDivider = rll.findViewById(R.id.line1);

        newSellDivider = rll.findViewById(R.id.line2);

        lastChanceDivider = rll.findViewById(R.id.line3);

        reviewPassDivider = rll.findViewById(R.id.line4);

        floorDivider = rll.findViewById(R.id.line5);

        recommendDivider = rll.findViewById(R.id.line6);
        newSellListView.setFocusable(false);
        lastChanceListView.setFocusable(false);
        reviewPassListView.setFocusable(false);
        floorListView.setFocusable(false);
        byTimeImage = (ImageView) rll.findViewById(R.id.buybytimeiv);
        sectionTitle1 = (TextView) rll.findViewById(R.id.stip1);
        appDownloadText = (TextView) rll.findViewById(R.id.app_download);
        gwSelfText = (TextView) rll.findViewById(R.id.gw_self);
        phoneChargeText = (TextView) rll.findViewById(R.id.phone_charge);
        moreText = (TextView) rll.findViewById(R.id.more);
        sectionTitle2 = (TextView) rll.findViewById(R.id.stip2);
        sectionTitle3 = (TextView) rll.findViewById(R.id.stip3);
        pullRefreshScroll = (PullToRefreshScrollView) rll.findViewById(R.id.scrollview_today_new);
        // 去掉滑动下下标线
        tabStrip.setIndicatorHeight(0);
        // 设置分隔线
        tabStrip.setDividerColorResource(R.color.Color666);
        tabStrip.setDividerPadding(0);
        // 设置字体大小
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.sliding_tab_ts1));
        // 设置是否只显示单行
        tabStrip.setmIsTextTabSingLine(false);
        tabStrip.setmTextMaxLine(2);
        // 设置字体颜色
        tabStrip.setTextColorResource(R.color.main_bg_white);

        sectionTitle1.getPaint().setFakeBoldText(true);
        sectionTitle2.getPaint().setFakeBoldText(true);
        sectionTitle3.getPaint().setFakeBoldText(true);
        // First load: all seven requests start with needCache 0, so every section renders whatever
        // is cached. loadAdverts and loadByTimeList also feed onLoadFinished.
        loadAdverts(0);     //1.获取顶部广告
        loadByTimeList(0);
        loadRecommended();
        loadFloors(0);
        loadSpecialList(1, 0);
        loadSpecialList(3, 0);
        loadSpecialList(2, 0);
        newSellListView.setOnItemClickListener(this);
        lastChanceListView.setOnItemClickListener(this);
        reviewPassListView.setOnItemClickListener(this);
        floorListView.setOnItemClickListener(this);
        appDownloadText.setOnClickListener(this);
        gwSelfText.setOnClickListener(this);
        phoneChargeText.setOnClickListener(this);
        moreText.setOnClickListener(this);
        // 刷新图标字样
        pullRefreshScroll.getLoadingLayoutProxy().setPullLabel(getString(R.string.xlistview_header_hint_normal));
        pullRefreshScroll.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
        pullRefreshScroll.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.xlistview_header_hint_ready));
        // A pull reruns six requests with needCache 1, which matches refreshStepCount. The
        // recommendations are not reloaded.
        pullRefreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadAdverts(1);
                loadByTimeList(1);
                loadFloors(1);
                loadSpecialList(1, 1);
                loadSpecialList(3, 1);
                loadSpecialList(2, 1);
            }
        });

        return rll;
    }

    @Override
    public void onDestroy() {
        // Each Timer runs on its own thread. Cancelling here prevents further countdown runs after
        // the fragment is destroyed.
        if (newSellTimer != null) {
            newSellTimer.cancel();
            newSellTimer = null;
        }
        if (lastChanceTimer != null) {
            lastChanceTimer.cancel();
            lastChanceTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Handles clicks by the id of the list. A floor row opens GoodsCategoryActivity with
        // FROM_WHERE_KEY 1, the floor name and its id as a string. New-sell and last-chance rows
        // open the detail screen chosen by templateType. The review-pass list is registered with
        // this listener too, but its clicks reach the default branch.
        switch (parent.getId()) {
            case R.id.avds_listview:
                if (floorAdapter != null) {
                    MainGoodsFL mgf = (MainGoodsFL) floorAdapter.getFloors().get(position);
                    if (mgf != null) {
                        Intent itemIntent = new Intent(getActivity(),
                                GoodsCategoryActivity.class);
                        itemIntent.putExtra(GoodsCategoryActivity.FROM_WHERE_KEY, 1);
                        itemIntent.putExtra("title_emu", mgf.getGf_name());
                        itemIntent.putExtra("goodsClassId", "" + mgf.getId());
                        startActivity(itemIntent);
                    }
                }
                break;
            case R.id.newsell_listview:
                if (newSellAdapter != null) {
                    // position indexes the adapter's list directly; this class adds no header
                    // views to the lists.
                    SpecicalListEntity entity = newSellAdapter.getSpecials().get(position);
                    String templateType = entity.getTemplateType();
                    if (templateType.equals(GROUP_BUY_TYPE)) {
                        Intent intent = new Intent(getActivity(), TGSpecialDetail.class);
                        intent.putExtra("name", entity.getName());
                        intent.putExtra("sid", "" + entity.getId());
                        intent.putExtra("showsImage", entity.getShowsImage());
                        intent.putExtra("endTime", entity.getEndTime());
                        startActivity(intent);
                    } else if (templateType.equals(DEFAULT_TYPE)) {
                        Intent intent = new Intent(getActivity(), NorSpecialDetail.class);
                        intent.putExtra("name", entity.getName());
                        intent.putExtra("sid", "" + entity.getId());
                        intent.putExtra("showsImage", entity.getShowsImage());
                        intent.putExtra("endTime", entity.getEndTime());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.lastchance_listview:
                if (lastChanceAdapter != null) {
                    SpecicalListEntity entity = lastChanceAdapter.getSpecials().get(position);
                    String templateType = entity.getTemplateType();
                    Log.d("gww", "type11 == " + templateType);
                    if (templateType.equals(GROUP_BUY_TYPE)) {
                        Intent intent = new Intent(getActivity(), TGSpecialDetail.class);
                        intent.putExtra("name", entity.getName());
                        intent.putExtra("sid", "" + entity.getId());
                        intent.putExtra("showsImage", entity.getShowsImage());
                        intent.putExtra("endTime", entity.getEndTime());
                        startActivity(intent);
                    } else if (templateType.equals(DEFAULT_TYPE)) {
                        Intent intent = new Intent(getActivity(), NorSpecialDetail.class);
                        intent.putExtra("name", entity.getName());
                        intent.putExtra("sid", "" + entity.getId());
                        intent.putExtra("showsImage", entity.getShowsImage());
                        intent.putExtra("endTime", entity.getEndTime());
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-scroll restarts only for a banner that loadAdverts has already set up, which is
        // shown by a non-null click listener. onStop stops auto-scroll whenever the banner exists.
        if (adBanner != null && adBanner.getmClickListener() != null) {
            adBanner.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adBanner != null) {
            adBanner.stopAutoScroll();
        }
    }

    /*今日新货、最后机会的适配器*/

    class SpecialListAdapter extends BaseAdapter {

        /**
         * Used by both the new-sell and the last-chance list. Each row shows the picture, the sale
         * description, the discount, the name and a remaining-time label read from the entity's
         * periods.
         */
        private List<SpecicalListEntity> specials = null;
        private int screenWidth = 720;
        private RelativeLayout.LayoutParams itemLayoutParams = null;

        public SpecialListAdapter(List<SpecicalListEntity> specials) {
            this.specials = specials;
            screenWidth = DisplayUtil.getScreenWidth(getActivity());
            // Fallback picture height for entities without a size, computed as screenWidth * 262 /
            // 640. A 1080 px screen gives 442 px.
            int imageHeight = screenWidth * designItemHeight / designWidth;
            itemLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.height = imageHeight;
        }
        /**
         * Returns the same list the countdown tasks change and onItemClick indexes.
         */
        public List<SpecicalListEntity> getSpecials() {
            return specials;
        }

        public void setSpecials(List<SpecicalListEntity> specials) {
            this.specials = specials;
        }

        @Override
        public int getCount() {
            return specials.size();
        }

        @Override
        public Object getItem(int position) {
            return specials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SpecialListViewHolder viewHolder;
            SpecicalListEntity entity = specials.get(position);
            if (convertView == null) {
                viewHolder = new SpecialListViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tnspecial_lv, null);
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.icon_img);
                viewHolder.saleDescText = (TextView) convertView.findViewById(R.id.img_tip);
                viewHolder.discountText = (TextView) convertView.findViewById(R.id.zheshutv);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.special_name);
                viewHolder.countdownView = (TimeView) convertView.findViewById(R.id.limittiem_tv);
                viewHolder.bannerImage = (ImageView) convertView.findViewById(R.id.banner);
                viewHolder.saleDescContainer = (RelativeLayout) convertView.findViewById(R.id.img_tip_rl);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SpecialListViewHolder) convertView.getTag();
            }
            // BannerUtils is applied to the row's banner view, and to the first R.id.banner found
            // under rootView, on every bind.
            BannerUtils.setupBanner(getActivity(), viewHolder.bannerImage);
            BannerUtils.setupBanner(getActivity(), rootView.findViewById(R.id.banner));

            final ImageView thumbnail = viewHolder.thumbnail;
            // The URL tag lets the callback check that this view still belongs to the same entity
            // when the image arrives.
            thumbnail.setTag(entity.getShowsImage());
            ImageCacheHelper.loadImage(entity.getShowsImage(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                    thumbnail.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.empty_pic));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        // 仅当视图未被复用给其他地址时才显示
                        if (thumbnail.getTag().toString().equals(response.getRequestUrl())) {
                            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                            thumbnail.setImageBitmap(response.getBitmap());
                        }
                    } else {
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                        thumbnail.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.empty_pic));
                    }
                }
            });
            // A known picture size keeps its aspect ratio at full screen width. A 720 px screen
            // and a 640 x 300 picture give 720 * 300 / 640 = 337 px.
            if (entity.getShowsImage_w() > 0 && entity.getShowsImage_h() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
                params.height = screenWidth * entity.getShowsImage_h() / entity.getShowsImage_w();
                viewHolder.thumbnail.setLayoutParams(params);
            } else {
                viewHolder.thumbnail.setLayoutParams(itemLayoutParams);
            }
            if (!TextUtils.isEmpty(entity.getSaleDescription())) {
                viewHolder.saleDescContainer.setVisibility(View.VISIBLE);
                viewHolder.saleDescText.setText(entity.getSaleDescription());
            } else {
                viewHolder.saleDescContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getMinDiscount())) {
                viewHolder.discountText.setText(entity.getMinDiscount() + "折起");
                viewHolder.discountText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.discountText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getName())) {
                viewHolder.nameText.setText(entity.getName());
            }

            // TimeView receives the row position and the whole list. The text is set from periods
            // here, so changes made by the timer appear only when the row is bound again.
            viewHolder.countdownView.setPosition(position);
            viewHolder.countdownView.setDatas(specials);
            viewHolder.countdownView.setText("剩" + TimeUtils.formatDurationHours(specials.get(position).getPeriods()));
            return convertView;
        }

        class SpecialListViewHolder {
            ImageView thumbnail;
            TextView saleDescText;
            TextView discountText;
            TextView nameText;
            TimeView countdownView;
            ImageView bannerImage;
            RelativeLayout saleDescContainer;
        }
    }

    class FloorAdapter extends BaseAdapter {

        /**
         * Rows of floor pictures loaded through App.getDiskBitmapUtils(). Clicks on them are
         * handled in onItemClick through getFloors.
         */
        private List<MainGoodsFL> floors = null;
        private int imageHeight = 100;
        private LinearLayout.LayoutParams imageLayoutParams = null;

        public FloorAdapter(List<MainGoodsFL> floors) {
            this.floors = floors;
            // Fallback height keeps a 640 x 238 design ratio at screen width. A 720 px screen
            // gives 171,360 / 640 = 267 px.
            imageHeight = DisplayUtil.getScreenWidth(getActivity()) * 238 / 640;
            imageLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.height = imageHeight;
            imageLayoutParams.width = DisplayUtil.getScreenWidth(getActivity());
        }

        public List<MainGoodsFL> getFloors() {
            return floors;
        }

        public void setFloors(List<MainGoodsFL> floors) {
            this.floors = floors;
        }

        @Override
        public int getCount() {
            return floors.size();
        }

        @Override
        public Object getItem(int position) {
            return floors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainGoodsFL entity = floors.get(position);
            final FloorViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new FloorViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_nor_speselling_listview, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.goods_pic_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FloorViewHolder) convertView.getTag();
            }
            if (entity.getWap_image_w() > 0 && entity.getWap_image_h() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
                params.height = DisplayUtil.getScreenWidth(getActivity()) * entity.getWap_image_h() / entity.getWap_image_w();
                viewHolder.image.setLayoutParams(params);
            } else {
                viewHolder.image.setLayoutParams(imageLayoutParams);
            }
            // When loading starts, the placeholder is shown centred. When loading completes, it is
            // replaced by the picture stretched to fill the view. A failed load is handled only by
            // the library's default callback.
            App.getDiskBitmapUtils().display(viewHolder.image, entity.getPath(), new DefaultBitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    super.onLoadCompleted(container, uri, bitmap, config, from);
                    container.setScaleType(ImageView.ScaleType.FIT_XY);
                    container.setImageBitmap(bitmap);
                }
                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    super.onLoadFailed(container, uri, drawable);
                }
                @Override
                public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
                    super.onLoadStarted(container, uri, config);
                    container.setImageResource(R.drawable.empty_pic);
                    container.setScaleType(ImageView.ScaleType.CENTER);
                }
            });

            return convertView;
        }

        class FloorViewHolder {
            ImageView image;
        }
    }
    class ReviewPassAdapter extends BaseAdapter {

        /**
         * Rows for past specials. Pictures are shown in grey, and a sale-reminder action replaces
         * the countdown.
         */
        private List<SpecicalListEntity> specials = null;
        private int screenWidth = 720;
        private RelativeLayout.LayoutParams itemLayoutParams = null;

        public ReviewPassAdapter(List<SpecicalListEntity> specials) {
            this.specials = specials;
            screenWidth = DisplayUtil.getScreenWidth(getActivity());
            int imageHeight = screenWidth * designItemHeight / designWidth;
            itemLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.height = imageHeight;
        }

        public SpecicalListEntity getSpecial(int position) {
            return specials.get(position);
        }

        public List<SpecicalListEntity> getSpecials() {
            return specials;
        }

        public void setSpecials(List<SpecicalListEntity> specials) {
            this.specials = specials;
        }

        @Override
        public int getCount() {
            return specials.size();
        }

        @Override
        public Object getItem(int position) {
            return getSpecial(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ReviewPassViewHolder viewHolder;
            final SpecicalListEntity entity = specials.get(position);
            if (convertView == null) {
                viewHolder = new ReviewPassViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tnhisspecial_lv, null);
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.icon_img);
                viewHolder.saleDescText = (TextView) convertView.findViewById(R.id.img_tip);
                viewHolder.discountText = (TextView) convertView.findViewById(R.id.zheshutv);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.special_name);
                viewHolder.limitTimeText = (TextView) convertView.findViewById(R.id.limittiem_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReviewPassViewHolder) convertView.getTag();
            }
            if (entity.getShowsImage_w() > 0 && entity.getShowsImage_h() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
                params.height = screenWidth * entity.getShowsImage_h() / entity.getShowsImage_w();
                viewHolder.thumbnail.setLayoutParams(params);
            } else {
                viewHolder.thumbnail.setLayoutParams(itemLayoutParams);
            }
            ImageView thumbnailView = viewHolder.thumbnail;
            App.getDiskBitmapUtils().display(viewHolder.thumbnail, entity.getShowsImage(), new DefaultBitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(final ImageView container, String uri, final Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The grey conversion runs inside the runnable posted to the UI thread; the
                    // new thread only hands that runnable over. getActivity() must still return an
                    // activity when the thread runs.
                    super.onLoadCompleted(container, uri, bitmap, config, from);
                    // 往期专场显示为灰度图
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    container.setScaleType(ImageView.ScaleType.FIT_XY);
                                    container.setImageBitmap(toGrayscale(bitmap));
                                }
                            });
                        }}).start();

                }
                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    super.onLoadFailed(container, uri, drawable);
                }
                @Override
                public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
                    super.onLoadStarted(container, uri, config);
                    container.setScaleType(ImageView.ScaleType.CENTER);
                }
            });
            // img_tip_rl is looked up on each bind instead of being kept in the holder.
            if (!TextUtils.isEmpty(entity.getSaleDescription())) {
                convertView.findViewById(R.id.img_tip_rl).setVisibility(View.VISIBLE);
                viewHolder.saleDescText.setText(entity.getSaleDescription());
            } else {
                convertView.findViewById(R.id.img_tip_rl).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getMinDiscount())) {
                viewHolder.discountText.setText(entity.getMinDiscount() + "折起");
                viewHolder.discountText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.discountText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getName())) {
                viewHolder.nameText.setText(entity.getName());
            }
            final TextView limitTimeText = viewHolder.limitTimeText;
            // An isNotice value of "0" shows the bell icon and opens the bind dialog on tap. Any
            // other value, null included, requires login and then shows the success dialog.
            if ("0".equals(entity.getIsNotice())) {
                Drawable drawable = getResources().getDrawable(R.drawable.list_bell);
                // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                limitTimeText.setCompoundDrawables(drawable, null, null, null);
                limitTimeText.setText("下次开售提醒");
                limitTimeText.setText("开售提醒我");
                limitTimeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParkingHelper.showBindDialog(getActivity(), "" + entity.getId(), limitTimeText, "开售提醒我");
                    }
                });
            } else {
                limitTimeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.checkLoggedIn(getActivity())) {
                            ParkingHelper.showNotifySetSuccess(getActivity(), "" + entity.getId()
                                    , limitTimeText, "开售提醒我");
                        }
                    }
                });
            }
            return convertView;
        }

        class ReviewPassViewHolder {
            ImageView thumbnail;
            TextView saleDescText;
            TextView discountText;
            TextView nameText;
            TextView limitTimeText;
        }
    }
    /**
     * Hourly task for the new-sell list, run on the Timer's own thread. It changes the periods of
     * whichever SpecialListAdapter is current at the time it runs.
     */
    class NewSellCountdownTask extends TimerTask {
        @Override
        public void run() {
            if (newSellAdapter != null) {
                List<SpecicalListEntity> list = newSellAdapter.getSpecials();
                if (list != null) {
                    int count = list.size();
                    for (int i = 0; i < count; ++i) {
                        // A remaining time under one second counts as finished and is pinned at 0.
                        // Otherwise one hour is subtracted, stopping at 0, so 5,400,000 ms becomes
                        // 1,800,000 ms after one run. This runs on the Timer thread and does not notify the
                        // adapter, so new values show only when rows are next bound.
                        if (list.get(i).getPeriods() / 1000 == 0) {
                            list.get(i).setPeriods(0);
                        } else {
                            list.get(i).setPeriods(Math.max(0, list.get(i).getPeriods() - hourMillis));
                        }

                    }
                }
            }
        }
    }
    /**
     * Hourly task for the last-chance list. It works like the new-sell task but reads
     * lastChanceAdapter, so each list's timer changes only its own entries.
     */
    class LastChanceCountdownTask extends TimerTask {
        @Override
        public void run() {
            if (lastChanceAdapter != null) {
                List<SpecicalListEntity> list = lastChanceAdapter.getSpecials();
                if (list != null) {
                    int count = list.size();
                    for (int i = 0; i < count; ++i) {
                        // A remaining time under one second becomes 0. Otherwise one hour is taken
                        // off and the result stops at 0.
                        if (list.get(i).getPeriods() / 1000 == 0) {
                            list.get(i).setPeriods(0);
                        } else {
                            list.get(i).setPeriods(Math.max(0, list.get(i).getPeriods() - hourMillis));
                        }
                    }
                }
            }

        }
    }
}
