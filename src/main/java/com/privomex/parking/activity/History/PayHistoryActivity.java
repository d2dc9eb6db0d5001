/*
 * Shows the paged parking payment history, lets the user tick payable rows, and opens a dialog
 * with the count, the summed amount and the comma-joined ids of the ticked rows. Filters arrive as
 * intent extras in onCreate. Every page load goes through queryHistory, whose callback fills
 * historyItems and calls refreshAdapter to bind rows and stop the pull spinner. Page 1 replaces
 * the list and higher pages append to it. The list, each item's is_check flag and currentPage are
 * shared by the adapter, the pull handlers, select-all and payChecked.
 */
package com.privomex.parking.activity.History;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.parking.base.acivity.ParkingBaseActivity;
import com.privomex.parking.entity.ParkingHistoryItemInfo;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.SgLog;
import com.privomex.parking.view.HistoryDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayHistoryActivity extends ParkingBaseActivity {
	public static final String LOG_TAG = "sggw PayHistoryActivity";

	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private BaseAdapter adapter = null;
	/**
	 * 1-based page index sent to the server. onResume, reload and pull-down reset it to 1, and
	 * pull-up increments it.
	 */
	private int currentPage = 1;
	/**
	 * Holds ParkingHistoryItemInfo rows. A row's tick state lives in the item's is_check field, so
	 * it survives view recycling.
	 */
	private List historyItems = new ArrayList();
	// becomes true once a history request has answered (success or failure)
	private boolean loading = false;

	private String searchNo = "";
	private String startTime = "";
	private String endTime = "";
	private CheckBox selectAllCheckBox;
	private TextView searchButton;

	/**
	 * Creates the adapter on the first call and attaches it to the list; later calls only notify
	 * it. It always ends the pull-to-refresh animation, which is why the success path of
	 * queryHistory calls it.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new BaseAdapter() {

				@Override
				public int getCount() {
					return historyItems.size();
				}

				@Override
				public Object getItem(int i) {
					return null;
				}

				@Override
				public long getItemId(int i) {
					return 0;
				}

				@Override
				public View getView(int i, View view, ViewGroup viewGroup) {
					// The two time layouts are hidden only when a row is first inflated; recycled
					// views keep that state.
					if (view == null) {
						view = LayoutInflater.from(context).inflate(R.layout.parking_pay_history_qr_item, null);
						view.findViewById(R.id.in_time_layout).setVisibility(View.GONE);
						view.findViewById(R.id.out_time_layout).setVisibility(View.GONE);
					}
					// Positions map straight into historyItems, so getCount and this lookup must
					// read the same list.
					final ParkingHistoryItemInfo itemInfo = (ParkingHistoryItemInfo) historyItems.get(i);
					ParkingUiHelper.setViewText(view, R.id._real_paynum_tv, itemInfo.payable + "");
					ParkingUiHelper.setViewText(view, R.id._car_num, itemInfo.plateNo);
					ParkingUiHelper.setViewText(view, R.id.cashTime, itemInfo.cashTime);
					ParkingUiHelper.setViewText(view, R.id._parking_start_time, itemInfo.cashTime);
					ParkingUiHelper.setViewText(view, R.id._parking_use_time, itemInfo.billendtime);
					view.findViewById(R.id.look).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ParkingPayHistoryDetailActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("ParkingHistoryItemInfo", itemInfo);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					});
					TextView tvBillTimeName = (TextView) view.findViewById(R.id.billtime_name);
					TextView tvBillstatus = (TextView) view.findViewById(R.id.billstatus);
					TextView tvBillTime = (TextView) view.findViewById(R.id.billtime);

					// Rows with billstatus "0" show the deadline label with billendtime and the
					// detail/QR link text; any other status shows billtime instead. billstatus
					// must be non-null, because equals is called on it.
					if(itemInfo.billstatus.equals("0")){
						ParkingUiHelper.setViewText(view, R.id.look, "查看详情/二维码");
						if (itemInfo.isbillvalid.equals("1")) {
							tvBillstatus.setText("");
						}else{
							tvBillstatus.setText("");
						}
						tvBillTimeName.setText("领取截止时间：");
						tvBillTime.setText(itemInfo.billendtime);
					}else{
						tvBillstatus.setText("");
						tvBillTimeName.setText("");
						tvBillTime.setText(itemInfo.billtime);
						ParkingUiHelper.setViewText(view, R.id.look, "");
					}
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox5);
					// The old listener is removed before setChecked, so restoring a recycled row's
					// state does not write into the item that view showed before.
					checkBox.setOnCheckedChangeListener(null);
					// Only rows with ischeck "1" get a visible checkbox. payChecked applies the
					// same test, so hidden rows are never paid even if select-all set their
					// is_check.
					if (itemInfo.ischeck.equals("1")) {
						checkBox.setChecked(itemInfo.is_check);
						checkBox.setVisibility(View.VISIBLE);
					} else {
						checkBox.setVisibility(View.GONE);
					}
				// Each tick change goes straight into the item, where payChecked later reads it.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
						itemInfo.is_check = b;
					}
				});
					return view;
				}

			};

			listView.setAdapter(adapter);
		}

		adapter.notifyDataSetChanged();

		pullRefreshList.onRefreshComplete();

	}

	/**
	 * Walks the whole list and, for each row that is ticked and has ischeck "1", appends its id
	 * and adds its payable to a BigDecimal total. Example: three rows with rows 1 and 2 ticked,
	 * ids 7 and 9, payable 5 and 3.5, give "7,9", a total of 8.5 and a count of 2 for
	 * HistoryDialog. With no row selected, only a toast is shown.
	 */
	private void payChecked() {
		String orderids = "";
		BigDecimal totalBig = new BigDecimal(0) ;
		int selCount = 0;
		for (int i = 0; i < historyItems.size(); i++) {
			ParkingHistoryItemInfo historyItem = (ParkingHistoryItemInfo) historyItems.get(i);
			if (historyItem.is_check && historyItem.ischeck.equals("1")) {
				// The comma is left off only for the row at the last list index.
				if (i == historyItems.size() - 1) {
					orderids += historyItem.id;
					totalBig = totalBig.add(new BigDecimal(historyItem.payable));
				} else {
					orderids += historyItem.id + ",";
					totalBig = totalBig.add(new BigDecimal(historyItem.payable));
				}
				selCount++;
			}
		}
		if (selCount > 0) {
			// The total is handed over as a float, so it is rounded to float precision at this
			// point.
			HistoryDialog dialog = new HistoryDialog(PayHistoryActivity.this, "", selCount, totalBig.floatValue(), orderids);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else {
			Toast.makeText(context, "还没有选中任何记录", Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		setContentView(R.layout.parking_pay_history_activity_v2);
		// This screen is finished when switching to the batch list, so it does not stay on the
		// back stack.
		this.findViewById(R.id.car_batch_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, CarBatchListActivity.class);
				startActivity(intent);
				PayHistoryActivity.this.finish();
			}
		});
		this.findViewById(R.id.get_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payChecked();
			}
		});
		((TextView) this.findViewById(R.id.car_batch_list)).setText(Html
				.fromHtml(""));
		((TextView) this.findViewById(R.id.get_tip)).setText(Html
				.fromHtml(""));

		pullRefreshList = (PullToRefreshListView) findViewById(R.id._pull_to_refresh_listview);
		listView = pullRefreshList.getRefreshableView();
		listView.setDividerHeight(20);

		// Both pull directions are refused with a toast until loading has been set by a first
		// answer. Nothing here clears the flag again, so after that every pull starts a request.
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loading) {
					Toast.makeText(context, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
				} else {
					currentPage = 1;
					queryHistory(searchNo, startTime, endTime);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loading) {
					Toast.makeText(context, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
				} else {
					// Pull-up asks for the next page, and the response appends because currentPage
					// is no longer 1.
					currentPage++;
					queryHistory(searchNo, startTime, endTime);
				}
			}
		});
		selectAllCheckBox = (CheckBox) findViewById(R.id._select_all_checkbox);
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Sets is_check on every row, including rows whose checkbox is hidden; payChecked
				// filters those rows out by ischeck.
				for (int i = 0; i < historyItems.size(); i++) {
					ParkingHistoryItemInfo historyItem = (ParkingHistoryItemInfo) historyItems.get(i);
					historyItem.is_check = b;
					adapter.notifyDataSetChanged();
				}
			}
		});

		searchButton = (TextView) findViewById(R.id._search_bt);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Filters are read only in onCreate, so new filters need a new instance of this
				// activity; this one finishes.
				Intent intent = new Intent(context, ParkingHistoryFilterActivity.class);
				startActivity(intent);
				PayHistoryActivity.this.finish();
			}
		});

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PayHistoryActivity.this.finish();
			}
		});
	}

	/**
	 * Restarts at page 1 with the current filters after clearing select-all. When the box was
	 * ticked, unticking it also clears every row's is_check through its listener.
	 */
	public  void reload() {
		selectAllCheckBox.setChecked(false);
		currentPage = 1;
		queryHistory(searchNo,startTime,endTime);
	}

	/**
	 * Builds the GET URL from the filters, currentPage and a fixed page size of 20. For example,
	 * plate "A1" on page 2 gives
	 * "?plateNo=A1&currentPage=2&pageSize=20&startTime=...&endTime=...".
	 */
	public void queryHistory(String searchNo, String startTime, String endTime) {
		String url = ApiUrls.KEYTOP_CAR_IN_OUTS_URL + "?plateNo=" + searchNo + "&currentPage=" + currentPage + "&pageSize="
				+ 20;
		HttpUtil.doGetAsync(activity, url + "&startTime=" + startTime + "&endTime=" + endTime,null, new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
				// A failure also marks the request as answered and stops the spinner, so the user
				// can pull again.
				loading = true;
				pullRefreshList.onRefreshComplete();
				Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse2(String response) {
				SgLog.logPair(LOG_TAG, "getParkingHistory:" + response);
				// currentPage is read when the answer arrives, not when the request was sent.
				if (currentPage == 1) {
					historyItems.clear();
				}
				JSONObject obj = JSON.parseObject(response);
				// carinoutresult is expected to hold a JSON array as a string, whose first element
				// carries a "data" string with the rows. A missing carinoutresult or an empty
				// array yields no rows.
				String body = obj.getString("carinoutresult");
				JSONArray results = body == null ? new JSONArray() : JSON.parseArray(body);
				JSONArray rows = results.isEmpty() ? new JSONArray() : JSON.parseArray(((JSONObject) results.get(0)).getString("data"));
				for (int i = 0; i < rows.size(); i++) {
					ParkingHistoryItemInfo itemInfo = JSON.parseObject(rows.getJSONObject(i).toJSONString(),
							ParkingHistoryItemInfo.class);
					SgLog.logPair(LOG_TAG,"sggwhistory " + itemInfo.ischeck);
					SgLog.logPair(LOG_TAG,"sggwhistory " + itemInfo.plateNo);
					SgLog.logPair(LOG_TAG,"sggwhistory " + i);
					// New rows start unticked, so ticks never carry over from an earlier load of
					// the same record.
					itemInfo.is_check = false;
					historyItems.add(itemInfo);
				}
				loading = true;
				refreshAdapter();
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras default to "", so the filters are never null when concatenated into the
		// URL.
		Intent intent = getIntent();
		searchNo = intent.getStringExtra("searchno");
		if (searchNo == null) {
			searchNo = "";
		}

		startTime = intent.getStringExtra("starttime");
		if (startTime == null) {
			startTime = "";
		}


		endTime = intent.getStringExtra("endtime");
		if (endTime == null) {
			endTime = "";
		}


		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from page 1, replacing the list and dropping all
		// ticks.
		currentPage = 1;
		queryHistory(searchNo, startTime, endTime);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);


	}
}
