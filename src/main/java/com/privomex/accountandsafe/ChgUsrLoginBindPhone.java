package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privomex.gangwanapp.R;

/**
 * 更换绑定手机 when the old phone can no longer receive SMS: the user is verified by the bound
 * e-mail (NTLMMailActivity) or the security questions (NTLMPwdQAActivity); both then open
 * BindPhoneActivity.
 */
public class ChgUsrLoginBindPhone extends Activity {
	private ChgUsrLoginBindPhone self;

	private void initUi() {
		setContentView(R.layout.chg_usr_login_bind_phone_layout);
		findViewById(R.id.mail_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(self, NTLMMailActivity.class));
			}
		});
		findViewById(R.id.qa_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(self, NTLMPwdQAActivity.class));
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
