/*
 * Shows one special sale as a list with three header views and a product grid below them. The
 * headers hold a logo, a description and an ad-banner list; a copy of the sort and filter bar; and
 * a countdown. The grid shows two products per row and pages in more rows as the user scrolls.
 * onCreate injects the views and initViews builds the headers, then calls loadAllData, which fires
 * the header, product-list, category and SKU-spec requests independently of each other. onResume
 * separately refreshes the coupon fragment. Sort, stock and category choices live in fields that
 * every loadSellingList call sends, and isLoading lets only one list request run at a time.
 */
package com.privomex.gangwanapp.todaynew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.privomex.gangwanapp.App.ResultCallback;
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
import com.privomex.gangwanapp.util.BannerUtils;
import com.privomex.gangwanapp.util.DateUtils;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.ListViewUtils;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.view.NorSpeListView;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.parking.utils.ParkingUiHelper;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for both sort bars and the header buttons. It is also the item-click
 * listener for the ad-banner list and the paging listener for the grid, where onLoadMore requests
 * the next page.
 */
public class NorSpecialDetail extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        NorSpeListView.RefreshListener {
    /**
     * ViewUtils.inject in onCreate fills the ViewInject fields, so they are null before that call.
     * filterBar and the views after it form the pinned sort bar, which initViews shows or hides as
     * the list scrolls.
     */
    @ViewInject(R.id.zname)
    private TextView titleText;
    @ViewInject(R.id.popuwin_bg)
    private View popupBgView;
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.collect_btn)
    private ImageButton collectButton;
    /**
     * The main list; it carries the three header views and the two-per-row product adapter.
     */
    @ViewInject(R.id.nor_special_gridview2)
    private NorSpeListView gridListView;
    @ViewInject(R.id.shuaxuan_ll)
    private LinearLayout filterBar;
    @ViewInject(R.id.show_inventory)
    private LinearLayout inventoryBtn;
    @ViewInject(R.id.all_all)
    private TextView inventoryText;
    @ViewInject(R.id.show_price)
    private LinearLayout priceBtn;
    /**
     * This label sits inside the show_price button, and priceText below sits inside show_zhekou;
     * the sort handlers in onClick update them in that pairing.
     */
    @ViewInject(R.id.sales_volume_radio)
    private TextView salesVolumeText;
    @ViewInject(R.id.show_zhekou)
    private LinearLayout discountBtn;
    @ViewInject(R.id.price_radio)
    private TextView priceText;
    @ViewInject(R.id.show_select)
    private LinearLayout selectBtn;
    @ViewInject(R.id.filter_radio)
    private TextView filterText;
    /**
     * Both the Timer period and the amount taken off remainingMillis on each tick, so changing it
     * changes both together; being static, it is shared by every instance of this activity.
     */
    public static long tickInterval = 1000;

    /**
     * Shows and hides the blocking progress for list loads and coupon claims; onCreate sets it
     * before any request callback can use it.
     */
    private DialogHelper loadingDialog;
    //header中的排序view
    private LinearLayout headerFilterBar;
    private LinearLayout headerInventoryBtn;
    private TextView headerInventoryText;
    private LinearLayout headerPriceBtn;
    private TextView headerSalesVolumeText;
    private LinearLayout headerDiscountBtn;
    private TextView headerPriceText;
    private LinearLayout headerSelectBtn;
    private TextView headerFilterText;
    //上拉加载更多相关
    private LinearLayout footerView;
    /**
     * True means no product-list request is in flight; loadSellingList sets it false when a
     * request starts, and both callbacks set it back to true.
     */
    private boolean isLoading = true;
    /**
     * The page sent with the next list request. It is reset to 1 for every non-paging load and
     * advanced only after a response that leaves more rows on the server.
     */
    private int currentPage = 1;
    /**
     * Rows asked for per page; loadSpecialInfo sends it too.
     */
    private int pageSize = 26;//默认pagesize
    private int topBarHeight;
    private int screenWidth;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView dayTipText;
    private ImageView logoImage;
    private TextView saleDescText;
    private ListView limitListView;
    //倒计时
    private long serverTime;
    /**
     * Milliseconds left in the countdown, set from the end time minus the server time and reduced
     * by tickInterval on each handler tick.
     */
    private long remainingMillis;
    /**
     * Non-null only while a countdown runs; loadSpecialInfo, the handler and onDestroy each cancel
     * it and set it to null.
     */
    private Timer countdownTimer;
    private SellingAdapter sellingAdapter;
    private LimitAdapter limitAdapter;
    private String endTime;
    private BitmapDisplayConfig bitmapConfig;
    private WeChatShare shareHelper;
    private List<SpecicalCouponEntity> couponList;
    /**
     * Taken from the latest list response when the key is present, and shown as the same coupon
     * label on every product cell.
     */
    private String couponAmount;
    /**
     * A value of "0" or "" means the special is not in favorites; otherwise it is the id that
     * cancelFavorite sends to remove it.
     */
    private String favoriteId;
    private String specialId;
    private String specialName;
    private String showsImage;
    /**
     * The category choice from the filter popup, sent as goodsClassID and gsp on every list
     * request until the popup changes it.
     */
    private String className = "";
    private String classId = "";
    private List<GoodsSpecsEntity> specs = null;
    private List<SpeCategoryEn> categories = null;
    /**
     * Each successful loadCategories or loadSpecs response adds one, so both succeeding takes it
     * from 0 to 2; any failure or empty result sets it to -1.
     */
    private int filterDataState = 0; //筛选数据状态 0、1-准备中；2-可以使用；-1-已失败，不可使用
    private SpecPopupWindow filterPopup;
    private List<SpecicalSellingEntity> sellingList;
    private String inventoryFilter = "";
    /**
     * Three-step cycle for the show_price buttons: 2 is neutral, 0 is the first press, and 1 is
     * the second press; onClick advances it.
     */
    private int priceSort = 2;
    private int discountSort = 2;
    /**
     * Sort code sent as orderBy; only the two sort buttons in onClick set it, and "" means no
     * sort.
     */
    private String orderBy = "";
    /**
     * Which sort button was used last: 1 for the show_price pair, 2 for show_zhekou.
     * resetSortIcons reads it to clear that button's icon.
     */
    private int sortType = 1;

    /**
     * The Handler is created with the activity on the main thread, so ticks posted from the Timer
     * thread update the countdown views on the UI thread.
     */
    private Handler countdownHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                //更新时间
                case 0:
                    // Shows the current value, then subtracts one tick. Example with 2500 ms left:
                    // it shows 2500 and then 1500. At 500 it takes the else branch, shows zeros
                    // and stops the timer.
                    if (remainingMillis >= tickInterval) {
                        updateCountdown(remainingMillis);
                        remainingMillis -= tickInterval;
                    } else {
                        updateCountdown(0);

                        //删除timer
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                    }

                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Runs on the Timer's background thread and only posts message 0, leaving all view work to
     * countdownHandler.
     */
    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            //发送handler消息
            countdownHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 更新倒计时
     */
    private void updateCountdown(long remainingMillis) {
        // At zero or below, all four fields read "0". The day views keep whatever visibility the
        // last positive tick gave them.
        if (remainingMillis <= 0) {
            dayText.setText("0");
            hourText.setText("0");
            minuteText.setText("0");
            secondText.setText("0");
        } else {
            // Element 0 goes to the day view and elements 1 to 3 go to the hour, minute and second
            // views.
            String[] remainingTime = TimeUtils.splitDuration(remainingMillis);
            // Hides the day number and its label when the day part is "0", so short countdowns
            // show only hours, minutes and seconds.
            if ("0".equals(remainingTime[0])) {
                dayText.setVisibility(View.GONE);
                dayTipText.setVisibility(View.GONE);
            } else {
                dayText.setVisibility(View.VISIBLE);
                dayTipText.setVisibility(View.VISIBLE);
                dayText.setText(remainingTime[0]);
            }
            hourText.setText(remainingTime[1]);
            minuteText.setText(remainingTime[2]);
            secondText.setText(remainingTime[3]);
        }
    }

    /**
     * Builds the share link for this special and opens the share popup anchored on the root view
     * of the clicked button; the title is passed as both title and description.
     */
    private void shareSpecial(View contentView, String title) {
        // endTime comes from the launching intent and is replaced by the server value once
        // loadSpecialInfo succeeds; it is sent in the link as epoch milliseconds.
        long endtime = DateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss.s").getTime();
        // The link carries the special's id, its name and the end time so the shared page can
        // rebuild the same view.
        String urlContent = ApiUrls.BASE_URL + "hd/specialSelling/specialPage.html?vs=20160901"
                + "&specialID=" + specialId + "&specialName=" + specialName
                + "&endtime=" + endtime;
        shareHelper.showSharePopup(contentView.getRootView(),
                title, title, urlContent);
    }

    //获取商品列表

    private void loadSellingList(String spid, final int type) {
        // Rejects a new request while one is in flight, with a toast, so paging and sort clicks
        // cannot interleave their results in sellingList.
        if (!isLoading) {
            Toast.makeText(this, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
        } else {
            isLoading = false;
            // Any load other than paging (type 5) restarts from the first page, because a new sort
            // or filter changes which rows belong on each page.
            if (type != 5) {
                currentPage = 1;
            }
            // Every request carries the current page plus the whole sort and filter state, so a
            // load-more keeps whatever sort and filters the first page used.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("currentPage", "" + currentPage);
            params.put("pageSize", "" + pageSize);
            params.put("specialID", spid);
            params.put("goodsClassID", classId);
            params.put("gsp", className);
            params.put("orderBy", orderBy);
            params.put("min_goods_inventory", inventoryFilter);//库存 1－有库存
            HttpUtil.doGetAsync(this, ApiUrls.SPECIAL_EVENT_GOODS_URL, params,
                    new ResultCallback() {

                        @Override
                        public void onRequestFailed(Request request, IOException e) {
                            Log.d("", "e.toString() == " + e.toString());
                            if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                                Toast.makeText(NorSpecialDetail.this,
                                        "", Toast.LENGTH_SHORT)
                                        .show();
                            }
                            // Resets the gate and hides the progress on failure so the user can
                            // retry.
                            isLoading = true;
                            loadingDialog.dismissProgress();
                        }

                        @Override
                        public void onResponse2(String response) {
                            Log.d("", "getSellingList response == " + response);
                            // Hides the initial loading overlay on the first response, whatever
                            // its result.
                            loadingLayout.setVisibility(View.INVISIBLE);
                            JSONObject json = JSON.parseObject(response);
                            // Only result 1 is treated as success; other results show a toast and
                            // leave the current list and adapter unchanged.
                            if (1 == json.getInteger("result")) {
                                JSONObject data = json.getJSONObject("data");
                                JSONArray info = data.getJSONArray("rows");
                                String selectedGoodsTotal = data.getString("totalSize");
                                // When the key is missing, the previous coupon amount stays in
                                // place.
                                if (data.containsKey("coupon_amount")) {
                                    couponAmount = data.getString("coupon_amount");
                                }
                                // Paging appends to the existing list. Any other type clears the
                                // old list and replaces it with the new page, so the adapter still
                                // holding the old reference sees it empty until setItems below.
                                if (5 == type) { //上拉加载更多, 往sellingList添加数据
                                    List<SpecicalSellingEntity> tempList = JSON
                                            .parseArray(info.toJSONString(),
                                                    SpecicalSellingEntity.class);
                                    sellingList.addAll(tempList);
                                } else {
                                    if (sellingList != null) {
                                        sellingList.clear();
                                    }
                                    sellingList = JSON.parseArray(
                                            info.toJSONString(),
                                            SpecicalSellingEntity.class);
                                }
                                //上拉加载更多
                                if (sellingList.size() >= Integer.valueOf(selectedGoodsTotal)) {
                                    // Once the loaded count reaches totalSize, paging is turned
                                    // off and the footer is added once to mark the end. Example
                                    // with pageSize 26 and totalSize 60: the loads bring 26, then
                                    // 52, then 60 rows, and the third load adds the footer. An
                                    // empty result with total 0 adds the footer at once.
                                    gridListView.setPullLoadEnable(false);
                                    if (gridListView.getFooterViewsCount() == 0) {
                                        gridListView.addFooterView(footerView);
                                    }
                                    Log.d("", "addFooterView------- == ");

                                } else {
                                    // More rows remain, so the footer is removed and paging stays
                                    // on. The next page is 2 after a fresh load, or one more than
                                    // the page just loaded when paging.
                                    gridListView.removeFooterView(footerView);
                                    Log.d("", "removeFooterView------- == ");
                                    gridListView.setPullLoadEnable(true);

                                    if (type != 5) {
                                        currentPage = 2;
                                    } else {
                                        currentPage++;
                                    }
                                    // Ends the list view's load-more indicator; this call sits
                                    // only in the more-rows branch.
                                    stopListLoading();
                                }
                                // The first successful load creates and attaches the adapter;
                                // later loads hand it the new list and redraw.
                                if (sellingAdapter == null) {
                                    sellingAdapter = new SellingAdapter(
                                            sellingList);
                                    gridListView.setAdapter(sellingAdapter);
                                } else {
                                    sellingAdapter.setItems(sellingList);
                                    sellingAdapter.notifyDataSetChanged();
                                }
                                // Type 3 means a category filter was applied, so both filter
                                // labels show the highlighted icon and selected state. Type 4
                                // (below) means the filter was cleared and resets them.
                                if (3 == type) {
                                    //筛选
                                    Drawable drawable = getResources()
                                            .getDrawable(R.drawable.icon_screeningk_pre);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                            drawable.getMinimumHeight());
                                    filterText.setCompoundDrawables(null, null, drawable,
                                            null);
                                    headerFilterText.setCompoundDrawables(null, null,
                                            drawable, null);
                                    filterText.setSelected(true);
                                    headerFilterText.setSelected(true);
                                } else if (4 == type) {
                                    Drawable drawable = getResources().getDrawable(
                                            R.drawable.icon_screeningk);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                            drawable.getMinimumHeight());
                                    filterText.setCompoundDrawables(null, null, drawable,
                                            null);
                                    headerFilterText.setCompoundDrawables(null, null,
                                            drawable, null);
                                    filterText.setSelected(false);
                                    headerFilterText.setSelected(false);
                                }
                            } else {
                                Toast.makeText(
                                        NorSpecialDetail.this,
                                        "",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Success and result-error paths both reopen the gate and hide the
                            // progress.
                            isLoading = true;
                            loadingDialog.dismissProgress();
                        }

                    });

        }
    }

    /**
     * Asks for this special's coupons and hands the whole response to the coupon fragment.
     * onResume calls it, so the coupons reload each time the screen comes back.
     */
    public void loadCoupons(String speialId) {
        Log.e("", "" + speialId);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("specialID", speialId);
        params.put("recieveType", "1");
        HttpUtil.doGetAsync(NorSpecialDetail.this,
                ApiUrls.SPECIAL_EVENT_COUPON_URL, params, new ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }


                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getYhqs response == " + response);
                        JSONObject json = JSON.parseObject(response);
                        if (1 == json.getInteger("result")) {
                            JSONObject data = json.getJSONObject("data");
                            // The coupon fragment is declared in the activity layout; the response
                            // is dropped if it is not found.
                            SpecialYHQFragment fra = (SpecialYHQFragment) getSupportFragmentManager().findFragmentById(R.id.norspecial_yhq_fra);
                            if (fra != null) {
                                // The full response object is passed, not only its data part.
                                fra.bindCouponData(json);
                            }
                        } else {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
    }

    /**
     * Claims one coupon by id with blocking progress, dismissed first thing in both callbacks.
     */
    private void receiveCoupon(String couponId) {
        HashMap<String, String> params = new HashMap<String,
                String>();
        params.put("couponId", couponId);
        // The progress is shown before the request starts, so every path must dismiss it.
        loadingDialog.showProgress("正在领取，请稍等.");
        HttpUtil.doGetAsync(this,
                ApiUrls.RECEIVE_COUPON_URL, params,
                new ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        loadingDialog.dismissProgress();
                        Log.d("", "e.toString() == " + e.toString());
                        if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }

                    @Override
                    public void onResponse2(String response) {
                        loadingDialog.dismissProgress();
                        Log.d("", "receiveCoupon response == " + response);
                        JSONObject json = JSON.parseObject(response);
                        // The server message is shown in a dialog whatever the result value is.
                        DialogHelper.showDialog(NorSpecialDetail.this, "",
                                json.getString("msg")
                                , "", null);

                    }

                });
    }

    //页面上的数据
    private void loadSpecialInfo(String speialId) {
        // Loads the header data: title, favorite state, logo, description, countdown end time and
        // ad banners. onCreate calls it through loadAllData, and onActivityResult calls it again.
        HashMap<String, String> params = new HashMap<String, String>();
        // Always asks for page 1; this request does not use currentPage.
        params.put("currentPage", "1");
        params.put("pageSize", "" + pageSize);
        params.put("specialID", speialId);
        HttpUtil.doGetAsync(this,
                ApiUrls.SPECIAL_EVENT_ADVERT_URL, params, new ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        // A header failure shows the retry overlay. Tapping it reruns every load,
                        // not only this one.
                        showLoadError();
                        Log.d("", "e.toString() == " + e.toString());
                        if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getLimitList response == " + response);
                        JSONObject json = JSON.parseObject(response);
                        if (1 == json.getInteger("result")) {
                            JSONObject data = json.getJSONObject("data");
                            // The server's favorite value replaces the local one, so the collect
                            // button reflects the server after each load.
                            favoriteId = data.getString("favorite");
                            specialName = data.getString("specialName");
                            if (!TextUtils.isEmpty(specialName)) {
                                titleText.setText(specialName);
                            } else {
                                titleText.setText("");
                            }
                            // Mirrors the rule in onClick: "0" or "" means not favorited.
                            if (!"0".equals(favoriteId) && !"".equals(favoriteId)) {
                                collectButton.setSelected(true);
                            } else {
                                collectButton.setSelected(false);
                            }
                            String logoUrl = data.getString("logo");
                            String saleDesc = data.getString("saleDescription");
                            // The logo is loaded through the disk-cached bitmap helper, and its
                            // view is resized to the image's aspect ratio once it arrives.
                            App.getDiskBitmapUtils().display(logoImage, logoUrl,
                                    new DefaultBitmapLoadCallBack<ImageView>() {

                                        // Lets the base class show the bitmap first, then fixes
                                        // the width at 86 dp and scales the height to keep the
                                        // image's ratio. Zero or missing sizes leave the layout
                                        // unchanged.
                                        public void resizeLogo(ImageView imageView, String imageURL,
                                                               Bitmap loadedBitmap, BitmapDisplayConfig config,
                                                               BitmapLoadFrom loadedFrom) {
                                            super.onLoadCompleted(imageView, imageURL,
                                                    loadedBitmap, config, loadedFrom);
                                            if (loadedBitmap != null) {
                                                int w = loadedBitmap.getWidth();
                                                int h = loadedBitmap.getHeight();
                                                if (w > 0 && h > 0) {
                                                    // Integer math. Example: a 300x150 bitmap, with
                                                    // dip2px giving 172 for 86 dp, gets a height of
                                                    // 150*172/300 = 86 px.
                                                    int dstHeight = h
                                                            * DisplayUtil.dip2px(
                                                            NorSpecialDetail.this, 86f)
                                                            / w;
                                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoImage
                                                            .getLayoutParams();
                                                    params.height = dstHeight;
                                                    params.width = DisplayUtil.dip2px(NorSpecialDetail.this,
                                                            86);
                                                    logoImage.setLayoutParams(params);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadCompleted(ImageView container, String uri,
                                                                    Bitmap bitmap, BitmapDisplayConfig config,
                                                                    BitmapLoadFrom from) {
                                            // The library calls onLoadCompleted, which forwards to
                                            // resizeLogo so the resize happens in that one place.
                                            resizeLogo(container, uri, bitmap, config, from);
                                        }
                                    });
                            saleDescText.setText(saleDesc);
                            // The server time comes from the top level of the response, not from
                            // data, so the countdown is measured against the server clock.
                            serverTime = json.getLong("doTime");
                            endTime = data.getString("endTime");

                            // Any parse failure is swallowed, and the countdown is simply not
                            // started.
                            try {
                                // The end time is expected with a trailing fraction after the last
                                // dot. That fraction is cut off before parsing with a pattern that
                                // has no fraction part, and an end time without a dot starts no
                                // countdown.
                                if (endTime != null && endTime.contains(".")) {
                                    String endTimeSubstring = endTime.substring(0, endTime.lastIndexOf("."));
                                    long endTimeSs = TimeUtils.parseTimeMillis(endTimeSubstring, "yyyy-MM-dd HH:mm:ss");
                                    // No timer starts if the end time is already past the server
                                    // time, so the fields keep their layout text.
                                    if (endTimeSs >= serverTime) {
                                        remainingMillis = endTimeSs - serverTime;
                                        // Cancels a running timer before starting a new one, so
                                        // reloading from onActivityResult does not leave two
                                        // timers ticking into the same remainingMillis.
                                        if (countdownTimer != null) {
                                            countdownTimer.cancel();
                                            countdownTimer = null;
                                        }
                                        countdownTimer = new Timer();
                                        countdownTimer.schedule(new CountdownTask(), 0, tickInterval);
                                    }
                                }
                            } catch (Exception ee) {

                            }
                            // The banner list is rebuilt with a new adapter on every successful
                            // load.
                            JSONArray info = data.getJSONArray("info");
                            List<SpecicalLimitEntity> limits = JSON
                                    .parseArray(info.toJSONString(),
                                            SpecicalLimitEntity.class);
                            if (limits != null) {
                                limitAdapter = new LimitAdapter(limits);
                                // The height is set from the adapter and row count before the
                                // adapter is attached, because this list sits inside a header of
                                // gridListView.
                                ListViewUtils.setListViewHeight(limitListView,
                                        limitAdapter, limits.size());
                                limitListView.setAdapter(limitAdapter);
                            }
                        } else {
                            Toast.makeText(
                                    NorSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }

    /**
     * Must run after ViewUtils.inject, since it uses the injected views right away. It ends by
     * firing the first data loads.
     */
    private void initViews() {
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        screenWidth = DisplayUtil.getScreenWidth(this);
        // Pull-to-refresh is off, so onRefresh never does anything; only load-more paging is used,
        // through onLoadMore.
        gridListView.setPullRefreshEnable(false);
        gridListView.setPullLoadEnable(true);
        gridListView.setXListViewListener(this);
        // The end-of-list footer is inflated once here and added or removed by loadSellingList as
        // paging allows.
        footerView = (LinearLayout) View.inflate(this,
                R.layout.special_list_footer, null);
        // Header one holds the logo, the sale description and the banner list.
        View headerView = View.inflate(this, R.layout.special_list_headerview,
                null);
        logoImage = (ImageView) headerView.findViewById(R.id.spe_cxtipiv);
        saleDescText = (TextView) headerView.findViewById(R.id.spe_cxtiptv);
        limitListView = (ListView) headerView.findViewById(R.id.norspecial_listview1);
        // All three headers are added here, before gridListView gets its adapter in the first list
        // response; older ListView versions need that order.
        gridListView.addHeaderView(headerView);
        //header0002
        View headerView2 = View.inflate(this, R.layout.special_list_headerview2, null);
        // Header two repeats the pinned sort bar so the bar also scrolls with the list.
        headerFilterBar = (LinearLayout) headerView2.findViewById(R.id.shuaixuan_ll1);
        headerInventoryBtn = (LinearLayout) headerView2.findViewById(R.id.show_inventory1);
        headerInventoryText = (TextView) headerView2.findViewById(R.id.all_all1);
        headerPriceBtn = (LinearLayout) headerView2.findViewById(R.id.show_price1);
        headerSalesVolumeText = (TextView) headerView2.findViewById(R.id.sales_volume_radio1);
        headerDiscountBtn = (LinearLayout) headerView2.findViewById(R.id.show_zhekou1);
        headerPriceText = (TextView) headerView2.findViewById(R.id.price_radio1);
        headerSelectBtn = (LinearLayout) headerView2.findViewById(R.id.show_select1);
        headerFilterText = (TextView) headerView2.findViewById(R.id.filter_radio1);
        // The header copies are wired here by hand; the pinned copies get their click binding from
        // the OnClick annotation on onClick.
        headerInventoryBtn.setOnClickListener(this);
        headerPriceBtn.setOnClickListener(this);
        headerDiscountBtn.setOnClickListener(this);
        headerSelectBtn.setOnClickListener(this);
        gridListView.addHeaderView(headerView2);
        //header0003
        View headerView3 = View.inflate(this, R.layout.special_list_headerview3, null);
        // Header three holds the countdown fields that updateCountdown writes.
        dayTipText = (TextView) headerView3.findViewById(R.id.textview_dtip);
        dayText = (TextView) headerView3.findViewById(R.id.textview_d1);
        hourText = (TextView) headerView3.findViewById(R.id.textview_h1);
        minuteText = (TextView) headerView3.findViewById(R.id.textview_m1);
        secondText = (TextView) headerView3.findViewById(R.id.textview_s1);
        gridListView.addHeaderView(headerView3);

        // Shows the pinned bar once position 0, the first header, has scrolled off the top, and
        // hides it while that header is visible.
        gridListView.setmScrollListener(new NorSpeListView.ScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 1) {
                    filterBar.setVisibility(View.VISIBLE);
                } else {
                    filterBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Starts empty so paging appends have a list to add to even before the first response.
        sellingList = new ArrayList<SpecicalSellingEntity>();
        loadingLayout.setVisibility(View.VISIBLE);
        loadingDialog = new DialogHelper(this);
        // Intent extras used: "sid" for the special, "endTime" for sharing before the server value
        // arrives, "showsImage" and "name".
        specialId = getIntent().getStringExtra("sid");
        endTime = getIntent().getStringExtra("endTime");
        Log.d("", "" + specialId);
        showsImage = getIntent().getStringExtra("showsImage");
        specialName = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(specialName)) {
            titleText.setText(specialName);
        } else {
            titleText.setText("");
        }
        bitmapConfig = new BitmapDisplayConfig();
        bitmapConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        // The image loader's memory cache is cleared on entry and again in onDestroy.
        ImageLoader.getInstance().clearMemoryCache();
        // The four requests start together and their callbacks may finish in any order; each one
        // writes its own fields.
        loadAllData();

        // The banner list is not focusable, so the outer list keeps focus and scroll handling.
        limitListView.setOnItemClickListener(this);
        limitListView.setFocusable(false); // 使listview不能得到焦点
    }

    //筛选条件store
    private void loadCategories(String specialId) {
        // Loads the category list for the filter popup. A non-null result counts as one of the two
        // steps filterDataState needs.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("specialID", specialId);
        HttpUtil.doGetAsync(NorSpecialDetail.this,
                ApiUrls.GOODS_PROPERTIES_URL, params,
                new ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        // Any failure marks the filter data unusable, and the filter buttons then
                        // only show a toast.
                        filterDataState = -1;
                        if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getCatetoryInfo response == " + response);
                        JSONObject json = JSON.parseObject(response);
                        if (1 == json.getInteger("result")) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray info = data.getJSONArray("info");
                            categories = JSON.parseArray(info.toJSONString(),
                                    SpeCategoryEn.class);
                            // 在第一个位置插入一项
                            if (categories != null) {
                                // An entry with id "-1" and an empty name goes in front of the
                                // server's categories before the popup gets the list.
                                categories.add(0, new SpeCategoryEn("-1", ""));
                                filterDataState++;
                            } else {
                                filterDataState = -1;
                            }
                        } else {
                            filterDataState = -1;
                            Toast.makeText(
                                    NorSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Removes the favorite by its id. The button stays disabled until the request returns, so it
     * cannot be sent twice.
     */
    private void cancelFavorite() {

        collectButton.setEnabled(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favorite_id", favoriteId);
        HttpUtil.doGetAsync(this,
                ApiUrls.REMOVE_FAVORITE_SPECIAL_URL, params,
                new ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        collectButton.setEnabled(true);
                        if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {

                        Log.e("", " response== " + response);
                        JSONObject json = JSON.parseObject(response);
                        String result = json.getString("result");
                        // Unlike the list and info endpoints, these favorite calls treat result
                        // "0" as success.
                        if ("0".equals(result)) {

                            Toast.makeText(NorSpecialDetail.this,
                                    "取消收藏成功!", Toast.LENGTH_SHORT).show();
                            // Clearing the id makes the next collect click call addFavorite.
                            NorSpecialDetail.this.favoriteId = "";
                            collectButton.setSelected(false);
                        } else {
                            Toast.makeText(NorSpecialDetail.this,
                                    json.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            collectButton.setSelected(true);
                        }
                        // The button is enabled again only on response or failure, never before.
                        collectButton.setEnabled(true);

                    }

                });
    }

    //sku关联属性 stroe
    private void loadSpecs(String specialId) {
        // Loads the SKU spec list for the filter popup. A non-null result counts as the other step
        // filterDataState needs.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("specialID", specialId);
        HttpUtil.doGetAsync(NorSpecialDetail.this, ApiUrls.SKU_PROPERTIES_URL,
                params, new ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        filterDataState = -1;
                        if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.d("", "getGuiGeInfo response == " + response);
                        JSONObject json = JSON.parseObject(response);
                        if (1 == json.getInteger("result")) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray info = data.getJSONArray("info");
                            specs = JSON.parseArray(info.toJSONString(),
                                    GoodsSpecsEntity.class);
                            if (specs != null) {
                                // Incrementing, rather than setting, the state lets either of the
                                // two loads finish first.
                                filterDataState++;
                            } else {
                                filterDataState = -1;
                            }
                        } else {
                            filterDataState = -1;
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }

                });
    }

    /**
     * Adds the special to favorites with the button disabled until the request returns.
     */
    private void addFavorite() {
        collectButton.setEnabled(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("special_id", specialId);
        params.put("type", "2");
        HttpUtil.doGetAsync(this, ApiUrls.ADD_FAVORITE_URL, params,
                new ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        collectButton.setEnabled(true);
                        if (NetworkUtil.checkNetwork(NorSpecialDetail.this)) {
                            Toast.makeText(NorSpecialDetail.this,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.e("", " response== " + response);
                        JSONObject json = JSON.parseObject(response);
                        String result = json.getString("result");
                        if ("0".equals(result)) {
                            Toast.makeText(
                                    NorSpecialDetail.this,
                                    "",
                                    Toast.LENGTH_SHORT).show();
                            // Keeps the returned favorite id so the next click can cancel with it.
                            NorSpecialDetail.this.favoriteId = json.getString("favorite_id");
                            collectButton.setSelected(true);
                        } else {
                            Toast.makeText(NorSpecialDetail.this,
                                    json.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            collectButton.setSelected(false);
                        }
                        collectButton.setEnabled(true);

                    }
                });
    }

    /**
     * Sends a banner link to the matching screen and returns true when an activity was started.
     * Special pages open this activity again, group pages open TGSpecialDetail, goods pages open
     * GoodsDetailActivity, and everything else opens in the web view. Any exception, including a
     * null link, returns false.
     */
    private boolean openLink(String linkUrl) {
        try {
            // Each branch needs both the page marker and the id key; a link with only one of them
            // falls through to the web view.
            if (linkUrl.contains("specialPage.html?") && linkUrl.contains("specialID=")) {
                try {
                    // The id is the text after the key, up to the first "&" or to the end.
                    // Example: "specialPage.html?specialID=0042&x=1" gives "0042", and
                    // Integer.valueOf turns it into "42".
                    String tempValue = linkUrl.substring(linkUrl.indexOf("specialID="));
                    tempValue = (TextUtils.isEmpty(tempValue) || !tempValue.contains("&")) ? tempValue.substring(
                            tempValue.indexOf("specialID=") + "specialID=".length(), tempValue.length())
                            : tempValue.substring(tempValue.indexOf("specialID=") + "specialID=".length(), tempValue
                            .indexOf("&"));
                    Intent intent = new Intent(
                            NorSpecialDetail.this,
                            NorSpecialDetail.class);
                    // Integer.valueOf rejects a non-numeric id; the inner catch then returns
                    // false, and no activity is started.
                    intent.putExtra("sid",
                            "" +
                                    Integer.valueOf(tempValue));
                    startActivity(intent);
                } catch (Exception ee) {
                    return false;
                }
            } else if (linkUrl.contains("groupPage.html?") && linkUrl.contains("specialID=")) {
                // Group pages use the same id extraction but open TGSpecialDetail.
                try {
                    String tempValue = linkUrl.substring(linkUrl.indexOf("specialID="));
                    tempValue = (TextUtils.isEmpty(tempValue) || !tempValue.contains("&")) ? tempValue.substring(
                            tempValue.indexOf("specialID=") + "specialID=".length(), tempValue.length())
                            : tempValue.substring(tempValue.indexOf("specialID=") + "specialID=".length(), tempValue
                            .indexOf("&"));
                    Intent intent = new Intent(
                            NorSpecialDetail.this,
                            TGSpecialDetail.class);
                    intent.putExtra("sid",
                            "" + Integer.valueOf(tempValue));
                    startActivity(intent);
                } catch (Exception ee) {
                    return false;
                }
            } else if (linkUrl.contains("hd/specialSelling/goodsDetail.html") && linkUrl.contains("good=")) {
                // The goods id is not parsed as a number here; it is passed on as the raw text
                // after "good=".
                String tempValue = linkUrl.substring(linkUrl.indexOf("good="));
                tempValue = (TextUtils.isEmpty(tempValue) || !tempValue.contains("&")) ? tempValue.substring(
                        tempValue.indexOf("good=") + "good=".length(), tempValue.length()) : tempValue.substring(
                        tempValue.indexOf("good=") + "good=".length(), tempValue.indexOf("&"));
                Intent intent = new Intent(this, GoodsDetailActivity.class);
                intent.putExtra("goodid", tempValue);
                startActivity(intent);
            } else {
                // The web view gets the full link, an empty title, and zoom turned on.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", linkUrl);
                intent.putExtra("title", "");
                intent.putExtra("iszoom", true);
                startActivity(intent);
            }
        } catch (Exception ee) {
            // Only the outer catch logs; the inner catches in the special and group branches
            // return false without a log.
            Log.d("", "e.toString() == " + ee.toString());
            return false;
        }
        // onItemClick, the only caller here, ignores this result.
        return true;
    }

    /**
     * Every caller needs specialId set first. The four calls are fired one after another, and none
     * of them waits for another.
     */
    private void loadAllData() {
        loadSpecialInfo(specialId);
        loadSellingList(specialId, -1);
        loadCategories(specialId);
        loadSpecs(specialId);
    }

    /**
     * Turns the loading overlay into a one-tap retry: the spinner is hidden, and a tap reloads the
     * coupons and all data.
     */
    private void showLoadError() {
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tView = (TextView) loadingLayout
                .findViewById(R.id.loading_tip);
        final ProgressBar pbar = (ProgressBar) loadingLayout
                .findViewById(R.id.loading_progress);
        pbar.setVisibility(View.INVISIBLE);
        // The listener removes itself after one tap, so repeated taps cannot start several reload
        // rounds.
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pbar.setVisibility(View.VISIBLE);
                tView.setText("  Loading...");
                loadCoupons(specialId);
                loadAllData();
                loadingLayout.setOnClickListener(null);
            }
        });
        // The tip text is chosen by whether the network type is 2.
        int netType = NetworkUtil.getNetworkType(this);
        tView.setText(netType == 2 ? "" : "");
    }

    /**
     * Empty because pull-to-refresh is turned off in initViews.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Ends both the refresh and load-more indicators of the list view.
     */
    private void stopListLoading() {
        gridListView.stopRefresh();
        gridListView.stopLoadMore();
    }

    /**
     * Puts the neutral icon and unselected state back on the button that sortType names. onClick
     * calls this before changing sortType, so it clears the previous sort's highlight.
     */
    private void resetSortIcons() {
        switch (sortType) {
            case 1:
                Drawable drawable = getResources().getDrawable(
                        R.drawable.icon_price);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                salesVolumeText.setCompoundDrawables(null, null, drawable,
                        null);
                headerSalesVolumeText.setCompoundDrawables(null, null, drawable,
                        null);
                salesVolumeText.setSelected(false);
                headerSalesVolumeText.setSelected(false);
                break;
            case 2:
                Drawable drawable2 = getResources().getDrawable(
                        R.drawable.icon_price);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                        drawable2.getMinimumHeight());
                priceText.setCompoundDrawables(null, null, drawable2, null);
                headerPriceText.setCompoundDrawables(null, null, drawable2, null);
                priceText.setSelected(false);
                headerPriceText.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Paging requests type 5, which makes loadSellingList append the page held in currentPage
     * instead of replacing the list.
     */
    @Override
    public void onLoadMore() {
        loadSellingList(specialId, 5);
    }

    /**
     * specialId must be set before any load or link method uses it.
     */
    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public DialogHelper getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(DialogHelper loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public String getSpecialId() {
        return specialId;
    }

    /**
     * A result for request code 100 with RESULT_OK reloads the header data, which refreshes the
     * title, favorite state, countdown and banners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode && resultCode == RESULT_OK) {
            loadSpecialInfo(specialId);
        }
    }

    /**
     * The annotation binds the pinned bar and top buttons; the header copies are bound in
     * initViews. Each pair of ids shares one case, so both copies behave the same.
     */
    @Override
    @OnClick({R.id.back_img, R.id.share_btn, R.id.collect_btn, R.id.show_inventory, R.id.show_inventory1,
            R.id.show_price, R.id.show_price1, R.id.show_zhekou, R.id.show_zhekou1, R.id.show_select,
            R.id.show_select1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.share_btn:
                shareSpecial(v, titleText.getText().toString());
                break;
            case R.id.collect_btn:
                // Favorite changes need a login check first, and nothing happens when
                // MainActivity.checkLoggedIn returns false.
                if (MainActivity.checkLoggedIn(this)) {
                    // "0" or "" means the special is not favorited yet, so this click adds it;
                    // otherwise it removes it.
                    if ("0".equals(favoriteId) || "".equals(favoriteId)) {
                        addFavorite();
                    } else {
                        cancelFavorite();
                    }
                }
                break;
            case R.id.show_inventory: //有库存
            case R.id.show_inventory1:
                // The sort and stock buttons check the same in-flight gate before changing any
                // state, so a rejected click leaves the icons unchanged.
                if (!isLoading) {
                    Toast.makeText(this, "正在加载，请稍等.",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Toggles the stock filter between "" and "1". The value is sent as
                // min_goods_inventory, and both label copies follow it.
                if (inventoryFilter == "") {
                    inventoryFilter = "1";
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_stock_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    inventoryText.setCompoundDrawables(null, null, drawable,
                            null);
                    headerInventoryText.setCompoundDrawables(null, null, drawable, null);
                    inventoryText.setSelected(true);
                    headerInventoryText.setSelected(true);
                } else if (inventoryFilter == "1") {
                    inventoryFilter = "";
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_stock);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    inventoryText.setCompoundDrawables(null, null, drawable,
                            null);
                    headerInventoryText.setCompoundDrawables(null, null, drawable, null);

                    inventoryText.setSelected(false);
                    headerInventoryText.setSelected(false);
                }
                // Type 0 reloads from page 1 with the new stock filter and keeps the current sort
                // and category.
                loadSellingList(specialId, 0);
                break;
            case R.id.show_price:
            case R.id.show_price1:
                if (!isLoading) {
                    Toast.makeText(this, "正在加载，请稍等.",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Clears the other sort button's icon before this button takes over sortType.
                resetSortIcons();
                sortType = 1;
                // Cycle from neutral: 2 becomes 0 (up icon, orderBy "2"), 0 becomes 1 (down icon,
                // orderBy "3"), and 1 becomes 2 (neutral icon, orderBy ""). Each step reloads page
                // 1 with type 1.
                if (priceSort == 0) { // 向上
                    priceSort = 1;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_down_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    salesVolumeText.setCompoundDrawables(null, null, drawable,
                            null);
                    headerSalesVolumeText.setCompoundDrawables(null, null, drawable, null);
                    orderBy = "3";
                    loadSellingList(specialId, 1);
                    salesVolumeText.setSelected(true);
                    headerSalesVolumeText.setSelected(true);
                } else if (priceSort == 1) {
                    priceSort = 2;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_price);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    salesVolumeText.setCompoundDrawables(null, null, drawable,
                            null);
                    headerSalesVolumeText.setCompoundDrawables(null, null, drawable, null);
                    orderBy = "";
                    loadSellingList(specialId, 1);
                    salesVolumeText.setSelected(false);
                    headerSalesVolumeText.setSelected(false);
                } else if (priceSort == 2) {
                    priceSort = 0;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_up_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    salesVolumeText.setCompoundDrawables(null, null, drawable,
                            null);
                    headerSalesVolumeText.setCompoundDrawables(null, null, drawable, null);
                    orderBy = "2";
                    loadSellingList(specialId, 1);
                    salesVolumeText.setSelected(true);
                    headerSalesVolumeText.setSelected(true);
                }
                // Resets the other sort's step, so its next press starts again from neutral.
                discountSort = 2;
                break;
            case R.id.show_zhekou:
            case R.id.show_zhekou1:
                if (!isLoading) {
                    Toast.makeText(this, "正在加载，请稍等.",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Same handover as the other sort button, with sortType 2 so that a later
                // resetSortIcons clears priceText.
                resetSortIcons();
                sortType = 2;
                // Cycle from neutral: 2 becomes 0 (orderBy "6"), 0 becomes 1 (orderBy "7"), and 1
                // becomes 2 (orderBy ""). Each step reloads page 1 with type 2.
                if (discountSort == 0) { // 向上
                    discountSort = 1;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_down_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    priceText.setCompoundDrawables(null, null, drawable, null);
                    headerPriceText.setCompoundDrawables(null, null, drawable, null);
                    orderBy = "7";
                    loadSellingList(specialId, 2);
                    priceText.setSelected(true);
                    headerPriceText.setSelected(true);
                } else if (discountSort == 1) {
                    discountSort = 2;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_price);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    priceText.setCompoundDrawables(null, null, drawable,
                            null);
                    headerPriceText.setCompoundDrawables(null, null, drawable, null);
                    orderBy = "";
                    loadSellingList(specialId, 2);
                    priceText.setSelected(false);
                    headerPriceText.setSelected(false);
                } else if (discountSort == 2) {
                    discountSort = 0;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_up_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    priceText.setCompoundDrawables(null, null, drawable,
                            null);
                    headerPriceText.setCompoundDrawables(null, null, drawable, null);
                    orderBy = "6";
                    loadSellingList(specialId, 2);
                    priceText.setSelected(true);
                    headerPriceText.setSelected(true);
                }
                // Puts the other sort back at neutral.
                priceSort = 2;
                break;
            case R.id.show_select:
            case R.id.show_select1:
                // -1 means a category or spec load failed, so the popup cannot be built.
                if (filterDataState == -1) {
                    Toast.makeText(
                            NorSpecialDetail.this,
                            "",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // 0 or 1 means fewer than two of the category and spec loads have succeeded.
                if (filterDataState == 0 || filterDataState == 1) {

                    Toast.makeText(NorSpecialDetail.this, "",
                            Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                // The popup is built once and only when both lists exist; later clicks reuse the
                // same instance.
                if (filterPopup == null && categories != null && specs != null) {
                    filterPopup = new SpecPopupWindow(this, categories, specs,
                            popupBgView);
                    filterPopup.show(titleText);
                    filterPopup
                            .setOnSpecsSelectedListener(new SpecPopupWindow.OnSpecsSelectedListener() {

                                @Override
                                public void onSpecsSelected(
                                        String classid, String classnames) {

                                    // The chosen class id and names are stored in fields, so every
                                    // later list load, including sorting and paging, keeps this
                                    // filter.
                                    filterPopup.hide();
                                    classId = classid;
                                    className = classnames;
                                    Log.d("", " mClassID== "
                                            + classId);
                                    Log.d("", ""
                                            + className);
                                    // The progress is shown before the load, and loadSellingList's
                                    // callbacks dismiss it.
                                    loadingDialog.showProgress("正在加载，请稍等.");
                                    // An empty choice on both parts clears the filter with type 4;
                                    // anything else applies it with type 3. The type decides how
                                    // the filter icons are redrawn.
                                    if (TextUtils.isEmpty(classid)
                                            && TextUtils.isEmpty(classnames)) {
                                        loadSellingList(specialId, 4); //全部分类，分类筛选取消

                                    } else {
                                        loadSellingList(specialId, 3);

                                    }

                                }
                            });
                } else if (filterPopup != null) {
                    // Reopens the existing popup, which keeps its earlier selection.
                    filterPopup.show(titleText);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Shows two products per grid row, so row position p draws items 2p and 2p+1. The list it
     * holds is the activity's sellingList, replaced through setItems on each load.
     */
    public class SellingAdapter extends BaseAdapter {
        private List<SpecicalSellingEntity> items = null;

        public SellingAdapter(List<SpecicalSellingEntity> items) {
            this.items = items;
        }

        public List<SpecicalSellingEntity> getItems() {
            return items;
        }

        public void setItems(List<SpecicalSellingEntity> items) {
            this.items = items;
        }

        /**
         * Rounds up so an odd last item gets its own row. Example: 5 items give 5/2 = 2 plus 1,
         * which is 3 rows; 4 items give 2 rows.
         */
        @Override
        public int getCount() {
            // APP端每行显示两个
            return items.size() / 2
                    + ((items.size() % 2 == 0) ? 0 : 1);
        }

        /**
         * Indexes the item list directly by row position, not by position times 2.
         */
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            Log.d("", "getView == " + position);
            // The left slot of row p always exists, because getCount never makes a row past the
            // last item.
            final SpecicalSellingEntity en1 = items.get(position * 2);
            SellingViewHolder holder = null;
            // Rows are reused, so the holder keeps the lookups for both slots. Every field is set
            // in both directions below, so nothing from a previous product stays visible.
            if (convertView == null) {
                holder = new SellingViewHolder();
                convertView = LayoutInflater
                        .from(NorSpecialDetail.this)
                        .inflate(
                                R.layout.item_nor_speselling_gridview,
                                null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.goods_pic_img);
                holder.soldOutText = (TextView) convertView
                        .findViewById(R.id.islocked_tv);
                holder.priceText = (TextView) convertView
                        .findViewById(R.id.goods_price_tv);
                holder.oldPriceText = (TextView) convertView
                        .findViewById(R.id.goods_old_price_tv);
                holder.discountText = (TextView) convertView
                        .findViewById(R.id.zheshu_tv);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.goods_name_tv);
                holder.couponText = (TextView) convertView
                        .findViewById(R.id.youhui_tv);
                holder.bannerLayout = (LinearLayout) convertView
                        .findViewById(R.id.toll);

                holder.secondImage = (ImageView) convertView
                        .findViewById(R.id.goods_pic_img1);
                holder.secondSoldOutText = (TextView) convertView
                        .findViewById(R.id.islocked_tv1);
                holder.secondPriceText = (TextView) convertView
                        .findViewById(R.id.goods_price_tv1);
                holder.secondOldPriceText = (TextView) convertView
                        .findViewById(R.id.goods_old_price_tv1);
                holder.secondDiscountText = (TextView) convertView
                        .findViewById(R.id.zheshu_tv1);
                holder.secondNameText = (TextView) convertView
                        .findViewById(R.id.goods_name_tv1);
                holder.secondCouponText = (TextView) convertView
                        .findViewById(R.id.youhui_tv1);
                holder.secondBannerLayout = (LinearLayout) convertView
                        .findViewById(R.id.toll1);
                convertView.setTag(holder);
            } else {
                holder = (SellingViewHolder) convertView
                        .getTag();
            }
            // Each cell's banner view goes through BannerUtils.adjustBanner before the product
            // fields are filled.
            App.getPlainBitmapUtils().display(holder.image,
                    en1.getGoods_img());
            BannerUtils.adjustBanner(NorSpecialDetail.this,
                    convertView.findViewById(R.id.banner));
            // An inventory of 0 shows the sold-out label; any other value hides it.
            if (en1.getGoods_inventory() == 0) { //售磬
                holder.soldOutText.setVisibility(View.VISIBLE);
            } else {
                holder.soldOutText.setVisibility(View.GONE);
            }
            holder.priceText.setText("" + (PriceFormatter.formatPrice("" + en1.getSalePrice())));
            holder.oldPriceText.setText("" + (PriceFormatter.formatPrice("" + en1.getGoods_price())));
           // 用于在TextView中间划横线
            if(en1.getGoods_price() > en1.getSalePrice()){
                // The strike-through is set only when the original price is higher than the sale
                // price. The else branch clears the flags, because a reused row may still carry
                // the strike from another product.
                holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                        | Paint.ANTI_ALIAS_FLAG);
            }else {
                holder.oldPriceText.getPaint().setFlags(0);
            }

            holder.discountText.setText(en1.getDiscount() + "");
            holder.nameText.setText(en1.getGoods_name());
            // The coupon label uses the list-wide couponAmount and is hidden for "0" or empty.
            // INVISIBLE keeps its space in the row.
            if (!"0".equals(couponAmount)
                    && !TextUtils.isEmpty(couponAmount)) {
                holder.couponText.setVisibility(View.VISIBLE);
                holder.couponText.setText((PriceFormatter.formatPrice(couponAmount)));
            } else {
                holder.couponText.setVisibility(View.INVISIBLE);
            }
            // Clicking the left cell opens the goods detail screen with the goods id as a long
            // extra.
            holder.bannerLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            long goodid = en1.getGoods_id();
                            Intent intent = new Intent(
                                    NorSpecialDetail.this,
                                    GoodsDetailActivity.class);
                            intent.putExtra("goodid", goodid);
                            startActivity(intent);
                        }
                    });
            // 第二项
            if (position * 2 + 1 <= items.size() - 1) {
                // The right slot exists only when 2p+1 is a valid index. Example: with 5 items,
                // row 2 has 2*2+1 = 5, which is more than 4, so that slot is hidden.
                holder.secondBannerLayout.setVisibility(View.VISIBLE);
                final SpecicalSellingEntity en2 = items
                        .get(position * 2 + 1);
                App.getPlainBitmapUtils().display(holder.secondImage,
                        en2.getGoods_img());
                BannerUtils.adjustBanner(NorSpecialDetail.this,
                        convertView.findViewById(R.id.banner1));
                if (en2.getGoods_inventory() == 0) {
                    holder.secondSoldOutText.setVisibility(View.VISIBLE);
                } else {
                    holder.secondSoldOutText.setVisibility(View.GONE);
                }
                holder.secondPriceText.setText("" + (PriceFormatter.formatPrice("" + en2.getSalePrice())));
                holder.secondOldPriceText.setText("" + (PriceFormatter.formatPrice("" + en2.getGoods_price())));
                // 用于在TextView中间划横线
                if(en2.getGoods_price() > en2.getSalePrice()){
                    holder.secondOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                            | Paint.ANTI_ALIAS_FLAG);
                }else {
                    holder.secondOldPriceText.getPaint().setFlags(0);
                }

                holder.secondDiscountText.setText(en2.getDiscount() + "");
                holder.secondNameText.setText(en2.getGoods_name());
                if (!"0".equals(couponAmount)
                        && !TextUtils.isEmpty(couponAmount)) {
                    holder.secondCouponText.setVisibility(View.VISIBLE);
                    holder.secondCouponText.setText((PriceFormatter.formatPrice(couponAmount)));
                } else {
                    holder.secondCouponText.setVisibility(View.INVISIBLE);
                }
                holder.secondBannerLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                long goodid = en2
                                        .getGoods_id();
                                Intent intent = new Intent(
                                        NorSpecialDetail.this,
                                        GoodsDetailActivity.class);
                                intent.putExtra(
                                        "goodid", goodid);
                                startActivity(intent);
                            }
                        });
            } else {
                // INVISIBLE rather than GONE keeps the left cell's width the same on the last,
                // half-filled row.
                holder.secondBannerLayout.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the views of both slots so a reused row needs no further lookups.
         */
        class SellingViewHolder {
            ImageView image;
            TextView soldOutText;
            TextView priceText;
            TextView oldPriceText;
            TextView discountText;
            TextView nameText;
            TextView couponText;
            LinearLayout bannerLayout;

            ImageView secondImage;
            TextView secondSoldOutText;
            TextView secondPriceText;
            TextView secondOldPriceText;
            TextView secondDiscountText;
            TextView secondNameText;
            TextView secondCouponText;
            LinearLayout secondBannerLayout;
        }
    }

    /**
     * Shows one full-width ad image per banner row, sized from the banner's own dimensions when
     * the server gives them.
     */
    class LimitAdapter extends BaseAdapter {
        private List<SpecicalLimitEntity> items = null;
        private int imageHeight = 100;
        private LinearLayout.LayoutParams imageParams = null;

        public LimitAdapter(List<SpecicalLimitEntity> items) {
            this.items = items;
            // Fallback height from the design ratio: display width times designItemHeight divided
            // by designWidth. It is shared, through imageParams, by every row without its own
            // size.
            this.imageHeight = DisplayUtil.getDisplayWidth(NorSpecialDetail.this) *
                    TodayNewFragment.designItemHeight / TodayNewFragment.designWidth;
            this.imageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            this.imageParams.height = imageHeight;
            this.imageParams.width = DisplayUtil.getDisplayWidth(NorSpecialDetail.this);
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
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            SpecicalLimitEntity en = items.get(position);
            LimitViewHolder holder = null;
            if (convertView == null) {
                holder = new LimitViewHolder();
                convertView = LayoutInflater
                        .from(NorSpecialDetail.this)
                        .inflate(
                                R.layout.item_nor_speselling_listview,
                                null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.goods_pic_img);
                convertView.setTag(holder);
            } else {
                holder = (LimitViewHolder) convertView.getTag();
            }
            // Uses the banner's own ratio when both sizes are positive. Example: a 1080 px display
            // with a 750x300 banner gives 1080*300/750 = 432 px.
            if (en.getAdv_w() > 0 && en.getAdv_h() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
                params.height = DisplayUtil.getDisplayWidth(NorSpecialDetail.this)
                        * en.getAdv_h()
                        / en.getAdv_w();
                holder.image.setLayoutParams(params);
            } else {
                // Rows without a usable size get the shared fallback params.
                holder.image.setLayoutParams(imageParams);
            }
            final ImageView image = holder.image;
            // The URL is stored as the view's tag before the load starts, so a late response for a
            // reused row can be recognised.
            image.setTag(en.getAdvertImg());
            ImageCacheHelper.loadImage(en
                            .getAdvertImg(),
                    new com.android.volley.toolbox.ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(
                                VolleyError error) {

                        }

                        @Override
                        public void onResponse(
                                com.android.volley.toolbox.ImageLoader.ImageContainer response,
                                boolean isImmediate) {
                            // The bitmap is set only if the view still waits for this URL; a row
                            // rebound to another banner ignores the older response. Load errors
                            // are ignored.
                            if (response.getBitmap() != null && image.getTag()
                                    .toString()
                                    .equals(response.getRequestUrl())) {
                                image.setImageBitmap(response.getBitmap());
                            }
                        }
                    });
            return convertView;
        }

        class LimitViewHolder {
            ImageView image;
        }
    }

    /**
     * The order matters: the layout first, then injection, then initViews, which uses the injected
     * views and starts the loads. The share helper is created after them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nor_special);
        // Fills every ViewInject field and binds the OnClick method.
        ViewUtils.inject(this);
        initViews();
        shareHelper = new WeChatShare(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a queued tick and cancels the timer, so no countdown update reaches the views
        // after the activity is destroyed.
        countdownHandler.removeMessages(0);
        //取消/删除计时器
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Clears the image loader's memory cache, as initViews also does on entry.
        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();
    }

    /**
     * Only the banner list registers this listener in initViews. The grid case reads the adapter's
     * list at the raw click position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.nor_special_gridview2:
                long goodid = sellingAdapter.getItems()
                        .get(position).getGoods_id();
                Intent intent = new Intent(NorSpecialDetail.this,
                        GoodsDetailActivity.class);
                intent.putExtra("goodid", goodid);
                startActivity(intent);
                break;
            case R.id.norspecial_listview1:
                // Looks up the tapped banner in the adapter's list and opens its WAP link through
                // openLink.
                final SpecicalLimitEntity en = limitAdapter.getItems().get(position);
                Log.d("", "en1.getAdvertWapUrl()11 == " + en.getAdvertWapUrl());
                openLink(en.getAdvertWapUrl());
                break;
            default:
                break;
        }
    }

    /**
     * The floating entry is updated with false on pause, and with the focus state in
     * onWindowFocusChanged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ParkingUiHelper.updateFloatingEntry(NorSpecialDetail.this, false);
    }

    /**
     * Coupons load on every resume, including the first one right after onCreate, so claimed
     * coupons show fresh state on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
     * Passes the window focus state on to ParkingUiHelper.updateFloatingEntry each time it
     * changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ParkingUiHelper.updateFloatingEntry(NorSpecialDetail.this, hasFocus);
    }
}
