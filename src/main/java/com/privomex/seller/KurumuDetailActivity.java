/*
 * Shows one parcel order to a seller and lets them record a delivery outcome for it. onCreate
 * caches the status, reason and change-date views, and hides the save button and both optional
 * sections. When the launching Intent carries search=1, it posts order_id and fills the screen
 * from data.order_info and data.delivery; any failure closes the screen. Tapping the status row
 * opens a chooser whose pick is kept in statusIndex and reveals the reason box or the date row.
 * saveStatus then posts the matching code, the reason text and, for changeDate, the picked date.
 * On success it updates the status label and decides whether the row stays tappable.
 */
package com.privomex.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.parking.utils.ParkingUiHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Calendar;

/**
 * 卡龙订单详情
 * 
 */
public class KurumuDetailActivity extends Activity {
	private String orderId;
	/**
	 * Index shared by the parallel statusLabels and statusCodes arrays. It stays -1 until an item
	 * is picked in showStatusDialog.
	 */
	private int statusIndex = -1;
	private TextView statusText = null;

	private TextView changeDateText = null;
	private LinearLayout otherStatusLayout = null;
	private LinearLayout changeDateLayout = null;
	private EditText otherStatusEdit = null;
	private KurumuDetailActivity activity;
	/**
	 * statusLabels and statusCodes are parallel, so entry i of one matches entry i of the other.
	 * The last entry is the free-text case that requires otherStatusEdit to be filled.
	 */
	final String[] statusLabels = new String[] { "买家已签收", "他人签收", "顾客要求改期配送",
			"拒收", "找不到收件人", "其他" };
	final String[] statusCodes = new String[] { "signFor", "agent",
			"changeDate", "refuse", "unfound", "other" };

	/**
	 * logKeys and logViewIds are parallel: field logKeys[i] of each log entry is written into view
	 * logViewIds[i] of that entry's inflated row.
	 */
	final String[] logKeys = new String[] { "log_info", "log_username",
			"addTime" };
	final int[] logViewIds = new int[] { R.id.oper_history, R.id.oper_no,
			R.id.oper_time };

	/**
	 * Both request callbacks treat a result of 1 as success and any other value as failure.
	 */
	private int parseResultCode(JSONObject json) {
		return json.getIntValue("result");
	}

	/**
	 * The cast is unchecked, so a wrong pairing of id and view type fails with ClassCastException
	 * at the caller's assignment, not here.
	 */
	private <T extends View> T findViewOf(View root, int id) {
		return (T) root.findViewById(id);
	}

	/**
	 * The loading dialog shown here is closed on every exit of the callback: by the dismiss at the
	 * end of the success branch, or by onLoadFailed for network errors, non-1 results and
	 * exceptions.
	 */
	private void loadOrderDetail() {
		DialogHelper.showLoading(this);
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("order_id",orderId);
		HttpUtil.doPostAsync(this, ApiUrls.KEYTOP_SELLER_ORDER_INFO_URL,
				builder.build(), new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request,
							IOException e) {
						onLoadFailed();
					}

					@Override
					public void onResponse2(String result) {

						try {
							System.out.println("gwwg  onSearch " + result);
							JSONObject json = JSON.parseObject(result);
							int code = parseResultCode(json);
							if (code == 1) {
								JSONObject orderInfo = json
										.getJSONObject("data").getJSONObject(
												"order_info");
								statusText = findView(R.id.parsel_status_txt);
								// The server's text wins. Only when it is empty or absent is the
								// numeric parsel_status turned into a label by getStatusText. For
								// example, empty text with status 18 shows the case-18 label,
								// while an unlisted number shows an empty string.
								String status = getStringOrEmpty( orderInfo,"parsel_status_txt");
								int s = getIntOrDefault(orderInfo,"parsel_status"); // 订单状态
								status = TextUtils.isEmpty(status)?getStatusText(s):status;
								statusText.setText(status);
								TextView addTime = findView(R.id.add_time);
								addTime.setText(orderInfo
										.getString("add_time"));
								TextView paytime = findView(R.id.paytime);
								paytime.setText(orderInfo.getString("paytime"));
								TextView orderNo = findView(R.id.order_no);
								orderNo.setText(orderInfo
										.getString("order_no"));
								TextView buyerMessage = findView(R.id.buyerMessage);
								buyerMessage.setText(orderInfo.getString("buyerMessage"));
								int parsel_status = orderInfo
										.getIntValue("parsel_status"); // 订单状态
								// In getStatusText, codes 20, 22 and 15 map to the same labels as
								// the signFor, agent and refuse entries of statusLabels. For these
								// codes the status row is disabled, so tapping it no longer opens
								// the chooser.
								if (parsel_status==20 || parsel_status==22 || parsel_status==15) {
									findView(R.id.order_detail_layout).setEnabled(false);
								}
								// If InvoiceMsg, orderLLog_array or delivery is absent, a later
								// call on the null result throws, and the catch below turns that
								// into onLoadFailed.
								JSONObject invoiceMsg = json
										.getJSONObject("data")
										.getJSONObject("order_info")
										.getJSONObject("InvoiceMsg");
								TextView invoiceTitle = findView(R.id.invoiceTitle);
								invoiceTitle.setText(invoiceMsg
										.getString("invoiceTitle"));
								JSONArray logArray = json
										.getJSONObject("data")
										.getJSONObject("order_info")
										.getJSONArray("orderLLog_array");
								// Each log entry gets its own inflated row appended to
								// operator_layout. An empty array hides the whole section instead.
								if (logArray.size() > 0) {
									LinearLayout layout = findView(R.id.operator_layout);
									for(int i=0;i<logArray.size();i++) {
										View logView = getLayoutInflater().inflate(R.layout.kurumu_operator_layout, null);
										layout.addView(logView);
										JSONObject logInfo = (JSONObject) logArray
												.get(i);

										for (int index = 0; index < logKeys.length; index++) {

												TextView row_text = findViewOf(
														logView,
														logViewIds[index]);
												row_text.setText(logInfo
														.getString(logKeys[index]));
										}
									}
								}else {
									findView(R.id.operator_layout).setVisibility(View.GONE);
								}

								JSONObject delivery = json.getJSONObject(
										"data").getJSONObject("delivery");
								TextView mobile = findView(R.id.mobile);
								mobile.setText(delivery.getString("mobile"));
								
								// The number is read back after setText, so the call intent and
								// the copy button both use exactly the text shown.
								final String mobiles = mobile.getText().toString();
								mobile.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
												// ACTION_CALL places the call directly instead of
												// opening the dialer, which the platform allows only
												// when the app holds the call-phone permission.
												Intent phoneIntent = new Intent(Intent.ACTION_CALL,
														Uri.parse("tel:" + mobiles));
												startActivity(phoneIntent);
									}
								});
								
								TextView area_info = findView(R.id.area_info);
								area_info.setText(delivery
										.getString("area_info"));
								ParkingUiHelper.setTextViewText(activity,R.id.trueName,delivery.getString("trueName"));
								findView(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
										clipboard.setText(mobiles);
										ParkingUiHelper.showToast(activity, "复制成功");
									}
								});
								// Dismissed only after every field is filled. A throw anywhere
								// above skips this line and leaves the dismiss to onLoadFailed.
								DialogHelper.dismissLoading();
							} else {
								onLoadFailed();
							}
						} catch (Exception e) {
							// A parse or field error is handled like a failed query.
							onLoadFailed();
						}
					}
				});

	}
	
	/**
	 * Shared failure path for the load: it clears the loading dialog, shows a toast and closes the
	 * screen rather than leaving it partly filled.
	 */
	private void onLoadFailed() {
		DialogHelper.dismissLoading();
		Toast.makeText(activity, "查询失败", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Same unchecked cast as findViewOf, but it searches the activity's own content view.
	 */
	private <T extends View> T findView(int id) {
		return (T) super.findViewById(id);
	}
	
	/**
	 * The save button is shown only by the status chooser, after statusIndex is set, so
	 * statusIndex indexes a valid entry here. Validation runs before any request: the last
	 * (free-text) status needs reason text, and changeDate needs a date picked through
	 * createDateTimeDialog.
	 */
	private void saveStatus() {
		if (statusIndex == statusLabels.length - 1
				&& TextUtils.isEmpty(otherStatusEdit.getText().toString())) {
			ParkingUiHelper.showToast(activity, "请说明其它原因");
			return;
		}
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("order_id",orderId);
		// The reason text is sent with every status, not only the free-text one.
		builder.add("signForMsg",otherStatusEdit.getText().toString());
		builder.add("status",statusCodes[statusIndex]);
		if (statusCodes[statusIndex].equals("changeDate")) {
			String changeDate = changeDateText.getText().toString();
			if (TextUtils.isEmpty(changeDate)) {
					ParkingUiHelper.showToast(activity, "请选择日期");
					return;
			}
			builder.add("changeDate",changeDate);
		}
		// Hiding save blocks a second submit while the request is in flight. Every failure branch
		// below shows it again, while success leaves it hidden.
		final View saveView = findView(R.id.save);
		saveView.setVisibility(View.GONE);
		HttpUtil.doPostAsync(this, ApiUrls.SIGN_FOR_PARSEL_URL,
				builder.build(), new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request,
							IOException e) {
						ParkingUiHelper.showToast(activity, "保存失败");
						saveView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResponse2(String result) {

						try {
							System.out.println("gwwg  onSaveStatus " + result);
							JSONObject json = JSON.parseObject(result);
							int code = parseResultCode(json);
							if (code == 1) {
								Toast.makeText(activity, json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								TextView parselStatusText = findView(R.id.parsel_status_txt);
								// Shows the chosen label locally instead of reloading the order.
								parselStatusText.setText(statusLabels[statusIndex]);
								// Only unfound, changeDate and other leave the status row
								// tappable, so a later outcome can still be recorded. signFor,
								// agent and refuse lock the row, in line with the codes disabled
								// in loadOrderDetail.
								if (statusCodes[statusIndex].equals("unfound") || 
										statusCodes[statusIndex].equals("changeDate") || 
										statusCodes[statusIndex].equals("other")) {
									findView(R.id.order_detail_layout).setEnabled(true);
								}else {
									findView(R.id.order_detail_layout).setEnabled(false);
								}
							} else {
								ParkingUiHelper.showToast(activity,json.getString("msg"));
								saveView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							ParkingUiHelper.showToast(activity, "保存失败");
							saveView.setVisibility(View.VISIBLE);
						}
					}
				});

	}
	
	/**
	 * Dispatches clicks by view id: back finishes the screen, save submits, the status row opens
	 * the chooser, and the date text reopens the date-time dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.save:
			saveStatus();
			break;
		case R.id.order_detail_layout: {
			showStatusDialog();
		}
			break;
		case R.id.changedate_txt:
			createDateTimeDialog(0).show();
			break;
		default:
			break;
		}
	}
	/**
	 * Picking an item shows the save button and first hides the date row. The last entry then
	 * reveals the reason box, changeDate reveals the date row and opens the picker at once, and
	 * any other choice hides both. Cancel or back closes the dialog and leaves statusIndex
	 * unchanged.
	 */
	private void showStatusDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("请选择");
		dialog.setItems(statusLabels, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface next, int selected) {
				statusIndex = selected;
				statusText.setText(statusLabels[selected]);
				// 显示保存button
				findView(R.id.save).setVisibility(View.VISIBLE);
				// 隐藏改期配送layout
				changeDateLayout.setVisibility(View.GONE);
				if (statusIndex == statusLabels.length - 1) {
					otherStatusLayout.setVisibility(View.VISIBLE);
				} else {
					if (statusCodes[statusIndex].equals("changeDate")) {
						otherStatusLayout.setVisibility(View.GONE);
						changeDateLayout.setVisibility(View.VISIBLE);
						createDateTimeDialog(0).show();
					}else {
						otherStatusLayout.setVisibility(View.GONE);
					}
				}
				
				next.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.setNeutralButton("取消", null);
		dialog.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because the toasts and helpers in the request callbacks use activity.
		activity = this;
		setContentView(R.layout.activity_kurumu_detail);

		findView(R.id.save).setVisibility(View.GONE);
		otherStatusLayout = findView(R.id.other_status_layout);
		otherStatusLayout.setVisibility(View.GONE);
		otherStatusEdit = findView(R.id.other_status_txt);
		statusText = findView(R.id.parsel_status_txt);
		
		changeDateLayout = findView(R.id.changedata_layout);
		changeDateLayout.setVisibility(View.GONE);
		changeDateText = findView(R.id.changedate_txt);

		// The order is loaded only when the extra search is 1. Otherwise the screen keeps the
		// layout's own texts.
		orderId = getIntent().getStringExtra("order_id");
		int isSearch = getIntent().getIntExtra("search", 0);
		if (isSearch==1) {
			loadOrderDetail();
		}
	}
	/**
	 * Any code not listed, including the -1 from getIntOrDefault, returns an empty string.
	 */
	public String getStatusText(int status){
		String statusString="";
		switch (status) {
		case 0:
			statusString="取消";
			break;
		case 5:
			statusString="未领取";
			break;
		case 10:
			statusString="快递员已领取";
			break;
		case 15:
			statusString="拒收";
			break;
		case 16:
			statusString="找不到收件人";
			break;
		case 17:
			statusString="其他";
			break;
		case 18:
			statusString="改期配送";
			break;
		case 20:
			statusString="买家已签收";
			break;
		case 22:
			statusString="他人签收";
			break;
		default:
			break;
		}
		return statusString;
	}
	/**
	 * Exceptions fall back to an empty string. A missing key yields null from fastjson getString,
	 * which the caller's isEmpty check also treats as empty.
	 */
	public String getStringOrEmpty(JSONObject json ,String key){
		String status = "";
		try {
			status = json.getString(key);
		} catch (Exception e) {
		
		}
		return status;
	}
	
	/**
	 * Falls back to -1 only when reading throws. fastjson getIntValue returns 0 for a missing key,
	 * which getStatusText maps to case 0.
	 */
	public int getIntOrDefault(JSONObject json ,String key){
		int status = -1;
		try {
			status= json.getIntValue(key);
		} catch (Exception e) {
		
		}
		return status;
		
	}
	

	/**
	 * 弹出日期时间选择框方法
	 * 
	 * @return
	 */
	protected Dialog createDateTimeDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = View.inflate(this, R.layout.date_time_dialog, null);
		DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.date_picker);
		TimePicker timePicker = (TimePicker) layout
				.findViewById(R.id.time_picker);
		builder.setView(layout);
		// Both pickers start at the current date and time.
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		builder.setTitle("选取时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, hence the +1. Month and day are zero-padded,
				// while hour and minute are appended unpadded. For example, year Y, month index 2,
				// day 5 at 9:05 gives "Y-03-05 9:5".
				sb.append(String.format("%d-%02d-%02d",
						datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				sb.append(" ");
				sb.append(timePicker.getCurrentHour())
						.append(":").append(timePicker.getCurrentMinute());
				// saveStatus reads this text back and sends it as changeDate.
				changeDateText.setText(sb.toString());
				dialog.cancel();
			}
		});
		return builder.create();
	}
	
}
