/*
 * Verifies the signed-in user's stored e-mail address with a mailed code and then opens
 * BindPhoneActivity. sendMailCode asks the server to mail a code to the address from
 * UserUtil.getEmail. On result 1 it locks the send button behind a 100-second, one-second Timer
 * countdown kept in countdown and countdownTimer. verifyMailCode posts the same stored address
 * with the typed code. onDestroy cancels any running countdown.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.privomex.gangwanapp.util.UserUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NTLMMailActivity extends Activity {

	private Context context = null;
	private NTLMMailActivity activity = null;
	private int countdown = 100;
	private Timer countdownTimer = null;
	private EditText codeEdit = null;
	private Button sendCodeButton = null;
	private TextView helpInfoText = null;
	private Button confirmButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		activity = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy stops the tick task from posting text to the button
		// once the screen is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		setContentView(R.layout.ntlm_mail);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				verifyMailCode();
			}
		});
		codeEdit = (EditText) findViewById(R.id.yzm_et);
		helpInfoText = (TextView) findViewById(R.id.help_info);
		// The help text embeds the stored address once, at creation.
		helpInfoText.setText("输入" + UserUtil.getEmail(this) + "邮箱收到的验证码");
		sendCodeButton = (Button) findViewById(R.id.send_verfy_btn);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMailCode();
			}
		});
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Empty input stops with a toast and sends no request. Result 1 opens BindPhoneActivity and
	 * finishes this screen; any other result toasts the server's msg.
	 */
	private void verifyMailCode() {
		String vcode = codeEdit.getText().toString();
		if (vcode.equals("")) {
			Toast.makeText(context, "请填入验证码", Toast.LENGTH_SHORT).show();
		} else {
			RequestBody formBody = new FormEncodingBuilder().add("email", UserUtil.getEmail(this)).add("vcode", vcode).build();
			HttpUtil.doPostAsync(this, ApiUrls.EMAIL_VERIFY_URL, formBody, new App.ResultCallback() {
				@Override
				public void onResponse2(String body) {
					Log.d("gww", "doPostAsync body== " + body);
					JSONObject json = JSON.parseObject(body);
					// fastjson's getIntValue gives 0 for a missing "result", which is treated as
					// failure.
					int resultCode = json.getIntValue("result");
					if (resultCode == 1) {
						startActivity(new Intent(activity, BindPhoneActivity.class));
						finish();
					} else {
						Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onRequestFailed(Request request, IOException e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});

				}
			});
		}
	}

	private void sendMailCode() {
		RequestBody formBody = new FormEncodingBuilder().add("email", UserUtil.getEmail(this)).build();
		HttpUtil.doPostAsync(this, ApiUrls.SEND_EMAIL_VCODE_URL, formBody, new App.ResultCallback() {
			@Override
			public void onResponse2(String body) {
				Log.d("gww", "doPostAsync body== " + body);
				JSONObject json = JSON.parseObject(body);
				int resultCode = json.getIntValue("result");
				if (resultCode == 1) {
					Toast.makeText(context, "邮箱验证码已经发送，请登录邮箱查收", Toast.LENGTH_SHORT).show();
					// A send that succeeds while a countdown is running restarts it from 100
					// instead of stacking a second timer.
					sendCodeButton.setEnabled(false);
					sendCodeButton.setText("重新发送" + 100 + "s");
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					// Trace: the label reads 100 first, and the immediate tick shows 100 while
					// moving countdown to 99. Later ticks count down to 1, and the tick after that
					// sees 0 and restores the button.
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
										// Cancelling here, on the UI thread, ends the Timer, so
										// the next send starts with countdownTimer null.
										countdownTimer.cancel();
										countdownTimer = null;
									}
								});
							} else {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The post-decrement shows the current value before
										// lowering it for the next tick.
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
				// Failure toasts are posted through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
	}
}
