/*
 * Runs a pay-at-store screen: the user picks a store, enters an amount, optionally picks a coupon,
 * and the server builds an order that is paid through a PayPopup. onCreate loads the store list
 * and rapid_pay_code. The store dialog sets store_id and the store's rapidDisount, and the amount
 * watcher and both dialogs redraw the payable total through getPrice. The submit button first asks
 * the server for coupons valid for the amount, then either asks for a coupon choice or calls
 * submitOder, whose success opens the payment popup. The discount, the coupon amount and id, and
 * the amount a coupon was chosen for are shared fields that each step resets or reads.
 */
package com.privomex.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.CouponStoreEntity;
import com.privomex.gangwanapp.entity.YHMDYHQEntity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.LoginCallback;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.pay.PayPopup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YHMDActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.back_img)
	private ImageView back_img;
	@ViewInject(R.id.yhq_ll)
	private LinearLayout yhq_ll;
	@ViewInject(R.id.line5)
	private View line5;
	@ViewInject(R.id.to_regi_btn)
	private Button to_regi_btn;
	@ViewInject(R.id.cardId_tv)
	private EditText cardId_tv;
	@ViewInject(R.id.jinetv)
	private TextView jinetv;
	@ViewInject(R.id.cuxtip)
	private TextView cuxtip;
	@ViewInject(R.id.upload_btn)
	private Button upload_btn;
	@ViewInject(R.id.yhqs_btn)
	private Button yhqs_btn;

	/**
	 * Shared progress dialog: it is shown before each request, dismissed in each callback, and
	 * handed to PayPopup.
	 */
	private DialogHelper dialog;

	/**
	 * Order id the current payPopup was built for; startPay compares against it to decide whether
	 * to build a new popup.
	 */
	private String orderId;
	/**
	 * store_id comes from the chosen store, rapid_pay_code from the store-list response, and
	 * couponInfo_id from the chosen coupon. submitOder sends all three, leaving out the coupon id
	 * when it is null or empty.
	 */
	private String store_id, rapid_pay_code, couponInfo_id;

	/**
	 * rapidDisount is the chosen store's discount, with 0 meaning none. couponInfo_amount is the
	 * chosen coupon's value that getPrice subtracts. couponInfo_amount_2 is the typed amount at
	 * the moment a coupon was chosen or an order was built.
	 */
	private float rapidDisount, couponInfo_amount, couponInfo_amount_2;

	/**
	 * Stores come from sendRequest and coupons from sendRequest_builddata. Both lists start empty
	 * in onCreate, so the dialogs can size their arrays before any response arrives.
	 */
	private List<CouponStoreEntity> list;
	private List<YHMDYHQEntity> yhem;

	private PayPopup payPopup;
	
	@ViewInject(R.id.popuwin_bg)
	private View popuwin_bg;

	/**
	 * Fetches the store list with no parameters. On result "1" it replaces list and stores
	 * rapid_pay_code; otherwise it shows the server's msg. It is called from onCreate and again
	 * after the 10001 reset in submitOder.
	 */
	private void sendRequest() {
		HashMap<String, String> param = new HashMap<String, String>();
		HttpUtil.doGetAsync(YHMDActivity.this, ApiUrls.RAPID_PAY_STORE_URL,
				param, new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Log.d("gww", "e.toString() == " + e.toString());
						dialog.dismissProgress();
						Toast.makeText(YHMDActivity.this, "连接服务器失败,请重试",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onResponse2(String response) {
						dialog.dismissProgress();
						JSONObject jsonObj = JSON.parseObject(response);
						Log.d("gww", "loadData jsonObj == "
								+ jsonObj.toString());
						String result = jsonObj.get("result").toString();
						if ("1".equals(result)) {
							JSONObject data = jsonObj.getJSONObject("data");
							JSONArray storeInfo = data
									.getJSONArray("storeInfo");
							list = JSON.parseArray(storeInfo.toJSONString(),
									CouponStoreEntity.class);
							rapid_pay_code = data.getString("rapid_pay_code");
						} else {
							Toast.makeText(YHMDActivity.this,
									jsonObj.get("msg").toString(),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	/**
	 * Asks for coupons valid for the chosen store and the typed amount, then decides whether the
	 * order may be submitted now. The progress dialog shown by the submit button is dismissed at
	 * the end of a response or on failure.
	 */
	private void sendRequest_builddata() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("store_id", store_id);
		param.put("init_total_price", cardId_tv.getText().toString().trim());
		param.put("publishType", "all");
		HttpUtil.doGetAsync(YHMDActivity.this, ApiUrls.COUPON_INFO_URL, param,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Log.d("gww", "e.toString() == " + e.toString());
						dialog.dismissProgress();
						Toast.makeText(YHMDActivity.this, "连接服务器失败,请重试",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onResponse2(String response) {
						JSONObject jsonObj = JSON.parseObject(response);
						Log.d("gww", "uploadData jsonObj == "
								+ jsonObj.toString());
						String result = jsonObj.get("result").toString();
						if ("1".equals(result)) {
							JSONObject data = jsonObj.getJSONObject("data");
							JSONArray couponInfo = data
									.getJSONArray("couponInfo");
							yhem = JSON.parseArray(couponInfo.toJSONString(),
									YHMDYHQEntity.class);
							// With no coupons and the coupon row showing, any chosen coupon is
							// void: it is cleared, the user is told to resubmit, and the total is
							// redrawn without it. If the row was hidden, nothing was chosen and
							// the order goes straight to submitOder.
							if (yhem == null || yhem.size() == 0) {
								if (yhq_ll.getVisibility() == View.VISIBLE) {
									yhq_ll.setVisibility(View.GONE);
									line5.setVisibility(View.GONE);
									couponInfo_amount = 0;
									couponInfo_id = null;
									DialogHelper.showDialog(YHMDActivity.this,
											"提示", "该金额没有可用的优惠券，如要继续请重新提交",
											"确定", null);
									String price = cardId_tv.getText()
											.toString().trim();
									float discount = PriceFormatter
											.toDiscountRate(rapidDisount, 10f,
													3);
									float total = PriceFormatter.multiply(
											Float.valueOf(price), discount);
									float subtract = PriceFormatter.subtract(
											total, couponInfo_amount);
									jinetv.setText("￥ "
											+ PriceFormatter.formatPrice(subtract == 0 ? ""
													: subtract + ""));
								} else {
									submitOder();
								}
							} else {
								yhq_ll.setVisibility(View.VISIBLE);
								line5.setVisibility(View.VISIBLE);
								String cardIdtext = cardId_tv.getText()
										.toString().trim();
								float cardIdtext_f = Float.valueOf(cardIdtext);
								// A coupon counts as chosen only for the amount typed when it was
								// picked. Pick one at 100, change the field to 120 and submit, and
								// 100 != 120 shows the prompt instead of submitting.
								if (couponInfo_amount_2 == cardIdtext_f) {
									submitOder();
								} else {
									Toast.makeText(YHMDActivity.this,
											"请选择优惠券", Toast.LENGTH_LONG).show();
								}
							}
						} else {
							Toast.makeText(YHMDActivity.this,
									jsonObj.get("msg").toString(),
									Toast.LENGTH_LONG).show();
						}
						dialog.dismissProgress();
					}
				});
	}

	/**
	 * Recomputes the displayed total on every keystroke; only onTextChanged does any work.
	 */
	class AmountWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {

		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// An empty field shows 0 directly. Otherwise getPrice parses the text, and any
			// exception while formatting is swallowed, leaving the previous total on screen.
			if (TextUtils.isEmpty(text.toString())) {
				jinetv.setText("￥ 0");
			} else {
				try {
					float total = getPrice();
					jinetv.setText("￥ "
							+ PriceFormatter.formatPrice(total == 0 ? "" : total
									+ ""));
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 获取最终总金额
	 */
	private float getPrice() {
		// An unparsable amount leaves total at 0, so the result becomes 0 minus the coupon amount.
		String price = cardId_tv.getText().toString().trim();
		float total = 0;
		try {
			total = Float.valueOf(price);
		} catch (Exception e) {

		}
		float result;
		// With no discount, the coupon is subtracted from the raw amount: 100 entered with a 10
		// coupon gives PriceFormatter.subtract(100, 10). With a discount, the amount is first
		// multiplied by the rate that PriceFormatter.toDiscountRate derives from rapidDisount.
		if (rapidDisount == 0) {
			// 没有量贩活动折扣
			result = PriceFormatter.subtract(total, couponInfo_amount);

		} else {
			float discount = PriceFormatter.toDiscountRate(rapidDisount,
					10f, 3);
			float toal_discount = PriceFormatter.multiply(total, discount);
			result = PriceFormatter.subtract(toal_discount, couponInfo_amount);
		}
		return result;
	}

	/**
	 * Lists store names in the same order as list, so the clicked index also selects the entity.
	 */
	private void showListDialog() {
		int size = list.size();
		final String[] items = new String[size];
		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).getStore_name();
		}

		AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
		listDialog.setTitle("选择店铺");
		listDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Re-picking the current store changes nothing. A different store voids any chosen
				// coupon, because coupons are looked up by store_id, and loads that store's
				// discount and promotion text.
				if (store_id != null
						&& store_id.equals(list.get(which).getStore_id())) {

				} else {
					to_regi_btn.setText(items[which]);
					store_id = list.get(which).getStore_id();
					yhq_ll.setVisibility(View.GONE);
					line5.setVisibility(View.GONE);
					couponInfo_amount = 0;
					couponInfo_id = null;
					// An empty discount string means 0. An unparsable one is ignored, and the
					// previous store's rapidDisount stays.
					try {
						String rapidDisount_str = list.get(which)
								.getRapidDisount();
						if (TextUtils.isEmpty(rapidDisount_str)) {
							rapidDisount = 0;
						} else {
							rapidDisount = Float.valueOf(list.get(which)
									.getRapidDisount());
						}
					} catch (Exception e) {

					}
					// A zero total is formatted from an empty string rather than from "0.0".
					jinetv.setText("￥ "
							+ PriceFormatter
									.formatPrice(getPrice() == 0 ? ""
											: getPrice() + ""));
					String rapidDisountMsg = list.get(which).getRapidDisountMsg();
					if (TextUtils.isEmpty(rapidDisountMsg)) {
						cuxtip.setVisibility(View.GONE);
					}else{
						cuxtip.setVisibility(View.VISIBLE);
						cuxtip.setText(rapidDisountMsg);
					}
				}
			}
		});
		listDialog.setCancelable(true);
		listDialog.setNeutralButton("取消", null);
		listDialog.create().show();
	}

	/**
	 * Labels each coupon with its amount and name. Choosing one records its id and value and
	 * snapshots the typed amount in couponInfo_amount_2, which sendRequest_builddata later
	 * compares against.
	 */
	private void showListDialogCoupon() {
		int size = yhem.size();
		final String[] items = new String[size];
		for (int i = 0; i < yhem.size(); i++) {
			items[i] = yhem.get(i).couponInfo_amount + "元\n"
					+ yhem.get(i).coupon_name;
		}

		AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
		listDialog.setTitle("选择优惠券");
		listDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				yhqs_btn.setText(yhem.get(which).coupon_name);
				couponInfo_id = yhem.get(which).couponInfo_id;
				try {
					// An empty or unparsable amount snapshots 0.
					couponInfo_amount_2 = Float.valueOf(cardId_tv.getText().toString().trim());
				} catch (NumberFormatException e) {
					couponInfo_amount_2 = 0;
				}
				couponInfo_amount = Float.valueOf(yhem.get(which).couponInfo_amount);
				jinetv.setText("￥ "
						+ PriceFormatter.formatPrice(getPrice() == 0 ? ""
								: getPrice() + ""));
			}
		});
		listDialog.setCancelable(true);
		listDialog.setNeutralButton("取消", null);
		listDialog.create().show();
	}

	/**
	 * Builds the order from the current store, amount, pay code and optional coupon. The discount
	 * value itself is not sent, only whether one applies.
	 */
	private void submitOder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "android");
		if (!TextUtils.isEmpty(couponInfo_id)) {
			params.put("couponInfo_id", couponInfo_id);
		}
		params.put("init_total_price", cardId_tv.getText().toString().trim());
		params.put("store_id", store_id);
		params.put("rapid_pay_code", rapid_pay_code);
		if (rapidDisount == 0) {
			// 没量贩活动折 = 传0
			params.put("rapidDisount", "0");
		} else {
			// 量贩活动折 = 传1
			params.put("rapidDisount", "1");
		}
		HttpUtil.doGetAsync(YHMDActivity.this,
				ApiUrls.BUILD_RAPID_PAY_ORDER_URL, params,
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request request, IOException e) {
						Log.d("gww", "e.toString() == " + e.toString());
						dialog.dismissProgress();
						Toast.makeText(YHMDActivity.this, "连接服务器失败,请重试",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onResponse2(String response) {
						dialog.dismissProgress();
						JSONObject jsonObj = JSON.parseObject(response);
						Log.d("gww",
								"uploadOrder jsonObj == " + jsonObj.toString());
						String result = jsonObj.get("result").toString();
						int code = jsonObj.getIntValue("code");
						// Code 10001 is checked before result. Its dialog's button clears the
						// store and coupon selections and reloads the store list, so the user must
						// pick a store again. An empty msg returns with no dialog and no reset.
						if (code == 10001) {
							String msg = jsonObj.get("msg").toString();
							if (!TextUtils.isEmpty(msg)) {
								DialogHelper.showDialog(YHMDActivity.this,
										"提示", msg, "确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int which) {
												// 初始化页面
												yhq_ll.setVisibility(View.GONE);
												line5.setVisibility(View.GONE);
												dialog.showProgress("正在载入，请稍等.");
												to_regi_btn.setText("点击选择店铺");
												yhqs_btn.setText("点击选择优惠券");
												store_id = "";
												couponInfo_id = "";
												sendRequest();
											}
										});
							}

							return;
						}
						if ("1".equals(result)) {
							JSONObject data = jsonObj.getJSONObject("data");
							// Snapshotting the amount here lets a repeated submit of the same
							// amount pass the coupon check in sendRequest_builddata.
							couponInfo_amount_2 = Float.valueOf(cardId_tv.getText().toString().trim());
							String orderTotalprice = data
									.getString("orderTotalprice");
							jinetv.setText("￥ " + orderTotalprice);
							// The server's total replaces the locally computed one before payment
							// starts.
							startPay(data.getString("orderId"), orderTotalprice, data.getString("orderTotalshipprice"), data.getString("orderNo"));
						} else if (UserUtil.isNeedLogin(jsonObj
								.getString("msg"))) {

							// After a successful login, submitOder runs again and rereads the
							// current fields to build the order.
							UserUtil.loginWithCallback(true, true, true, true,
									YHMDActivity.this, new LoginCallback() {
										@Override
										public void onLoginSuccess() {
											submitOder();
										}
									});
							return;

						} else {
							String msg = jsonObj.get("msg").toString();
							if (!TextUtils.isEmpty(msg)) {
								DialogHelper.showDialog(YHMDActivity.this,
										"提示", msg, "确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int which) {

											}
										});
							}
						}

					}
				});
	}

	private void startPay(String orderId, String totalPrice, String couponPrice,
			String orderNo) {
		// The popup is built once for each new order. onResume and onActivityResult forward to it
		// once it exists.
		if (payPopup == null || !TextUtils.equals(this.orderId, orderId)) {
			this.orderId = orderId;
			payPopup = new PayPopup(YHMDActivity.this, 
					popuwin_bg, dialog, orderId, totalPrice, orderNo,
					true);
			payPopup.setOrderType(0);
		}
		// Hides the keyboard for this window before the popup is shown over popuwin_bg.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(jinetv.getWindowToken(), 0); // 隐藏键盘
		payPopup.show2(popuwin_bg);
	}


	@Override
	@OnClick({ R.id.back_img, R.id.upload_btn, R.id.to_regi_btn, R.id.yhq_ll,
			R.id.yhqs_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// Submission requires a store and a nonzero amount. Only then does the coupon lookup
		// start, and that lookup may end in submitOder.
		case R.id.upload_btn:
			if (TextUtils.isEmpty(store_id)) {
				Toast.makeText(YHMDActivity.this, "请选择店铺", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (TextUtils.isEmpty(cardId_tv.getText().toString().trim())
					|| Float.valueOf(cardId_tv.getText().toString().trim()) == 0) {
				Toast.makeText(YHMDActivity.this, "请输入金额", Toast.LENGTH_LONG)
						.show();
				return;
			}
			dialog.showProgress("正在提交数据，请稍等.");
			sendRequest_builddata();
			break;
		case R.id.to_regi_btn:
			showListDialog();
			break;
		// Both the coupon row and its button open the same coupon list.
		case R.id.yhq_ll:
		case R.id.yhqs_btn:
			showListDialogCoupon();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yhmd_activity);
		ViewUtils.inject(this);
		// The dialog helper and empty lists are created before the first request, so callbacks and
		// dialogs can use them.
		dialog = new DialogHelper(this);
		list = new ArrayList<CouponStoreEntity>();
		yhem = new ArrayList<YHMDYHQEntity>();
		dialog.showProgress("正在载入，请稍等.");
		sendRequest();
		cardId_tv.addTextChangedListener(new AmountWatcher());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once a popup exists, each resume is forwarded to it, as is every activity result below.
		if (payPopup != null) {
			payPopup.checkPayResult();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (payPopup != null) {
			payPopup.onActivityResult(requestCode, resultCode, data);
		}
	}
}
