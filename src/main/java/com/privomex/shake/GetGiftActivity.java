/*
 * Shows one redeemed gift: its name comes from the launching intent, while its voucher number,
 * redemption location, deadline, status badge and QR code come from a POST made on creation.
 * onCreate sets selfActivity, builds the views and reads the intent extras, then starts the
 * request, whose callback fills the views and hides the loading cover. On request failure the
 * cover becomes a tap-to-retry prompt that reruns the same request. A separate button opens
 * ShowActionAddress.
 */
package com.privomex.shake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.RoundBackgrounds;
import com.privomex.parking.utils.ParkingUiHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

/**
 * 兑换礼物
 */
public class GetGiftActivity extends Activity {
    /**
     * Set in onCreate before loadGift, so the request callbacks can use it as their Context.
     */
    private GetGiftActivity selfActivity;
    private TextView goodsNameView;
    private ImageView verifyImg;
    private ImageView useImg;
    private TextView verifyView;
    private TextView limitDateView;
    private TextView usernameView;
    /**
     * Starts as the end_date extra and is replaced by the server's end_time after a successful
     * load.
     */
    private String endDate;
    private TextView lookAddrView;
    private TextView getAddrView;
    private LinearLayout unicomVipLayout;
    private RelativeLayout loadingLayout;
    private String goodsName;
    private String beginDate;
    /**
     * Stays -1 until a successful response; only the value 1 shows unicomVipLayout.
     */
    private int superVip = -1;
    private int offActId;

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int resId) {
        return (T) super.findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewIn(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setContentView(R.layout.activity_get_gift);
        loadingLayout = findView(R.id.loading_rl);
        goodsNameView = findView(R.id.goods_name);
        limitDateView = findView(R.id.limit_date);
        verifyView = findView(R.id.verify);
        usernameView = findView(R.id.username_name);
        useImg = findView(R.id.use_img);
        verifyImg = findView(R.id.verify_img);
        unicomVipLayout = findView(R.id.unicom_vip_layout);
        lookAddrView = findView(R.id.lookaddr);
        getAddrView = findView(R.id.get_addr);
        // The status badge starts hidden and the loading cover shown, so no gift details appear
        // until loadGift answers.
        useImg.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        RoundBackgrounds.applyRoundStyle(lookAddrView);
        // Prefers the nickname and falls back to the username when the nickname is null or empty.
        if (!TextUtils.isEmpty(UserUtil.getNickName(this))) {
            usernameView.setText(UserUtil.getNickName(this));
        } else {
            usernameView.setText(UserUtil.getUserName(this));
        }

        goodsName = getIntent().getStringExtra("goods_name");
        beginDate = getIntent().getStringExtra("begin_date");
        endDate = getIntent().getStringExtra("end_date");
        // Defaults to 0 when the extra is absent, and that 0 is then sent as off_act_id.
        offActId = getIntent().getIntExtra("off_act_id", 0);
        goodsNameView.setText(goodsName);

        lookAddrView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openAddressList();
            }
        });
        findViewById(R.id.back_img).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    
    /**
     * 兑换码
     */
    private void loadGift() {
        // Sends off_act_id as a form field, turned into text by string concatenation.
        RequestBody body = new FormEncodingBuilder()
                .add("off_act_id", "" + offActId)
                .build();
        HttpUtil.doPostAsync(selfActivity, ApiUrls.INFO_TO_CODE_URL, body, new App.ResultCallback() {
            
            @Override
            public void onRequestFailed(Request request, IOException e) {
                showLoadError();
            }
            @Override
            public void onResponse2(String data) {
                // The cover is hidden on any response, including a nonzero result, which only
                // shows the server's msg in a toast.
                loadingLayout.setVisibility(View.GONE);
                JSONObject jso = JSON.parseObject(data);
                // A result of 0 means success for this request.
                if (jso.getIntValue("result") == 0) {
                    JSONObject jd = jso.getJSONObject("data");
                    endDate = jd.getString("end_time");
                    int status = jd.getIntValue("status");
                    superVip = jd.getIntValue("super_vip");
                    String key = jd.getString("content");
                    getAddrView.setText("兑换地址：" + jd.getString("exchangeLocation"));
                    verifyView.setText("券号：" + jd.getString("verifyCode"));
                    String limitDate = String.format("兑换日期：%s前领取", endDate);
                    limitDateView.setText(limitDate);
                    // Status 20 and status 0 each show their own badge image and 10 hides the
                    // badge; any other status leaves the badge as it was, which after the first
                    // load is hidden.
                    if (status == 20) {
                        useImg.setVisibility(View.VISIBLE);
                        useImg.setImageResource(R.drawable.gift_use);
                    }
                    else if (status == 0) {
                        useImg.setVisibility(View.VISIBLE);
                        useImg.setImageResource(R.drawable.gift_out_date);
                    }
                    else if (status == 10) {
                        useImg.setVisibility(View.GONE);
                    }
                    // The QR code encodes a URL made from BASE_URL and the content value, drawn at
                    // 400 by 400 pixels; if encoding throws, the image stays empty.
                    String intentUrl = ApiUrls.BASE_URL + "/getQRCode.htm?content=" + key;
                    try {
                        Bitmap qrbmp = ParkingUiHelper.createQrCode(intentUrl, 400, 400);
                        verifyImg.setImageBitmap(qrbmp);
                    } catch (WriterException e2) {
                        e2.printStackTrace();
                    }
                    if (superVip == 1) {
                        unicomVipLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        unicomVipLayout.setVisibility(View.GONE);
                    }

                }
                else {
                    Toast.makeText(selfActivity, jso.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens ShowActionAddress with no extras.
     */
    private void openAddressList() {
        Intent intent = new Intent(this, ShowActionAddress.class);
        startActivity(intent);
    }

    /**
     * 显示加载错误提示
     */
    private void showLoadError() {
        // Reuses the loading cover as an error prompt: the spinner is hidden and the cover becomes
        // clickable.
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tipText = (TextView) loadingLayout.findViewById(R.id.loading_tip);
        final ProgressBar progressBar = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.INVISIBLE);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                tipText.setText("  Loading...");
                loadGift();
                // The handler removes itself once a retry starts, so repeated taps cannot start
                // parallel requests; a further failure installs it again.
                loadingLayout.setOnClickListener(null);
            }
        });
        // Network type 2 selects the poor-connection message; any other value selects the
        // server-failure message.
        String tip = NetworkUtil.getNetworkType(this) == 2 ? "网络不给力哦，请检查网络连接.点击重试." : "连接服务器失败.点击重试..";
        tipText.setText(tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfActivity = this;
        initViews();
        loadGift();

    }

}
