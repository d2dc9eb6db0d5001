/*
 * Shows a paginated list of batch bills from the server, where pull-down reloads page 1 and
 * pull-up appends the next page. loadBills requests a page of 10 rows, and its success callback
 * parses the nested JSON into billdata entries in bills before calling updateList, which builds
 * the adapter once and then only refreshes it. Rows whose billstatus is "0" show a delete control,
 * which goes through confirmDelete to deleteBill and drops the row when the server answers resCode
 * "0". Each row's detail control opens ParkingGetInvoiceActivity with the bill id. The back icon
 * and the back key both open PayHistoryActivity and finish this screen.
 */
package com.privomex.parking.activity.History;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.base.acivity.ParkingBaseActivity;
import com.privomex.parking.entity.billdata;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.SgLog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarBatchListActivity extends ParkingBaseActivity {
    private static String TAG = "sggw CarBatchListActivity ";
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    /**
     * Holds billdata objects in the order the server returned them; the adapter reads this list
     * directly, so any change must be followed by notifyDataSetChanged.
     */
    List<Object> bills = new ArrayList();
    BaseAdapter adapter = null;
    /**
     * Set to true after the first successful response and never reset; until then both pull
     * gestures only show a wait toast and request nothing.
     */
    boolean loaded = false;
    /**
     * The last page number requested; pull-up increments it before loading, and the failure
     * callback may step it back.
     */
    int currentPage = 1;

    private void loadBills(int pageIdx) {

        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", "10");
        params.put("currentPage", pageIdx + "");

        HttpUtil.doGetAsync(this, ApiUrls.KEYTOP_BATCH_LIST_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                // Example: with page 2 shown, pull-up sets currentPage to 3; if that request fails
                // while currentPage is still 3, it drops back to 2 so the next pull-up asks for
                // page 3 again. A failed page 1 is never decremented.
                if (pageIdx > 1 && currentPage == pageIdx)
                    currentPage--;
                // Ends the pull indicator on failure; without it the list would stay in its
                // refreshing state.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResponse2(String response) {
                // Clearing only when currentPage is 1 makes pull-down replace the rows while later
                // pages are appended below them.
                if (currentPage == 1)
                    bills.clear();
                JSONObject jsonObject = JSON.parseObject(response);
                String billapplyresult = jsonObject.getString("billapplyresult");
                JSONArray billapplyresultArray = JSON.parseArray(billapplyresult);
                // The rows sit in the billdata string of the first element of billapplyresult, and
                // both levels arrive as JSON text that is parsed a second time.
                JSONObject json_0 = (JSONObject) billapplyresultArray.get(0);
                String billdata = json_0.getString("billdata");
                JSONArray billdataArray = JSON.parseArray(billdata);
                SgLog.logPair(TAG, "response:" + billdataArray.size());
                for (int i = 0; i < billdataArray.size(); i++) {
                    JSONObject json = billdataArray.getJSONObject(i);
                    // Each row object is serialized again and mapped onto billdata by field name.
                    billdata aBill = JSON.parseObject(json.toJSONString(), billdata.class);
                    bills.add(aBill);
                }
                loaded = true;
                // updateList also ends the pull indicator, so the success path needs no separate
                // onRefreshComplete.
                updateList();
            }
        });
    }

    private void confirmDelete(billdata bill) {
        // Only the positive button goes on to deleteBill; the negative button has an empty
        // handler, so it just closes the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("确认要删除这条记录吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBill(bill);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        b.show();
    }


    /**
     * bill is the entry of the row whose delete was confirmed.
     */
    private void deleteBill(billdata bill) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", bill.id);

        HttpUtil.doGetAsync(this, ApiUrls.KEYTOP_BATCH_BILL_DELETE_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(context, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {

                JSONObject res = JSON.parseObject(response);
                String resMsg = res.getString("resMsg");
                // The server message is shown whatever the result; the list changes only when
                // resCode is "0".
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
                if (res.getString("resCode").equals("0")) {
                    // Removes the deleted entry, wherever it now stands in the list
                    bills.remove(bill);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void goToPayHistory() {
        Intent intent = new Intent(context, PayHistoryActivity.class);
        startActivity(intent);
        // Finishing here keeps this list off the back stack once the history screen is opened.
        finish();
    }

    private void initView() {
        setContentView(R.layout.parking_car_batch_list_layout);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPayHistory();
            }
        });
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id._pull_to_refresh_listview);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(20);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loaded) {
                    Toast.makeText(context, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
                } else {
                    // Resetting to page 1 before loading makes the response callback clear the old
                    // rows.
                    currentPage = 1;
                    loadBills(currentPage);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loaded) {
                    Toast.makeText(context, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
                } else {
                    currentPage++;
                    loadBills(currentPage);
                }
            }
        });

    }

    private void loadInitialData() {
        loadBills(1);
    }

    private void updateList() {
        // The adapter is created and attached on the first successful load only; later loads and
        // deletes just notify it.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return bills.size();
                }

                @Override
                public Object getItem(int position) {
                    // Rows get their data through bills.get in getView, not through getItem or
                    // getItemId.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.parking_car_batch_list, null);
                        TextView detailText = (TextView) convertView.findViewById(R.id.detail);
                        // The detail label's layout text is kept in its tag when the row is
                        // inflated, because claimed rows overwrite the text; unclaimed rows
                        // restore it from the tag when a view is recycled.
                        detailText.setTag(detailText.getText());
                    }
                    final billdata bill = (billdata) bills.get(position);

                    ParkingUiHelper.setViewText(convertView, R.id.addTime, bill.addTime);
                    ParkingUiHelper.setViewText(convertView, R.id.billtime, bill.billtime);
                    ParkingUiHelper.setViewText(convertView, R.id.count, bill.count);
                    ParkingUiHelper.setViewText(convertView, R.id.totalPrice, "￥" + PriceFormatter.formatPrice(bill.totalPrice));

                    TextView billstatus_text = (TextView) convertView.findViewById(R.id.billstatus);
                    // A billstatus of "0" gets the unclaimed label with the delete controls
                    // visible; any other value hides them and sets fixed detail text.
                    if (bill.billstatus.equals("0")) {
                        billstatus_text.setText("未领取");
                        convertView.findViewById(R.id.delete_history).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.textView11).setVisibility(View.VISIBLE);
                        TextView detailText = (TextView) convertView.findViewById(R.id.detail);
                        detailText.setText((CharSequence) detailText.getTag());
                    } else {

                        billstatus_text.setText("已领取");

                        convertView.findViewById(R.id.delete_history).setVisibility(View.GONE);
                        convertView.findViewById(R.id.textView11).setVisibility(View.GONE);
                        ((TextView) convertView.findViewById(R.id.detail)).setText("详情");
                    }
                    // Listeners are set again on every bind, so a recycled view always acts on the
                    // bill it currently shows.
                    convertView.findViewById(R.id.delete_history).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bill is captured at bind time, so the delete removes that entry.
                            confirmDelete(bill);
                        }
                    });
                    convertView.findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ParkingGetInvoiceActivity.class);
                            intent.putExtra("id", bill.id);
                            startActivity(intent);
                        }
                    });
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view must exist before loading, since the callbacks use pullToRefreshListView and
        // listView.
        initView();
        loadInitialData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After opening the history screen, the key event is still passed to the superclass.
            goToPayHistory();
        }
        return super.onKeyDown(keyCode, event);
    }
}
