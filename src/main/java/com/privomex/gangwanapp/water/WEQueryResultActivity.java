/*
 * Shows the account found by a water or electricity query and lets the user pay it. onCreate reads
 * JF_TYPE and the "result" JSON string, fills the phone and tenant text, and builds the parallel
 * arrays addresses and userInfoIds from "userobjs". selectedIndex picks the same entry in both
 * arrays: the address chooser changes it, the check button queries the electricity balance for it,
 * and payment submits it. On success submitPayment opens JFPayActivity with request code 0, and
 * when that screen returns RESULT_OK this one passes RESULT_OK up and finishes. progressDialog is
 * shown before each request and dismissed in its callbacks.
 */
package com.privomex.gangwanapp.water;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
 * 水电缴费查询信息并缴费界面
 * 
 */
public class WEQueryResultActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.pwname_tv) private TextView pwnameTv;
	@ViewInject(R.id.userphone_tv) private TextView userphoneTv;
	@ViewInject(R.id.zh_name_tv) private TextView zhNameTv;
	@ViewInject(R.id.input_jine_et) private EditText jineEt;
	@ViewInject(R.id.upload_btn) private Button uploadBtn;
	@ViewInject(R.id.title) private TextView titleTv;
	@ViewInject(R.id.check_btn) private TextView checkBtn;
	@ViewInject(R.id.input_jine_tvtip) private TextView jineTip;
	
	/**
	 * Raw JSON handed over by the previous screen; parsed once in onCreate.
	 */
	private String resultJson;
	 //查询到相关账号下存在的地址列表
	private String[] addresses;
	private String[] userInfoIds;
	
	//联系电话，用户名
	private String telephone;
	private String tenantName;
	/**
	 * Index into both arrays; 0 by default and set to 0 again after the arrays are filled.
	 */
	private int selectedIndex;
	private DialogHelper progressDialog;
	private String ownerName;
	
	/**
	 * Same default as the fallback onCreate uses when the intent carries no JF_TYPE.
	 */
	private int jfType = SelectTypeActivity.TYPE_ELEC;
	
	/**
	 * The list opens with item 0 checked whatever selectedIndex holds; picking an item updates the
	 * label and selectedIndex and closes the dialog, and the neutral button with a null listener
	 * just closes it.
	 */
	private void showAddressChooser(){
		AlertDialog.Builder singleChooseDialog = 
				new AlertDialog.Builder(this);
		// 第二个参数是默认选项，此处设置为0
		singleChooseDialog.setSingleChoiceItems(addresses,
				0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						pwnameTv.setText(addresses[which]);
						selectedIndex = which;
					}
				});
		singleChooseDialog.setCancelable(true);
		singleChooseDialog.setNeutralButton("", null);
		singleChooseDialog.create().show();
	}
	
	/**
	 * totalPrice is the trimmed text as typed, not parsed here. Only the charge_type put depends
	 * on jfType (5 for electricity, 6 for water); the puts and request after it run for every
	 * type.
	 */
	private void submitPayment(final String totalPrice){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userinfo_id", userInfoIds[selectedIndex]);
		params.put("totalPrice", totalPrice);
		params.put("charge_mode", "0");
		if(jfType == SelectTypeActivity.TYPE_ELEC)
			params.put("charge_type", "5");
		else if(jfType == SelectTypeActivity.TYPE_WATER)
			params.put("charge_type", "6");
			params.put("city_id", "nn");
			params.put("company_id", "");
			params.put("user_address", addresses[selectedIndex]);
			params.put("username", UserUtil.getUserName(this));
			HttpUtil.doGetAsync(this, ApiUrls.LIFEPAY_FIRST_URL, params,
					new App.ResultCallback(){
	
						@Override
						public void onRequestFailed(Request request,
								IOException e) {
							progressDialog.dismissProgress();
							Log.d("", "e.toString() == " + e.toString());
							Toast.makeText(WEQueryResultActivity.this, "提交数据失败，请重试.", Toast.LENGTH_LONG).show();
						}
	
						@Override
						public void onResponse2(String response) {
							progressDialog.dismissProgress();
							Log.d("", "tresponse == " + response);
							//解析返回的数据
							JSONObject json = JSON.parseObject(response);
							// Success is result "0": the order number comes from the nested
							// object, while the three amounts are read as floats from the top
							// level. Request code 0 matches the check in onActivityResult.
							if("0".equals(json.get("result").toString())){
								JSONObject orderObj = json.getJSONObject("");
								Intent intent = new Intent(WEQueryResultActivity.this,
										JFPayActivity.class);
								intent.putExtra("orderId", orderObj.getString(""));
								intent.putExtra("orderTotalprice",
										json.getFloat("totalPrice"));
								intent.putExtra("totalServiceCharge",
										json.getFloat("totalServiceCharge"));
								intent.putExtra("totalTransferAmount",
										json.getFloat("totalTransferAmount"));
								intent.putExtra("orderNo", orderObj.getString("order_id"));
								startActivityForResult(intent, 0);
							}else{
								Toast.makeText(WEQueryResultActivity.this, json.get("msg").toString(),
										Toast.LENGTH_LONG).show();
							}
						}
						
			});
	}
	
	/**
	 * Sends the selected entry's user info id and joins the balance, price, last recharge and
	 * three months of usage into one message, shown in a styled dialog with text size 14 in dark
	 * gray.
	 */
	private void queryElecInfo(String userCode){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("", userCode);
		HttpUtil.doGetAsync(this, ApiUrls.ELECTRIC_SURPLUS_URL, params,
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
						Log.d("", "wresponse == " + response);
						//解析返回的数据
						JSONObject json = JSON.parseObject(response);
						//加载信息
						String dialogMsg = "" + 
								json.getString("elecSurplus") +
								"" + json.getString("elecPrice") + 
								"\n最近一次充值记录: \n" + json.getString("elecHistory") + 
								"\n最近三个月用电量: \n月份:" + json.getString("date1") +
								"" + json.getString("elecUserdRange1") + 
								"" + json.getString("date2") + "" +
								json.getString("elecUserdRange2") + "" + 
								json.getString("date3") + "" + 
								json.getString("elecUserdRange3") + "\n";
						DialogHelper.showStyledDialog(WEQueryResultActivity.this,
								"", dialogMsg,
								"", null, 14, Color.DKGRAY);
					}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//缴费界面返回RESULT_OK时，结束此acitivity
		if(requestCode == 0 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@OnClick({R.id.back_img, R.id.upload_btn, R.id.pwname_tv, R.id.check_btn})
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		// Reachable only while the check button is visible, which onCreate allows only for
		// electricity with a non-empty address list.
		case R.id.check_btn:
			progressDialog.showProgress("正在查询，请稍等.");
			queryElecInfo(userInfoIds[selectedIndex]);
			break;
		case R.id.pwname_tv:
			showAddressChooser();
			break;
		case R.id.upload_btn:
			// Hides the keyboard before any toast or dialog appears, so the soft keyboard does not
			// cover them.
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(uploadBtn.getWindowToken(), 0);
			// Only emptiness is checked here; the text goes to the server unparsed. It is final so
			// the anonymous confirm listener can capture it.
			final String amount = jineEt.getText().toString().trim();
			if(TextUtils.isEmpty(amount)){
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			}else{
				String msg = "";
				// The confirmation message is chosen by type; any other type leaves msg empty.
				if(jfType == SelectTypeActivity.TYPE_ELEC)
					msg = "" + ownerName + "\"支付电费，请您仔细确认您所填写的费用信息准确无误后再行付款。";
				else if(jfType == SelectTypeActivity.TYPE_WATER)
					msg = "" + ownerName + "\"支付水费，请您仔细确认您所填写的费用信息准确无误后再行付款。";
				DialogHelper.showStyledConfirmDialog(WEQueryResultActivity.this, 
						"", msg, "",
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only when the user confirms, so cancelling sends nothing.
								progressDialog.showProgress("正在提交，请稍等.");
								submitPayment(amount);
							}
				}, "", null, 14, Color.DKGRAY);
			}
			break;
		}
		
	}
	
	/*
	 * 读取传递过来的查询结果并填写到指定位置.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_result);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// Falls back to electricity when the extra is absent. Electricity shows the check button;
		// water uses INVISIBLE, which keeps its layout space.
		jfType = intent.getIntExtra("JF_TYPE", SelectTypeActivity.TYPE_ELEC);
		resultJson = intent.getStringExtra("result");
		if(jfType == SelectTypeActivity.TYPE_ELEC){
			titleTv.setText("");
			checkBtn.setVisibility(View.VISIBLE);
			jineTip.setText("");
			jineEt.setHint("");
		}else if(jfType == SelectTypeActivity.TYPE_WATER){
			titleTv.setText("");
			checkBtn.setVisibility(View.INVISIBLE);
			jineTip.setText("");
			jineEt.setHint("");
		}
		//将json字符串解析为JSONObject
		JSONObject resultObj = (JSONObject)JSON.parse(resultJson);
		//电话号码，缴费人，缴费地址
		telephone = resultObj.getString("ttel");
		userphoneTv.setText(telephone);
		tenantName = resultObj.getString("tname");
		ownerName = resultObj.getString("name");
		zhNameTv.setText(tenantName);
		JSONArray addressArray = resultObj.getJSONArray("userobjs");
		// With no addresses the chooser, check button and upload button are disabled or hidden, so
		// their handlers, which index the arrays, cannot run from those views.
		if(addressArray != null && addressArray.size() > 0){
			addresses = new String[addressArray.size()];
			userInfoIds = new String[addressArray.size()];
			for(int i = 0; i < addressArray.size(); i++){
				addresses[i] = addressArray.getJSONObject(i).getString("address");
				userInfoIds[i] = addressArray.getJSONObject(i).getString("");
			}
			selectedIndex = 0;
		}else{
			pwnameTv.setClickable(false);
			checkBtn.setVisibility(View.INVISIBLE);
			uploadBtn.setEnabled(false);
		}
		// Created last, but its users run only after later user actions, so it exists by then.
		progressDialog = new DialogHelper(this);
	}
	
	
}
