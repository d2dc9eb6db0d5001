/*
 * Shows a pull-to-refresh list of coupons fetched from the server, lets the user claim coupons,
 * and keeps per-coupon countdowns ticking. loadCoupons requests the list and parseCoupons refills
 * the shared coupons list while holding the activity's monitor. The response then either builds
 * CouponAdapter or hands the list to it again, and restarts a Timer that runs CountdownTask. Each
 * tick subtracts refreshIntervalMs from every coupon's pried under the same monitor, and reloads
 * when a sendType 1 coupon in accessStatus 1 or 2 runs out. The adapter picks each row's colours,
 * background, labels and click action from coupon_type, access, surplus, sendType and
 * accessStatus, and claiming goes through receiveCoupon.
 */
package com.privomex.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.MainYHQEntity;
import com.privomex.gangwanapp.goods.GoodsCategoryActivity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;
import com.privomex.gangwanapp.todaynew.TGSpecialDetail;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.LoginCallback;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.MengXListView;
import com.privomex.gangwanapp.view.YHQTimeView;
import com.privomex.parking.activity.ParkingMainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MengXListView.XListViewListener so the list's pull gestures call onRefresh and
 * onLoadMore on this activity.
 */
public class MainYHQActivity extends Activity implements MengXListView.XListViewListener {

    /**
     * Created in onCreate. Both network methods show or dismiss its progress, so it must exist
     * before the first request is sent.
     */
    private DialogHelper loadingDialog = null;

    /**
     * Filled by ViewUtils.inject in onCreate. Visible until the first list request answers, after
     * which both callbacks hide it.
     */
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.back_img)
    private ImageView backImage;

    /**
     * Pull-to-refresh is enabled and load-more is disabled in onCreate, so only onRefresh is ever
     * triggered from gestures.
     */
    @ViewInject(R.id.all_order_list)
    private MengXListView couponListView;
    /**
     * Stays null until the first successful response that contains couponArray. CountdownTask
     * checks it for null because the timer may run before that.
     */
    private CouponAdapter couponAdapter;
    /**
     * A single list created in onCreate and refilled in place by parseCoupons. The adapter and
     * every YHQTimeView therefore hold this same object, and each access to it goes through the
     * activity's monitor.
     */
    private List<MainYHQEntity> coupons;

    /**
     * loadCoupons cancels any existing timer before it schedules a new one, so at most one
     * CountdownTask is running at a time.
     */
    private Timer refreshTimer;
    /**
     * Serves both as the timer period and as the amount removed from pried on each tick, so pried
     * tracks elapsed milliseconds. It is static, so a change affects every timer scheduled after
     * it.
     */
    public static long refreshIntervalMs = 1000;

    /**
     * Synchronized on the activity, which is the lock CountdownTask also takes, so a tick never
     * sees a half-filled list. The list is cleared first, so an empty array leaves it empty.
     * Missing integer and long keys read as 0 through fastjson's getIntValue and getLongValue.
     */
    private synchronized void parseCoupons(JSONArray data) {
        int length = data.size();
        coupons.clear();
        for (int i = 0; i < length; i++) {
            MainYHQEntity coupon = new MainYHQEntity();
            coupon.mid_title = data.getJSONObject(i).getString("mid_title");
            coupon.top_title = data.getJSONObject(i).getString("top_title");
            coupon.coupon_type = data.getJSONObject(i).getIntValue(
                    "coupon_type");
            coupon.coupon_id = data.getJSONObject(i).getString("coupon_id");
            // coupon_amount, invalidTime and countdownTime are read only when the raw value is a
            // non-empty string; otherwise the entity's default value stays.
            if (!TextUtils.isEmpty(data.getJSONObject(i).getString("coupon_amount"))) {
                coupon.coupon_amount = data.getJSONObject(i).getFloatValue(
                        "coupon_amount");
            }
            coupon.sendType = data.getJSONObject(i).getIntValue("sendType");
            coupon.accessStatus = data.getJSONObject(i).getIntValue(
                    "accessStatus");
            coupon.coupon_end_time = data.getJSONObject(i).getString(
                    "coupon_end_time");
            coupon.coupon_begin_time = data.getJSONObject(i).getString(
                    "coupon_begin_time");
            coupon.coupon_name = data.getJSONObject(i).getString("coupon_name");
            coupon.access = data.getJSONObject(i).getIntValue("access");
            coupon.validDays = data.getJSONObject(i).getString("validDays");
            coupon.specialEvent_templateType = data.getJSONObject(i).getString(
                    "specialEvent_templateType");
            coupon.specialEvent_id = data.getJSONObject(i).getString(
                    "specialEvent_id");
            coupon.surplus = data.getJSONObject(i).getIntValue("surplus");
            coupon.doTime = data.getJSONObject(i).getLongValue("doTime");
            if (!TextUtils.isEmpty(data.getJSONObject(i).getString("invalidTime"))) {
                coupon.invalidTime = data.getJSONObject(i).getLongValue(
                        "invalidTime");
            }
            if (!TextUtils.isEmpty(data.getJSONObject(i).getString("countdownTime"))) {
                coupon.countdownTime = data.getJSONObject(i).getLongValue(
                        "countdownTime");
            }

            // pried is the remaining time in ms: countdownTime minus doTime for status 1,
            // invalidTime minus doTime for status 2, and left at its default for any other status.
            // Example: countdownTime 65,000 and doTime 0 give 65,000, which the timer then lowers
            // by 1,000 per tick.
            if (coupon.accessStatus == 1) {
                coupon.pried = coupon.countdownTime - coupon.doTime;
            } else if (coupon.accessStatus == 2) {
                coupon.pried = coupon.invalidTime - coupon.doTime;
            }

            coupons.add(coupon);
        }
    }

    /**
     * Claims one coupon by id. The progress dialog is dismissed in both callbacks, and couponId is
     * final so the login retry can resend it.
     */
    private void receiveCoupon(final String couponId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("couponId", couponId);
        loadingDialog.showProgress("正在领取，请稍等.");
        HttpUtil.doGetAsync(this, ApiUrls.RECEIVE_COUPON_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());

                // The toast is shown only when NetworkUtil reports the network as reachable.
                if (NetworkUtil.checkNetwork(MainYHQActivity.this)) {
                    Toast.makeText(
                            MainYHQActivity.this,
                            "",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse2(String response) {
                loadingDialog.dismissProgress();
                Log.d("", "receiveCoupon response == " + response);
                JSONObject jsonObj = JSON.parseObject(response);
                int result = jsonObj.getInteger("result");
                // This request treats a result of 1 as success, while loadCoupons treats "0" as
                // success.
                if (1 == result) {
                    // Confirming the success dialog shows a progress dialog and reloads the list;
                    // the reload's callbacks dismiss that dialog.
                    DialogHelper.showDialog(MainYHQActivity.this, "", jsonObj.getString("msg"), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialog.showProgress("正在刷新，请稍等.");
                            loadCoupons();
                        }
                    });

                } else if (UserUtil.isNeedLogin(jsonObj.getString("msg"))) {
                    // Runs when the server message means a login is needed. After a successful
                    // login the same couponId is claimed again.
                    UserUtil.loginWithCallback(true, true, true, true, MainYHQActivity.this, new LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            receiveCoupon(couponId);
                        }
                    });
                } else {
                    // Any other result shows the server's msg with no further action.
                    DialogHelper.showDialog(MainYHQActivity.this, "", jsonObj.getString("msg"), "", null);
                }

            }
        });
    }

    /**
     * Fetches the list with recieve_type=1. It is called from onCreate, onRefresh,
     * onActivityResult, the claim dialog and CountdownTask, so it may start from the timer's
     * background thread.
     */
    private void loadCoupons() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("recieve_type", "1");
        HttpUtil.doGetAsync(this, ApiUrls.GET_COUPON_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Log.d("", "e.toString() == " + e.toString());

                // Both callbacks hide the loading layout and dismiss any progress dialog,
                // whichever caller opened it.
                loadingLayout.setVisibility(View.INVISIBLE);
                loadingDialog.dismissProgress();

                Toast.makeText(
                        MainYHQActivity.this,
                        "",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse2(String response) {
                loadingLayout.setVisibility(View.INVISIBLE);
                loadingDialog.dismissProgress();


                JSONObject jsonObj = JSON.parseObject(response);
                Log.d("", "loadData jsonObj == " + jsonObj.toString());
                // Compares the result as text, so a numeric 0 and the string "0" both count as
                // success.
                if ("0".equals(jsonObj.get("result").toString())) {
                    JSONObject data = jsonObj.getJSONObject("data");
                    // Without couponArray the list, the adapter and the timer all stay as they
                    // were.
                    if (data.containsKey("couponArray")) {
                        JSONArray couponArray = data.getJSONArray("couponArray");
                        parseCoupons(couponArray);

                        // The first success creates and attaches the adapter. Later successes pass
                        // the same list object back and call notifyDataSetChanged so the rows
                        // redraw with the refilled data.
                        if (couponAdapter == null) {
                            couponAdapter = new CouponAdapter(MainYHQActivity.this, coupons);
                            couponListView.setAdapter(couponAdapter);
                        } else {
                            couponAdapter.setCoupons(coupons);
                            couponAdapter.notifyDataSetChanged();
                        }

                        // A screen being left starts no new timer; onDestroy cancels the one it has.
                        if (coupons.size() >= 0 && !isFinishing()) {
                            // Cancels the previous timer first; two running timers would each
                            // subtract refreshIntervalMs and make the countdowns run twice as
                            // fast.
                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                                refreshTimer = null;
                            }
                            refreshTimer = new Timer();
                            // The first tick comes 500 ms after scheduling, and later ticks come
                            // every refreshIntervalMs.
                            refreshTimer.schedule(new CountdownTask(), 500, refreshIntervalMs);
                        }
                    }
                } else {
                    // A result other than "0" shows the server's msg as a long toast.
                    Toast.makeText(
                            MainYHQActivity.this,
                            jsonObj.get("msg").toString(),
                            Toast.LENGTH_LONG).show();
                }

                // Runs for both branches of the result check and ends the list's pull-to-refresh
                // and load-more states.
                stopListRefresh();
            }
        });
    }

    private void stopListRefresh() {
        couponListView.stopRefresh();
        couponListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // A pull-down reloads the list without the progress dialog.
        loadCoupons();
    }

    /**
     * Left empty because onCreate disables load-more.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 returning RESULT_OK reloads the list, with a progress dialog.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadingDialog.showProgress("正在载入，请稍等.");
            loadCoupons();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainyhq);

        // Injection must come before any @ViewInject field is used below.
        ViewUtils.inject(this);
        loadingDialog = new DialogHelper(this);

        // The list must exist before loadCoupons, because parseCoupons clears and fills it.
        coupons = new ArrayList<>();

        ViewUtils.inject(this);

        // Turns on pull-down refresh only and makes this activity the list's listener.
        couponListView.setPullLoadEnable(false);
        couponListView.setPullRefreshEnable(true);
        couponListView.setXListViewListener(this);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The initial load; the loading layout stays visible until a callback hides it.
        loadCoupons();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so CountdownTask no longer touches the coupons or calls loadCoupons
        // after the activity is destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread. It changes pried values in place and does not redraw
     * the list itself.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            if (couponAdapter != null) {
                // This is the same list object as the activity's coupons field, because the
                // adapter stores the reference it is given.
                List<MainYHQEntity> coupons = couponAdapter.getCoupons();
                if (coupons != null) {
                    // Holds the activity monitor, which parseCoupons also uses, so a refill and a
                    // tick never interleave.
                    synchronized (MainYHQActivity.this) {
                        int length = coupons.size();
                        for (int i = 0; i < length; i++) {
                            // Integer division makes this true when less than a full second is
                            // left. Example: 999 / 1000 = 0 triggers, while 1,500 / 1000 = 1 goes
                            // to the decrement.
                            if ((coupons.get(i).pried / 1000) == 0) {
                                // Clamps the remainder to exactly 0.
                                coupons.get(i).pried = 0;
                                // Only sendType 1 coupons with accessStatus 1 or 2 trigger a
                                // reload when their time runs out; the response replaces both the
                                // list contents and the timer.
                                if (coupons.get(i).sendType == 1 && (coupons.get(i).accessStatus == 2 || coupons.get(i).accessStatus == 1)) {
                                    loadCoupons();
                                }
                            } else {
                                // Example with a 1,000 ms interval: 3,200 becomes 2,200, then
                                // 1,200, then 200, and the next tick finds 200 / 1000 = 0.
                                coupons.get(i).pried = coupons.get(i).pried - refreshIntervalMs;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds coupon rows from the list it is given, and starts claims or navigation from the row
     * clicks.
     */
    class CouponAdapter extends BaseAdapter {

        /**
         * Holds the caller's list reference, so changes made by parseCoupons and CountdownTask
         * appear here directly.
         */
        private List<MainYHQEntity> coupons;
        private Activity context;

        public CouponAdapter(Activity _context, List<MainYHQEntity> _coupons) {
            context = _context;
            coupons = _coupons;
        }

        public List<MainYHQEntity> getCoupons() {
            return coupons;
        }

        public void setCoupons(List<MainYHQEntity> _coupons) {
            coupons = _coupons;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            CouponViewHolder viewHolder;

            // Made final so the click listeners below capture the row's coupon.
            final MainYHQEntity coupon = coupons.get(position);

            // A new row is inflated and its child views cached in a CouponViewHolder set as the
            // tag; a recycled row reuses the cached views, so what this method does not reset
            // stays from the last coupon shown in it.
            if (view == null) {
                viewHolder = new CouponViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.mainyhq_list_item, null);

                viewHolder.topTipText = (TextView) view.findViewById(R.id.toptip);
                viewHolder.priceText = (TextView) view.findViewById(R.id.jine);
                viewHolder.tipText = (TextView) view.findViewById(R.id.tip);
                viewHolder.tip2Text = (TextView) view.findViewById(R.id.tip2);
                viewHolder.thresholdText = (TextView) view.findViewById(R.id.manjine);
                viewHolder.nameText = (TextView) view.findViewById(R.id.nametv);
                viewHolder.validityText = (TextView) view.findViewById(R.id.youxiaoqi);
                viewHolder.fullPriceText = (TextView) view.findViewById(R.id.fullpricetv);
                viewHolder.countdownLayout = (LinearLayout) view.findViewById(R.id.djs_ll);
                viewHolder.countdownView = (YHQTimeView) view.findViewById(R.id.djs_hour_tv);
                viewHolder.receivedLayout = (LinearLayout) view.findViewById(R.id.already_received_ll);
                viewHolder.useButton = (Button) view.findViewById(R.id.to_used_btn);
                viewHolder.pricer2Layout = (RelativeLayout) view.findViewById(R.id.pricer2);
                viewHolder.pricerlLayout = (RelativeLayout) view.findViewById(R.id.pricerl);
                viewHolder.allUsedLayout = (LinearLayout) view.findViewById(R.id.already_all_ll);

                view.setTag(viewHolder);
            } else {
                viewHolder = (CouponViewHolder) view.getTag();
            }

            // INVISIBLE rather than GONE, so an empty top_title still keeps its space in the row.
            if (!TextUtils.isEmpty(coupon.top_title)) {
                viewHolder.topTipText.setVisibility(View.VISIBLE);
                viewHolder.topTipText.setText(coupon.top_title);
            } else {
                viewHolder.topTipText.setVisibility(View.INVISIBLE);
            }
            viewHolder.thresholdText.setText(coupon.mid_title);
            viewHolder.nameText.setText(coupon.coupon_name);

            // Colour scheme by coupon_type: 0 and 2 use red 0xFFF64848 with the typep background,
            // 6 uses gold with typez, 5 uses orange with typet, and any other type uses gold with
            // no background. The use button is red in every case.
            if (coupon.coupon_type == 0) {
                // 平台
                viewHolder.tip2Text.setText("");
                viewHolder.tip2Text.setBackgroundResource(R.drawable.main_yhq_typep_bg);
                viewHolder.priceText.setTextColor(0xFFF64848);
                viewHolder.tipText.setTextColor(0xFFF64848);
                viewHolder.thresholdText.setTextColor(0xFFF64848);
                viewHolder.useButton.setTextColor(0xFFF64848);

            } else if (coupon.coupon_type == 6) {
                // 专场
                viewHolder.tip2Text.setText("");
                viewHolder.tip2Text.setBackgroundResource(R.drawable.main_yhq_typez_bg);
                viewHolder.priceText.setTextColor(0xFFD19D36);
                viewHolder.tipText.setTextColor(0xFFD19D36);
                viewHolder.thresholdText.setTextColor(0xFFD19D36);
                viewHolder.useButton.setTextColor(0xFFF64848);
            } else if (coupon.coupon_type == 5) {
                // 停车
                viewHolder.tip2Text.setText("");
                viewHolder.tip2Text.setBackgroundResource(R.drawable.main_yhq_typet_bg);
                viewHolder.priceText.setTextColor(0xFFFF8402);
                viewHolder.tipText.setTextColor(0xFFFF8402);
                viewHolder.thresholdText.setTextColor(0xFFFF8402);
                viewHolder.useButton.setTextColor(0xFFF64848);
            } else if (coupon.coupon_type == 2) {
                viewHolder.tip2Text.setText("");
                viewHolder.tip2Text.setBackgroundResource(R.drawable.main_yhq_typep_bg);
                viewHolder.priceText.setTextColor(0xFFF64848);
                viewHolder.tipText.setTextColor(0xFFF64848);
                viewHolder.thresholdText.setTextColor(0xFFF64848);
                viewHolder.useButton.setTextColor(0xFFF64848);
            } else {
                // 其他
                viewHolder.tip2Text.setText("");
                viewHolder.tip2Text.setBackgroundDrawable(null);
                viewHolder.priceText.setTextColor(0xFFD19D36);
                viewHolder.tipText.setTextColor(0xFFD19D36);
                viewHolder.thresholdText.setTextColor(0xFFD19D36);
                viewHolder.useButton.setTextColor(0xFFF64848);
            }

            // Types 8 and 9 override the scheme above: the amount and tip are cleared, the top tip
            // is forced visible, and a fixed threshold text is shown. Every other type shows
            // coupon_amount; the float is turned into a string first, so 10f reaches
            // PriceFormatter.format as "10.0".
            if (coupon.coupon_type == 8) {
                viewHolder.tip2Text.setBackgroundDrawable(null);
                viewHolder.tip2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.get_unicom_tip, 0);
                viewHolder.tip2Text.setText("");
                viewHolder.topTipText.setVisibility(View.VISIBLE);
                viewHolder.topTipText.setText("");
                viewHolder.priceText.setTextColor(0xFFD19D36);
                viewHolder.tipText.setText("");
                viewHolder.priceText.setText("");
                viewHolder.thresholdText.setText("联通超级会员专享");
                viewHolder.thresholdText.setTextColor(0xFFD19D36);
                viewHolder.nameText.setText("");
            } else if (coupon.coupon_type == 9) {
                viewHolder.tip2Text.setBackgroundDrawable(null);
                viewHolder.topTipText.setVisibility(View.VISIBLE);
                viewHolder.tip2Text.setText("");
                viewHolder.tip2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.get_unicom_tip, 0);
                viewHolder.topTipText.setText("");
                viewHolder.priceText.setTextColor(0xFFD19D36);
                viewHolder.tipText.setText("");
                viewHolder.priceText.setText("");
                viewHolder.thresholdText.setText("联通超级会员专享");
                viewHolder.thresholdText.setTextColor(0xFFD19D36);
                viewHolder.nameText.setText("");
            } else {
                viewHolder.priceText.setText(PriceFormatter.format(coupon.coupon_amount + ""));
            }
            // Each time is split on spaces and only its first token is shown, so a value with a
            // date part and a time part shows only the date part.
            String[] b = coupon.coupon_begin_time == null ? null : coupon.coupon_begin_time.split(" ");
            String[] e = coupon.coupon_end_time == null ? null : coupon.coupon_end_time.split(" ");
            // An unclaimed type 2 coupon shows a validity counted from the day it is claimed,
            // built from validDays; every other coupon shows its begin and end range.
            if (coupon.coupon_type == 2 && (coupon.access != 1)) {
                viewHolder.validityText.setText("有效期: 领取之日起" + coupon.validDays + "");
            } else {
                if (b != null && b.length > 0 && e != null && e.length > 0) {
                    viewHolder.validityText.setText("" + b[0] + " - " + e[0]);
                } else {
                    viewHolder.validityText.setText("" + coupon.coupon_begin_time + " - " + coupon.coupon_end_time);
                }
            }


            // The four optional parts are hidden first, because recycled rows may still show them;
            // the branch below then turns on at most one of them.
            viewHolder.fullPriceText.setVisibility(View.GONE);
            viewHolder.countdownLayout.setVisibility(View.GONE);
            viewHolder.receivedLayout.setVisibility(View.GONE);
            viewHolder.allUsedLayout.setVisibility(View.GONE);

            // The row's state follows this order: claimed (access 1) comes first, then sold out
            // (surplus 0), then the sendType 1 statuses, and otherwise the coupon can be claimed.
            if (coupon.access == 1) {
                viewHolder.receivedLayout.setVisibility(View.VISIBLE);

                // Claimed rows get a background by type: 0, 6 and 5 get their own, 8 and 9 share
                // one, and the rest use the platform ticket.
                if (coupon.coupon_type == 0) {
                    // 平台
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                } else if (coupon.coupon_type == 6) {
                    // 专场
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_special);
                } else if (coupon.coupon_type == 5) {
                    // 停车
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_parking);
                } else if (coupon.coupon_type == 8 || coupon.coupon_type == 9) {
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform_unicom);
                } else {
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                }
                // The use button routes by type: 7 opens the goods category with coupon_id and
                // source 2, 6 opens a special-event detail, 5 opens parking, and any other type
                // closes this screen.
                viewHolder.useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (coupon.coupon_type == 7) {
                            Intent intent = new Intent(MainYHQActivity.this, GoodsCategoryActivity.class);
                            intent.putExtra("coupon_id", coupon.coupon_id);
                            intent.putExtra(GoodsCategoryActivity.FROM_WHERE_KEY, 2);
                            startActivity(intent);
                        } else if (coupon.coupon_type == 6) {
                            // specialEvent_templateType is dereferenced, so a type 6 coupon needs
                            // that field. Values other than groupBuy and default do nothing.
                            if (coupon.specialEvent_templateType.equals("groupBuy")) {//团购专场
                                Intent intent = new Intent(MainYHQActivity.this, TGSpecialDetail.class);
                                intent.putExtra("sid", coupon.specialEvent_id);
                                startActivity(intent);
                            } else if ((coupon.specialEvent_templateType).equals("default")) {//普通专场
                                Intent intent = new Intent(MainYHQActivity.this, NorSpecialDetail.class);
                                intent.putExtra("sid", coupon.specialEvent_id);
                                startActivity(intent);
                            }
                        } else if (coupon.coupon_type == 5) {
                            startActivity(new Intent(MainYHQActivity.this, ParkingMainActivity.class));
                        } else {
                            finish();
                        }
                    }
                });
                // Tapping the ticket area of a claimed coupon takes the same route as the use
                // button.
                viewHolder.pricer2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (coupon.coupon_type == 7) {
                            Intent intent = new Intent(MainYHQActivity.this, GoodsCategoryActivity.class);
                            intent.putExtra("coupon_id", coupon.coupon_id);
                            intent.putExtra(GoodsCategoryActivity.FROM_WHERE_KEY, 2);
                            startActivity(intent);
                        } else if (coupon.coupon_type == 6) {
                            if (coupon.specialEvent_templateType.equals("groupBuy")) {//团购专场
                                Intent intent = new Intent(MainYHQActivity.this, TGSpecialDetail.class);
                                intent.putExtra("sid", coupon.specialEvent_id);
                                startActivity(intent);
                            } else if ((coupon.specialEvent_templateType).equals("default")) {//普通专场
                                Intent intent = new Intent(MainYHQActivity.this, NorSpecialDetail.class);
                                intent.putExtra("sid", coupon.specialEvent_id);
                                startActivity(intent);
                            }
                        } else if (coupon.coupon_type == 5) {
                            startActivity(new Intent(MainYHQActivity.this, ParkingMainActivity.class));
                        } else {
                            finish();
                        }
                    }
                });
            } else if (coupon.surplus == 0) {
                viewHolder.allUsedLayout.setVisibility(View.VISIBLE);
                viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_overdue);
                viewHolder.pricer2Layout.setOnClickListener(null);
            } else if (coupon.sendType == 1) {
                // Status 1: overdue background, grey full-price text, and no click action.
                if (coupon.accessStatus == 1) {
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_overdue);
                    viewHolder.fullPriceText.setVisibility(View.VISIBLE);
                    viewHolder.fullPriceText.setTextColor(0xFF979797);
                    viewHolder.fullPriceText.setText("");
                    viewHolder.pricer2Layout.setOnClickListener(null);
                } else if (coupon.accessStatus == 2) {
                    // Status 2: shows the countdown view with the type's background, and the row
                    // cannot be clicked.
                    viewHolder.countdownLayout.setVisibility(View.VISIBLE);
                    viewHolder.pricer2Layout.setOnClickListener(null);

                    if (coupon.coupon_type == 0) {
                        // 平台
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                    } else if (coupon.coupon_type == 6) {
                        // 专场
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_special);
                    } else if (coupon.coupon_type == 5) {
                        // 停车
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_parking);
                    } else {
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                    }

                    // The time view receives the row position and the shared list, and its first
                    // text is formatted from the current pried.
                    final YHQTimeView djsLayout = viewHolder.countdownView;
                    djsLayout.setPosition(position);
                    djsLayout.setDatas(coupons);
                    viewHolder.countdownView.setText(TimeUtils.formatMinutesColon(coupons.get(position).pried));
                } else if (coupon.accessStatus == 3) {
                    if (coupon.coupon_type == 0) {
                        // 平台
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                    } else if (coupon.coupon_type == 6) {
                        // 专场
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_special);
                    } else if (coupon.coupon_type == 5) {
                        // 停车
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_parking);
                    } else {
                        viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                    }

                    viewHolder.fullPriceText.setVisibility(View.VISIBLE);
                    viewHolder.fullPriceText.setTextColor(Color.WHITE);
                    viewHolder.fullPriceText.setText("");
                    viewHolder.pricer2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // receiveCoupon runs only when MainActivity.checkLoggedIn returns
                            // true.
                            if (MainActivity.checkLoggedIn(MainYHQActivity.this)) {
                                receiveCoupon(coupon.coupon_id);
                            }

                        }
                    });
                }

            } else {
                // Default case, for coupons that are not claimed, not sold out and not sendType 1:
                // the row looks normal and tapping claims the coupon after the login check.
                viewHolder.fullPriceText.setVisibility(View.VISIBLE);
                viewHolder.fullPriceText.setTextColor(Color.WHITE);
                viewHolder.fullPriceText.setText("");

                if (coupon.coupon_type == 0) {
                    // 平台
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                } else if (coupon.coupon_type == 6) {
                    // 专场
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_special);
                } else if (coupon.coupon_type == 5) {
                    // 停车
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_parking);
                } else {
                    viewHolder.pricerlLayout.setBackgroundResource(R.drawable.ticket_platform);
                }

                viewHolder.pricer2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.checkLoggedIn(MainYHQActivity.this)) {
                            receiveCoupon(coupon.coupon_id);
                        }
                    }
                });
            }

            return view;
        }

        /**
         * Caches the child views looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        private class CouponViewHolder {
            RelativeLayout pricer2Layout, pricerlLayout;
            LinearLayout countdownLayout, receivedLayout, allUsedLayout;

            ImageView badgeImage, iconImage;
            TextView topTipText, priceText, tipText, tip2Text, thresholdText, nameText, validityText, fullPriceText;

            Button useButton;
            YHQTimeView countdownView;


        }
    }
}
