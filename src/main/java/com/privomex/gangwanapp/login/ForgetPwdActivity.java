/*
 * Lets a user reset a forgotten password by phone number in two requests. Tapping the send-code
 * button shows a progress dialog and fetches an encrypted key with a plain GET. It decrypts the
 * key into verifyKey, then posts the phone and key to the SMS endpoint. A reply of "100" disables
 * that button and starts a one-second countdown on it. Tapping submit checks the phone, the code,
 * both passwords and that verifyKey is set, then posts phone, password and code to the reset
 * endpoint; the progress dialog opened in onClick has to be dismissed on each of these paths.
 */
package com.privomex.gangwanapp.login;

import android.app.Activity;
import android.content.DialogInterface;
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

public class ForgetPwdActivity extends Activity implements View.OnClickListener {
    private ImageView backImageView;
    private EditText phoneEdit, codeEdit, passwordEdit, confirmPasswordEdit;
    /**
     * Plain-text key from the key request; it stays null until a key response has been decrypted,
     * and resetPassword refuses to submit while it is null.
     */
    private String verifyKey;
    private Button submitButton, sendCodeButton;
    private Timer countdownTimer;
    /**
     * Seconds left on the resend countdown; each tick shows the value and then decrements it, and
     * it is put back to 100 once it reaches zero.
     */
    private int countdownSeconds = 100;
    /**
     * Created in initViews; onClick shows it before each request, and the validation exits and
     * request callbacks dismiss it.
     */
    private DialogHelper loadingDialog = null;

    private void initViews() {
        loadingDialog = new DialogHelper(this);
        backImageView = (ImageView) findViewById(R.id.back_img);
        phoneEdit = (EditText) findViewById(R.id.longin_phone);
        codeEdit = (EditText) findViewById(R.id.yzm_et);
        passwordEdit = (EditText) findViewById(R.id.longin_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.longin_pwd1);
        submitButton = (Button) findViewById(R.id.login_btn);
        sendCodeButton = (Button) findViewById(R.id.send_verfy_btn);


        submitButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }
    /**
     * 请求验证key
     */
    private void requestVerifyKey() {
        // onClick has already shown the dialog, so this early return must dismiss it too.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            Toast.makeText(ForgetPwdActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
            return;
        }
        Request request = new Request.Builder()
                .url(ApiUrls.VERIFY_KEY_URL)
                .build();
        // OkHttp delivers enqueue callbacks off the main thread, so the toast and dialog calls
        // below are posted with runOnUiThread.
        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismissProgress();
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        // Expects a body shaped like {"data":{"key":...}}; without a data object
                        // the chained call throws, and the catch below dismisses the dialog.
                        JSONObject json = JSON.parseObject(response.body().string());
                        String encryKey = json.getJSONObject("data").getString("key");
                        // The key is stored in the field first because sendSmsCode reads verifyKey
                        // for its form body; sendSmsCode is then called from the OkHttp callback
                        // thread.
                        verifyKey = CryptoUtils.decrypt(encryKey);
                        /**
                         * 请求到数据，发送短信的操作
                         */
                        sendSmsCode();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
                                loadingDialog.dismissProgress();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismissProgress();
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
        // The phone is sent as typed here, whereas resetPassword trims it.
        String phone = phoneEdit.getText().toString();
        RequestBody body = new FormEncodingBuilder()
                .add("type", "mobile_vetify_code")
                .add("mobile", phone)
                .add("verifykey", verifyKey)
                .build();
        HttpUtil.doPostAsync(this, ApiUrls.REGISTER_SMS_URL, body, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
            }

            @Override
            public void onResponse2(String response) {
                try {
                    // Success is judged by the raw response text being exactly "100", not by a
                    // parsed JSON field.
                    if ("100".equals(response)) {
                        Toast.makeText(ForgetPwdActivity.this, "短信验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText("");
                        // Ticks start at once and repeat every 1000 ms on the Timer's own thread,
                        // so each button update is posted to the UI thread.
                        countdownTimer = new Timer();
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Example: the first tick shows 100 and leaves 99. After the tick
                                // that shows 1 the value is 0, so the next tick restores the
                                // button, resets the counter to 100 and cancels the timer, about
                                // 101 seconds after the start.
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
                                            // Post-decrement: the label shows the current value,
                                            // and the field drops by one afterwards.
                                            sendCodeButton.setText("" + countdownSeconds-- + "");
                                        }
                                    });
                                }
                            }
                        }, 0, 1000);

                    } else {
                        Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the success branch, the other branch and any caught exception alike,
                // closing the dialog opened in onClick.
                loadingDialog.dismissProgress();
            }
        });
    }
    //提交到服务端

    private void resetPassword(){
        // Phone and both passwords are trimmed before they are checked and sent, so a password of
        // only spaces counts as empty; the code is sent as typed.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String passwordConfirm = confirmPasswordEdit.getText().toString().trim();
        String verifyCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(ForgetPwdActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
            return;
        }
        // A null verifyKey means no key request has succeeded since this activity was created;
        // submission also needs a non-empty code.
        if (verifyKey == null || TextUtils.isEmpty(codeEdit.getText().toString())) {
            Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
            return;
        }
        if (TextUtils.isEmpty(passwordConfirm)) {
            Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
            return;
        }
        // The comparison uses the trimmed values, so "abc" and " abc " count as matching.
        if (!password.equals(passwordConfirm)) {
            Toast.makeText(ForgetPwdActivity.this, "两次密码输入不一致.", Toast.LENGTH_SHORT).show();
            loadingDialog.dismissProgress();
            return;
        }
        // verifyKey is only checked above and is not sent; the server receives the phone, password
        // and code.
        RequestBody body = new FormEncodingBuilder()
                .add("mobile", phone )
                .add("password", password)
                .add("code", verifyCode )
                .build();
        HttpUtil.doPostAsync(ForgetPwdActivity.this , ApiUrls.FIND_PWD_URL , body , new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
            }

            @Override
            public void onResponse2(String response) {
                try {
                    Log.d("", "doPostAsync body== " + response);
                    JSONObject jsonObject = JSON.parseObject(response);
                    int result = jsonObject.getIntValue("result");
                    // A result of 0 means success here, and the dialog's button callback closes
                    // the activity. Any other result shows the server's msg and keeps the screen
                    // open.
                    if (result == 0) {
                        DialogHelper.showDialog(ForgetPwdActivity.this, "", "", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ForgetPwdActivity.this.finish();
                            }
                        });
                    } else {
                        DialogHelper.showDialog(ForgetPwdActivity.this, "", jsonObject.getString("msg"), "", null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ForgetPwdActivity.this, "", Toast.LENGTH_SHORT).show();
                }
                // Dismissed whether parsing succeeded or threw.
                loadingDialog.dismissProgress();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.login_btn:
                // The dialog opens before validation; resetPassword and its callbacks are
                // responsible for closing it.
                loadingDialog.showProgress("");
                resetPassword();
                break;
            case R.id.send_verfy_btn:
                // Same order for the code request: show first, then requestVerifyKey or the SMS
                // callback closes it.
                loadingDialog.showProgress("");
                requestVerifyKey();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();

    }
}
