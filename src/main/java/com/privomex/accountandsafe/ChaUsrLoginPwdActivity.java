/*
 * Changes or resets the login password depending on the integer "type" extra, which defaults to
 * TYPE_CHANGE_LOGIN_PWD. The submit button shows a progress dialog, then submitPassword validates
 * the fields locally. If they are valid, change mode posts the old and new passwords with session
 * cookies to ACCOUNT_PASSWORD_SAVE_URL, and reset mode posts the new-password pair to
 * RESET_PWD_URL. On success both branches clear cached prefs and the login and set RESULT_OK for
 * the caller. A dialog then opens LoginNormalActivity and finishes this screen.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.login.PersistentCookieStore;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.CacheUtil;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.CookieManager;
import java.util.Timer;

public class ChaUsrLoginPwdActivity extends Activity implements View.OnClickListener {
	public static final int TYPE_CHANGE_LOGIN_PWD = 0;
	public static final int TYPE_RESET_PAY_PWD = 1;
	private DialogHelper progressHelper = null;
	private Timer timer;
	private EditText pwdEditText;
	private EditText oldPwdEditText;
	private EditText newPwdEditText;
	private EditText confirmPwdEditText;
	private Button loginButton;
	private Context context;
	private ImageView backImageView;
	private ChaUsrLoginPwdActivity activityRef; 
	private String oldPhone;
	private int type = TYPE_CHANGE_LOGIN_PWD; // 0修改登录密码 1.重置登录密码

	@SuppressWarnings("deprecation")
	private void initViews() {
		setContentView(R.layout.cha_usr_login_pwd_layout);
		progressHelper = new DialogHelper(this);
		backImageView = (ImageView) findViewById(R.id.back_img);
		newPwdEditText = (EditText) findViewById(R.id.longin_pwd);
		confirmPwdEditText = (EditText) findViewById(R.id.longin_pwd1);
		// The current password is read from the view with id longin_phone, while newPwdEditText
		// and pwdEditText both point at longin_pwd.
		oldPwdEditText = (EditText) findViewById(R.id.longin_phone);
		pwdEditText = (EditText) findViewById(R.id.longin_pwd);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		oldPhone = getIntent().getStringExtra("oldphone");
		// Works only because onCreate reads type before calling initViews. In reset mode the
		// old-password row is hidden and the tip text replaced.
		if (type == TYPE_RESET_PAY_PWD) {
			ParkingUiHelper.setTextViewText(this, R.id.tip, "输入新的登录密码，完成密码设置");
			findViewById(R.id.old_pwd_ll).setVisibility(View.GONE);
		}
	}
	private void submitPassword() {
		String oldPwd = oldPwdEditText.getText().toString().trim();
		String newPwd = newPwdEditText.getText().toString().trim();
		String confirmPwd = confirmPwdEditText.getText().toString().trim();
		
		// The old password is required only in change mode. Each failed check dismisses the
		// progress dialog that onClick showed before calling here.
		if (type == TYPE_CHANGE_LOGIN_PWD && TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(context, "请输入当前登录密码", Toast.LENGTH_SHORT).show();
			progressHelper.dismissProgress();
		}else if (TextUtils.isEmpty(newPwd)) {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				progressHelper.dismissProgress();
		}else if (TextUtils.isEmpty(confirmPwd)) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			progressHelper.dismissProgress();
		}else if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(context, "两次密码输入不一致.", Toast.LENGTH_SHORT).show();
			progressHelper.dismissProgress();
		} else {
			// 修改登录密码
			if (type == TYPE_CHANGE_LOGIN_PWD){ 
				RequestParams params = new RequestParams();
				params.addBodyParameter("old_password", oldPwd);
				params.addBodyParameter("new_password", newPwd);
				// Same combined Cookie header as the mail binding: App.cookieHeader plus the
				// PersistentCookieStore header, joined with ";".
				String cookies = ((PersistentCookieStore)((CookieManager) App.getOkHttpClient().getCookieHandler()).getCookieStore()).getCookieHeader();
				params.setHeader("Cookie", App.cookieHeader +";" +cookies);
				App.getHttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.ACCOUNT_PASSWORD_SAVE_URL, params, 
						new RequestCallBack<String>() {
				
						@Override
						public void onFailure(HttpException error, String msg) {
							progressHelper.dismissProgress();
							
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String body = info.result;
							JSONObject jason = JSON.parseObject(body);
							int code = jason.getIntValue("result");
							// This endpoint reports success as result 0, whereas RESET_PWD_URL
							// below uses 1.
							if (code == 0) {
								// Cached prefs and the login are cleared and RESULT_OK is set
								// before the dialog appears. When this screen finishes,
								// AccountAndSafeActivity, which started it with request code 0,
								// closes as well.
								CacheUtil.clearSharedPrefs(context);	
								UserUtil.clearLogin(context);
								setResult(RESULT_OK);
								DialogHelper.showDialog(context, "提示", "", "确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(context, LoginNormalActivity.class);
										startActivity(intent);
										finish();
									}
								});

							} else {
								// A failure dialog shows the server's "msg" with no button action,
								// so the screen stays open for another try.
								DialogHelper.showDialog(context, "提示", JSON.parseObject(body).getString("msg"), "确定", null);
							}
							progressHelper.dismissProgress();
						}
					});
				// 重置登录密码
			}else if (type == TYPE_RESET_PAY_PWD) {
			// The reset request carries no Cookie header, unlike the change request above.
			RequestParams params = new RequestParams();
			params.addBodyParameter("", newPwd);
			params.addBodyParameter("", confirmPwd);
			App.getHttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.RESET_PWD_URL,
								params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressHelper.dismissProgress();
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								String body = info.result;
                               int code = JSON.parseObject(body).getIntValue("result");
								if (1 == code) {
									CacheUtil.clearSharedPrefs(context);
									UserUtil.clearLogin(context);
									setResult(RESULT_OK);
									DialogHelper.showDialog(context, "提示",
											"", "确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(context, LoginNormalActivity.class);
													startActivity(intent);
													finish();
												}
											});
								} else {
									DialogHelper.showDialog(context, "提示", JSON.parseObject(body).getString("msg"), "确定", null);
								}
								progressHelper.dismissProgress();
							}

		});
		}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.ifseepwd_iv:
			progressHelper.showProgress("");
			break;
		case R.id.login_btn:
			// The progress dialog is shown before validation; submitPassword dismisses it on
			// rejected input and in the request callbacks.
			progressHelper.showProgress("");
			submitPassword();
			break;
		case R.id.otlogin_tip:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activityRef = this;
		// Defaults to TYPE_CHANGE_LOGIN_PWD when the extra is absent, and must be read before
		// initViews.
		type = getIntent().getIntExtra("type", TYPE_CHANGE_LOGIN_PWD);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
