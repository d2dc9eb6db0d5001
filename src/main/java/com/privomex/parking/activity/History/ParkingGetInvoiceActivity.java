/*
 * Shows the details and QR code image for one batch bill, or for a set of bills, fetched from the
 * batch detail endpoint. onCreate reads the "id" and "list_str" extras, builds the view with the
 * stamp overlay hidden, and picks loadBillById or loadBillsByIds. Both callbacks stop with a toast
 * when resCode is "1" or "2"; otherwise they fill the text fields, set the status label from
 * bill_status, and load the QR image through BitmapUtils. Only the single-bill path adds
 * SECURE_BASE_URL to the image address and fades the image under a stamp when bill_status is not
 * "0".
 */
package com.privomex.parking.activity.History;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.SgLog;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class ParkingGetInvoiceActivity extends Activity {
    private static String TAG = "sggw ParkingGetInvoiceActivity ";
    /**
     * Points at the most recently created instance, set in onCreate and cleared in onDestroy.
     */
    static ParkingGetInvoiceActivity instance;
    /**
     * qrCodeUrl keeps the address of the image last displayed; billIds is filled from the
     * "list_str" extra.
     */
    String qrCodeUrl = "", billIds = "";
    String billId = "";
    /**
     * Set to this in onCreate; the callbacks use it for toasts and for ParkingUiHelper lookups.
     */
    Context context;
    /**
     * Created in onCreate before either load starts, so the callbacks can display the QR image.
     */
    BitmapUtils bitmapUtils;

    void initView() {
        setContentView(R.layout.parking_get_invoice);
        // The stamp overlay starts hidden; only loadBillById can show it.
        findViewById(R.id._QRcode_idx).setVisibility(View.GONE);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void loadBillsByIds() {
        HashMap<String, String> params = new HashMap<>();
        // billIds is sent unchanged as the "ids" parameter.
        params.put("ids", billIds);
        HttpUtil.doGetAsync(this, ApiUrls.KEYTOP_BATCH_DETAIL_URL, params, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                SgLog.logPair(TAG, "getData:" + response);
                JSONObject res = JSON.parseObject(response);
                // A resCode of "1" or "2" shows resMsg and leaves the screen unfilled; any other
                // code is treated as a result.
                if (res.getString("resCode").equals("1") || res.getString("resCode").equals("2")) {
                    Toast.makeText(context, res.getString("resMsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                ParkingUiHelper.setTextViewText(context, R.id.platenos, res.getString("platenos"));
                ParkingUiHelper.setTextViewText(context, R.id.fromDate, res.getString("fromDate"));
                ParkingUiHelper.setTextViewText(context, R.id.count, res.getString("count"));
                ParkingUiHelper.setTextViewText(context, R.id.totalPrice, "￥" + PriceFormatter.formatPrice(res.getString("totalPrice")));
                ParkingUiHelper.setTextViewText(context, R.id.endDate, res.getString("endDate"));
                ParkingUiHelper.setTextViewText(context, R.id.addTime, res.getString("addTime"));
                ParkingUiHelper.setTextViewText(context, R.id.billTime, res.getString("billTime"));
                TextView statusT = (TextView) findViewById(R.id.bill_status);
                if (res.getString("bill_status").equals("0")) {
                    statusT.setText("未领取");
                } else
                    statusT.setText("已领取");

                // The multi-bill response's url is used as returned, while loadBillById adds
                // SECURE_BASE_URL in front of it.
                qrCodeUrl = res.getString("url");
                ImageView qr = (ImageView) findViewById(R.id._QRcode);
                bitmapUtils.display(qr, qrCodeUrl);

            }
        });

    }

    void loadBillById() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", billId);
        HttpUtil.doGetAsync(this, ApiUrls.KEYTOP_BATCH_DETAIL_URL, params, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                SgLog.logPair(TAG, "getData:" + response);
                JSONObject res = JSON.parseObject(response);
                if (res.getString("resCode").equals("1") || res.getString("resCode").equals("2")) {
                    Toast.makeText(context, res.getString("resMsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                ParkingUiHelper.setTextViewText(context, R.id.fromDate, res.getString("fromDate"));
                ParkingUiHelper.setTextViewText(context, R.id.count, res.getString("count"));
                ParkingUiHelper.setTextViewText(context, R.id.endDate, res.getString("endDate"));
                ParkingUiHelper.setTextViewText(context, R.id.totalPrice, "￥" + PriceFormatter.formatPrice(res.getString("totalPrice")));
                ParkingUiHelper.setTextViewText(context, R.id.addTime, res.getString("addTime"));
                ParkingUiHelper.setTextViewText(context, R.id.billTime, res.getString("billTime"));
                ParkingUiHelper.setTextViewText(context, R.id.platenos, res.getString("platenos"));
                TextView statusT = (TextView) findViewById(R.id.bill_status);
                if (res.getString("bill_status").equals("0")) {
                    statusT.setText("未领取");
                } else
                    statusT.setText("已领取");

                // The single-bill response carries a path that is added after SECURE_BASE_URL to
                // form the image address.
                qrCodeUrl = ApiUrls.SECURE_BASE_URL+res.getString("url");
                ImageView qr = (ImageView) findViewById(R.id._QRcode);
                bitmapUtils.display(qr, qrCodeUrl);

                // Claimed bills show a faded QR code under a "claimed" stamp
                final ImageView qrCode_idx = (ImageView) findViewById(R.id._QRcode_idx);
                // The overlay is hidden first, and the status branch below then decides its final
                // state.
                qrCode_idx.setVisibility(View.GONE);
                if (res.getString("bill_status").equals("0")) {
                    qr.setAlpha(1f);
                    findViewById(R.id.QRcode_layer).setVisibility(View.VISIBLE);
                    qrCode_idx.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.QRcode_layer).setVisibility(View.VISIBLE);
                    qrCode_idx.setVisibility(View.VISIBLE);
                    qrCode_idx.setImageResource(R.drawable.parking_get);
                    // An alpha of 0.1 leaves the QR image at 10% opacity beneath the stamp
                    // drawable.
                    qr.setAlpha(0.1f);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        Intent lastIntent = getIntent();
        billIds = lastIntent.getStringExtra("list_str");
        bitmapUtils = new BitmapUtils(this);
        // Either extra is null when the caller did not put it, and that decides the branch below.
        billId = lastIntent.getStringExtra("id");

        initView();
        // onCreate loads by billIds when no single billId was given, otherwise by billId.
        if (billId == null && billIds != null) {
            loadBillsByIds();
        } else {
            // This branch also runs when both extras are absent, so the request then carries a
            // null id.
            loadBillById();
        }
    }

    @Override
    protected void onDestroy() {
        // If a newer instance has already replaced the reference, destroying this older one leaves
        // it in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
