/*
 * Lets the user type a new nickname and posts it as the nickName form field to the set-nickname
 * endpoint. The submit button uploads only non-empty text. An integer result of 1 returns
 * RESULT_OK with the new name under the "nic" extra; both the back image and the hardware back key
 * return RESULT_CANCELED.
 */
package com.privomex.setting;

import android.app.Activity;
import android.content.Intent;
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
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class ChangeNickActivity extends Activity implements View.OnClickListener {
	private ImageView backImg;
	private EditText nickEdit;
	private Button loginBtn;
	private DialogHelper loadingDialog = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nic_name);
		loadingDialog = new DialogHelper(this);
		initViews();
	}

	private void initViews() {
		backImg = (ImageView) findViewById(R.id.back_img);
		// The nickname editor reuses the longin_phone id, and the submit button uses the login_btn
		// id from the layout.
		nickEdit = (EditText) findViewById(R.id.longin_phone);
		loginBtn = (Button) findViewById(R.id.login_btn);

		backImg.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	/**
	 * 上传新的用户昵称
	 * 
	 * @param nickname
	 */
	public void uploadNickname(final String nickname) {
		// nickname is final so the response callback can hand it back to the caller. Unlike the
		// address screens, success here is the integer 1 read with getIntValue, and any other
		// value shows the same message as a connection failure.
		loadingDialog.showProgress("正在上传昵称，请稍候...");
		RequestBody body = new FormEncodingBuilder().add("nickName", nickname)
				.build();
		HttpUtil.doPostAsync(this, ApiUrls.SET_NICKNAME_URL, body,
				new App.ResultCallback() {

					@Override
					public void onResponse2(String result) {
						loadingDialog.dismissProgress();
						Log.d("gww", "uploadNickThread == " + result);
						JSONObject jsonObject = JSON.parseObject(result);
						if (1 == jsonObject.getIntValue("result")) {
							Toast.makeText(ChangeNickActivity.this, "修改昵称成功！",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("nic", nickname);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(ChangeNickActivity.this, "连接服务器失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onRequestFailed(Request request, IOException e) {
						loadingDialog.dismissProgress();
						// On a transport failure the toast appears only when
						// NetworkUtil.checkNetwork returns true; otherwise the dialog simply
						// closes with no message.
						if (NetworkUtil
								.checkNetwork(ChangeNickActivity.this)) {
							Toast.makeText(ChangeNickActivity.this, "连接服务器失败，请重试",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes this screen when a child started with request code 0 reports RESULT_OK.
		if (requestCode == 0) {
			if (Activity.RESULT_OK == resultCode) {
				finish();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling so the caller always receives an explicit
		// RESULT_CANCELED, the same result the back image gives.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.login_btn:
			String nickStr = nickEdit.getText().toString();
			// Only emptiness is checked, so whitespace-only text passes TextUtils.isEmpty and is
			// uploaded as typed.
			if (TextUtils.isEmpty(nickStr)) {
				Toast.makeText(this, "请输入新昵称", Toast.LENGTH_SHORT).show();
			} else {
				uploadNickname(nickStr);
			}
			break;
		default:
			break;
		}
	}
}
