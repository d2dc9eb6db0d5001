/*
 * Android screen that finds a parked car by plate, shows its parking order and leads to payment,
 * with an optional coupon. onCreate either searches the plate passed in the "searchno" extra or
 * loads the user's saved plates. A search of four or more characters runs a fuzzy lookup. Picking
 * a fuzzy result or a history row calls searchCar, whose response showCarDetail turns into a
 * one-row detail list. Several pieces of state are shared across the asynchronous callbacks and
 * the list rows: orderNo, payableAmount, coupons, the last bound row holder, and the static
 * PCouponActivity.selectedPosition, where -1 means no coupon. The pay button either opens the
 * pay-type screen directly or, with a coupon chosen, first checks the order's paid status through
 * submitPayment.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App.ResultCallback;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.ParkingHelper;
import com.privomex.parking.activity.History.PayHistoryActivity;
import com.privomex.parking.entity.CouponInfoArrayEntity;
import com.privomex.parking.entity.RemoveHistoryItemEntity;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.SgLog;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is also the click listener for the back icon, the search button, the cancel text,
 * the input field and the blank area, all wired in initViews and dispatched by view id in onClick.
 */
public class PaymentActivity extends Activity implements OnClickListener {
    /**
     * Tag used for most SgLog lines here. A few calls pass their own literal tag instead.
     */
    private final String logTag = "sggw PaymentActivity";

    /**
     * Loads the car photo from the carImage URL in a detail response. It is created in initViews,
     * so it exists before any row is bound.
     */
    private BitmapUtils imageLoader;

    /**
     * Set to this in onCreate. The anonymous adapters and callbacks use it for inflating views and
     * showing toasts.
     */
    private Context context;

    private TextView cancelText;
    private EditText searchInput;

    private ListView searchHistoryList;
    /**
     * Replaced by a new one-row adapter on each successful detail response. refreshAdapter and
     * toggleCoupon notify it, so they need showCarDetail to have run first.
     */
    private BaseAdapter detailAdapter;

    private ListView fuzzySearchList;
    /**
     * Filled by fuzzySearch. It is cleared only when a usable response arrives, so a failed or
     * HTML response leaves the previous results in place.
     */
    private List<SearchResultEntry> searchResults = new ArrayList<SearchResultEntry>();
    /**
     * Keeps a second fuzzy request from starting while one is in flight. Both callbacks reset it,
     * so a failure does not block later searches.
     */
    private boolean searching = false;
    private BaseAdapter searchAdapter = null;

    /**
     * Plates saved for this user, as returned by loadHistory. removeHistoryItem deletes entries
     * from it by value.
     */
    private List<String> historyPlates = new ArrayList<String>();
    /**
     * Same in-flight guard as searching, but for loadHistory.
     */
    private boolean loadingHistory = false;
    /**
     * Rebuilt by showHistoryList after every history load. It stays null until the first load
     * succeeds, which is why loadHistory checks it before notifying.
     */
    private BaseAdapter historyAdapter = null;

    /**
     * Reassigned on every getView, so it always points at the toggle in the row bound most
     * recently.
     */
    private TextView lookForPayInfoButton;
    /**
     * Same object as context. Inner listeners use it where an Activity is needed, for starting and
     * finishing screens and for the login check.
     */
    private PaymentActivity activity;
    /**
     * orderNo of the first entry in the last detail response. It is forwarded to the pay-type
     * screen.
     */
    private String orderNo;
    /**
     * Amount due as a yuan string with a decimal point once showCarDetail has normalised it.
     * Coupon arithmetic parses it with Float.parseFloat.
     */
    private String payableAmount;
    /**
     * Empty until onCreate reads it. It is sent with the history, delete, fuzzy and detail
     * requests.
     */
    private String userName = "";

    /**
     * Coupons from the last detail response. PCouponActivity.selectedPosition indexes into this
     * list and is not range-checked against it.
     */
    private List<CouponInfoArrayEntity> coupons;
    /**
     * Holder of the detail row bound most recently. navigateToPayType, submitPayment and the price
     * methods read its views, so they need a row to have been bound.
     */
    private PaymentItemHolder payItemHolder = null;
    /**
     * Single coupon line added to the row's coupon list. It is reused across rebinds instead of
     * being inflated each time.
     */
    private RelativeLayout couponItemView = null;
    /**
     * Set from inside PaymentItemHolder.bindViews, although it is declared on the activity.
     */
    private CheckBox couponCheckBox = null;
    private ListView detailList;
    /**
     * Seconds left before submitPayment re-enables the pay button. It starts at 30. Once the
     * countdown reaches zero it is set to 100, so a later submit in the same screen waits about
     * 100 seconds.
     */
    private int countdownSeconds = 30;

    /**
     * Timer from the latest submitPayment. It nulls itself after cancelling when the countdown
     * ends.
     */
    private Timer countdownTimer;

    /**
     * Deletes a saved plate on the server, then drops that plate from the list. Only result "0"
     * removes the row. A failure leaves the list as it is, with no message.
     */
    private void removeHistoryItem(final String plateNo) {
        // Form body holding the user and the plate to delete.
        RequestBody body = new FormEncodingBuilder()
                .add("userName", userName)
                .add("plateNo", plateNo)
                .build();
        HttpUtil.doPostAsync(this, ApiUrls.KEYTOP_DELETE_PLATE_URL, body, new ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {

            }

            @Override
            public void onResponse2(String response) {
                // Expects a JSON body with a result field. result is compared as a string, so a
                // numeric 0 and the text "0" are treated differently only if the entity maps them
                // differently.
                RemoveHistoryItemEntity removeEntity = JSON.parseObject(response,
                        RemoveHistoryItemEntity.class);
                SgLog.logPair(logTag, "result removeHistoryItem " + removeEntity.result);
                if (removeEntity.result.equals("0")) {
                    // List.remove(Object) drops only the first equal entry, so a plate listed
                    // twice loses one row per successful delete.
                    historyPlates.remove(plateNo);
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Inflates the layout and wires every static listener. onCreate calls it before anything else
     * touches a view, and the other methods assume these fields are set.
     */
    private void initViews() {
        setContentView(R.layout.parking_payment_layout);
        imageLoader = new BitmapUtils(this);
        detailList = (ListView) findViewById(R.id._detail_listview);
        fuzzySearchList = (ListView) findViewById(R.id._fuzzysearch_listview);
        // The fuzzy list stays hidden until a search returns at least one result.
        fuzzySearchList.setVisibility(View.GONE);

        cancelText = (TextView) findViewById(R.id.cancel_tv);
        cancelText.setOnClickListener(this);
        findViewById(R.id._search_bt).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id._search_input);
        // The keyboard's search action runs the same searchPlate as the search button. Other
        // actions return false, so the default editor handling still applies.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH: {
                        searchPlate();
                        handled = true;
                    }
                    break;
                }
                return handled;
            }
        });
        // The history link does nothing unless ensureLoggedIn returns true. It then reloads the
        // plates and hides the fuzzy and detail lists so only history can show.
        findViewById(R.id.search_history).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ParkingUiHelper.ensureLoggedIn(activity)) {
                    loadHistory();
                    fuzzySearchList.setVisibility(View.GONE);
                    detailList.setVisibility(View.GONE);
                    updateHistoryVisibility();
                }
            }

        });
        // Taps on the input reach onClick, which hides the detail list while the user edits.
        searchInput.setOnClickListener(this);
        searchInput.setClickable(true);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        // The input takes focus at start, so the keyboard targets it without a tap.
        searchInput.requestFocus();

        // All three watcher callbacks are empty, so typing alone never starts a search. Only the
        // search button, cancel text or keyboard action does.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id._other).setOnClickListener(this);
        // Returning false leaves the touch unconsumed, so the click listener set just above still
        // fires and clears the input focus.
        findViewById(R.id._other).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        searchHistoryList = (ListView) findViewById(R.id._search_history_listview);
    }

    /**
     * Used when no plate arrives in the intent. loadHistory is asynchronous, so
     * updateHistoryVisibility here reflects the list before the reply. showHistoryList corrects
     * the visibility once the plates arrive.
     */
    private void showInitialState() {
        loadHistory();
        fuzzySearchList.setVisibility(View.GONE);
        detailList.setVisibility(View.GONE);
        updateHistoryVisibility();
    }

    /**
     * Copies the shown car and parking texts from the bound row into extras for
     * PayTypeSelectActivity. It then finishes this screen so Back does not return to an order that
     * is being paid.
     */
    private void navigateToPayType() {
        Intent payTypeIntent = new Intent(context, PayTypeSelectActivity.class);
        payTypeIntent.putExtra("_car_num", payItemHolder.carNumText.getText().toString());
        payTypeIntent.putExtra("_parking_name", payItemHolder.parkingNameText.getText().toString());
        payTypeIntent.putExtra("_parking_zone", payItemHolder.parkingZoneText.getText().toString());
        payTypeIntent.putExtra("_parking_num", payItemHolder.parkingNumText.getText().toString());
        payTypeIntent.putExtra("_parking_start_time", payItemHolder.startTimeText.getText().toString());
        payTypeIntent.putExtra("_parking_use_time", payItemHolder.useTimeText.getText().toString());
        // This is the same condition hasCoupons uses. With a coupon the amount sent is payable
        // minus the coupon price, for example 12.50 and 5 give PriceFormatter.subtract(12.5, 5).
        // Without one it sends the price text as shown.
        if (coupons != null && coupons.size() > 0 && PCouponActivity.selectedPosition != -1) {
            int pos = PCouponActivity.selectedPosition;
            float couponinfo_price = coupons.get(pos)
                    .couponinfo_price;
            payTypeIntent.putExtra("_paynum_tv", "" + PriceFormatter.subtract(Float.parseFloat(payableAmount), couponinfo_price
            ));
            payTypeIntent.putExtra("coupon_id", "" + coupons.get(pos).getCouponinfo_id());
        } else {
            payTypeIntent.putExtra("_paynum_tv", payItemHolder.payAmountText.getText().toString());
        }
        payTypeIntent.putExtra("_orderno", orderNo);
        activity.startActivity(payTypeIntent);
        activity.finish();
    }

    /**
     * Turns a detail JSON response into the single detail row. Only element 0 of the order and
     * carinfo arrays is used, even when more are returned.
     */
    private void showCarDetail(String response) {
        JSONObject carDetailInfoObject = JSON.parseObject(response);
        SgLog.logPair(logTag, "searchDetailCarInfo url " + ApiUrls.KEYTOP_PARKING_PAYMENT_INFO_URL);
        SgLog.logPair(logTag, "searchDetailCarInfo " + response);
        // getIntValue yields 0 when resCode is absent, so such a response is handled like a full
        // success (0).
        final int resCode = carDetailInfoObject.getIntValue("resCode");
        if (resCode == 1) {//get failed.
            // An error only shows resMsg. The detail list keeps whatever adapter it had before.
            ParkingUiHelper.showBorderedToast(context, carDetailInfoObject.getString("resMsg"));
        } else {
            final JSONArray carInfos = carDetailInfoObject.getJSONArray("order");
            final String plateNo = carDetailInfoObject.getString("plateno");

            // Overwritten on every non-error response. The pay flow always uses the order that was
            // displayed last.
            orderNo = carInfos.getJSONObject(0).getString("orderNo");

            final String entryTime = carInfos.getJSONObject(0).getString("entryTime");
            final String elapsedTime = carInfos.getJSONObject(0).getString("elapsedTime");
            payableAmount = carInfos.getJSONObject(0).getString("payable");
            // A payable without a dot is cents ("1250" is 12.50): turned into yuan once here, since
            // the price text and the coupon arithmetic below read it as yuan.
            if (!payableAmount.contains(".")) {
                payableAmount = new BigDecimal(payableAmount).movePointLeft(2).toPlainString();
            }
            // carinfo is read later inside getView and the map click, not here. Its element 0 only
            // needs to exist when those paths run.
            final JSONArray carInfo = carDetailInfoObject.getJSONArray("carinfo");

            // The response must carry couponInfoArray, because toJSONString is called on the
            // result of getJSONArray directly.
            String couponInfoArrayJsonString = carDetailInfoObject.getJSONArray("couponInfoArray")
                    .toJSONString();
            coupons = JSON.parseArray(couponInfoArrayJsonString, CouponInfoArrayEntity.class);
            // The adapter always reports one row. getView does all the binding, so every
            // notifyDataSetChanged recomputes the price, coupon state and visibility from current
            // fields.
            detailAdapter = new BaseAdapter() {
                private final int defaultSlot = 1;

                @Override
                public int getCount() {
                    return defaultSlot;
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
                public View getView(int position, View itemView, ViewGroup viewGroup) {
                    // Reuses the holder stored in the tag when Android hands back a recycled view.
                    // Either way payItemHolder ends up pointing at this row.
                    if (itemView == null) {
                        payItemHolder = new PaymentItemHolder();
                        itemView = LayoutInflater.from(context).inflate(R.layout.parking_payment_item, null);
                        payItemHolder.bindViews(itemView);
                        itemView.setTag(payItemHolder);
                    } else {
                        payItemHolder = (PaymentItemHolder) itemView.getTag();
                    }
                    final LinearLayout payInfoLayout = (LinearLayout) itemView.findViewById(R.id._payinfo_layout);
                    // The details are shown first and then hidden again for resCode 0 below.
                    // resCode 2 leaves them shown with the toggle hidden, so they cannot be
                    // collapsed.
                    payInfoLayout.setVisibility(View.VISIBLE);
                    lookForPayInfoButton = (TextView) itemView.findViewById(R.id._look_for_payinfo_btm);

                    lookForPayInfoButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (payInfoLayout.getVisibility() == View.GONE) {
                                payInfoLayout.setVisibility(View.VISIBLE);
                            } else {
                                payInfoLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                    // resCode 0 carries the photo and place data. resCode 2 has none, so the
                    // image, the three place rows, the map link and the details toggle are hidden
                    // instead.
                    if (resCode == 0) {
                        String parkingSpaceNo = carInfo.getJSONObject(0).getString("spaceNo");
                        String parkingArea = carInfo.getJSONObject(0).getString("area");
                        String parkingName = carInfo.getJSONObject(0).getString("parkName");
                        String parkingLevel = carInfo.getJSONObject(0).getString("floorName");
                        String imgUrl = carInfo.getJSONObject(0).getString("carImage");

                        payItemHolder.carImage.setVisibility(View.VISIBLE);
                        imageLoader.display(payItemHolder.carImage, imgUrl);
                        payItemHolder.parkingNumText.setText(parkingSpaceNo);
                        payItemHolder.parkingZoneText.setText(parkingArea);
                        // Park name and floor name are joined with no separator.
                        payItemHolder.parkingNameText.setText(parkingName + parkingLevel);
                        payInfoLayout.setVisibility(View.GONE);
                    } else if (resCode == 2) {// not have car image
                        payItemHolder.carImage.setVisibility(View.GONE);
                        ((View) payItemHolder.parkingNumText.getParent()).setVisibility(View.GONE);
                        ((View) payItemHolder.parkingZoneText.getParent()).setVisibility(View.GONE);
                        ((View) payItemHolder.parkingNameText.getParent()).setVisibility(View.GONE);
                        itemView.findViewById(R.id._map_location).setVisibility(View.GONE);
                        lookForPayInfoButton.setVisibility(View.GONE);
                    }

                    // The button is shown on every bind and hidden again below if the amount is
                    // zero, so a rebind restores it for a non-zero amount.
                    payItemHolder.payButton.setVisibility(View.VISIBLE);
                    payItemHolder.carNumText.setText(plateNo);
                    payItemHolder.startTimeText.setText(entryTime);

                    // Switches Bluetooth on without asking when it is present but off. It still
                    // opens the location screen when no adapter exists, passing the area and space
                    // number of carinfo element 0.
                    itemView.findViewById(R.id._map_location).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (mBluetoothAdapter == null) {
                                ParkingUiHelper.showBorderedToast(context, "本机没有找到蓝牙硬件或驱动，这将无法进行定位！");
                            }
                            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                                ParkingUiHelper.showBorderedToast(context, "将为您开启蓝牙进行导航！");
                                mBluetoothAdapter.enable();
                            }
                            Intent parkingLocationIntent = new Intent(context, HangYang_cityActivity.class);
                            parkingLocationIntent.putExtra("area", carInfo.getJSONObject(0).getString("area"));
                            parkingLocationIntent.putExtra("search_context",
                                    carInfo.getJSONObject(0).getString("spaceNo"));
                            startActivity(parkingLocationIntent);
                        }
                    });

                    if (payableAmount.contains(".")) {
                        payItemHolder.payAmountText.setText("￥" + PriceFormatter
                                .formatPrice(payableAmount));
                        // Because the amount was normalised to contain a dot, zero is detected by
                        // stripping the dot. "0.00" becomes "000", which is 0 and hides the pay
                        // button. "12.50" becomes 1250 and keeps it.
                        long payableAmountLong = Long.parseLong(payableAmount.replace(".", ""));
                        if (payableAmountLong == 0) {
                            payItemHolder.payButton.setVisibility(View.GONE);
                        }
                    } else {
                        long payableAmountLong = Long.parseLong(payableAmount);
                        if (payableAmountLong == 0) {
                            payItemHolder.payButton.setVisibility(View.GONE);
                        }
                        if (payableAmount.length() >= 3) {
                            String string = "￥" + PriceFormatter.formatPrice(payableAmount.substring(0, payableAmount.length() - 2) + "."
                                    + payableAmount.substring(payableAmount.length() - 2, payableAmount.length()));
                            payItemHolder.payAmountText.setText(PriceFormatter.formatPrice(string));
                        }
                    }

                    // A numeric elapsedTime is taken as minutes and added to the entry time, so 90
                    // gives 90 * 60 * 1000 = 5,400,000 ms. entryTime must then match the
                    // "yyyy/M/dd H:m:s" pattern; if it does not, or the value is non-numeric, the
                    // value is shown as it is.
                    if (ParkingUiHelper.isNumeric(elapsedTime)) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/dd H:m:s");
                        Date date = null;
                        try {
                            date = formatter.parse(entryTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date == null) {
                            payItemHolder.useTimeText.setText(elapsedTime);
                        } else {
                            long startTimeLong = date.getTime();
                            long elapsedTimeLong = Long.parseLong(elapsedTime) * 60 * 1000;
                            long finishTimeLong = startTimeLong + elapsedTimeLong;
                            SgLog.logPair("sggw PaymentActivity",
                                    "timer timer " + finishTimeLong + " " + startTimeLong + " " + elapsedTimeLong
                            );
                            Date finishDate = new Date(finishTimeLong);
                            SgLog.logPair("sggw PaymentActivity",
                                    "timer timer " + finishDate.getHours() + " " + finishDate.getMinutes() + " " + finishDate.getSeconds()
                            );
                            // The same pattern is used for output, so the "use time" field shows
                            // the computed end time in the entry time's layout rather than a
                            // duration.
                            SimpleDateFormat finishFormatter = new SimpleDateFormat("yyyy/M/dd H:m:s");
                            String finishTimeText = finishFormatter.format(finishDate);
                            payItemHolder.useTimeText.setText(finishTimeText);
                        }
                    } else {
                        payItemHolder.useTimeText.setText(elapsedTime);
                    }

                    // Builds a confirmation first. Paying needs a login, and the wording depends
                    // on whether the chosen coupon alone covers the amount.
                    payItemHolder.payButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ParkingUiHelper.ensureLoggedIn(activity)) {
                                String message;
                                if (PCouponActivity.selectedPosition != -1) {
                                    int pos = PCouponActivity.selectedPosition;
                                    float couponinfo_price = coupons.get(pos)
                                            .couponinfo_price;
                                    // A difference of zero or less means the coupon covers
                                    // everything. For example, payable 3.00 with a 5 coupon gives
                                    // -2, which takes the coupon-only message.
                                    if (Float.compare(PriceFormatter
                                            .subtract(Float.parseFloat(payableAmount), couponinfo_price), 0F) <= 0) {
                                        message = String
                                                .format("您将使用优惠券为%s支付停车费，确定将完成", payItemHolder.carNumText.getText().toString());

                                    } else {
                                        message = String.format("您将为%s支付%s元停车费，确认支付？",
                                                payItemHolder.carNumText.getText().toString(),
                                                payItemHolder.payAmountText.getText().toString()
                                        );
                                        payItemHolder.payButton.setText("立即支付");
                                    }
                                } else {

                                    message = String.format("您将为%s支付%s元停车费，确认支付？",
                                            payItemHolder.carNumText.getText().toString(),
                                            payItemHolder.payAmountText.getText().toString()
                                    );
                                    payItemHolder.payButton.setText("立即支付");
                                }
                                DialogHelper.showConfirmDialog(context, "提示", message, "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // With a coupon, submitPayment checks the order's
                                                // paid state on the server before any pay screen
                                                // opens. Without one the pay-type screen opens
                                                // directly.
                                                if (coupons != null && coupons.size() > 0 && PCouponActivity.selectedPosition != -1) {
                                                    String couponId = Long.toString(coupons.get(PCouponActivity.selectedPosition)
                                                            .getCouponinfo_id());
                                                    submitPayment(couponId);
                                                } else {
                                                    navigateToPayType();
                                                }
                                            }
                                        }, "取消", null
                                );
                            }
                        }
                    });
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setFocusable(true);
                        }
                    });
                    // Runs last so that refreshCouponState sees the pay button visibility set
                    // above. A zero-amount order hides the coupon section as a result.
                    payItemHolder.bindCouponSection();

                    return itemView;
                }
            };
            fuzzySearchList.setVisibility(View.GONE);
            detailList.setVisibility(View.VISIBLE);
            // Setting the adapter makes the list call getView, which is where payItemHolder first
            // gets assigned.
            detailList.setAdapter(detailAdapter);    //get detail info
        }
    }

    /**
     * Passes the coupon list to PCouponActivity with request code 2. onActivityResult ignores code
     * 2, so the choice comes back through the static selectedPosition and the rebind in onResume.
     */
    private void openCouponList() {
        Intent couponIntent = new Intent(context, PCouponActivity.class);
        couponIntent.putExtra("list", (Serializable) coupons);
        startActivityForResult(couponIntent, 2);
    }

    /**
     * Builds a fresh adapter over searchResults on each call. Tapping a row puts its plate in the
     * input and loads that car's detail.
     */
    private void showSearchResults() {
        searchAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return searchResults.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.parking_search_item, null);
                }
                ((TextView) view.findViewById(R.id._search_txt)).setText(searchResults.get(position).plateNo);
                // The listener captures the position of this bind, so a recycled view gets a new
                // listener with its new position.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SgLog.logPair("sggw, PaymentActivity", "PaymentActivity getDate" + searchResults.size());
                        searchInput.setText(searchResults.get(position).plateNo);
                        searchCar(searchResults.get(position).plateNo);
                    }
                });
                return view;
            }
        };
        detailList.setVisibility(View.GONE);
        // An empty result keeps the fuzzy list hidden while the detail list is still hidden too.
        if (searchResults.size() > 0) {
            fuzzySearchList.setVisibility(View.VISIBLE);
        }
        fuzzySearchList.setAdapter(searchAdapter);
    }

    /**
     * Skips silently when the input is shorter than four characters or a lookup is already
     * running. searchPlate has already shown a toast for short input.
     */
    private void fuzzySearch() {
        if (searchInput.getText().length() >= 4 && !searching) {
            searching = true;
            String getFuzzyInfoUrl = ApiUrls.KEYTOP_FUZZY_CAR_INFO_URL;
            String inputContent = searchInput.getText().toString();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("plateNo", inputContent);
            params.put("userName", userName);

            HttpUtil.doGetAsync(this, getFuzzyInfoUrl, params, new ResultCallback() {
                @Override
                public void onRequestFailed(Request request, IOException e) {
                    searching = false;
                    ParkingUiHelper.showBorderedToast(context, getString(R.string.parking_connect_failed_please_again));
                }

                @Override
                public void onResponse2(String response) {
                    searching = false;
                    // A body containing "<!" is taken as an HTML error page and ignored, as is an
                    // empty body.
                    if (response != null && !response.equals("") && !response.contains("<!")) {
                        searchResults.clear();
                        SgLog.logPair("sggw", "sggw fuzzySearchCarInfo" + response);
                        JSONObject fuzzyCarObject = JSON.parseObject(response);
                        JSONArray carinfos = fuzzyCarObject.getJSONArray("carinfos");
                        // Entries are copied field by field from carinfos. A response without that
                        // array leaves searchResults empty but does not rebuild the list.
                        if (carinfos != null) {
                            for (int i = 0; i < carinfos.size(); i++) {
                                SearchResultEntry entry = new SearchResultEntry();
                                entry.id = carinfos.getJSONObject(i).getString("id");
                                entry.plateNo = carinfos.getJSONObject(i).getString("plateNo");
                                entry.imgName = carinfos.getJSONObject(i).getString("imgName");
                                entry.carImage = carinfos.getJSONObject(i).getString("carImage");
                                entry.entryTime = carinfos.getJSONObject(i).getString("entryTime");
                                searchResults.add(entry);
                            }
                            if (searchResults.size() > 0) {
                                fuzzySearchList.setVisibility(View.VISIBLE);
                            }
                            showSearchResults();
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the history adapter with a new one over historyPlates. It sets visibility before
     * attaching, so an empty history stays hidden.
     */
    private void showHistoryList() {
        if (historyAdapter != null) {
            historyAdapter = null;
        }
        historyAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return historyPlates.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup viewGroup) {
                if (convertView == null) {
                    convertView = LayoutInflater
                            .from(context).inflate(R.layout.parking_search_history_item, null);
                }
                // Each bind sets a fresh delete listener, so the captured position matches the row
                // currently shown.
                convertView.findViewById(R.id._remove_history).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal uses the plate of the position this row was bound at.
                        String history = historyPlates.get(position);
                        removeHistoryItem(history);
                    }

                });

                TextView searchTxt = (TextView) convertView.findViewById(R.id._search_txt);
                SgLog.logPair(logTag, historyPlates.get(position) + searchTxt);
                searchTxt.setText(historyPlates.get(position));
                // Tapping a saved plate fills the input, hides the keyboard and loads that car's
                // detail.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchInput.setText(historyPlates.get(position));
                        hideKeyboard();
                        searchCar(historyPlates.get(position));
                    }
                });
                searchTxt.setFocusable(true);
                return convertView;
            }
        };
        updateHistoryVisibility();
        searchHistoryList.setAdapter(historyAdapter);
    }

    /**
     * Shows the history list only while it holds at least one plate.
     */
    private void updateHistoryVisibility() {
        if (historyPlates.size() > 0) {
            searchHistoryList.setVisibility(View.VISIBLE);
        } else {
            searchHistoryList.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the input's window token, so it works whichever view currently has focus in this
     * window.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Fetches the user's saved plates. Calls made while a load is in flight are dropped.
     */
    private void loadHistory() {
        if (!loadingHistory) {
            loadingHistory = true;
            fuzzySearchList.setVisibility(View.GONE);
            RequestBody body = new FormEncodingBuilder().add("userName", userName).build();
            HttpUtil.doPostAsync(this, ApiUrls.KEYTOP_PLATE_NOS_BY_USER_URL, body, new ResultCallback() {
                @Override
                public void onRequestFailed(Request request, IOException e) {
                    loadingHistory = false;
                    ParkingUiHelper.showBorderedToast(context, getString(R.string.parking_connect_failed_please_again));
                }

                @Override
                public void onResponse2(String response) {
                    SgLog.logPair(logTag, "sggw response post " + response);
                    loadingHistory = false;
                    // The old plates are cleared and the adapter notified before the body is
                    // checked, so an error reply leaves an empty history.
                    historyPlates.clear();
                    if (historyAdapter != null) {
                        historyAdapter.notifyDataSetChanged();
                    }
                    if (response != null && !response.equals("")) {
                        // Any "<" in the body counts as a markup error page and produces a failure
                        // toast.
                        if (response.contains("<")) {
                            ParkingUiHelper.showBorderedToast(context, "查询失败");
                        } else {
                            JSONObject historyPlatesObject = JSON.parseObject(response);
                            // The reply must hold a platenos array. Each element is stored as its
                            // string form.
                            JSONArray historyPlatesArray = historyPlatesObject.getJSONArray("platenos");
                            for (int i = 0; i < historyPlatesArray.size(); i++) {
                                SgLog.logPair(logTag,
                                        " response PARKING_PAY_PAY_HISTORY:" + historyPlatesArray.get(i).toString()
                                );
                                historyPlates.add(historyPlatesArray.get(i).toString());
                            }
                            showHistoryList();
                        }
                    }
                }

            });
        }
    }

    /**
     * Posts an empty form to the clear-promotion URL. The reply is only logged and a failure is
     * ignored.
     */
    private void sendPing() {
        RequestBody body = new FormEncodingBuilder().build();
        HttpUtil.doPostAsync(this, ApiUrls.KEYTOP_CLEAR_PROMOTION_URL, body, new ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {

            }

            @Override
            public void onResponse2(String response) {
                SgLog.logPair(logTag, "sggw response post " + response);
            }

        });
    }

    /**
     * Requires at least four characters. It then hides the keyboard and the history and detail
     * lists before starting the fuzzy lookup.
     */
    protected void searchPlate() {
        if (searchInput.getText().length() < 4) {
            ParkingUiHelper.showBorderedToast(context, "条件字数还没有达到4~6");
        } else {
            ParkingUiHelper.showBorderedToast(context, getString(R.string.parking_searching_please_wait));
            hideKeyboard();
            searchHistoryList.setVisibility(View.GONE);
            detailList.setVisibility(View.GONE);
            fuzzySearch();
        }
    }

    /**
     * Loads the parking detail for one plate. The coupon selection is reset to none first, so a
     * coupon picked for a previous car does not carry over.
     */
    public void searchCar(String plateClickInfo) {
        PCouponActivity.selectedPosition = -1;
        ParkingUiHelper.showBorderedToast(context, getString(R.string.parking_searching_please_wait));
        searchHistoryList.setVisibility(View.GONE);
        fuzzySearchList.setVisibility(View.GONE);
        detailList.setVisibility(View.VISIBLE);
        String getInfoFromDifferentCar_new = ApiUrls.KEYTOP_PARKING_PAYMENT_INFO_URL;
        HashMap<String, String> carInfoForm = new HashMap<String, String>();

        String platNo = null;
        try {
            // Percent escapes are decoded and "+" becomes a space, so the "searchno" extra may
            // arrive URL-encoded. UTF-8 is always supported, so the catch is not reached in
            // practice.
            platNo = URLDecoder.decode(plateClickInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        carInfoForm.put("plateNo", platNo);
        carInfoForm.put("userName", userName);
        HttpUtil.doGetAsync(this, getInfoFromDifferentCar_new, carInfoForm, new ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                ParkingUiHelper.showBorderedToast(context, getString(R.string.parking_connect_failed_please_again));
            }

            @Override
            public void onResponse2(String response) {
                // On success all parsing and display happen in showCarDetail on the callback.
                showCarDetail(response);
            }
        });
    }

    /**
     * Called only after the user confirms a coupon payment. The button stays disabled until the
     * countdown ends, even if the request fails.
     */
    protected void submitPayment(String couponId) {
        ParkingHelper.setButtonEnabled(payItemHolder.payButton, false);

        countdownTimer = new Timer();
        // The task runs at once and then every second, adjusting the count on the UI thread.
        // Starting at 30, the 31st tick finds 0 and re-enables the button after about 30 seconds.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds <= 0) {
                            ParkingHelper.setButtonEnabled(payItemHolder.payButton, true);
                            countdownSeconds = 100;
                            countdownTimer.cancel();
                            countdownTimer = null;
                        } else {
                            countdownSeconds--;
                        }
                    }
                });
            }
        },0, 1000);


        String getOrderInfo = ApiUrls.KEYTOP_ORDER_INFO_URL;
        // The form carries the shown plate and the coupon id. ifOneCoupon and op are sent as fixed
        // values.
        RequestBody paramsBody = new FormEncodingBuilder()
                .add("plateNo", payItemHolder.carNumText.getText().toString())
                .add("ifOneCoupon", "0")
                .add("couponInfo_id", couponId)
                .add("op", "gwwg").build();
        HttpUtil.doPostAsync(activity, getOrderInfo, paramsBody, new ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                ParkingUiHelper.showBorderedToast(context, getString(R.string.parking_connect_failed_please_again));
            }

            @Override
            public void onResponse2(String response) {
                if (response != null && !response.equals("")) {
                    JSONObject payStatusJson = JSON.parseObject(response);
                    // Only result 1 is acted on. isPay 0 means the order is still unpaid and goes
                    // to the pay-type screen. Other isPay values show the already-paid dialog, and
                    // other result values are only logged.
                    int resultNo = payStatusJson.getIntValue("result");
                    if (resultNo == 1) {
                        int statusNo = payStatusJson.getJSONObject("data").getIntValue("isPay");
                        if (statusNo == 0) {
                            navigateToPayType();
                        } else {
                            DialogHelper.showConfirmDialog(context, "提示", "已完成支付，“确定”将跳转到“停车记录”可查看停车信息，“取消”将返回停车首页", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Confirming closes this screen and opens the parking
                                            // history. Cancelling just closes it.
                                            finish();
                                            startActivity(new Intent(activity, PayHistoryActivity.class));
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            activity.finish();
                                            dialogInterface.dismiss();
                                        }
                                    }
                            );
                        }
                    }
                    SgLog.logPair("sggw", "sggw getOrderInfo" + response);
                }
            }
        });
    }

    protected void createOrder(String v) {
        SgLog.logPair("sggw", "sggw createOrdercreateOrder");
    }

    /**
     * Only request code 1 gets a toast, reporting whether Bluetooth was allowed on. The coupon
     * screen's code 2 is not handled here.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        switch (reqCode) {
            case 1: {
                if (resCode == RESULT_OK) {
                    ParkingUiHelper.showBorderedToast(this, "蓝牙已经开启");
                } else if (resCode == RESULT_CANCELED) {
                    ParkingUiHelper.showBorderedToast(this, "不允许蓝牙开启");
                }
                break;
            }
        }
    }

    /**
     * Back sets the coupon index to 0 before finishing. onDestroy then sets it to -1 when the
     * screen is destroyed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                PCouponActivity.selectedPosition = 0;
                finish();
                break;
            case R.id.cancel_tv:
                searchPlate();
                break;
            case R.id._search_bt:
                searchPlate();
                break;
            case R.id._search_input:
                searchHistoryList.setFocusable(true);
                detailList.setVisibility(View.GONE);
                break;
            case R.id._other:
                searchInput.clearFocus();
                v.setFocusable(true);
                break;
        }
    }

    /**
     * context and activity are assigned before initViews because the listeners it creates use
     * them. userName is read before any request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        initViews();

        userName = UserUtil.getUserName(getApplicationContext());

        String plateClickInfo = getIntent().getStringExtra("searchno");
        // A non-empty "searchno" extra skips the history and loads that plate's detail at once,
        // along with the clear-promotion post.
        if (plateClickInfo != null && !plateClickInfo.equals("")) {
            searchCar(plateClickInfo);
            hideKeyboard();
            sendPing();
        } else {
            showInitialState();
        }
    }

    /**
     * selectedPosition is static and outlives this screen, so it is reset to keep the next
     * instance from starting with a coupon chosen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PCouponActivity.selectedPosition = -1;
    }

    /**
     * Returning from the coupon list rebinds the detail row, so the new selectedPosition shows up
     * in the price and coupon line. payItemHolder is non-null only once a detail row has been
     * bound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (payItemHolder != null) {
            payItemHolder.refreshAdapter();
        }
    }

    /**
     * Any touch that no child view consumes closes the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Non-static inner class, so its coupon and price methods read and write the activity's
     * coupons, payableAmount and payItemHolder directly.
     */
    class PaymentItemHolder {
        public ImageView carImage;
        public TextView carNumText;
        public TextView parkingNameText;
        public TextView parkingZoneText;
        public TextView parkingNumText;
        public TextView startTimeText;
        public TextView useTimeText;
        public TextView payAmountText;
        public float priceValue;

        public Button payButton;
        private View itemView;
        private LinearLayout couponListLayout;
        private TextView couponNameText;
        private TextView couponTipText;
        private RelativeLayout couponLayout;
        private TextView itemTimeText;
        private RelativeLayout useCouponLayout;

        /**
         * Finds every view of one detail row once, so later binds reuse these references instead
         * of searching again.
         */
        public void bindViews(View itemView) {
            this.itemView = itemView;
            carImage = (ImageView) itemView.findViewById(R.id._car_img);
            carNumText = (TextView) itemView.findViewById(R.id._car_num);
            parkingNameText = (TextView) itemView.findViewById(R.id._parking_name);
            parkingZoneText = (TextView) itemView.findViewById(R.id._parking_zone);
            parkingNumText = (TextView) itemView.findViewById(R.id._parking_num);
            startTimeText = (TextView) itemView.findViewById(R.id._parking_start_time);
            useTimeText = (TextView) itemView.findViewById(R.id._parking_use_time);
            payAmountText = (TextView) itemView.findViewById(R.id._paynum_tv);
            payButton = (Button) itemView.findViewById(R.id._pay_bt);
            couponTipText = (TextView) itemView.findViewById(R.id.yhq_tip);
            couponListLayout = (LinearLayout) itemView.findViewById(R.id.yhq_list);
            couponLayout = (RelativeLayout) itemView.findViewById(R.id.youhuiquan_ll);
            couponCheckBox = (CheckBox) itemView.findViewById(R.id.youhuiquan_checkbox);
            couponNameText = (TextView) itemView.findViewById(R.id._tip);
            itemTimeText = (TextView) itemView.findViewById(R.id._itme_time);
            useCouponLayout = (RelativeLayout) itemView.findViewById(R.id._use_coupon_rl);
        }

        /**
         * Forces the single detail row to rebind, which recomputes the price and coupon state.
         */
        private void refreshAdapter() {
            detailAdapter.notifyDataSetChanged();
        }

        /**
         * The coupon line is inflated once per detail row and reused. With no selection it is only
         * hidden, never removed.
         */
        private void updateCouponRow() {
            if (hasCoupons()) {
                // Indexes coupons with the static selection without a bounds check. The coupon
                // screen must hand back a valid index.
                int pos = PCouponActivity.selectedPosition;
                String couponName = String.format("%s", coupons.get(pos)
                        .getCouponinfo_name());
                SgLog.logPair("sggw, PaymentActivity", "PaymentActivity getDate" + pos + " " + PCouponActivity.selectedPosition + " " + couponName);
                couponNameText.setText(couponName);
                CouponInfoArrayEntity selectedCoupon = coupons.get(pos);
                // Inflates again when the row's coupon list is a different layout from the one the
                // saved line was added to, for example after the row view itself was replaced.
                if (couponItemView == null || couponItemView.getParent() != couponListLayout) {
                    couponItemView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.account_se_yhq_list_item, null);
                    couponListLayout.addView(couponItemView);
                }
                TextView amountText = (TextView) couponItemView.findViewById(R.id.num_tv);
                // The label combines the coupon's minimum order amount and its name. The amount
                // line shows the coupon price as a negative sum.
                String couponLabel = String.format("满%s元可用[%s]", selectedCoupon.getCoupon_order_amount(), selectedCoupon.getCouponinfo_name());
                ((TextView) couponItemView.findViewById(R.id.yhqname_tv)).setText(couponLabel);
                amountText.setText("-￥" + PriceFormatter
                        .formatPrice(Float.toString(selectedCoupon.getCouponinfo_price())));
            } else {
                if (couponItemView != null) {
                    couponItemView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * True only when a list exists, it is non-empty and a coupon index is set. The index
         * itself is not checked against the list size.
         */
        private boolean hasCoupons() {
            return coupons != null && coupons.size() != 0 && PCouponActivity.selectedPosition != -1;
        }

        /**
         * With a coupon, shows payable minus the coupon price. For example, 12.50 minus 5 gives
         * 7.5 and keeps the pay label, while a coupon of 20 gives a difference of zero or less and
         * switches the button to the confirm label.
         */
        private void updatePriceText() {
            if (hasCoupons()) {
                int pos = PCouponActivity.selectedPosition;
                float couponinfo_price = coupons.get(pos)
                        .couponinfo_price;
                float priceValue = PriceFormatter
                        .subtract(Float.parseFloat(payableAmount), couponinfo_price);
                if (Float.compare(priceValue, 0F) <= 0) {
                    payItemHolder.payButton.setText("确定");
                } else {
                    payItemHolder.payButton.setText("立即支付");
                }
                payItemHolder.payAmountText.setText("￥" + PriceFormatter
                        .formatPrice(Float.toString(priceValue)));
            } else {
                payItemHolder.payAmountText.setText("￥" + PriceFormatter.formatPrice(payableAmount));
                payItemHolder.payButton.setText("立即支付");
            }
        }

        /**
         * The coupon section and its divider show only when coupons exist and the pay button is
         * visible. The checkbox and coupon line then follow the static selection.
         */
        private void refreshCouponState() {
            updateCouponRow();

            if (coupons == null || coupons.size() == 0 || payButton.getVisibility() != View.VISIBLE) {
                couponLayout.setVisibility(View.GONE);
                itemView.findViewById(R.id.llline).setVisibility(View.GONE);
            } else {
                couponLayout.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.llline).setVisibility(View.VISIBLE);
            }

            if (PCouponActivity.selectedPosition == -1) {
                couponCheckBox.setChecked(false);
                if (couponItemView != null) {
                    couponItemView.setVisibility(View.GONE);
                }
            } else {
                couponCheckBox.setChecked(true);
                if (couponItemView != null) {
                    couponItemView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Runs on every bind. coupons must be non-null here because the tip text reads its size
         * directly.
         */
        private void bindCouponSection() {
            refreshCouponState();

            couponTipText.setText(String.format("可用优惠券%s张", coupons.size()));
            updatePriceText();
            updateCouponRow();

            couponCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleCoupon();
                }
            });
            // The use-coupon row is hidden on every bind, so its click listener only matters if
            // something else shows it.
            useCouponLayout.setVisibility(View.GONE);
            useCouponLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCouponList();
                }
            });
        }

        /**
         * The selection lives in the static PCouponActivity.selectedPosition. The checkbox is set
         * afterwards to match it. Choosing a coupon starts at index 0 and opens the list.
         * Notifying the adapter makes getView rebind the price and the coupon row from the new
         * index. The tap has already toggled the box, so unchecked means it was checked before.
         */
        private void toggleCoupon() {
            if (!couponCheckBox.isChecked()) {
                PCouponActivity.selectedPosition = -1;
                refreshCouponState();
                couponCheckBox.setChecked(false);
            } else {
                PCouponActivity.selectedPosition = 0;
                refreshCouponState();
                couponCheckBox.setChecked(true);

                openCouponList();
            }
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one fuzzy search hit. Only plateNo is read, for the row text and the follow-up detail
     * search.
     */
    private class SearchResultEntry {
        public String plateNo;
        public String carImage;
        public String entryTime;
        public String imgName;
        public String id;
    }
}
