/*
 * Lets the user choose how to pay a parking fee. It shows the car number, start time, duration and
 * amount taken from Intent extras. Two checkboxes form an Alipay-or-WeChat choice with exactly one
 * checked. A pay tap is debounced for 1500 ms through isPaying. If Alipay is checked and
 * installed, payStatus is set to 0 and an AlipayPayActivity is constructed; otherwise payStatus
 * becomes 1. Because payStatus is static, onResume can read it after the user returns and ask
 * WeChatPayHelper to show the result.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ActivityUtil;
import com.privomex.parking.base.acivity.AlipayPayActivity;
import com.privomex.parking.base.acivity.WeChatPayHelper;
import com.privomex.parking.utils.ParkingUiHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PayTypeActivity extends Activity implements View.OnClickListener {
    private Context context;

    /**
     * Starts at -1 and changes only on a pay tap; being static, it keeps its value across
     * instances in the same process.
     */
    public static int payStatus = -1;   // 0支付宝支付 1 微信支付

    private CheckBox wechatPayBox = null;
    private CheckBox alipayBox = null;

    private Button payButton;

    /**
     * These four values come from Intent extras whose keys match the TextView ids they fill; each
     * is null when its extra is absent.
     */
    private String carNum;
    private String startTime;
    private String useTime;
    private String payNum;

    private LinearLayout payInfoLayout;

    /**
     * When true, the detail panel is visible; togglePayInfo keeps this flag and the panel's
     * visibility in step.
     */
    private boolean isPayInfoShown = false;
    /**
     * Set on an accepted pay tap and cleared 1500 ms later on a Timer thread, so quick repeat taps
     * are ignored.
     */
    private boolean isPaying = false;

    private TextView lookPayInfoButton;
    private WeChatPayHelper payHelper;

    private void initViews() {
        setContentView(R.layout.parking_pay_detail_layout);

        findViewById(R.id.back_img).setOnClickListener(this);

        lookPayInfoButton = (TextView) findViewById(R.id._look_for_payinfo_bt);
        lookPayInfoButton.setOnClickListener(this);
        payInfoLayout = (LinearLayout) findViewById(R.id._payinfo_layout);
        if (!isPayInfoShown) {
            payInfoLayout.setVisibility(View.GONE);
        }

        ParkingUiHelper.setTextViewText(this, R.id._car_num, carNum);
        ParkingUiHelper.setTextViewText(this, R.id._parking_start_time, startTime);
        ParkingUiHelper.setTextViewText(this, R.id._parking_use_time, useTime);

        // The same payNum fills both the amount field and the actual-paid field.
        ParkingUiHelper.setTextViewText(this, R.id._paynum_tv, payNum);
        ParkingUiHelper.setTextViewText(this, R.id._real_paynum_tv, payNum);

        payButton = (Button) findViewById(R.id._now_pay);
        payButton.setOnClickListener(this);

        alipayBox = (CheckBox) this.findViewById(R.id.alipay);
        wechatPayBox = (CheckBox) this.findViewById(R.id.mmpay);
        // Each listener forces the other box to the opposite state, so tapping either box flips
        // the choice. For example, checking WeChat while Alipay is checked makes the WeChat
        // listener clear Alipay. Alipay's listener then sets WeChat true and Alipay false, which
        // changes nothing, so no further callbacks fire and the chain stops.
        alipayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayBox.setChecked(true);
                    wechatPayBox.setChecked(false);
                } else {
                    alipayBox.setChecked(false);
                    wechatPayBox.setChecked(true);
                }
            }
        });

        wechatPayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayBox.setChecked(false);
                    wechatPayBox.setChecked(true);
                } else {
                    alipayBox.setChecked(true);
                    wechatPayBox.setChecked(false);
                }
            }
        });

        // Alipay is selected at start; its listener also clears WeChat.
        alipayBox.setChecked(true);
        wechatPayBox.setChecked(false);
    }

    private void togglePayInfo() {
        if (!isPayInfoShown) {
            isPayInfoShown = true;
            payInfoLayout.setVisibility(View.VISIBLE);
        } else {
            isPayInfoShown = false;
            payInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back reopens PaymentActivity with the car number as "searchno" and then finishes
            // this screen, instead of just closing.
            case R.id.back_img: {
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("searchno", carNum);
                startActivity(intent);
                finish();
            }
            break;
            case R.id._look_for_payinfo_bt:
                togglePayInfo();
                break;
            case R.id._now_pay: {
                if (isPaying) {
                    break;
                }
                // Each accepted tap creates a new Timer with its own thread to clear isPaying
                // after 1500 ms.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isPaying = false;
                    }
                }, 1500);
                // The flag is set before the install check, so after the "not installed" dialog,
                // taps are still blocked for the 1500 ms window.
                isPaying = true;
                if (alipayBox.isChecked()) {
                    String AlipayPackageName = "com.eg.android.AlipayGphone";
                    // If the Alipay app is missing, a dialog is shown and the switch is left with
                    // payStatus unchanged.
                    if (!ActivityUtil.isAppInstalled(context, AlipayPackageName)) {
                        DialogHelper.showDialog(context, "提示", "检查到你的设备没有安装支付宝客户端，请先安装支付宝客户端.", "确定", null);
                        break;
                    }
                    payStatus = 0;
                    new AlipayPayActivity(this, 0);
                } else {
                    // The WeChat path only records 1 here; onResume acts on that value when the
                    // activity comes back to the foreground.
                    payStatus = 1;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        Intent intent = getIntent();
        carNum = intent.getStringExtra("_car_num");
        startTime = intent.getStringExtra("_parking_start_time");
        useTime = intent.getStringExtra("_parking_use_time");
        payNum = intent.getStringExtra("_paynum_tv");

        // Created once per instance with this activity and 1, and kept for onResume to show the
        // pay result.
        payHelper = new WeChatPayHelper(this, 1);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // payStatus is static, so a 1 left by an earlier instance also triggers showPayResult on
        // this instance's first resume.
        if (payStatus == 1) {
            if (payHelper != null) {
                payHelper.showPayResult();
            }
        }
    }
}
