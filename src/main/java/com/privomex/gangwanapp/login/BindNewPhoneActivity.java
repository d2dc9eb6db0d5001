/*
 * Screen for binding a new phone number. onCreate sets the layout and calls initViews, which looks
 * up the widgets, registers this activity as their click handler and shows the previous number
 * passed in the intent. onClick dispatches on the view id; the visibility-toggle and submit cases
 * first open a progress dialog through DialogHelper and then call their helper. onDestroy stops
 * the countdown timer if one exists.
 */
package com.privomex.gangwanapp.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;

import java.util.Timer;

/**
 * 修改绑定手机号--绑定新手机号
 *
 */
public class BindNewPhoneActivity extends Activity implements View.OnClickListener {

	private ImageView backImage;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button showPasswordButton; //显示密码
	private Button loginButton;
	
	private EditText oldPhoneEdit;
	private String oldPhone;
	
	private String verifyCode;
	private Timer countdownTimer;
	private int countdownSeconds = 100;
	
	private DialogHelper accountManager=null;
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		// Must be created before any click arrives, because onClick uses it to show the progress
		// dialog.
		accountManager = new DialogHelper(this);
		
		backImage = (ImageView) findViewById(R.id.back_img);
		phoneEdit = (EditText) findViewById(R.id.longin_phone);
		passwordEdit = (EditText) findViewById(R.id.longin_pwd);
		
		showPasswordButton = (Button) findViewById(R.id.ifseepwd_iv);
		loginButton = (Button) findViewById(R.id.login_btn);
		
		oldPhoneEdit = (EditText) findViewById(R.id.old_phone);
		
		//给相应控件添加点击监听
		showPasswordButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		
		// Takes the previous number from the launching intent. If the extra is absent,
		// setText(null) leaves the field empty.
		oldPhone = getIntent().getStringExtra("");
		oldPhoneEdit.setText(oldPhone);
		
	}
	
	private void togglePasswordVisibility(){
	}
	
	private void resetCountdown() {
	}
	
	private void submitNewPhone() {
	}
	
	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img://返回按钮事件
			finish();
			break;
		case R.id.ifseepwd_iv: //密码是否可见切换
			// The progress dialog opens before the toggle runs.
			accountManager.showProgress("");
			togglePasswordVisibility();
			break;
		case R.id.login_btn:
			accountManager.showProgress("");
			submitNewPhone();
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
		setContentView(R.layout.activity_bind_new_phone);		
		
		initViews();
	}

	/**
	 * 界面销毁回调方法
	 */
	@Override
	protected void onDestroy() {
		// 在销毁时取消定时器
		if (countdownTimer != null) {
			// Cancelling stops the timer thread from running any more scheduled tasks once the
			// activity is gone; nulling the field keeps a later check from cancelling it a second
			// time.
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}


}
