/*
 * Shows a paged list of orders and offers per-order actions such as paying, cancelling, confirming
 * receipt, tracking shipments and requesting returns. loadOrders sends the status and model
 * filters from the launching intent to the order-list endpoint. parseOrders flattens each returned
 * order into a header row, store rows, goods rows and a closing summary row in the shared
 * orderList, and OrderAdapter renders each row by its mType. Pull-to-refresh and load-more on the
 * list view call loadOrders with modes 2 and 3, while mode 1 is the full reload used at start, on
 * retry and after a child activity returns OK. A Timer task and per-row threads count down the
 * time left to pay, and both hand their work to the UI thread before touching list data or views.
 */
package com.privomex.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.BaseEntity;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.view.MengXListView;
import com.privomex.gangwanapp.view.ToPayOrderTimeView;
import com.privomex.pay.PayPopup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the list view's listener in onCreate, so its onRefresh and onLoadMore callbacks
 * drive the paging modes of loadOrders.
 */
public class MyOrderListActivity extends Activity implements
        MengXListView.XListViewListener {

    /**
     * Custom pull-to-refresh list that hosts OrderAdapter; its pull-load flag is switched on or
     * off after each response, depending on whether a full page arrived.
     */
    @ViewInject(R.id.all_order_list)
    private MengXListView orderListView;
    /**
     * Built once in onCreate over orderList itself, so every change to that list must be followed
     * by notifyDataSetChanged, as the response handler does after parsing.
     */
    private OrderAdapter adapter;
    /**
     * Ordered mix of OrderEntity, StoreEntity, GoodsEntity and SummaryEntity rows. parseOrders
     * clears it except when appending a further page, and RefreshCountdownTask edits the summary
     * rows on the UI thread.
     */
    private List<BaseEntity> orderList;
    /**
     * Serves as both the first-load spinner and the retry screen: showLoadFailed swaps its spinner
     * for an error tip and a tap-to-retry listener, and a successful parse hides it again.
     */
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;
    /**
     * Shown when a response leaves orderList empty; tapping it shows the loading layout and runs a
     * full reload with mode 1.
     */
    @ViewInject(R.id.no_order_rl)
    private RelativeLayout emptyLayout;
    /**
     * Text is chosen in the response handler from orderModel first and orderStatus second,
     * following the same order as the title logic in onCreate.
     */
    @ViewInject(R.id.no_order_tip1)
    private TextView emptyTipText;
    /**
     * Finishes with result code 5, so the caller receives that code instead of the cancelled
     * result a plain back press gives.
     */
    @ViewInject(R.id.shoping_buy_bt)
    private Button shopButton;
    @ViewInject(R.id.title)
    private TextView titleText;
    /**
     * Null until the first pay tap. showPayDialog replaces it with a new popup on each tap, and
     * onActivityResult and onResume forward to whichever popup was built last.
     */
    private PayPopup payDialog;
    /**
     * Dimming backdrop handed to PayPopup both when it is built and when it is shown.
     */
    @ViewInject(R.id.popuwin_bg)
    private View popupBackground;
    @ViewInject(R.id.back_img)
    private ImageView backImage;

    /**
     * Page number the next load-more request sends. Any non-append load requests page 1 and then
     * sets this to 2, and each successful append increments it, so after the first page and one
     * load-more it is 3.
     */
    private int currentPage = 1;
    /**
     * Sent as the pageSize parameter and compared with the list view's count to decide whether
     * load-more stays enabled.
     */
    private int pageSize = 10;

    /**
     * Created in onCreate and passed to every PayPopup this activity builds.
     */
    private DialogHelper payHelper = null;
    /**
     * Taken from the intent's type extra in onCreate and sent as the orderStatus parameter. It is
     * null if the extra is absent, which the literal-first equals checks tolerate. The value
     * ordershipping also keeps the countdown Timer from being scheduled.
     */
    private String orderStatus = "";
    /**
     * Taken from the model extra. It is sent as order_model only when non-empty, and when set it
     * takes priority over orderStatus for the title and the empty-list tip.
     */
    private String orderModel = "";
    /**
     * Threshold in the same units as the scaled doTime and invalidTime: parseOrders treats a
     * status-10 order whose gap is positive but no more than this as expired.
     */
    private long countdownInterval = 5000;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

    /**
     * Requests one page of orders and rebuilds or extends the list from the reply. Mode 1 is a
     * full reload whose failure shows the retry screen, mode 2 is a pull-to-refresh whose failure
     * only shows a toast, and mode 3 is a load-more that requests currentPage and appends instead
     * of replacing.
     */
    public void loadOrders(final int mode)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderStatus", orderStatus);
        params.put("pageSize", pageSize + "");

        if (!TextUtils.isEmpty(orderModel)) {
            params.put("order_model", orderModel);
        }

        // Only an append asks for currentPage; refresh and reload always request page 1, because
        // parseOrders clears the list for those modes and rebuilds it from the top.
        if (3 == mode) {
            params.put("currentPage", currentPage + "");
        } else {
            params.put("currentPage", "1");

        }

        // Results arrive through App.ResultCallback, with onRequestFailed for a transport error
        // and onResponse2 with the response body text.
        HttpUtil.doGetAsync(this, ApiUrls.ORDER_LIST_URL, params,
                new App.ResultCallback() {
                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.e("gww", "response12 == " + e.toString());
                        // The empty view is hidden on failure so it never shows alongside the
                        // retry screen or the rows already listed.
                        emptyLayout.setVisibility(View.INVISIBLE);
                        // Only the initial full load takes over the screen with the retry layout;
                        // refresh and load-more keep the current rows, show a toast and stop the
                        // list's spinners.
                        if (1 == mode) {
                            showLoadFailed();
                        } else {
                            Toast.makeText(MyOrderListActivity.this, "连接服务器失败，请重试",
                                    Toast.LENGTH_SHORT).show();
                            stopListRefresh();
                        }
                    }

                    @Override
                    public void onResponse2(String response) {
                        Log.e("gww", "response == " + response);
                        // parseOrders returns the number of orders added, 0 when the page held
                        // none, or -1 when the body could not be parsed. A -1 switches to the
                        // retry screen whatever the mode.
                        int result = parseOrders(response, orderList, mode);
                        if (-1 == result) {
                            showLoadFailed();
                        } else {
                            adapter.notifyDataSetChanged();

                            // An empty list after parsing means nothing matches this filter, so
                            // the tip names the filter. Filter values not listed here leave the
                            // tip text as it was.
                            if (orderList.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(orderModel)) {
                                    if ("vgroup".equals(orderModel)) {
                                        emptyTipText.setText("暂无团购记录");
                                    } else if ("spick".equals(orderModel)) {
                                        emptyTipText.setText("暂无自提记录");
                                    }

                                } else {
                                    if ("all".equals(orderStatus)) {
                                        emptyTipText.setText("暂无订单记录");
                                    } else if ("ordersumbit"
                                            .equals(orderStatus)) {
                                        emptyTipText.setText("暂无待付款记录");
                                    } else if ("ordershipping"
                                            .equals(orderStatus)) {
                                        emptyTipText.setText("暂无待收货记录");
                                    }
                                }
                            } else {
                                emptyLayout.setVisibility(View.INVISIBLE);
                                // While the list holds rows and the filter is not ordershipping,
                                // the countdown task is restarted. The old Timer is cancelled
                                // first so only one runs, and the new one fires first after 10000
                                // ms and then every TodayNewFragment.refreshIntervalMs.
                                if (!"ordershipping".equals(orderStatus)) {
                                    if (refreshTimer != null) {
                                        refreshTimer.cancel();
                                        refreshTimer = null;
                                    }
                                    refreshTimer = new Timer();
                                    refreshTimer.schedule(
                                            new RefreshCountdownTask(), 10000,
                                            TodayNewFragment.refreshIntervalMs);
                                }
                            }

                            // After a fresh first page, load-more is offered only when the list
                            // view reports at least pageSize items, and the next page to request
                            // becomes 2. After an append, load-more stays on and the page number
                            // advances by one.
                            if (3 != mode) {
                                if (orderListView.getCount() < pageSize) {
                                    orderListView.setPullLoadEnable(false);
                                } else {
                                    orderListView.setPullLoadEnable(true);
                                }
                                currentPage = 2;
                            } else {
                                orderListView.setPullLoadEnable(true);
                                currentPage++;
                            }

                            stopListRefresh();
                            // A result of 0 means the requested page added no orders, so the list
                            // is told there is no more data, even though load-more was just
                            // re-enabled above.
                            if (result == 0) {
                                orderListView.noMoreData();
                            }
                            // Hiding the loading layout last ends the first-load spinner after
                            // every successful parse, whatever the mode.
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }


    /**
     * Turns one order-list response into rows added to list and returns how many orders it added,
     * or -1 when anything throws. Each order with at least one store adds an OrderEntity header,
     * then every store's StoreEntity followed by its GoodsEntity rows, and finally a
     * SummaryEntity; an order whose smallOrderInfo array is empty adds nothing.
     */
    private int parseOrders(String responseText, List<BaseEntity> list, int mode) {
        int count = 0;

        try {
            // Only an append keeps earlier rows. Clearing happens before parsing, so when parsing
            // fails partway the list keeps the rows added before the exception.
            if (3 != mode) {
                list.clear();
            }

            JSONObject object = new JSONObject(responseText);
            // The top-level array is required: getJSONArray throws when it is absent, which lands
            // in the catch and yields -1.
            JSONArray orderArray = object.getJSONArray("orderFormInfos");			//数组名
            int orderNumber = orderArray.length();
            for (int i = 0; i < orderNumber; i++) {
                JSONObject orderObj = (JSONObject) orderArray.get(i);
                JSONArray storeArray = orderObj.getJSONArray("smallOrderInfo");
                int storeNumber = storeArray.length();
                if (storeNumber != 0) {
                    OrderEntity order = new OrderEntity();
                    order.mType = OrderAdapter.TYPE_ORDER;
                    order.orderId = optStringOrNull(orderObj, "order_id");
                    order.addTime = optStringOrNull(orderObj, "addTime");

                    String status = optStringOrNull(orderObj, "order_status");
                    SummaryEntity summary = new SummaryEntity();
                    summary.addTime = optStringOrNull(orderObj, "addTime");
                    // The header goes in before the store and goods rows and the summary goes in
                    // last, so within one order the summary directly follows the last goods or
                    // store row. The adapter's detail buttons depend on this by reading the row
                    // just above the summary.
                    list.add(order);
                    summary.isSelf = optStringOrNull(orderObj, "isSelf");
                    summary.selfAddressInfo = optStringOrNull(orderObj, "selfAddressAreaInfo");
                    summary.isVirtualGroup = optStringOrNull(orderObj, "isVirtualGroup");
                    summary.orderModel = optStringOrNull(orderObj, "orderModel");
                    summary.mType = OrderAdapter.TYPE_SUMMARY;
                    // Starts as the order's own status and may be rewritten to 0 below when a
                    // status-10 order is judged to have run out of time.
                    summary.status = status;

                    // doTime and invalidTime are each multiplied by 100, and an empty or absent
                    // value counts as 0. Example: doTime 1000 and invalidTime 1500 give 100000 and
                    // 150000, a gap of 50000.
                    long isTime = 100 * (android.text.TextUtils.isEmpty(optStringOrNull(orderObj, "doTime")) ? 0L : Long.valueOf(optStringOrNull(orderObj, "doTime")));
                    long inTime = 100 * (android.text.TextUtils.isEmpty(optStringOrNull(orderObj, "invalidTime")) ? 0L : Long.valueOf(optStringOrNull(orderObj, "invalidTime")));

                    // A gap larger than countdownInterval becomes countdownMillis, which is 50000
                    // in the example above. A positive gap of 5000 or less, or a gap of zero or
                    // below, turns status 10 into 0, which the adapter draws with no action
                    // buttons. For the small positive gap, countdownMillis keeps its default of 0.
                    if (inTime > isTime) {
                        if ((inTime - isTime) <= countdownInterval) {
                            if (status.equals("10")) {
                                summary.status = "0";
                                summary.countdownMillis = 0;
                            }
                        } else {
                            summary.countdownMillis = (inTime - isTime);
                        }

                    } else {
                        summary.countdownMillis = 0;
                        if (status.equals("10")) {
                            summary.status = "0";
                        }

                    }

                    // Both totals are kept as text and re-parsed on every addition, the shipping
                    // fee as a float and the goods count as an integer. Example: stores with
                    // ship_price 5 and 3.5 give 5.0 and then 8.5.
                    summary.shippingFee = "0";
                    summary.goodsCount = "0";
                    for (int j = 0; j < storeNumber; j++) {
                        StoreEntity store = new StoreEntity();
                        store.mType = OrderAdapter.TYPE_STORE;
                        JSONObject storeObj = (JSONObject) storeArray.get(j);
                        store.storeName = optStringOrNull(storeObj, "store_name");
                        list.add(store);
                        summary.shippingFee = ""
                                + (Float.valueOf(summary.shippingFee) + Float
                                .valueOf(optStringOrNull(storeObj, "ship_price")));
                        // Set on every store pass from the same order-level status, so it ends
                        // with one value. statusText is recomputed per store, and the last store's
                        // label is the one kept.
                        order.status = Integer.parseInt(status);

                        // The store's own order_status label is shortened by mapStatusLabel before
                        // ReturnRefundDetail.statusText combines it with the numeric status and
                        // the order model.
                        order.statusText = ReturnRefundDetail.statusText(order.status, summary.orderModel, mapStatusLabel(optStringOrNull(storeObj, "order_status")));
                        // Rapid orders get a marker on the store name and take summary.orderId
                        // from the order-level id when bigof is 1, otherwise from the store's
                        // order_id. The goods loop below overwrites that id again whenever the
                        // store has goods.
                        if ("rapid".equals(summary.orderModel)) {//闪购
                            store.storeName = (optStringOrNull(storeObj,
                                    "store_name") + "(优惠买单)");
                            if ("1".equals(optStringOrNull(orderObj, "bigof"))) {
                                summary.orderId = optStringOrNull(orderObj,
                                        "id");
                            } else {
                                summary.orderId = optStringOrNull(storeObj,
                                        "order_id");
                            }

                        }

                        JSONArray goodsArray = storeObj.getJSONArray("gcs");
                        int goodsNumber = goodsArray.length();
                        for (int k = 0; k < goodsNumber; k++) {
                            GoodsEntity goods = new GoodsEntity();
                            goods.mType = OrderAdapter.TYPE_GOODS;
                            JSONObject goodsObj = (JSONObject) goodsArray.get(k);
                            goods.goodsId = optStringOrNull(goodsObj, "goods_id");
                            goods.imageUrl = optStringOrNull(goodsObj, "goods_img");
                            goods.goodsName = optStringOrNull(goodsObj, "goods_name");
                            goods.goodsPrice = optStringOrNull(goodsObj, "goods_price");
                            goods.cartPrice = optStringOrNull(goodsObj, "goodscart_price");
                            goods.count = optStringOrNull(goodsObj, "count");
                            // bigof selects the id used for detail pages and for the summary: 1
                            // takes the order-level id, and any other value takes the store's
                            // order_id. Because summary.orderId is rewritten on every goods row,
                            // the last goods row of the last store sets it.
                            goods.bigOrderFlag = optStringOrNull(orderObj, "bigof");
                            goods.isVirtualGroup = summary.isVirtualGroup;
                            if ("1".equals(goods.bigOrderFlag)) {
                                goods.orderId = optStringOrNull(orderObj, "id");
                            } else {
                                goods.orderId = optStringOrNull(storeObj, "order_id");
                            }
                            summary.orderId = goods.orderId;
                            // Each spec is written as name:val followed by a space. Example: the
                            // specs colour red and size L give colour:red size:L with a trailing
                            // space.
                            if (!goodsObj.isNull("gsps")) {
                                JSONArray goodsSpecArray = goodsObj
                                        .getJSONArray("gsps");
                                String specText = "";
                                for (int z = 0; z < goodsSpecArray.length(); z++) {
                                    JSONObject goodsSpec = (JSONObject) goodsSpecArray
                                            .get(z);
                                    specText = specText
                                            + optStringOrNull(goodsSpec, "name")
                                            + ":"
                                            + optStringOrNull(goodsSpec, "val")
                                            + " ";
                                }
                                goods.specText = specText;
                            }
                            // 商品促销相关的处理
                            if (!goodsObj.isNull("gc_fullCut")) {
                                // A full-cut promotion is built from fullCutPrice and cutPrice.
                                // The full-discount block checked next overwrites it, so when an
                                // item has both only the discount text is kept.
                                JSONObject prompt = goodsObj
                                        .getJSONObject("gc_fullCut");
                                goods.promotionText = "满"
                                        + optStringOrNull(prompt, "fullCutPrice")
                                        + "元减"
                                        + optStringOrNull(prompt, "cutPrice")
                                        + "元 ";
                            }
                            if (!goodsObj.isNull("gc_fullDiscount")) {
                                JSONObject prompt = goodsObj
                                        .getJSONObject("gc_fullDiscount");
                                goods.promotionText = "满"
                                        + optStringOrNull(prompt, "fullPrice")
                                        + "元打"
                                        + optStringOrNull(prompt, "discount")
                                        + "折";
                            }
                            // count is read again here, and the order's goods total adds it as an
                            // integer; a count that is not a number throws, and the whole parse
                            // then returns -1.
                            goods.count = optStringOrNull(goodsObj, "count");
                            int tempCount = Integer.valueOf(summary.goodsCount);
                            summary.goodsCount = ""
                                    + (tempCount + Integer
                                    .valueOf(optStringOrNull(goodsObj,
                                            "count")));
                            list.add(goods);
                        }
                    }

                    // parentOrderId keeps the header's order_id, which the confirm-receipt dialog
                    // shows and the pay popup receives. orderId holds the id chosen per goods row
                    // above.
                    summary.totalPrice = optStringOrNull(orderObj, "totalPrice");
                    summary.parentOrderId = order.orderId;
                    list.add(summary);
                    // Incremented only for orders that produced rows, so the return value counts
                    // the orders added and not the rows.
                    count++;
                }
            }
        } catch (Exception e) {
            Log.e("gww", "e.toString() == " + e.toString());
            // Any exception, from an absent key to a bad number, reports failure as -1 regardless
            // of how many rows were already added.
            count = -1;
        }
        return count;
    }

    /**
     * Shortens three long status labels to their short forms and returns any other value, null
     * included, unchanged.
     */
    private String mapStatusLabel(String status) {
        if ("已提交待付款".equals(status)) {
            status = "待付款";

        } else if ("已付款待发货".equals(status)) {
            status = "待发货";
        } else if ("已发货待收货".equals(status))

        {
            status = "待收货";
        }
        return status;
    }


    /**
     * Reads name with JSONObject.optString, which returns the empty string when the key is absent.
     */
    private String optStringOrNull(JSONObject object, String name) {
        return object.optString(name) == "null" ? null : object.optString(name);
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators, whichever one started the
     * request.
     */
    private void stopListRefresh() {
        orderListView.stopRefresh();
        orderListView.stopLoadMore();
    }

    /**
     * Turns the loading layout into a retry screen: the spinner is hidden, the tip explains the
     * failure, and one tap starts a full reload.
     */
    private void showLoadFailed() {
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tip = (TextView) loadingLayout
                .findViewById(R.id.loading_tip);
        final ProgressBar progress = (ProgressBar) loadingLayout
                .findViewById(R.id.loading_progress);

        progress.setVisibility(View.INVISIBLE);
        // The listener removes itself after the first tap, so further taps cannot start extra
        // requests while the reload runs; a new failure installs a fresh listener.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                tip.setText("  Loading...");
                // 再次加载
                loadOrders(1);
                loadingLayout.setOnClickListener(null);
            }
        });
        // NetworkUtil type 2 gets the tip asking the user to check the network connection, and
        // every other type gets the server-connection tip.
        if (NetworkUtil.getNetworkType(this) == 2) {
            tip.setText("网络不给力哦，请检查网络连接.点击重试.");
        } else {
            tip.setText("连接服务器失败.点击重试..");
        }
    }

    /**
     * Pull-to-refresh replaces the list with page 1 without showing the loading screen.
     */
    @Override
    public void onRefresh() {
        loadOrders(2);
    }

    /**
     * Load-more appends the page held in currentPage.
     */
    @Override
    public void onLoadMore() {
        loadOrders(3);
    }

    /**
     * Request code 1 comes from ReturnRefundActivity and RefundStreamActivity, code 2 from
     * OrderDetailActivity and code 3 from TGOrderDetailActivity. An OK result from any of them
     * reloads the list from page 1, while the logistics screens use code 0 and never trigger a
     * reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode || 3 == requestCode ||
                2 == requestCode) {
            if (RESULT_OK == resultCode) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadOrders(1);
            }
        }

        // The latest pay popup receives every result, whatever the request code, after the list's
        // own handling.
        if (payDialog != null) {
            payDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the filters, sets the title, wires the list and buttons, and then starts the first
     * full load. The adapter and list view must be set up before loadOrders(1), because its
     * response writes to both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_order_fragmet);
        ViewUtils.inject(this);

        Log.e("gww", "==ShipmentsOrderFragment= onCreate === ");

        orderStatus = getIntent().getStringExtra("type");
        orderModel = getIntent().getStringExtra("model");

        // orderModel takes priority over orderStatus when choosing the title, and values not
        // listed leave the layout's title text.
        if (!TextUtils.isEmpty(orderModel)) {
            if ("vgroup".equals(orderModel)) {
                titleText.setText("我的团购");
            } else if ("spick".equals(orderModel)) {
                titleText.setText("我的自提");
            }
        } else {
            if ("all".equals(orderStatus)) {
                titleText.setText("全部订单");
            } else if ("ordersumbit".equals(orderStatus)) {
                titleText.setText("待付款订单");
            } else if ("ordershipping".equals(orderStatus)) {
                titleText.setText("待收货订单");
            }
        }
        payHelper = new DialogHelper(this);
        orderList = new ArrayList<BaseEntity>();
        adapter = new OrderAdapter(this, orderList);
        ViewUtils.inject(this);
        // Both pull gestures start enabled, and the first response then limits load-more to pages
        // that came back full.
        orderListView.setPullLoadEnable(true);
        orderListView.setPullRefreshEnable(true);
        orderListView.setXListViewListener(this);
        orderListView.setAdapter(adapter);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadOrders(1);
            }
        });
        shopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(5);
                finish();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadOrders(1);
    }

    /**
     * Cancelling the Timer stops further countdown runs from being posted to the UI thread once
     * the activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Each time the activity resumes, the latest pay popup, if any, is asked to check the payment
     * result.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 查询订单状态
        if (payDialog != null) {
            payDialog.checkPayResult();
        }
    }

    /**
     * At most one Timer is live at a time: loadOrders cancels the previous one before scheduling a
     * new RefreshCountdownTask, and onDestroy cancels and clears it.
     */
    private Timer refreshTimer;

    /**
     * Scheduled on the Timer's own thread every TodayNewFragment.refreshIntervalMs, and each run is
     * handed to the UI thread before it touches the list.
     * Each run counts every summary's countdownMillis down by one interval, and less than a full
     * interval left snaps it to 0. Example with an interval of 1000: 2500 becomes 1500, then 500,
     * then 0. It only changes the data and does not refresh the list.
     */
    class RefreshCountdownTask extends TimerTask {
        @Override
        public void run() {
            // The Timer calls this on its own thread, so the task posts itself to the UI thread.
            // The posted run sees the main looper and carries on, so every change to orderList
            // happens on the same thread as the adapter.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(this);
                return;
            }
            if (orderList == null) {
                return;
            }
            // Only summary rows carry a countdown; header, store and goods rows are skipped.
            int count = orderList.size();
            for (int i = 0; i < count; i++) {
                if (orderList.get(i) instanceof SummaryEntity) {
                    SummaryEntity summary = (SummaryEntity) orderList.get(i);
                    // The check uses integer division, so with an interval of 1000 a value of 999
                    // divides to 0 and is cleared, while 1000 divides to 1 and is reduced to 0 by
                    // subtraction.
                    if (summary.countdownMillis
                            / TodayNewFragment.refreshIntervalMs == 0) {
                        summary.countdownMillis = 0;
                    } else {
                        summary.countdownMillis -= TodayNewFragment.refreshIntervalMs;
                    }
                }
            }
        }

    }

    TextView statusTextView = null;
    long orders = 0;

    /**
     * ****************************************************************************
     * OrderAdapter
     * <p>
     * ****************************************************************************
     */
    class OrderAdapter extends BaseAdapter {
        /**
         * Row kinds written into each entry's mType by parseOrders; getView chooses layout and
         * binding from them. The adapter keeps BaseAdapter's single view type, so a recycled view
         * may belong to another kind, which is why getView checks the holder class before reusing
         * a view.
         */
        public static final int TYPE_ORDER = 0;
        public static final int TYPE_STORE = 1;
        public static final int TYPE_GOODS = 2;
        public static final int TYPE_SUMMARY = 3;
        /**
         * Used only to inflate layouts and convert dp. items is the activity's orderList itself,
         * so changes made by loadOrders and RefreshCountdownTask show up on the next
         * notifyDataSetChanged.
         */
        private Activity activity;
        private List<BaseEntity> items;
        private DisplayImageOptions imageOptions;

        public OrderAdapter(Activity activity, List<BaseEntity> items) {
            this.activity = activity;
            this.items = items;
            // Loading, empty-URI and failure states all use the same placeholder drawable; images
            // are cached in memory and on disk, and EXIF orientation is applied.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(com.rtmap.mapdemo.R.drawable.ic_launcher)
                    .showImageForEmptyUri(com.rtmap.mapdemo.R.drawable.ic_launcher)
                    .showImageOnFail(com.rtmap.mapdemo.R.drawable.ic_launcher).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        }

        /**
         * A holder keeps the child views of one inflated row so rebinding skips findViewById. It
         * is stored as the row's tag, and its class records which row kind the view was inflated
         * for.
         */
        private class HeaderHolder {
            TextView orderIdText;
            TextView statusText;
            TextView addTimeText;
            TextView lookStatusText;

        }

        private class ItemHolder {
            TextView orderIdText;

        }

        private class GoodsHolder {
            LinearLayout promoLayout;
            TextView promoText;
            RelativeLayout goodsContainer;
            ImageView goodsImage;
            TextView goodsName;
            TextView goodsNumText;
            TextView goodsPriceText;
            TextView goodsCartPriceText;
            TextView goodsCountText;


        }

        /**
         * Besides views, it keeps per-view state that survives recycling: the running pay
         * countdown and the order it belongs to, plus the initial layout and label of buttons that
         * some statuses change.
         */
        private class SummaryHolder {
            RelativeLayout zitiLayout;
            TextView zitiAddrText;


            TextView countText;
            TextView totalPriceText;
            TextView shippingText;


            Button returnButton1;
            Button returnButton2;
            Button returnLogisticsButton;
            RelativeLayout returnLayout;


            Button shipDetailButton;
            Button shipReturnButton;
            Button logisticsButton;
            RelativeLayout shipLayout;


            Button cancelButton;
            Button payButton;
            TextView payHintText;
            ToPayOrderTimeView payCountdownView;
            ToPayOrderTimeView addTimeCountdownView;
            LinearLayout payLayout;


            Button confirmReceiptButton;
            Button receiveLogisticsButton;
            Button receiveDetailButton;
            RelativeLayout statusPaymentLayout;

            /**
             * Summary whose countdown currently drives payButton. It is compared by reference, so
             * rebinding the same order does not start a second thread.
             */
            SummaryEntity countdownSummary;
            /**
             * Worker that updates payButton; setting its stopped flag ends it when the view is
             * rebound to another status-10 order.
             */
            CountdownRunnable countdown;
            /**
             * Saved on the first status-30 bind: receiveDetailButton's ALIGN_PARENT_RIGHT rule
             * value and right margin, restored later for orders that are not self-pickup.
             */
            int[] receiveDetailButtonLayout;
            /**
             * shipDetailButton's label as it was before status -31 relabels it; the 20 and 22 case
             * puts it back when a recycled view shows a shipped order.
             */
            CharSequence shipDetailButtonLabel;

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
         * Opens the return/refund screen with type 2, which the cancel button uses; request code 1
         * makes an OK result reload the list.
         */
        private void startReturnRefund(String orderId) {
            Intent intent = new Intent(MyOrderListActivity.this,
                    ReturnRefundActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("type", "2");
            startActivityForResult(intent, 1);
        }

        /**
         * Builds or reuses the row view for the entry's kind and then binds it. For summary rows
         * each action layout is reset before the status decides which one to show, because a
         * recycled view still carries the previous order's visibility and listeners.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            BaseEntity entity = items.get(position);
            int type = entity.mType;
            HeaderHolder header_holder = null;
            ItemHolder item_holder = null;
            GoodsHolder goods_holder = null;
            SummaryHolder summary_holder = null;

            // A fresh row inflates the layout for its kind and tags the view with the matching
            // holder.
            if (view == null) {
                switch (type) {
                    case TYPE_ORDER:
                        header_holder = new HeaderHolder();
                        view = LayoutInflater.from(activity).inflate(
                                R.layout.toall_list_item1, null);
                        header_holder.addTimeText = (TextView) view
                                .findViewById(R.id.paytimetv);
                        header_holder.lookStatusText = (TextView) view
                                .findViewById(R.id.lookstatus);
                        header_holder.orderIdText = (TextView) view
                                .findViewById(R.id.order_id_tv);
                        header_holder.statusText = (TextView) view
                                .findViewById(R.id.order_status_tv);
                        view.setTag(header_holder);
                        break;

                    case TYPE_STORE:
                        item_holder = new ItemHolder();
                        view = LayoutInflater.from(activity).inflate(
                                R.layout.toall_list_item2, null);
                        item_holder.orderIdText = (TextView) view
                                .findViewById(R.id.order_id_tv);
                        view.setTag(item_holder);
                        break;

                    case TYPE_GOODS:
                        goods_holder = new GoodsHolder();
                        view = LayoutInflater.from(activity).inflate(
                                R.layout.toall_list_item3, null);
                        goods_holder.promoLayout = (LinearLayout) view
                                .findViewById(R.id.ll1);
                        goods_holder.promoText = (TextView) view
                                .findViewById(R.id.cuxiaotvs);
                        goods_holder.goodsContainer = (RelativeLayout) view
                                .findViewById(R.id.topay_rl);
                        goods_holder.goodsImage = (ImageView) view
                                .findViewById(R.id.goods_order_pic_img);
                        goods_holder.goodsName = (TextView) view
                                .findViewById(R.id.goods_order_name_tv);
                        goods_holder.goodsNumText = (TextView) view
                                .findViewById(R.id.goods_order_num_tv);
                        goods_holder.goodsPriceText = (TextView) view
                                .findViewById(R.id.goods_price_tv);
                        goods_holder.goodsCartPriceText = (TextView) view
                                .findViewById(R.id.goodscart_price_tv);
                        goods_holder.goodsCountText = (TextView) view
                                .findViewById(R.id.goods_count_tv);
                        view.setTag(goods_holder);
                        break;

                    case TYPE_SUMMARY:
                        summary_holder = new SummaryHolder();
                        view = LayoutInflater.from(activity).inflate(
                                R.layout.toall_list_item4, null);
                        summary_holder.zitiLayout = (RelativeLayout) view.findViewById(R.id.ziti_rl);
                        summary_holder.zitiAddrText = (TextView) view
                                .findViewById(R.id.ziti_addr_tv);
                        summary_holder.countText = (TextView) view
                                .findViewById(R.id.tocount_tv);
                        summary_holder.totalPriceText = (TextView) view
                                .findViewById(R.id.totalPrice_tv);
                        summary_holder.shippingText = (TextView) view
                                .findViewById(R.id.yunfei_tv);

                        summary_holder.payButton = (Button) view.findViewById(R.id.btntvs1_1);
                        summary_holder.payCountdownView = (ToPayOrderTimeView) view.findViewById(R.id.btntvs1_tv1);
                        summary_holder.addTimeCountdownView = (ToPayOrderTimeView) view.findViewById(R.id.add_time_tv1);
                        summary_holder.payHintText = (TextView) view.findViewById(R.id.btntvs1_tv2);
                        summary_holder.cancelButton = (Button) view.findViewById(R.id.topay_cancel);
                        summary_holder.payLayout = (LinearLayout) view.findViewById(R.id.topay_rl);


                        summary_holder.shipDetailButton = (Button) view
                                .findViewById(R.id.btns2_32);
                        summary_holder.shipReturnButton = (Button) view
                                .findViewById(R.id.btns2_3);
                        summary_holder.logisticsButton = (Button) view
                                .findViewById(R.id.seelogis2_3);
                        summary_holder.shipLayout = (RelativeLayout) view
                                .findViewById(R.id.to_ship_rl);


                        summary_holder.confirmReceiptButton = (Button) view
                                .findViewById(R.id.btns2_31);
                        summary_holder.receiveLogisticsButton = (Button) view
                                .findViewById(R.id.btns2_2);
                        summary_holder.receiveDetailButton = (Button) view
                                .findViewById(R.id.btns2_23);
                        summary_holder.statusPaymentLayout = (RelativeLayout) view
                                .findViewById(R.id.order_status_payment_llt);


                        summary_holder.returnButton2 = (Button) view
                                .findViewById(R.id.rebtns2);
                        summary_holder.returnButton1 = (Button) view
                                .findViewById(R.id.rebtns_1);
                        summary_holder.returnLogisticsButton = (Button) view
                                .findViewById(R.id.seelogisre2_5);
                        summary_holder.returnLayout = (RelativeLayout) view.findViewById(R.id.to_return_rl);
                        view.setTag(summary_holder);
                        break;


                }

            } else {
                // A recycled view is reused only if its tag is the holder for this kind. Otherwise
                // a new view of the right layout replaces it, because rows of every kind share one
                // recycling pool.
                switch (type) {
                    case TYPE_ORDER:
                        if (view.getTag() instanceof HeaderHolder) {
                            header_holder = (HeaderHolder) view.getTag();
                        } else {
                            header_holder = new HeaderHolder();

                            view = LayoutInflater.from(activity).inflate(
                                    R.layout.toall_list_item1, null);
                            header_holder.orderIdText = (TextView) view
                                    .findViewById(R.id.order_id_tv);

                            header_holder.addTimeText = (TextView) view
                                    .findViewById(R.id.paytimetv);
                            header_holder.lookStatusText = (TextView) view
                                    .findViewById(R.id.lookstatus);
                            header_holder.statusText = (TextView) view
                                    .findViewById(R.id.order_status_tv);
                            view.setTag(header_holder);
                        }
                        break;

                    case TYPE_STORE:
                        if (view.getTag() instanceof ItemHolder) {
                            item_holder = (ItemHolder) view.getTag();
                        } else {
                            item_holder = new ItemHolder();

                            view = LayoutInflater.from(activity).inflate(
                                    R.layout.toall_list_item2, null);
                            item_holder.orderIdText = (TextView) view
                                    .findViewById(R.id.order_id_tv);
                            view.setTag(item_holder);
                        }
                        break;

                    case TYPE_GOODS:
                        if (view.getTag() instanceof GoodsHolder) {
                            goods_holder = (GoodsHolder) view.getTag();
                        } else {
                            goods_holder = new GoodsHolder();

                            view = LayoutInflater.from(activity).inflate(
                                    R.layout.toall_list_item3, null);
                            goods_holder.promoLayout = (LinearLayout) view
                                    .findViewById(R.id.ll1);
                            goods_holder.promoText = (TextView) view
                                    .findViewById(R.id.cuxiaotvs);
                            goods_holder.goodsContainer = (RelativeLayout) view
                                    .findViewById(R.id.topay_rl);
                            goods_holder.goodsImage = (ImageView) view
                                    .findViewById(R.id.goods_order_pic_img);
                            goods_holder.goodsName = (TextView) view
                                    .findViewById(R.id.goods_order_name_tv);
                            goods_holder.goodsNumText = (TextView) view
                                    .findViewById(R.id.goods_order_num_tv);
                            goods_holder.goodsPriceText = (TextView) view
                                    .findViewById(R.id.goods_price_tv);
                            goods_holder.goodsCartPriceText = (TextView) view
                                    .findViewById(R.id.goodscart_price_tv);
                            goods_holder.goodsCountText = (TextView) view
                                    .findViewById(R.id.goods_count_tv);
                            view.setTag(goods_holder);
                        }
                        break;

                    case TYPE_SUMMARY:
                        if (view.getTag() instanceof SummaryHolder) {
                            summary_holder = (SummaryHolder) view.getTag();
                        } else {
                            summary_holder = new SummaryHolder();

                            view = LayoutInflater.from(activity).inflate(
                                    R.layout.toall_list_item4, null);
                            summary_holder.zitiLayout = (RelativeLayout) view
                                    .findViewById(R.id.ziti_rl);
                            summary_holder.zitiAddrText = (TextView) view
                                    .findViewById(R.id.ziti_addr_tv);
                            summary_holder.countText = (TextView) view
                                    .findViewById(R.id.tocount_tv);
                            summary_holder.totalPriceText = (TextView) view
                                    .findViewById(R.id.totalPrice_tv);
                            summary_holder.shippingText = (TextView) view
                                    .findViewById(R.id.yunfei_tv);

                            summary_holder.payButton = (Button) view.findViewById(R.id.btntvs1_1);
                            summary_holder.payCountdownView =  (ToPayOrderTimeView) view.findViewById(R.id.btntvs1_tv1);
                            summary_holder.addTimeCountdownView =(ToPayOrderTimeView) view.findViewById(R.id.add_time_tv1);
                            summary_holder.payHintText =  (TextView) view.findViewById(R.id.btntvs1_tv2);
                            summary_holder.cancelButton = (Button) view
                                    .findViewById(R.id.topay_cancel);
                            summary_holder.payLayout = (LinearLayout) view
                                    .findViewById(R.id.topay_rl);

                            summary_holder.shipDetailButton = (Button) view
                                    .findViewById(R.id.btns2_32);
                            summary_holder.shipReturnButton = (Button) view
                                    .findViewById(R.id.btns2_3);
                            summary_holder.logisticsButton = (Button) view
                                    .findViewById(R.id.seelogis2_3);
                            summary_holder.shipLayout = (RelativeLayout) view
                                    .findViewById(R.id.to_ship_rl);


                            summary_holder.confirmReceiptButton = (Button) view
                                    .findViewById(R.id.btns2_31);
                            summary_holder.receiveLogisticsButton = (Button) view
                                    .findViewById(R.id.btns2_2);
                            summary_holder.receiveDetailButton = (Button) view
                                    .findViewById(R.id.btns2_23);
                            summary_holder.statusPaymentLayout = (RelativeLayout) view
                                    .findViewById(R.id.order_status_payment_llt);


                            summary_holder.returnButton2 = (Button) view
                                    .findViewById(R.id.rebtns2);
                            summary_holder.returnButton1 = (Button) view
                                    .findViewById(R.id.rebtns_1);
                            summary_holder.returnLogisticsButton = (Button) view
                                    .findViewById(R.id.seelogisre2_5);
                            summary_holder.returnLayout = (RelativeLayout) view
                                    .findViewById(R.id.to_return_rl);
                            view.setTag(summary_holder);
                        }
                        break;

                }
            }

            switch (type) {
                case TYPE_ORDER:
                    final OrderEntity order = (OrderEntity) entity;

                    // One raw status label is shown with different wording, and every other label
                    // appears as given.
                    if ("OMS接单".equals(order.statusText)) {
                        header_holder.statusText.setText("正在出库");
                    } else {
                        header_holder.statusText.setText(order.statusText);
                    }
                    header_holder.orderIdText.setText("订单号：" + order.orderId);


                    if (order.addTime != null) {
                        header_holder.addTimeText.setText("下单时间："
                                + order.addTime);
                    }


                    // The link starts hidden on each bind and appears only for the twelve negative
                    // status codes listed, opening ReturnRefundDetail for this order. A GONE view
                    // receives no taps, so the listener attached for every order only acts when
                    // the link is shown.
                    header_holder.lookStatusText.setVisibility(View.GONE);
                    if (order.status == -10
                            || order.status == -13
                            || order.status == -14
                            || order.status == -30
                            || order.status == -32
                            || order.status == -35
                            || order.status == -40
                            || order.status == -45
                            || order.status == -46
                            || order.status == -47
                            || order.status == -31
                            || order.status == -33) {
                        header_holder.lookStatusText.setVisibility(View.VISIBLE);

                    }
                    header_holder.lookStatusText
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String orderid = order.orderId;
                                    Intent intent = new Intent(
                                            MyOrderListActivity.this,
                                            ReturnRefundDetail.class);
                                    intent.putExtra("orderid", orderid);
                                    startActivity(intent);

                                }
                            });
                    break;

                case TYPE_STORE:
                    StoreEntity store = (StoreEntity) entity;
                    item_holder.orderIdText.setText(store.storeName);
                    break;

                case TYPE_GOODS:
                    final GoodsEntity goods = (GoodsEntity) entity;
                    // The promotion row shows only when parseOrders built promotion text for this
                    // goods row.
                    if (TextUtils.isEmpty(goods.promotionText)) {
                        goods_holder.promoLayout.setVisibility(View.GONE);
                    } else {
                        goods_holder.promoLayout.setVisibility(View.VISIBLE);
                        goods_holder.promoText.setText(goods.promotionText);
                    }
                    goods_holder.goodsName.setText(goods.goodsName);
                    goods_holder.goodsNumText.setText(goods.specText);
                    goods_holder.goodsCartPriceText.setText("￥"
                            + PriceFormatter.format(goods.cartPrice));
                    goods_holder.goodsPriceText.setText("￥"
                            + PriceFormatter.format(goods.goodsPrice));
                    // setFlags replaces all paint flags with strike-through plus anti-aliasing, so
                    // goodsPrice is always drawn crossed out beside the cart price.
                    goods_holder.goodsPriceText.getPaint().setFlags(
                            Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    goods_holder.goodsCountText.setText("x " + goods.count);
                    // ImageLoader fills the reused ImageView asynchronously, and the placeholder
                    // from imageOptions shows while loading or when the URL is empty or fails.
                    ImageLoader.getInstance().displayImage(goods.imageUrl,
                            goods_holder.goodsImage, imageOptions);
                    goods_holder.goodsContainer
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Group-buy goods open the group-buy detail with request code
                                    // 3 and all others the order detail with code 2; both pass the
                                    // id and bigof flag chosen in parseOrders.
                                    if ("1".equals(goods.isVirtualGroup)) {
                                        Intent intent = new Intent(
                                                MyOrderListActivity.this,
                                                TGOrderDetailActivity.class);
                                        intent.putExtra("orderId", goods.orderId);
                                        intent.putExtra("isBig", goods.bigOrderFlag);
                                        startActivityForResult(intent, 3);
                                    } else {
                                        Intent intent = new Intent(
                                                MyOrderListActivity.this,
                                                OrderDetailActivity.class);
                                        intent.putExtra("orderId", goods.orderId);
                                        intent.putExtra("isBig", goods.bigOrderFlag);
                                        startActivityForResult(intent, 2);
                                    }
                                }
                            });

                    break;

                case TYPE_SUMMARY:
                    final SummaryEntity summary = (SummaryEntity) entity;
                    // Self-pickup orders show the pickup address block, and all others hide it.
                    if ("1".equals(summary.isSelf)) {
                        summary_holder.zitiLayout.setVisibility(View.VISIBLE);
                        summary_holder.zitiAddrText
                                .setText(summary.selfAddressInfo);
                    } else {
                        summary_holder.zitiLayout.setVisibility(View.GONE);
                    }
                    summary_holder.countText.setText("共" + summary.goodsCount
                            + "件商品 合计：");
                    summary_holder.totalPriceText.setText("￥"
                            + PriceFormatter.format(summary.totalPrice));
                    summary_holder.shippingText.setText("(含运费￥ "
                            + PriceFormatter.format(summary.shippingFee) + ")");


                    // All four action layouts are hidden first, so a status with no case below,
                    // such as the 0 parseOrders gives expired unpaid orders, shows only the
                    // totals.
                    summary_holder.payLayout.setVisibility(View.GONE);
                    summary_holder.shipLayout.setVisibility(View.GONE);
                    summary_holder.statusPaymentLayout
                            .setVisibility(View.GONE);
                    summary_holder.returnLayout.setVisibility(View.GONE);

                    // summary.status is parsed as an integer here; parseOrders stores either the
                    // order's own status or 0.
                    switch (Integer.valueOf(summary.status)) {

                        // Status 10 shows pay and cancel. Rapid orders get no countdown; for the
                        // others both timer views are hidden, and payButton's label is driven by a
                        // CountdownRunnable thread instead.
                        case 10:
                            summary_holder.payLayout.setVisibility(View.VISIBLE);
                            if ("rapid".equals(summary.orderModel)) {//闪购
                                summary_holder.payCountdownView.setVisibility(View.GONE);
                                summary_holder.payHintText.setVisibility(View.GONE);
                            } else {
                                summary_holder.payCountdownView.setVisibility(View.GONE);
                                summary_holder.payHintText.setVisibility(View.GONE);
                                summary_holder.payCountdownView.setPosition(position);
                                summary_holder.addTimeCountdownView.setVisibility(View.GONE);
                                summary_holder.payCountdownView.setDatas(items);
                                // The holder remembers which order its countdown belongs to, so
                                // each summary view runs one countdown thread at a time and
                                // restarts it for another status-10 order. Rapid orders start none.
                                if (summary_holder.countdownSummary != summary) {
                                    if (summary_holder.countdown != null) {
                                        summary_holder.countdown.stopped = true;
                                    }
                                    summary_holder.countdownSummary = summary;
                                    // The thread starts from countdownMillis as it is at bind
                                    // time; later changes by RefreshCountdownTask do not reach a
                                    // thread that is already running.
                                    summary_holder.countdown = new CountdownRunnable(
                                            summary_holder.payButton,
                                            summary.countdownMillis);
                                    new Thread(summary_holder.countdown).start();
                                }
                            }
                            // 取消订单
                            summary_holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startReturnRefund(summary.orderId);
                                }
                            });
                            // Group-buy orders open the pay popup with type 1 and all others with
                            // type 0, passing the summary's id, total, shipping fee and parent
                            // order id.
                            summary_holder.payButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("1".equals(summary.isVirtualGroup)) {
                                        showPayDialog(summary.orderId, summary.totalPrice, summary.shippingFee,
                                                summary.parentOrderId, 1);
                                    } else {
                                        showPayDialog(summary.orderId, summary.totalPrice, summary.shippingFee,
                                                summary.parentOrderId, 0);
                                    }
                                }
                            });
                            break;
                        // Statuses 20 and 22 share the shipped layout with a return button, and a
                        // label left by status -31 on a recycled view is restored first.
                        case 20:
                        case 22:
                            summary_holder.shipLayout.setVisibility(View.VISIBLE);
                            summary_holder.shipReturnButton.setVisibility(View.VISIBLE);
                            if (summary_holder.shipDetailButtonLabel != null) {
                                summary_holder.shipDetailButton.setText(summary_holder.shipDetailButtonLabel);
                            }
                            // Rapid orders hide the detail and logistics buttons, leaving only the
                            // return button.
                            if ("rapid".equals(summary.orderModel)) {//闪购
                                summary_holder.shipDetailButton.setVisibility(View.GONE);
                                summary_holder.logisticsButton.setVisibility(View.GONE);
                            } else {
                                summary_holder.shipDetailButton.setVisibility(View.VISIBLE);
                                summary_holder.logisticsButton.setVisibility(View.VISIBLE);
                            }
                            // Logistics uses request code 0, which onActivityResult never treats
                            // as a reason to reload.
                            summary_holder.logisticsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            MyOrderListActivity.this,
                                            SeeLogisticsActivity.class);
                                    intent.putExtra("orderId", summary.orderId);
                                    startActivityForResult(intent,
                                            0);
                                }
                            });
                            //退货
                            summary_holder.shipReturnButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            MyOrderListActivity.this,
                                            ReturnRefundActivity.class);
                                    intent.putExtra("orderId", summary.orderId);
                                    // Return type 1 differs from the cancel path's type 2 and the
                                    // completed-order return's type 0, while all three use request
                                    // code 1.
                                    intent.putExtra("type", "1");
                                    Log.d("gwwgegeg, ", summary.status);
                                    startActivityForResult(intent, 1);
                                }
                            });
                            summary_holder.shipDetailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The detail screen needs the bigof flag from a goods row,
                                    // taken from the row just above the summary, which parseOrders
                                    // fills with the order's last goods row. If that row is a
                                    // store with no goods, or the summary is at position 0, the
                                    // tap does nothing.
                                    if ((position - 1) >= 0) {
                                        BaseEntity item = items.get(position - 1);
                                        if (item instanceof GoodsEntity) {
                                            GoodsEntity goods = (GoodsEntity) item;
                                            if ("1".equals(summary.isVirtualGroup)) {
                                                Intent intent = new Intent(
                                                        MyOrderListActivity.this,
                                                        TGOrderDetailActivity.class);
                                                intent.putExtra("orderId", summary.orderId);
                                                intent.putExtra("isBig", goods.bigOrderFlag);
                                                startActivityForResult(intent, 3);
                                            } else {
                                                Intent intent = new Intent(
                                                        MyOrderListActivity.this,
                                                        OrderDetailActivity.class);
                                                intent.putExtra("orderId", summary.orderId);
                                                intent.putExtra("isBig", goods.bigOrderFlag);
                                                startActivityForResult(intent, 2);
                                            }
                                        }
                                    }
                                }
                            });
                            break;
                        // Status 30 shows the receive actions, and rapid orders hide both
                        // logistics and detail.
                        case 30:
                            summary_holder.statusPaymentLayout
                                    .setVisibility(View.VISIBLE);

                            if ("rapid".equals(summary.orderModel)) {//闪购
                                summary_holder.receiveLogisticsButton.setVisibility(View.GONE);
                                summary_holder.receiveDetailButton.setVisibility(View.GONE);
                            } else {
                                summary_holder.receiveLogisticsButton.setVisibility(View.VISIBLE);
                                summary_holder.receiveDetailButton.setVisibility(View.VISIBLE);
                                // The layout params object belongs to the view, so edits persist
                                // across recycling; the initial rule and margin are captured once,
                                // before either branch edits them.
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) summary_holder.receiveDetailButton.getLayoutParams();
                                if (summary_holder.receiveDetailButtonLayout == null) {
                                    summary_holder.receiveDetailButtonLayout = new int[]{
                                            lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT], lp.rightMargin};
                                }
                                // Self-pickup hides logistics and confirm-receipt and pins the
                                // detail button to the right edge with a 15 dp margin. Delivery
                                // orders restore the saved rule value, where a saved 0 clears the
                                // rule, and the saved margin.
                                if ("1".equals(summary.isSelf)) {
                                    summary_holder.receiveLogisticsButton.setVisibility(View.GONE);
                                    summary_holder.confirmReceiptButton.setVisibility(View.GONE);

                                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    lp.rightMargin = DisplayUtil.dipToPx(
                                            activity, 15);
                                    summary_holder.receiveDetailButton.setLayoutParams(lp);
                                } else {
                                    summary_holder.receiveLogisticsButton.setVisibility(View.VISIBLE);
                                    summary_holder.confirmReceiptButton.setVisibility(View.VISIBLE);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, summary_holder.receiveDetailButtonLayout[0]);
                                    lp.rightMargin = summary_holder.receiveDetailButtonLayout[1];
                                    summary_holder.receiveDetailButton.setLayoutParams(lp);
                                }
                            }
                            summary_holder.receiveDetailButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same previous-row rule as the shipped detail button:
                                            // the bigof flag comes from the goods row directly
                                            // above the summary.
                                            if ((position - 1) >= 0) {
                                                BaseEntity item = items
                                                        .get(position - 1);
                                                if (item instanceof GoodsEntity) {
                                                    GoodsEntity goods = (GoodsEntity) item;
                                                    if ("1".equals(summary.isVirtualGroup)) {
                                                        Intent intent = new Intent(
                                                                MyOrderListActivity.this,
                                                                TGOrderDetailActivity.class);
                                                        intent.putExtra("orderId",
                                                                summary.orderId);
                                                        intent.putExtra("isBig", goods.bigOrderFlag);
                                                        startActivityForResult(
                                                                intent,
                                                                3);
                                                    } else {
                                                        Intent intent = new Intent(
                                                                MyOrderListActivity.this,
                                                                OrderDetailActivity.class);
                                                        intent.putExtra("orderId",
                                                                summary.orderId);
                                                        intent.putExtra("isBig", goods.bigOrderFlag);
                                                        startActivityForResult(
                                                                intent,
                                                                2);
                                                    }
                                                }
                                            }
                                        }
                                    });
                            //确认收货
                            summary_holder.confirmReceiptButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // parentOrderId becomes the text shown in the
                                            // confirmation dialog, and orderId is what the server
                                            // call sends.
                                            confirmReceipt(summary.orderId,
                                                    summary.parentOrderId);

                                        }
                                    });
                            //查看物流
                            summary_holder.receiveLogisticsButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    MyOrderListActivity.this,
                                                    SeeLogisticsActivity.class);
                                            intent.putExtra("orderId",
                                                    summary.orderId);
                                            startActivityForResult(
                                                    intent,
                                                    0);
                                        }
                                    });
                            break;
                        // Status 40 shows return and detail actions, except for group-buy orders,
                        // which get no action row. Rapid orders keep only the return button,
                        // pinned right with a 15 dp margin.
                        case 40:
                            if ("1".equals(summary.isVirtualGroup)) {
                                summary_holder.returnLayout.setVisibility(View.GONE);
                                summary_holder.returnLogisticsButton.setVisibility(View.GONE);
                            } else {
                                summary_holder.returnLayout
                                        .setVisibility(View.VISIBLE);
                                if ("rapid".equals(summary.orderModel)) {//闪购
                                    summary_holder.returnLogisticsButton.setVisibility(View.GONE);
                                    summary_holder.returnButton1.setVisibility(View.GONE);
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) summary_holder.returnButton2
                                            .getLayoutParams();
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    lp.rightMargin = DisplayUtil.dipToPx(
                                            activity, 15);
                                    summary_holder.returnButton2.setLayoutParams(lp);
                                } else {
                                    summary_holder.returnLogisticsButton.setVisibility(View.VISIBLE);
                                    summary_holder.returnButton1.setVisibility(View.VISIBLE);
                                }
                            }

                            summary_holder.returnLogisticsButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    MyOrderListActivity.this,
                                                    SeeLogisticsActivity.class);
                                            intent.putExtra("orderId",
                                                    summary.orderId);
                                            startActivityForResult(
                                                    intent,
                                                    0);
                                        }
                                    });
                            //退货
                            summary_holder.returnButton2
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(
                                                    MyOrderListActivity.this,
                                                    ReturnRefundActivity.class);
                                            intent.putExtra("orderId",
                                                    summary.orderId);
                                            intent.putExtra("type", "0");
                                            startActivityForResult(
                                                    intent,
                                                    1);
                                        }
                                    });
                            //查看详情
                            summary_holder.returnButton1
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same previous-row rule as the other detail buttons;
                                            // without a goods row directly above the summary the
                                            // tap does nothing.
                                            if ((position - 1) >= 0) {
                                                BaseEntity item = items.get(position - 1);
                                                if (item instanceof GoodsEntity) {
                                                    GoodsEntity goods = (GoodsEntity) item;
                                                    if ("1".equals(summary.isVirtualGroup)) {
                                                        Intent intent = new Intent(
                                                                MyOrderListActivity.this,
                                                                TGOrderDetailActivity.class);
                                                        intent.putExtra("orderId",
                                                                summary.orderId);
                                                        intent.putExtra("isBig", goods.bigOrderFlag);
                                                        startActivityForResult(
                                                                intent,
                                                                3);
                                                    } else {
                                                        Intent intent = new Intent(
                                                                MyOrderListActivity.this,
                                                                OrderDetailActivity.class);
                                                        intent.putExtra("orderId",
                                                                summary.orderId);
                                                        intent.putExtra("isBig", goods.bigOrderFlag);
                                                        startActivityForResult(
                                                                intent,
                                                                2);
                                                    }
                                                }
                                            }
                                        }
                                    });
                            break;
                        case -31:
                            // Status -31 reuses the shipped layout. The return button is hidden,
                            // and shipDetailButton is relabelled to open the return-shipping form with
                            // request code 1.
                            summary_holder.returnLayout.setVisibility(View.GONE);
                            summary_holder.shipLayout.setVisibility(View.VISIBLE);
                            summary_holder.shipReturnButton.setVisibility(View.GONE);
                            summary_holder.shipDetailButton
                                    .setVisibility(View.VISIBLE);
                            // The label is captured only once per view, before the first relabel,
                            // so later restores in the 20 and 22 case put back the button's own
                            // label.
                            if (summary_holder.shipDetailButtonLabel == null) {
                                summary_holder.shipDetailButtonLabel = summary_holder.shipDetailButton.getText();
                            }
                            summary_holder.shipDetailButton.setText("填写退货信息");
                            summary_holder.shipDetailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            MyOrderListActivity.this,
                                            RefundStreamActivity.class);
                                    // RefundStreamActivity receives only the order id, and request
                                    // code 1 reloads the list on an OK result.
                                    intent.putExtra("orderId", summary.orderId);
                                    Log.d("gwwgegeg, ", summary.status);
                                    startActivityForResult(intent, 1);
                                }
                            });
                            break;

                    }

            }
            return view;
        }
    }

    /**
     * Asks the user to confirm receipt, showing orderText in the message, and only on the positive
     * button sends orderId to the confirm-receive endpoint. The negative button is given no
     * listener.
     */
    private void confirmReceipt(final String orderId, String orderText) {
        DialogHelper
                .showConfirmDialog(
                        this,
                        "确认收货",
                        "你是否确认已经收到以下订单的货品？\n"
                                + orderText
                                + "\n\n注意：如果你尚未收到货品请不要点击\"确认\"。"
                                + "大部分被骗案件都是由于提前确认付款被骗的，请谨慎操作！",
                        "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("orderId", orderId);
                                HttpUtil.doGetAsync(MyOrderListActivity.this,
                                        ApiUrls.CONFIRM_RECEIVE_URL, params,
                                        new App.ResultCallback() {
                                            @Override
                                            public void onRequestFailed(
                                                    Request request,
                                                    IOException e) {
                                                Log.d("gww",
                                                        "e.toString() == "
                                                                + e.toString());
                                                Toast.makeText(
                                                        MyOrderListActivity.this,
                                                        "连接服务器失败，请重试",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                            @Override
                                            public void onResponse2(
                                                    String response) {
                                                // This reply is parsed with fastjson, while the
                                                // order list is parsed with org.json.
                                                com.alibaba.fastjson.JSONObject jsonObj = JSON
                                                        .parseObject(response);
                                                Log.d("gww",
                                                        "getOrderCount jsonObj == "
                                                                + jsonObj
                                                                .toString());

                                                // A result of 0 means success and triggers a full
                                                // reload so the list reflects the order's new state;
                                                // any other result shows the server's msg text.
                                                if ("0".equals(jsonObj.get(
                                                        "result").toString())) {
                                                    Toast.makeText(
                                                            MyOrderListActivity.this,
                                                            "确认收货成功",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                    loadingLayout
                                                            .setVisibility(View.VISIBLE);
                                                    loadOrders(1);
                                                } else {
                                                    Toast.makeText(
                                                            MyOrderListActivity.this,
                                                            jsonObj.get("msg")
                                                                    .toString(),
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            }
                                        });
                            }
                        }, "取消", null);
    }

    /**
     * **********************************************************************************************
     * <p>
     * popuwindow
     */


    private void showPayDialog(String orderId, String price,
                               String shippingFee, String parentOrderId, int payType) {
        // The popup is built for the chosen order on each use and kept in payDialog, which also
        // receives activity results and pay-result checks.
        payDialog = new PayPopup(this, popupBackground, payHelper, orderId, price, parentOrderId, true);

        // Group-buy orders use order type 1 and all others 0, matching the flag passed from the
        // pay button.
        if (1 == payType) {
            payDialog.setOrderType(1);
        } else {
            payDialog.setOrderType(0);
        }

        // Shown over the same backdrop view the popup was built with.
        payDialog.show2(popupBackground);
    }


    /**
     * ************************************************************************************************
     * Orders Entities
     * <p>
     * ************************************************************************************************
     */
    public class OrderEntity extends BaseEntity {
        public String orderId;
        /**
         * Label from ReturnRefundDetail.statusText for the order's last store, shown in the
         * header.
         */
        public String statusText;
        public String addTime;
        /**
         * Order-level status as an int; getView compares it with the negative codes that show the
         * return-status link.
         */
        public int status = 0;
    }

    public class StoreEntity extends BaseEntity {
        /**
         * Store name, with a marker appended for rapid orders.
         */
        public String storeName;
    }

    public class GoodsEntity extends BaseEntity {
        public String goodsId;
        public String promotionText;
        public String imageUrl;
        public String goodsName;
        public String goodsPrice;
        public String cartPrice;
        public String count;
        public String specText;
        /**
         * Id opened by the goods row's detail link: the order-level id when bigOrderFlag is 1,
         * otherwise the store's order_id.
         */
        public String orderId;
        /**
         * Raw bigof value of the order, passed on as the isBig extra.
         */
        public String bigOrderFlag;
        /**
         * Copied from the summary so the goods row can choose the group-buy detail screen.
         */
        public String isVirtualGroup;
    }


    public class SummaryEntity extends BaseEntity {
        public String addTime;
        /**
         * Total goods count across all stores, kept as integer text.
         */
        public String goodsCount;
        public String totalPrice;
        /**
         * Sum of the stores' ship_price as float text, such as 8.5 for fees of 5 and 3.5.
         */
        public String shippingFee;
        /**
         * Id used for pay, cancel, logistics, returns and receipt confirmation; the order's last
         * goods row sets it.
         */
        public String orderId;
        /**
         * The header's order_id, shown in the receipt dialog and passed to the pay popup.
         */
        public String parentOrderId;
        /**
         * Status text from the server, or 0 once an unpaid order's time is judged expired.
         */
        public String status;
        /**
         * Order model from the server; the value rapid hides several buttons in getView.
         */
        public String orderModel;
        /**
         * The value 1 marks a self-pickup order, which shows the pickup address and changes the
         * status-30 buttons.
         */
        public String isSelf;
        public String selfAddressInfo;
        /**
         * Written by parseOrders and counted down on the UI thread by RefreshCountdownTask.
         */
        public long countdownMillis;
        public String isVirtualGroup;


    }

    /**
     * Counts a pay button's label down once a second: a worker thread sleeps and posts each tick
     * to the UI thread, which subtracts 1000 ms and writes the remaining time, showing zero once
     * nothing is left. Example: starting from 2500 the label shows 1500, then 500, then zero.
     */
    public class CountdownRunnable implements Runnable {
        Button button = null;
        long remainingMillis = 0;
        /**
         * Volatile because getView sets it on the UI thread while the worker thread and the posted
         * ticks read it; either check ends the countdown.
         */
        volatile boolean stopped = false;

        CountdownRunnable(Button button, long remainingMillis) {
            this.button = button;
            this.remainingMillis = remainingMillis;
        }

        @Override
        public void run() {
            while (true) {
                long remaining;
                try {
                    // Sleeping before each tick means the first update arrives one second after
                    // the row is bound.
                    Thread.sleep(1000);
                    if (stopped) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted tick, since the view may have been
                            // rebound between posting and running.
                            if (stopped) {
                                return;
                            }
                            remainingMillis -= 1000;
                            button.setText("支付"
                                    + TimeUtils
                                    .formatMinutesColon(remainingMillis));
                            // Once the remainder reaches 0 or below, the label shows a zero time
                            // instead of a negative one.
                            if (remainingMillis <= 0) {
                                button.setText("支付"
                                        + TimeUtils.formatMinutesColon(0L));
                            }
                        }

                    });
                    // The loop ends on the first pass that reads remainingMillis at 0 or below.
                    remaining = remainingMillis;
                } catch (Exception e) {
                    // An interrupted sleep or any other exception skips this tick and keeps
                    // looping.
                    continue;
                }
                if (remaining <= 0) {
                    return;
                }
            }
        }
    }
}
