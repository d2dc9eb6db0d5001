/*
 * Binds a phone number to the account using a verification code. The send-code button fetches and
 * decrypts a key into verifyKey, then posts the phone and key to the mobile SMS endpoint. A JSON
 * result of 1 starts a one-second countdown on that button, after cancelling any earlier timer.
 * The bind button posts the phone and typed code to the set-mobile endpoint; on result 1 it
 * returns RESULT_OK to the caller and finishes, while the back image and the back key return
 * RESULT_CANCELED. onDestroy cancels the countdown so that no ticks outlive the screen.
 */
package com.privomex.gangwanapp.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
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
 * 手机号绑定界面
 */
public class LoginBindPhoneActivity extends Activity implements View.OnClickListener {
    private ImageView backImageView;
    private EditText phoneEdit, codeEdit;
    private Button bindButton, sendCodeButton;
    /**
     * Decrypted key from the key request; it is null until that request succeeds and is read by
     * sendSmsCode for its form body.
     */
    private String verifyKey;
    private Timer countdownTimer;
    /**
     * Seconds left on the resend countdown, reset to 100 before each new timer starts and again
     * when it runs out.
     */
    private int countdownSeconds = 100;
    /**
     * Set to this activity in onCreate before initViews; the toasts and dialogs below use it as
     * their Context.
     */
    private Context context = null;
    private DialogHelper loadingDialog = null;
    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.back_img);
        phoneEdit = (EditText) findViewById(R.id.longin_phone);
        codeEdit = (EditText) findViewById(R.id.yzm_et);
        bindButton = (Button) findViewById(R.id.login_btn);
        sendCodeButton = (Button) findViewById(R.id.send_verfy_btn);
        bindButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    /**
     * 请求验证key
     */
    private void requestVerifyKey() {
        // Only emptiness is checked; any non-empty text goes on to the key request.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        Request request = new Request.Builder()
                .url(ApiUrls.VERIFY_KEY_URL)
                .build();
        // Callbacks arrive on an OkHttp background thread, so the toasts are posted with
        // runOnUiThread; a successful key response chains straight into sendSmsCode from that
        // thread.
        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject json = JSON.parseObject(response.body().string());
                        String encryKey = json.getJSONObject("data").getString("key");
                        // A body without a data object makes this chain throw, and the catch turns
                        // that into a toast.
                        verifyKey = CryptoUtils.decrypt(encryKey);
                        /**
                         * 请求到数据，发送短信的操作
                         */
                        sendSmsCode();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 开始发送短信
     */
    private void sendSmsCode() {
        String phone = phoneEdit.getText().toString();
        RequestBody body = new FormEncodingBuilder()
                .add("type", "mobile_vetify_code")
                .add("mobile", phone)
                .add("verifykey", verifyKey)
                .build();
        // onRequestFailed is empty, so a failure of the request itself shows nothing to the user.
        HttpUtil.doPostAsync(this, ApiUrls.MOBILE_SMS_URL, body, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
            }

            @Override
            public void onResponse2(String response) {
                try {
                    JSONObject json = JSON.parseObject(response);
                    // Success here is a parsed JSON result of 1, not a raw response text.
                    if (1 == json.getIntValue("result")) {
                        Toast.makeText(context, "短信验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText("");
                        // Cancelling first keeps an earlier timer from running alongside the new
                        // one, with both driving the same counter.
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        countdownSeconds = 100;
                        countdownTimer = new Timer();
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (countdownSeconds <= 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendCodeButton.setText("");
                                            sendCodeButton.setEnabled(true);
                                            countdownSeconds = 100;
                                            countdownTimer.cancel();
                                            countdownTimer = null;
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows the current value and decrements it
                                            // afterwards: 100, 99, ... 1. After that the counter
                                            // is 0, and the next tick restores the button and
                                            // cancels the timer.
                                            sendCodeButton.setText("" + countdownSeconds-- + "");
                                        }
                                    });
                                }
                            }
                        }, 0, 1000);
                    } else {
                        // Shows the server's msg when present, otherwise the fixed toast.
                        String msg = json.getString("msg");
                        if(!TextUtils.isEmpty(msg)){
                            Toast.makeText(LoginBindPhoneActivity.this , msg ,Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(LoginBindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the phone and code as typed, without trimming or checking for empty values, and
     * without verifyKey.
     */
    private void bindPhone() {
        String mobile = phoneEdit.getText().toString();
        String checkCode = codeEdit.getText().toString();
        RequestBody body = new FormEncodingBuilder()
                .add("mobile", mobile)
                .add("vcode", checkCode)
                .build();
        HttpUtil.doPostAsync(this, ApiUrls.SET_MOBILE_URL, body, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "doGetAsync body== " + response);
                JSONObject json = JSON.parseObject(response);
                // On result 1 the caller receives RESULT_OK before finish. Any other result shows
                // the server's msg in a dialog and keeps the screen open.
                if (json.getIntValue("result") == 1) {//1,设置成功
                    setResult(RESULT_OK);
                    finish();
                    Toast.makeText(context, "绑定手机号成功", Toast.LENGTH_SHORT).show();
                } else {
                    DialogHelper.showDialog(context, "", json.getString("msg"), "", null);
                }
            }
        });
    }

    private void bindPhoneWithOldNumber() {
        String phone =phoneEdit.getText().toString();
        String checkCode = codeEdit.getText().toString();
        // The same typed number is sent as both the new and the old mobile, together with the
        // code.
        RequestBody body = new FormEncodingBuilder()
                .add("mobile", phone)
                .add("mobile_old", phone)
                .add("mobile_verify_code", checkCode)
                .build();
        HttpUtil.doPostAsync(this, ApiUrls.ACCOUNT_MOBILE_SAVE_URL, body, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "doGetAsync body== " + response);
                JSONObject json = JSON.parseObject(response);
                // Success is read as the string "0", a different code from bindPhone's integer 1.
                if ("0".equals(json.getString("result"))) { //0设置成功
                    setResult(RESULT_OK);
                    finish();
                    Toast.makeText(context, "绑定手机号成功", Toast.LENGTH_SHORT).show();
                } else {
                    DialogHelper.showDialog(context, "", json.getString("msg"), "", null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key reports RESULT_CANCELED, so the caller can tell a skipped binding from a
        // successful one.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.login_btn:
                bindPhone();
                break;
            case R.id.send_verfy_btn:
                requestVerifyKey();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_phone);
        context = this;
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from posting button updates after the activity is gone.
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
