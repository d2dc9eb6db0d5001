/*
 * Username/password login screen: it checks the two fields, posts them as a form to the login
 * endpoint, and when the result is "0" stores the login through UserUtil.saveLogin and asks for
 * the coin balance. It then either finishes with RESULT_OK or, when the returned mobile is empty,
 * first opens the phone-binding screen. Registration is started for a result so the phone it
 * returns can prefill the username, while forgotten password is started without one. loginDone
 * sets the result, finishes and then calls UserUtil.onLoginSuccess, which runs any callback that
 * UserUtil.loginWithCallback left pending.
 */
package com.privomex.gangwanapp.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.LoginEntity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

/**
 * 账号密码登录；登录成功后保存用户信息并返回RESULT_OK（未绑定手机时先去绑定手机）
 */
public class LoginNormalActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes told apart in onActivityResult; these two are the only screens started for a
	 * result here.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_BIND_PHONE = 2;

	private EditText usernameEdit;
	private EditText passwordEdit;
	private DialogHelper loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_normal);
		usernameEdit = (EditText) findViewById(R.id.longin_phone);
		passwordEdit = (EditText) findViewById(R.id.longin_pwd);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.to_regi_btn).setOnClickListener(this);
		findViewById(R.id.forget_pwd_tv).setOnClickListener(this);
		// 上次登录的用户名
		usernameEdit.setText(UserUtil.getUserName(this));
		loadingDialog = new DialogHelper(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.to_regi_btn:
			startActivityForResult(new Intent(this, RegiInputMobileActivity.class), REQUEST_REGISTER);
			break;
		case R.id.forget_pwd_tv:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		}
	}

	private void login() {
		// The username is trimmed but the password is taken exactly as typed, so leading or
		// trailing spaces stay part of the password.
		final String username = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入用户名或手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is dismissed first in both callbacks, before any parsing, so it never stays
		// up after a bad response.
		loadingDialog.showProgress("正在登录.");
		RequestBody body = new FormEncodingBuilder()
				.add("username", username)
				.add("password", password)
				.add("loginSource", "android")
				.add("remeber", "1")
				.add("code", "")
				.build();
		// password is final so the success path can store the typed value alongside the raw
		// response JSON.
		HttpUtil.doPostAsync(this, ApiUrls.LOGIN_SAFE_URL, body, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				loadingDialog.dismissProgress();
				Toast.makeText(LoginNormalActivity.this, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse2(String response) {
				loadingDialog.dismissProgress();
				Log.d("gww", "login body== " + response);
				LoginEntity loginRet;
				try {
					// A parse failure shows the same text as a network failure; a body that parses
					// to null instead falls through to the failure dialog below.
					loginRet = JSON.parseObject(response, LoginEntity.class);
				} catch (Exception e) {
					Toast.makeText(LoginNormalActivity.this, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
					return;
				}
				// A result of "0" is the only success; any other result shows the server's
				// message, or a generic retry text when that message is empty.
				if (loginRet != null && "0".equals(loginRet.getResult())) {
					//用户登录成功，保存用户名、密码、返回的json
					UserUtil.saveLogin(LoginNormalActivity.this, loginRet, password, response);
					ParkingUiHelper.fetchCoinBalance(LoginNormalActivity.this);
					// An empty mobile means the account has no bound phone, so the login is
					// completed only when the binding screen returns.
					if (TextUtils.isEmpty(loginRet.getMobile())) {
						startActivityForResult(new Intent(LoginNormalActivity.this, LoginBindPhoneActivity.class), REQUEST_BIND_PHONE);
					} else {
						loginDone();
					}
				} else {
					String message = loginRet == null ? null : loginRet.getMessage();
					DialogHelper.showDialog(LoginNormalActivity.this, "提示",
							TextUtils.isEmpty(message) ? "登录失败，请重试." : message, "确定", null);
				}
			}
		});
	}

	private void loginDone() {
		// The result is set before finish so the caller receives RESULT_OK; the pending callback
		// runs after this, while this screen is already finishing.
		setResult(RESULT_OK);
		finish();
		UserUtil.onLoginSuccess();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The binding screen completes the login whatever result code it returns, including when
		// the user backs out of it.
		if (requestCode == REQUEST_BIND_PHONE) {
			loginDone();
		} else if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			// 注册用的手机号即用户名
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("phone")))
				usernameEdit.setText(data.getStringExtra("phone"));
		}
	}
}
