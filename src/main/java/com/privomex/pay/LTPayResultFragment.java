/*
 * A post-payment fragment that lets the user choose when a gifted data-flow bonus takes effect,
 * either "now" or "next", and posts that choice with the order id to the server. The hosting
 * PayResultView supplies the order id, the loaded order JSON, and the Context used for toasts,
 * dialogs and requests. onCreateView must run first, because it caches the row views and the host.
 * The host then calls showTimeOptions after its order request succeeds, which fills the two option
 * rows and attaches the click listeners. A confirm click shows a loading indicator and then calls
 * submitGiftFlow. Each of its paths dismisses that indicator.
 */
package com.privomex.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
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
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

/**
 * Handles clicks for both option radios and the confirm button itself, so no listener is active
 * until showTimeOptions registers them.
 */
public class LTPayResultFragment extends Fragment implements View.OnClickListener {
			
	/**
	 * The host activity, cast in onCreateView. It is the Context for toasts, dialogs and requests,
	 * and the source of the order id and order JSON.
	 */
	private PayResultView resultView = null;
	
	private TextView lianTip = null;
	private RadioButton benyueRadio = null;
	private TextView benyueTip = null;
	private RadioButton ciyueRadio = null;
	private TextView ciyueTip = null;
	private Button sureButton = null;
	
	/**
	 * The selected effect time: empty until a radio is clicked, then "now" or "next". Only onClick
	 * changes it, and submitGiftFlow refuses to send it while empty.
	 */
	private String giftFlowTime = "";
	
	/**
	 * Expects onClick to have shown the loading indicator already. The empty-choice branch, the
	 * failure callback and the response callback each dismiss it.
	 */
	private void submitGiftFlow() { 
		if(TextUtils.isEmpty(giftFlowTime)) {
			Toast.makeText(resultView, "", Toast.LENGTH_SHORT).show();
			DialogHelper.dismissLoading();
		} else {
			RequestBody formBody= new FormEncodingBuilder()
				.add("order_id", resultView.getOrderId())
				.add("gift_unicom_flow_time", giftFlowTime)
				.build();
			
			// The POST is asynchronous. On a parsed result of "1", a dialog's button sets
			// RESULT_OK and finishes the host. Any other result shows the server's "msg", and a
			// parse failure lands in the catch below.
			HttpUtil.doPostAsync(resultView, ApiUrls.SAVE_GIFT_UNICOM_FLOW_URL, formBody, new App.ResultCallback() {

				@Override
				public void onRequestFailed(Request request, IOException e) {
					Log.d("", "doPostAsync body== "+request.body().toString());
					Log.d("", "doPostAsync body== "+e.toString());
					DialogHelper.dismissLoading();
				}

				@Override
				public void onResponse2(String response) {
					DialogHelper.dismissLoading();
					try {
						Log.d("", "doPostAsync body== "+response);
						
						JSONObject saveRes = JSON.parseObject(response);
						
						// The result is read as a string, so a numeric 1 and a string "1" in the
						// JSON both count as success.
						if("1".equals(saveRes.getString("result"))) {
							DialogHelper.showDialog(resultView, "",
									"",
									"", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											resultView.setResult(Activity.RESULT_OK);
											resultView.finish();
										}
							});
						} else {
							Toast.makeText(resultView, saveRes.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch(Exception e) {
						e.printStackTrace();
						
						Toast.makeText(resultView, "", Toast.LENGTH_SHORT).show();
					}					
				}
				
			});
		}
	}
	
	/**
	 * Must run after onCreateView, when the views are non-null, and after the host has stored the
	 * response in orderData, because it reads the "data" object from it.
	 */
	public void showTimeOptions() {
		benyueRadio.setOnClickListener(this);
		ciyueRadio.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		
		JSONObject orderData = resultView.getOrderData();
		
		JSONObject orderD= orderData.getJSONObject("data");
		// The tip is HTML: two gray segments around the order's gift_title, which is shown in
		// orange. Html.fromHtml turns the font colors into spans.
		String liantongTipStr = "<html><font color=\'#4c4d4c\'>\u5c0f\u4e3b,\u60a8\u662f\u8d85\u7ea7\u4f1a\u5458,\u6d88\u8d39</font><font color=\'#fa9c59\'>" 
				+ orderD.getString("gift_title")
				+ "</font><font color=\'#4c4d4c\'>~\u8bf7\u9009\u62e9\u6d41\u91cf\u751f\u6548\u65f6\u95f4\uff01"
				+ "</font></html>";
		
		Spanned htmlContent = Html.fromHtml(liantongTipStr);
		
		lianTip.setText(htmlContent);
		
		// Only the first two entries are used: entry 0 fills the benyue row and entry 1 the ciyue
		// row. With a size of 1, only the benyue row gets server text. Entries past index 1 are
		// ignored.
		JSONArray timeArray = orderD.getJSONArray("time_array");
		int size = timeArray.size();
		JSONObject timeItem = null;
		String title = "";
		String subTitle = "";
		if(size > 0) {
			timeItem = timeArray.getJSONObject(0);
			title = timeItem.getString("key_1");
			subTitle = timeItem.getString("key_2");
			
			benyueRadio.setText(title);
			benyueTip.setText(subTitle);
		}
		
		if(size > 1) {
			timeItem = timeArray.getJSONObject(1);
			title = timeItem.getString("key_1");
			subTitle = timeItem.getString("key_2");
		
			ciyueRadio.setText(title);
			ciyueTip.setText(subTitle);
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The radios are checked and unchecked by hand so that only one stays selected. Clicking the
	 * option that is already chosen changes nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.benyue_radio:
				if(!"now".equals(giftFlowTime)) {
					giftFlowTime = "now";
					benyueRadio.setChecked(true);
					ciyueRadio.setChecked(false);
				}
				break;
			
			case R.id.ciyue_radio:
				if(!"next".equals(giftFlowTime)) {
					giftFlowTime = "next";
					benyueRadio.setChecked(false);
					ciyueRadio.setChecked(true);
				}
				break;
				
			// The loading indicator is shown before submitting, and every path of submitGiftFlow
			// dismisses it.
			case R.id.sure_btn:
				DialogHelper.showLoading(resultView);
				submitGiftFlow();
				break;
		}
	}

	/**
	 * The cast of getActivity() requires the host to be a PayResultView; any other host throws
	 * ClassCastException here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.liantong_pay_external, container, false);
		
		lianTip = (TextView) view.findViewById(R.id.lian_tip);
		benyueRadio = (RadioButton) view.findViewById(R.id.benyue_radio);
		benyueTip = (TextView) view.findViewById(R.id.benyue_tip);
		ciyueRadio = (RadioButton) view.findViewById(R.id.ciyue_radio);
		ciyueTip = (TextView) view.findViewById(R.id.ciyue_tip);
		sureButton = (Button) view.findViewById(R.id.sure_btn);
		
		resultView = (PayResultView) getActivity();
		return view;
	}

}
