/*
 * Shows the account-and-security screen. On creation it inflates the layout, injects the annotated
 * views through xUtils, and fills the email, phone and username fields from UserUtil, masking the
 * email and phone. Each row click opens another screen, and some pass an integer "type" extra to
 * ConfirmUserInfoActivity or NTLMActivity. The mail and password-question rows pick their target
 * by whether an email or a question is already stored. The login-password row is started for a
 * result with request code 0, and a RESULT_OK return closes this screen too.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AccountAndSafeActivity extends Activity {

	private AccountAndSafeActivity activityRef;
	
	@ViewInject(R.id.title_textview) private TextView titleTextView;
	@ViewInject(R.id.back_img) private ImageView backImageView;
	@ViewInject(R.id.safe_rl) private RelativeLayout safeLayout;
	@ViewInject(R.id.bind_phon_layout) private RelativeLayout bindPhoneLayout;
	@ViewInject(R.id.bind_mail_layout) private RelativeLayout bindMailLayout;
	@ViewInject(R.id.passwd_layout) private RelativeLayout passwdLayout;
	@ViewInject(R.id.pay_pwd_layout) private RelativeLayout payPwdLayout;
	@ViewInject(R.id.pwd_qa_layout) private RelativeLayout pwdQaLayout;
	
	@ViewInject(R.id._mail) private TextView mailTextView;
	@ViewInject(R.id._phone) private TextView phoneTextView;
	@ViewInject(R.id._username) private TextView usernameTextView;

	
	private void showAccountInfo(){
		setContentView(R.layout.account_and_safe);
		// Injection has to follow setContentView so the @ViewInject fields resolve against the
		// inflated layout; the same call wires the @OnClick handler below.
		ViewUtils.inject(this);
		if (!UserUtil.getEmail(this).equals("")) {
			mailTextView.setText(maskEmail(UserUtil.getEmail(this)));
		} else {
			mailTextView.setText("");
		}
		if (!UserUtil.getPhone(this).equals("")){
			phoneTextView.setText(maskPhone(UserUtil.getPhone(this)));
		} else {
			phoneTextView.setText("");
		}
		// When no username is stored, this field keeps whatever text the layout gives it, whereas
		// the mail and phone fields are explicitly blanked.
		if (!UserUtil.getUserName(this).equals("")){
			usernameTextView.setText(UserUtil.getUserName(this));
		}


	}
	
	public String maskEmail(String email) {
		StringBuffer buffer = new StringBuffer(email);
		buffer.replace(1, Math.max(1, email.indexOf("@") - 1), "***");
		return buffer.toString();
	}

	// Keeps the first three and last three digits of an 11-digit number, masks the rest
	public String maskPhone(String number) {
		String phone = "";
		for (int iii = 0; iii < number.length(); iii++) {
			if (iii == number.length() - 11) {
				phone += number.charAt(iii);
			} else if (iii == number.length() - 10) {
				phone += number.charAt(iii);
			} else if (iii == number.length() - 9) {
				phone += number.charAt(iii);
			} else if (iii == number.length() - 3) {
				phone += number.charAt(iii);
			} else if (iii == number.length() - 2) {
				phone += number.charAt(iii);
			} else if (iii == number.length() - 1) {
				phone += number.charAt(iii);
			} else {
				phone += "*";
			}
		}
		return phone;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the login-password screen started below. It sets RESULT_OK after a
		// successful change and clears the login, so this screen closes as well.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@OnClick({R.id.back_img, R.id.safe_rl,R.id.bind_phon_layout, R.id.bind_mail_layout, R.id.passwd_layout,R.id.pay_pwd_layout,R.id.pwd_qa_layout})
	public void onClick(View v){
		Intent intent;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.safe_rl:
			intent = new Intent(AccountAndSafeActivity.this, ConfirmUserInfoActivity.class);
			// The integer "type" extra selects behaviour in the target screen; this class passes
			// 0, 1, 3 and 4.
			intent.putExtra("type", 0);
			AccountAndSafeActivity.this.startActivity(intent);
			break;
		case R.id.bind_phon_layout:
				intent = new Intent(AccountAndSafeActivity.this, SelectHowToBindPhoneActivity.class);
				startActivity(intent);
			break;
		case R.id.bind_mail_layout:
			if (UserUtil.getEmail(this).equals("")) { //用户未绑定邮箱
				intent = new Intent(this, BindUsrMailActivity.class);
				startActivity(intent);
				finish();
			}else { //用户已绑定
				intent = new Intent(AccountAndSafeActivity.this, NTLMActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
			
			break;
		case R.id.passwd_layout:
			intent = new Intent(this, ChaUsrLoginPwdActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.pay_pwd_layout:

			intent = new Intent(AccountAndSafeActivity.this, NTLMActivity.class);
			intent.putExtra("type", 1);			
			startActivity(intent);
			break;
		case R.id.pwd_qa_layout:	
			if (UserUtil.isPwdQaSet(this)) {


				intent  = new Intent(this, NTLMActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}else {
				intent = new Intent(this, PwdQAActivity.class);
				startActivity(intent);
			}


			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = this;
		showAccountInfo();
	}

}
