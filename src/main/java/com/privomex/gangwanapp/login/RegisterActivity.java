/*
 * Registers a new account by phone number and SMS code. Tapping the send-code button first fetches
 * a verify key from the server and decrypts it into verifyKey. It then posts the phone number with
 * that key to request an SMS; on success a one-second timer counts the button label down before
 * the button can be pressed again. Tapping the register button posts the phone, SMS code, invite
 * code and password, and on success shows a dialog that ends the activity with RESULT_OK. Each
 * request shows the shared loading dialog first, and each outcome dismisses it.
 */
package com.privomex.gangwanapp.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.CryptoUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册代码，只实现了手机短信注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private ImageView backImage; // 返回按钮

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText inviteCodeEdit;
    private TextView agreementText;

    private CheckBox agreeCheckBox;

    private Button loginButton;
    private Button sendCodeButton;
    private String phone;
    /**
     * Decrypted key from the verify-key response; fetchVerifyKey sets it just before calling
     * sendVerifyCode, which sends it as the verifykey form field.
     */
    private String verifyKey;

    /**
     * Non-null only while the resend countdown runs; the reset runnable and onDestroy both cancel
     * it and set it back to null.
     */
    private Timer countdownTimer;

    /**
     * Created in initViews and shared by every request path: onClick shows it, and each branch of
     * the request methods dismisses it.
     */
    private DialogHelper loadingDialog = null; // loading框框

    /**
     * Seconds left before the send-code button is re-enabled; it is decremented once per tick and
     * restored to 100 when the countdown ends.
     */
    private int countdown = 100; // 短信验证码重发时倒计时

    /**
     * 初始化控件
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_img);

        phoneEdit = (EditText) findViewById(R.id.longin_phone); // 手机号码；
        codeEdit = (EditText) findViewById(R.id.yzm_et); // 验证码；

        passwordEdit = (EditText) findViewById(R.id.longin_pwd); // 密码
        inviteCodeEdit = (EditText) findViewById(R.id.longin_pwd1); // 邀请码

        loginButton = (Button) findViewById(R.id.login_btn);
        sendCodeButton = (Button) findViewById(R.id.send_verfy_btn);
        agreementText = (TextView) findViewById(R.id.xieyi_tv); // 用户服务协议
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_cb); // 同意用户服务协议

        // 声明返回及登录事件
        backImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // The launching Intent may carry a "phone" extra; when it is non-empty, the phone field
        // starts filled with it.
        phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }

        loadingDialog = new DialogHelper(this);
    }

    /**
     * 获取验证随机码
     */
    private void fetchVerifyKey() {
        // An empty phone stops here with a toast, so the loading dialog shown by onClick must be
        // dismissed on this path as well.
        final String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
        } else {
            Request request = new Request.Builder().url(ApiUrls.VERIFY_KEY_URL).build();

            App.getOkHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(RegisterActivity.this, "连接服务器失败，请重试.", Toast.LENGTH_SHORT)
                                    .show();
                            loadingDialog.dismissProgress();
                        }
                    });

                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (response.isSuccessful()) {
                            // Expects a body shaped like {"data":{"key":...}}; a missing data
                            // object or key throws and falls into the catch below, which reports a
                            // connection failure.
                            JSONObject json = JSON.parseObject(response.body().string());
                            String dataStr = json.getJSONObject("data").getString("key");
                            String data = CryptoUtils.decrypt(dataStr);

                            verifyKey = data;
                            // The SMS request needs verifyKey, so it starts only after the key has
                            // been decrypted; it is called from this HTTP callback, not through
                            // runOnUiThread.
                            sendVerifyCode();
                        } else {
                            // On an unsuccessful status the body is closed without being read, so
                            // the connection is released.
                            response.body().close();
                            RegisterActivity.this.runOnUiThread(new Runnable() {

                                public void run() {
                                    Toast.makeText(RegisterActivity.this, "连接服务器失败，请重试.",
                                            Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismissProgress();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(RegisterActivity.this, "连接服务器失败，请重试.", Toast.LENGTH_SHORT)
                                        .show();
                                loadingDialog.dismissProgress();
                            }
                        });
                    }

                }
            });
        }

    }

    /**
     * 发送手机短信验证码
     */
    private void sendVerifyCode() {
        final String phone = phoneEdit.getText().toString();

        // The phone is read from the field again rather than passed in from fetchVerifyKey, so the
        // number sent is whatever the field holds at this moment.
        final RequestBody requestBody = new FormEncodingBuilder()
                .add("type", "mobile_vetify_code").add("mobile", phone)
                .add("verifykey", verifyKey).build();
        HttpUtil.doPostAsync(RegisterActivity.this, ApiUrls.MOBILE_SMS_URL, requestBody,
                new App.ResultCallback() {

                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        loadingDialog.dismissProgress();
                    }

                    @Override
                    public void onResponse2(String body) {
                        try {
                            JSONObject json = JSON.parseObject(body);
                            int result = json.getIntValue("result");
                            // Only a result of 1 counts as sent; any other value shows the
                            // server's "msg" text, or the generic failure toast when that text is
                            // empty.
                            if (1 == result) {
                                Toast.makeText(RegisterActivity.this, "短信验证码已经发送,请注意查收",
                                        Toast.LENGTH_SHORT).show();

                                sendCodeButton.setEnabled(false); // 设置不可点击
                                // The label is set to 100 at once. The first tick, at delay 0,
                                // posts the same 100 and decrements the count to 99, so the user
                                // sees 100, 99 … down to 1, one step per second.
                                sendCodeButton.setText("重新发送" + 100 + "s");
                                countdownTimer = new Timer(); // 设置定时器
                                countdownTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        // This check runs on the timer thread, while the decrement
                                        // happens in the posted UI runnable. Once a tick sees
                                        // zero, the label and count are reset and the timer is
                                        // cancelled, which makes the button usable again.
                                        if (countdown <= 0) {
                                            RegisterActivity.this.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    sendCodeButton.setText("发送验证码");
                                                    sendCodeButton.setEnabled(true); // 设置可点击
                                                    countdown = 100;
                                                    if (countdownTimer != null) {
                                                        countdownTimer.cancel();
                                                    }
                                                    countdownTimer = null;
                                                }
                                            });
                                        } else {
                                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The post-decrement shows the current value and
                                                    // then lowers it by one.
                                                    sendCodeButton.setText("重新发送" + (countdown--)
                                                            + "s");
                                                }
                                            });
                                        }
                                    }
                                }, 0, 1000);
                            } else {
                                String errorMsg = json.getString("msg");
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    Toast.makeText(RegisterActivity.this, errorMsg,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterActivity.this, "连接服务器失败，请重试.",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, "连接服务器失败，请重试.",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both the success and the failure branches, so the loading
                        // dialog closes whatever the server returned.
                        loadingDialog.dismissProgress();

                    }
                });

    }

    /**
     * 注册用户信息 username=mobile
     */
    private void register() {
        final String phone = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();
        // Only the SMS code and the agreement box are checked here; the phone, password and invite
        // code are sent as typed, with the password and invite code trimmed.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
        } else if (!agreeCheckBox.isChecked()) {// 如果未勾选
            Toast.makeText(RegisterActivity.this, "请同意用户服务协议", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
        } else {

            RequestBody requestBody = new FormEncodingBuilder().add("username", phone)
                    .add("mobileVerifyCode", code).add("regSource", "android")
                    .add("inviteCode", inviteCodeEdit.getText().toString().trim())
                    .add("password", passwordEdit.getText().toString().trim()).build();
            HttpUtil.doPostAsync(RegisterActivity.this, ApiUrls.SIGNIN_SAFE_URL, requestBody,
                    new App.ResultCallback() {

                        @Override
                        public void onRequestFailed(Request request, IOException e) {
                            loadingDialog.dismissProgress();
                        }

                        @Override
                        public void onResponse2(String body) {
                            try {
                                Log.d("gww", "doPostAsync body== " + body);
                                final JSONObject json = JSON.parseObject(body);
                                // Success requires result 1; on failure the dialog text is read
                                // from "message", unlike "msg" in sendVerifyCode.
                                if (json.getIntValue("result") == 1) {
                                    DialogHelper.showDialog(RegisterActivity.this, "提示",
                                            "注册成功,请牢记账号和密码.", "确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    // Reports success to a caller that started this
                                                    // activity for a result, and does so only after the
                                                    // user confirms the dialog.
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                }
                                            });
                                } else {
                                    DialogHelper.showDialog(RegisterActivity.this, "提示",
                                            json.getString("message"), "确定", null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(RegisterActivity.this, "连接服务器失败，请重试.",
                                        Toast.LENGTH_SHORT).show();
                            }

                            loadingDialog.dismissProgress();
                        }
                    });

        }
    }

    /**
     * 页面监听事件
     */
    public void onClick(View v) {
        // Both request buttons show the loading dialog before calling the request methods, which
        // dismiss it on every outcome.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.login_btn:
                loadingDialog.showProgress("正在载入.");
                register();
                break;
            case R.id.send_verfy_btn:
                loadingDialog.showProgress("正在载入.");
                fetchVerifyKey();
                break;
        }
    }

    /**
     * 页面入口，几个子件的初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_regi);
        // initViews looks up views with findViewById, so it must run after setContentView.
        initViews(); // 初始化控件
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no more ticks post updates to the button after the activity
        // is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

}
