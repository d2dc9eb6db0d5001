/*
 * Verifies the user's identity with a code before opening the next account screen. The int extra
 * "type" decides everything: whether the code goes by SMS or email, where the phone number or
 * address comes from, and which screen opens after success. The SMS path chains two requests:
 * requestVerifyKey fetches a key, stores it in verifyKey, then calls requestSmsCode. The email
 * path posts straight to the email-code endpoint. Both send paths share the timer/countdown pair
 * that locks the send button for about 100 seconds, and onDestroy cancels any running timer.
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
import com.privomex.gangwanapp.util.t;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NTLMActivity extends Activity implements OnClickListener{
	/**
	 * Values the caller puts in the "type" extra; they pick the send/confirm route in initView and
	 * the target screen in navigateAfterVerify.
	 */
	public static final int TYPE_PAY_PWD = 1; // 找回支付密码
	public static final int TYPE_LOGIN_PWD = 2;
	public static final int TYPE_BIND_MAIL = 3; // 绑定邮箱
	public static final int TYPE_QA = 4; // 安全问题
	public static final int TYPE_PHONE = 5;
	public static final int TYPE_EMAIL = 6;
	/**
	 * Set once in onCreate from the "type" extra. It defaults to -1, which matches no constant, so
	 * every if-chain takes its else branch (number from util.a.i, SMS route) and
	 * navigateAfterVerify only closes the screen.
	 */
	private int type;
	private NTLMActivity activity;
	private Button sendButton;
	private EditText codeEdit;
	/**
	 * Written on the OkHttp callback thread in requestVerifyKey just before requestSmsCode reads
	 * it, so each SMS request carries the key fetched for it.
	 */
	private String verifyKey;
	private Context context;
	private Timer timer;
	private TextView numView = null;
    /**
     * Seconds left before the send button re-enables. It is shared by the SMS and email paths,
     * decremented only in UI-thread runnables, and put back to 100 when a countdown ends so the
     * next send starts fresh.
     */
    private int countdown = 100;

    private TextView headView = null;
    private TextView footerView = null;
    private TextView titleView = null;
    private TextView tipView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = this.getIntent().getIntExtra("type", -1);
        activity = this;
        context = this;
        initView();
    }

    private void initView(){
        setContentView(R.layout.ntlm_layout);
        numView = (TextView)findViewById(R.id.num);
		headView = (TextView)findViewById(R.id.head);
		footerView = (TextView)findViewById(R.id.footer);
		tipView = (TextView)findViewById(R.id.tip);
		titleView = (TextView)findViewById(R.id.title);
        codeEdit = (EditText)findViewById(R.id._verifykey_edit);
        findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NTLMActivity.this.finish();
            }
        });
        sendButton = (Button) findViewById(R.id.send_verfy_btn);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// TYPE_PHONE and every type other than TYPE_EMAIL go through the two-step SMS
            	// flow; only TYPE_EMAIL asks for an email code.
            	if(type == TYPE_PHONE){
					requestVerifyKey();
				} else if(type == TYPE_EMAIL){
					requestEmailCode();
				} else{
					requestVerifyKey();
				}
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if(type == TYPE_PHONE){
					submitSmsCode();
				} else if(type == TYPE_EMAIL){
					submitEmailCode();
				} else{
					submitSmsCode();
				}
            }
        });
		// The number label shows only the last four characters of the phone, so the value must
		// have at least four; e.g. "13812345678" gives length 11 and substring(7, 11) = "5678".
		if(type == TYPE_PHONE) {
			String phoneNum = this.getIntent().getStringExtra("phone");
			String num = phoneNum.substring(phoneNum.length() - 4, phoneNum.length());
			numView.setText(num);
		} else if(type == TYPE_EMAIL){
			// In email mode the "phone" extra carries the email address, which is shown whole
			// rather than cut to four characters.
			titleView.setText("验证邮箱");
			tipView.setText("正确输入邮箱收到的验证码，完成身份验证");
			headView.setText("输入邮箱");
			numView.setText(this.getIntent().getStringExtra("phone"));
			footerView.setText("收到的验证码");
		} else{
			String phoneNum = com.privomex.gangwanapp.util.a.i(this);
			String num = phoneNum.substring(phoneNum.length() - 4, phoneNum.length());
			numView.setText(num);
		}
    }

//    验证后跳转相应页面
    private void navigateAfterVerify() {
        // Runs only after the server accepts the SMS code. Every path through the switch ends in
        // finish(), so the verify screen closes whichever screen, if any, was started.
        switch(type){
            case TYPE_PAY_PWD:
                startActivity(new Intent(this, ChaUsrPayPwdActivity.class));
                break;
            case TYPE_LOGIN_PWD:
				break;
			case TYPE_BIND_MAIL:
				startActivity(new Intent(this, BindUsrMailActivity.class));
                break;
            case TYPE_QA:
                startActivity(new Intent(this, PwdQAActivity.class));
                break;
			case TYPE_PHONE:
			case TYPE_EMAIL:
				openLoginPwdActivity();
				finish();
				break;
        }
        finish();
    }
	
	/**
	 * Opens the login-password screen with its own "type" extra of 1, separate from this screen's
	 * type.
	 */
	private void openLoginPwdActivity(){
		Intent intent = new Intent(this, ChaUsrLoginPwdActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

//    验证短信验证码
    private void submitSmsCode() {
        String code = codeEdit.getText().toString();

        // Only an exactly empty field is rejected here; whitespace-only input still goes to the
        // server.
        if(code.equals("")){
            Toast.makeText(context, "请填入验证码！", Toast.LENGTH_SHORT).show();
            return;
        }
		String phone;
		// The number checked must be the one the code was sent to, so this mirrors the choice made
		// in requestSmsCode.
		if(type == TYPE_PHONE){
			phone = this.getIntent().getStringExtra("phone");
		} else{
			phone = com.privomex.gangwanapp.util.a.i(this);
		}

        RequestBody requestBody = new FormEncodingBuilder()
                .add("mobile_verify_code", codeEdit.getText().toString())
                .add("mobile", phone)
                .build();
        App.a responseCallback = new App.a() {

            @Override
            public void a(Request request, IOException e) {
            }

            @Override
            public void a(String body) {
                com.alibaba.fastjson.JSONObject json= JSON.parseObject(body);
                // A "result" of 1 means the code matched; any other value, including a missing
                // field (read as 0), shows the error toast.
                if(json.getIntValue("result") == 1){
                    navigateAfterVerify();
                } else{
                    Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        b.a(this,d.bE, requestBody, responseCallback);
    }

//    请求短信验证码及key
    private void requestVerifyKey() {
        // A GET for the key comes first, because the SMS request cannot be built without
        // verifyKey.
        Request request = new Request.Builder()
                .url(d.d)
                .build();
        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // enqueue callbacks run off the main thread, so the toast is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(response.isSuccessful()){
                    String body = response.body().string();
                    com.alibaba.fastjson.JSONObject json= JSON.parseObject(body);
                    com.alibaba.fastjson.JSONObject keyJson = json.getJSONObject("data");
                    String keyStr = keyJson.getString("key");
                    // The "key" string from data is passed through t.b, and the result becomes
                    // verifyKey. requestSmsCode is called only after it is set.
                    verifyKey = t.b(keyStr);
                    requestSmsCode();
                } else{
                    // The unread body is closed on a non-success status so the response's
                    // connection is released.
                    response.body().close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        App.d().newCall(request).enqueue(responseCallback);
    }

    private void requestSmsCode(){
		RequestBody requestBody = null;
		if(type == TYPE_PHONE){
			requestBody = new FormEncodingBuilder()
					.add("type", "mobile_vetify_code")
					.add("mobile", this.getIntent().getStringExtra("phone"))
					.add("verifykey", verifyKey)
					.build();
		} else {
			requestBody = new FormEncodingBuilder()
					.add("type", "mobile_vetify_code")
					.add("mobile", com.privomex.gangwanapp.util.a.i(NTLMActivity.this))
					.add("verifykey", verifyKey)
					.build();
		}
        App.a responseCallback = new App.a() {

            @Override
            public void a(Request request, IOException e) {
            }

            @Override
            public void a(String body) {
                // This endpoint answers with the bare text "100" for success, not JSON; any other
                // body counts as a failure.
                if("100".equals(body)){
                    Toast.makeText(context, "短信验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(false);
                    sendButton.setText("重新发送100s");
                    // Ticks start at once and then repeat every 1000 ms. Tick k shows 101-k and
                    // leaves countdown at 100-k, so ticks 1–100 show 100…1. Tick 101 sees 0,
                    // restores the button, and stops the timer.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(countdown <= 0){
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
                                        // The post-decrement shows the current value before
                                        // lowering it, e.g. countdown 57 displays "重新发送57s" and
                                        // leaves 56.
                                        sendButton.setText("重新发送" + countdown-- + "s");
                                    }
                                });
                            }

                        }
                    }, 0 ,1000);
                } else {
                    Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                }
            }
        };
        b.a(this,d.e, requestBody, responseCallback);
    }
	
	private void requestEmailCode(){
		String email;
		// As in initView, TYPE_EMAIL takes the address from the "phone" extra; other types use
		// util.a.f.
		if(type == TYPE_EMAIL){
			email = this.getIntent().getStringExtra("phone");
		} else{
			email = com.privomex.gangwanapp.util.a.f(this);
		}
		RequestBody requestBody = new FormEncodingBuilder()
				.add("email", email)
				.build();
		App.a responseCallback = new App.a() {
			@Override
			public void a(Request request, IOException e) {

			}

			@Override
			public void a(String body) {
				Log.d("gww", "doPostAsync body== " + body);
				JSONObject json = JSON.parseObject(body);
				// The email endpoints answer in JSON: "result" 1 means sent, and otherwise the
				// server's "msg" is shown as is.
				if(json.getIntValue("result") == 1){
					Toast.makeText(context, "邮箱验证码已经发送，请登录邮箱查收", Toast.LENGTH_SHORT).show();
					sendButton.setEnabled(false);
					sendButton.setText("重新发送100s");
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if(countdown <= 0){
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
										sendButton.setText("重新发送" + countdown-- + "s");
									}
								});
							}
						}
					}, 0, 1000);
				} else{
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		b.a(this, d.bI, requestBody, responseCallback);
	}

	private void submitEmailCode(){
		String code = codeEdit.getText().toString();
		if(code.equals("")){
			Toast.makeText(context, "请填入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		String email;
		if(type == TYPE_EMAIL){
			email = this.getIntent().getStringExtra("phone");
		} else{
			email = com.privomex.gangwanapp.util.a.f(NTLMActivity.this);
		}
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
				if(json.getIntValue("result") == 1){
					// TYPE_EMAIL continues to the login-password screen; any other type opens
					// phone binding instead.
					if(type == TYPE_EMAIL){
						openLoginPwdActivity();
					} else{
						startActivity(new Intent(activity, BindPhoneActivity.class));
					}
					finish();
				}else {
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		b.a(this, d.bL, requestBody, responseCallback);
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so they no longer post button updates after the screen is gone.
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
