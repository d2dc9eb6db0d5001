/*
 * Confirms the user's email address with a code and then moves on to phone binding. The send
 * button posts the address from util.a.f to the email-code endpoint; when "result" is 1, a Timer
 * locks the button for about 100 seconds. The confirm button posts the same address with the typed
 * code, and on "result" 1 it opens BindPhoneActivity and closes. The timer and countdown fields
 * are shared between the tick runnables, and onDestroy cancels the timer.
 */
package com.privomex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.d.b;
import com.privomex.gangwanapp.login.BindPhoneActivity;
import com.privomex.gangwanapp.util.d;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NTLMMailActivity extends Activity {
    private Context context;
    private NTLMMailActivity activity;
    private Timer timer;
    private Button confirmButton;
    private EditText codeEdit;
    private TextView helpInfoView;
    private Button sendButton;
    /**
     * Seconds left before the send button re-enables. It is lowered only on the UI thread and
     * reset to 100 when a countdown completes.
     */
    private int countdown = 100;

    //    验证邮箱验证码
    private void submitEmailCode() {
        String code = codeEdit.getText().toString();

        // Only an exactly empty field is rejected locally; other input is left for the server to
        // judge.
        if (code.equals("")) {
            Toast.makeText(context, "请填入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same util.a.f address used for sending, so the code is checked against the mailbox
        // it went to.
        String email = com.privomex.gangwanapp.util.a.f(NTLMMailActivity.this);
        RequestBody requestBody = new FormEncodingBuilder()
                .add("email", email)
                .add("vcode", code)
                .build();
        App.a responseCallback = new App.a() {
            @Override
            public void a(Request request, IOException e) {

            }

            @Override
            public void a(String body) {
                Log.d("gww", "doPostAsync body== " + body);
                JSONObject json = JSON.parseObject(body);
                // On "result" 1 this screen closes after starting phone binding, so going back
                // skips it; otherwise the server's "msg" is shown.
                if (json.getIntValue("result") == 1) {
                    startActivity(new Intent(activity, BindPhoneActivity.class));
                    finish();

                } else {
                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        b.a(this, d.bL, requestBody, responseCallback);
    }

    private void requestEmailCode() {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("email", com.privomex.gangwanapp.util.a.f(this))
                .build();
        App.a responseCallback = new App.a() {
            @Override
            public void a(Request request, IOException e) {

            }

            @Override
            public void a(String body) {
                Log.d("gww", "doPostAsync body== " + body);
                JSONObject json = JSON.parseObject(body);
                if (json.getIntValue("result") == 1) {
                    Toast.makeText(context, "邮箱验证码已经发送，请登录邮箱查收", Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(false);
                    sendButton.setText("重新发送100s");
                    timer = new Timer();
                    // Ticks start at once and repeat every 1000 ms. Ticks 1–100 show 100 down to
                    // 1, and tick 101 sees 0, restores the button, and cancels the timer.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (countdown <= 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendButton.setText("发送验证码");
                                        sendButton.setEnabled(true);
                                        countdown = 100;
                                        timer.cancel();
                                        timer = null;
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The post-decrement displays the value before lowering
                                        // it, e.g. 42 shows "重新发送42s" and leaves 41.
                                        sendButton.setText("重新发送" + countdown-- + "s");
                                    }
                                });
                            }
                        }
                    }, 0, 1000);
                } else {
                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        b.a(this, d.bI, requestBody, responseCallback);
    }

    private void initView() {
        setContentView(R.layout.ntlm_mail);
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmailCode();
            }
        });
        codeEdit = (EditText) findViewById(R.id.yzm_et);
        helpInfoView = (TextView) findViewById(R.id.help_info);
        // The help text names the address the code is sent to, read from util.a.f when the view is
        // built.
        helpInfoView.setText("输入" + com.privomex.gangwanapp.util.a.f(NTLMMailActivity.this) + "邮箱收到的验证码");

        sendButton = (Button) findViewById(R.id.send_verfy_btn);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEmailCode();
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further button updates once the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
