/*
 * Screen for signing in to receive a coupon. It colors keywords in two instruction texts red,
 * opens a QR scanner, and sends the scanned text to the sign-and-receive endpoint. A result of 1
 * sets App.isFirstLaunch to true and shows a popup that leads to MyCartCouponsActivity. Any other
 * result sets it to false and toasts the server's msg.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.parking.popup.PopupHelper;
import com.privomex.usercenter.MyCartCouponsActivity;
import com.mining.app.zxing.camera.MipcaActivityCapture;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignleGetCopuponActivity extends Activity {

	private SignleGetCopuponActivity activityContext;
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		setContentView(R.layout.activity_signle_get_copupon);
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//扫描
		findViewById(R.id.imageView21).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 ties the scanner's reply to the matching branch in
				// onActivityResult.
				Intent intent = new Intent(activityContext, MipcaActivityCapture.class);
				startActivityForResult(intent, 1);
			}
		});


		String[] keywords = {"每天", "11:00 - 14:00、17:00 - 20:00"};
		highlightKeywords((TextView)findViewById(R.id.str1), keywords);
		String[] keywords2 = {"扫描", "随机二维码", "签到"};
		highlightKeywords((TextView)findViewById(R.id.str3), keywords2);
		
	}
	
	/**
	 * Each keyword is compiled as a regular expression, so any metacharacters in it take their
	 * regex meaning. Every match of every keyword gets its own red span; for example, keyword ab
	 * in abcab colors 0–2 and 3–5. Spans from overlapping keywords stack, and EXCLUSIVE_EXCLUSIVE
	 * stops them from growing over text inserted at their edges.
	 */
	void highlightKeywords(TextView view, String[] keywords){
		SpannableString patternedText = new SpannableString(view.getText().toString());
		for (int i = 0; i < keywords.length; i++){
			Pattern colorPattern = Pattern.compile(keywords[i]);
			Matcher matcher = colorPattern.matcher(patternedText);
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				patternedText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		view.setText(patternedText);       
	}
	
	/**
     * 处理扫描结果，提交签到领券请求
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // Only a successful scan is handled; a cancelled scan sends nothing. The scanner's
            // text comes back in the result extra and goes out unchanged as content.
            if (Activity.RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                String msg = bundle.getString("result");
                HashMap<String, String> param = new HashMap<>();
                param.put("content", msg);
     		    HttpUtil.doGetAsync(activityContext, ApiUrls.SIGN_AND_RECEIVE_COUPON_URL, param,new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						
						
					}
					@Override
					public void onResponse2(String response) {
						// getInteger returns null when result is missing, and unboxing that for
						// the comparison throws. The catch drops that and any parse error without
						// telling the user.
						try {
							JSONObject result = JSON.parseObject(response);
							if (1 == result.getInteger("result")) {
								App.isFirstLaunch = true;
								PopupHelper.showPopup(activityContext, R.layout.popup_sign_parking, new PopupHelper.PopupShowListener() {
									
									// Tapping the image opens the coupon list and closes the
									// popup; tapping elsewhere on the popup root only closes it.
									@Override
									public void onPopupShown(final PopupWindow popupwin, View popupRootView) {
										ImageView contextimg = (ImageView) popupRootView.findViewById(R.id.contextimg);
										contextimg.setImageResource(R.mipmap.sscom);
										contextimg.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												startActivity(new Intent(activityContext, MyCartCouponsActivity.class));
												popupwin.dismiss();
											}
										});
										popupRootView.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												popupwin.dismiss();
											}
										});
									}
								});
							}else{
								App.isFirstLaunch = false;
								Toast.makeText(activityContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				});
            }
            break;
        }
    }
}
