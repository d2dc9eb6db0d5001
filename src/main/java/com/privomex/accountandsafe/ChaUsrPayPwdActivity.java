/*
 * Sets a payment password. The submit button checks that both fields are non-empty and equal, then
 * posts a form through HttpUtil.doPostAsync to SET_PAY_PWD_URL. A result of 1 shows a dialog that
 * closes the screen. Any other result shows the server's msg, and a parse error shows a toast.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class ChaUsrPayPwdActivity extends Activity {
	private DialogHelper progressHelper = null;
	private EditText pwdEditText;
	private EditText confirmEditText;
	private Context context;

	private void initViews() {
		setContentView(R.layout.chg_usr_pay_pwd_layuout);
		progressHelper = new DialogHelper(this);
		pwdEditText = (EditText) findViewById(R.id.longin_pwd);
		confirmEditText = (EditText) findViewById(R.id.longin_pwd1);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                submitPayPassword();
			}
		});
		
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                  finish();
			}
		});
	}

	private void submitPayPassword() {
		String newPwd = pwdEditText.getText().toString().trim();
		String confirmPwd = confirmEditText.getText().toString().trim();

		// Inputs are trimmed before the empty and equality checks.
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			progressHelper.dismissProgress();
		} else if (TextUtils.isEmpty(confirmPwd)) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT)
					.show();
			progressHelper.dismissProgress();
		} else if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(context, "两次密码输入不一致.", Toast.LENGTH_SHORT)
					.show();
			progressHelper.dismissProgress();
		} else {
			// Both form values are newPwd; after the equality check this is the same as sending
			// confirmPwd.
			RequestBody formBody = new FormEncodingBuilder().add("", newPwd)
					.add("", newPwd).build();
			HttpUtil.doPostAsync(this, ApiUrls.SET_PAY_PWD_URL, formBody, new App.ResultCallback() {

				@Override
				public void onRequestFailed(Request request, IOException error) {
					progressHelper.dismissProgress();
				}

				@Override
				public void onResponse2(String httpResult) {
					// Parsing sits in try, so a malformed body shows a toast instead of crashing;
					// dismissProgress after the try runs in both cases.
					try {
						Log.d("", "" + httpResult);
						int code = JSON.parseObject(httpResult).getIntValue("result");
						// Result 1 means success and the dialog's button closes the screen; other
						// codes show the server's msg and leave the screen open.
						if (1 == code) {
							DialogHelper.showDialog(context, "提示","", "确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
						} else {
							DialogHelper.showDialog(context, "提示", JSON.parseObject(httpResult).getString("msg"), "确定", null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
					}
					progressHelper.dismissProgress();
				}
			});

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context has to be set before any click, since the toasts and dialogs use it.
		context = this;
		initViews();
	}
}
