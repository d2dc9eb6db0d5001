/*
 * Drives a UnionPay app payment for one order: startPay asks the server for a transaction number,
 * resultHandler either shows an alert or launches the UnionPay plugin with it, and handlePayResult
 * reads the plugin's returned Intent, posts the result to verifyUrl on success and shows a closing
 * dialog. The order number comes from the launching Intent's "_orderno" extra at construction. The
 * goodsType set by startPay is reused by the later verify request. startPay must run before any
 * message reaches resultHandler, because that is where progressDialog is created.
 */
package com.privomex.parking.base.acivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.parking.utils.SgLog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayHelper extends AlipayBaseActivity {

    private final String expectedCode = "00";
    private final String payUrl = ApiUrls.BASE_URL + "/app/order/0.1/unionPayApp.htm";
    private final String verifyUrl = ApiUrls.BASE_URL + "/app/order/0.1/unionPayAppVerifyData.htm";
    /**
     * Sent as the payType form field in both the transaction-number request and the verify post.
     */
    private final String payType2 = "unionpay-app";
    public static final String LOG_TAG2 = "union Pay";
    private ProgressDialog progressDialog = null;
    /**
     * Transaction number from the last pay request; null or empty makes resultHandler show an
     * alert instead of launching the plugin.
     */
    String payResultData = null;
    /**
     * Holds "goods" until startPay overwrites it; handlePayResult reads it again for the verify
     * post.
     */
    private String goodsType = "goods";

    public UnionPayHelper(Activity activity, int payType) {
        super(activity, payType);
        orderNo = this.activity.getIntent().getStringExtra("_orderno");
    }

    /**
     * Hands the current payResultData to resultHandler as msg.obj, so the dialog and plugin work
     * run on the handler's thread rather than inside the network callback.
     */
    private void notifyPayResult() {
        Message msg = resultHandler.obtainMessage();
        msg.obj = payResultData;
        resultHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it dispatches on the looper of the thread
     * that constructs the helper.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (null == msg.obj || ((String) msg.obj).length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("");
                builder.setMessage("");
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            } else {
                String tn = (String) msg.obj;
                startUnionPay(activity, tn, expectedCode);
            }
        }
    };

    private boolean verifySign(String data, String sign, String type) {
        return true;
    }

    public void startUnionPay(Activity activity, String tn, String code) {
        UPPayAssistEx.startPay(this.activity, null, null, tn, code);
    }

    /**
     * Reads the pay_result extra: success with result_data parses the JSON, runs verifySign and
     * posts the raw result with the order id and goodsType to verifyUrl, while fail, cancel and
     * other outcomes only choose the dialog message. A null Intent returns without showing any
     * dialog.
     */
    public void handlePayResult(Intent data) {
        if (data == null)
            return;
        String str = "";
        String payResult = data.getExtras().getString("pay_result");
        if (payResult.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    // A JSONException from a missing sign or data field is swallowed, leaving str
                    // empty, and the dialog below still shows.
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean ret = verifySign(dataOrg, sign, expectedCode);
                    if (ret) {
                        str = "";
                        RequestBody body = new FormEncodingBuilder()
                                .add("payType", payType2)
                                .add("order_id", orderNo)
                                .add("data", result)
                                .add("type", goodsType)
                                .build();
                        HttpUtil.doPostAsync(activity, verifyUrl, body, new App.ResultCallback() {

                            @Override
                            public void onRequestFailed(Request request, IOException e) {
                            }

                            @Override
                            public void onResponse2(String response) {
                                Log.d("", "doPostAsync response== " + response);
                                JSON.parseObject(response);
                            }
                        });
                    } else {
                        str = "";
                    }
                } catch (JSONException e) {
                }
            } else {
                str = "";
            }
        } else if (payResult.equalsIgnoreCase("fail")) {
            str = "";
        } else if (payResult.equalsIgnoreCase("cancel")) {
            str = "用户取消了支付";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage(str);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The host activity is closed only for a success outcome; after fail or cancel it
                // stays open so the user can pay again.
                if (payResult.equalsIgnoreCase("success")) {
                    activity.finish();
                }
            }
        });

        builder.create().show();
    }


    /**
     * The request is started from a new thread; HttpUtil.doGetAsync delivers the reply through the
     * callback, and each of its branches ends in notifyPayResult, which dismisses the spinner.
     */
    public void startPay(final String goodType) {
        goodsType = goodType;
        progressDialog = ProgressDialog.show(activity, "", "正在努力处理中,请稍候...", true);

        new Thread(new Runnable() {
            public void run() {
                SgLog.logPair(LOG_TAG2, " ");
                // Cleared first, so a failed or unsuccessful reply sends null to the handler
                // instead of a stale number from an earlier call.
                payResultData = null;
                HashMap<String,String> params = new HashMap<>();
                params.put("type", goodsType);
                params.put("order_id", orderNo);
                params.put("payType", payType2);

                HttpUtil.doGetAsync(activity, payUrl, params, new App.ResultCallback() {
                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        Toast.makeText(activity,R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                        notifyPayResult();
                    }

                    @Override
                    public void onResponse2(String response) {

                        com.alibaba.fastjson.JSONObject data = JSON.parseObject(response);
                        // fastjson's getIntValue yields 0 for a missing key, which falls into the
                        // else branch. For example, {"result":1,"data":{"tn":"X"}} stores X, while
                        // {"result":0} leaves payResultData null.
                        int result = data.getIntValue("result");
                        if(result == 1) {
                            payResultData = data.getJSONObject("data").getString("tn");
                            notifyPayResult();
                        } else {
                            notifyPayResult();
                        }
                    }
                });
            }
        }).start();
    }
}
