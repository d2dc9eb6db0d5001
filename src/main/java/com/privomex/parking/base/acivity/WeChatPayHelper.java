/*
 * Runs a WeChat app payment for a parking order: requestWxPrepay sends the amount in cents and the
 * order details to the server, and on a result of "1" builds a PayReq from appReqData and hands it
 * to the registered IWXAPI. showPayResult reads the static payResultCode to show a success or
 * failure dialog. On success it also reports to WX_PAY_STATUS_URL, and the dialog's button starts
 * polling the server for the order status. The server order number orderNo2, the polling flag and
 * the static status fields of PayTypeActivity and PayTypeSelectActivity are shared between these
 * steps and reset when a dialog button is pressed.
 */
package com.privomex.parking.base.acivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.activity.PayTypeActivity;
import com.privomex.parking.activity.PayTypeSelectActivity;
import com.privomex.parking.utils.SgLog;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

public class WeChatPayHelper extends AlipayBaseActivity {
    private IWXAPI wxApi;
    private DialogHelper loadingDialog;
    /**
     * Sent as type in the prepay, success-report and order-status requests.
     */
    private final String payType3 = "parking";
    /**
     * Server-side order number from the prepay reply. It stays empty until requestWxPrepay gets a
     * result of "1", and is then shown in the result dialogs and used by the status polling.
     */
    private String orderNo2 = "";
    /**
     * Static, so the value outlives any one helper. In showPayResult, 1 selects the success dialog
     * and 0 the failure dialog, while -1 matches neither and is restored whenever a dialog button
     * is pressed.
     */
    public static int payResultCode = -1;

    /**
     * Copies the order number and amount from the launching Intent into inherited fields and
     * registers the weixin_pay_appid app id with the IWXAPI, which requestWxPrepay then uses to
     * send its PayReq.
     */
    public WeChatPayHelper(Activity activity, int payType) {
        super(activity, payType);
        Intent intent = this.activity.getIntent();
        orderNo = intent.getStringExtra("_orderno");
        outOrderId = orderNo;
        this.payType = payType3;
        extraInfo = "";
        payAmount = intent.getStringExtra("_paynum_tv");

        loadingDialog = new DialogHelper(this.activity);
        wxApi = WXAPIFactory.createWXAPI(this.activity, this.activity.getString(R.string.weixin_pay_appid), false);
        wxApi.registerApp(this.activity.getString(R.string.weixin_pay_appid));
    }

    /**
     * Tells the server the WeChat payment succeeded; both callbacks only log, so nothing on screen
     * waits for this reply.
     */
    private void reportWxPaySuccess() {

        SgLog.logPair("", "finishWXPay response==  wx pay success 00000000000000000000");
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderNo);
        params.put("type", payType3);
        HttpUtil.doGetAsync(activity, ApiUrls.WX_PAY_STATUS_URL, params, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                SgLog.logPair("", "e.toString()== " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                SgLog.logPair("", "finishWXPay response==  wx pay success 111111111111111111111");
            }
        });
    }

    /**
     * A payResultCode other than 1 or 0 shows no dialog and only hides the loading spinner.
     */
    public void showPayResult() {
        if (payResultCode == 1) {//支付成功
            cancelOrder();
            reportWxPaySuccess();
            DialogHelper.showDialog(activity, "",
                    "" + orderNo2 + "" + payAmount
                            + "", "", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPollingOrderStatus();
                            // Clears every shared payment flag so the next payment starts from -1,
                            // then returns RESULT_OK and closes the activity.
                            PayTypeActivity.payStatus = -1;
                            PayTypeSelectActivity.payType = -1;
                            payResultCode = -1;
                            polling = false;
                            Toast.makeText(context, "已支付成功！", Toast.LENGTH_SHORT).show();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            dialog.dismiss();
                        }
                    });

        } else if (payResultCode == 0) { //支付失败
            DialogHelper.showDialog(activity, "",
                    "" + orderNo2 + "" + payAmount + "",
                    "", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payResultCode = -1;
                            PayTypeActivity.payStatus = -1;
                            PayTypeSelectActivity.payType = -1;
                            polling = false;
                            activity.setResult(Activity.RESULT_OK);
                            // The failure path also returns RESULT_OK, but reopens the payment
                            // page through gotoPaymentPage before closing.
                            gotoPaymentPage();
                            activity.finish();
                            dialog.dismiss();
                        }
                    });

        }
        loadingDialog.dismissProgress();
    }

    /**
     * Both string arguments are ignored; it only shows the spinner and repeats the prepay request,
     * whose callbacks hide it again.
     */
    public void retryWxPay(String paySuccessString, String failedString) {

        loadingDialog.showProgress("");
        requestWxPrepay();

    }

    /**
     * Loop condition for startPollingOrderStatus; cleared by the loop's own counter, by a status
     * reply of 1 and by either result dialog.
     */
    boolean polling = true;

    /**
     * Waits one second on a background thread, then runs the polling loop through runOnUiThread.
     */
    public void startPollingOrderStatus() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int i = 0;
                            // Sends at most two status queries: i becomes 1 after the first pass
                            // and 2 after the second, where i > 1 clears polling. Each pass sleeps
                            // ten seconds, and a status reply of 1 can end the loop sooner.
                            while (polling) {
                                try {
                                    SgLog.logPair("", "sggw, close runGet_WX_statusThread + _activity" + activity);
                                    loadingDialog.dismissProgress();
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("order_id", orderNo2);
                                    params.put("type", "parking");
                                    HttpUtil.doGetAsync(activity, ApiUrls.KEYTOP_WX_STATUS_URL, params, new App.ResultCallback() {

                                        @Override
                                        public void onRequestFailed(Request request, IOException e) {
                                            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onResponse2(String response) {
                                            JSONObject data = JSON.parseObject(response);
                                            // A status of 1 ends polling and closes the activity
                                            // with RESULT_OK; any other status leaves the loop to
                                            // its counter.
                                            if (Integer.parseInt(data.getString("status")) == 1) {
                                                polling = false;
                                                activity.setResult(Activity.RESULT_OK);
                                                activity.finish();
                                                Toast.makeText(activity,
                                                        data.getString("message"), Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        }
                                    });

                                    i += 1;
                                    if (i > 1) {
                                        polling = false;
                                    }
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Re-reads the order number and amount from the launching Intent on every call instead of
     * using the values the constructor stored.
     */
    public void requestWxPrepay() {

        HashMap<String, String> params = new HashMap<>();
        params.put("", "");
        params.put("payType", "wxpay_app");
        params.put("type", payType3);
        params.put("ifOneCoupon", "0");
        Intent intent = activity.getIntent();
        String amount = intent.getStringExtra("_paynum_tv");
        orderNo = intent.getStringExtra("_orderno");
        if (amount.contains("")) {
            amount = amount.replace("", "");
        }
        // For example, "12.50" already has two decimals and becomes "1250", while an amount with
        // no dot such as "15" is sent unchanged.
        if (amount.contains(".")) {
            // yuan with one decimal (a coupon amount such as "15.0") gets its second one first,
            // so that dropping the dot gives cents
            if (amount.length() - amount.indexOf('.') == 2) {
                amount = amount + "0";
            }
            amount = amount.replace(".", "");
        }
        params.put("totalprice", amount);
        // totalprice and originalPrice carry the same converted value.
        params.put("originalPrice", amount);
        params.put("out_order_id", orderNo);
        params.put("plateNo", plateNo);
        params.put("username", UserUtil.getUserName(activity.getApplicationContext()));

        // The coupon id is added only when the inherited hasCoupon flag is set.
        if (hasCoupon) {
            params.put("couponInfo_id", couponId);
        }
        HttpUtil.doGetAsync(activity, ApiUrls.KEYTOP_GENERIC_WX_PAY_PARKING_URL, params, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Toast.makeText(activity, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                loadingDialog.dismissProgress();
                SgLog.logPair("", "sggw loadWXData response== " + response);
                JSONObject data = JSON.parseObject(response);
                // result is compared as a string: "1" builds the WeChat request, "-9" passes the
                // server message to showReloginDialog, and any other value shows that message in a
                // toast.
                if ("1".equals(data.getString("result"))) {
                    final String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
                    appId = data.getJSONObject("appReqData").getString("appid");
                    partnerId = data.getJSONObject("appReqData").getString("partnerid");
                    prepayId = data.getJSONObject("appReqData").getString("prepayid");
                    nonceStr = data.getJSONObject("appReqData").getString("noncestr");
                    timeStamp = data.getJSONObject("appReqData").getString("timestamp");
                    packageValue = data.getJSONObject("appReqData").getString("package");
                    sign = data.getJSONObject("appReqData").getString("sign");
                    // Stored before the isSuccess check, so the dialogs and status polling have
                    // the server order number even when no PayReq is sent.
                    orderNo2 = data.getString("orderNo");
                    // The PayReq is sent only when isSuccess is false; when it is true, handling
                    // ends here with the spinner already hidden.
                    if (!data.getBoolean("isSuccess")) {
                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = partnerId;
                        req.prepayId = prepayId;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.packageValue = packageValue;
                        req.sign = sign;
                        req.extData = "android app data";

                        // If sendReq returns false, the request was not handed to WeChat. The
                        // spinner is hidden in both branches.
                        if (wxApi.sendReq(req)) {
                            loadingDialog.dismissProgress();
                            Toast.makeText(activity, "正在启用微信...", Toast.LENGTH_SHORT).show();
                        } else {
                            loadingDialog.dismissProgress();
                            Toast.makeText(activity, "",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("-9".equals(data.getString("result"))) {
                    showReloginDialog(data.getString("message"));
                } else {
                    loadingDialog.dismissProgress();
                    Toast.makeText(activity, "" + data.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
