/*
 * Runs the Alipay payment for a parking order on behalf of a host Activity. submitOrder posts the
 * order to the server, and a result of 0 returns appData, which payWithAlipay passes to the Alipay
 * SDK on a worker thread. The SDK's result string comes back through the handler, which shows a
 * dialog and finishes the host. checkAccount follows the same path, from worker thread to handler,
 * for the account check.
 */
package com.privomex.parking.base.acivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.pay.PayResult;
import com.privomex.parking.utils.SgLog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class AlipayPayActivity extends AlipayBaseActivity {

    private DialogHelper dialogHelper;
    protected static final int MSG_PAY_RESULT = 1;

    protected static final int MSG_CHECK_ACCOUNT = 2;

    private String appData;

    /**
     * Both order fields take the _orderno extra from the host's intent.
     */
    public AlipayPayActivity(Activity a, int paymode) {
        super(a, paymode);
        orderNo = activity.getIntent().getStringExtra("_orderno");
        outOrderId = orderNo;
        payType = "parking";
        extraInfo = "";

        dialogHelper = new DialogHelper(activity);
    }

    public void showSdkVersion() {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * PayTask calls block, so the check runs on a new thread. Its boolean is posted as
     * MSG_CHECK_ACCOUNT, and the handler shows it as a toast.
     */
    public void checkAccount(View v) {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = MSG_CHECK_ACCOUNT;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * The pay call blocks until the Alipay flow ends, so it runs on its own thread. The raw result
     * string is posted as MSG_PAY_RESULT.
     */
    public void payWithAlipay(final String payInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Requires a non-null payAmount of at least one character, because its first character is cut
     * off to form priceText; for example, "X12.00" gives "12.00". The full payAmount is still sent
     * as totalprice and originalPrice.
     */
    public void submitOrder(final boolean pay, final String key, final String value) {
        payAmount = payAmount.replace("", "");
        dialogHelper.showProgress("");
        priceText = payAmount.substring(1, payAmount.length());

        HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("payType", "alipay");
        extraParams.put("type", "parking");
        extraParams.put("out_order_id", orderNo);
        extraParams.put("plateNo", plateNo);
        extraParams.put("ifOneCoupon", "0");
        extraParams.put("totalprice", payAmount);
        extraParams.put("originalPrice", payAmount);
        extraParams.put("entryTime", parkingStartTime);
        extraParams.put("", "");

        extraParams.put("deductionType", "0");
        extraParams.put("deduction", "0");
        // couponInfo_id is sent only when the constructor found a coupon id.
        if (hasCoupon) {
            extraParams.put("couponInfo_id", couponId);
        }

        String url = ApiUrls.KEYTOP_ALIPAY_PARKING_PAY_URL;
        HttpUtil.doGetAsync(activity, url,extraParams, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onResponse2(String response) {
                SgLog.logPair(LOG_TAG, "response:" + response);
                JSONObject jsonObject = JSON.parseObject(response);
                int resultCode = jsonObject.getIntValue("result");
                // Result 0 hands appData to the SDK only when pay is true. Result 1 shows the
                // server message and finishes the host, and -9 asks for a re-login. Any other code
                // changes nothing.
                if (resultCode == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    appData = data.getString("appData");
                    if (pay)
                        payWithAlipay(appData);
                } else if (resultCode== 1) {
                    dialogHelper.dismissProgress();
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else if (resultCode == -9) {
                    showReloginDialog(jsonObject.getString("msg"));
                }
            }
        });

    }

    /**
     * Created with the object, so it handles messages on the Looper of the thread that built it.
     * Both worker threads post here, which keeps the dialogs and toasts on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // PayResult splits the SDK's raw string into a status and an info text.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResultInfo();

                    SgLog.logPair(LOG_TAG, " resultInfo== " + resultInfo);

                    String resultStatus = payResult.getResultStatus();
                    SgLog.logPair(LOG_TAG, " resultStatus== " + resultStatus);

                    // Status "9000" first calls cancelOrder, then shows a dialog whose confirm
                    // sets RESULT_OK and finishes the host. The break skips the later checks, so
                    // only one dialog appears.
                    if (TextUtils.equals(resultStatus, "9000")) {

                        cancelOrder();

                        DialogHelper.showDialog(context, "",
                          "" + orderNo + "" + payAmount + "", "",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                        dialog.dismiss();
                                    }
                                });
                        break;
                    }

                    // Status "8000" and any other status show a dialog whose confirm also sets
                    // RESULT_OK, but it opens the payment page before finishing.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        DialogHelper.showDialog(context, "",
                               ""+orderNo+ ""+payAmount + "", "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.setResult(Activity.RESULT_OK);
                                        gotoPaymentPage();
                                        activity.finish();
                                        dialog.dismiss();
                                    }
                                });

                    } else {
                        DialogHelper.showDialog(context, "",
                                "" + orderNo + ""+ payAmount + "", "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.setResult(Activity.RESULT_OK);
                                        gotoPaymentPage();
                                        activity.finish();
                                        dialog.dismiss();
                                    }
                                });

                    }

                    break;
                case MSG_CHECK_ACCOUNT:
                    // msg.obj is the boolean from checkAccountIfExist and prints as true or false.
                    Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };


}
