/*
 * Binds a phone number through SMS verification. Tapping send runs requestVerifyCode, which GETs a
 * key, decrypts it into verifyKey, and only then calls sendVerifyCode to POST the number and key.
 * When the server returns result 1, a Timer disables the send button and counts down on it once a
 * second. Tapping save runs submitBindMobile, which POSTs the number and code along with cookies
 * taken from the OkHttp client. On success it clears the login, returns RESULT_OK and opens the
 * login screen. The shared state is verifyKey, countdownTimer and countdownSeconds, and the
 * network callbacks use context, which onCreate sets.
 */
package com.privomex.gangwanapp.login;

import android.app.Activity;
import android.content.Context;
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
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.CacheUtil;
import com.privomex.gangwanapp.util.CryptoUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.net.CookieManager;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改绑定手机号--绑定手机号
 *
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener {

	private ImageView backImage;
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button loginButton;
	private Button sendCodeButton; //发送验证码

	/**
	 * Written only by the success callback in requestVerifyCode, just before sendVerifyCode reads
	 * it, so each send uses a freshly fetched key.
	 */
	private String verifyKey; //验证码的key
	private Timer countdownTimer;
	/**
	 * Set back to 100 when a new countdown starts and again when a countdown ends.
	 */
	private int countdownSeconds = 100; //重新发送验证码的倒计时秒数
	
	/**
	 * Assigned in onCreate; the toasts in the network callbacks use it.
	 */
	private Context context = null;
	
	private DialogHelper accountManager=null;
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		backImage = (ImageView) findViewById(R.id.back_img);
		phoneEdit = (EditText) findViewById(R.id.longin_phone);
		codeEdit = (EditText) findViewById(R.id.yzm_et);
		
		loginButton = (Button) findViewById(R.id.login_btn);
		sendCodeButton = (Button) findViewById(R.id.send_verfy_btn);
		//给相应控件添加点击监听
		
		loginButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		
	}
	
	/**
	 * 发送验证码
	 * 先获取验证参数
	 */
	private void requestVerifyCode(){
		
		String phoneNumber = phoneEdit.getText().toString();
		// An empty number only shows a toast, and no request is made.
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else {
			App.getHttpUtils().send(HttpRequest.HttpMethod.GET, ApiUrls.VERIFY_KEY_URL, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String data = responseInfo.result;
					// Expects a body shaped like {"data":{"key":...}}; the key string is decrypted
					// and stored before the SMS request is chained.
					JSONObject json = JSON.parseObject(data);
					JSONObject dataJson = json.getJSONObject("data");
					String keyString = dataJson.getString("key");
					verifyKey = CryptoUtils.decrypt(keyString);
					sendVerifyCode();
				}
			});
		}

	}
	
	/**
	 * 发送验证码的请求网络
	 */
	private void sendVerifyCode() {
		String phoneNumber = phoneEdit.getText().toString();
		RequestParams params = new RequestParams();
		// The number and the decrypted key travel together so the server can match this SMS
		// request to the key it issued.
		params.addBodyParameter("type", "mobile_vetify_code");
		params.addBodyParameter("mobile", phoneNumber);
		params.addBodyParameter("verifykey", verifyKey);

		App.getHttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.MOBILE_SMS_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				try {
					String data = resultInfo.result;
					Log.d("", "doPostAsync body bindphone== " + data);
					JSONObject json = JSON.parseObject(data);
					// Result 1 means the SMS was sent; any other value shows the server's msg, or
					// a fallback toast when msg is empty.
					if (1 == json.getIntValue("result")) {
						// 弹窗显示短信验证码已经发送
						Toast.makeText(context, "短信验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
						// 将验证码按钮设置为不可点击状态
						sendCodeButton.setEnabled(false);
						// 显示剩余时间
						sendCodeButton.setText("");
						
						// Cancels any earlier countdown so two timers never decrement the same
						// counter.
						if (countdownTimer != null) {
							countdownTimer.cancel();
						}
						countdownSeconds = 100;
						countdownTimer = new Timer();
						// The first tick runs at once and later ticks follow every 1000 ms on the
						// timer thread. Each tick hands its UI work to runOnUiThread. Trace: the
						// tick at 0 s shows 100, the one at 99 s shows 1, and the one at 100 s
						// sees 0 and restores the button.
						countdownTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (countdownSeconds <= 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 恢复按钮状态
											sendCodeButton.setText("");
											sendCodeButton.setEnabled(true);
											countdownSeconds = 100;
											// The timer stops itself here. Nulling the field lets
											// the next send skip the cancel step.
											countdownTimer.cancel();
											countdownTimer = null;
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 在验证码按钮上显示剩余时间
											sendCodeButton.setText("" + countdownSeconds-- + "");
										}
									});
								}
							}
						}, 0, 1000); // 每秒更新一次

					} else {
						String msg = json.getString("msg");
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(BindPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any parse or UI error is only logged, so the button and countdown stay as
					// they were.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 保存手机号码
	 */
	private void submitBindMobile() {
		String phoneNumber = phoneEdit.getText().toString();
		String verCode = codeEdit.getText().toString();

		RequestBody formBody = new FormEncodingBuilder()
				.add("mobile", phoneNumber)
				.add("vcode", verCode)
				.build();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phoneNumber);
		params.addBodyParameter("vcode", verCode);
		// The casts require the OkHttp client's cookie handler to be a CookieManager backed by
		// PersistentCookieStore; any other type throws ClassCastException.
		CookieManager manager = (CookieManager) App.getOkHttpClient().getCookieHandler();
		PersistentCookieStore store = (PersistentCookieStore) manager.getCookieStore();
		// Joined with App.cookieHeader as "header;store" in the Cookie header, so this xUtils
		// request carries the cookies the OkHttp client holds.
		String cookString = store.getCookieString();
		//设置cookie
		params.setHeader("Cookie", App.cookieHeader+";"+cookString);

		App.getHttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.SET_MOBILE_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				try {
					String data = stringResponseInfo.result;
					Log.d("", "doPostAsync body sendBindMobile== " + data);
					//解析返回的数据
					JSONObject json = JSON.parseObject(data);
					// On success the stored login is cleared first, because the user has to sign
					// in again with the new number.
					if (1 == json.getIntValue("result")) {
						// 处理成功的逻辑
						UserUtil.clearLogin(BindPhoneActivity.this);
						setResult(Activity.RESULT_OK);						
						BindPhoneActivity.this.finish();
						Toast.makeText(context, "修改手机号成功,请重新登录", Toast.LENGTH_SHORT).show();
						//重新登录
						Intent intent = new Intent(BindPhoneActivity.this, LoginNormalActivity.class);
						// The login screen is started with request code 100 right after this
						// activity has called finish.
						startActivityForResult(intent, 100);

					}else {
						//处理失败的逻辑
						String msg = json.getString("msg");
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(BindPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(BindPhoneActivity.this, "", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 修改绑定手机号码
	 */
	private void changeMobileNumber() {
		
		String newPhone = phoneEdit.getText().toString();
		String verCode = codeEdit.getText().toString();
		RequestBody formBody = new FormEncodingBuilder()
				.add("mobile", newPhone)
				.add("mobile_old", newPhone)
				.add("mobile_verify_code", verCode)
				.build();
		// Goes through HttpUtil with an App.ResultCallback instead of xUtils, and a request
		// failure does nothing here.
		HttpUtil.doPostAsync(this, ApiUrls.ACCOUNT_MOBILE_SAVE_URL, formBody, new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
			}

			@Override
			public void onResponse2(String data) {
				Log.d("", "doGetAsync body== " + data);
				JSONObject json = JSON.parseObject(data);
				// This handler treats the string "0" as success, unlike the int 1 checked by the
				// other two handlers.
				if("0".equals(json.getString("result"))){
					// Clears shared preferences through CacheUtil before returning RESULT_OK.
					CacheUtil.clearSharedPrefs(context);
					setResult(Activity.RESULT_OK);
					BindPhoneActivity.this.finish();
					Toast.makeText(context, "修改手机号成功", Toast.LENGTH_SHORT).show();
				}else{
					DialogHelper.showDialog(context, "", json.getString("msg"), "", null);
				}
				
			}
		});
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
		case R.id.login_btn: //保存按钮事件
			// Save submits the number and code directly; it does not check that a code was
			// requested first.
			submitBindMobile();
			break;
		case R.id.send_verfy_btn: //发送验证码
			requestVerifyCode();
			break;
			
		default:
			break;
		}
		
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);		
		context = BindPhoneActivity.this;
		initViews();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so no more ticks update the button after the activity is
		// destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
}
