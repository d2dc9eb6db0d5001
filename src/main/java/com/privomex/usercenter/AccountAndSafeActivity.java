/*
 * Shows the account's masked email, masked phone and user name, read from UserInfoUtil, and sends
 * each settings row to another screen. Several rows open NTLMActivity with different "type" extras
 * (1, 3 or 4). The email row and the password-question row choose their target by whether an email
 * or a question is already stored. Only the password row is started for a result, with request
 * code 0, and onActivityResult closes this screen when that returns RESULT_OK.
 */
package com.privomex.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.util.UserInfoUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AccountAndSafeActivity extends Activity {

	@ViewInject(R.id.title_textview)
	private TextView titleText;
	@ViewInject(R.id.back_img)
	private ImageView backImg;
	@ViewInject(R.id.safe_rl)
	private RelativeLayout safeLayout;
	@ViewInject(R.id.bind_phon_layout)
	private RelativeLayout bindPhoneLayout;
	@ViewInject(R.id.bind_mail_layout)
	private RelativeLayout bindMailLayout;
	@ViewInject(R.id.passwd_layout)
	private RelativeLayout passwordLayout;
	@ViewInject(R.id.pay_pwd_layout)
	private RelativeLayout payPwdLayout;
	@ViewInject(R.id.pwd_qa_layout)
	private RelativeLayout pwdQaLayout;
	@ViewInject(R.id._mail)
	private TextView mailText;
	@ViewInject(R.id._phone)
	private TextView phoneText;

	@ViewInject(R.id._username)
	private TextView usernameText;

	private void initView() {
		setContentView(R.layout.account_and_safe);
		ViewUtils.inject(this);
		// An empty stored email shows as empty text and a non-empty one is masked, so maskEmail is
		// only reached with a non-empty value.
		if (!UserInfoUtil.getEmail(this).equals("")) {
			mailText.setText(maskEmail(UserInfoUtil.getEmail(this)));
		} else {
			mailText.setText("");
		}
		// The phone follows the same rule, so maskPhone only gets non-empty input.
		if (!UserInfoUtil.getPhone(this).equals("")) {
			phoneText.setText(maskPhone(UserInfoUtil.getPhone(this)));
		} else {
			phoneText.setText("");
		}
		// With an empty user name the label keeps whatever text the layout gave it.
		if (!UserInfoUtil.getUserName(this).equals("")) {
			usernameText.setText(UserInfoUtil.getUserName(this));
		}
	}

	public String maskEmail(String aValue) {
		StringBuffer sb = new StringBuffer(aValue);
		// keeps the first character and the one before '@'; a one-character name only gets the mask inserted
		sb.replace(1, Math.max(1, aValue.indexOf("@") - 1), "***");
		return sb.toString();
	}

	/**
	 * Keeps the characters 11, 10 and 9 places from the end and the last three, and stars the
	 * rest. "13812345678" gives "138*****678". A 13-character value also stars its first two
	 * characters, and a value shorter than 9 keeps only its last three.
	 */
	public String maskPhone(String aValue) {
		String s = "";
		for (int i = 0; i < aValue.length(); i++) {
			if (i == aValue.length() - 11) {
				s += aValue.charAt(i);
			} else if (i == aValue.length() - 10) {
				s += aValue.charAt(i);
			} else if (i == aValue.length() - 9) {
				s += aValue.charAt(i);
			} else if (i == aValue.length() - 3) {
				s += aValue.charAt(i);
			} else if (i == aValue.length() - 2) {
				s += aValue.charAt(i);
			} else if (i == aValue.length() - 1) {
				s += aValue.charAt(i);
			} else {
				s += "*";
			}
		}
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used only by the password row, so a RESULT_OK from that screen closes
		// this one too.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				this.finish();
			}
		}
	}

	@OnClick({ R.id.back_img, R.id.safe_rl, R.id.bind_phon_layout,
			R.id.bind_mail_layout, R.id.passwd_layout, R.id.pay_pwd_layout,
			R.id.pwd_qa_layout })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.safe_rl:
			intent = new Intent(this, ConfirmUserInfoActivity.class);
			// The "type" extra tells each target screen which flow it was opened for: 0 here, 1, 3
			// and 4 for the NTLMActivity rows below.
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.pay_pwd_layout:
			intent = new Intent(this, NTLMActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.passwd_layout:
			intent = new Intent(this, ChaUsrLoginPwdActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.pwd_qa_layout:
			if (UserInfoUtil.hasPwdQuestion(this)) {
				intent = new Intent(this, NTLMActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, PwdQAActivity.class));
			}
			break;
		case R.id.bind_mail_layout:
			if (UserInfoUtil.getEmail(this).equals("")) {
				startActivity(new Intent(this, BindUsrMailActivity.class));
				// Only this branch also finishes this screen after starting the next one.
				this.finish();
			} else {
				intent = new Intent(this, NTLMActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
			break;
		case R.id.bind_phon_layout:
			startActivity(new Intent(this, SelectHowToBindPhoneActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

}
