package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.util.UserUtil;

/**
 * 身份验证: the user proves who they are by the bound phone, the bound e-mail or the security
 * questions, then sets a new login password (NTLMActivity types 5/6, NTLMPwdQAActivity TYPE_NAMED).
 * Opened from AccountAndSafeActivity with type 0 (logged in, the stored account is used).
 */
public class ConfirmUserInfoActivity extends Activity {
	private ConfirmUserInfoActivity self;

	private void initUi() {
		setContentView(R.layout.confirm_user_info_layout);
		((TextView) findViewById(R.id.title_textview)).setText("身份验证");
		((TextView) findViewById(R.id._username)).setText(UserUtil.getUserName(this));
		findViewById(R.id.phone_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = UserUtil.getPhone(self);
				if (phone.equals("")) {
					Toast.makeText(self, "您还未绑定手机", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(self, NTLMActivity.class);
				intent.putExtra("type", NTLMActivity.TYPE_PHONE_VERIFY);
				intent.putExtra("phone", phone);
				startActivity(intent);
			}
		});
		findViewById(R.id.mail_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = UserUtil.getEmail(self);
				if (email.equals("")) {
					Toast.makeText(self, "您还未绑定邮箱", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(self, NTLMActivity.class);
				intent.putExtra("type", NTLMActivity.TYPE_MAIL_VERIFY);
				// NTLMActivity reads the address of the mail case from the "phone" extra
				intent.putExtra("phone", email);
				startActivity(intent);
			}
		});
		findViewById(R.id.qa_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, NTLMPwdQAActivity.class);
				intent.putExtra("type", NTLMPwdQAActivity.TYPE_NAMED);
				intent.putExtra("name", UserUtil.getUserName(self));
				startActivity(intent);
			}
		});
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		initUi();
	}
}
