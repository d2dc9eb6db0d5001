/*
 * Shows shipment tracking for the order named by the intent's orderId extra. onCreate injects the
 * views, sets up the WebView, creates the shared entries list and calls loadLogistics.
 * loadLogistics reads the server's ship info and, depending on result, logisticsType and
 * displayType, does one of three things: it fills entries from the response itself, it queries an
 * express-tracking endpoint and parses that timeline into entries, or it loads a returned page
 * into the WebView. Rows in entries are drawn through SelfLogisticsAdapter. Any failure calls
 * showLoadError, which turns the loading area into a tap-to-retry control that calls loadLogistics
 * again.
 */
package com.privomex.order;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.privomex.gangwanapp.util.ApiUrls;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Holds views filled by xUtils injection in onCreate, plus the entry list and adapter that every
 * loading path writes to.
 */
public class SeeLogisticsActivity extends Activity {

	@ViewInject(R.id.detail_content)
	private WebView webView;
	@ViewInject(R.id.logis_list)
	private ListView logisticsList;
	@ViewInject(R.id.kd_name_tv)
	private TextView courierName;
	@ViewInject(R.id.order_id_tv)
	private TextView orderIdText;
	@ViewInject(R.id.kd_phone_tv)
	private TextView courierPhone;
	@ViewInject(R.id.back_img)
	private ImageView backButton;
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;
	@ViewInject(R.id.ll2)
	private LinearLayout courierInfoLayout;
	@ViewInject(R.id.ll3)
	private LinearLayout phoneLayout;

	
	/**
	 * Created in onCreate and only appended to afterwards; SelfLogisticsAdapter keeps a reference
	 * to this same list, so notifyDataSetChanged is enough to show new rows.
	 */
	private List<LogisticsEntry> entries = null;
	/**
	 * Read from the launching intent, sent as the id request parameter and shown in orderIdText.
	 */
	private String orderId;
	private TimelineAdapter timelineAdapter = null;
	/**
	 * Created the first time any path has data and set on the list; later loads reuse it and only
	 * notify it.
	 */
	private SelfLogisticsAdapter selfAdapter = null;

	/**
	 * Routes the ship-info JSON by result, then logisticsType, then displayType; onResponse2
	 * updates views directly, while the nested OkHttp callback below switches threads with
	 * runOnUiThread.
	 */
	private void loadLogistics() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		HttpUtil.doGetAsync(SeeLogisticsActivity.this, ApiUrls.SHIP_INFO_URL,
				params, new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request arg0, IOException arg1) {
						Log.d("gww", "e.toString() == " + arg1.toString());
						// Replaces the spinner with a tap-to-retry prompt.
						showLoadError();
					}

					@Override
					public void onResponse2(String response)
							throws UnsupportedEncodingException {
						Log.d("gww", "getOrderCount response == " + response);

						JSONObject jobj = JSON.parseObject(response);
						String code = jobj.get("result").toString();
						String logisticsType= jobj.getString("logisticsType");
						// A result of "0" means success; any other value goes to the last branch,
						// which loads the public tracking page into the WebView and toasts msg.
						if ("0".equals(code)) {
							
							// Type -1 means the server sends the timeline itself and has no
							// courier, so the courier name and phone rows are hidden.
							if("-1".equals(logisticsType)){
								
								courierInfoLayout.setVisibility(View.GONE);
								phoneLayout.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.INVISIBLE);
								
								// Each data element gives addTime and info, which become time and
								// info; datePart and timePart stay null, which fits
								// SelfLogisticsAdapter because it shows only info and time.
								if (jobj.containsKey("data")) {
									JSONArray logisticData = jobj
											.getJSONArray("data");
									for (int i = 0; i < logisticData.size(); i++) {
										JSONObject entry = logisticData
												.getJSONObject(i);
										String addtime = entry
												.getString("addTime");
										String info = entry.getString("info");

										LogisticsEntry le = new LogisticsEntry();
										le.info = info;
										le.time = addtime;

										entries.add(le);
									}
									if (entries != null) {
										logisticsList
												.setVisibility(View.VISIBLE);
										if (selfAdapter == null) {
											selfAdapter = new SelfLogisticsAdapter(
													SeeLogisticsActivity.this,
													entries);
											logisticsList
													.setAdapter(selfAdapter);
										} else {
											selfAdapter.notifyDataSetChanged();
										}
									}
								}
								
								
							}else if("1".equals(logisticsType)){
								
								// Type 1 is a server-sent timeline with courier details; an empty
								// comCN falls back to a fixed label.
								String comCN = jobj.getString("comCN");
								if (TextUtils.isEmpty(comCN)) {
									courierName.setText("快递");
								} else {
									courierName.setText(comCN);

								}
								
								String telephone = jobj.getString("telephone");
								// An empty telephone hides the whole phone row rather than showing
								// a blank number.
								if (TextUtils.isEmpty(telephone)) {
									courierPhone.setText("");
									phoneLayout.setVisibility(View.GONE);
								} else {
									courierPhone.setText(telephone);
								}
								

								loadingLayout.setVisibility(View.INVISIBLE);
								
								if (jobj.containsKey("data")) {
									JSONArray logisticData = jobj
											.getJSONArray("data");
									for (int i = 0; i < logisticData.size(); i++) {
										JSONObject entry = logisticData
												.getJSONObject(i);
										String addtime = entry
												.getString("addTime");
										String info = entry.getString("info");

										LogisticsEntry le = new LogisticsEntry();
										le.info = info;
										le.time = addtime;

										entries.add(le);
									}
									if (entries != null) {
										logisticsList
												.setVisibility(View.VISIBLE);
										if (selfAdapter == null) {
											selfAdapter = new SelfLogisticsAdapter(
													SeeLogisticsActivity.this,
													entries);
											logisticsList
													.setAdapter(selfAdapter);
										} else {
											selfAdapter.notifyDataSetChanged();
										}
									}
								}
								
								
							} else {

								// Any other logisticsType is decided by displayType. With 0 the
								// express endpoint is queried directly; with 1 or 2 the data field
								// is loaded as a page. Other values leave the loading layout as it
								// is.
								int displayType = jobj
										.getIntValue("displayType");
								String shipNO = jobj.getString("shipNO");
								String com = jobj.getString("com");
								String comCN = jobj.getString("comCN");
								// For displayType 1 and 2, data holds a page address rather than
								// an array.
								String expInfoUrl = jobj.getString("data");

								if (displayType == 0) {
									if (TextUtils.isEmpty(comCN)) {
										courierName.setText("快递");
									} else {
										courierName.setText(comCN);

									}

									phoneLayout.setVisibility(View.GONE);
									// Built from the unencoded com and shipNO and used only as the
									// Referer header of the query below.
									final String reffer = String
											.format("http://m.kuaidi100.com/index_all.html?type=%s&postid=%s",
													com, shipNO);
									// 请求地址中需要将type和postid的值进行URLEncode编码处理
									String str = ApiUrls.EXPRESS_QUERY_URL + "?type="
											+ URLEncoder.encode(com, "UTF-8")
											+ "&";
									str += "postid="
											+ URLEncoder.encode(shipNO, "UTF-8")
											+ "&";
									str += "id=1&";
									str += "valicode=&";
									// temp gets a fresh timestamp-plus-random key from
									// generateQueryKey, so each request URL differs.
									str += "temp=" + generateQueryKey();

									Request request = new Request.Builder()
											.url(str).addHeader("Referer",
													reffer).build();
									// OkHttp runs enqueue callbacks on a worker thread, so both
									// callbacks post their view work with runOnUiThread.
									App.getOkHttpClient()
											.newCall(request)
											.enqueue(
													new Callback() {
														@Override
														public void onFailure(
																Request request,
																IOException e) {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	showLoadError();
																}
															});
														}

														@Override
														public void onResponse(
																Response response)
																throws IOException {
															// The body is read before posting because string()
															// does blocking I/O and must stay off the UI thread.
															final String result = response
																	.body()
																	.string();
															runOnUiThread(new Runnable() {

																@Override
																public void run() {

																	Log.e("gww",
																			"result == "
																					+ result);
																	loadingLayout
																			.setVisibility(View.INVISIBLE);
																	JSONObject jObj = null;
																	// A body that is not valid JSON makes parseObject
																	// throw; the catch leaves jObj null, so the retry
																	// prompt is shown instead of a crash.
																	try {
																		jObj = JSON
																				.parseObject(result);
																	} catch (RuntimeException e) {
																		Log.e("gww", "parse error == " + e.toString());
																	}
																	if (jObj == null) {
																		showLoadError();
																		return;
																	}

																	// A status of "200" marks success. Otherwise the
																	// response's message is toasted and the list is left
																	// unchanged.
																	if ("200"
																			.equals(jObj
																					.getString("status"))) {

																		if (jObj.containsKey("data")) {
																			JSONArray logisticData = jObj
																					.getJSONArray("data");
																			for (int i = 0; i < logisticData
																					.size(); i++) {
																				JSONObject entry = logisticData
																						.getJSONObject(i);
																				// time is split on a single space into datePart and
																				// timePart, so "d t" gives d and t; a value with no
																				// space leaves both null. ftime fills time, the
																				// field the row adapter shows.
																				String time = entry
																						.getString("time");
																				String ftime = entry
																						.getString("ftime");
																				String context = entry
																						.getString("context");

																				LogisticsEntry le = new LogisticsEntry();
																				le.info = context;
																				le.time = ftime;
																				String[] splitTime = time
																						.split(" ");
																				if (splitTime != null
																						&& splitTime.length >= 2) {
																					le.datePart = splitTime[0];
																					le.timePart = splitTime[1];
																				}

																				entries.add(le);
																			}
																			if (entries != null) {
																				logisticsList
																						.setVisibility(View.VISIBLE);
																				if (selfAdapter == null) {
																					selfAdapter = new SelfLogisticsAdapter(
																							SeeLogisticsActivity.this,
																							entries);
																					logisticsList
																							.setAdapter(selfAdapter);
																				} else {
																					selfAdapter
																							.notifyDataSetChanged();
																				}
																			}
																		}

																	} else {

																		Toast.makeText(
																				SeeLogisticsActivity.this,
																				jObj.getString(
																						"message")
																						.toString(),
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																}
															});
														}
													});
								} else if (1 == displayType) {

									loadingLayout.setVisibility(View.INVISIBLE);
									webView.setVisibility(View.VISIBLE);

									// isWebUrl lets only http and https addresses into the
									// WebView; a null or other value leaves it blank.
									if (isWebUrl(expInfoUrl)) {
										webView.loadUrl(expInfoUrl);
									}

								} else if (2 == displayType) {
									loadingLayout.setVisibility(View.INVISIBLE);
									webView.setVisibility(View.VISIBLE);

									if (isWebUrl(expInfoUrl)) {
										webView.loadUrl(expInfoUrl);
									}
								}
							}
						} else {
							// On a non-zero result the loading layout stays visible, the WebView
							// is pointed at the public tracking page for com and shipNO, and msg
							// is toasted.
							loadingLayout.setVisibility(View.VISIBLE);
							
							String shipNO = jobj.getString("shipNO");
							String reffer = String
									.format("http://m.kuaidi100.com/index_all.html?type=%s&postid=%s#result",
											jobj.getString("com"), shipNO);
							webView.loadUrl(reffer);
							
							Toast.makeText(SeeLogisticsActivity.this,
									jobj.get("msg").toString(),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Row adapter that shows datePart, timePart and info, marks position 0 with the
	 * current-position icon and stripes rows by parity.
	 */
	class TimelineAdapter extends BaseAdapter {
		public static final int TYPE_0 = 0;
		public static final int TYPE_1 = 1;
		public static final int TYPE_2 = 2;
		public static final int TYPE_3 = 3;
		private List<LogisticsEntry> entries;
		private Activity context;
		private DisplayImageOptions imageOptions;

		public TimelineAdapter(Activity context, List<LogisticsEntry> list) {
			this.context = context;
			this.entries = list;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimelineHolder holder = null;

			// Each row is inflated once and then reused; the holder stored as the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new TimelineHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.logistics_list_item, null);
				holder.firstTime = (TextView) convertView
						.findViewById(R.id.time1_tv);
				holder.secondTime = (TextView) convertView
						.findViewById(R.id.time2_tv);
				holder.contextText = (TextView) convertView
						.findViewById(R.id.context_tv);
				holder.tipIcon = (ImageView) convertView.findViewById(R.id.tip);

				convertView.setTag(holder);
			} else {
				holder = (TimelineHolder) convertView.getTag();
			}
			holder.firstTime.setText(entries.get(position).datePart);
			holder.secondTime.setText(entries.get(position).timePart);
			holder.contextText.setText(entries.get(position).info);
			// Every call resets both the icon and the background, so a recycled row never keeps an
			// earlier row's look. Even positions get light gray and odd ones white, so position 3
			// is white.
			if (position == 0) {
				holder.tipIcon
						.setImageResource(R.drawable.logistics_cur_tip);
			} else {
				holder.tipIcon
						.setImageResource(R.drawable.logistics_lost_tip);
			}
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#ffeeeeee"));
			} else if (position % 2 == 1) {
				convertView.setBackgroundColor(Color.parseColor("#ffffffff"));
			}

			return convertView;
		}

		private class TimelineHolder {
			TextView firstTime, secondTime;
			TextView contextText;
			ImageView tipIcon;
		}
	}

	/**
	 * Draws each entry as a vertical timeline row: info and time text, plus connector lines and a
	 * dot whose visibility depends on the row's place in the list.
	 */
	class SelfLogisticsAdapter extends BaseAdapter {
		public static final int TYPE_0 = 0;
		public static final int TYPE_1 = 1;
		public static final int TYPE_2 = 2;
		public static final int TYPE_3 = 3;
		private List<LogisticsEntry> entries;
		private Activity context;
		private DisplayImageOptions imageOptions;

		public SelfLogisticsAdapter(Activity context, List<LogisticsEntry> list) {
			this.context = context;
			this.entries = list;

		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelfItemHolder holder = null;

			if (convertView == null) {
				holder = new SelfItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.logistics_self_list_item, null);
				holder.topLine = convertView.findViewById(R.id.line1);
				holder.topDot = convertView.findViewById(R.id.dot3);
				holder.dotIcon = (ImageView) convertView.findViewById(R.id.dotiv);
				holder.bottomLine = convertView.findViewById(R.id.line2);
				holder.lowerLine = convertView.findViewById(R.id.line6);
				holder.tailLine = convertView.findViewById(R.id.line7);
				holder.infoText = (TextView) convertView.findViewById(R.id.info_tv);
				holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);

				convertView.setTag(holder);
			} else {
				holder = (SelfItemHolder) convertView.getTag();
			}
			// With a single entry only the dot icon shows, and there is no connector above or
			// below it.
			if(entries.size() == 1){
				
				holder.topLine.setVisibility(View.INVISIBLE);
				holder.topDot.setVisibility(View.INVISIBLE);
				holder.lowerLine.setVisibility(View.INVISIBLE);
				holder.dotIcon.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.INVISIBLE);
				holder.tailLine.setVisibility(View.INVISIBLE);
				
			}else{
				
				// The first of several rows shows the highlighted dot icon in place of the top
				// line and top dot.
				if(position == 0){
					
					holder.topLine.setVisibility(View.INVISIBLE);
					holder.topDot.setVisibility(View.INVISIBLE);
					holder.lowerLine.setVisibility(View.INVISIBLE);
					holder.dotIcon.setVisibility(View.VISIBLE);
				}else{
					
					// Later rows use the plain top dot and top connector; lowerLine is hidden only
					// on the last row.
					holder.topLine.setVisibility(View.VISIBLE);
					holder.topDot.setVisibility(View.VISIBLE);
					holder.dotIcon.setVisibility(View.INVISIBLE);
					if(entries.size() == position + 1){
						
						holder.lowerLine.setVisibility(View.INVISIBLE);
					}else{
						holder.lowerLine.setVisibility(View.VISIBLE);
					}
				}
				
				// The last row shows tailLine instead of bottomLine. With 3 entries, position 2
				// shows tailLine and positions 0 and 1 show bottomLine. Every branch sets all six
				// indicators, so recycled rows carry no stale visibility.
				if(entries.size() == position + 1){
					
					holder.bottomLine.setVisibility(View.INVISIBLE);
					holder.tailLine.setVisibility(View.VISIBLE);
				}else{
					
					holder.bottomLine.setVisibility(View.VISIBLE);
					holder.tailLine.setVisibility(View.INVISIBLE);
				}
			}
			holder.infoText.setText(entries.get(position).info);
			holder.timeText.setText(entries.get(position).time);

			return convertView;
		}

		private class SelfItemHolder {
			View topLine, topDot, bottomLine,lowerLine,tailLine;
			ImageView dotIcon;
			TextView infoText,timeText;
		}
	}

	/**
	 * The steps run in order: views are injected before they are used, and entries exists before
	 * loadLogistics, whose callbacks append to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);

		ViewUtils.inject(this);

		orderId = getIntent().getStringExtra("orderId");
		Log.d("gww", "mOrderId == " + orderId);
		orderIdText.setText(orderId);

		logisticsList.setFocusable(false);
		entries = new ArrayList<LogisticsEntry>();
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Initial scale 100, a wide viewport and overview mode fit loaded pages to the screen
		// width.
		webView.setInitialScale(100);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Links open inside this WebView: http and https links are loaded here, and returning true
		// drops every other scheme.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isWebUrl(url)) {
					view.loadUrl(url);
				}
				return true;
			}
		});

		webSettings.setDisplayZoomControls(false);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadLogistics();

	}

	
	
	// Query key for kuaidi100: timestamp followed by a zero-padded five-digit random number
	public String generateQueryKey() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String currentTime = dateFormat.format(new Date());
		// nextInt can be negative, so the remainder lies in -99999..99999, and abs brings it into
		// 0..99999.
		int rndCode = Math.abs(new Random().nextInt() % 100000);

		int rndLength = ("" + rndCode).length();
		String rndNumStr = "" + rndCode;
		// Left-pads to five digits, so 42 becomes 00042 and the key is the 14-character timestamp
		// followed by five digits.
		for (int i = 0; i < 5 - rndLength; i++) {
			rndNumStr = "0" + rndNumStr;
		}

		String key = currentTime + rndNumStr;
		Log.d("hkm", "key == " + key);
		return key;
	}
	
	
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	/**
	 * One timeline row. The server paths fill info and time, and the express-query path also fills
	 * datePart and timePart.
	 */
	class LogisticsEntry {
		public String datePart;
		public String timePart;
		public String info;
		public String time;
	}
	
	/**
	 * Puts the loading layout into an error state: the progress bar is hidden, the tip text
	 * depends on network type, and a one-shot click listener shows progress again, calls
	 * loadLogistics and removes itself so more taps do not start extra loads.
	 */
	private void showLoadError() {
		loadingLayout.setVisibility(View.VISIBLE);
		final TextView tipText = (TextView) loadingLayout
				.findViewById(R.id.loading_tip);

		final ProgressBar mLoadingProgress = (ProgressBar) loadingLayout
				.findViewById(R.id.loading_progress);
		mLoadingProgress.setVisibility(View.INVISIBLE);
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadingProgress.setVisibility(View.VISIBLE);
				tipText.setText("  Loading...");
				loadLogistics();
				loadingLayout.setOnClickListener(null);
			}
		});
		// A NetworkUtil type of 2 selects the check-your-connection message; any other type
		// selects the server-connection message.
		int type = NetworkUtil.getNetworkType(this);
		tipText.setText(type == 2 ? "网络不给力哦，请检查网络连接.点击重试."
				: "连接服务器失败.点击重试..");
		
	}
	
}
