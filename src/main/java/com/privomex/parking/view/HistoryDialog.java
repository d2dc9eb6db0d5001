/*
 * Shows a confirm dialog for a batch of chosen pay records, giving their count and total. On OK it
 * sends the record ids to the batch-invoice address. onCreate fills in the text and wires the
 * buttons, and applyInvoice makes the asynchronous request. A failed connection or a resCode other
 * than "0" shows a toast and leaves the dialog open. On success the dialog closes, the list
 * reloads when the host is PayHistoryActivity, and ParkingGetInvoiceActivity opens with the id
 * that came back.
 */
package com.privomex.parking.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.activity.History.ParkingGetInvoiceActivity;
import com.privomex.parking.activity.History.PayHistoryActivity;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

/**
 * Confirms the chosen pay records (count and total) and applies for one batch invoice for them.
 * On success the history is reloaded and the new invoice's detail and QR code are opened.
 */
public class HistoryDialog extends Dialog {
    private Activity activity;
    private String title;
    private int count;
    private float total;
    /**
     * The ids are sent unchanged as the request's ids parameter; the dialog neither splits nor
     * checks them.
     */
    private String ids;

    public HistoryDialog(Activity activity, String title, int count, float total, String ids) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.count = count;
        this.total = total;
        this.ids = ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_history_dialog);
        TextView titleView = (TextView) findViewById(R.id.history_dialog_title);
        // A null or empty title falls back to the default heading.
        titleView.setText(TextUtils.isEmpty(title) ? "申请发票" : title);
        ((TextView) findViewById(R.id.history_dialog_message)).setText(String.format("您选择了%d条停车记录，共计￥%s，确定申请发票吗？",
                count, PriceFormatter.formatPrice(Float.toString(total))));
        findViewById(R.id.history_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.history_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyInvoice();
            }
        });
    }

    private void applyInvoice() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ids", ids);
        // The host activity is used for the toasts and for starting the follow-up screen.
        HttpUtil.doGetAsync(activity, ApiUrls.KEYTOP_ADD_BILL_BATCH_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(activity, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                JSONObject res = JSON.parseObject(response);
                // Only resCode "0" counts as success. Any other code shows the server's resMsg and
                // keeps the dialog open, so OK can be pressed again.
                if (!"0".equals(res.getString("resCode"))) {
                    Toast.makeText(activity, res.getString("resMsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, "发票申请成功", Toast.LENGTH_SHORT).show();
                // The dialog is dismissed before the list reloads and the next screen starts.
                dismiss();
                // Only a PayHistoryActivity host is reloaded; any other host keeps its list as it
                // was.
                if (activity instanceof PayHistoryActivity) {
                    ((PayHistoryActivity) activity).reload();
                }
                Intent intent = new Intent(activity, ParkingGetInvoiceActivity.class);
                // The id in the response picks which invoice the detail screen loads.
                intent.putExtra("id", res.getString("id"));
                activity.startActivity(intent);
            }
        });
    }
}
