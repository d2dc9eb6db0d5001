/*
 * Shows the user's shopping cart loaded from the server, groups its goods by special-event id,
 * shows each group's full-cut and full-discount promotions and coupon offers, and starts checkout.
 * onResume calls refresh, which calls loadCart. The loadCart response callback resets the shared
 * lists and maps, refills goodsById, goodsIds, the address maps and eventGroups, requests
 * unreceived coupons once per new event id, and then calls updatePrices to recompute totals and
 * promotion rows. When the response flags special-event goods, a Timer posts ticks to
 * countdownHandler on the main thread. Once the countdown passes zero, the handler schedules
 * refreshRunnable to reload the cart. Checkout builds underscore- and hash-joined strings from
 * cartId, goodsIds and the selected address ids, then either validates self-pickup addresses with
 * the server first or goes straight to GoodsAccountActivity, whose OK result triggers another
 * reload.
 */
package com.privomex.cart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.ShopCartGoodsEntity2;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingCartActivity2 extends Activity {
    @ViewInject(R.id.shopping_cart_listview)
    private ListView cartListView;
    /**
     * Self reference used inside anonymous callbacks and dialogs, where this would refer to the
     * callback object.
     */
    private ShoppingCartActivity2 activity;
    private ShoppingCartAdapter cartAdapter;
    /**
     * Progress dialog for coupon claiming, created on the first receiveCoupon call and reused
     * afterwards.
     */
    DialogHelper couponDialog;
    @ViewInject(R.id.time_djs)
    private TextView mTextViewCountDown;// 倒计时文本框
    @ViewInject(R.id.bottom_ll)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.shoping_buy_bt)
    private Button buyButton;
    @ViewInject(R.id.totalprice)
    public TextView totalPriceView;
    /**
     * Holds one inflated promotion row per applied full cut or full discount; updatePrices empties
     * and refills it on every call.
     */
    public LinearLayout couponContainer; // 优惠

    /**
     * Checkout button; updatePrices writes the total item count into its label.
     */
    public Button uploadButton;

    /**
     * Shows the progress message while an expired countdown waits for its delayed reload.
     */
    private DialogHelper loadingDialog;
    private LinearLayout emptyLayout;
    private ScrollView scrollView;

    /**
     * Both ids come from the last element of the response's array; cartId prefixes every checkout
     * string.
     */
    public String cartId = "";
    public String sellerId = "";

    /**
     * Goods id to entity from loaded responses; updatePrices and checkout look goods up here by
     * the ids in goodsIds.
     */
    public HashMap<String, ShopCartGoodsEntity2> goodsById = new HashMap<String, ShopCartGoodsEntity2>();
    /**
     * Special-event id to the goods carrying that id, in response order; loadCart turns each entry
     * into one EventGroup.
     */
    private HashMap<Integer, List<ShopCartGoodsEntity2>> goodsByEventId = new HashMap<Integer, List<ShopCartGoodsEntity2>>();

    /**
     * One entry per distinct special-event id in the current load; updatePrices applies promotions
     * per entry.
     */
    public List<EventGroup> eventGroups = new ArrayList<EventGroup>();
    /**
     * Goods ids in response order; this list, not goodsById, decides which goods count toward
     * totals and appear in checkout strings.
     */
    public List<String> goodsIds = new ArrayList<String>();

    /**
     * Goods sharing one special-event id. firstGoodsId is the id of the list's first goods, and
     * that goods' promotion fields decide the group's discounts in updatePrices.
     */
    public class EventGroup {
        public String firstGoodsId = "";
        public int specialEventId = -1;
        public List<ShopCartGoodsEntity2> goods = new ArrayList<ShopCartGoodsEntity2>();

        /**
         * Appends each given goods in order into the group's own list, so later additions to or
         * removals from the source list do not change the group.
         */
        public void addGoods(List<ShopCartGoodsEntity2> items) {
            for (int i = 0; i < items.size(); i++) {
                goods.add(items.get(i));
            }
        }
    }

    ;
    public HashMap<Integer, Integer> eventQuantities = new HashMap();
    /**
     * Special-event id to the server's un_recieved_json object. loadUnreceivedCoupons fills it,
     * showCouponPopup reads it, and receiveCoupon removes an entry once its coupon is claimed.
     */
    public HashMap<Integer, JSONObject> unreceivedCouponsByEvent = new HashMap();

    /**
     * Self-pickup address id to its display info, merged across all goods; a repeated address id
     * keeps the last info seen.
     */
    public HashMap<String, String> selfAddressInfo = new HashMap<String, String>();
    /**
     * Goods id to the chosen self-pickup address id, which loadCart defaults to each goods' first
     * address. Goods with no addresses get no entry and are left out of the address string in
     * checkout.
     */
    public HashMap<String, String> selectedAddressIds = new HashMap<String, String>();

    /**
     * The coupon panel currently shown; replaced on each showCouponPopup call and set to null when
     * an outside touch dismisses it.
     */
    PopupWindow couponPopup = null;

    /**
     * back_img and shoping_buy_bt both close the screen. upload_btn reaches the default case here;
     * its checkout handling comes from the listener that initViews sets after injection.
     */
    @OnClick({R.id.back_img, R.id.shoping_buy_bt, R.id.upload_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.shoping_buy_bt:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Time left on the countdown; each tick subtracts tickInterval, and the handler starts a
     * reload once the value is below zero.
     */
    private long remainingMillis;
    private Timer countdownTimer;
    /**
     * True while the last-five-minutes display and scale animation are active, so the animation is
     * started once and cleared once rather than on every tick.
     */
    boolean countdownWarning = false;
    /**
     * Timer period in milliseconds and also the amount subtracted per tick; the reload after
     * expiry is delayed by ten of these.
     */
    int tickInterval = 100;
    /**
     * Built while the activity is constructed on the main thread, so ticks sent from the Timer
     * thread are handled on the main thread, where views may be touched.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Only messages with what 0 are ticks; any other message passes through the default
            // dispatch untouched.
            if (msg.what == 0) {
                // The check comes before the subtraction, so the value can go one tick below zero:
                // 0 becomes -100, and the expiry branch runs on the next tick.
                if (remainingMillis >= 0) {
                    remainingMillis = remainingMillis - tickInterval;
                    // Whole minutes below five switch to the tenths display. For example, 300000
                    // gives 5 and keeps the minute format, while 299900 gives 4 and switches.
                    if (((remainingMillis / 1000) / 60) < 5) {
                        mTextViewCountDown.setText(TimeUtils.formatTimeWithTenths(remainingMillis));
                        if (!countdownWarning) {
                            countdownWarning = true;
                            Animation scale = AnimationUtils.loadAnimation(ShoppingCartActivity2.this,
                                    R.anim.scale);
                            mTextViewCountDown.setAnimation(scale);
                        }
                    } else {
                        if (countdownWarning) {
                            mTextViewCountDown.clearAnimation();
                            countdownWarning = false;
                        }
                        mTextViewCountDown.setText(TimeUtils.formatMinutesColon(remainingMillis));
                    }

                } else {
                    // The null check lets the expiry path run only once, even though ticks the
                    // Timer already queued may still arrive.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        mTextViewCountDown.setVisibility(View.GONE);
                        loadingDialog.showProgress("正在刷新，请稍等.");
                        // Clearing any pending refresh and queued ticks before posting means only
                        // one reload fires, tickInterval * 10 = 1000 ms later.
                        removeCallbacks(refreshRunnable);
                        countdownHandler.removeMessages(0);
                        postDelayed(refreshRunnable, tickInterval * 10);
                    }
                }
            }
        }
    };
    /**
     * Runs on countdownHandler after expiry: it drops leftover ticks, swaps the progress dialog
     * for the loading layout and reloads the cart.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            countdownHandler.removeMessages(0);
            loadingDialog.dismissProgress();
            loadingLayout.setVisibility(View.VISIBLE);
            refresh();
        }
    };

    /**
     * Timer-thread task that only posts a tick message and leaves all view work to
     * countdownHandler.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            countdownHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Starts or restarts ticking from invalidTime minus doTime; loadCart passes both values
     * multiplied by the same factor. A difference of zero or less hides the countdown and
     * schedules nothing.
     */
    private void startCountdown(long invalidTime, long doTime) {
        remainingMillis = invalidTime - doTime;
        if (remainingMillis > 0) {
            // A timer left from an earlier load is cancelled and its queued ticks are dropped, so
            // a reload never leaves two timers counting down the same field.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
                countdownHandler.removeMessages(0);
            }

            mTextViewCountDown.setVisibility(View.VISIBLE);
            countdownTimer = new Timer();
            // First tick runs after no delay, then once every tickInterval milliseconds.
            countdownTimer.schedule(new CountdownTask(), 0, tickInterval);
        } else {
            // Timeout, already invalid
            mTextViewCountDown.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the self-pickup address string to the server before checkout. Result "1" stops the
     * countdown and, once the user confirms the server's message, opens GoodsAccountActivity with
     * request code 0, the cart string and the address string. Any other result only shows the
     * message.
     */
    private void checkoutWithAddress(final String addressStr) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("selfAddressStr", addressStr);

        HttpUtil.doGetAsync(this, ApiUrls.GOODS_CART_SELF_MSG_URL, params, new App.ResultCallback() {

            @Override
            public void onResponse2(String response) {

                Log.d("", "--------res-----" + response);
                JSONObject obj = JSON.parseObject(response);
                if ("1".equals(obj.getString("result"))) {
                    // 成功
                    if (countdownTimer != null) {
                        // The countdown is stopped because the user is leaving for checkout; the
                        // reload from onResume or onActivityResult starts a new one if the cart
                        // still has special-event goods.
                        countdownTimer.cancel();
                        countdownTimer = null;
                        countdownHandler.removeMessages(0);
                    }
                    DialogHelper.showDialog(activity, "", obj.getString("msg"), "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, GoodsAccountActivity.class);
                                    // Built when the dialog is confirmed, so it reflects goodsIds
                                    // at that moment rather than at request time.
                                    String text = buildCartString();
                                    if (!TextUtils.isEmpty(text)) {
                                        intent.putExtra("storeCartAndGoodsCart", text);
                                        intent.putExtra("selfAddressStr", addressStr);
                                        startActivityForResult(intent, 0);
                                    } else {
                                        Toast.makeText(activity, "", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });
                } else {
                    DialogHelper.showDialog(activity, "", obj.getString("msg"), "确定", null);

                }

            }

            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Claims one coupon while showing a progress dialog. On result 1, the event's entry leaves
     * unreceivedCouponsByEvent and the list is redrawn; otherwise the server message is shown. The
     * dialog is dismissed on success, on a failed result and on network failure.
     */
    private void receiveCoupon(String couponId, int specialEvent) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("couponId", couponId);
        if (couponDialog == null) {
            couponDialog = new DialogHelper(this);
        }
        couponDialog.showProgress("正在领取，请稍等.");
        HttpUtil.doGetAsync(activity, ApiUrls.RECEIVE_COUPON_URL, params,
                new App.ResultCallback() {

                    @Override
                    public void onResponse2(String response) {
                        couponDialog.dismissProgress();
                        JSONObject json = JSON.parseObject(response);
                        int result = json.getInteger("result");
                        if (1 == result) {
                            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            // Removes by the same Integer event id under which
                            // loadUnreceivedCoupons stored the offer.
                            unreceivedCouponsByEvent.remove(specialEvent);
                            cartAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        couponDialog.dismissProgress();
                    }
                });
    }

    /**
     * Only builds the views; the cart request comes from onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        initViews();
    }

    /**
     * true shows the empty layout and hides the list, the bottom bar and the loading layout; false
     * shows the list and bottom bar but leaves the loading layout as it is.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            loadingLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // setContentView must come before ViewUtils.inject and the findViewById calls, which all
        // look up views in this layout.
        setContentView(R.layout.activity_shopping_cart2);
        ViewUtils.inject(this);
        // The loading layout stays visible until the first cart response hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingDialog = new DialogHelper(this);
        emptyLayout = (LinearLayout) this.findViewById(R.id.empty_ll);
        scrollView = (ScrollView) this.findViewById(R.id.scrollview_shopping_cart);
        discountText = (TextView) this.findViewById(R.id.shprice);
        discountText.setText("");
        uploadButton = (Button) this
                .findViewById(R.id.upload_btn);
        // Checkout runs only when MainActivity.checkLoggedIn returns true for this screen.
        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MainActivity.checkLoggedIn(ShoppingCartActivity2.this)) {
                    checkout();
                }
            }
        });
        couponContainer = (LinearLayout) this.findViewById(R.id.other);
    }
    private TextView discountText;

    /**
     * Refuses a cart whose only goods is marked free. Otherwise it joins cartId_goodsId_addressId
     * entries with '#' for goods that have a selected address: cartId c1 with g1 at a1 and g2 at
     * a2 gives c1_g1_a1#c1_g2_a2. An empty string opens checkout directly; otherwise the server
     * checks the addresses first.
     */
    private void checkout() {
        String selfAddressStr = "";
        // The isFree check applies only when goodsIds holds exactly one id; a free goods sitting
        // next to any other goods passes.
        if (goodsIds.size() == 1 && goodsById.get(goodsIds.get(0)).isFree == 1) {
            Toast.makeText(activity, "该商品为买赠活动商品，不作单独售卖，现立即选购商品，就可以免费获得您想要的赠品咯！", Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < goodsIds.size(); i++) {
                ShopCartGoodsEntity2 item = goodsById.get(goodsIds.get(i));
                if (item != null && selectedAddressIds.get(item.id) != null) {
                    String id = item.id;
                    selfAddressStr +=
                            ""
                                    + cartId + "_" + id + "_" + selectedAddressIds.get(item.id)
                                    + "#";
                }
            }
            // Trims the separator left after the last entry.
            if (selfAddressStr.endsWith("#")) {
                selfAddressStr = selfAddressStr.substring(0, selfAddressStr.length() - 1);
            }
            Log.d("", " JieSuan AddressStr == " + selfAddressStr);
            if (TextUtils.isEmpty(selfAddressStr)) {
                Intent intent = new Intent(activity, GoodsAccountActivity.class);
                String text = buildCartString();
                if (!TextUtils.isEmpty(text)) {
                    intent.putExtra("storeCartAndGoodsCart", text);
                    Log.d("", " JieSuan storeCartAndGoodsCart == " + text);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                }
            } else {
                checkoutWithAddress(selfAddressStr);
            }
        }
    }

    /**
     * Joins goodsIds with '_' after cartId: cartId c1 with goods g1 and g2 gives c1_g1_g2. With no
     * goods the result is empty, and both callers treat that as a reason not to open checkout.
     */
    private String buildCartString() {
        StringBuffer sb = new StringBuffer();
        String item = "";
        for (int ii = 0; ii < goodsIds.size(); ii++) {
            item += goodsIds.get(ii);
            if (ii < goodsIds.size() - 1) {
                item += "_";
            }
        }

        String id = item;
        if (!TextUtils.isEmpty(id)) {
            sb.append(cartId + "_" + id + "#");
        }
        String text = "";
        // Whenever an entry was appended, the '#' is stripped again, so the result is one cart
        // entry with no trailing separator.
        if (sb.length() != 0 && sb.toString().endsWith("#")) {
            text = sb.toString().substring(0, sb.length() - 1);
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Called at the start of each cart response so a reload does not append to the previous load's
     * grouping, id list or address maps.
     */
    private void clearCartData() {
        goodsByEventId.clear();
        eventGroups.clear();
        goodsIds.clear();
        selfAddressInfo.clear();
        selectedAddressIds.clear();
    }

    /**
     * Requests the cart for the current user id and rebuilds cart state and the list from the
     * response; on network failure it shows the tap-to-retry layout.
     */
    private void loadCart() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", UserUtil.getUserId(this));
        HttpUtil.doGetAsync(this, ApiUrls.CART_INFO_URL, params,
                new App.ResultCallback() {

                    @Override
                    public void onResponse2(String response) {
                        clearCartData();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        Log.d("", "--------res-----" + response);
                        JSONObject obj = JSON.parseObject(response);
                        JSONObject data = obj.getJSONObject("data");
                        // A value of 1 starts the countdown from invalidTime and doTime; any other
                        // value hides the countdown.
                        int hasSpecialEventGoods = data
                                .getInteger("hasSpecialEventGoods");

                        // A non-empty buttonImageURL shows the floating entry image, which links
                        // to wap_url_new.
                        String buttonImageURL = data.getString("buttonImageURL");
                        if (buttonImageURL != null && !buttonImageURL.equals("")) {
                            ParkingUiHelper.updateFloatingEntry(
                                    ShoppingCartActivity2.this, true);
                            ParkingUiHelper.showFloatingImage(
                                    ShoppingCartActivity2.this, buttonImageURL,
                                    data.getString("wap_url_new"));
                        }

                        if (1 == hasSpecialEventGoods) {// 有活动商品
                            long invalidTimeL = data.getLong("invalidTime");
                            long doTimeL = data.getLong("doTime");
                            // Both times are multiplied by 100 before startCountdown subtracts
                            // them. For example, invalidTime 5000 and doTime 2000 give 300000.
                            startCountdown(invalidTimeL * 100, doTimeL * 100);
                        } else {
                            mTextViewCountDown.setVisibility(View.GONE);
                        }
                        JSONArray goodsArray = null;
                        JSONArray jsonArray = data.getJSONArray("array");
                        // Each array element overwrites cartId, sellerId and goodsArray, so only
                        // the last element's cart, seller and goods are used.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject item = (JSONObject) jsonArray.get(i);
                            cartId = item.getJSONObject("cart").getString("id");
                            sellerId = item.getJSONObject("seller").getString("id");
                            goodsArray = item.getJSONArray("goods");
                        }

                        // A missing or empty goods array, or one that parses to no entities, shows
                        // the empty state and leaves the existing adapter and totals untouched.
                        if (goodsArray == null || goodsArray.size() == 0) {
                            showEmptyState(true);
                        } else {
                            List<ShopCartGoodsEntity2> itemList = JSON.parseArray(
                                    goodsArray.toString(), ShopCartGoodsEntity2.class);
                            if (itemList.size() == 0) {
                                showEmptyState(true);
                            } else {
                                for (int i = 0; i < itemList.size(); i++) {
                                    ShopCartGoodsEntity2 item = itemList.get(i);

                                    // A repeated goods id overwrites its map entry but is added to
                                    // goodsIds a second time.
                                    goodsById.put(item.id, item);
                                    goodsIds.add(item.id);
                                    // 这是商品自取地址
                                    for (int j = 0; j < item.self_addr_array.size(); j++) {
                                        selfAddressInfo.put(item.self_addr_array.get(j)
                                                .getSelf_addr_id(), item.self_addr_array
                                                .get(j).getSelf_addr_info());
                                    }
                                    // The first goods seen for an event id creates that event's
                                    // list and triggers one coupon request, so coupons are fetched
                                    // once per distinct event in each load.
                                    if (goodsByEventId.get(item.specialEvent_id) == null) {
                                        List<ShopCartGoodsEntity2> item_list = new ArrayList<ShopCartGoodsEntity2>();
                                        goodsByEventId.put(item.specialEvent_id,
                                                item_list);
                                        item_list.add(item);
                                        loadUnreceivedCoupons(item.specialEvent_id);
                                    } else {
                                        goodsByEventId.get(item.specialEvent_id)
                                                .add(item);
                                    }

                                    // The default pickup address is the first one listed; checkout
                                    // builds its address string from this choice.
                                    if (item.self_addr_array.size() > 0) {
                                        selectedAddressIds.put(item.id,
                                                item.self_addr_array.get(0)
                                                        .getSelf_addr_id());
                                    }

                                }
                                // HashMap iteration follows hashing rather than response order, so
                                // eventGroups can be ordered differently from the goods. The loop
                                // runs size() times and calls next() once per entry.
                                Iterator iterator = goodsByEventId.entrySet().iterator();
                                for (int i = 0; i < goodsByEventId.size(); i++) {
                                    Map.Entry entry = (Map.Entry) iterator.next();

                                    List<ShopCartGoodsEntity2> entity_list =
                                            (List<ShopCartGoodsEntity2>) entry.getValue();
                                    // entity_list 存储组内的商品
                                    System.out.println(" entity_list " + entity_list.size() + " " + i);
                                    EventGroup group = new EventGroup();
                                    // Each list holds at least one goods, because a list is only
                                    // created together with the goods that is added to it.
                                    group.firstGoodsId = entity_list.get(0).id;
                                    group.specialEventId = (Integer) entry.getKey();
                                    group.addGoods(entity_list);
                                    eventGroups.add(group);
                                }
                                // Every parsed goods lands in some group, so with a non-empty
                                // itemList this branch always creates the adapter before
                                // updatePrices and notifyDataSetChanged use it.
                                if (eventGroups.size() > 0) {
                                    cartAdapter = new ShoppingCartAdapter(activity);
                                    cartListView.setAdapter(cartAdapter);
                                    showEmptyState(false);
                                } else {
                                    showEmptyState(true);
                                }
                                updatePrices();
                                cartAdapter.notifyDataSetChanged();
                            }

                        }

                    }

                    @Override
                    public void onRequestFailed(Request request, IOException e) {

                        Toast.makeText(activity, "", Toast.LENGTH_SHORT)
                                .show();
                        showRetry();
                    }
                });

    }

    /**
     * Turns the loading layout into a tap-to-retry area with the spinner hidden. A tap restores
     * the spinner, reloads and removes the listener, so further taps start no extra requests until
     * the next failure sets it again.
     */
    private void showRetry() {
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tip = (TextView) loadingLayout
                .findViewById(R.id.loading_tip);
        final ProgressBar progress = (ProgressBar) loadingLayout
                .findViewById(R.id.loading_progress);
        progress.setVisibility(View.INVISIBLE);
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                tip.setText("  Loading...");
                loadCart();
                loadingLayout.setOnClickListener(null);
            }
        });
        int networkType = NetworkUtil.getNetworkType(this);
        tip.setText(networkType == 2 ? "" : "");
    }

    /**
     * Sums price times count over goodsIds to get the total and the item count. It then applies at
     * most one full cut and one full discount per event group, both taken from the group's first
     * goods, and draws each as a row in couponContainer. Each deduction is subtracted from the
     * total and added to the discount text; all arithmetic goes through PriceFormatter.
     */
    public void updatePrices() {

        float totalPrice = 0;
        int count = 0;
        float shPrice = 0;
        for (int i = 0; i < goodsIds.size(); i++) {
            if (goodsById.get(goodsIds.get(i)) != null) {
                ShopCartGoodsEntity2 item = goodsById.get(goodsIds.get(i));
                // price is held as a string and converted with Float.valueOf, so a non-numeric
                // price throws NumberFormatException here.
                float subPrice = PriceFormatter.multiply(Float.valueOf(item.price), item.count);
                totalPrice = PriceFormatter.add(totalPrice, subPrice);
                count += item.count;
            }
        }
        uploadButton.setText("立即结算(" + (int) count + ")");

        float thisShpt;
        // Rows from the previous call are removed first, so repeated calls do not stack promotion
        // rows.
        couponContainer.removeAllViews();
        for (int i = 0; i < eventGroups.size(); i++) {
            EventGroup item = eventGroups.get(i);
            thisShpt = 0.0f;
            boolean hasDiscount = false;
            for (int j = 0; j < item.goods.size(); j++) {
                // This body runs only for j = 0, since hasDiscount is set at the end of that pass;
                // the later iterations do nothing.
                if (hasDiscount == false) {
                    thisShpt = 0.0f;
                    ShopCartGoodsEntity2 entity = item.goods.get(j);

                    // Group subtotal: price times the count stored in goodsById, summed over the
                    // group's goods that are still in goodsIds.
                    for (int k = 0; k < item.goods.size(); k++) {
                        if (goodsIds.contains(item.goods.get(k).id)) {
                            thisShpt = PriceFormatter.add(thisShpt,
                                    PriceFormatter
                                            .multiply(Float.valueOf(item.goods.get(k).price),
                                                    goodsById.get(item.goods.get(k).id).count));
                        }
                    }
                    if (entity.gc_fullCut != null && hasDiscount == false) {
                        // Full cut: a subtotal at or above fullCutPrice loses cutPrice from both
                        // the subtotal and the total, and cutPrice is added to the discount. For
                        // example, subtotal 250 with fullCutPrice 200 and cutPrice 30 becomes 220.
                        if (thisShpt >= entity.gc_fullCut.fullCutPrice) {
                            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // 加载ListItem的layout
                            View itemView = mInflater.inflate(R.layout.shopping_cart_youhui_layout, null);
                            // 配置itemView
                            TextView couponname = (TextView) itemView
                                    .findViewById(R.id.couponname);
                            TextView Kan_use_con = (TextView) itemView
                                    .findViewById(R.id.Kan_use_con);
                            TextView get_Kan_now = (TextView) itemView
                                    .findViewById(R.id.get_Kan_now);
                            couponname.setText("");
                            // 购满
                            Kan_use_con.setText(String.format("", entity.specialEvent_name,
                                    entity.gc_fullCut.fullCutPrice,
                                    entity.gc_fullCut.cutPrice));
                            // 优惠详情
                            float proPrice = entity.gc_fullCut.cutPrice;
                            get_Kan_now
                                    .setText(String.format("", proPrice));
                            couponContainer.addView(itemView);

                            thisShpt = PriceFormatter.subtract(thisShpt, proPrice);
                            shPrice = PriceFormatter.add(shPrice, proPrice);
                            totalPrice = PriceFormatter.subtract(totalPrice, proPrice);
                        }

                    }
                    if (entity.gc_fullDiscount != null && hasDiscount == false) {
                        // Full discount is tested against the subtotal left after any full cut.
                        // Continuing with 220, fullPrice 200 and discount 9: 9 / 10 = 0.9 and 1 -
                        // 0.9 = 0.1, so 22 comes off, leaving 198 and a group deduction of 52.
                        if (thisShpt >= entity.gc_fullDiscount.fullPrice) {
                            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // 加载ListItem的layout
                            View itemView = mInflater.inflate(R.layout.shopping_cart_youhui_layout, null);
                            // 配置itemView
                            TextView couponname = (TextView) itemView
                                    .findViewById(R.id.couponname);
                            TextView Kan_use_con = (TextView) itemView
                                    .findViewById(R.id.Kan_use_con);
                            TextView get_Kan_now = (TextView) itemView
                                    .findViewById(R.id.get_Kan_now);
                            couponname.setText("");
                            // 购满
                            Kan_use_con.setText(String.format("", entity.specialEvent_name,
                                    entity.gc_fullDiscount.fullPrice,
                                    PriceFormatter
                                            .formatNumber(entity.gc_fullDiscount.discount + "")));
                            // 优惠详情
                            float _s = PriceFormatter.divide(
                                    entity.gc_fullDiscount.discount, 10.f, 2);
                            float priceReduce = PriceFormatter.subtract(1.0f, _s);
                            float _price = PriceFormatter.multiply(thisShpt, priceReduce);
                            get_Kan_now
                                    .setText(String.format("", _price));

                            couponContainer.addView(itemView);
                            shPrice = PriceFormatter.add(shPrice, _price);

                            thisShpt = PriceFormatter.subtract(thisShpt, _price);
                            totalPrice = PriceFormatter.subtract(totalPrice, _price);
                        }
                    }
                    // only the first goods of a group decides the group's promotions
                    hasDiscount = true;
                }
            }
        }
        // The shown total already has every group's deductions subtracted.
        totalPriceView.setText("" + (float) totalPrice);
        discountText.setText(String.format("", shPrice));
        // Needs cartAdapter to exist already; loadCart creates it before the first call.
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the unreceived coupon object for one special event, with recieveType 1, stores it
     * under that event id and redraws the list. A null un_recieved_json leaves any earlier entry
     * in place.
     */
    public void loadUnreceivedCoupons(final int specialEvent) {
        HashMap params = new HashMap();
        params.put("specialID", "" + specialEvent);
        params.put("recieveType", "1");

        HttpUtil.doGetAsync(activity,
                ApiUrls.SPECIAL_EVENT_COUPON_URL, params, new App.ResultCallback() {

                    @Override
                    public void onResponse2(String response) {
                        JSONObject obj = JSON.parseObject(response);

                        int result = obj.getInteger("result");
                        if (1 == result) {
                            JSONObject data = obj.getJSONObject("data");
                            JSONObject json = data
                                    .getJSONObject("un_recieved_json");
                            if (json != null) {
                                unreceivedCouponsByEvent.put(specialEvent, json);
                                cartAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(activity, "",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Log.d("", "e.toString() == " + e.toString());
                        // The failure toast appears only when NetworkUtil.checkNetwork returns
                        // true for this activity.
                        if (NetworkUtil.checkNetwork(activity)) {
                            Toast.makeText(activity, "", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
    }

    /**
     * Single reload entry point, used by onResume, by the countdown expiry and by a successful
     * checkout result.
     */
    public void refresh() {
        loadCart();
    }

    // 弹出可领取优惠券面板
    public void showCouponPopup(final int specialEvent) {
        // One row is inflated per element of the event's un_recieved_array; when no entry is
        // stored for the event, the panel opens with no rows.
        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sp_pintuan_invited_popupview = mLayoutInflater.inflate(
                R.layout.sp_get_coupon_layout, null);
        LinearLayout contextview = (LinearLayout) sp_pintuan_invited_popupview
                .findViewById(R.id.contextview);
        final JSONObject couponInfo = unreceivedCouponsByEvent.get(specialEvent);
        if (couponInfo != null) {
            JSONArray couponArray = couponInfo
                    .getJSONArray("un_recieved_array");
            for (int ii = 0; ii < couponArray.size(); ii++) {
                JSONObject json = couponArray.getJSONObject(ii);
                View item = mLayoutInflater.inflate(R.layout.sp_get_coupon_item,
                        null);
                TextView money = (TextView) item.findViewById(R.id.money);
                money.setText(String.format("", json.getString("coupon_amount")));
                TextView info = (TextView) item.findViewById(R.id.info);
                info.setText(String.format("订单满%s元使用（不含邮费）",
                        json.getString("coupon_order_amount")));

                TextView date = (TextView) item.findViewById(R.id.date);
                date.setText(String.format("", json.getString("coupon_begin_time"),
                        json.getString("coupon_end_time")));
                contextview.addView(item);
            }
        }

        // Full width and content height, shown at the bottom of the window.
        couponPopup = new PopupWindow(sp_pintuan_invited_popupview,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 切换弹出框的动画效果
        couponPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        couponPopup.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));// 设置透明背景色。
        // 设置popup是否可以获得焦点
        couponPopup.setFocusable(true);
        // 可触——PopupWindow以外的区域触摸事件是否响应
        couponPopup.setTouchable(true);
        // 设置popup UI之外可触.
        couponPopup.setOutsideTouchable(true);
        // 如果点击了popup的显示区域之外，应该自动关闭，也就是disMiss;
        couponPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("ACTION_OUTSIDE", "4  " + event.getAction());
                // An outside touch dismisses the panel and clears the field; returning false lets
                // the event continue to the popup's default handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    couponPopup.dismiss();
                    couponPopup = null;
                }
                return false;
            }
        });
        // Restores full window alpha when the panel closes, undoing the 0.5 dim applied when it
        // opened.
        couponPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);

            }
        });
        couponPopup.update();
        couponPopup.showAtLocation(sp_pintuan_invited_popupview, Gravity.BOTTOM, 0,
                0);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Half alpha on the activity window dims the screen behind the panel while it is open.
        lp.alpha = 0.5f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(lp);

        View okBt = sp_pintuan_invited_popupview
                .findViewById(R.id.ok_bt);
        // The claim uses coupon_id from the event's stored object itself, not from an array row,
        // so each tap sends one request whatever the number of rows.
        okBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                couponPopup.dismiss();
                receiveCoupon(couponInfo.getString("coupon_id"), specialEvent);
            }
        });
    }

    /**
     * Request code 0 is the GoodsAccountActivity launch from either checkout path; RESULT_OK
     * reloads the cart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("", "onActivityResult requestCode " + requestCode + " "
                + resultCode);
        if (0 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }

    /**
     * Stops the Timer thread and drops queued ticks so that no tick reaches views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownHandler.removeMessages(0);
        }
    }

    /**
     * Hides the floating entry while the screen is paused; onWindowFocusChanged shows it again
     * when focus returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ParkingUiHelper.updateFloatingEntry(ShoppingCartActivity2.this, false);
    }

    /**
     * Reloads on every resume, so returning from any screen redraws the cart; with no stored user
     * id it also calls checkSpecialEvent on the App instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("", "");
        refresh();

        if (null == UserUtil.getUserId(this)) {
            // 未登录
            App.getInstance().checkSpecialEvent();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Visibility of the floating entry follows window focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ParkingUiHelper.updateFloatingEntry(ShoppingCartActivity2.this, hasFocus);
    }

}
