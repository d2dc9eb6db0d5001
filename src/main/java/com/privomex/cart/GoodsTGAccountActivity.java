/*
 * Runs the checkout screen for one purchase, from loading the settlement data to submitting the
 * order and opening payment. onCreate builds requestUrl from the intent and starts Ansy_LoadData.
 * Its worker thread parses addresses, gift cards, per-event prices and coupons into responseJson,
 * into this class's fields and into static maps on GoodsAccountActivity. onLoadResult then fills
 * the views, starts the settlement countdown and calls renderCoupons. Each later change to
 * coupons, gift card or coins goes through refreshTotals, which derives the payable amount from
 * totalPrice, discountSum, couponTotal, the selected card and coinUsed. submitOrder reads the same
 * state to build the order form, so it needs a load to have finished first.
 */
package com.privomex.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.AccountAddrsEntity;
import com.privomex.gangwanapp.entity.AccountGiftEntity;
import com.privomex.gangwanapp.entity.AccountStoreEntity;
import com.privomex.gangwanapp.entity.FullCutAcrossSpe;
import com.privomex.gangwanapp.entity.FullCutSpe;
import com.privomex.gangwanapp.entity.FullDiscountSpe;
import com.privomex.gangwanapp.entity.YHQEntity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.pay.PayPopup;
import com.privomex.pay.PayResultView;
import com.privomex.usercenter.AddCartCouponsActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class GoodsTGAccountActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.hangbi_checkbox)
    private CheckBox mHangbiCheckBox;// 使用航币的复选框
    @ViewInject(R.id.yfjine_tv)
    private TextView mTotalShowTv;// 显示价格的文本框
    @ViewInject(R.id.time)
    private TextView mTimeTv;// 倒计时时间
    @ViewInject(R.id.yhyjs_tv)
    private TextView mYHYJSShowTv;// 总价计算公式
    @ViewInject(R.id.hangbiye_description)
    private TextView mHangbiyeDescriptionTv;// 航币使用说明
    @ViewInject(R.id.hangbiye_ll)
    private LinearLayout mHangbiyeLinearLayout;// 航币支付的布局
    @ViewInject(R.id.hangbiye_tv)
    private TextView mHangbiyeTv;// 航币抵扣金额
    @ViewInject(R.id.youhuiinfo_tvs1)
    private TextView mYouHuiTv1;// 优惠信息
    @ViewInject(R.id.youhuiinfo_tvs)
    private TextView mYouHuiTv2;// 优惠金额
    @ViewInject(R.id.yhq22_tip)
    private TextView mYhqUsedTick;// 优惠券-已使用
    @ViewInject(R.id.loading_rl)
    private RelativeLayout mLoadingView;// “加载中”视图

    private DialogHelper dialogHelper = null;// 用于提示框的帮助类
    @ViewInject(R.id.upload_btn)
    private Button submintBtn;

    private String addr_id;// 地址的ID
    private String area_id;// 区域的ID
    private String mSelfAddressStr = "";// 自提地址

    @ViewInject(R.id.popuwin_bg)
    private View mViewBg;// 显示模糊背景的View
    @ViewInject(R.id.pricetv)
    private TextView priceTv;
    @ViewInject(R.id.tg_name_tv)
    private TextView tgNameTv;
    @ViewInject(R.id.num_tv)
    private TextView tgNumTv;
    @ViewInject(R.id.tocount_tv)
    private TextView countTv;
    @ViewInject(R.id.totalPrice_tv)
    private TextView totalPriceTv;
    @ViewInject(R.id.bphone_tv)
    private TextView phoneTv;
    @ViewInject(R.id.bphone_rl)
    private RelativeLayout phoneRl;

    /**
     * Sum of the special-event full-cut, full-discount and cross-event cut amounts that matched in
     * onLoadResult. It is reset to 0 on each load, and refreshTotals always subtracts it from
     * totalPrice.
     */
    float discountSum = 0;
    /**
     * Unit price times amount of the first goods of the first store, set in onLoadResult; every
     * total on the screen is derived from it.
     */
    float totalPrice = 0;
    boolean isValid = false;

    private String isVirtualGroup = "";// 是否为虚拟组合商品
    private String isVirtualOrServiceGoods = "";// 是否为虚拟或服务类商品
    private String type = "";
    /**
     * Read from the launching intent and sent unchanged as order_model when the order is
     * submitted.
     */
    private String orderModel;
    /**
     * Created after the first successful submit and then reused. onActivityResult, onResume,
     * onBackPressed and handlePayResult forward to it only while it is non-null.
     */
    private PayPopup payHelper;

    private float yhListprice = 0;

    private String targetUrl;// 指定的URL
    private String requestUrl;// 请求接口的URL，由baseUrl+targetUrl组成

    /**
     * Milliseconds left before the settlement expires. countdownHandler lowers it by 1000 on each
     * tick and treats a negative value as expiry.
     */
    private long countdownMillis;
    private Timer countdownTimer;

    /** 声明组件控件 */
    @ViewInject(R.id.yhq_list)
    private LinearLayout couponListLayout;// 优惠券列表的布局
    @ViewInject(R.id.youhuiquan_checkbox)
    private CheckBox couponCheckBox;
    @ViewInject(R.id.yhq_tip)
    private TextView availableCountTextView;// 可用的优惠券数量

    @ViewInject(R.id.lpk_checkbox)
    private CheckBox giftCardCheckBox;// 礼品卡的复选框
    @ViewInject(R.id.lpk_listview)
    private ListView lpkListView;// 礼品卡的列表
    @ViewInject(R.id.lpk_tip)
    private TextView giftCardTipsTextView;
    @ViewInject(R.id.lpk_price)
    private TextView giftCardPriceTextView;

    private GiftCardAdapter mLLKAdapter;

    /**
     * Money off from the rendered coupons. renderCoupons rebuilds it from zero, and refreshTotals
     * subtracts it only while couponCheckBox is checked.
     */
    private float couponTotal = 0;
    /**
     * Number of offered coupons that loadCouponData adds up across every coupon array; shown as
     * the available count after a load.
     */
    private int couponCount = 0;
    /**
     * -1 means no coin amount has been chosen yet, so showCoin shows how many are available. A
     * value of 0 or more is the count the user entered, and it is sent as coins_price only while
     * the coin box is checked and the count is positive.
     */
    private int coinUsed = -1;

    /**
     * Last parsed load response. It is written on the Ansy_LoadData worker thread and read by the
     * coupon click and submitOrder, so both need a finished load.
     */
    private JSONObject responseJson;

    /**
     * Receiving phone number. onCreate seeds it from UserUtil.getPhone and a result from
     * TGInputMobileActivity replaces it; submitting is refused while it is empty.
     */
    private String mobile;
    /**
     * Goods id of the first goods in the load response; it is passed on to the payment popup and
     * to the result page.
     */
    private String goodsId;

    /**
     * Text of the matching special-event rule. Each rule that matches overwrites it, so the labels
     * show only the last match while discountSum holds all of them.
     */
    private String discountDetail;
    private String discountAmount;

    /**
     * Total after event discounts, coupons and gift card but before coins, set by refreshTotals.
     * CoinDialog derives the largest usable coin count from it.
     */
    private float finalPrice;

    /**
     * Updates the coin description for a payable price. The code treats price×100 as the coin
     * count matching that price, and percentToRatio of the owned coins as their money value. When
     * the owned coins are worth more than the price, only the matching count is offered: a price
     * of 12.5 offers 1250. Otherwise the whole balance is offered. Once the user has chosen,
     * meaning coinUsed is not -1, the chosen count is shown instead.
     */
    private void showCoin(float price) {
        String coin = null;
        // An empty stored balance is read as "0" so that Integer.parseInt below is not handed an
        // empty string, which would throw NumberFormatException.
        if (!UserUtil.getCoins(GoodsTGAccountActivity.this).equals("")) {
            coin = UserUtil.getCoins(this);
        } else
            coin = "0";

        float coinExchangeCount = ParkingUiHelper.percentToRatio(Integer
                .parseInt(coin));
        if (PriceFormatter.subtract(coinExchangeCount, price) > 0) {
            Float coinYHQ = new Float(PriceFormatter.multiply(price, 100));
            if (coinUsed == -1) {
                mHangbiyeDescriptionTv
                        .setText(String.format(
                                "可用%s个航币",
                                coinYHQ.intValue() < 0 ? 0 : coinYHQ
                                        .intValue()));
            } else {
                mHangbiyeDescriptionTv.setText(String.format("使用%s个航币",
                        coinUsed < 0 ? 0 : coinUsed));
            }
        } else {
            if (coinUsed == -1) {
                mHangbiyeDescriptionTv.setText(String.format("可用%s个航币",
                        coin));
            } else {
                mHangbiyeDescriptionTv.setText(String.format("使用%s个航币",
                        coinUsed < 0 ? 0 : coinUsed));
            }
        }

        /** 价格已不足时重置航币的显示 */
        if (price <= 0 && coinUsed == -1) {
            mHangbiyeDescriptionTv.setText(String.format("可用%s个航币", "0"));

        } else if (price < 0 && coinUsed > 0) {
            coinUsed = 0;
            mHangbiyeDescriptionTv.setText("使用0个航币");
            mHangbiyeTv.setText("-￥"
                    + ParkingUiHelper.percentToRatio(coinUsed));
        }

    }

    /**
     * Starts a timer that ticks once a second and counts down invalidTime minus doTime. Any
     * earlier timer is cancelled first, so two timers never decrement countdownMillis together.
     * When no time is left, the label is hidden and no timer starts.
     */
    private void startCountdown(long invalidTime, long doTime) {

        countdownMillis = invalidTime - doTime;
        if (countdownMillis > 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            mTimeTv.setVisibility(View.VISIBLE);
            countdownTimer = new Timer();
            countdownTimer.schedule(new CountdownTask(), 0, 1000);
        } else {
            mTimeTv.setVisibility(View.GONE);
        }
    }

    /** 倒计时 */
    private Handler countdownHandler = new Handler() {

        // The Handler is created while the activity is constructed on the main thread, so it is
        // bound to that thread. All label and dialog work from the timer therefore happens there.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            // Each tick shows the remaining time and then subtracts 1000. Once the value is below
            // zero, the timer stops, the label is hidden, and confirming the dialog closes the
            // screen. Example: a start of 2500 shows 2500, 1500 and 500, and the fourth tick at
            // -500 triggers expiry.
            if (msg.what == 0) {
                if (countdownMillis >= 0) {
                    mTimeTv.setText(TimeUtils
                            .formatMinutesColon(countdownMillis));
                } else {
                    if (null != countdownTimer) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    mTimeTv.setVisibility(View.GONE);
                    DialogHelper.showDialog(GoodsTGAccountActivity.this,
                            "提示", "商品列表中有商品已到结算有效期，请重新结算.", "确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            });
                }
                countdownMillis -= 1000;
            }
        }
    };

    /** 定时器，每秒通知一次倒计时 */
    class CountdownTask extends TimerTask {

        /**
         * Runs on the Timer's own background thread, so it only posts message 0 and leaves every
         * view change to countdownHandler.
         */
        @Override
        public void run() {

            countdownHandler.sendEmptyMessage(0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to payHelper first. After that, this screen handles its own request
        // codes: 0 for phone input, 2 for the coupon picker and 3 for gift-card activation.
        super.onActivityResult(requestCode, resultCode, data);
        if (payHelper != null) {
            payHelper.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {

        case 0:
            if (Activity.RESULT_OK == resultCode) {
                // data is read only on RESULT_OK; the returned phone becomes both the label text
                // and the number sent with the order.
                String phone = data.getStringExtra("phone");
                mobile = phone;
                phoneTv.setText(mobile);
            }
            break;

        case 2:
            if (resultCode == Activity.RESULT_OK) {
                // Rebuilds the coupon rows from the static coupon maps on GoodsAccountActivity and
                // recomputes the totals, without a new network load.
                renderCoupons(1);
            }
            break;

        // Request code 3 is gift-card activation, which reloads as the normal checkout does.
        case 3:
            if (resultCode == Activity.RESULT_OK) {
                // Load type 1 skips selectDefaultAddress, so the address chosen earlier is kept
                // across the reload.
                loadData(1);
            }
            break;

        }

        // Runs for every request code after the switch; it has an effect only once payHelper
        // exists.
        handlePayResult(data);
    }

    @Override
    public void onBackPressed() {

        // While the payment popup is showing, back closes the whole screen rather than only the
        // popup.
        if (payHelper != null && payHelper.isShowing()) {
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    @OnClick({ R.id.back_img, R.id.upload_btn, R.id.youhuiquan_rl,
            R.id.hangbiye_ll, R.id.hangbi_checkbox, R.id.bphone_rl })
    public void onClick(View v) {

        switch (v.getId()) {
        /** 返回按钮 */
        case R.id.back_img:
            // The caller receives RESULT_CANCELED before the screen closes.
            setResult(RESULT_CANCELED);
            finish();
            break;
        /** 完成--提交 */
        case R.id.upload_btn:
            // 判断手机号码为非空的
            if (TextUtils.isEmpty(mobile)) {
                // The toast is shown and the order is not submitted while no phone number is set.
                Toast.makeText(this, "请输入接收验证码的手机号码", Toast.LENGTH_SHORT).show();
                break;
            }

            // submitOrder's onPostExecute dismisses this progress dialog on every outcome,
            // including connection failure.
            dialogHelper.showProgress("正在提交订单，请稍等.");
            submitOrder();
            break;
        /** 优惠券 */
        case R.id.youhuiquan_rl:
            // Opens only after a load has produced responseJson and while the coupon box is
            // enabled. The picker receives every coupon array as a JSON string under keys res to
            // res5, plus the price after event discounts under pri.
            if (responseJson != null && couponCheckBox.isEnabled()) {

                Intent intent = new Intent(this, AccountYHQActivity.class);

                ArrayList<String> storeCoupons = new ArrayList<String>();
                ArrayList<String> crossCoupons = new ArrayList<String>();
                JSONArray array = responseJson.getJSONArray("result");
                JSONArray array_platform = responseJson
                        .getJSONArray("CouponInfo_publish");
                JSONArray array_freeShipping = responseJson
                        .getJSONArray("couponInfoArray_freeShipping");
                JSONArray array_discount = responseJson
                        .getJSONArray("couponInfoArray_discount");

                // An absent or empty array is passed as an empty string, so the picker gets a
                // non-null extra for each kind.
                String selectedStr_platform = "";
                String selectedStr_freeShipping = "";
                String selectedStr_discount = "";
                if (array_platform != null && array_platform.size() > 0) {
                    selectedStr_platform = array_platform.toJSONString();
                }
                if (array_freeShipping != null && array_freeShipping.size() > 0) {
                    selectedStr_freeShipping = array_freeShipping.toJSONString();
                }
                if (array_discount != null && array_discount.size() > 0) {
                    selectedStr_discount = array_discount.toJSONString();
                }

                int count = array.size();
                // storeCoupons and crossCoupons are flat pair lists: sc_id, then that store's coupon JSON, repeated.
                // Stores with an empty or missing array add nothing.
                for (int i = 0; i < count; i++) {
                    JSONObject jo = (JSONObject) array.get(i);
                    String scid = jo.getString("sc_id");

                    JSONArray publishArray_s = jo
                            .getJSONArray("couponInfoArray2SpecialEvent");
                    JSONArray publishArray = jo
                            .getJSONArray("couponInfoArray_publish_cross_s");
                    if (publishArray_s != null && publishArray_s.size() > 0) {
                        storeCoupons.add(scid);
                        storeCoupons.add(publishArray_s.toJSONString());

                    }
                    if (publishArray != null && publishArray.size() > 0) {
                        crossCoupons.add(scid);
                        crossCoupons.add(publishArray.toJSONString());
                    }
                }

                intent.putStringArrayListExtra("res", storeCoupons);
                intent.putStringArrayListExtra("res2", crossCoupons);

                intent.putExtra("res3", selectedStr_platform);
                intent.putExtra("res4", selectedStr_freeShipping);
                intent.putExtra("res5", selectedStr_discount);

                // Example: with totalPrice 100 and discountSum 15, the picker is told 85 is the
                // amount the coupons apply to.
                intent.putExtra("pri", PriceFormatter.subtract(totalPrice, discountSum));
                // Request code 2 brings the picker's result back to onActivityResult, which
                // re-renders the coupons.
                startActivityForResult(intent, 2);
            }
            break;
        /** 是否使用航币 */
        case R.id.hangbiye_ll:
            // Tapping the row opens the amount dialog and also checks the coin box, provided the
            // user has a non-zero balance.
            openCoinDialog();
            break;
        case R.id.hangbi_checkbox:
            // Tapping the checkbox itself acts on its new state: checked asks for an amount,
            // unchecked drops the coins.
            toggleCoinUsage();
            break;
        case R.id.bphone_rl:
            Intent it = new Intent(GoodsTGAccountActivity.this, TGInputMobileActivity.class);
            // Request code 0 returns the new number to onActivityResult.
            startActivityForResult(it, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Builds the order form on the main thread from responseJson, the checkbox states and the
     * static coupon maps, then posts it to ApiUrls.CART2_URL from an AsyncTask. The server's
     * result code picks what happens next: 0 opens the payment popup, 1 goes straight to
     * PayResultView, and other codes show the server's msg. Any exception or non-successful HTTP
     * status shows a connection error.
     */
    private void submitOrder() {

        String message = "";
        String h_cartId = "";
        JSONArray array = responseJson.getJSONArray("result");

        int count = array.size();
        if (count != 0) {
            // 每个店铺一段留言，以<#>分隔
            for (int i = 0; i < count; i++) {
                JSONObject jo = array.getJSONObject(i);

                // Each store adds one segment of eight fields joined by <>. The segment is its
                // sc_id followed by the fixed values -1, 0, empty, 0, empty, * and *. Example for
                // stores a and b: a<>-1<>0<><>0<><>*<>*<#>b<>-1<>0<><>0<><>*<>*.
                message = message
                        + String.format("%s<>%d<>%s<>%s<>%s<>%s<>%s<>%s",
                                jo.getString("sc_id"), -1, "0", "", "0", "",
                                "*", "*");

                if (i != count - 1)
                    message = message + "<#>";
            }

            if (h_cartId.endsWith("#"))
                h_cartId = h_cartId.substring(0, h_cartId.length() - 1);
        }

        String couponStr = "", couponStr2 = "";
        // Store and cross coupon ids are sent only while the coupon box is checked. Each entry
        // becomes sc_id_couponinfo_id, entries are joined by #, and the trailing # is cut, giving
        // for example s1_c9#s2_c4.
        if (couponCheckBox.isChecked()) {

            for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.storeCouponsBySpecialEvent
                    .entrySet()) {
                for (Map.Entry<String, YHQEntity> entry2 : entry.getValue()
                        .entrySet()) {
                    couponStr += entry.getKey() + "_"
                            + entry2.getValue().couponinfo_id + "#";
                }
            }
            if (couponStr.endsWith("#"))
                couponStr = couponStr.substring(0, couponStr.length() - 1);

            for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.crossCouponsBySpecialEvent
                    .entrySet()) {
                for (Map.Entry<String, YHQEntity> entry2 : entry.getValue()
                        .entrySet()) {
                    couponStr2 += entry.getKey() + "_"
                            + entry2.getValue().couponinfo_id + "#";
                }
            }
            if (couponStr2.endsWith("#"))
                couponStr2 = couponStr2.substring(0, couponStr2.length() - 1);

        }

        // The platform coupon id goes out whatever the coupon box state, as -1 when none is
        // loaded. The discount coupon id goes out only while the box is checked, and is otherwise
        // empty.
        String platformCouponId = "-1";
        if (GoodsAccountActivity.platformCoupon != null
                && !TextUtils.isEmpty(GoodsAccountActivity.platformCoupon.couponinfo_id)) {
            platformCouponId = GoodsAccountActivity.platformCoupon.couponinfo_id;
        }

        String discountCouponId = "";
        if (couponCheckBox.isChecked() && GoodsAccountActivity.discountCoupon != null
                && !TextUtils.isEmpty(GoodsAccountActivity.discountCoupon.couponinfo_id)) {
            discountCouponId = GoodsAccountActivity.discountCoupon.couponinfo_id;
        }

        // Final copies, so that the anonymous AsyncTask can capture values computed here on the
        // main thread.
        final String messageParam = message;
        final String cartIdParam = h_cartId;
        final String storeCouponParam = couponStr;
        final String crossCouponParam = couponStr2;
        final String platformCouponParam = platformCouponId;
        final String discountCouponParam = discountCouponId;

        AsyncTask<String, String, Integer> task = new AsyncTask<String, String, Integer>() {

            String orderTitle = null;
            String msg = "";
            String orderId = "";
            String orderTotalprice = "";
            String orderTotalshipprice = "";
            String ordersn = "";
            String payChannel = "";
            String orderRemark = "";
            String orderCount = "";
            String orderExtra = "";

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Integer doInBackground(String... params) {

                try {

                    // send_time is the moment of submission, formatted as yyyy-MM-dd HH:mm:ss.
                    String deliver_time = TimeUtils.formatTime(
                            System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

                    // The gift card sent is the adapter's selected card, and selectedPosition
                    // starts at 0, so the first card is sent until another is tapped. coins_price
                    // is the value of coinUsed only while the coin box is checked and the count is
                    // positive; otherwise it is the value of 0 coins.
                    RequestBody formBody = new FormEncodingBuilder()
                            .add("addr_id", addr_id)
                            .add("message", messageParam)
                            .add("site_coupon", platformCouponParam)
                            .add("send_time", deliver_time)
                            .add("selfAddressStr", mSelfAddressStr)
                            .add("source", "android")
                            .add("h_cartId",
                                    cartIdParam)
                            .add("order_model", orderModel)
                            .add("se_coupon", storeCouponParam)
                            .add("site_coupon_discount", discountCouponParam)
                            .add("cross_se_coupon", crossCouponParam)
                            .add("giftCardHistory_id", giftCardCheckBox.isChecked() && mLLKAdapter != null
                                    ? mLLKAdapter.getGifts().get(mLLKAdapter.getSelectedPosition()).getGchID() : "")
                            .add("mobile", mobile)
                            .add("isVirtualGroup", isVirtualGroup)
                            .add("isVirtualOrServiceGoods",
                                    isVirtualOrServiceGoods)
                            .add("coins_price",
                                    ""
                                            + ParkingUiHelper
                                                    .percentToRatio(mHangbiCheckBox.isChecked() && coinUsed > 0 ? coinUsed : 0))
                            .build();

                    String user_agent = java.lang.System.getProperty("http.agent");

                    Request request = new Request.Builder()
                            .url(ApiUrls.CART2_URL)
                            .header("User-Agent",
                                    (TextUtils.isEmpty(user_agent)) ? ""
                                            : user_agent)
                            .addHeader("Accept", "application/json; q=0.5")
                            .addHeader("Accept",
                                    "application/vnd.github.v3+json")
                            .post(formBody).build();

                    // Runs synchronously on the AsyncTask worker thread, so blocking here does not
                    // stall the UI.
                    Response resp = App
                            .getOkHttpClient().newCall(request).execute();
                    // 请求执行成功
                    if (resp.isSuccessful()) {
                        String body = resp.body().string();

                        JSONObject jsonObject = JSON.parseObject(body);

                        // The order fields are read before the code is checked. Server result 0
                        // maps to task result 1 and server result 1 maps to 2. Any other result
                        // maps to 0 and keeps the server's msg for the dialog.
                        int code = jsonObject.getIntValue("result");
                        orderId = jsonObject.getString("orderId");
                        orderTotalprice = jsonObject.getString("orderTotalprice");
                        orderTotalshipprice = jsonObject.getString("orderTotalshipprice");
                        ordersn = jsonObject.getString("orderNo");

                        if (code == 0) {
                            return (1);
                        } else if (1 == code) {
                            return (2);
                        } else {
                            msg = jsonObject.getString("msg");
                            return (0);
                        }
                    }
                    // Reached only for a non-successful HTTP status, which then ends in -1 just as
                    // an exception does.
                    resp.body().close();
                } catch (Exception e) {
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {

                // Dismisses the progress dialog that onClick opened before calling submitOrder.
                dialogHelper.dismissProgress();

                switch (result) {
                // 服务器连接失败
                case -1:
                    DialogHelper.showDialog(GoodsTGAccountActivity.this, "提示", "连接服务器失败，请重试.", "确定", null);
                    break;
                case 0:
                    DialogHelper.showDialog(GoodsTGAccountActivity.this, "提示", msg, "确定", null);
                    break;
                case 1:
                    Toast.makeText(GoodsTGAccountActivity.this, "提交订单成功.",
                            Toast.LENGTH_SHORT).show();

                    // The settlement countdown stops once the order exists, so its expiry dialog
                    // cannot close the screen during payment.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }

                    // The popup is built with the first successful order's id, total and number.
                    // On a later run it is reused as it is.
                    if (payHelper == null) {
                        payHelper = new PayPopup(GoodsTGAccountActivity.this,
                                mViewBg, dialogHelper, orderId, orderTotalprice, ordersn,
                                true);
                        payHelper.setGoodId(goodsId);
                        payHelper.setOrderType(1);
                    }
                    payHelper.show2(mViewBg);
                    App.getInstance().checkSpecialEvent();

                    break;
                case 2:
                    // Server result 1 skips the popup, opens the result page for this order number
                    // with order_type 1, and closes this screen.
                    Intent e = new Intent(GoodsTGAccountActivity.this, PayResultView.class);
                    e.putExtra("order_id", ordersn);
                    e.putExtra("order_type", "1");
                    if(null != goodsId) {
                    	e.putExtra("good_id", goodsId);
                    }

                    startActivityForResult(e, 99);
                    finish();
                    break;
                default:
                    break;
                }
            }
        };
        task.execute("");
    }

    /** 礼品卡的适配器 */
    class GiftCardAdapter extends BaseAdapter {

        /**
         * Index of the chosen card. It defaults to 0, so getGiftCardDeduction and the submitted
         * card id use the first card until a row is tapped.
         */
        private int selectedPosition;
        private List<AccountGiftEntity> gifts;

        /**
         * Keeps the given list itself; setGifts swaps the list without calling
         * notifyDataSetChanged.
         */
        public GiftCardAdapter(List<AccountGiftEntity> accountGiftList) {
            gifts = accountGiftList;
        }

        public int getSelectedPosition() {

            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {

            this.selectedPosition = selectedPosition;
        }

        public void setGifts(List<AccountGiftEntity> gifts) {

            this.gifts = gifts;
        }

        public AccountGiftEntity getGift(int position) {

            return gifts.get(position);
        }

        public List<AccountGiftEntity> getGifts() {

            return gifts;
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return getGift(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Rows are reused through the ViewHolder stored as the view's tag. Each bind sets the
            // check state from selectedPosition again, since a recycled row still shows the state
            // of the row it was before.
            ViewHolder holder;
            final AccountGiftEntity gift = gifts.get(position);

            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(GoodsTGAccountActivity.this).inflate(
                        R.layout.account_se_lpk_list_item, null);

                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.is_selecb);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.yhqname_tv);
                holder.container = (RelativeLayout) convertView
                        .findViewById(R.id.total_rl);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置选中状态
            if (position == selectedPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.nameView.setText(gift.getGiftCardName());

            // Tapping a row makes it the only selection and shows its amount. It then redraws
            // every row so only that one is checked, and recomputes the totals with the new card.
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    giftCardPriceTextView.setText("-￥"
                            + PriceFormatter.formatPrice(gifts.get(position)
                                    .getGiftCardPosition() + ""));
                    notifyDataSetChanged();
                    refreshTotals();

                }
            });

            return convertView;
        }

        class ViewHolder {

            CheckBox checkBox;
            TextView nameView;
            RelativeLayout container;
        }
    }

    /** 航币弹出框 */
    class CoinDialog extends Dialog {

        /**
         * Asks for a coin count and checks it against two limits: the coins owned, and the coins
         * matching finalPrice, which is finalPrice×100 floored at 0. Example: with 1500 owned and
         * finalPrice 8.5 the limit is 850, so 900 is rejected with a hint of 850 and 800 is
         * accepted. The screen uses only the one-argument constructor.
         */
        Context context;
        String title;

        int maxCoins;
        float amount;
        String tip;

        public CoinDialog(Context context, String title, int coins,
                float amount, String tip) {
            super(context);
            this.context = context;
            this.title = title;
            maxCoins = coins;
            this.amount = amount;
            this.tip = tip;
        }

        public CoinDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            // Both limits are computed once, when the dialog is created, from finalPrice at that
            // moment.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.hangbi_dialog);
            TextView titleTV = (TextView) findViewById(R.id.title);
            Float coinYHQ = null;
            if (new Float(PriceFormatter.multiply(finalPrice, 100)).floatValue() < 0) {
                coinYHQ = 0f;
            } else {
                coinYHQ = new Float(PriceFormatter.multiply(finalPrice, 100));
            }
            final int avai = coinYHQ.intValue();
            String coin = null;
            if (!UserUtil.getCoins(GoodsTGAccountActivity.this).equals("")) {
                coin = UserUtil.getCoins(GoodsTGAccountActivity.this);
            } else
                coin = "0";
            final int ownedCoins = Integer.parseInt(coin);
            final int availableCoins = Integer.parseInt(UserUtil.getCoins(GoodsTGAccountActivity.this));
            // The title shows the owned balance next to the smaller of the owned balance and the
            // price-based limit.
            if (avai > availableCoins) {
                titleTV.setText("您有" + UserUtil.getCoins(GoodsTGAccountActivity.this)
                        + "个航币，可用" + UserUtil.getCoins(GoodsTGAccountActivity.this) + "个");
            } else {
                titleTV.setText("您有" + UserUtil.getCoins(GoodsTGAccountActivity.this)
                        + "个航币，可用" + avai + "个");
            }
            final EditText numET = (EditText) findViewById(R.id.hangbi_num);

            findViewById(R.id.cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String numString = numET.getText().toString();
                    // An empty field counts as 0; that passes both checks, so confirming with
                    // nothing typed sets 0 coins.
                    int num = Integer.parseInt(numString != null
                            && !numString.equals("") ? numString : "0");
                    // A rejected entry clears the field and puts the limit it broke into the hint,
                    // keeping the dialog open for another try.
                    if (num > ownedCoins) {
                        numET.setText("");
                        numET.setHint("不能超过" + ownedCoins);
                    } else if (num > avai) {
                        numET.setText("");
                        numET.setHint("不能超过" + avai);
                    } else {
                        // On acceptance the count becomes coinUsed and the deduction label is set.
                        // The totals are recomputed before the dialog closes.
                        coinUsed = Integer.parseInt(numET.getText().toString()
                                .equals("") ? "0" : numET.getText().toString());
                        mHangbiyeTv.setText("-￥"
                                + ParkingUiHelper.percentToRatio(coinUsed));
                        refreshTotals();
                        dismiss();
                    }

                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tgaccount);

        // Must run right after setContentView: it fills every @ViewInject field and binds the
        // @OnClick handler that the rest of this class depends on.
        ViewUtils.inject(this);

        mLoadingView.setVisibility(View.VISIBLE);
        targetUrl = getIntent().getStringExtra("targetUrl");
        orderModel = getIntent().getStringExtra("orderModel");
        isVirtualGroup = getIntent().getStringExtra("isVirtualGroup");
        isVirtualOrServiceGoods = getIntent().getStringExtra("isVirtualOrServiceGoods");

        // The phone starts as the user's stored number and can be replaced through the phone row.
        mobile = UserUtil.getPhone(this);
        if (!TextUtils.isEmpty(targetUrl)) {
            // The isEmpty check keeps substring(0, 1) from failing on an empty string. A leading
            // slash is dropped before joining, so /a/b is appended as a/b. Without a targetUrl,
            // requestUrl stays null.
            String firstChar = targetUrl.substring(0, 1);
            if (firstChar.equals("/")) {
                targetUrl = targetUrl.substring(1);
            }
            requestUrl = ApiUrls.SECURE_BASE_URL + targetUrl;
        }

        initDialogHelper();
        // Load type 0 also picks the default address.
        loadData(0);
    }

    private void initDialogHelper() {

        dialogHelper = new DialogHelper(this);

    }

    public class Ansy_LoadData extends AsyncTask<Object, String, Integer> {

        /**
         * The value passed to loadData: 0 on the first load, 1 after gift-card activation, -1 on a
         * tap to retry. Every value except 1 picks the default address again.
         */
        int loadType;
        List<AccountStoreEntity> stores;
        List<AccountAddrsEntity> addrs;
        List<AccountGiftEntity> gifts;
        float priceSum = 0.0F;

        @Override
        protected Integer doInBackground(Object... params) {

            // Fetches the settlement data on a worker thread. The code it returns is handled by
            // onLoadResult on the main thread: 1 for success, -1 for a network, HTTP or parse
            // failure, -3 when the response's message asks for login.
            loadType = (Integer) params[0];
            try {

                HashMap<String, String> requestParams = new HashMap<String, String>();

                // No query parameters are added; buildUrl gets the activity's requestUrl and an
                // empty map.
                String requestUrl = HttpUtil.buildUrl(
                        GoodsTGAccountActivity.this.requestUrl, requestParams);
                Request request = new Request.Builder().url(requestUrl).build();
                Response response = App
                        .getOkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {

                    final String body = response.body().string();
                    Log.d("gww", " body == "+body);
                    // responseJson is replaced here, on the worker thread, before any field is
                    // checked, so the coupon click and submitOrder read the newest response from
                    // then on.
                    responseJson = JSON.parseObject(body);
                    if(responseJson.containsKey("message")) {
                        if(UserUtil.isNeedLogin(responseJson.getString("message"))) {
                            return -3;
                        }
                    }

                    // addrs has to be present. Without it, toJSONString is called on null, and the
                    // exception turns the load into -1.
                    addrs = JSON.parseArray(responseJson.getJSONArray("addrs")
                            .toJSONString(), AccountAddrsEntity.class);

                    JSONArray giftArray = responseJson
                            .getJSONArray("giftCardHistoryInfo");
                    // Gift cards are optional. Without the array gifts stays null, and
                    // setupGiftCards then leaves the list unset.
                    if (giftArray != null) {
                        gifts = JSON.parseArray(giftArray.toJSONString(),
                                AccountGiftEntity.class);
                    }

                    if (loadType != 1) {
                        selectDefaultAddress(addrs);
                    }

                    // loadSpecialEventPrices fills specialEventPrices, which renderCoupons later
                    // sums for the discount coupon, and loadCouponData fills the coupon maps. Both
                    // write static maps on GoodsAccountActivity from this worker thread.
                    JSONArray array = responseJson.getJSONArray("result");

                    JSONArray array1 = responseJson.getJSONArray("CouponInfo_publish");

                    // 计算特殊事件价格
                    loadSpecialEventPrices(array);

                    // 加载优惠券到内存
                    loadCouponData(array,array1,responseJson);

                    stores = JSON.parseArray(array.toJSONString(),
                            AccountStoreEntity.class);

                    return 1;
                }
                // Reached only for a non-successful HTTP status.
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread, so every view update for a load happens in onLoadResult.
            onLoadResult(result);
        }

        protected void onLoadResult(Integer result) {

            if (1 == result) {
                setupGiftCards(gifts);

                // With special-event goods, the countdown gets invalidTime and doTime each
                // multiplied by 100. Without them, the timer label is hidden.
                int flag = responseJson.getInteger("hasSpecialEventGoods");
                if (1 == flag) {
                    long invalidTime = responseJson.getLong("invalidTime");
                    long doTime = responseJson.getLong("doTime");
                    startCountdown(invalidTime * 100, doTime * 100);
                } else {
                    mTimeTv.setVisibility(View.GONE);
                }

                // Only the first goods of the first store is shown and priced. Example: gc_price
                // 12.5 and goods_amount 2 give a totalPrice of 25.
                if (stores != null && stores.size() > 0
                        && stores.get(0).getGc_info() != null
                        && stores.get(0).getGc_info().size() > 0) {
                    String goods_name = stores.get(0).getGc_info().get(0)
                            .getGoods_name();
                    String goods_amount = stores.get(0).getGc_info().get(0)
                            .getGoods_amount();
                    String gc_price = stores.get(0).getGc_info().get(0)
                            .getGc_price();
                    goodsId = stores.get(0).getGc_info()
                            .get(0).getGoods_id();
                    tgNameTv.setText(goods_name);
                    priceTv.setText(gc_price + "元");

                    tgNumTv.setText("x" + goods_amount);
                    totalPrice = PriceFormatter.multiply(Float.valueOf(gc_price), Float.valueOf(goods_amount));
                    // Restarting at zero keeps a reload from stacking the event discounts a second
                    // time.
                    discountSum = 0;
                    Log.d("gww", " doInBackground--mTotalPrice == " + totalPrice);
                    /** 专场满减 */
                    if (stores.get(0).getFullCutArray2SpecialEvent() != null) {
                        List<FullCutSpe> fullCutArray2SEarrayTemp = stores.get(0).getFullCutArray2SpecialEvent();
                        if (null != fullCutArray2SEarrayTemp
                                && fullCutArray2SEarrayTemp.size() > 0) {
                            int size = fullCutArray2SEarrayTemp.size();
                            for (int j = 0; j < size; j++) {
                                float cutPrice = fullCutArray2SEarrayTemp
                                        .get(j).getCutPrice();

                                float fullcut = fullCutArray2SEarrayTemp
                                        .get(j).getFullCutPrice();

                                float goodPrice = fullCutArray2SEarrayTemp
                                        .get(j).getGoodsTotalSalePrice();
                                // A full-cut rule applies when the event's sale total reaches its
                                // threshold. Example: a total of 120, threshold 100 and cut 20 add
                                // 20 to discountSum.
                                if (goodPrice >= fullcut) {
                                    discountSum = PriceFormatter.add(discountSum, cutPrice);
                                    discountDetail = fullCutArray2SEarrayTemp
                                            .get(j).getSe_name()
                                            + "已享受满"
                                            + PriceFormatter.formatPrice(fullcut + "")
                                            + "减"
                                            + PriceFormatter.formatPrice(cutPrice + "")
                                            + "\n";

                                    discountAmount = "-￥" + cutPrice
                                            + "\n";
                                }
                            }
                        }
                    }

                    /** 专场满折 */
                    List<FullDiscountSpe> fullDisount2SEarrayTemp = stores
                            .get(0).getFullDiscountArray2SpecialEvent();

                    List<FullCutAcrossSpe> fullCutAcrossSpesTemp = stores
                            .get(0).getFullCutArray2CrossSpecialEvent();

                    if (null != fullDisount2SEarrayTemp
                            && fullDisount2SEarrayTemp.size() > 0) {
                        int size = fullDisount2SEarrayTemp.size();
                        for (int j = 0; j < size; j++) {
                            float discount = fullDisount2SEarrayTemp
                                    .get(j).getDiscount();
                            float fullprice = fullDisount2SEarrayTemp
                                    .get(j).getFullPrice();
                            float costAmoutn = fullDisount2SEarrayTemp
                                    .get(j).getGoodsTotalSalePrice();
                            // discount uses a ten-point scale, and the amount off is
                            // total×(1−discount×0.1). Example: 200 at discount 9 gives 200×0.1 =
                            // 20 added to discountSum.
                            if (costAmoutn >= fullprice) {
                                discountSum = PriceFormatter.add(discountSum,
                                        PriceFormatter.multiply(costAmoutn, PriceFormatter.subtract(1, PriceFormatter.multiply(discount, 0.1f))));
                                discountDetail = fullDisount2SEarrayTemp
                                        .get(j)
                                        .getSe_name()
                                        + "已享受满"
                                        + PriceFormatter.formatPrice(fullprice
                                                + "")
                                        + "打"
                                        + PriceFormatter.formatPrice(discount
                                                + "") + "折" + "\n";
                                discountAmount = "-￥" + PriceFormatter.multiply(costAmoutn, PriceFormatter.subtract(1, PriceFormatter.multiply(discount, 0.1f))) + "\n";
                            }
                        }
                    }

                    /** 跨专场满减 */
                    if (null != fullCutAcrossSpesTemp
                            && fullCutAcrossSpesTemp.size() > 0) {

                        int size = fullCutAcrossSpesTemp.size();
                        for (int j = 0; j < size; j++) {
                            float gommPrice = fullCutAcrossSpesTemp
                                    .get(j).getCutPrice();

                            float fullcut = fullCutAcrossSpesTemp
                                    .get(j).getFullCutPrice();

                            float goodPrice = fullCutAcrossSpesTemp
                                    .get(j).getGoodsTotalSalePrice();
                            // Cross-event cuts are added to discountSum in the same way, once for
                            // each rule whose threshold is met.
                            if (goodPrice >= fullcut) {
                                discountSum = PriceFormatter.add(discountSum, gommPrice);
                                discountDetail = "已享受跨专场满"
                                        + PriceFormatter.formatPrice(fullcut + "") +
                                        "减" + PriceFormatter.formatPrice(gommPrice + "") +
                                        "\n";
                                discountAmount = "-￥" + gommPrice
                                        + "\n";
                            }
                        }
                    }

                    // These labels are set only when goods were found; discountSum itself is
                    // applied later, in refreshTotals.
                    countTv.setText("共" + goods_amount + "件商品 总计：");
                    totalPriceTv.setText("￥" + totalPrice);
                    mYouHuiTv1.setText(discountDetail);
                    mYouHuiTv2.setText(discountAmount);
                }
                // Runs whether or not goods were found. It ends in refreshTotals, so the payable
                // amount is drawn only after totalPrice and discountSum are set.
                renderCoupons(0);
                availableCountTextView.setText("可用优惠券"+couponCount+"张");
                phoneTv.setText(UserUtil.getPhone(GoodsTGAccountActivity.this));
                mLoadingView.setVisibility(View.INVISIBLE);
                App.getInstance().checkSpecialEvent();
            } else if (-1 == result) {// 失败

                mLoadingView.setVisibility(View.VISIBLE);

                final TextView tipView = (TextView) mLoadingView
                        .findViewById(R.id.loading_tip);
                final ProgressBar progressBar = (ProgressBar) mLoadingView
                        .findViewById(R.id.loading_progress);
                progressBar.setVisibility(View.INVISIBLE);
                // The loading view turns into a retry button. The listener is removed after one
                // tap, so repeated taps do not start several loads.
                mLoadingView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        progressBar.setVisibility(View.VISIBLE);
                        tipView.setText("  Loading...");
                        loadData(-1);
                        mLoadingView.setOnClickListener(null);
                    }
                });

                int nwtype = NetworkUtil
                        .getNetworkType(GoodsTGAccountActivity.this);
                // NetworkUtil's type 2 picks the check-your-network hint; every other type gets
                // the server-failure hint.
                String tipStr = nwtype == 2
                        ? "网络不给力哦，请检查网络连接.点击重试."
                        : "连接服务器失败.点击重试..";
                tipView.setText(tipStr);

            } else if (-2 == result) {
                // The confirm button only closes the dialog, while cancel leaves the screen.
                DialogHelper.showConfirmDialog(GoodsTGAccountActivity.this,
                        "提示", "检测到你没有设置收获地址，是否现在增加收获地址?", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                finish();
                            }
                        });
            }else if (-3 == result) {
                DialogHelper.showConfirmDialog(GoodsTGAccountActivity.this,
                        "提示", "你已退出登录，请重新登录.", "去登陆",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both choices clear the saved login and close this screen; only
                                // the first opens the login page, with request code 100.
                                UserUtil.clearLogin(GoodsTGAccountActivity.this);
                                Intent signInIntent = new Intent(GoodsTGAccountActivity.this,
                                        LoginNormalActivity.class);
                                startActivityForResult(signInIntent, 100);
                                finish();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserUtil.clearLogin(GoodsTGAccountActivity.this);
                                finish();
                            }
                        });
            }

        }
    }

    private void loadSpecialEventPrices(JSONArray result) {
        // Fills GoodsAccountActivity.specialEventPrices with a payable amount per special event in
        // three passes. The first pass sums price×amount over each event's goods. The second lets
        // a met full-cut rule replace that sum with the rule's sale total minus its cut. The third
        // spreads each met cross-event cut over the listed events. Any failure outside the
        // per-goods parse stops the rest silently and keeps what was already written.
        try {

            // Cleared first, so events from a previous load do not stay in the map.
            GoodsAccountActivity.specialEventPrices.clear();
            int cartArrayCount = result.size();
            for (int i = 0; i < cartArrayCount; i++) {
                JSONArray gcInfoArray = result.getJSONObject(i).getJSONArray("gc_info");
                int gcInfoArrayCount = gcInfoArray.size();
                for (int j = 0; j < gcInfoArrayCount; j++) {
                    JSONObject goodsObject = gcInfoArray.getJSONObject(j);

                    // Goods whose price or amount does not parse are skipped one by one, without
                    // stopping the other goods.
                    try {
                        Float price = Float.valueOf(goodsObject.getString("gc_price"));
                        int goodsAmount = Integer.valueOf(goodsObject.getString("goods_amount"));
                        String se_id = goodsObject.getString("specialEvent_id");

                        Float soFarPrice = GoodsAccountActivity.specialEventPrices.get(se_id);
                        // Example: goods of event e1 at 10×2 and 5×1 leave e1 mapped to 25.
                        if(soFarPrice==null)
                            GoodsAccountActivity.specialEventPrices.put(se_id, PriceFormatter.multiply(price,goodsAmount));
                        else
                            GoodsAccountActivity.specialEventPrices.put(se_id, PriceFormatter.add(soFarPrice.floatValue(), PriceFormatter.multiply(price,goodsAmount)));
                    }catch(Exception e){

                    }

                }
            }

            for (int i = 0; i < cartArrayCount; i++) {// 满减满返
                JSONArray fullCutArray2SE = result.getJSONObject(i).getJSONArray("fullCutArray2SpecialEvent");

                int couponArrayCount = fullCutArray2SE.size();

                for (int j = 0; j < couponArrayCount; j++) {
                    JSONObject couponObject = fullCutArray2SE.getJSONObject(j);

                    float goodsTotalPriceForFull = couponObject.getFloat("goodsTotalSalePrice");// 该商品档位的总价
                    float fullCutPrice = couponObject.getFloat("fullCutPrice");
                    float cutPrice = couponObject.getFloat("cutPrice");
                    String specialEventId = couponObject.getString("se_id");

                    Float soFarPrice = GoodsAccountActivity.specialEventPrices.get(specialEventId);
                    // A met threshold replaces the event's price with goodsTotalSalePrice minus
                    // cutPrice: 120 with a cut of 20 gives 100. Rules that are not met leave the
                    // price unchanged.
                    if(goodsTotalPriceForFull>=fullCutPrice){
                        GoodsAccountActivity.specialEventPrices.put(specialEventId, PriceFormatter.subtract(goodsTotalPriceForFull,cutPrice));
                    }
                }
            }


            for (int i = 0; i < cartArrayCount; i++) {// 跨专场满减满返
                JSONArray fullCutArray2SE = result.getJSONObject(i).getJSONArray("fullCutArray2CrossSpecialEvent");
                int couponArrayCount = fullCutArray2SE.size();
                for (int j = 0; j < couponArrayCount; j++) {
                    JSONObject couponObject = fullCutArray2SE.getJSONObject(j);
                    float goodsTotalPriceForFull = couponObject.getFloat("goodsTotalSalePrice");// 该商品档位的总价
                    float fullCutPrice = couponObject.getFloat("fullCutPrice");
                    float cutPrice = couponObject.getFloat("cutPrice");
                    String specialEventIds = couponObject.getString("specialEventIds");

                    if(goodsTotalPriceForFull>=fullCutPrice){
                        // specialEventIds is a comma-separated list, and ids that are not in the
                        // map are skipped.
                        String[] ids = specialEventIds.split(",");
                        for(int k=0;k<ids.length;k++){
                            Float soFarPrice = GoodsAccountActivity.specialEventPrices.get(ids[k]);
                            if(soFarPrice!=null){
                                // 按该专场所占比例分摊满减金额
                                Float afterSEPrice = PriceFormatter.divide(soFarPrice.floatValue(), goodsTotalPriceForFull, 2);
                                Float afterCoupon = PriceFormatter.subtract(soFarPrice.floatValue(), PriceFormatter.multiply(cutPrice, afterSEPrice));
                                GoodsAccountActivity.specialEventPrices.put(ids[k], afterCoupon);
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {

        }

    }

    private void loadCouponData(JSONArray se_details, JSONArray eventinfoArray, JSONObject responseJSON) {
        // Resets every static coupon slot on GoodsAccountActivity, then walks each store. For
        // every group in couponInfoArray2SpecialEvent, and every array in
        // couponInfoArray_publish_cross_s, it keeps the group's first coupon keyed by its event
        // id, along with a running index. couponCount adds the size of every array, so it counts
        // every offered coupon rather than only the kept ones.
        GoodsAccountActivity.storeCouponsBySpecialEvent.clear();
        GoodsAccountActivity.storeCouponIndexBySpecialEvent.clear();
        GoodsAccountActivity.crossCouponsBySpecialEvent.clear();
        GoodsAccountActivity.crossCouponIndexBySpecialEvent.clear();
        GoodsAccountActivity.platformCoupon = null;
        GoodsAccountActivity.platformCouponIndex = 0;
        GoodsAccountActivity.freeShippingCoupon = null;
        GoodsAccountActivity.freeShippingCouponIndex = 0;
        GoodsAccountActivity.discountCoupon = null;
        GoodsAccountActivity.discountCouponIndex = 0;
        couponCount = 0;
        int index = 0, count = se_details.size();

        for (int i = 0; i < count; i++) {

            String sc_id = se_details.getJSONObject(i).getString("sc_id");

            ConcurrentHashMap<String, YHQEntity> yhqsInfo = new ConcurrentHashMap<String, YHQEntity>();
            ConcurrentHashMap<String, Integer> indexInfo = new ConcurrentHashMap<String, Integer>();
            JSONArray array = se_details.getJSONObject(i).getJSONArray("couponInfoArray2SpecialEvent");
            int count2 = array.size();

            for (int j = 0; j < count2; j++) {

                JSONArray infoArray = array.getJSONObject(j).getJSONArray("couponInfoArray");
                couponCount += infoArray.size();

                if (infoArray != null && infoArray.size() > 0) {
                    // index counts positions in one flat list across all groups: it steps past the
                    // group's own entry and then past its coupons. Example: groups of 2 and then 3
                    // coupons get indexes 1 and 4, leaving index at 7.
                    index++;

                    YHQEntity yhqinfo = new YHQEntity();
                    yhqinfo.specialEvent_id = infoArray.getJSONObject(0).getString("specialEvent_id");
                    yhqinfo.couponinfo_id = infoArray.getJSONObject(0).getString("couponinfo_id");
                    yhqinfo.amount = infoArray.getJSONObject(0).getFloat("coupon_order_amount");
                    yhqinfo.price = infoArray.getJSONObject(0).getFloat("couponinfo_price");
                    yhqinfo.couponinfo_name = infoArray.getJSONObject(0).getString("couponinfo_name");
                    // A later group with the same event id in the same store replaces the earlier
                    // entry in both maps.
                    yhqsInfo.put(yhqinfo.specialEvent_id, yhqinfo);
                    indexInfo.put(yhqinfo.specialEvent_id, index);

                    index += infoArray.size();
                }
            }

            GoodsAccountActivity.storeCouponsBySpecialEvent.put(sc_id, yhqsInfo);
            GoodsAccountActivity.storeCouponIndexBySpecialEvent.put(sc_id, indexInfo);

            ConcurrentHashMap<String, YHQEntity> crossyhqsInfo = new ConcurrentHashMap<String, YHQEntity>();
            ConcurrentHashMap<String, Integer> crossindexInfo = new ConcurrentHashMap<String, Integer>();
            JSONArray _array = se_details.getJSONObject(i).getJSONArray("couponInfoArray_publish_cross_s");
            int _count2 = _array.size();

            for (int j = 0; j < _count2; j++) {

                JSONArray _infoArray = _array.getJSONArray(j);
                couponCount += _infoArray.size();
                if (_infoArray != null && _infoArray.size() > 0) {
                    index++;

                    YHQEntity yhqinfo = new YHQEntity();
                    // Cross coupons are keyed by specialEventIds, the same comma list that
                    // loadSpecialEventPrices splits.
                    yhqinfo.specialEvent_id = _infoArray.getJSONObject(0).getString("specialEventIds");
                    yhqinfo.couponinfo_id = _infoArray.getJSONObject(0).getString("couponinfo_id");
                    yhqinfo.amount = _infoArray.getJSONObject(0).getFloat("coupon_order_amount");
                    yhqinfo.price = _infoArray.getJSONObject(0).getFloat("couponinfo_price");
                    yhqinfo.couponinfo_name = _infoArray.getJSONObject(0).getString("couponinfo_name");
                    crossyhqsInfo.put(yhqinfo.specialEvent_id, yhqinfo);
                    crossindexInfo.put(yhqinfo.specialEvent_id, index);

                    index += _infoArray.size();
                }
            }

            GoodsAccountActivity.crossCouponsBySpecialEvent.put(sc_id, crossyhqsInfo);
            GoodsAccountActivity.crossCouponIndexBySpecialEvent.put(sc_id, crossindexInfo);

        }

        // The platform, free-shipping and discount slots each take the first coupon of their array
        // and carry on the same running index; their whole array sizes go into couponCount.
        if (eventinfoArray != null && eventinfoArray.size() > 0) {
            couponCount += eventinfoArray.size();
            if (GoodsAccountActivity.platformCoupon == null) GoodsAccountActivity.platformCoupon = new YHQEntity();
            index++;
            GoodsAccountActivity.platformCoupon.couponinfo_id = eventinfoArray.getJSONObject(0).getString("couponinfo_id");
            GoodsAccountActivity.platformCoupon.amount = eventinfoArray.getJSONObject(0).getFloat("coupon_order_amount");
            GoodsAccountActivity.platformCoupon.price = eventinfoArray.getJSONObject(0).getFloat("couponinfo_price");
            GoodsAccountActivity.platformCoupon.couponinfo_name = eventinfoArray.getJSONObject(0).getString("couponinfo_name");
            GoodsAccountActivity.platformCouponIndex = index;
            index += eventinfoArray.size();
        }

        JSONArray freeShippingCoupon_array = responseJSON.getJSONArray("couponInfoArray_freeShipping");
        if (freeShippingCoupon_array != null && freeShippingCoupon_array.size() > 0) {
            couponCount += freeShippingCoupon_array.size();
            if (GoodsAccountActivity.freeShippingCoupon == null) GoodsAccountActivity.freeShippingCoupon = new YHQEntity();
            index++;
            GoodsAccountActivity.freeShippingCoupon.couponinfo_id = freeShippingCoupon_array.getJSONObject(0).getString("couponinfo_id");
            GoodsAccountActivity.freeShippingCoupon.amount = freeShippingCoupon_array.getJSONObject(0).getFloat("coupon_order_amount");
            GoodsAccountActivity.freeShippingCoupon.price = freeShippingCoupon_array.getJSONObject(0).getFloat("couponinfo_price");
            GoodsAccountActivity.freeShippingCoupon.couponinfo_name = freeShippingCoupon_array.getJSONObject(0).getString("couponinfo_name");
            GoodsAccountActivity.freeShippingCouponIndex = index;
            index += freeShippingCoupon_array.size();
        }

        JSONArray discountCoupon_array = responseJSON.getJSONArray("couponInfoArray_discount");
        if (discountCoupon_array != null && discountCoupon_array.size() > 0) {
            couponCount += discountCoupon_array.size();
            if (GoodsAccountActivity.discountCoupon == null) GoodsAccountActivity.discountCoupon = new YHQEntity();
            index++;
            GoodsAccountActivity.discountCoupon.couponinfo_id = discountCoupon_array.getJSONObject(0).getString("couponinfo_id");
            GoodsAccountActivity.discountCoupon.amount = discountCoupon_array.getJSONObject(0).getFloat("coupon_order_amount");
            GoodsAccountActivity.discountCoupon.price = discountCoupon_array.getJSONObject(0).getFloat("couponinfo_price");
            GoodsAccountActivity.discountCoupon.couponinfo_name = discountCoupon_array.getJSONObject(0).getString("couponinfo_name");
            GoodsAccountActivity.discountCoupon.discount = discountCoupon_array.getJSONObject(0).getFloat("discount");
            GoodsAccountActivity.discountCouponIndex = index;
            index += discountCoupon_array.size();
        }

        // 计算优惠券总价
        float maxTotalPrice = 0;
        for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.storeCouponsBySpecialEvent
                .entrySet()) {
            for (Map.Entry<String, YHQEntity> entry2 : entry.getValue()
                    .entrySet()) {

                maxTotalPrice += entry2.getValue().price;
            }
        }

        float maxTotalPrice2 = 0;
        for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.crossCouponsBySpecialEvent
                .entrySet()) {
            for (Map.Entry<String, YHQEntity> entry2 : entry.getValue()
                    .entrySet()) {

                maxTotalPrice2 += entry2.getValue().price;
            }
        }

        // Removing entries while iterating is allowed here because these are ConcurrentHashMap
        // views, whose weakly consistent iterators never throw ConcurrentModificationException.
        for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.crossCouponsBySpecialEvent
                .entrySet()) {
            for (Map.Entry<String, YHQEntity> entry2 : entry.getValue().entrySet()) {
                GoodsAccountActivity.crossCouponsBySpecialEvent.get(entry.getKey()).remove(entry2.getKey());
                GoodsAccountActivity.crossCouponIndexBySpecialEvent.get(entry.getKey()).remove(entry2.getKey());
            }
        }

        GoodsAccountActivity.platformCoupon = null;
        GoodsAccountActivity.platformCouponIndex = 0;
        GoodsAccountActivity.freeShippingCoupon = null;
        GoodsAccountActivity.freeShippingCouponIndex = 0;
        GoodsAccountActivity.discountCoupon = null;
        GoodsAccountActivity.discountCouponIndex = 0;

        // Store maps are emptied the same way, which leaves the sc_id keys in place with empty
        // inner maps.
        for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.storeCouponsBySpecialEvent
                .entrySet()) {
            for (Map.Entry<String, YHQEntity> entry2 : entry.getValue().entrySet()) {
                GoodsAccountActivity.storeCouponsBySpecialEvent.get(entry.getKey()).remove(entry2.getKey());
                GoodsAccountActivity.storeCouponIndexBySpecialEvent.get(entry.getKey()).remove(entry2.getKey());
            }
        }

        for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.crossCouponsBySpecialEvent
                .entrySet()) {
            for (Map.Entry<String, YHQEntity> entry2 : entry.getValue()
                    .entrySet()) {
                GoodsAccountActivity.crossCouponsBySpecialEvent.get(entry.getKey()).remove(entry2.getKey());
                GoodsAccountActivity.crossCouponIndexBySpecialEvent.get(entry.getKey()).remove(entry2.getKey());
            }
        }
    }

    /**
     * Takes the first address whose addr_type is "1". With no such address, addr_id and area_id
     * keep their previous values, which are null on a first load.
     */
    private void selectDefaultAddress(List<AccountAddrsEntity> addrs) {

        for (AccountAddrsEntity addr : addrs) {
            if ("1".equals(addr.getAddr_type())) {
                addr_id = addr.getAddr_id();
                area_id = addr.getArea_id();
                break;
            }
        }
    }

    /**
     * Rebuilds the coupon rows from the static maps and recomputes couponTotal. Store and cross
     * coupons add their price, and the discount coupon adds a computed share. The platform coupon
     * adds its price only when it is positive, and free shipping adds a row but no money. The
     * coupon box is then checked when any row exists, and the method ends with refreshTotals.
     */
    private void renderCoupons(int selected) {

        // 清空优惠券显示
        couponListLayout.removeAllViews();
        couponTotal = 0;
        int totalCoupons = 0;
        for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.storeCouponsBySpecialEvent.entrySet()) {
            for (Map.Entry<String, YHQEntity> entry2 : entry.getValue().entrySet()) {
                YHQEntity yhq = entry2.getValue();

                RelativeLayout view = (RelativeLayout)LayoutInflater
                        .from(this)
                        .inflate(
                                R.layout.account_se_yhq_list_item,
                                null);

                TextView priceTv1 = (TextView)view.findViewById(R.id.num_tv);

                TextView nameTv = (TextView)view.findViewById(R.id.yhqname_tv);

                nameTv.setText("满" + PriceFormatter.round(yhq.amount, 2) + "元可用["
                        + yhq.couponinfo_name + "]");
                priceTv1.setText("-￥"
                        + PriceFormatter.formatPrice(yhq.price + ""));

                couponListLayout.addView(view);
                totalCoupons++;

                couponTotal += yhq.price;
            }
        }

        for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> entry : GoodsAccountActivity.crossCouponsBySpecialEvent
                .entrySet()) {
            for (Map.Entry<String, YHQEntity> entry2 : entry.getValue().entrySet()) {
                YHQEntity yhq = entry2.getValue();

                RelativeLayout view = (RelativeLayout)LayoutInflater
                        .from(this)
                        .inflate(
                                R.layout.account_se_yhq_list_item,
                                null);

                TextView priceTv1 = (TextView)view.findViewById(R.id.num_tv);
                TextView nameTv = (TextView)view.findViewById(R.id.yhqname_tv);
                nameTv.setText("满" + yhq.amount + "元可用["
                        + yhq.couponinfo_name + "]");
                priceTv1.setText("-￥"
                        + PriceFormatter.formatPrice(yhq.price + ""));

                couponListLayout.addView(view);
                totalCoupons++;

                couponTotal += yhq.price;
            }
        }

        if (GoodsAccountActivity.discountCoupon != null) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.account_se_yhq_list_item, null);

            TextView priceTv1 = (TextView) view.findViewById(R.id.num_tv);
            TextView nameTv = (TextView) view.findViewById(R.id.yhqname_tv);

            totalCoupons++;

            // This local totalPrice hides the field. It sums specialEventPrices, so the discount
            // applies to the per-event prices rather than to the displayed goods total.
            float totalPrice = 0;
            for (Map.Entry<String, Float> entry : GoodsAccountActivity.specialEventPrices
                    .entrySet()) {
                totalPrice = PriceFormatter.add(totalPrice, entry.getValue().floatValue());
            }
            // 折扣券减免的比例，如9折为0.1
            float discountRate = PriceFormatter.multiply(0.1f, PriceFormatter.subtract(10, GoodsAccountActivity.discountCoupon.discount));
            float couponsPrice = PriceFormatter.multiply(PriceFormatter.subtract(totalPrice, couponTotal), discountRate);
            couponTotal += couponsPrice;

            nameTv.setText("云帆超级会员专享" + PriceFormatter.formatPrice("" + GoodsAccountActivity.discountCoupon.discount) + "折折扣");
            priceTv1.setText("-￥" + PriceFormatter.formatPrice(couponsPrice + ""));

            couponListLayout.addView(view);

        }

        // Rows are added in the order store, cross, discount, platform, free shipping. The
        // discount share is therefore computed before the platform coupon's price is added to
        // couponTotal.
        if (GoodsAccountActivity.platformCoupon != null && GoodsAccountActivity.platformCoupon.price > 0) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.account_se_yhq_list_item, null);

            TextView priceTv1 = (TextView) view.findViewById(R.id.num_tv);
            TextView nameTv = (TextView) view.findViewById(R.id.yhqname_tv);

            nameTv.setText("满" + GoodsAccountActivity.platformCoupon.amount + "元可用["
                    + GoodsAccountActivity.platformCoupon.couponinfo_name + "]");
            priceTv1.setText("-￥" + PriceFormatter.formatPrice(GoodsAccountActivity.platformCoupon.price + ""));
            totalCoupons++;

            couponListLayout.addView(view);

            couponTotal += GoodsAccountActivity.platformCoupon.price;
        }

        if (GoodsAccountActivity.freeShippingCoupon != null) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.account_se_yhq_list_item, null);

            TextView priceTv1 = (TextView) view.findViewById(R.id.num_tv);
            TextView nameTv = (TextView) view.findViewById(R.id.yhqname_tv);

            totalCoupons++;

            nameTv.setText("云帆超级会员专享包邮");
            priceTv1.setText("免邮");

            couponListLayout.addView(view);
        }

        // 设置是否自动勾选
        if (selected == 0) {
            if (totalCoupons == 0) {
                couponCheckBox.setChecked(false);
                couponCheckBox.setEnabled(true);
                couponCheckBox.setClickable(true);
                mYhqUsedTick.setText("已使用" + totalCoupons + "张");
            } else {
                couponCheckBox.setChecked(true);
                couponCheckBox.setEnabled(true);
                couponCheckBox.setClickable(true);
                mYhqUsedTick.setText("已使用" + totalCoupons + "张");
            }
        } else {
            mYhqUsedTick.setText("已使用" + totalCoupons + "张");
            if (totalCoupons == 0) {
                couponCheckBox.setChecked(false);
                couponCheckBox.setEnabled(true);
                couponCheckBox.setClickable(true);
            } else {
                couponCheckBox.setChecked(true);
                couponCheckBox.setEnabled(true);
                couponCheckBox.setClickable(true);
            }
        }

        refreshTotals();
    }

    /**
     * With a non-empty, non-zero balance, checks the coin box and opens the amount dialog;
     * otherwise nothing happens.
     */
    private void openCoinDialog() {

        if(!UserUtil.getCoins(GoodsTGAccountActivity.this).equals("") && !UserUtil.getCoins(GoodsTGAccountActivity.this).equals("0")){
            mHangbiCheckBox.setChecked(true);
            CoinDialog coinDialog = new CoinDialog(GoodsTGAccountActivity.this);
            // FEATURE_NO_TITLE has to be requested before show, because the dialog's onCreate
            // calls setContentView when it is first shown.
            coinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            coinDialog.show();
        }
    }

    /**
     * Runs after the checkbox has already flipped. When checked, the dialog asks for a count; when
     * unchecked, coins drop to 0 and the totals are recomputed. The label line runs at once, so it
     * shows the previous count until the dialog's refreshTotals rewrites it.
     */
    private void toggleCoinUsage() {

        // 没有可用航币时不处理
        if(UserUtil.getCoins(GoodsTGAccountActivity.this).equals("") || UserUtil.getCoins(GoodsTGAccountActivity.this).equals("0")) return;

        // 如果航币支付checkbox选中
        if (mHangbiCheckBox.isChecked()) {
            CoinDialog coinDialog = new CoinDialog(GoodsTGAccountActivity.this);
            coinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            coinDialog.show();
        } else {
            coinUsed = 0;
            mHangbiyeTv.setText("-￥"  + ParkingUiHelper.percentToRatio(coinUsed));
            refreshTotals();
        }
        mHangbiyeDescriptionTv.setText(String
                .format("使用%s个航币", coinUsed < 0 ? 0 : coinUsed));
    }


    public void refreshTotals(){
        // The one place the payable amount is derived. Start from totalPrice minus discountSum;
        // subtract couponTotal when the coupon box is checked, then the selected card when the
        // gift box is checked, which gives finalPrice. Finally subtract the coins' value when the
        // coin box is checked. Example: 100 − 10 − 15 − 20 leaves a finalPrice of 55, and coins
        // worth 5 leave 50 to pay.
        float total = PriceFormatter.subtract(totalPrice,discountSum);
        if(couponCheckBox.isChecked()){
            total = PriceFormatter.subtract(total, couponTotal);
            mYHYJSShowTv.setText("￥" + totalPrice + " - " + "￥"
                    + PriceFormatter.add(couponTotal, discountSum) + " = " + "￥"
                    + total);
        }else{
            mYHYJSShowTv.setText("￥" + totalPrice + " - " + "￥"
                    + discountSum + " = " + "￥"
                    + total);
        }

        if (giftCardCheckBox.isChecked()) {
            total = PriceFormatter.subtract(total, getGiftCardDeduction());
        }
        finalPrice = total;
        // 使用航币支付的总价的显示
        if (mHangbiCheckBox.isChecked()) {// 航币支付改变
            // If the chosen coins would push the total below zero, the choice is reset to 0
            // instead of being capped, and the total keeps no coin deduction.
            if (PriceFormatter.subtract(total, ParkingUiHelper.percentToRatio(coinUsed)) < 0) {
                coinUsed = 0;
                mHangbiyeDescriptionTv.setText("使用0个航币");
                mHangbiyeTv.setText("-￥"
                        + ParkingUiHelper.percentToRatio(coinUsed));
            } else {
                total = PriceFormatter.subtract(total, ParkingUiHelper.percentToRatio(coinUsed));
            }
        }
        mTotalShowTv.setText("￥" + PriceFormatter.formatPrice(Float.toString(total)));

        // showCoin gets the total after coins, so its hint matches the amount shown.
        showCoin(total);
    }

    public void loadData(int loadType) {

        // Each call runs a fresh Ansy_LoadData with the given type; see loadType for the values
        // passed.
        new Ansy_LoadData().execute(loadType);
    }

    /**
     * 设置礼品卡列表及其“激活”入口
     */
    private void setupGiftCards(List<AccountGiftEntity> accountGiftList) {

        // When cards exist, sets up the list, the available count and the checkbox handler, and
        // the price label shows the activation text. The label's own listener is attached in every
        // case, so activation is reachable even with no cards.
        if (accountGiftList != null && accountGiftList.size() > 0) {//有礼品卡

            mLLKAdapter = new GiftCardAdapter(accountGiftList);
            lpkListView.setAdapter(mLLKAdapter);
            giftCardTipsTextView.setText(String.format("可用礼品卡%s张", accountGiftList.size()));
            giftCardPriceTextView.setText("激活");
            giftCardCheckBox
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Checking shows the list and the selected card's amount; unchecking
                            // hides the list and restores the activation text. In both cases the
                            // totals are recomputed.
                            if (giftCardCheckBox.isChecked()) {// 勾中
                                lpkListView.setVisibility(View.VISIBLE);
                                if (mLLKAdapter != null) {// 礼品卡适配器不为空
                                    AccountGiftEntity gift = mLLKAdapter.getGifts().get(mLLKAdapter.getSelectedPosition());
                                    giftCardPriceTextView.setText("-￥"
                                            + PriceFormatter
                                                    .formatPrice(gift.getGiftCardPosition()
                                                            + ""));
                                } else {
                                    giftCardPriceTextView.setText("激活");
                                }
                            } else {// 没有勾中
                                lpkListView.setVisibility(View.GONE);
                                giftCardPriceTextView.setText("激活");
                            }
                            refreshTotals();
                        }
                    });

        }

        giftCardPriceTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The label's text doubles as its mode. Only while it reads the activation text
                // does a tap open activation, whose result comes back as request code 3.
                if ("激活".equals(giftCardPriceTextView.getText())) {
                    Intent lpkIntent = new Intent(GoodsTGAccountActivity.this,
                            AddCartCouponsActivity.class);
                    lpkIntent.putExtra(AddCartCouponsActivity.PAGE_KEY, 1);
                    startActivityForResult(lpkIntent, 3);
                }
            }
        });
    }

    /**
     * Returns the selected card's getGiftCardPosition value as the amount taken off, or 0 without
     * an adapter; refreshTotals calls it only while the gift box is checked.
     */
    public float getGiftCardDeduction() {

        if (mLLKAdapter != null) {
            AccountGiftEntity gift = mLLKAdapter.getGifts().get(mLLKAdapter.getSelectedPosition());
            return gift.getGiftCardPosition();
        } else {
            return 0;
        }
    }

    @Override
    protected void onResume() {

        // Asks the popup to check the payment outcome each time this screen comes back to the
        // foreground.
        if (payHelper != null) {
            payHelper.checkPayResult();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Cancels the timer and drops any queued tick, so the expiry dialog is not shown for a
        // destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownHandler.removeMessages(0);
        super.onDestroy();
    }

    private void handlePayResult(Intent data) {

        // Every activity result reaches the popup's UnionPay handling once a popup exists.
        if (payHelper != null) payHelper.handleUnionPayResult(data);

    }
}
