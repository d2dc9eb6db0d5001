/*
 * Holds the order and payment state for one Alipay payment on behalf of a host Activity, which it
 * wraps rather than extends. The constructor reads the plate, amount, entry time and optional
 * coupon id from the host's intent. Subclasses fill orderNo and use the shared helpers to open the
 * payment page, force a re-login or notify the server through cancelOrder.
 */
package com.privomex.parking.base.acivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.activity.PaymentActivity;
import com.privomex.parking.utils.SgLog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class AlipayBaseActivity {

    public static final int STATE_INIT = 0;
    public static final int STATE_PAYING = 1;
    public static final int STATE_DONE = 2;

    /**
     * Static, so it is shared by all instances and overwritten by each constructor call.
     */
    public static int payMode = -1;

    protected static final String LOG_TAG = "sggw AlipayBaseActivity ";

    protected Activity activity = null;
    protected String payType = "";
    protected String extraInfo = "";
    protected String orderNo = "";
    protected String outOrderId = "";
    protected String parkingStartTime;

    protected String payAmount = "";
    protected String priceText = "";
    protected Context context;
    protected String plateNo;
    protected String couponId = "";
    protected boolean hasCoupon = false;


    /**
     * The host's intent should carry the payment extras; missing extras leave those fields null.
     * hasCoupon is true only for a non-null, non-empty coupon_id.
     */
    public AlipayBaseActivity(Activity a , int paymode) {
        activity = a;
        payMode = paymode;

        context = activity;

        Intent intent = activity.getIntent();
        parkingStartTime = intent.getStringExtra("_parking_start_time");
        plateNo = intent.getStringExtra("_car_num");
        payAmount = intent.getStringExtra("_paynum_tv");
        couponId = intent.getStringExtra("coupon_id");
        if (couponId == null || couponId.equals(""))
            hasCoupon = false;
        else
            hasCoupon = true;
    }

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public interface PayCallback {
        void onDone();
    }

    /**
     * Only cb is used: onDone runs when cb is non-null, and pay, result and error have no effect.
     */
    protected void runCallback(boolean pay ,String result, String error, PayCallback cb) {
        if (cb != null) {
            cb.onDone();
        }
    }

    /**
     * Opens PaymentActivity with the plate passed as the searchno extra.
     */
    protected void gotoPaymentPage() {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("searchno", plateNo);
        activity.startActivity(intent);
    }

    /**
     * Confirming the dialog clears the stored login, opens the login screen and finishes the host.
     */
    protected void showReloginDialog(String str) {
        DialogHelper.showDialog(context, "", str, "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserUtil.clearLogin(activity);
                        Intent intent = new Intent(activity, LoginNormalActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends orderNo as order_id to LOCK_ORDER_URL. The response is ignored, and a failure is only
     * logged.
     */
    protected void cancelOrder() {
        HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("order_id", orderNo);
        String url = ApiUrls.LOCK_ORDER_URL;
        HttpUtil.doGetAsync(activity, url,extraParams, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                SgLog.logPair("","e.toString()== " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
            }
        });
    }


}
