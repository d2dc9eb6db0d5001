/*
 * Shows the payment screen for a utility-bill order and pays it through Alipay or WeChat. initData
 * reads the order id, order number and amounts from the launching Intent, along with a
 * launch-source extra that picks the single-order or batch server endpoints. The pay button
 * fetches signed payment data from the server. On the Alipay path, PayTask runs on a worker thread
 * and reports back through mHandler. On the WeChat path, a PayReq is sent, and once the screen
 * resumes it polls the server each second through wechatPayHandler and queryPayStatus. Every
 * finish call here is preceded by setResult(RESULT_OK).
 */
package com.privomex.gangwanapp.water;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.pay.PayResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 水电燃气费订单支付
 */
public class JFPayActivity extends Activity implements View.OnClickListener {

	/**
	 * TYPE_ALIPAY and TYPE_WECHAT are compared against mFromWhere, the launch source, not the
	 * chosen payment method. Source 0 selects the single-order ("life") endpoints and source 1
	 * selects the batch ("lifeBatch") ones.
	 */
	public static final int  TYPE_ALIPAY = 0;
	public static final int TYPE_WECHAT = 1;
	public static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
	public static final int TYPE_UNUSED = 0;

	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_CHECK_ACCOUNT = 2;

	@ViewInject(R.id.fresh_btn)
	private ImageButton freshBtn;
	@ViewInject(R.id.copy_tv)
	private TextView copyTv;
	@ViewInject(R.id.order_no_tv)
	private TextView orderNoTv;

	private DialogHelper dialogHelper;

	private IWXAPI wxApi;

	/**
	 * Static hand-off read in onResume while WeChat is the chosen method. A value of 1 starts
	 * status polling and 0 shows the result dialog. Each dialog that closes the screen resets it
	 * to -1, so a stale value does not carry into the next payment.
	 */
	public static int sPendingResult = -1;

	private float mOrderTotalprice;
	private float mTotalTransferAmount;
	private float mTotalServiceCharge;

	private String mOrderId = null;
	private String mOrderType = "";
	private String mPid = "";
	private String mAmount = "";
	private String mOrderNo = null;
	private String mAppData = null;
	private CheckBox mAliPayable ;
	private CheckBox mWxPayable ;
	private RelativeLayout mAlipayRl ;
	private RelativeLayout mWxPayRl ;


	/**
	 * Set true when the pay button is accepted and cleared on a Timer thread 1500 ms later, so
	 * repeated taps inside that window are ignored.
	 */
	private boolean payClickLocked;

	@ViewInject(R.id.server_pay)
	private TextView serverPayTv;
	@ViewInject(R.id.goldgold)
	private TextView goldTv;
	@ViewInject(R.id.account_payable_tv)
	private TextView accountPayableTv;
	@ViewInject(R.id.pay_btn)
	private Button payBtn;
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.costomer_service_btn)
	private ImageButton customerServiceBtn;

	/**
	 * mPayIndex stays -1 until a payment row is tapped, and the pay button refuses to proceed
	 * while it is -1.
	 */
	private int mAliPayIndex = 0;
	private int mWeChatIndex = 1;
	private int mPayIndex = -1;
	public static String FROM_WHERE_KEY = "fromwherekey"; // Activity起始key
	/**
	 * Defaults to 0 when the Intent has no FROM_WHERE_KEY extra, which selects the single-order
	 * (TYPE_ALIPAY) endpoints.
	 */
	private int mFromWhere = 0; // Activity来源


	/**
	 * 生成订单号
	 */
	public static String buildOrderKey(String cuid, String pid) {
		String key = null;
		long l;
		// Both ids must parse as long. A null cuid returns null directly, and a non-numeric or
		// null pid throws inside Long.valueOf and is caught, also returning null.
		try {
			if (cuid != null) {
				l = Long.valueOf(cuid);
				l = Long.valueOf(pid);
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat("", Locale.getDefault());
		String timeStr = df.format(new java.util.Date());
		Random r = new Random();
		// Any int remainder by 100000 lies between -99999 and 99999, so Math.abs cannot overflow
		// and gives 0..99999. The loop below left-pads it to five digits, for example 42 becomes
		// "00042".
		int uuid = Math.abs(r.nextInt() % 100000);
		String uuidStr = "" + uuid;
		int len = uuidStr.length();
		for (int i = 0; i < 5 - len; i++) {
			uuidStr = "0" + uuidStr;
		}
		// The key is the formatted current time followed by the five-digit random suffix.
		key = timeStr + uuidStr;
		Log.d("", "key == " + key);
		return key;
	}

	/**
	 * Poll counters shared by wechatPayHandler and queryPayStatus. Starting from 0, ten status
	 * queries are sent before the eleventh message gives up.
	 */
	public int pollCount = 0;
	public int maxPollCount = 10;

	/**
	 * 每秒主动拉取一次支付状态,达到最大次数后提示
	 */
	private Handler wechatPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the only poll trigger. queryPayStatus re-sends it with a 1000 ms delay
			// until the server reports payment or the limit is reached.
			if (msg.what == 0) {
				if (maxPollCount == pollCount) {
					// Clears any queued poll so that no further query fires after the final
					// dialog.
					wechatPayHandler.removeMessages(0);
					dialogHelper.dismissProgress();
					DialogHelper.showDialog(JFPayActivity.this, "", "", "",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sPendingResult = -1;
									setResult(RESULT_OK);
									finish();
									dialog.dismiss();
								}
							});
				} else {
					pollCount++;
					queryPayStatus();
				}
			}
			super.handleMessage(msg);
		};

	};

	/**
	 * Created as a field, so it is bound to the main thread's looper. It receives results posted
	 * by the Alipay worker threads, which lets dialogs and toasts be shown safely.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT: {
				dialogHelper.dismissProgress();
				PayResult payResult = new PayResult((String) msg.obj);

				// PayResult is built from the raw string returned by PayTask.pay. Only
				// resultStatus drives the branches below.
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					DialogHelper.showDialog(JFPayActivity.this, "", ""
							+ mOrderTotalprice + "", "",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(RESULT_OK);
									finish();
									dialog.dismiss();
								}
							});
				} else {
					// Status 8000 takes the same close-and-finish dialog path as success.
					if (TextUtils.equals(resultStatus, "8000")) {
						DialogHelper.showDialog(JFPayActivity.this, "", ""
								+ mOrderTotalprice + "", "",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										setResult(RESULT_OK);
										finish();
										dialog.dismiss();
									}
								});

					} else {
						// 判断是否支付宝APP未安装
						if (!ActivityUtil.isAppInstalled(JFPayActivity.this,
								ALIPAY_PACKAGE_NAME)) {
							DialogHelper.showDialog(JFPayActivity.this, "", "",
									"", null);
						} else {
							DialogHelper.showDialog(JFPayActivity.this, "", ""
									+ mOrderTotalprice + "", "",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											setResult(RESULT_OK);
											finish();
											dialog.dismiss();
										}
									});
						}
					}
				}
				break;
			}
			case MSG_CHECK_ACCOUNT: {
				Toast.makeText(JFPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 向服务器发送请求,获取订单支付状态
	 */
	private void queryPayStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		Log.d("", "finishWXPay mOrderId== " + mOrderId);
		// Single-order launches query by order number, while batch launches query by order id. The
		// type value likewise switches between "life" and "lifeBatch".
		if (mFromWhere == TYPE_ALIPAY) {
			params.put("order_id", mOrderNo);
		} else if (mFromWhere == TYPE_WECHAT) {
			params.put("order_id", mOrderId);
		}
		if (mFromWhere == TYPE_ALIPAY) {
			params.put("type", "life");
		} else if (mFromWhere == TYPE_WECHAT) {
			params.put("type", "lifeBatch");

		}

		HttpUtil.doGetAsync(this, ApiUrls.WX_PAY_STATUS_URL, params,
				new App.ResultCallback() {

					@Override
					public void onResponse2(String response) {
						Log.d("", "finishWXPay response== " + response);
						// Drops any poll already queued before deciding whether to schedule the
						// next one, so at most one delayed poll is pending at a time.
						wechatPayHandler.removeMessages(0);
						JSONObject jsonObject = JSON.parseObject(response);
						// Status "1" means the server has recorded the payment. Any other status
						// keeps polling until maxPollCount is reached.
						if ("1".equals(jsonObject.getString("status"))) {
							dialogHelper.dismissProgress();
							DialogHelper.showDialog(JFPayActivity.this, "", ""
									+ mOrderTotalprice + "", "",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											sPendingResult = -1;
											setResult(RESULT_OK);
											finish();
											dialog.dismiss();
										}
									});
						} else {
							wechatPayHandler.sendEmptyMessageDelayed(0, 1000);
						}
					}

					@Override
					public void onRequestFailed(Request request, IOException e) {
						Log.d("", "finishWXPay e.toString()== " + e.toString());
						wechatPayHandler.removeMessages(0);
						// NetworkUtil reporting type 2 ends polling with a dialog. Any other
						// failure is retried after one second, like a not-yet-paid response.
						if (NetworkUtil.getNetworkType(JFPayActivity.this) == 2) {
							dialogHelper.dismissProgress();
							DialogHelper.showDialog(JFPayActivity.this, "", "",
									"", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											sPendingResult = -1;
											setResult(RESULT_OK);
											finish();
											dialog.dismiss();
										}
									});
						} else {
							wechatPayHandler.sendEmptyMessageDelayed(0, 1000);
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_ewjf_layout);
		// Injection must run before initData, which writes to the @ViewInject text views.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {

		mFromWhere = getIntent().getIntExtra(FROM_WHERE_KEY, 0);

		dialogHelper = new DialogHelper(this);

		// The WeChat API is created and registered with the app id from resources before
		// requestWeChatPay can call sendReq.
		wxApi = WXAPIFactory.createWXAPI(this,
				getString(R.string.weixin_pay_appid), false);
		wxApi.registerApp(getString(R.string.weixin_pay_appid));
		mAliPayable = (CheckBox) findViewById(R.id.cb1);
		mWxPayable = (CheckBox) findViewById(R.id.cb2);
		mAlipayRl = (RelativeLayout) findViewById(R.id.alipay_rl);
		mWxPayRl = (RelativeLayout) findViewById(R.id.wx_rl);
		mOrderId = getIntent().getStringExtra("orderId");
		mOrderTotalprice = getIntent().getFloatExtra("orderTotalprice", 0);
		mTotalTransferAmount = getIntent().getFloatExtra(
				"totalTransferAmount", 0);
		mTotalServiceCharge = getIntent().getFloatExtra("totalServiceCharge",
				0);
		mOrderNo = getIntent().getStringExtra("orderNo");
		if(!TextUtils.isEmpty(mOrderNo)){
			orderNoTv.setText(mOrderNo);
		}

		// The pattern has no required integer digit, so 12.5 formats as "12.50" and 0.5 as ".50".
		// Missing extras default to 0 and display as ".00".
		DecimalFormat df = new DecimalFormat(".00");

		serverPayTv.setText(df.format(mTotalServiceCharge) + "");
		goldTv.setText(df.format(mTotalTransferAmount) + "");
		accountPayableTv.setText(df.format(mOrderTotalprice) + "");
		Log.d("", " mOrderId== " + mOrderId);
		Log.d("", " mOrderNo== " + mOrderNo);
	}

	/**
	 * 获取单笔订单的支付宝支付数据,mode 为 1 时调起支付宝
	 */
	private void loadAlipayOrder(final int mode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", "alipay");
		params.put("order_id", mOrderId);
		params.put("businesstype", "");
		params.put("username", UserUtil.getUserName(this));
		HttpUtil.doGetAsync(this, ApiUrls.LIFE_ORDER_PAY_URL, params,
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(JFPayActivity.this,
								"", Toast.LENGTH_SHORT).show();
						dialogHelper.dismissProgress();
					}

					@Override
					public void onResponse2(String response) {
						dialogHelper.dismissProgress();
						Log.d("", " response =getWaterElectOrderData= " + response);
						JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
						final String result = jsonObject.getString("result");
						final String errMsg = jsonObject.getString("msg");
						// This endpoint signals success with result "0" and gives its error text
						// under "msg". Mode 0 only confirms the order still loads, and mode 1 also
						// starts Alipay with the returned appData.
						if ("0".equals(result)) {
							JSONObject jsonData = jsonObject.getJSONObject("data");
							switch (mode) {
								case 0:
									break;
								case 1:
									dialogHelper.showProgress("");
									startAlipay(jsonData.getString("appData"));
								default:
									break;
							}
						} else {
							// The server's message is shown in a dialog, and the progress spinner
							// has already been dismissed above.
							DialogHelper.showDialog(JFPayActivity.this, "", errMsg,
									"", null);
						}
					}
				});
	}

	/**
	 * 获取批量订单的支付宝支付数据,mode 为 1 时调起支付宝
	 */
	private void loadBatchAlipayOrder(final int mode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", "alipay");
		// The batch endpoint takes the same mOrderId under "order_ids" and sends no businesstype.
		params.put("order_ids", mOrderId);
		params.put("username", UserUtil.getUserName(this));
		HttpUtil.doGetAsync(this, ApiUrls.LIFE_ORDER_PAY_BATCH_URL, params,
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(JFPayActivity.this,
								"", Toast.LENGTH_SHORT).show();
						dialogHelper.dismissProgress();
					}

					@Override
					public void onResponse2(String response) {
						dialogHelper.dismissProgress();
						Log.d("", " response22 == " + response);
						JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
						final String result = jsonObject.getString("result");

						final String errMsg = jsonObject.getString("msg");

						// Same convention as the single-order call: result "0" means success, and
						// mode 1 launches Alipay with data.appData.
						if ("0".equals(result)) {
							JSONObject jsonData = jsonObject.getJSONObject("data");
							switch (mode) {
								case 0:
									break;
								case 1:
									dialogHelper.showProgress("");
									startAlipay(jsonData.getString("appData"));
								default:
									break;
							}
						} else {
							DialogHelper.showDialog(JFPayActivity.this, "", errMsg,
									"", null);
						}
					}
				});
	}

	/**
	 * 获取微信支付参数并调起微信支付
	 */
	private void requestWeChatPay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", "wxpay_app");
		params.put("order_id", mOrderId);
		// The order type is chosen by launch source, exactly as in queryPayStatus.
		if (mFromWhere == TYPE_ALIPAY) {
			params.put("type", "life");
		} else if (mFromWhere == TYPE_WECHAT) {
			params.put("type", "lifeBatch");
		}
		HttpUtil.doGetAsync(this, ApiUrls.GENERIC_WX_PAY_JS_URL, params,
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request request, IOException e) {
						dialogHelper.dismissProgress();
						Toast.makeText(JFPayActivity.this, "",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse2(String response) {
						dialogHelper.dismissProgress();
						Log.d("", "loadWXData response== " + response);
						JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
						final String result = jsonObject.getString("result");

						final String errMsg = jsonObject.getString("message");
						// Unlike the Alipay loads, this endpoint reports success as result "1" and
						// puts its error text under "message". Every PayReq field is copied from
						// the appReqData object.
						if ("1".equals(result)) {
							PayReq req = new PayReq();
							req.appId = jsonObject.getJSONObject("appReqData")
									.getString("appid");
							req.partnerId = jsonObject
									.getJSONObject("appReqData").getString(
											"partnerid");
							req.prepayId = jsonObject
									.getJSONObject("appReqData").getString(
											"prepayid");
							req.nonceStr = jsonObject
									.getJSONObject("appReqData").getString(
											"noncestr");
							req.timeStamp = jsonObject.getJSONObject(
									"appReqData").getString("timestamp");
							req.packageValue = jsonObject.getJSONObject(
									"appReqData").getString("package");
							req.sign = jsonObject.getJSONObject("appReqData")
									.getString("sign");
							req.extData = "android app data";

							// sendReq returning true keeps a progress dialog up while WeChat is in
							// front. onResume dismisses it when the user comes back.
							if (wxApi.sendReq(req)) {
								dialogHelper.showProgress("");
								Toast.makeText(JFPayActivity.this, "即将调起微信.",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(JFPayActivity.this,
										"", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(JFPayActivity.this, errMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void checkAlipayAccount() {
		// The account check runs on a new thread and posts the boolean to mHandler as
		// MSG_CHECK_ACCOUNT, which shows it in a toast.
		Runnable checkAlipayAccountRun = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(JFPayActivity.this);
				// 检测是否存在支付宝账户
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = MSG_CHECK_ACCOUNT;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		Thread checkAlipayThread = new Thread(checkAlipayAccountRun);
		checkAlipayThread.start();
	}

	public void startAlipay(final String orderInfo) {
		// PayTask.pay waits for the Alipay flow to finish, so it runs on a separate thread. Its
		// result string reaches the main thread as MSG_PAY_RESULT.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(JFPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);
				Message msg = new Message();
				msg.what = MSG_PAY_RESULT;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void showAlipayVersion() {
		PayTask payTask = new PayTask(this);
		Toast.makeText(this, payTask.getVersion(), Toast.LENGTH_SHORT).show();
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从WEB返回,刷新订单数据
		if (requestCode == 0) {
			dialogHelper.showProgress("正在刷新，请稍等.");
			if (mFromWhere == TYPE_ALIPAY) {
				loadAlipayOrder(0);
			} else if (mFromWhere == TYPE_WECHAT) {
				loadBatchAlipayOrder(0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK, whether or not a payment finished.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	@OnClick({ R.id.back_img, R.id.copy_tv, R.id.costomer_service_btn , R.id.fresh_btn ,R.id.alipay_rl  ,R.id.wx_rl , R.id.pay_btn})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_img:
				setResult(RESULT_OK);
				finish();
				break;
			// 复制订单编号
			case R.id.copy_tv:
				// Copies the order number shown on screen, which came from the "orderNo" extra.
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(mOrderNo);
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				break;
			case R.id.costomer_service_btn:
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra(
						"url",
						"http://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&enterurl=APP%E5%92%A8%E8%AF%A2");
				intent.putExtra("title", "");
				intent.putExtra("iszoom", false);
				startActivityForResult(intent, 0);
				break;
			case R.id.fresh_btn:
				dialogHelper.showProgress("正在刷新，请稍等.");
				if (mFromWhere == TYPE_ALIPAY) {
					loadAlipayOrder(0);
				} else if (mFromWhere == TYPE_WECHAT) {
					loadBatchAlipayOrder(0);
				}
				break;
			case R.id.alipay_rl: { // 选择支付宝支付
				// Each row acts like a radio button: the chosen box is checked and disabled, and
				// the other is unchecked and re-enabled. Tapping the already-selected row changes
				// nothing.
				if (!mAliPayable.isChecked()) {
					mPayIndex = mAliPayIndex;
					mAliPayable.setEnabled(false);
					mAliPayable.setChecked(true);
					mWxPayable.setEnabled(true);
					mWxPayable.setChecked(false);
				}
				break;
			}
			case R.id.wx_rl: {
				if (!mWxPayable.isChecked()) {
					mPayIndex = mWeChatIndex;
					mWxPayable.setEnabled(false);
					mWxPayable.setChecked(true);
					mAliPayable.setEnabled(true);
					mAliPayable.setChecked(false);
				}
				break;
			}
			case R.id.pay_btn: {//1500ms不能重复点击
				if(!payClickLocked){
					// A new Timer is scheduled on each accepted tap, and its single task unlocks
					// the button after 1500 ms.
					Timer timer= new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							payClickLocked = false;
						}
					}, 1500);
					payClickLocked = true;
					if (mPayIndex == -1) {
						Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					} else {
						// For Alipay the launch source picks the single or batch loader in mode 1.
						// WeChat always goes through requestWeChatPay, which carries the source in
						// its type parameter.
						if (mPayIndex == mAliPayIndex) {
							dialogHelper.showProgress("");
							if (mFromWhere == TYPE_ALIPAY) {
								loadAlipayOrder(1);
							} else if (mFromWhere == TYPE_WECHAT) {
								loadBatchAlipayOrder(1);
							}
						}
						else {
							dialogHelper.showProgress("");
							requestWeChatPay();
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after WeChat was chosen, so returning from the WeChat app replaces the launch
		// spinner. The spinner is made non-cancelable before polling so the user cannot dismiss it
		// while status queries run.
		if (mPayIndex == mWeChatIndex) {
			dialogHelper.dismissProgress();
			if (JFPayActivity.sPendingResult == 1) {
				dialogHelper.setProgressCancelable(false);
				dialogHelper.showProgress("");
				wechatPayHandler.sendEmptyMessage(0);
			} else if (JFPayActivity.sPendingResult == 0) {
				DialogHelper.showDialog(JFPayActivity.this, "", ""
						+ mOrderTotalprice + "", "",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sPendingResult = -1;
								setResult(RESULT_OK);
								finish();
								dialog.dismiss();
							}
						});
			}
		}
	}

}
