/*
 * Collects a return shipment for one order. On create it loads the express companies from the
 * server; tapping the company label opens a pick list of their names, and the submit button posts
 * the order id, the chosen company name and the trimmed waybill number. The companies list starts
 * empty and is replaced only when the server answers with result "0", so the pick list stays empty
 * until then. A progress dialog covers the submit request and is dismissed on either outcome.
 */
package com.privomex.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.ExpressCompany;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 填写退货信息: after the seller agreed to a return (status -31) the buyer names the express
 * company and the waybill number. Extra orderId; answers RESULT_OK once the server took it.
 */
public class RefundStreamActivity extends Activity {

    private String orderId;
    /**
     * Starts as an empty list so the pick dialog can be built before the server has answered.
     */
    private List<ExpressCompany> companies = new ArrayList<>();
    /**
     * Null until the user picks from the dialog; submit refuses to send without it.
     */
    private ExpressCompany selectedCompany;
    private TextView companyView;
    private EditText shipCodeEdit;
    private DialogHelper loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_stream);
        // The order this return belongs to, sent as order_id.
        orderId = getIntent().getStringExtra("orderId");
        loader = new DialogHelper(this);
        // The label also serves as the button that opens the company list.
        companyView = (TextView) findViewById(R.id.to_regi_btn);
        shipCodeEdit = (EditText) findViewById(R.id.evaluate_et);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        companyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanyDialog();
            }
        });
        findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Started from onCreate, so a tap before the answer arrives shows an empty list.
        loadCompanies();
    }

    private void loadCompanies() {
        HttpUtil.doGetAsync(this, ApiUrls.EXPRESS_COMPANY_URL, new HashMap<String, String>(), new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(RefundStreamActivity.this, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // The result field is compared as a string; on any other value the list stays as
                // it was and no message is shown.
                if ("0".equals(jsonObject.getString("result"))) {
                    companies = JSON.parseArray(jsonObject.getString("data"), ExpressCompany.class);
                }
            }
        });
    }

    private void showCompanyDialog() {
        // Names are copied in list order, so the dialog's which index picks the same entry in
        // companies.
        final String[] names = new String[companies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = companies.get(i).company_name;
        }
        new AlertDialog.Builder(this).setTitle("选择物流公司").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCompany = companies.get(which);
                // Shows the chosen name on the label; picking again replaces both the company and
                // the label.
                companyView.setText(names[which]);
            }
        }).show();
    }

    private void submit() {
        // Surrounding spaces are trimmed, so a number made only of spaces counts as empty.
        String shipCode = shipCodeEdit.getText().toString().trim();
        // The company is checked before the number, so only one message shows per tap.
        if (selectedCompany == null) {
            Toast.makeText(this, "请选择物流公司", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(shipCode)) {
            Toast.makeText(this, "请填写物流单号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request and dismissed first in both callbacks.
        loader.showProgress("");
        FormEncodingBuilder body = new FormEncodingBuilder()
                .add("order_id", orderId)
                .add("returnShipCompany", selectedCompany.company_name)
                .add("returnShipCode", shipCode);
        HttpUtil.doPostAsync(this, ApiUrls.KEYTOP_RETURN_GOODS_URL, body.build(), new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loader.dismissProgress();
                Toast.makeText(RefundStreamActivity.this, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String result) {
                loader.dismissProgress();
                JSONObject jsonObject = JSON.parseObject(result);
                // On success the screen closes with RESULT_OK; otherwise the server's msg is shown
                // and the form keeps what was typed.
                if ("0".equals(jsonObject.getString("result"))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(RefundStreamActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
