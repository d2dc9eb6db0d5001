/*
 * Lets a seller find parcels, either by typing a search condition or by scanning a code, and then
 * hand a scanned parcel over. A typed search is POSTed through requestServer, and the results fill
 * queryList through OrderListAdapter. A scan result arrives in onActivityResult and is kept in
 * scannedCode; it drives a GET for that order's details, which become title/value rows in
 * orderList and decide whether getButton is enabled. Pressing getButton sends scannedCode to the
 * receive endpoint. Whichever response arrived last decides whether the list or the detail area is
 * visible, and the static DialogHelper loading dialog and the loadingDialog instance are each
 * dismissed by the callbacks of the request that opened them.
 */
package com.privomex.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.KurumuEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mining.app.zxing.camera.MipcaActivityCapture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPackageActivity extends Activity{

    /**
     * The detail area is shown after a scan lookup and hidden again whenever a search result list
     * arrives.
     */
    @ViewInject(R.id.get_rl)
    private RelativeLayout detailLayout;
    @ViewInject(R.id.get_sc)
    private ScrollView detailScroll;

    /**
     * queryList shows search results through OrderListAdapter, while orderList sits inside the
     * detail area and shows OrderDetailAdapter rows.
     */
    @ViewInject(R.id.quary_list)
    private ListView queryList;
    @ViewInject(R.id.order_list)
    private ListView orderList;

    @ViewInject(R.id.no_order_rl)
    private RelativeLayout noOrderLayout;

    @ViewInject(R.id.scan_tip_iv)
    private ImageView scanTipImage;

    @ViewInject(R.id.longin_phone)
    private EditText searchInput;

    /**
     * Clicking login_btn runs the keyword search; it does not sign anyone in.
     */
    @ViewInject(R.id.login_btn)
    private Button loginButton;

    /**
     * Only a detail response with parsel_status 5 enables this button, and a successful pickup
     * disables it again.
     */
    @ViewInject(R.id.get_btn)
    private Button getButton;

    @ViewInject(R.id.tomy_pack_tv)
    private TextView toMyPackText;

    private OrderDetailAdapter detailAdapter;
    private OrderListAdapter orderListAdapter;

    /**
     * Created in onCreate, so it exists before onActivityResult calls showProgress on it;
     * loadOrderDetail's callbacks dismiss it.
     */
    private DialogHelper loadingDialog = null;
    /**
     * Set only from a scan result, so a typed search alone never gives the pickup button an order
     * ID to send.
     */
    private String scannedCode;
    private List<KurumuEntity> orders;
    /**
     * One list is reused for every lookup and refilled by loadOrderDetail, and the detail adapter
     * reads this same list object rather than a copy.
     */
    private List<OrderItem> detailItems = new ArrayList<OrderItem>();

    /**
     * Sends the order ID as a GET parameter to the receive endpoint and reports the outcome by
     * toast. Both the failure path and the response path dismiss the static loading dialog that
     * onClick shows before calling this method. A result of "1" relabels and disables the button
     * so it can't be pressed again until a new detail lookup re-enables it. Any other result shows
     * the server's msg, or a generic failure text when msg is empty or absent.
     */
    private void receivePackage(String orderID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderID);
        HttpUtil.doGetAsync(this, ApiUrls.RECEIVE_PARCEL_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                DialogHelper.dismissLoading();
                Toast.makeText(GetPackageActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String body) {
                DialogHelper.dismissLoading();
                Log.e("gww", "getPackage == " + body);


                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    String result = jsonObject.getString("result");
                    if ("1".equals(result)) {
                        // 领取成功
                        Toast.makeText(GetPackageActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                        getButton.setText("已领取");
                        getButton.setEnabled(false);
                    } else {
                        String msg = jsonObject.getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(GetPackageActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GetPackageActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are logged and reported as a failed pickup. The loading dialog
                    // is already dismissed above.
                    Log.d("bay", "e.tosString == " + e.toString());
                    Toast.makeText(GetPackageActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Form-encodes params into a POST body and hands the parsed JSON to the caller's callback; a
     * null map leaves formBody null. Because onSuccess runs inside the try, an exception thrown by
     * the caller's own onSuccess is also caught and reported through onFailure, not just a JSON
     * parse error.
     */
    private void requestServer(String urlPath, HashMap<String, String> params, final KurumuActivity.ResultCallback callBack) {
        RequestBody formBody = null;
        if (params != null) {
            FormEncodingBuilder fb = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                fb.add(entry.getKey(), entry.getValue());
            }
            formBody = fb.build();
        }
        HttpUtil.doPostAsync(this, urlPath, formBody, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                callBack.onFailure();
            }

            @Override
            public void onResponse2(String body) {
                try {
                    Log.d("bay", "body == " + body);
                    JSONObject jo = JSON.parseObject(body);
                    callBack.onSuccess(jo);
                } catch (Exception e) {
                    callBack.onFailure();
                }
            }
        });
    }

    /**
     * Fetches parcels and shows them in queryList; a null map is replaced by page 1 with pageSize
     * "-1". On result 1 it reads data.order_array into orders, shows the empty-state layout only
     * for an empty list and hides the detail area. It creates the list adapter once and afterwards
     * swaps its list and notifies it. Any other result only dismisses the loading dialog and
     * leaves the screen as it was.
     */
    private void loadOrders(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
            params.put("page", "1");
            params.put("pageSize", "-1");
        }
        requestServer(ApiUrls.GET_PARSEL_URL, params, new KurumuActivity.ResultCallback() {
            @Override
            public void onFailure() {
                DialogHelper.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                DialogHelper.dismissLoading();
                // fastjson's getIntValue yields 0 when result is missing, so a response without it
                // takes the non-1 branch.
                int resultCode = jo.getIntValue("result");
                if (resultCode == 1) {
                    JSONObject data = jo.getJSONObject("data");
                    String jstr = data.getJSONArray("order_array").toString();
                    orders = JSON.parseArray(jstr, KurumuEntity.class);

                    // A null parse result hides the empty-state layout instead of showing it.
                    if (orders != null && orders.size() == 0) {
                        noOrderLayout.setVisibility(View.VISIBLE);
                    } else {
                        noOrderLayout.setVisibility(View.GONE);
                    }

                    detailLayout.setVisibility(View.GONE);
                    detailScroll.setVisibility(View.GONE);
                    queryList.setVisibility(View.VISIBLE);

                    // Reusing the adapter keeps queryList bound to one instance; setOrders
                    // replaces its list reference, and notifyDataSetChanged makes the view reread
                    // the count and rows.
                    if (orderListAdapter == null) {
                        orderListAdapter = new OrderListAdapter(orders);
                        queryList.setAdapter(orderListAdapter);
                    } else {
                        orderListAdapter.setOrders(orders);
                        orderListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initLoadingDialog() {
        loadingDialog = new DialogHelper(GetPackageActivity.this);
    }

    /**
     * Looks up one order by ID and turns the response into label/value rows. The detail area is
     * made visible and the lists hidden before the body is parsed, so even an error body leaves
     * the detail area on screen. Rows are added in display order: order number; contact, phone and
     * address from delivery; then order time, pay time, buyer message and the optional invoice
     * row. order_info is read twice so that its number comes first and its times come last. A
     * missing section just skips its rows.
     */
    private void loadOrderDetail(String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", code);
        HttpUtil.doGetAsync(this, ApiUrls.SELLER_ORDER_INFO_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                // A network failure only dismisses the progress dialog and shows a toast; the
                // views and the button keep their previous state.
                GetPackageActivity.this.loadingDialog.dismissProgress();
                Toast.makeText(GetPackageActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String body) {
                GetPackageActivity.this.loadingDialog.dismissProgress();
                detailLayout.setVisibility(View.VISIBLE);
                detailScroll.setVisibility(View.VISIBLE);
                queryList.setVisibility(View.GONE);
                noOrderLayout.setVisibility(View.GONE);
                Log.e("gww", "getOrderDetailInfo == " + body);

                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    String result = jsonObject.getString("result");
                    // For a result other than "1", the rows, the adapter and the button stay as
                    // the previous lookup left them, and no toast is shown.
                    if ("1".equals(result)) {
                        // Cleared before refilling so rows from an earlier scan never mix with
                        // this order's rows.
                        detailItems.clear();
                        if (jsonObject.containsKey("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.containsKey("order_info")) {
                                JSONObject orderInfoObject = dataObject.getJSONObject("order_info");
                                OrderItem item = new OrderItem();
                                String order_no = orderInfoObject.getString("order_no");
                                item.title = "订单号";
                                item.value = order_no;
                                detailItems.add(item);

                                // getInteger returns a boxed value that is unboxed here, so an
                                // order_info without parsel_status throws. The catch below then
                                // empties the rows and reports the failed query.
                                int parcel_status_code = orderInfoObject.getInteger("parsel_status");
                                String parcel_status_text = orderInfoObject.getString("parsel_status_txt");
                                // Only status 5 enables pickup; any other status disables the
                                // button and puts the server's parsel_status_txt on it as its
                                // label.
                                if (parcel_status_code == 5) {
                                    GetPackageActivity.this.getButton.setEnabled(true);
                                    GetPackageActivity.this.getButton.setText("领取包裹");
                                } else {
                                    GetPackageActivity.this.getButton.setEnabled(false);
                                    GetPackageActivity.this.getButton.setText(parcel_status_text);
                                }
                            }

                            if (dataObject.containsKey("delivery")) {
                                JSONObject deliveryObject = dataObject.getJSONObject("delivery");
                                OrderItem contactItem = new OrderItem();
                                String trueName = deliveryObject.getString("trueName");
                                contactItem.title = "联系人";
                                contactItem.value = trueName;
                                detailItems.add(contactItem);

                                OrderItem phoneItem = new OrderItem();
                                String mtel = deliveryObject.getString("mobile");
                                phoneItem.title = "手机号";
                                phoneItem.value = mtel;
                                detailItems.add(phoneItem);

                                OrderItem addrItem = new OrderItem();
                                String address = deliveryObject.getString("area_info");
                                addrItem.title = "收货地址";
                                addrItem.value = address;
                                detailItems.add(addrItem);
                            }

                            if (dataObject.containsKey("order_info")) {
                                JSONObject orderInfoObject = dataObject.getJSONObject("order_info");
                                OrderItem tOrder = new OrderItem();
                                String add_time = orderInfoObject.getString("add_time");
                                tOrder.title = "下单时间";
                                tOrder.value = add_time;
                                detailItems.add(tOrder);

                                OrderItem tPay = new OrderItem();
                                String pay_time = orderInfoObject.getString("paytime");
                                tPay.title = "支付时间";
                                tPay.value = pay_time;
                                detailItems.add(tPay);

                                OrderItem leavingWord = new OrderItem();
                                String buyer_msg = orderInfoObject.getString("buyerMessage");
                                leavingWord.title = "买家留言";
                                leavingWord.value = buyer_msg;
                                detailItems.add(leavingWord);

                                if (orderInfoObject.containsKey("InvoiceMsg")) {
                                    JSONObject invoiceObject = orderInfoObject.getJSONObject("InvoiceMsg");
                                    OrderItem tInvoice = new OrderItem();
                                    int invoice_status = invoiceObject.getIntValue("invoiceStatus");
                                    String invoice_title = invoiceObject.getString("invoiceTitle");
                                    tInvoice.title = "发票信息";
                                    // Statuses -1, 0 and 1 pick the no-invoice, personal or
                                    // company label, and the last two append the invoice title.
                                    // Any other status leaves value null, so that row shows an
                                    // empty value.
                                    if (invoice_status == -1) {
                                        tInvoice.value = "没开发票";
                                    } else if (invoice_status == 0) {
                                        tInvoice.value = "个人   " + invoice_title;
                                    } else if (invoice_status == 1) {
                                        tInvoice.value = "单位   " + invoice_title;
                                    }
                                    detailItems.add(tInvoice);
                                }
                            }
                        }

                        // A new local adapter is bound on each successful lookup; the
                        // detailAdapter field is not assigned here.
                        OrderDetailAdapter detailAdapter = new OrderDetailAdapter(detailItems);
                        orderList.setAdapter(detailAdapter);
                    }
                } catch (Exception e) {
                    Log.d("bay", "e.tosString == " + e.toString());
                    detailItems.clear();
                    orderList.setAdapter(new OrderDetailAdapter(detailItems));
                    Toast.makeText(GetPackageActivity.this, "查询失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Searches by the trimmed input with queryType "no", page 1 and pageSize 100, under the static
     * loading dialog that loadOrders' callbacks dismiss. onClick rejects empty input before
     * calling this, but a direct call with an empty field still sends the request.
     */
    public void searchOrders(){
        DialogHelper.showLoading(GetPackageActivity.this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("condition", searchInput.getText().toString().trim());
        params.put("page", "1");
        params.put("pageSize", "100");
        params.put("queryType", "no");
        loadOrders(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (1 == requestCode) {
            if (-1 == resultCode) {
                scannedCode = intent.getExtras().getString("result");
                String msg = "正在查询,请稍候.";
                loadingDialog.showProgress(msg);
                loadOrderDetail(scannedCode);
            }
        }
    }

    @OnClick({R.id.back_img, R.id.login_btn, R.id.scan_tip_iv, R.id.get_btn, R.id.tomy_pack_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.login_btn:
                // An empty or whitespace-only keyword stops at a toast, before any dialog or
                // request. Otherwise the keyboard is hidden after the search starts.
                String condition = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(condition)) {
                    Toast.makeText(GetPackageActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    break;
                }
                searchOrders();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                break;
            case R.id.tomy_pack_tv:
                // Opens KurumuActivity on top of this screen, leaving this activity in the back
                // stack.
                Intent intent = new Intent(this, KurumuActivity.class);
                startActivity(intent);
                break;
            case R.id.scan_tip_iv:
                Intent openCameraIntent = new Intent(GetPackageActivity.this, MipcaActivityCapture.class);
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(openCameraIntent, 1);
                break;
            case R.id.get_btn:
                DialogHelper.showLoading(this);
                // 领取包裹接口
                if (!TextUtils.isEmpty(scannedCode)) {
                    receivePackage(scannedCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run after setContentView so it can find the annotated views in the
        // inflated layout. The progress dialog is built here so it exists before any scan result
        // arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getpackage);
        ViewUtils.inject(this);
        initLoadingDialog();
    }

    /**
     * Shows search results, using KurumuEntity's holder so recycled rows skip findViewById.
     * getItem returns the position itself, not the entity. Tapping a row opens
     * KurumuDetailActivity with the order ID and a search extra of 1.
     */
    public class OrderListAdapter extends BaseAdapter{

        private List<KurumuEntity> orders;

        public OrderListAdapter(List<KurumuEntity> list) {
            orders = list;
        }

        public List<KurumuEntity> getOrders() {
            return orders;
        }

        /**
         * Swaps the list reference without notifying, so callers must follow it with
         * notifyDataSetChanged.
         */
        public void setOrders(List<KurumuEntity> orders) {
            this.orders = orders;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            KurumuEntity.KurumuHolder holder = null;
            if (null == convertView) {
                holder = new KurumuEntity.KurumuHolder();
                convertView = LayoutInflater.from(GetPackageActivity.this).inflate(
                        R.layout.seller_undistribution1, null);
                holder.order_id = (TextView) convertView
                        .findViewById(R.id.order_id);
                holder.status_txt = (TextView) convertView
                        .findViewById(R.id.status_txt);
                holder.mobile = (TextView) convertView
                        .findViewById(R.id.mobile);
                holder.addTime = (TextView) convertView
                        .findViewById(R.id.addTime);
                holder.area_info = (TextView) convertView
                        .findViewById(R.id.area_info);
                holder.trueName = (TextView) convertView
                        .findViewById(R.id.trueName);
                convertView.setTag(holder);
            } else {
                holder = (KurumuEntity.KurumuHolder) convertView.getTag();
            }
            final KurumuEntity entity = orders.get(i);
            holder.order_id.setText(entity.order_id);
            // A null or empty status text falls back to a fixed default status label.
            if (TextUtils.isEmpty(entity.status_txt)) {
                holder.status_txt.setText("未领取");
            } else {
                holder.status_txt.setText(entity.status_txt);
            }
            holder.mobile.setText(entity.mobile);
            holder.addTime.setText(entity.addTime);
            holder.area_info.setText(entity.area_info);
            holder.trueName.setText(entity.trueName);
            // A new listener is set on every bind, so a recycled row opens the order it currently
            // shows, not the one it was first inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GetPackageActivity.this, KurumuDetailActivity.class);
                    intent.putExtra("search", 1);
                    intent.putExtra("order_id", entity.order_id);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * One label/value row of the detail list; value is null when the response lacks that field.
     */
    class OrderItem {
        public String title;
        public String value;
    }

    /**
     * Renders OrderItem rows as key and value text from the list passed in. Changes made to that
     * list appear after the next refresh.
     */
    class OrderDetailAdapter extends BaseAdapter {

        public static final int TYPE_ORDER_NO = 0;
        public static final int TYPE_CONTACT = 1;
        public static final int TYPE_TIME = 2;
        public static final int TYPE_INVOICE = 3;

        private List<OrderItem> items;
        private DisplayImageOptions imageOptions;

        public OrderDetailAdapter(List<OrderItem> orders) {
            this.items = orders;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates order_de_list_item only when no recycled view is given, and caches both text
         * views in an ItemHolder tag for reuse.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(GetPackageActivity.this).inflate(
                        R.layout.order_de_list_item, null);
                holder.keyText = (TextView) convertView
                        .findViewById(R.id.key_tv);
                holder.valueText = (TextView) convertView
                        .findViewById(R.id.value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.keyText.setText(items.get(i).title);
            holder.valueText.setText(items.get(i).value);
            return convertView;
        }

        private class ItemHolder {
            TextView keyText;
            TextView valueText;
        }
    }
}
