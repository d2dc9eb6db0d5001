/*
 * Lets the user bind an email address. The send button posts the typed address to
 * SEND_EMAIL_VCODE_URL and, on result 1, disables itself and starts a once-per-second countdown.
 * The confirm button posts the address and the code, with session cookies, to SET_EMAIL_URL. On
 * result 1 the address is saved through UserUtil and a dialog closes the screen; on result -1 the
 * server message is shown and the screen then closes. The countdown timer is held in a field so a
 * repeat send can cancel the old one and onDestroy can stop it.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.login.PersistentCookieStore;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.CookieManager;
import java.util.Timer;
import java.util.TimerTask;

public class BindUsrMailActivity extends Activity {
	
	private EditText mailEditText;
	private EditText codeEditText;
	private Button   sendCodeButton;
	private String   email;
	private Context context;
	private BindUsrMailActivity activityRef;
	/**
	 * Seconds left before another code can be requested; reset to 100 on each successful send and
	 * again when the countdown ends.
	 */
	private int countdownSeconds = 100;
	private final int resendIntervalSeconds = 20;
	/**
	 * Non-null only while a countdown runs; a new send cancels the old timer first, so two timers
	 * never drive the same label.
	 */
	private Timer countdownTimer;
	
	private void initViews() {
 		setContentView(R.layout.cha_usr_mail_layout);
		sendCodeButton = (Button) findViewById(R.id.send_verfy_btn);
		codeEditText = (EditText) findViewById(R.id.yzm_et);
		mailEditText = (EditText) findViewById(R.id._mail_edit);
				
		
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindMail();
			}
		});
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendVerifyCode();
			}
		});
	}
	
	private void sendVerifyCode() {
		String email  = mailEditText.getText().toString();
		// Empty input only shows a toast, and no request is sent.
		if (email.equals("")) {

			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("email", email);
			App.getHttpUtils().send(HttpRequest.HttpMethod.POST,ApiUrls.SEND_EMAIL_VCODE_URL,params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String body = info.result;
					Log.d("", "doPostAsync body== " + body);

					try {
						JSONObject jason = JSON.parseObject(body);
						// fastjson's getIntValue yields 0 when "result" is missing, which falls to
						// the else branch and shows "msg".
						int code = jason.getIntValue("result");
						if (code == 1) {
							Toast.makeText(context, "邮箱验证码已经发送，请登录邮箱查收", Toast.LENGTH_SHORT).show();
							sendCodeButton.setEnabled(false);
							sendCodeButton.setText("重新发送" + 100 + "s");
							// Counts down once per second until the code can be requested again
							if (countdownTimer != null) {
								countdownTimer.cancel();
							}
							countdownSeconds = 100;
							countdownTimer = new Timer();
							// TimerTask.run executes on the Timer's own thread, so each button
							// change is posted with runOnUiThread. The decrement happens inside
							// the posted runnable, so the label steps through 100, 99 and on down
							// to 1 once a second. The first tick that sees 0 restores the button
							// and stops the timer.
							countdownTimer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									if (countdownSeconds <= 0) {
										activityRef.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												sendCodeButton.setText("发送验证码");
												sendCodeButton.setEnabled(true);
												countdownSeconds = 100;
												countdownTimer.cancel();
												// Cleared so the next successful send creates a
												// fresh Timer.
												countdownTimer = null;
											}
										});
										
									} else {
										activityRef.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												sendCodeButton.setText((countdownSeconds--) + "");
											}
										});
										
									}
								}
							}, 0, 1000);
						} else {
							Toast.makeText(context, jason.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
			});

		}
	
	}
	
	private void bindMail() {
		String email  = mailEditText.getText().toString();
		String verifyCode = codeEditText.getText().toString();
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", email);
		params.addBodyParameter("vcode", verifyCode);
		// The Cookie header joins App.cookieHeader and the persisted store's header with ";". The
		// casts require the OkHttp client's cookie handler to be a CookieManager backed by
		// PersistentCookieStore, otherwise a ClassCastException is thrown.
		params.setHeader("Cookie", App.cookieHeader + ";" + ((PersistentCookieStore) ((CookieManager) App.getOkHttpClient().getCookieHandler()).getCookieStore()).getCookieHeader());
		App.getHttpUtils().send(HttpRequest.HttpMethod.POST,ApiUrls.SET_EMAIL_URL,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String body = info.result;
				// Unlike in sendVerifyCode, this parse is not wrapped in try, and result codes
				// other than 1 and -1 show nothing.
				JSONObject jason = JSON.parseObject(body);
				int code = jason.getIntValue("result");
				if (code == 1) {
					// Saves the address captured when confirm was pressed, not the field's current
					// text.
					UserUtil.setEmail(activityRef, email);
					DialogHelper.showDialog(activityRef, "提示",jason.getString("msg"), "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

				} else if(code == -1){
					DialogHelper.showDialog(activityRef, "提示", jason.getString("msg"), "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
				}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = this;
		context = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks so no posted runnable touches this activity's views after
		// destruction.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

}
