/*
 * Lets the user pay a parking order. It shows the amount and order number from the launching
 * intent and offers two mutually exclusive payment rows. The pay button hands orderNo and payable
 * either to a new AlipayPayActivity or to the WeChatPayHelper. The static payType records which
 * path was last started, so onResume can ask the helper for its result when the user comes back
 * from path 1. loadOrderInfo fetches the order again by plate number and user name, rewrites
 * orderNo, payable and the intent extras, and can restart the chosen payment. Clicks reach onClick
 * through the xUtils injection done in initView.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.util.ActivityUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.parking.base.acivity.AlipayPayActivity;
import com.privomex.parking.base.acivity.WeChatPayHelper;
import com.privomex.parking.entity.OrderInfo;
import com.privomex.parking.utils.SgLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PayTypeSelectActivity extends Activity implements View.OnClickListener{

    protected static final String logTag = "sggw PayTypeSelectActivity ";

    private Context activityContext;

    //我的车牌号
    private String carPlateNum;

    //进入停车场的时间
    private String parkingStartTime;
    //停车时长
    private String parkingUseTime;

    /**
     * Amount as text. onCreate sets it from the intent and loadOrderInfo replaces it. It is shown
     * with a currency suffix and passed as it is to both payment paths.
     */
    public String payable;
    private String orderNo;

    @ViewInject(R.id.account_payable_tv)
    private TextView accountPayableTv;
    @ViewInject(R.id.ship_account_tv)
    private TextView shipAccountTv;
    @ViewInject(R.id.pay_btn)
    private Button payBtn;
    @ViewInject(R.id.tgq_btn)
    private Button tgqBtn;
    @ViewInject(R.id.llt_04)
    private LinearLayout orderDetailLayout;
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.costomer_service_btn)
    private ImageButton customerServiceBtn;
    @ViewInject(R.id.fresh_btn)
    private ImageButton refreshBtn;
    @ViewInject(R.id.copy_tv)
    private TextView copyOrderNoTv;
    @ViewInject(R.id.order_no_tv)
    private TextView orderNoTv;
    @ViewInject(R.id._look_for_payinfo_bt)
    private TextView payInfoBtn;
    private DialogHelper loadingDialog;
    /**
     * Debounce flag for the pay button. A tap sets it, and a Timer thread clears it 1500 ms later.
     */
    private boolean payInProgress = false;
    private boolean detailExpanded = false;

    private Button extraButton;

    /**
     * Static, so it outlives this instance and every instance shares it. It is -1 until a pay tap,
     * 0 after the payWithAlipay path and 1 after the wxPayHelper path. onResume and loadOrderInfo
     * branch on it.
     */
    public static int payType = -1;

    private CheckBox alipayCheck = null;
    private CheckBox wxPayCheck = null;
    private RelativeLayout alipayRow = null;
    private RelativeLayout wxPayRow = null;

    private WeChatPayHelper wxPayHelper;

    private void initView(){
        setContentView(R.layout.parking_pay_type_layout);
        ViewUtils.inject(this);
        loadingDialog = new DialogHelper(this);

        alipayCheck = (CheckBox) findViewById(R.id.cb1);
        wxPayCheck = (CheckBox) findViewById(R.id.cb2);
        alipayRow = (RelativeLayout) findViewById(R.id.alipay_rl);
        wxPayRow = (RelativeLayout) findViewById(R.id.wx_rl);

        alipayCheck.setChecked(true);

        accountPayableTv.setText(payable + "元");
        orderNoTv.setText(orderNo);
    }

    /**
     * Fetches the order for carPlateNum and the stored user name. resCode 1 only shows resMsg; any
     * other code reads the first element of the order array. The new orderNo and payable are also
     * written into getIntent(), so later reads of those extras see them. With payAfterLoad,
     * payType 0 starts payWithAlipay and any other value, including -1, goes to retryWxPay. The
     * progress dialog is dismissed on failure and after either response branch.
     */
    private void loadOrderInfo(final boolean payAfterLoad){
        String url = ApiUrls.KEYTOP_PARKING_PAYMENT_INFO_URL;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("plateNo", carPlateNum);
        paramsMap.put("userName", UserUtil.getUserName(getApplicationContext()));
        HttpUtil.doGetAsync(this, url, paramsMap, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(activityContext, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                loadingDialog.dismissProgress();
            }

            @Override
            public void onResponse2(String response) {
                JSONObject jobject = JSON.parseObject(response);
                SgLog.logPair(logTag, "searchDetailCarInfo url " + ApiUrls.KEYTOP_PARKING_PAYMENT_INFO_URL);
                SgLog.logPair(logTag, "searchDetailCarInfo " + response);
                if (jobject.getIntValue("resCode") == 1) {
                    Toast.makeText(activityContext, jobject.getString("resMsg"), Toast.LENGTH_SHORT).show();
                } else {
                    OrderInfo oi = JSON.parseObject(jobject.getJSONArray("order").getJSONObject(0).toJSONString(), OrderInfo.class);
                    SgLog.logPair(logTag, "searchDetailCarInfo " + oi.delayTime);
                    SgLog.logPair(logTag, "searchDetailCarInfo " + oi.payable);

                    Intent intent = getIntent();
                    orderNo = oi.orderNo;
                    payable = oi.payable;

                    intent.putExtra("_paynum_tv", payable);
                    intent.putExtra("_orderno", orderNo);

                    accountPayableTv.setText(payable + "元");
                    orderNoTv.setText(orderNo);

                    if (payAfterLoad) {
                        if (payType == 0)
                            payWithAlipay();
                        else
                            wxPayHelper.retryWxPay(orderNo, payable);
                    }
                }
                loadingDialog.dismissProgress();
            }
        });
    }

    /**
     * Flips detailExpanded and shows or removes the order detail layout. GONE also gives up the
     * layout's space.
     */
    private void toggleDetail(){
        if (!detailExpanded){
            detailExpanded = true;
            orderDetailLayout.setVisibility(View.VISIBLE);
        }else{
            detailExpanded = false;
            orderDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh AlipayPayActivity with this activity and 0 for each payment, then submits the
     * current orderNo and payable.
     */
    private void payWithAlipay(){
        AlipayPayActivity alipayActivity = new AlipayPayActivity(this, 0);
        alipayActivity.submitOrder(true, orderNo, payable);
    }

    @OnClick({R.id.back_img, R.id.costomer_service_btn, R.id.fresh_btn, R.id.copy_tv, R.id._look_for_payinfo_bt,
            R.id.alipay_rl, R.id.wx_rl, R.id.pay_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // Goes back by starting PaymentActivity with the plate number under searchno and
                // finishing this activity, rather than popping the back stack.
                Intent back_intent = new Intent(PayTypeSelectActivity.this, PaymentActivity.class);
                back_intent.putExtra("searchno", carPlateNum);
                PayTypeSelectActivity.this.startActivity(back_intent);
                PayTypeSelectActivity.this.finish();
                break;
            case R.id.copy_tv:
                // Puts orderNo on the system clipboard through the older text-only clipboard API.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(orderNo);
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id._look_for_payinfo_bt:
                toggleDetail();
                break;
            case R.id.costomer_service_btn:
                // Opens the chat page in the in-app WebViewActivity, with a title and zoom turned
                // off.
                Intent browserView = new Intent(activityContext, WebViewActivity.class);
                browserView.putExtra("url", "http://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&enterurl=APP%E5%92%A8%E8%AF%A2");
                browserView.putExtra("title", "客服");
                browserView.putExtra("iszoom", false);
                startActivityForResult(browserView, 0);
                break;
            // Shows the progress dialog first; loadOrderInfo dismisses it. false means only the
            // display and extras are refreshed and no payment starts.
            case R.id.fresh_btn:
                loadingDialog.showProgress("正在刷新，请稍等.");
                loadOrderInfo(false);
                break;
            // The two rows act as radio buttons: each checks its own box and clears the other. The
            // pay button reads only alipayCheck.
            case R.id.alipay_rl:
                alipayCheck.setChecked(true);
                wxPayCheck.setChecked(false);
                break;
            case R.id.wx_rl:
                alipayCheck.setChecked(false);
                wxPayCheck.setChecked(true);
                break;
            // Taps within 1500 ms of an accepted tap are ignored. A tap at 0 ms sets the flag, a
            // tap at 800 ms does nothing, and a tap at 1600 ms is accepted after the timer has
            // cleared the flag. The flag is set before the checks, so a tap stopped by the
            // missing-app dialog still blocks further taps for 1500 ms.
            case R.id.pay_btn:
                if (!payInProgress){
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            payInProgress = false;
                        }
                    }, 1500);
                    payInProgress = true;
                    if(alipayCheck.isChecked()){
                        // Looks up the payment client by package name. If it is absent, a dialog
                        // is shown and no payment starts.
                        boolean isPaySoftInstalled = ActivityUtil.isAppInstalled(activityContext, "com.eg.android.AlipayGphone");
                        if (!isPaySoftInstalled){
                            DialogHelper.showDialog(activityContext, "提示",
                            "检查到你的设备没有安装支付宝客户端，请先安装支付宝客户端.",
                                    "确定",null);
                            return;
                        }
                        payType = 0;
                        payWithAlipay();
                    }else{
                        payType = 1;
                        wxPayHelper.retryWxPay(orderNo, payable);
                    }
                }
                break;
        }
    }

    /**
     * Reads the plate number, times, amount and order number from the intent extras before
     * initView, which displays payable and orderNo. wxPayHelper is created before the views, so it
     * exists before any click.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activityContext = this;

        Intent intent = getIntent();
        carPlateNum = intent.getStringExtra("_car_num");
        parkingStartTime = intent.getStringExtra("_parking_start_time");
        parkingUseTime = intent.getStringExtra("_parking_use_time");
        payable = intent.getStringExtra("_paynum_tv");
        orderNo = intent.getStringExtra("_orderno");

        wxPayHelper = new WeChatPayHelper(this, 1);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after path 1 has been started does a return here ask wxPayHelper to show the
        // payment result. Because payType is static, this also fires in a later instance until
        // payType changes.
        if (payType == 1 && wxPayHelper != null)
            wxPayHelper.showPayResult();
    }
}
