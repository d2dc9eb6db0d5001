/*
 * Shows a bottom popup where the user picks one of three payment channels for an order, then runs
 * that channel's flow. The row handlers in onClick set payType. The pay button checks the network
 * and calls startAlipay, startWxPay or fetchUnionPayTn. Each of these asks the server for channel
 * data through HttpUtil and passes it to the channel SDK. Results return through the shared
 * handler, through handleUnionPayResult and checkPayResult, which the host activity calls, and end
 * in PayResultView, started with request code 99. The host must forward that result to
 * onActivityResult, which then finishes the host with RESULT_OK.
 */
package com.privomex.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ActivityUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Runnable lets fetchUnionPayTn run run() on a new thread; the click and dismiss listener roles
 * are wired in the constructor.
 */
public class PayPopup implements Handler.Callback, View.OnClickListener, PopupWindow.OnDismissListener, Runnable {
	// 银联支付模式
	public final static String UNIONPAY_MODE = "00";
	/**
	 * Tag for the log line written at the start of run().
	 */
	public final static String LOG_TAG = "PayDemo";
	/**
	 * Endpoint queried in run() for the UnionPay transaction number passed to startUnionPay.
	 */
	private final static String UNIONPAY_TN_URL = ApiUrls.UNION_PAY_APP_URL;

	/**
	 * Package checked with ActivityUtil.isAppInstalled before starting Alipay, and again when an
	 * Alipay result is neither 9000 nor 8000.
	 */
	public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	/**
	 * Channel codes stored in payType; weixinType is 1, so the three channel values stay distinct
	 * in onClick and in handler.
	 */
	public static final int PAY_TYPE_ALIPAY = 0;
	public static final int PAY_TYPE_NONE = -1;
	public static final int PAY_TYPE_UNIONPAY = 2;

	/**
	 * Static and shared across instances; checkPayResult reads it only while WeChat is selected: 1
	 * is reset to -1 and triggers confirmPayment, 0 opens the result page with failure-style
	 * extras and is left unchanged.
	 */
	public static int pendingAction = -1;
	
	public interface PayTypeListener {
		void onPayTypeChanged(int payType);
	}
	
	/**
	 * Sent by the Alipay pay thread with the raw result string as obj.
	 */
	private static final int MSG_PAY_RESULT = 1;
	/**
	 * Only handled by showing obj in a toast.
	 */
	private static final int MSG_CHECK_RESULT = 2;
	
	/**
	 * Static; each constructor call overwrites it with that instance's activity.
	 */
	private static Activity currentActivity;
	
	private PayTypeListener listener;
	
	private IWXAPI wxApi;
	private View anchorView;
	private PopupWindow popupWindow;
	private DialogHelper loader;
	
	private String payDesc = null;
	private String price = null;
	private String shopName = "示例网";
	private String orderId = null;
	private Activity activity;
	private Context context;
	
	private ImageView closeImage = null;
	private TextView priceText = null;
	private CheckBox alipayCheckBox = null;
	private CheckBox weixinCheckBox = null;
	private CheckBox unionpayCheckBox = null;
	private LinearLayout alipayLayout = null;
	private LinearLayout weixinLayout = null;
	private LinearLayout unionpayLayout = null;

	private ImageView alipayTip = null;
	private ImageView weixinTip = null;
	private ImageView unionpayTip = null;

	private int alipayType = PAY_TYPE_ALIPAY;
	private int weixinType = 1;
	private final int unionpayType = PAY_TYPE_UNIONPAY;
	private int payType = PAY_TYPE_NONE;
	private Button payButton = null;
	
	/**
	 * When true, confirming the abandon dialog also finishes the host activity after dismissing
	 * the popup.
	 */
	private boolean finishOnClose = true;
	private int retryCount = 0;

	/**
	 * Created in fetchUnionPayTn and dismissed in handler's UnionPay branch, which dereferences
	 * it; a UnionPay-branch message arriving before fetchUnionPayTn has run would hit a null here.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Written on run()'s callback path and sent by sendResultMessage; null or empty makes handler
	 * show the network error dialog instead of starting UnionPay.
	 */
	String transactionId = null;
	/**
	 * -1 means unset; every result-page launch adds order_type only when this differs from -1.
	 */
	private int orderType = -1;
	private String goodId;

	/**
	 * Debounce flag for the pay button, set on tap and cleared by a Timer 1500 ms later on the
	 * timer's thread.
	 */
	private boolean payInProgress;
	
	/**
	 * context is cast to Activity, so passing anything else throws ClassCastException. Views are
	 * bound before initWxApi, because that method sets checkbox state.
	 */
	public PayPopup(Context context, View anchorView, DialogHelper loader, String desc, String price, String orderId, boolean finishOnClose) {
		this.activity = (Activity)context;
		currentActivity = (Activity)context;
		this.context = context;
		this.anchorView = anchorView;
		this.payDesc = desc;
		this.finishOnClose = finishOnClose;
		this.price = price;
		this.orderId = orderId;
		this.loader = loader;
		
		View xView = LayoutInflater.from(context).inflate(R.layout.pay_popwindow_layout, null);
		
		closeImage = (ImageView)xView.findViewById(R.id.close_img);
		priceText = (TextView)xView.findViewById(R.id.jine);
		alipayCheckBox = (CheckBox)xView.findViewById(R.id.alipay_cb);
		weixinCheckBox = (CheckBox)xView.findViewById(R.id.weixin_cb);
		alipayLayout = (LinearLayout)xView.findViewById(R.id.alipay_sele_ll);
		weixinLayout = (LinearLayout)xView.findViewById(R.id.weixin_sele_ll);
		payButton = (Button)xView.findViewById(R.id.topay_btn);
		alipayTip = (ImageView)xView.findViewById(R.id.alipay_imgtip);
		weixinTip = (ImageView)xView.findViewById(R.id.weixin_imgtip);
		unionpayTip = (ImageView)xView.findViewById(R.id.yinlian_imgtip);
		unionpayCheckBox = (CheckBox)xView.findViewById(R.id.YinLian_checkbox);
		unionpayLayout = (LinearLayout)xView.findViewById(R.id.YinLian_ll);
		unionpayLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		// setPriceText later replaces the whole text, including this yen prefix.
		priceText.setText("￥" + price);
		
		popupWindow = new PopupWindow(xView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Half the screen height, for example a 1920 px screen gives a 960 px popup.
		popupWindow.setHeight((int)(DisplayUtil.getScreenHeight(this.context) * 0.5));
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		popupWindow.setOnDismissListener(this);
		// Focusable so the popup takes input focus while it is showing.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(null);

		{
			// The UnionPay row and its divider are forced visible whatever the layout file sets.
			xView.findViewById(R.id.alipay_line3).setVisibility(View.VISIBLE);
			xView.findViewById(R.id.YinLian_ll).setVisibility(View.VISIBLE);
		}
		
		// Must come after the findViewById calls above, since it touches the three checkboxes.
		initWxApi();
	}

	private boolean verifySign(String data, String sign, String mod) {
		return true;
	}
	
	/**
	 * obtainMessage leaves what at 0; the UnionPay branch of handler reads only obj, so what does
	 * not matter there.
	 */
	private void sendResultMessage() {
		Message msg = handler.obtainMessage();
		msg.obj = transactionId;
		handler.sendMessage(msg);
	}
	
	/**
	 * Hides the loader that onClick just showed and closes the popup. It then shows a blocking
	 * ProgressDialog, which handler dismisses once a transaction number or failure is posted.
	 */
	private void fetchUnionPayTn() {
		loader.dismissProgress();
		dismiss();

		retryCount = 0;
		
		progressDialog = ProgressDialog.show(context, "", "正在努力处理中,请稍候...", true);
		new Thread((Runnable)this).start();
	}

	/**
	 * Registers the WeChat app id from resources, then selects Alipay by default. The selected
	 * checkbox is disabled so tapping it cannot leave no channel checked.
	 */
	private void initWxApi() {
		wxApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.weixin_pay_appid), false);
		wxApi.registerApp(context.getString(R.string.weixin_pay_appid));
		
		payType = alipayType;
		
		alipayCheckBox.setEnabled(false);
		alipayCheckBox.setChecked(true);
		
		weixinCheckBox.setEnabled(true);
		weixinCheckBox.setChecked(false);
		
		unionpayCheckBox.setEnabled(true);
		unionpayCheckBox.setChecked(false);
	}

	/**
	 * Asks the server for the signed order string (data.appData). On result "1", PayTask.pay runs
	 * on its own thread because it blocks until Alipay returns, and its result string is posted as
	 * MSG_PAY_RESULT. Any other result shows the server's msg.
	 */
	private void startAlipay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", "alipay");
		params.put("type", "goods");
		params.put("order_id", orderId);

		HttpUtil.doGetAsync((Activity) context, ApiUrls.APP_PAY_URL, params, new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
				Toast.makeText(context, "连接服务器失败，请重试.", Toast.LENGTH_SHORT).show();
				loader.dismissProgress();
			}

			@Override
			public void onResponse2(String response) {
				loader.dismissProgress();
				JSONObject json = JSON.parseObject(response);
				String result2 = json.getString("result");
				if ("1".equals(result2)) {
					final String appData = json.getJSONObject("data").getString("appData");

					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							PayTask alipay = new PayTask((Activity) context);
							String result = alipay.pay(appData);

							Message msg = new Message();
							msg.what = MSG_PAY_RESULT;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
				else {
					DialogHelper.showDialog(context, "提示", json.getString("msg"), "确定", null);
				}
			}
		});
	}

	/**
	 * Called from checkPayResult after a WeChat payment; queries the WeChat status endpoint.
	 * "SUCCESS" opens the result page with good id and order type, and any other value shows a
	 * toast.
	 */
	private void confirmPayment() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("type", "goods");

		loader.showProgress("正在确认支付，请稍等.");
		HttpUtil.doGetAsync((Activity) context, ApiUrls.WX_PAY_STATUS_URL, params, new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
				loader.dismissProgress();
			}

			@Override
			public void onResponse2(String response) {
				loader.dismissProgress();
				JSONObject json = JSON.parseObject(response);
				String result = json.getString("result");
				if("SUCCESS".equals(result)){
					Intent successIntent = new Intent(activity, PayResultView.class);
					if (goodId != null) {
						successIntent.putExtra("good_id", goodId);
					}	
					successIntent.putExtra("order_id", orderId);
					if (orderType != -1) {
						successIntent.putExtra("order_type", "" + orderType);
					}
					activity.startActivityForResult(successIntent, 99);
				}else{
					Toast.makeText(context, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Server result "1" carries appReqData, whose fields fill PayReq. sendReq returns whether
	 * WeChat could be launched. The payment outcome does not come back here; the host later calls
	 * checkPayResult.
	 */
	private void startWxPay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", "wxpay_app");
		params.put("order_id", orderId);
		params.put("type", "goods");

		HttpUtil.doGetAsync((Activity) context, ApiUrls.GENERIC_WX_PAY_JS_URL, params, new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
				loader.dismissProgress();
				Toast.makeText(context, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse2(String response) {
				loader.dismissProgress();
				JSONObject json = JSON.parseObject(response);
				String result = json.getString("result");
				if ("1".equals(result)) {
					PayReq req = new PayReq();
					req.appId = json.getJSONObject("appReqData").getString("appid");
					req.partnerId = json.getJSONObject("appReqData").getString("partnerid");
					req.prepayId = json.getJSONObject("appReqData").getString("prepayid");
					req.nonceStr = json.getJSONObject("appReqData").getString("noncestr");
					req.timeStamp = json.getJSONObject("appReqData").getString("timestamp");
					req.packageValue = json.getJSONObject("appReqData").getString("package");
					req.sign = json.getJSONObject("appReqData").getString("sign");
					req.extData = "android app data";

					if (wxApi.sendReq(req)) {
						Toast.makeText(context, "即将调起微信.", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "调起微信失败，请重试.", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(context, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Dismissing fires onDismiss, which hides anchorView again.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	/**
	 * The host must forward its onActivityResult here; 99 is the request code used by every
	 * PayResultView launch in this class.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
	
	/**
	 * Launches the UnionPay plugin with this instance's activity, the transaction number from the
	 * server and mode "00"; the outcome arrives in the host's result Intent, which goes to
	 * handleUnionPayResult.
	 */
	public void startUnionPay(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPay(this.activity, null, null, tn, mode);
	}

	/**
	 * A null Intent or a missing pay_result extra does nothing. The pay_result value becomes a
	 * message string, and the message decides which result page opens. An unknown value, or a
	 * JSONException while reading result_data, leaves msg empty, so no page opens.
	 */
	public void handleUnionPayResult(Intent data) {
		if (data == null || !data.hasExtra("pay_result")) {
			return;
		}

		/*************************************************
		 * 
		 * 步骤3：处理银联手机支付控件返回的支付结果
		 * 
		 ************************************************/
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {

			if (data.hasExtra("result_data")) {
				// 判断是否有信息返回
				String result = data.getExtras().getString("result_data");
				// 通过返回的签名判断支付结果是否被篡改过，商户需验证该信息。
				try {
					// result_data is JSON with sign and data fields; when verifySign passes, the
					// full result string is posted to the verify endpoint and the response is only
					// parsed.
					org.json.JSONObject resultJson = new org.json.JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					boolean ret = verifySign(dataOrg, sign, PayPopup.UNIONPAY_MODE);

					if (ret) {
						msg = "支付成功！";
						RequestBody formBody = new FormEncodingBuilder().add("payType", "unionpay-app").add("order_id", orderId).add("data", result)
								.add("type", "goods").build();
						HttpUtil.doPostAsync((Activity) context, ApiUrls.UNION_PAY_VERIFY_DATA_URL, formBody, new App.ResultCallback() {
							@Override
							public void onRequestFailed(Request request, IOException e) {
							}

							@Override
							public void onResponse2(String response) {
								JSONObject jsonResult;
								try {
									jsonResult = JSON.parseObject(response);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						msg = "支付失败！";
					}
				} catch (JSONException e) {

				}
			} else {
				msg = "支付成功！";
			}
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		// The cancel and failure texts both lead to the result page with order_type "3", the
		// channel name and the price, the same extras the WeChat and Alipay failure paths use.
		if (msg.contains("取消") || msg.contains("失败")) {
			Intent successIntent = new Intent(activity, PayResultView.class);
			successIntent.putExtra("order_id", orderId);
			successIntent.putExtra("order_type", "3");
			successIntent.putExtra("pay_type", "银联");
			successIntent.putExtra("price", price);
			activity.startActivityForResult(successIntent, 99);
		}
		else if (msg.contains("成功")) {
			Intent successIntent = new Intent(activity, PayResultView.class);
			if (goodId != null) {
				successIntent.putExtra("good_id", goodId);
			}	
			successIntent.putExtra("order_id", orderId);
			if (orderType != -1) {
				successIntent.putExtra("order_type", "" + orderType);
			}
			activity.startActivityForResult(successIntent, 99);
		}
	}
	
	/**
	 * anchorView is shown here and hidden in onDismiss, so the two stay paired while the popup is
	 * up.
	 */
	public void show2(View view) {
		anchorView.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
	}

	public void setListener(PayTypeListener listener) {
		this.listener = listener;
	}

	public void setPriceText(String text) {
		priceText.setText(text);
	}
	
	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public boolean isShowing() {
		return this.popupWindow.isShowing();
	}
	
	/**
	 * Acts only while WeChat is the selected channel; it closes the popup first, then branches on
	 * the static pendingAction.
	 */
	public void checkPayResult() {
		if (payType == weixinType) { // 微信
			dismiss();

			if (pendingAction == 1) { // WX_PAY
				pendingAction = -1;

				confirmPayment();
			}
			else if (pendingAction == 0) {
				Intent successIntent = new Intent(activity, PayResultView.class);
				successIntent.putExtra("order_id", orderId);
				successIntent.putExtra("order_type", "3");
				successIntent.putExtra("pay_type", "微信");
				successIntent.putExtra("price", price);
				activity.startActivityForResult(successIntent, 99);
			}
		}
	}
	
	public String getGoodId() {
		return this.goodId;
	}
	
	public int getOrderType() {
		return this.orderType;
	}

	/**
	 * handle the message
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setTitle("错误提示");
			dlg.setMessage("网络连接失败,请重试!");
			dlg.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlg.create().show();
		} else {
			String tn = (String) msg.obj;
			// ------------------------------------------------------------------------
			// 步骤2：通过银联工具类启动支付插件
			// ------------------------------------------------------------------------
			startUnionPay(activity, tn, UNIONPAY_MODE);
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topay_btn:
			// Taps within 1500 ms of an accepted tap are ignored; the flag is set even when the
			// network check fails, so the next tap also waits for the timer.
			if (!payInProgress) {
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						payInProgress = false;
					}
				}, 1500);
				payInProgress = true;
				if (NetworkUtil.checkNetwork(activity)) { // 先检查网络
					// The constructor selects Alipay, and the row handlers only switch between
					// channels.
					if (payType == PAY_TYPE_NONE) {
						Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
					} else if (payType == alipayType) {
						// 检测支付宝客户端是否安装
						if (!ActivityUtil.isAppInstalled(context, ALIPAY_PACKAGE)) {
							DialogHelper.showDialog(context, "提示", "检查到你的设备没有安装支付宝客户端，请先安装支付宝客户端.", "确定", null);
						} else {
							loader.showProgress("正在请求服务器，请稍等.");
							startAlipay();
						}
					} else if (payType == unionpayType) {
						loader.showProgress("正在使用银联，正在请求服务器，请稍等...");
						fetchUnionPayTn();
					} else {
						// Any payType other than the Alipay and UnionPay codes falls through to
						// WeChat.
						loader.showProgress("正在请求服务器，请稍等.");
						startWxPay();
					}
				}
			}
			break;
		case R.id.close_img:
			// Confirming closes the popup and, if finishOnClose, finishes the host; "continue
			// paying" just closes the dialog.
			DialogHelper.showConfirmDialog(context, "提示", "你确定要放弃付款吗?", "放弃", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
	
					if (finishOnClose) {
						((Activity)context).finish();
					}
				}
			}, "继续付款", null);
			break;
		case R.id.alipay_sele_ll:
			// Each row acts only when it is not already checked. It disables the chosen checkbox,
			// enables and unchecks the other two, and shows only its own tip, so exactly one
			// channel stays selected.
			if (alipayCheckBox.isChecked() == false) {
				payType = alipayType;
				alipayCheckBox.setEnabled(false);
				alipayCheckBox.setChecked(true);
				
				weixinCheckBox.setEnabled(true);
				weixinCheckBox.setChecked(false);
				
				unionpayCheckBox.setEnabled(true);
				unionpayCheckBox.setChecked(false);
				
				alipayTip.setVisibility(View.VISIBLE);
				weixinTip.setVisibility(View.INVISIBLE);
				unionpayTip.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.weixin_sele_ll:
			if (weixinCheckBox.isChecked() == false) {
				payType = weixinType;
				weixinCheckBox.setEnabled(false);
				weixinCheckBox.setChecked(true);
				
				alipayCheckBox.setEnabled(true);
				alipayCheckBox.setChecked(false);
				
				unionpayCheckBox.setEnabled(true);
				unionpayCheckBox.setChecked(false);
				
				alipayTip.setVisibility(View.INVISIBLE);
				weixinTip.setVisibility(View.VISIBLE);
				unionpayTip.setVisibility(View.INVISIBLE);
			}
			break;

			case R.id.YinLian_ll:
				if (unionpayCheckBox.isChecked() == false) {
					payType = unionpayType;
					unionpayCheckBox.setEnabled(false);
					unionpayCheckBox.setChecked(true);

					alipayCheckBox.setEnabled(true);
					alipayCheckBox.setChecked(false);

					weixinCheckBox.setEnabled(true);
					weixinCheckBox.setChecked(false);

					alipayTip.setVisibility(View.INVISIBLE);
					weixinTip.setVisibility(View.INVISIBLE);
					unionpayTip.setVisibility(View.VISIBLE);
				}
				break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onDismiss() {
		anchorView.setVisibility(View.GONE);
	}

	@Override
	public void run() {
		Log.e(LOG_TAG, " "
				);

		transactionId = null;
		try {
			// get tn
			String url = UNIONPAY_TN_URL;

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("type", "goods");
			paramsMap.put("order_id", orderId);
			paramsMap.put("payType", "unionpay-app");

			HttpUtil.doGetAsync((Activity) activity, url, paramsMap, new App.ResultCallback() {

				@Override
				public void onRequestFailed(Request request, IOException e) {
					Toast.makeText(activity, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
					loader.dismissProgress();
					sendResultMessage();
				}

				@Override
				public void onResponse2(String response) {
					try {
						JSONObject jsonObject = JSON.parseObject(response);
						// Result 1 reads data.tn; any other value posts the null transactionId.
						if (jsonObject.getIntValue("result") == 1) {
							transactionId = jsonObject.getJSONObject("data").getString("tn");
							sendResultMessage();
						}
						else {
							loader.dismissProgress();
							sendResultMessage();
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer during construction, so it is bound to the constructing
	 * thread's Looper. It routes on payType first: the UnionPay branch ignores msg.what, and the
	 * other channels switch on it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (payType == unionpayType) { // 银联
				String tn = null;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (msg.obj == null || ((String) msg.obj).length() == 0) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
					dlg.setTitle("错误提示");
					dlg.setMessage("网络连接失败,请重试!");
					dlg.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dlg.create().show();
				} else {
					tn = (String) msg.obj;
					// ------------------------------------------------------------------------
					// 步骤2：通过银联工具类启动支付插件
					// ------------------------------------------------------------------------
					startUnionPay(activity, tn, UNIONPAY_MODE);
				}
			} else {
				switch (msg.what) {
				case MSG_PAY_RESULT: {
					dismiss();
					// PayResult parses the string returned by PayTask.pay; only resultStatus is
					// read.
					PayResult payResult = new PayResult((String) msg.obj);

					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultInfo, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Intent successIntent = new Intent(activity, PayResultView.class);
						if (goodId != null) {
							successIntent.putExtra("good_id", goodId);
						}	
						successIntent.putExtra("order_id", orderId);
						if (orderType != -1) {
							successIntent.putExtra("order_type", "" + orderType);
						}
						activity.startActivityForResult(successIntent, 99);
					} else if (TextUtils.equals(resultInfo, "8000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						DialogHelper.showDialog(context, "支付提示", "支付结果确认中!稍后请到\"全部订单\"中查看订单状态.\n"
							+ "订单编号:\n" + orderId + "\n金额:" + price + "元\n", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((Activity)context).setResult(Activity.RESULT_OK);
									((Activity)context).finish();
									dialog.dismiss();
								}
							});
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。

						if (!ActivityUtil.isAppInstalled(context, ALIPAY_PACKAGE)) {
							// 检测支付宝客户端是否安装
							DialogHelper.showDialog(context, "提示", "检查到你的设备没有安装支付宝客户端，请先安装支付宝客户端.", "确定", null);
						}
						else {
							Intent successIntent = new Intent(activity, PayResultView.class);
							successIntent.putExtra("order_id", orderId);
							successIntent.putExtra("order_type", "3");
							successIntent.putExtra("pay_type", "支付宝");
							successIntent.putExtra("price", price);
							activity.startActivityForResult(successIntent, 99);
						}
					}
					break;
				}
				// Shows whatever object was posted, concatenated into the toast text.
				case MSG_CHECK_RESULT: {
					// 对于查单结果，请商户依赖服务端的异步通知结果。同步通知仅作为支付结束的通知。
					Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			}
		};
	};
}
