/*
 * Collects a phone number and returns it to the calling activity. Confirm shows a toast and keeps
 * the screen open for empty input or a number StringUtils.isPhoneNumber rejects; otherwise it
 * finishes with RESULT_OK and the number under the "phone" extra. Back, by key or image, finishes
 * with RESULT_CANCELED.
 */
package com.privomex.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.util.StringUtils;

/**
 * 填写手机号码页面
 */
public class TGInputMobileActivity extends Activity implements
		OnClickListener {

	// 返回
	private ImageView backImg;
	// 手机号码
	private EditText phoneEdit;
	// 确认按钮
	private Button loginButton;

	private void initViews() {

		backImg = (ImageView) findViewById(R.id.back_img);
		phoneEdit = (EditText) findViewById(R.id.longin_phone);
		loginButton = (Button) findViewById(R.id.login_btn);
		backImg.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK for request code 0 also closes this screen.
		if (requestCode == 0 && RESULT_OK == resultCode) {

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_img:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.login_btn:

			String phone = phoneEdit.getText().toString();

			if (TextUtils.isEmpty(phone)) {

				Toast.makeText(TGInputMobileActivity.this, "请输入手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtils.isPhoneNumber(phone)) {

				Toast.makeText(TGInputMobileActivity.this, "该号码不是正确的手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("phone", phone);
			setResult(RESULT_OK, intent);
			finish();

			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tg_input_mobile);
		// initViews must follow setContentView, since it looks up views in that layout.
		initViews();

	}

}
