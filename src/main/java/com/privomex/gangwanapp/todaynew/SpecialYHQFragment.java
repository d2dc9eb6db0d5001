/*
 * Coupon panel for a special-event page. The host activity hands in a JSON reply through
 * bindCouponData, which shows either a summary of coupons already received or an offer styled by
 * templateType, and stores the offered coupon_id. Tapping the get-now image sends that id in
 * requestCoupon. The reply opens a popup of received coupons built by showReceivedCoupons, and
 * closing that popup asks a NorSpecialDetail or TGSpecialDetail host to reload its coupons.
 */
package com.privomex.gangwanapp.todaynew;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class SpecialYHQFragment extends Fragment implements View.OnClickListener {
	private LinearLayout yhqLayout;
	private TextView tipText, amountText, nameText, thresholdText;
	private ImageView getNowImage;
	private LinearLayout gotCouponLayout;
	private TextView gotTip1Text, gotTip2Text;

	/**
	 * Last JSON passed to bindCouponData, kept whole including the outer wrapper.
	 */
	private JSONObject couponData;
	/**
	 * Set only when bindCouponData finds an offered coupon; requestCoupon sends it as the couponId
	 * parameter.
	 */
	private String couponId;
	/**
	 * Created in onCreate, so it exists before any click can reach requestCoupon.
	 */
	private DialogHelper loadingDialog;
	/**
	 * The most recent popup; the OK button and the dismiss listener close it through this field.
	 */
	private PopupWindow couponPopup;
	
	private void requestCoupon() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("couponId", couponId);
		// The progress dialog is dismissed first in both callbacks so it does not outlive the
		// request.
		loadingDialog.showProgress("\u6b63\u5728\u9886\u53d6\uff0c\u8bf7\u7a0d\u7b49.");
		HttpUtil.doGetAsync(getActivity(), ApiUrls.RECEIVE_COUPON_URL, params,
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request arg0, IOException e) {
						loadingDialog.dismissProgress();
						Log.d("", "e.toString() == " + e.toString());
						// Failure is reported only when NetworkUtil finds a network available.
						if (NetworkUtil.checkNetwork(getActivity())) {
							Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onResponse2(String response) {
						loadingDialog.dismissProgress();
						Log.d("", "receiveCoupon response == " + response);
						JSONObject json = JSON.parseObject(response);
						// A result of 1 shows the received array from data. Other results still
						// show the popup if data carries a non-empty recieved_array, and otherwise
						// show the server's msg in a dialog.
						if (1 == json.getInteger("result")) {
							json = json.getJSONObject("data");
							showReceivedCoupons(0, json.getJSONArray("recieved_array"));
						}else{
							JSONObject data = json.getJSONObject("data");
							if(data.containsKey("recieved_array")){
								JSONArray arr = data.getJSONArray("recieved_array");
								if(arr.size() > 0){
									showReceivedCoupons(0, data.getJSONArray("recieved_array"));
								}else{
									DialogHelper.showDialog(getActivity(), "", json.getString("msg"), "", null);
								}
							}else{
								DialogHelper.showDialog(getActivity(), "", json.getString("msg"), "", null);
							}
							
						}
					}

				});
	}

	/**
	 * 展示已经领取的优惠券
	 * @param type 0:表示请求后展示
	 * 			   1:表示已经获取过的优惠券点击展示
	 * @param receivedArray
	 */
	private void showReceivedCoupons(final int type, JSONArray receivedArray) {
		// Builds the popup from scratch on each call, with one row per coupon in receivedArray; an
		// empty array gives a popup with no rows.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.spe_yhq_tipss_layout, null);
		ImageView icon = (ImageView) layout.findViewById(R.id.successtip_iv);
		TextView successText = (TextView) layout.findViewById(R.id.successtip_tv);
		TextView jinxianTv = (TextView) layout.findViewById(R.id.jinxian_tv);
		LinearLayout geted_tips_ll = (LinearLayout) layout.findViewById(R.id.yhq_list_ll);
		Button okBtn = (Button) layout.findViewById(R.id.ok_btn);
		// Type 0 means the popup is shown right after a request, and type 1 means it was opened
		// from the already-received summary. The type picks the icon here and the dismiss
		// behaviour below.
		if(type == 0){
			icon.setImageResource(R.drawable.spe_geted_success);
			successText.setText("");
		}else {
			icon.setImageResource(R.drawable.spe_geted_quan);
			successText.setText("");
		}
		successText.getPaint().setFakeBoldText(true);
		
		int len = receivedArray.size();
		for(int i = 0 ;i< len ;i++){
			JSONObject coupon = receivedArray.getJSONObject(i);
			RelativeLayout tipLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.geted_yhq_tips_layout, null);
			TextView amountTipText = (TextView) tipLayout.findViewById(R.id.tip_tv);
			TextView thresholdTipText = (TextView) tipLayout.findViewById(R.id.tip2_tv);
			// Both amounts pass through PriceFormatter before display; the second row combines the
			// coupon amount with coupon_order_amount.
			String couponAmount = coupon.getString("coupon_amount");
			amountTipText.setText("" + PriceFormatter.format(couponAmount));
			String orderAmount = coupon.getString("coupon_order_amount");
			thresholdTipText.setText("" + PriceFormatter.format(couponAmount) + "" + PriceFormatter.format(orderAmount) + "");
			geted_tips_ll.addView(tipLayout);
			// Reassigned on every pass, so the label ends with the last coupon's
			// specialEvent_name.
			jinxianTv.setText("" +  coupon.getString("specialEvent_name") + "");
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(couponPopup != null){
					couponPopup.dismiss();
				}
			}
		});
		couponPopup = new PopupWindow(layout);
		// Popup width is 86% of the screen width; for example, 1080 px gives 928 px after
		// truncation.
		int width = (int) (DisplayUtil.getScreenWidth(getActivity()) * 0.86);
		couponPopup.setWidth(width);
		couponPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		couponPopup.setAnimationStyle(R.style.ShopCategoryPopupWindowAnimation);
		couponPopup.setFocusable(true);
		couponPopup.setOutsideTouchable(true);
		// A transparent background, together with focusable and outside-touchable, lets outside
		// taps and the back key dismiss the popup.
		couponPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 添加pop窗口关闭事件
		couponPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming set after showAtLocation, whatever closed the popup.
				setWindowAlpha(getActivity(), 1f);
				if(type == 0){
					// After a fresh request, the host page reloads its coupons with its own
					// special id; other host types get no reload.
					if (getActivity() instanceof NorSpecialDetail) {
						((NorSpecialDetail) getActivity())
								.loadCoupons((((NorSpecialDetail) getActivity())
										.getSpecialId()));
					} else if (getActivity() instanceof TGSpecialDetail) {
						((TGSpecialDetail) getActivity()).loadCoupons((((TGSpecialDetail) getActivity())
								.getSpecialId()));
					}
				}else {
					if(couponPopup != null){
						couponPopup.dismiss();
					}
				}
			}
		});
		couponPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		// Dimming is applied to the host activity's window, not to the popup.
		setWindowAlpha(getActivity(), 0.5f);
		
	}

	/**
	 * Changes the alpha of the whole activity window and adds FLAG_DIM_BEHIND on each call.
	 */
	public void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(params);
	}
	
	/**
	 * Expects the reply wrapped in a data object. Each section is shown only when its key and
	 * inner marker exist (count for received, coupon_id for offered), and is hidden otherwise. Any
	 * exception, such as a missing data object, is printed and leaves the views as already set.
	 */
	public void bindCouponData(JSONObject json) {
		try {
			this.couponData = json;
			json = json.getJSONObject("data");
			if (json.containsKey("recieved_json")) {
				final JSONObject receivedJson = json.getJSONObject("recieved_json");
				if (receivedJson.containsKey("count")) {
					gotCouponLayout.setVisibility(View.VISIBLE);
					gotTip1Text.setText("" + receivedJson.getString("count") + ""
							+ receivedJson.getString("totalCouponAmount"));
					// Each call replaces this listener, so the summary popup always uses the
					// latest received list and opens as type 1.
					gotTip2Text.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showReceivedCoupons(1, receivedJson.getJSONArray("recieved_array"));
						}
					});
				} else {
					gotCouponLayout.setVisibility(View.GONE);
				}
				
			} else {
				gotCouponLayout.setVisibility(View.GONE);
			}

			if (json.containsKey("un_recieved_json")) {
				JSONObject obj = json.getJSONObject("un_recieved_json");
				if (obj.containsKey("coupon_id")) {
					// templateType is read from data, not from the offer object, and selects the
					// background, text color and button image; values outside 1 to 5 keep whatever
					// styling the views already have.
					int templateType = json.getIntValue("templateType");
					couponId = obj.getString("coupon_id");
					yhqLayout.setVisibility(View.VISIBLE);
					
					switch (templateType) {
					case 1:
						yhqLayout
								.setBackgroundResource(R.drawable.htn_bg_coupons1);
						tipText.setTextColor(Color.BLACK);
						amountText.setTextColor(Color.BLACK);
						amountText.setText(obj.getString("totalCouponAmount"));
						nameText.setTextColor(Color.BLACK);
						nameText.setText(""
								+ obj.getString("count") + "");
						thresholdText.setTextColor(Color.BLACK);
						getNowImage.setImageResource(R.drawable.get_now1);
						break;
						
					case 2:
						yhqLayout
								.setBackgroundResource(R.drawable.htn_bg_coupons2);
						tipText.setTextColor(0xfff7e2bd);
						amountText.setTextColor(0xfff7e2bd);
						amountText.setText(obj.getString("totalCouponAmount"));
						nameText.setTextColor(0xfff7e2bd);
						nameText.setText(""
								+ obj.getString("count") + "");
						thresholdText.setTextColor(0xfff7e2bd);
						getNowImage.setImageResource(R.drawable.get_now2);
						break;
						
					case 3:
						yhqLayout
								.setBackgroundResource(R.drawable.htn_bg_coupons3);
						tipText.setTextColor(Color.WHITE);
						amountText.setTextColor(Color.WHITE);
						amountText.setText(obj.getString("totalCouponAmount"));
						nameText.setTextColor(Color.WHITE);
						nameText.setText(""
								+ obj.getString("count")
								+ "");
						thresholdText.setTextColor(Color.WHITE);
						getNowImage.setImageResource(R.drawable.get_now3);
						break;
					// Templates 3 and 4 share white text and the get_now3 image and differ only in
					// background.
					case 4:
						yhqLayout
								.setBackgroundResource(R.drawable.htn_bg_coupons4);
						tipText.setTextColor(Color.WHITE);
						amountText.setTextColor(Color.WHITE);
						amountText.setText(obj.getString("totalCouponAmount"));
						nameText.setTextColor(Color.WHITE);
						nameText.setText(""
								+ obj.getString("count")
								+ "");
						thresholdText.setTextColor(Color.WHITE);
						getNowImage.setImageResource(R.drawable.get_now3);
						break;
					// Template 5 pairs white text with the get_now2 image also used by template 2.
					case 5:
						yhqLayout
								.setBackgroundResource(R.drawable.htn_bg_coupons5);
						tipText.setTextColor(Color.WHITE);
						amountText.setTextColor(Color.WHITE);
						amountText.setText(obj.getString("totalCouponAmount"));
						nameText.setTextColor(Color.WHITE);
						nameText.setText(""
								+ obj.getString("count")
								+ "");
						thresholdText.setTextColor(Color.WHITE);
						getNowImage.setImageResource(R.drawable.get_now2);
						break;
					}
				} else {
					yhqLayout.setVisibility(View.GONE);
				}

			} else {
				yhqLayout.setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the get-now image is handled; other views that reach this listener do nothing.
		case R.id.get_now1_iv:
			requestCoupon();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.specialyhq_fragment, null);
		yhqLayout = (LinearLayout) rootView.findViewById(R.id.yhq1_ll);
		tipText = (TextView) rootView.findViewById(R.id.tip);
		amountText = (TextView) rootView.findViewById(R.id.jine);
		nameText = (TextView) rootView.findViewById(R.id.qname);
		thresholdText = (TextView) rootView.findViewById(R.id.manjine);
		getNowImage = (ImageView) rootView.findViewById(R.id.get_now1_iv);
		gotCouponLayout = (LinearLayout) rootView.findViewById(R.id.yhq_ll2);
		gotTip1Text = (TextView) rootView.findViewById(R.id.geted_tip1);
		gotTip2Text = (TextView) rootView.findViewById(R.id.geted_tip2);
		
		// Only the get-now image is wired here; the received-summary text gets its listener later
		// in bindCouponData.
		getNowImage.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
