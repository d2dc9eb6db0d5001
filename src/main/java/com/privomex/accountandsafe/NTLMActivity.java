/*
 * Runs one identity check before a follow-on account screen: the user asks for a code by SMS or
 * e-mail, types it in, and the server confirms it. The "type" intent extra picks the channel for
 * both buttons and the screen opened afterwards; TYPE_MAIL_VERIFY uses e-mail and every other
 * value uses SMS. The SMS path is two chained calls: requestVerifyKey fetches and decrypts a key,
 * then sendPhoneCode posts that key with the number, while the e-mail path posts directly. A
 * successful send locks the send button behind a one-second Timer countdown kept in countdown and
 * countdownTimer, which onDestroy cancels.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.login.BindPhoneActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.CryptoUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.net.CookieManager;
import java.util.Timer;
import java.util.TimerTask;

/**
 * initViews gives each button its own anonymous listener rather than this activity, so the empty
 * onClick below is not reached from those buttons.
 */
public class NTLMActivity extends Activity implements View.OnClickListener {

    private Button sendCodeButton = null;
    private TextView numText = null;
    private TextView headText = null;
    private TextView footerText = null;
    private TextView tipText = null;
    private TextView titleText = null;
    /**
     * Decrypted key written by requestVerifyKey and sent by sendPhoneCode as "verifykey"; it is
     * set only after the key request has succeeded.
     */
    private String verifyKey;
    private EditText codeEdit = null;
    private Context context = null;
    private NTLMActivity activity = null;
    /**
     * Holds the running countdown so a new successful send or onDestroy can cancel it; null when
     * none is running.
     */
    private Timer countdownTimer = null;
    /**
     * Seconds left before the send button is enabled again. The Timer thread checks it and the
     * UI-thread tick runnables decrement it, and it is reset to 100 on each successful send and
     * when the countdown ends.
     */
    private int countdown = 100;

    /**
     * Values of the "type" extra. 1, 3, 4 and 7 only choose the next screen in goNextPage, while 5
     * and 6 also change the code channel and the labels. TYPE_RESERVED (2) has no case of its own
     * and takes the default branches.
     */
    public static final int TYPE_CHANGE_PAY_PWD = 1;
    public static final int TYPE_RESERVED = 2;
    public static final int TYPE_BIND_MAIL = 3;
    public static final int TYPE_PWD_QA = 4;
    public static final int TYPE_BIND_PHONE = 7;
    public static final int TYPE_PHONE_VERIFY = 5;
    public static final int TYPE_MAIL_VERIFY = 6;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Is -1 when the extra is absent, which matches no constant, so the SMS path with the
        // stored phone number applies and goNextPage only finishes.
        type = getIntent().getIntExtra("type", -1);
        // Both fields point to this instance so the anonymous callbacks below can reach it.
        activity = this;
        context = this;

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.ntlm_layout);
        numText = (TextView) findViewById(R.id.num);
        headText = (TextView) findViewById(R.id.head);
        footerText = (TextView) findViewById(R.id.footer);
        tipText = (TextView) findViewById(R.id.tip);
        titleText = (TextView) findViewById(R.id.title);
        codeEdit = (EditText) findViewById(R.id._verifykey_edit);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCodeButton = (Button) findViewById(R.id.send_verfy_btn);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求获取VerifyKey
                if (type == TYPE_PHONE_VERIFY) {
                    requestVerifyKey();
                } else if (type == TYPE_MAIL_VERIFY) {
                    sendMailCode();
                } else {
                    requestVerifyKey();
                }

            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone mode and every non-mail type confirm through verifyPhoneCode, which ends
                // in goNextPage; mail mode uses verifyMailCode, which opens its own next screen.
                if (type == TYPE_PHONE_VERIFY) {
                    verifyPhoneCode();
                } else if (type == TYPE_MAIL_VERIFY) {
                    verifyMailCode();
                } else {
                    verifyPhoneCode();
                }
            }

        });

        // Shows only the last four characters of the number, so "12345678901" displays "8901". The
        // number must have at least four characters or substring throws.
        if (type == TYPE_PHONE_VERIFY) {
            String mobile = getIntent().getStringExtra("phone");
            mobile = mobile.substring(mobile.length() - 4, mobile.length());
            numText.setText(mobile);
        } else if (type == TYPE_MAIL_VERIFY) {
            // 验证邮箱
            titleText.setText("验证邮箱");
            tipText.setText("正确输入邮箱收到的验证码，完成身份验证");
            headText.setText("输入邮箱");
            // In mail mode the "phone" extra carries the mailbox address, and it is shown in full.
            numText.setText(getIntent().getStringExtra("phone"));
            footerText.setText("收到的验证码");

        } else {
            // Without phone mode the number comes from UserUtil.getPhone, and the same
            // four-character rule applies.
            String mobile = UserUtil.getPhone(this);
            mobile = mobile.substring(mobile.length() - 4, mobile.length());
            numText.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the tick task from posting text to the button of a destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Called only after the server reports result 1 for an SMS code. Each type starts its
     * follow-on screen and every path ends in finish(), so this check screen leaves the back
     * stack. The two verify types also call finish inside their case, before the shared call.
     */
    private void goNextPage() {
        switch (type) {
        // 修改支付密码
        case TYPE_CHANGE_PAY_PWD:
            startActivity(new Intent(this, ChaUsrPayPwdActivity.class));
            break;
        // 绑定邮箱
        case TYPE_BIND_MAIL:
            startActivity(new Intent(this, BindUsrMailActivity.class));
            break;
        // 密码问答
        case TYPE_PWD_QA:
            startActivity(new Intent(this, PwdQAActivity.class));
            break;
           //修改登录密码
        case TYPE_PHONE_VERIFY:
            openLoginPwdPage();
            finish();
            break;
        case TYPE_MAIL_VERIFY:
            openLoginPwdPage();
            finish();
            break;
            case TYPE_BIND_PHONE:
                startActivity(new Intent(activity, BindPhoneActivity.class));
                break;

        // TYPE_RESERVED and unknown types open nothing and only close this screen.
        default:
            break;
        }
        finish();
    }

    /**
     * Passes "type" 1 to the login-password screen; it is shared by goNextPage and the mail-mode
     * success path in verifyMailCode.
     */
    private void openLoginPwdPage() {
    	Intent intent = new Intent(this, ChaUsrLoginPwdActivity.class);
    	intent.putExtra("type", 1);
    	startActivity(intent);
    }

    /**
     * Rejects an empty code locally. Otherwise it posts the code with the same number that
     * sendPhoneCode used for this type, and on result 1 continues through goNextPage.
     */
    private void verifyPhoneCode() {
        if (codeEdit.getText().toString().equals("")) {
            Toast.makeText(context, "请填入验证码！", Toast.LENGTH_SHORT).show();
        } else {
            String mobile;
            if (type == TYPE_PHONE_VERIFY) {
                mobile = getIntent().getStringExtra("phone");
            } else {
                mobile = UserUtil.getPhone(this);
            }

            RequestParams rp = new RequestParams();
            rp.addBodyParameter("mobile_verify_code", codeEdit.getText().toString());
            rp.addBodyParameter("mobile", mobile);
            // The cookie string is read from the OkHttp client's CookieManager, whose store is
            // cast to PersistentCookieStore, and is then added by hand to this xUtils request.
            com.privomex.gangwanapp.login.PersistentCookieStore cookieStore = (com.privomex.gangwanapp.login.PersistentCookieStore) ((CookieManager) App.getOkHttpClient().getCookieHandler())
                    .getCookieStore();
            String cookie = cookieStore.getCookieString();
            // Sends App.cookieHeader and the OkHttp store's cookie string together on this xUtils
            // request, joined with ';' into one Cookie header.
            rp.setHeader("Cookie", App.cookieHeader + ";" + cookie);
            App.getHttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.MOBILE_VERIFY_URL, rp, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String s) {
                    Toast.makeText(context, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String body = responseInfo.result;
                    Log.d("bay", "onConfirmEvent body == " + body);
                    JSONObject json = JSON.parseObject(body);
                    // fastjson's getIntValue yields 0 when "result" is missing, so such a reply
                    // counts as a wrong code.
                    int resultCode = json.getIntValue("result");
                    if (resultCode == 1) {
                        goNextPage();
                    } else {
                        Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * First step of the SMS send: fetches the encrypted key, decrypts it with CryptoUtils, stores
     * it in verifyKey, then calls sendPhoneCode. The SMS request is made only from here, so it
     * never goes out before a key has been stored. A failed fetch shows a toast and sends nothing.
     */
    private void requestVerifyKey() {
        App.getHttpUtils().send(HttpRequest.HttpMethod.GET, ApiUrls.VERIFY_KEY_URL, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                Toast.makeText(context, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String body = responseInfo.result;
                JSONObject json = JSON.parseObject(body);
                // The key arrives encrypted under data.key and is decrypted before it is stored.
                String _verifyKey = json.getJSONObject("data").getString("key");
                verifyKey = CryptoUtils.decrypt(_verifyKey);
                sendPhoneCode();
            }
        });
    }

    private void sendPhoneCode() {
        // 发送短信验证码
        RequestParams rp = new RequestParams();
        // Both branches send the same "type" value and key; only the source of the number differs.
        if (type == TYPE_PHONE_VERIFY) {
            rp.addBodyParameter("type", "mobile_vetify_code");
            rp.addBodyParameter("mobile", getIntent().getStringExtra("phone"));
            rp.addBodyParameter("verifykey", verifyKey);
        } else {
            rp.addBodyParameter("type", "mobile_vetify_code");
            rp.addBodyParameter("mobile", UserUtil.getPhone(this));
            rp.addBodyParameter("verifykey", verifyKey);
        }

        App.getHttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.MOBILE_SMS_URL, rp, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                Toast.makeText(context, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String body = responseInfo.result;
                Log.d("gww", "doPostAsync body bindphone== " + body);
                JSONObject json = JSON.parseObject(body);
                int resultCode = json.getIntValue("result");
                if (1 == resultCode) {
                    Toast.makeText(context, "短信验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
                    // Any earlier timer is cancelled first, so a second send cannot run another
                    // timer on top of this one.
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText("重新发送" + 100 + "s");
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    // Tick trace: the label already reads 100. The first run comes at once (delay
                    // 0), shows 100 and moves countdown to 99, and then the count drops by one per
                    // second down to 1. The following tick sees 0, restores the label, enables the
                    // button and drops the timer, about 100 seconds after the send.
                    countdown = 100;
                    countdownTimer = new Timer();
                    countdownTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (countdown <= 0) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendCodeButton.setText("发送验证码");
                                        sendCodeButton.setEnabled(true);
                                        countdown = 100;
                                        // Cancelling inside the final UI runnable stops further
                                        // ticks, and nulling the field lets the next send start
                                        // without an old timer.
                                        countdownTimer.cancel();
                                        countdownTimer = null;
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The post-decrement shows the current value, and the next
                                        // tick sees one less.
                                        sendCodeButton.setText("重新发送" + countdown-- + "s");
                                    }
                                });
                            }
                        }
                    }, 0, 1000);
                } else {
                    // Shows the server's "msg" when present; otherwise it falls back to the
                    // generic connection-failure text.
                    String errorMsg = json.getString("msg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Posts the address through the OkHttp-based HttpUtil, with no key request first. On result 1
     * it starts the same 100-second countdown as sendPhoneCode; otherwise the server's msg is
     * toasted.
     */
    private void sendMailCode() {
        String mail = "";
        if (type == TYPE_MAIL_VERIFY) {
            // Mail mode reads the address from the "phone" extra, the same value initViews
            // displays; other types use UserUtil.getEmail.
            mail = getIntent().getStringExtra("phone");
        } else {
            mail = UserUtil.getEmail(this);
        }
        RequestBody formBody = new FormEncodingBuilder().add("email", mail).build();
        HttpUtil.doPostAsync(this, ApiUrls.SEND_EMAIL_VCODE_URL, formBody, new App.ResultCallback() {
            @Override
            public void onResponse2(String body) {
                Log.d("gww", "doPostAsync body== " + body);
                JSONObject json = JSON.parseObject(body);
                int resultCode = json.getIntValue("result");
                if (resultCode == 1) {
                    Toast.makeText(context, "邮箱验证码已经发送，请登录邮箱查收", Toast.LENGTH_SHORT).show();
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText("重新发送" + 100 + "s");
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    countdown = 100;
                    countdownTimer = new Timer();
                    countdownTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (countdown <= 0) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendCodeButton.setText("发送验证码");
                                        sendCodeButton.setEnabled(true);
                                        countdown = 100;
                                        countdownTimer.cancel();
                                        countdownTimer = null;
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendCodeButton.setText("重新发送" + countdown-- + "s");
                                    }
                                });
                            }
                        }
                    }, 0, 1000);
                } else {
                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailed(Request request, IOException e) {
                // This failure toast is posted through runOnUiThread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Rejects empty input, then posts the address and the code. On result 1, mail mode opens the
     * login-password page and any other type opens BindPhoneActivity, finishing this screen either
     * way, without going through goNextPage.
     */
    private void verifyMailCode() {
        String vcode = codeEdit.getText().toString();
        if (vcode.equals("")) {
            Toast.makeText(context, "请填入验证码", Toast.LENGTH_SHORT).show();
        } else {
            String email = "";
            if (type == TYPE_MAIL_VERIFY) {
                email = getIntent().getStringExtra("phone");
            } else {
                email = UserUtil.getEmail(this);
            }

            RequestBody formBody = new FormEncodingBuilder().add("email", email).add("vcode", vcode).build();
            HttpUtil.doPostAsync(this, ApiUrls.EMAIL_VERIFY_URL, formBody, new App.ResultCallback() {
                @Override
                public void onResponse2(String body) {
                    Log.d("gww", "doPostAsync body== " + body);
                    JSONObject json = JSON.parseObject(body);
                    int resultCode = json.getIntValue("result");
                    if (resultCode == 1) {
                        if (type == TYPE_MAIL_VERIFY){
                            openLoginPwdPage();
                        }else {
                            startActivity(new Intent(activity, BindPhoneActivity.class));
                        }
                        finish();
                    } else {
                        Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRequestFailed(Request request, IOException e) {
                    Toast.makeText(context, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
