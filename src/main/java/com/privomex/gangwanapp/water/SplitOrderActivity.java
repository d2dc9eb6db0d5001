/*
 * Sends a request to split a bill, using an integer amount typed by the user and identifiers
 * handed over by the previous screen. onCreate reads the usercode, searchcode, id and jine extras
 * and shows the amount. onClick checks the input, shows progress and calls submitSplitOrder, whose
 * callback dismisses progress. When the server answers result "0", the callback returns RESULT_OK
 * to the caller and closes. progressDialog is created in onCreate and shared by the click handler
 * and both callbacks.
 */
package com.privomex.gangwanapp.water;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

/**
 * 拆分缴费界面
 *
 */
public class SplitOrderActivity extends Activity implements View.OnClickListener{
	
	@ViewInject(R.id.back_btn) private Button backBtn;
	@ViewInject(R.id.upload_btn) private Button uploadBtn;
	@ViewInject(R.id.input_jine_et) private EditText jineEt;
	@ViewInject(R.id.jine_tv) private TextView jineTv;
	
	/**
	 * Shown in onClick just before the request and dismissed in each of the two callbacks.
	 */
	private DialogHelper progressDialog;
	
	private String searchcode;
	private String usercode;
	/**
	 * Used only for display; the value sent as splitvalue is read from the text field instead.
	 */
	private String amount;
	private String extraParam;
	
	/**
	 * charge_type and billtype are fixed here, and the split amount is re-read and trimmed from
	 * the field at send time rather than passed in.
	 */
	private void submitSplitOrder(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("", extraParam);
		params.put("usercode", usercode);
		params.put("charge_type", "5");
		params.put("billtype", "0");
		params.put("searchcode", searchcode);
		params.put("splitvalue", jineEt.getText().toString().trim());
		params.put("username", UserUtil.getUserName(this));
		HttpUtil.doGetAsync(this, ApiUrls.LIFE_PAY_SPLIT_URL, params,
				new App.ResultCallback(){

					@Override
					public void onRequestFailed(Request request,
							IOException e) {
						progressDialog.dismissProgress();
						Log.d("", "e.toString() == " + e.toString());
					}

					@Override
					public void onResponse2(String response) {
						progressDialog.dismissProgress();
						Log.d("", "wwresponse == " + response);
						// A result of "0" counts as success: RESULT_OK lets the calling screen
						// react in its onActivityResult. Otherwise the server's "msg" is shown and
						// this screen stays open for another try.
						JSONObject json = JSON.parseObject(response);
						if("0".equals(json.get("result").toString())){
							Toast.makeText(SplitOrderActivity.this, "", Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						}else{
							Toast.makeText(SplitOrderActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
					
		});
	}
	
	@OnClick({R.id.upload_btn, R.id.back_btn, R.id.back_img})
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.back_btn:
		case R.id.back_img:
			finish();
			break;
		case R.id.upload_btn:
			// An empty entry shows a toast and the break leaves the switch without sending
			// anything.
			String jine = jineEt.getText().toString().trim();
			if(TextUtils.isEmpty(jine)){
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				break;
			}
			// Integer.valueOf rejects decimals like "12.5" and values past int range like
			// "3000000000" with NumberFormatException, but accepts a signed value like "-3"; the
			// parsed number is discarded and the text is sent as typed.
			try{
				//检查输入是否为整数
				Integer.valueOf(jine);
			}catch(Exception e){
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				break;
			}
			// Progress is shown before the asynchronous call so both callbacks have a dialog to
			// dismiss.
			progressDialog.showProgress("");
			submitSplitOrder();
			break;
		}
		
	}
	
	/*
	 * 读取传递过来的信息并填写到指定位置.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_split_order);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		//从上一个acivity传递得到的usercode号
		usercode = intent.getStringExtra("usercode");
		//查询代码
		searchcode = intent.getStringExtra("searchcode");
		//请求拆分时所需额外参数
		extraParam = intent.getStringExtra("id");
		//金额
		amount = intent.getStringExtra("jine");
		// String concatenation turns a missing "jine" extra into the text "null" instead of
		// throwing.
		jineTv.setText(amount + "");
		progressDialog = new DialogHelper(this);
		
	}

	/**
	 * Only calls through to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
