/*
 * Shows one group-buy special: a header with a logo, a sale description, a list of ads and a
 * countdown, then the special's goods, which can be sorted and filtered. onCreate injects the
 * views and calls initViews, which reads the special id from the Intent and calls loadAllData;
 * that fires four independent requests, for the special's info, its goods, its categories and its
 * specs. Each response callback writes its result into shared fields and adapters. The category
 * and spec responses together move the categoryState counter, which decides whether the filter
 * popup may open. A Timer posts ticks to tickHandler, which counts remainingMillis down. The
 * dataLoaded flag blocks sort clicks while a goods request is running.
 */
package com.privomex.gangwanapp.todaynew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.GoodsSpecsEntity;
import com.privomex.gangwanapp.entity.SpeCategoryEn;
import com.privomex.gangwanapp.entity.SpecicalCouponEntity;
import com.privomex.gangwanapp.entity.SpecicalLimitEntity;
import com.privomex.gangwanapp.entity.SpecicalSellingEntity;
import com.privomex.gangwanapp.image.ImageCacheHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DateUtils;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.view.NorSpeListView;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.parking.utils.WeChatShare;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 团购专题落地
 */
public class TGSpecialDetail extends FragmentActivity implements
        OnClickListener, AdapterView.OnItemClickListener, NorSpeListView.RefreshListener {

    /**
     * Countdown step in milliseconds. It is both the Timer period and the amount tickHandler
     * subtracts from remainingMillis on each tick, so the shown countdown drops by this much per
     * tick.
     */
    public static long TICK_INTERVAL = 100L;
    @ViewInject(R.id.zname)
    private TextView titleText;
    /**
     * Dimming background behind the filter popup; it is handed to SpecPopupWindow when the popup
     * is first built.
     */
    @ViewInject(R.id.popuwin_bg)
    private View popupBgView;

    // 筛选弹窗
    private SpecPopupWindow filterPopup;

    /**
     * Created in initViews. Goods loads started from the filter popup and coupon claims show its
     * progress dialog; each of their callbacks dismisses it.
     */
    private DialogHelper dialogHelper;
    /**
     * Overlay shown from onCreate until the first special-info response arrives; showLoadingError
     * turns it into a tap-to-retry panel.
     */
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;
    /**
     * Its selected state mirrors whether favoriteId holds a real favorite record. It is disabled
     * while an add or remove request is running.
     */
    @ViewInject(R.id.collect_btn)
    private ImageButton collectButton;
    /**
     * "0" or "" means the special is not a favorite; any other value is the record id that
     * cancelFavorite sends back. Set by loadSpecialInfo and addFavorite, and cleared to "" by
     * cancelFavorite.
     */
    private String favoriteId;
    private List<SpecicalCouponEntity> couponList;
    /**
     * Created in onCreate after initViews; the share branch of onClick uses it to open the share
     * popup.
     */
    private WeChatShare shareHelper;
    /**
     * Set up in initViews with RGB_565, which uses two bytes per pixel instead of four for
     * ARGB_8888.
     */
    private BitmapDisplayConfig imageDisplayConfig;
    /**
     * Both views live in the first list header and are filled from the special-info response.
     */
    private ImageView logoImage;
    private TextView saleDescText;

    //listview的底部
    LinearLayout footerView;
    /**
     * Main goods list. It carries three header views added in initViews, plus footerView once
     * every item is loaded, so adapter positions are offset by the header count.
     */
    @ViewInject(R.id.nor_special_gridview2)
    private NorSpeListView specialListView;
    /**
     * Lives inside the first header; its item clicks reach onItemClick and are told apart by the
     * list's id.
     */
    private ListView limitListView; // 专题广告列表
    /**
     * Created on the first special-info response and reused afterwards, with only its list
     * swapped.
     */
    private SpecialLimitAdapter limitAdapter; // 专题广告Adapter
    /**
     * Created on the first goods response; later responses call setItems and notifyDataSetChanged
     * on the same instance.
     */
    private SpecialSellingAdapter sellingAdapter; // 热卖专区Adapter

    /**
     * specialId comes from the Intent extra "sid" and goes into every request. endTime starts from
     * the Intent and is replaced by the server value in loadSpecialInfo; the share URL is built
     * from it.
     */
    private String specialId, endTime;
    private String specialName;

    private String showsImage;
    /**
     * Price sort label in the pinned filter bar; priceRadioHeader is its twin in the second list
     * header, and every icon change is applied to both so they stay in step.
     */
    @ViewInject(R.id.show_price)
    private LinearLayout priceLayout;
    @ViewInject(R.id.price_radio)
    private TextView priceRadio;
    private TextView priceRadioHeader;
    /**
     * Sales sort label in the pinned bar; salesRadioHeader is the copy inside the list header.
     */
    @ViewInject(R.id.sales_volume_radio)
    private TextView salesRadio;
    private TextView salesRadioHeader;
    @ViewInject(R.id.show_select)
    private LinearLayout selectLayout;
    /**
     * Filter label; loadSpecialGoods swaps its icon and selected state when the filter is applied
     * (sortType 3) or cleared (4).
     */
    @ViewInject(R.id.filter_radio)
    private TextView filterRadio;
    /**
     * Holds at most one running countdown. loadSpecialInfo cancels any earlier timer before it
     * schedules a new one, the tick handler cancels it once it reaches zero, and onDestroy cancels
     * it as well.
     */
    private Timer countdownTimer;
    private View timeHeaderView;
    /**
     * Every goods request asks for page 1 with this size, so the whole result set must fit in one
     * response.
     */
    private int pageSize = 200;
    /**
     * Three-state sort cycles that start at 2 (unsorted). A click moves 2 to 0 (up icon), 0 to 1
     * (down icon) and 1 back to 2. For sales the orderBy values are "0", "1" and "" in that order;
     * for price they are "2", "3" and "".
     */
    private int salesSortState = 2;
    private int priceSortState = 2;
    /**
     * Which column was sorted last: 0 is price, 1 is sales. resetSortIcons reads it to clear that
     * column's icon before the new column is drawn.
     */
    private int sortMode = 0;
    /**
     * False while a goods request is running. Both sort toggles refuse clicks until a callback
     * sets it back to true.
     */
    private boolean dataLoaded = true;
    // 分类信息
    private List<SpeCategoryEn> categoryList = null;
    // 规格信息
    private List<GoodsSpecsEntity> specsList = null;
    /**
     * Readiness counter for the filter popup. loadAllData sets it to 0, each successful category
     * or spec response adds 1, and any failure sets it to -1. Only a value of 2 lets
     * showCategoryFilter build the popup. A -1 followed by the other request's success gives 0,
     * which still counts as not ready.
     */
    private int categoryState = 0;
    /**
     * Sent as goodsClassID, gsp and orderBy on every goods request, so a sort keeps the current
     * filter and a filter keeps the current sort. An empty string means none.
     */
    private String classId = "", filterValue = "", orderBy = "";
    /**
     * Milliseconds left in the countdown; set in loadSpecialInfo and lowered by TICK_INTERVAL on
     * each tick.
     */
    private long remainingMillis;
    /**
     * Server time from the response's doTime field. The remaining time is measured from this
     * value, not from the device clock.
     */
    private long serverTime;
    /**
     * Countdown fields bound from the third header at the end of initViews.
     */
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView reservedTextC;
    private TextView reservedTextE;
    private TextView reservedTextG;
    private TextView reservedTextH;


    /**
     * A Handler built with no Looper attaches to the thread that creates it, here the activity's
     * main thread. Ticks sent from the Timer thread therefore update views on the UI thread.
     */
    private Handler tickHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each tick first shows the current value and then subtracts one step. For
                    // example, 250 shows 250, then 150, then 50; at the next tick 50 is below 100,
                    // so zero is shown and the timer is stopped.
                    if (remainingMillis >= TICK_INTERVAL) {
                        updateCountdown(remainingMillis);
                        remainingMillis -= TICK_INTERVAL;
                    } else {
                        updateCountdown(0);
                        // Cancelling here stops further ticks once the countdown has reached zero;
                        // onDestroy handles the case of leaving the page early.
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                    }
                    break;
            }
        }

    };

    /**
     * 更新倒计时显示
     */
    private void updateCountdown(long milliseconds) {
        // Zero or less sets all four fields to "0" and leaves the day field's visibility as it
        // was.
        if (milliseconds <= 0) {
            dayText.setText("0");
            hourText.setText("0");
            minuteText.setText("0");
            secondText.setText("0");
        } else {
            // Index 0 of the returned array goes to days, 1 to hours, 2 to minutes and 3 to
            // seconds.
            String[] timeFields = TimeUtils.splitDuration(milliseconds);
            // The day number and its label are hidden when there are no whole days left, and shown
            // again when there are.
            if ("0".equals(timeFields[0])) {
                dayText.setVisibility(View.GONE);
                timeHeaderView.findViewById(R.id.textview_dtip).setVisibility(View.GONE);
            } else {
                dayText.setVisibility(View.VISIBLE);
                timeHeaderView.findViewById(R.id.textview_dtip).setVisibility(View.VISIBLE);
                dayText.setText(timeFields[0]);
            }
            hourText.setText(timeFields[1]);
            minuteText.setText(timeFields[2]);
            secondText.setText(timeFields[3]);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 0 and leaves all view work to
     * tickHandler.
     */
    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            tickHandler.sendEmptyMessage(0);
        }

    }

    /**
     * 加载专题商品
     */
    private void loadSpecialGoods(String specialId, final int sortType) {
        // sortType tells the callback what started the load: -1 is the first load, 0 price, 1
        // sales, 3 a filter applied and 4 a filter cleared. Only 3 and 4 change the filter label.
        // dataLoaded is cleared here and set back on both the success and failure paths.
        dataLoaded = false;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Always the first page with pageSize items; onLoadMore is empty, so no further pages are
        // fetched.
        paramsMap.put("currentPage", "1");
        paramsMap.put("pageSize", "" + pageSize);
        paramsMap.put("specialID", specialId);
        paramsMap.put("goodsClassID", classId);
        paramsMap.put("gsp", filterValue);
        paramsMap.put("orderBy", orderBy);
        HttpUtil.doGetAsync(this, ApiUrls.SPECIAL_EVENT_GOODS_URL, paramsMap,
                new App.ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        if (NetworkUtil.checkNetwork(TGSpecialDetail.this)) {

                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Unlocks the sort toggles and closes any progress dialog opened by the
                        // filter popup, even though the request failed.
                        dataLoaded = true;
                        dialogHelper.dismissProgress();
                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getLimitList123 response == " + response);
                        JSONObject responseObject = JSON.parseObject(response);
                        // These special endpoints report success as result 1, whereas the favorite
                        // endpoints below use "0".
                        if (1 == responseObject.getInteger("result")) {
                            JSONObject dataBodyJson = responseObject
                                    .getJSONObject("data");

                            JSONArray adInfoArray = dataBodyJson.getJSONArray("rows");
                            String totalSize = dataBodyJson.getString("totalSize");
                            List<SpecicalSellingEntity> items = JSON.parseArray(adInfoArray.toJSONString(),
                                    SpecicalSellingEntity.class);


                            // The adapter is created only once; later sorts and filters replace
                            // its list in place.
                            if (sellingAdapter == null) {
                                sellingAdapter = new SpecialSellingAdapter(items);
                                specialListView.setAdapter(sellingAdapter);
                            } else {
                                sellingAdapter.setItems(items);
                                sellingAdapter.notifyDataSetChanged();
                            }
                            // 刷新筛选按钮颜色
                            if (3 == sortType) {
                                // Filter applied: shows the highlighted filter icon. The drawable
                                // needs explicit bounds because setCompoundDrawables does not
                                // measure it.
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_screeningk_pre);
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                filterRadio.setCompoundDrawables(null, null, drawable, null);
                                filterRadio.setSelected(true);

                            } else if (4 == sortType) {
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_screeningk);
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                filterRadio.setCompoundDrawables(null, null, drawable, null);
                                filterRadio.setSelected(false);
                            }
                            // A result that covers the total ends paging: pull-to-load is turned
                            // off and the footer is shown. For example, 37 items with a totalSize
                            // of 37 adds the footer, while 37 of 50 removes it and turns
                            // pull-to-load back on.
                            if (items.size() >= Integer.valueOf(totalSize)) {
                                specialListView.setPullLoadEnable(false);
                                // The footer-count check keeps repeated loads from adding
                                // footerView a second time.
                                if (specialListView.getFooterViewsCount() == 0) {
                                    specialListView.addFooterView(footerView);
                                }
                                Log.d("", "addFooterView------- == ");
                            } else {
                                specialListView.removeFooterView(footerView);
                                Log.d("", "removeFooterView------- == ");
                                specialListView.setPullLoadEnable(true);
                            }

                        } else {
                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both the success and the non-success branches, so a rejected
                        // request also unlocks the sort controls.
                        dataLoaded = true;
                        dialogHelper.dismissProgress();
                    }
                });

    }

    /**
     * 领取优惠券
     */
    private void receiveCoupon(String couponId) {
        // Claims one coupon. The progress dialog is dismissed first in both callbacks, and the
        // server's msg is shown in a dialog whatever the result code is.
        HashMap<String, String> paramsHash = new HashMap<String, String>();
        paramsHash.put("couponId", couponId);
        dialogHelper.showProgress("正在领取，请稍等.");
        HttpUtil.doGetAsync(this, ApiUrls.RECEIVE_COUPON_URL, paramsHash,
                new App.ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        dialogHelper.dismissProgress();
                        Log.d("", "e.toString() == " + e.toString());
                        if (NetworkUtil.checkNetwork(TGSpecialDetail.this)) {

                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {
                        dialogHelper.dismissProgress();
                        Log.d("", "receiveCoupon response == " + response);
                        JSONObject responseObject = JSON.parseObject(response);
                        // The dialog shows the server's message directly, so success and refusal
                        // are both reported through the same text.
                        DialogHelper.showDialog(TGSpecialDetail.this, "", responseObject.getString("msg"), "", null);
                    }
                });
    }

    /**
     * Moves the sales sort one step through its cycle and reloads the goods. Refused with a toast
     * while a goods load is running.
     */
    private void toggleSalesSort() {

        if (!dataLoaded) {
            Toast.makeText(TGSpecialDetail.this,
                    "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
        } else {

            // Clears the icon of the previously sorted column, given by the old sortMode, before
            // sortMode is switched to sales.
            resetSortIcons();
            sortMode = 1;
            // From state 0 (ascending icon) the sort goes to descending with orderBy "1".
            if (salesSortState == 0) {
                salesSortState = 1;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_down_pre);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                salesRadio.setCompoundDrawables(null, null, drawable, null);
                salesRadioHeader.setCompoundDrawables(null, null, drawable, null);
                orderBy = "1";
                loadSpecialGoods(specialId, 1);
                salesRadio.setSelected(true);
                salesRadioHeader.setSelected(true);


            } else if (salesSortState == 1) {
                salesSortState = 2;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_price);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                salesRadio.setCompoundDrawables(null, null, drawable, null);
                salesRadioHeader.setCompoundDrawables(null, null, drawable, null);
                orderBy = "";
                loadSpecialGoods(specialId, 1);
                salesRadio.setSelected(false);
                salesRadioHeader.setSelected(false);

            } else if (salesSortState == 2) {
                salesSortState = 0;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_up_pre);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                salesRadio.setCompoundDrawables(null, null, drawable, null);
                salesRadioHeader.setCompoundDrawables(null, null, drawable, null);
                orderBy = "0";
                loadSpecialGoods(specialId, 1);
                salesRadio.setSelected(true);
                salesRadioHeader.setSelected(true);

            }
            // Resets the price cycle, so the next price click starts again from its first step,
            // ascending.
            priceSortState = 2;
        }
    }

    /**
     * 加载团购详情信息
     */
    private void loadSpecialInfo(String specialId) {

        // Loads the special's header data: title, favorite state, logo, description, countdown and
        // ad list. The page parameters go with it even though only specialID names the special.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("currentPage", "1");
        paramsMap.put("pageSize", "" + pageSize);
        paramsMap.put("specialID", specialId);

        HttpUtil.doGetAsync(this, ApiUrls.SPECIAL_EVENT_ADVERT_URL,
                paramsMap, new App.ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        // On failure the loading overlay becomes a retry panel instead of staying
                        // as a spinner.
                        showLoadingError();
                        Log.d("", "e.toString() == " + e.toString());
                    }

                    @Override
                    public void onResponse2(String response) {
                        // The overlay is hidden on any response, including one whose result is not
                        // 1.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        Log.d("", "getLimitList111 response == " + response);
                        JSONObject responseObject = JSON.parseObject(response);
                        if (1 == responseObject.getInteger("result")) {
                            JSONObject dataBodyJson = responseObject
                                    .getJSONObject("data");
                            // 收藏id
                            favoriteId = dataBodyJson.getString("favorite");
                            // 专题名称
                            specialName = dataBodyJson.getString("specialName");
                            if (!TextUtils.isEmpty(specialName)) {
                                // The server title replaces the one passed in the Intent.
                                titleText.setText(specialName);
                            } else {
                                titleText.setText("");
                            }
                            // Any favorite value other than "0" or "" marks the special as
                            // favorited; onClick uses the same test to choose between add and
                            // cancel.
                            if (!"0".equals(favoriteId) && !"".equals(favoriteId)) {
                                collectButton.setSelected(true);
                            } else {
                                collectButton.setSelected(false);
                            }

                            // logo
                            String logoUrl = dataBodyJson.getString("logo");
                            // 销售描述
                            String saleDescription = dataBodyJson.getString("saleDescription");
                            // The library calls onLoadCompleted, which hands off to onLogoLoaded.
                            // That method first lets the default callback display the bitmap, then
                            // resizes the view to fit.
                            App.getDiskBitmapUtils().display(
                                    logoImage, logoUrl,
                                    new DefaultBitmapLoadCallBack() {
                                        public void onLogoLoaded(
                                                ImageView container,
                                                String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config,
                                                BitmapLoadFrom source) {
                                            super.onLoadCompleted(container, uri, bitmap, config,
                                                    source);
                                            if (bitmap != null) {
                                                int width = bitmap.getWidth();
                                                int height = bitmap.getHeight();
                                                if (width > 0 && height > 0) {
                                                    // Keeps the logo 86dp wide and scales its height to
                                                    // the bitmap's aspect ratio. For example, a 200x100
                                                    // bitmap on a screen where 86dp is 258px gives
                                                    // 100*258/200 = 129px. Multiplying before dividing
                                                    // keeps the integer result from losing precision.
                                                    int realHeight = height * DisplayUtil.dpToPx(TGSpecialDetail.this, 86.0F) / width;
                                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoImage
                                                            .getLayoutParams();
                                                    params.height = realHeight;
                                                    params.width = DisplayUtil.dpToPx(TGSpecialDetail.this, 86.0F);
                                                    logoImage.setLayoutParams(params);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onLoadCompleted(View container,
                                                                    String uri, Bitmap bitmap,
                                                                    BitmapDisplayConfig config,
                                                                    BitmapLoadFrom from) {
                                            // Casts the container to ImageView so the resizing
                                            // code can read and write its layout params.
                                            onLogoLoaded((ImageView) container, uri,
                                                    bitmap, config, from);
                                        }

                                    });
                            saleDescText.setText(saleDescription);

                            // doTime is read from the top level of the response, not from data.
                            serverTime = responseObject
                                    .getLong("doTime");
                            // 倒计时
                            endTime = dataBodyJson.getString("endTime");

                            // The end time is expected to carry a fractional part after the last
                            // '.', which is cut off before parsing with the seconds pattern. A
                            // value with no '.', or one that fails to parse, leaves the countdown
                            // unscheduled, and the ad list below is still processed.
                            try {
                                if (endTime != null
                                        && endTime.contains(".")) {
                                    long endMilliseconds = TimeUtils.parseTimeMillis(
                                            endTime
                                                    .substring(
                                                            0,
                                                            endTime.lastIndexOf(".")),
                                            "yyyy-MM-dd HH:mm:ss");
                                    // An end time already before serverTime starts no timer, so
                                    // the countdown fields keep their layout defaults.
                                    if (endMilliseconds >= serverTime) { // 未结束
                                        remainingMillis = endMilliseconds
                                                - serverTime;
                                        // A reload from onActivityResult comes through here again;
                                        // cancelling the old timer stops two timers from both
                                        // lowering remainingMillis.
                                        if (countdownTimer != null) {
                                            countdownTimer.cancel();
                                            countdownTimer = null;
                                        }
                                        countdownTimer = new Timer();
                                        // A delay of 0 makes the first tick fire at once, so the
                                        // remaining time is drawn without waiting a full step.
                                        countdownTimer.schedule(
                                                new CountdownTask(), 0,
                                                TICK_INTERVAL);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // 专题广告列表

                            JSONArray adInfoArray = dataBodyJson.getJSONArray("info");
                            // The "info" array becomes the ad list. A null parse result leaves any
                            // existing adapter unchanged.
                            List<SpecicalLimitEntity> items = JSON.parseArray(adInfoArray.toJSONString(),
                                    SpecicalLimitEntity.class);
                            if (items != null) {
                                if (limitAdapter == null) {
                                    limitAdapter = new SpecialLimitAdapter(items);
                                    limitListView.setAdapter(limitAdapter);
                                } else {
                                    limitAdapter.setItems(items);
                                    limitAdapter.notifyDataSetChanged();
                                }

                            }


                        } else {
                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Mirrors toggleSalesSort for price: the cycle 2→0→1→2 sends orderBy "2", then "3", then "",
     * and sets sortMode to 0.
     */
    private void togglePriceSort() {

        if (!dataLoaded) {
            Toast.makeText(TGSpecialDetail.this,
                    "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
        } else {
            // Clears the icon of whichever column sortMode names before price becomes the active
            // column.
            resetSortIcons();
            sortMode = 0;
            if (priceSortState == 0) {
                priceSortState = 1;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_down_pre);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceRadio.setCompoundDrawables(null, null, drawable, null);
                priceRadioHeader.setCompoundDrawables(null, null, drawable, null);
                orderBy = "3";
                loadSpecialGoods(specialId, 0);
                priceRadio.setSelected(true);
                priceRadioHeader.setSelected(true);

            } else if (priceSortState == 1) {
                priceSortState = 2;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_price);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceRadio.setCompoundDrawables(null, null, drawable, null);
                priceRadioHeader.setCompoundDrawables(null, null, drawable, null);
                orderBy = "";
                loadSpecialGoods(specialId, 0);
                priceRadio.setSelected(false);
                priceRadioHeader.setSelected(false);

            } else if (priceSortState == 2) {
                priceSortState = 0;
                Drawable drawable = getResources().getDrawable(R.drawable.icon_up_pre);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceRadio.setCompoundDrawables(null, null, drawable, null);
                priceRadioHeader.setCompoundDrawables(null, null, drawable, null);
                orderBy = "2";
                loadSpecialGoods(specialId, 0);
                priceRadio.setSelected(true);
                priceRadioHeader.setSelected(true);

            }

            // Resets the sales cycle so its next click starts from the beginning.
            salesSortState = 2;

        }
    }

    /**
     * 加载品类信息
     */
    private void loadCategoryInfo(String specialId) {
        // 获取品类信息
        HashMap<String, String> paramsHash1 = new HashMap<String, String>();
        // Category request. Its success adds 1 to categoryState and its failure sets -1;
        // loadSpecsInfo changes the same counter.
        paramsHash1.put("specialID", specialId);
        HttpUtil.doGetAsync(this, ApiUrls.GOODS_PROPERTIES_URL, paramsHash1,
                new App.ResultCallback() {
                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        categoryState = -1;
                        if (NetworkUtil.checkNetwork(TGSpecialDetail.this)) {

                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getCatetoryInfo response == " + response);
                        JSONObject responseObject = JSON.parseObject(response);
                        if (1 == responseObject.getInteger("result")) {
                            JSONObject data = responseObject
                                    .getJSONObject("data");
                            JSONArray categoryArray = data
                                    .getJSONArray("info");
                            categoryList = JSON.parseArray(
                                    categoryArray.toJSONString(),
                                    SpeCategoryEn.class);

                            // A default entry with id "-1" is put at index 0, so the popup's
                            // category list always starts with that choice.
                            if (categoryList != null) {
                                // 在列表首位插入一个id为-1的默认选项
                                categoryList.add(0,new SpeCategoryEn("-1", ""));
                                categoryState++;
                            } else {
                                categoryState = -1;
                            }
                        } else {
                            categoryState = -1;
                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Opens the filter popup only after both the category and the spec lists have arrived;
     * otherwise it shows a toast.
     */
    private void showCategoryFilter() {

        // -1 means one of the two requests failed; 0 or 1 means at least one is still outstanding.
        if (categoryState == -1) {
            Toast.makeText(this, "",
                    Toast.LENGTH_SHORT).show();
        } else if (categoryState == 0 || categoryState == 1) {
            Toast.makeText(this, "",
                    Toast.LENGTH_SHORT).show();
        } else {

            // The popup is built once from both lists and kept; later clicks only show it again.
            if (filterPopup == null && categoryList != null
                    && specsList != null) {
                filterPopup = new SpecPopupWindow(this, categoryList, specsList,
                        popupBgView);
                popupBgView.setVisibility(View.VISIBLE);
                filterPopup.show(titleText);
                filterPopup.setOnSpecsSelectedListener(new SpecPopupWindow.OnSpecsSelectedListener() {

                    @Override
                    public void onSpecsSelected(String classId, String specsId) {
                        filterPopup.hide();
                        TGSpecialDetail.this.classId = classId;
                        TGSpecialDetail.this.filterValue = specsId;
                        dialogHelper.showProgress("正在加载，请稍等.");
                        if (TextUtils.isEmpty(classId)
                                && TextUtils.isEmpty(specsId)) {
                            loadSpecialGoods(specialId, 4);
                        } else {
                            loadSpecialGoods(specialId, 3);
                        }
                    }

                });
            } else if (filterPopup != null) {
                filterPopup.show(titleText);
            }
        }

    }

    /**
     * 加载规格参数信息
     */
    private void loadSpecsInfo(String specialId) {
        // Spec request, which shares categoryState with loadCategoryInfo: success adds 1 and any
        // failure sets -1.
        HashMap<String, String> paramsHash2 = new HashMap<String, String>();
        paramsHash2.put("specialID", specialId);
        HttpUtil.doGetAsync(this, ApiUrls.SKU_PROPERTIES_URL, paramsHash2,
                new App.ResultCallback() {
                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        categoryState = -1;
                        if (NetworkUtil.checkNetwork(TGSpecialDetail.this)) {

                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getGuiGeInfo response == " + response);
                        JSONObject responseObject = JSON.parseObject(response);
                        if (1 == responseObject.getInteger("result")) {
                            JSONObject data = responseObject
                                    .getJSONObject("data");
                            JSONArray specsArray = data.getJSONArray("info");
                            specsList = JSON.parseArray(specsArray.toJSONString(),
                                    GoodsSpecsEntity.class);
                            // A null parse result counts as a failure, so the popup cannot open
                            // with a null spec list.
                            if (specsList != null) {
                                categoryState++;
                            } else {
                                categoryState = -1;
                            }
                        } else {
                            categoryState = -1;
                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the list headers and the pinned bar, wires their click handlers, reads the Intent
     * extras and starts the data loads. Header order matters: the ads header first, the filter
     * header second and the countdown header third, since onItemClick subtracts the header count.
     */
    private void initViews() {
        /****加入footerview*******/
        footerView = (LinearLayout) View.inflate(this, R.layout.special_list_footer, null);
        // Must exist before loadAllData, because the goods callbacks dismiss its progress dialog.
        dialogHelper = new DialogHelper(this);
        // Pull-to-refresh is off, so onRefresh is never triggered by a gesture.
        specialListView.setPullRefreshEnable(false);
        specialListView.setPullLoadEnable(true);
        specialListView.setXListViewListener(this);
        specialListView.setOnItemClickListener(this);
        //根据Intent获取参数
        specialId = getIntent().getStringExtra("sid");
        endTime = getIntent().getStringExtra("endTime");
        showsImage = getIntent().getStringExtra("showsImage");
        specialName = getIntent().getStringExtra("name");
        //显示标题
        if (!TextUtils.isEmpty(specialName)) {
            titleText.setText(specialName);
        } else {
            titleText.setText("");
        }
        imageDisplayConfig = new BitmapDisplayConfig();
        // Two-byte RGB_565 pixels halve the memory of ARGB_8888 for opaque images.
        imageDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        //各个headerView
        View headerView1 = View.inflate(this, R.layout.group_buy_layout, null);
        logoImage = (ImageView) headerView1.findViewById(R.id.spe_cxtipiv);
        saleDescText = (TextView) headerView1.findViewById(R.id.spe_cxtiptv);
        specialListView.addHeaderView(headerView1);
        View headerView2 = View.inflate(this, R.layout.group_buy_filter, null);
        specialListView.addHeaderView(headerView2);
        View headerView3 = View.inflate(this, R.layout.special_list_headerview3, null);
        specialListView.addHeaderView(headerView3);
        // The second header repeats the pinned bar's sort and filter controls inside the list, and
        // both sets call the same toggle methods.
        salesRadioHeader = (TextView) headerView2.findViewById(R.id.sales_volume_radio);
        priceRadioHeader = (TextView) headerView2.findViewById(R.id.price_radio);
        //销量排序
        headerView2.findViewById(R.id.show_sales_volume).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSalesSort();
            }
        });
        //价格排序
        headerView2.findViewById(R.id.show_price).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePriceSort();
            }
        });
        //筛选
        headerView2.findViewById(R.id.show_select).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryFilter();
            }
        });
        // Pinned copy of the filter bar outside the list. The scroll listener shows it once the
        // first row has scrolled away and hides it at the top.
        final View  filterCtrl = findViewById(R.id.filter_ctrl);
        findViewById(R.id.filter_ctrl).findViewById(R.id.show_sales_volume).
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSalesSort();
                    }
                });
        findViewById(R.id.filter_ctrl).findViewById(R.id.show_price).
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePriceSort();
                    }
                });
        findViewById(R.id.filter_ctrl).findViewById(R.id.show_select).
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCategoryFilter();
                    }
                });

        //设置标签可见不可见
        specialListView.setmScrollListener(new NorSpeListView.ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // When firstVisibleItem is 1 or more, the ads header is off screen, so the pinned
                // bar takes over from the in-list one.
                if (firstVisibleItem>=1){

                    filterCtrl.setVisibility(View.VISIBLE);
                }else {

                    filterCtrl.setVisibility(View.GONE);
                }

            }
        });


        // The ad list inside the first header; it is not focusable, so the outer list keeps
        // handling focus.
        limitListView = (ListView) headerView1.findViewById(R.id.special1_listview1);
        limitListView.setOnItemClickListener(this);
        // Starts all four requests; the countdown text views are bound just below.
        loadAllData();
        limitListView.setFocusable(false);
        timeHeaderView = headerView3;
        dayText = (TextView) headerView3.findViewById(R.id.textview_d1);
        hourText = (TextView) headerView3.findViewById(R.id.textview_h1);
        minuteText = (TextView) headerView3.findViewById(R.id.textview_m1);
        secondText = (TextView) headerView3.findViewById(R.id.textview_s1);
    }

    // 根据广告链接跳转到对应页面
    private boolean handleUrl(String url) {
        // Routes an ad URL to a native screen where it can. Pages with a specialID go to a special
        // screen, goods-detail pages with good= go to GoodsDetailActivity, and anything else opens
        // in WebViewActivity. Any exception, such as a non-numeric id or a null url, is logged and
        // the method returns false.
        try {
            if (url.contains("specialPage.html?") && url.contains("specialID=")) {
                // Cuts from "specialID=" onward, then keeps the text up to the next '&'. For
                // example, "...specialPage.html?specialID=12&x=1" becomes "specialID=12&x=1" and
                // then "12".
                String specialIDStr = url.substring(url.indexOf("specialID="));
                if (!TextUtils.isEmpty(specialIDStr) && specialIDStr.contains("&")) {
                    specialIDStr = specialIDStr.substring(specialIDStr.indexOf("specialID=")
                                    + "specialID=".length(),
                            specialIDStr.indexOf("&"));
                } else {
                    specialIDStr = specialIDStr.substring(specialIDStr.indexOf("specialID=")
                                    + "specialID=".length(),
                            specialIDStr.length());
                }
                Intent intent = new Intent(this,
                        NorSpecialDetail.class);
                // Integer.valueOf normalises the id, so "012" is sent as "12" and letters throw,
                // which ends in the catch.
                intent.putExtra("sid", ""
                        + Integer.valueOf(specialIDStr));
                startActivity(intent);
            } else if (url.contains("groupPage.html?") && url.contains("specialID=")) {
                String specialIDStr = url.substring(url.indexOf("specialID="));
                if (!TextUtils.isEmpty(specialIDStr) && specialIDStr.contains("&")) {
                    specialIDStr = specialIDStr.substring(specialIDStr.indexOf("specialID=")
                                    + "specialID=".length(),
                            specialIDStr.indexOf("&"));
                } else {
                    specialIDStr = specialIDStr.substring(specialIDStr.indexOf("specialID=")
                                    + "specialID=".length(),
                            specialIDStr.length());
                }
                Intent intent = new Intent(this,
                        TGSpecialDetail.class);
                intent.putExtra("sid", ""
                        + Integer.valueOf(specialIDStr));
                startActivity(intent);
            } else if (url.contains("hd/specialSelling/goodsDetail.html") && url.contains("good=")) {
                String specialIDStr = url.substring(url.indexOf("good="));
                if (!TextUtils.isEmpty(specialIDStr) && specialIDStr.contains("&")) {
                    specialIDStr = specialIDStr.substring(specialIDStr.indexOf("good=")
                                    + "good=".length(),
                            specialIDStr.indexOf("&"));
                } else {
                    specialIDStr = specialIDStr.substring(specialIDStr.indexOf("good=")
                                    + "good=".length(),
                            specialIDStr.length());
                }

                Intent intent = new Intent(this,
                        GoodsDetailActivity.class);
                // The goods id is passed as a String here, while onItemClick and the buy button
                // pass a long under the same extra key.
                intent.putExtra("goodid", specialIDStr);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "");
                // The web fallback enables zoom and passes the url unchanged.
                intent.putExtra("iszoom", true);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.d("", "e.toString() == " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Removes the favorite using favoriteId. The button is disabled until a callback runs, so
     * repeated taps cannot send overlapping requests.
     */
    private void cancelFavorite() {
        collectButton.setEnabled(false);
        HashMap<String, String> paramsHash1 = new HashMap<String, String>();
        paramsHash1.put("favorite_id", favoriteId);
        HttpUtil.doGetAsync(this, ApiUrls.REMOVE_FAVORITE_SPECIAL_URL, paramsHash1, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                collectButton.setEnabled(true);

                if (NetworkUtil.checkNetwork(TGSpecialDetail.this)) {

                    Toast.makeText(TGSpecialDetail.this,
                            "",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponse2(String response) {
                Log.e("", " response== " + response);
                JSONObject responseJson = JSON.parseObject(response);
                // Favorite endpoints report success as "0". On success favoriteId is cleared to
                // "", so the next tap adds the favorite again.
                if ("0".equals(responseJson.getString("result"))) {
                    Toast.makeText(TGSpecialDetail.this, "取消收藏成功!", Toast.LENGTH_SHORT).show();
                    favoriteId = "";
                    collectButton.setSelected(false);
                } else {

                    Toast.makeText(TGSpecialDetail.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    collectButton.setSelected(true);
                }
                collectButton.setEnabled(true);
            }

        });


    }

    /**
     * Adds the special as a favorite with type "2", then stores the returned favorite_id so a
     * later tap can cancel it.
     */
    private void addFavorite() {
        collectButton.setEnabled(false);
        HashMap<String, String> paramsHash1 = new HashMap<String, String>();
        paramsHash1.put("special_id", specialId);
        paramsHash1.put("type", "2");
        HttpUtil.doGetAsync(this, ApiUrls.ADD_FAVORITE_URL, paramsHash1, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                collectButton.setEnabled(true);

                if (NetworkUtil.checkNetwork(TGSpecialDetail.this)) {

                    Toast.makeText(TGSpecialDetail.this,
                            "",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponse2(String response) {
                Log.e("", " response== " + response);
                JSONObject responseJson = JSON.parseObject(response);
                if ("0".equals(responseJson.getString("result"))) {
                    Toast.makeText(TGSpecialDetail.this, "", Toast.LENGTH_SHORT).show();
                    // The new id replaces "0" or "", which switches the next collect tap over to
                    // cancelFavorite.
                    favoriteId = responseJson.getString("favorite_id");
                    collectButton.setSelected(true);
                } else {

                    Toast.makeText(TGSpecialDetail.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    collectButton.setSelected(false);
                }
                collectButton.setEnabled(true);
            }

        });

    }

    /**
     * Fires all four loads in parallel with no ordering between their callbacks. Coupons load
     * separately, in onResume and on retry.
     */
    private void loadAllData() {
        // 获取专题信息
        loadSpecialInfo(specialId);
        // 获取商品
        loadSpecialGoods(specialId, -1);
        // 获取品类信息
        categoryState = 0;
        // categoryState is reset before the category and spec requests start, so a retry begins
        // counting from zero again.
        loadCategoryInfo(specialId);
        // 获取规格参数信息
        loadSpecsInfo(specialId);
    }

    /**
     * Turns the loading overlay into a retry panel with the spinner hidden. Tapping it restarts
     * every load and removes its own listener, so repeated taps do not send duplicate requests; a
     * new failure installs the listener again.
     */
    private void showLoadingError() {
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tipText = (TextView) loadingLayout
                .findViewById(R.id.loading_tip);
        final ProgressBar progressBar = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.INVISIBLE);
        loadingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                tipText.setText("  Loading...");
                loadCoupons(specialId);
                loadAllData();
                loadingLayout.setOnClickListener(null);
            }
        });

        // The retry tip text depends on whether the network type equals 2.
        int networkType = NetworkUtil.getNetworkType(this);

        tipText.setText(networkType == 2 ? ""
                : "");
    }

    /**
     * 重置排序按钮图标
     */
    private void resetSortIcons() {
        // Restores the neutral icon and unselected state for the column named by sortMode. Any
        // other value changes nothing.
        switch (sortMode) {
            case 0:
                Drawable drawable = getResources().getDrawable(R.drawable.icon_price);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                priceRadio.setCompoundDrawables(null, null, drawable, null);
                priceRadioHeader.setCompoundDrawables(null, null, drawable, null);
                priceRadio.setSelected(false);
                priceRadioHeader.setSelected(false);
                break;
            case 1:
                Drawable drawable1 = getResources().getDrawable(R.drawable.icon_price);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                salesRadio.setCompoundDrawables(null, null, drawable1, null);
                salesRadioHeader.setCompoundDrawables(null, null, drawable1, null);
                salesRadio.setSelected(false);
                salesRadioHeader.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Empty, because pull-to-refresh is disabled in initViews.
     */
    @Override
    public void onRefresh() {


    }

    /**
     * Loads the coupons and passes the whole response to the coupon fragment in the layout. If
     * that fragment is not found, the data is dropped.
     */
    public void loadCoupons(String specialId) {
        HashMap<String, String> paramsHash = new HashMap<String, String>();
        paramsHash.put("specialID", specialId);
        paramsHash.put("recieveType", "1");
        HttpUtil.doGetAsync(this, ApiUrls.SPECIAL_EVENT_COUPON_URL, paramsHash,
                new App.ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        if (NetworkUtil.checkNetwork(TGSpecialDetail.this)) {

                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getYhqs response == " + response);
                        JSONObject responseObject = JSON.parseObject(response);
                        if (1 == responseObject.getInteger("result")) {
                            JSONObject dataBodyJson = responseObject
                                    .getJSONObject("data");
                            SpecialYHQFragment specialYHQFravment = (SpecialYHQFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.norspecial_yhq_fra1);
                            if (specialYHQFravment != null) {
                                specialYHQFravment
                                        .bindCouponData(responseObject);
                            }
                        } else {
                            Toast.makeText(TGSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Empty: the goods come in one page, and loadSpecialGoods turns pull-to-load off once
     * everything is shown.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Only stores the id and does not reload; the next load or share uses the new value.
     */
    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public String getSpecialId() {
        return specialId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only the special info (title, favorite state, countdown and ads) when request
        // code 100 returns RESULT_OK.
        if (100 == requestCode && RESULT_OK == resultCode) {
            // 加载页面数据
            loadSpecialInfo(specialId);
        }
    }

    /**
     * ViewUtils.inject binds these view ids to this method. show_inventory has no case, so its
     * clicks do nothing here.
     */
    @OnClick({R.id.show_inventory, R.id.back_img, R.id.collect_btn, R.id.share_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.share_btn:
                // Parses endTime with a pattern that includes the fraction and sends the end time
                // in epoch milliseconds. The share URL carries specialID and specialName as they
                // stand.
                long endLongTime = DateUtils.parseDate(endTime == null ? "" : endTime, "yyyy-MM-dd HH:mm:ss.s").getTime();
                String shareUrl = ApiUrls.BASE_URL
                        + "hd/specialSelling/groupPage.html?vs=20160901&specialID="
                        + specialId + "&specialName=" + specialName
                        + "&endtime=" + endLongTime;
                shareHelper
                        .showSharePopup(
                                v.getRootView(), titleText.getText()
                                        .toString(), titleText.getText()
                                        .toString(), shareUrl);
                break;
            case R.id.collect_btn:
                // 处理收藏/或者取消收藏
                if (MainActivity.checkLoggedIn(this)) {
                    if ("0".equals(favoriteId) || "".equals(favoriteId)) {
                        addFavorite();
                    } else {
                        cancelFavorite();
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * The layout must be set before injection, and injection must happen before initViews, because
     * initViews reads the injected fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gww_special);
        //初始化xUtils注入
        ViewUtils.inject(this);
        loadingLayout.setVisibility(View.VISIBLE);
        initViews();
        shareHelper = new WeChatShare(this);
    }

    /**
     * Removing pending tick messages and cancelling the timer keeps ticks away from a destroyed
     * activity. Clearing the image loader's memory cache frees bitmaps before the activity goes.
     */
    @Override
    protected void onDestroy() {
        tickHandler.removeMessages(0);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();
    }


    /**
     * Goods list positions include the header rows. For example, with three headers position 5 is
     * item 2. Clicks on headers or the footer fall outside 0..size-1 and are ignored. The ads list
     * has no headers, so its position is used as is.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            //专题单品
            case R.id.nor_special_gridview2:
                Log.d("", position + "");
                // Reading sellingAdapter here relies on a goods response having already created
                // it.
                int totalCount = sellingAdapter.getItems().size();
                int headerCount = specialListView.getHeaderViewsCount();
                int tempPosition = position - headerCount;
                if (tempPosition >= 0 && tempPosition < totalCount) {
                    SpecicalSellingEntity en = sellingAdapter.getItems().get(position - specialListView.getHeaderViewsCount());
                    long goodsId = en.getGoods_id();
                    Intent intent = new Intent(this,
                            GoodsDetailActivity.class);
                    intent.putExtra("goodid", goodsId);
                    startActivity(intent);
                }

                break;
            case R.id.special1_listview1:
                //专题广告，按其url跳转
                SpecicalLimitEntity en1 = limitAdapter.getItems().get(position);
                Log.d("", "en1.getAdvertWapUrl() == " + en1.getAdvertWapUrl());
                handleUrl(en1.getAdvertWapUrl());
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coupons reload every time the activity comes back to the foreground, including the first
        // start.
        loadCoupons(specialId);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 专题广告适配器
     *
     */
    class SpecialLimitAdapter extends BaseAdapter {
        /**
         * Rows are sized from each ad's own dimensions when it has them, and from itemHeight
         * otherwise.
         */
        private List<SpecicalLimitEntity> items = null;
        private int itemHeight = 100;
        private RelativeLayout.LayoutParams itemLayoutParams = null;

        public SpecialLimitAdapter(List<SpecicalLimitEntity> items) {
            this.items = items;
            // Default row height scales the design ratio to the screen. For example, a 1080px-wide
            // screen with a design 750 wide and 300 tall gives 1080*300/750 = 432px.
            itemHeight = DisplayUtil.getScreenWidth(TGSpecialDetail.this)
                    * TodayNewFragment.designItemHeight / TodayNewFragment.designWidth;
            itemLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.height = itemHeight;
            itemLayoutParams.width = DisplayUtil.getScreenWidth(TGSpecialDetail.this);
        }

        public SpecicalLimitEntity getItemAt(int position) {
            return items.get(position);
        }

        public List<SpecicalLimitEntity> getItems() {
            return items;
        }

        public void setItems(List<SpecicalLimitEntity> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the holder, resizes the image for this ad, starts the image
         * load and fills the description and name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpecicalLimitEntity en = items.get(position);
            SpecialLimitHolder holder = null;
            if (convertView == null) {
                holder = new SpecialLimitHolder();
                convertView = LayoutInflater.from(TGSpecialDetail.this)
                        .inflate(R.layout.item_tgspecial_detail_lv1, null);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_img);
                holder.tipText = (TextView) convertView.findViewById(R.id.img_tip);
                holder.tipLayout = (RelativeLayout) convertView.findViewById(R.id.img_tip_rl);
                holder.nameText = (TextView) convertView.findViewById(R.id.special_name);
                convertView.setTag(holder);
            } else {
                holder = (SpecialLimitHolder) convertView.getTag();
            }

            //修改Imageview大小
            if (en.getAdv_w() > 0 && en.getAdv_h() > 0) {
                // With a positive width and height, the height follows the ad's aspect ratio at
                // full screen width. For example, a 640x320 ad on a 1080px screen gets
                // 1080*320/640 = 540px.
                RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) holder.iconImage.getLayoutParams();
                int imgHeight = DisplayUtil.getScreenWidth(TGSpecialDetail.this)
                        * en.getAdv_h() / en.getAdv_w();
                tempLayoutParams.height = imgHeight;
                holder.iconImage.setLayoutParams(tempLayoutParams);
            } else {
                holder.iconImage.setLayoutParams(itemLayoutParams);
            }
            // Tagging the view with its URL lets the callback drop a late image meant for a row
            // that has since been recycled for another ad.
            final ImageView image = holder.iconImage;
            image.setTag(en.getAdvertImg());
            ImageCacheHelper.loadImage(en.getAdvertImg(),
                    new com.android.volley.toolbox.ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {

                        }

                        @Override
                        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer,
                                               boolean arg1) {
                            if (imageContainer.getBitmap() != null) {
                                // Sets the bitmap only if the view's tag still matches the URL
                                // this request was made for.
                                if (image.getTag().toString().equals(
                                        imageContainer.getRequestUrl())) {
                                    image.setImageBitmap(imageContainer.getBitmap());
                                }
                            }

                        }
                    });

            //显示销售描述
            if (en.getSaleDescription() != null && !en.getSaleDescription().equals("")) {
                // The description band is hidden when the text is null or empty.
                holder.tipLayout.setVisibility(View.VISIBLE);
                holder.tipText.setText(en.getSaleDescription());
            } else {
                holder.tipLayout.setVisibility(View.GONE);
            }
            //显示专题名称
            holder.nameText.setText(en.getSpecialName());
            return convertView;
        }

        /**
         * Caches the row's child views so rebinding skips findViewById.
         */
        class SpecialLimitHolder {
            ImageView iconImage;
            TextView tipText;
            TextView nameText;
            RelativeLayout tipLayout;
        }


    }

    /**
     * 热卖专区适配器
     *
     */
    class SpecialSellingAdapter extends BaseAdapter {
        /**
         * Backs the goods list. getItems is also read by onItemClick to map a clicked position to
         * a goods id.
         */
        private List<SpecicalSellingEntity> items = null;

        public SpecialSellingAdapter(List<SpecicalSellingEntity> items) {

            this.items = items;

        }

        public List<SpecicalSellingEntity> getItems() {
            return items;
        }

        public void setItems(List<SpecicalSellingEntity> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        /**
         * Binds one goods row: image, name, subtitle, formatted price and a buy button that opens
         * the goods detail.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SpecicalSellingEntity en = items.get(position);
            SpecialSellingHolder holder = null;
            if (convertView == null) {
                holder = new SpecialSellingHolder();
                convertView = LayoutInflater.from(TGSpecialDetail.this)
                        .inflate(R.layout.item_tgspecial_detail_lv2, null);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.goods_name);
                holder.tipText = (TextView) convertView.findViewById(R.id.goods_tip);
                holder.priceText = (TextView) convertView.findViewById(R.id.goods_price);
                holder.buyButton = (Button) convertView.findViewById(R.id.to_buy_btn);
                convertView.setTag(holder);
            } else {
                holder = (SpecialSellingHolder) convertView.getTag();
            }
            //设置图片
            final ImageView image = holder.iconImage;
            // Same stale-image guard as the ad rows: the callback compares this tag with the
            // request URL.
            image.setTag(en.getGoods_img());
            ImageCacheHelper.loadImage(en.getGoods_img(),
                    new com.android.volley.toolbox.ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {

                        }

                        @Override
                        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer,
                                               boolean arg1) {
                            if (imageContainer.getBitmap() != null) {
                                if (image.getTag().toString().equals(
                                        imageContainer.getRequestUrl())) {
                                    image.setImageBitmap(imageContainer.getBitmap());
                                }
                            }

                        }
                    });
            //设置名称，标签，价格
            holder.nameText.setText(en.getGoods_name());
            holder.tipText.setText(en.getGoods_name_sub());
            // The float sale price becomes a string through Float.toString before PriceFormatter
            // formats it.
            holder.priceText.setText(""
                    + PriceFormatter.formatPrice(Float.toString(en
                    .getSalePrice())));
            //购买按钮跳转到商品详情
            holder.buyButton.setOnClickListener(new OnClickListener() {
                // A new listener is set on each bind so it holds this row's entity, not the one a
                // recycled view last showed.
                @Override
                public void onClick(View v) {
                    long goodsId = en.getGoods_id();
                    Intent intent = new Intent(TGSpecialDetail.this,
                            GoodsDetailActivity.class);
                    intent.putExtra("goodid", goodsId);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class SpecialSellingHolder {
            //           imageview   名称  促销描述   价格   购买按钮
            ImageView iconImage;
            /**
             * Views cached per row so rebinding skips findViewById.
             */
            TextView nameText;
            TextView tipText;
            TextView priceText;
            Button buyButton;
        }
    }

}
