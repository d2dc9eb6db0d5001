/*
 * First registration step: checks the typed number with StringUtils.isPhoneNumber, then opens
 * RegisterActivity for a result with the number in the "phone" extra. When that screen returns
 * RESULT_OK, this one finishes with RESULT_OK and the trimmed number in its own "phone" extra,
 * which LoginNormalActivity uses to prefill the username.
 */
package com.privomex.gangwanapp.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.util.StringUtils;

/**
 * 注册第一步：输入手机号，再到RegisterActivity（extra "phone"）收验证码、设密码
 */
public class RegiInputMobileActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_REGISTER = 1;

	private EditText phoneEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regi_input_mobile);
		phoneEdit = (EditText) findViewById(R.id.longin_phone);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.next_btn:
			String phone = phoneEdit.getText().toString().trim();
			// Only 11 digits starting with 1 pass; anything else shows a toast and keeps this
			// screen open.
			if (!StringUtils.isPhoneNumber(phone)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("phone", phone);
			startActivityForResult(intent, REQUEST_REGISTER);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves this screen open, so the user can change the number and try
		// again.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("phone", phoneEdit.getText().toString().trim());
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
