/*
 * Renders coupon rows into a caller-supplied LinearLayout and lets the user claim coupons over
 * HTTP. fillFromJson builds rows from a special-event payload with separate unreceived and
 * received sections. fillFromList builds one row per CouponArrayEntity. Each fill call clears the
 * container and stores the context, activity, container and a fresh DialogHelper in fields. Click
 * handlers set up there later call receiveCoupon, receiveCurrentCoupon or showReceivedPopup, which
 * read those fields, so a fill method must run before any row is tapped. The context passed in
 * must be an Activity, because it is cast to one.
 */
package com.privomex.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.CouponArrayEntity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.RoundBackgrounds;
import com.privomex.parking.popup.PopupHelper;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CouponListBuilder {
    Context context;
    LinearLayout container;
    DialogHelper loadingDialog;
    Activity activity;
    List<CouponArrayEntity> coupons;
    /**
     * Set by fillFromJson from specialEvent_name and shown in the popup built by
     * showReceivedPopup.
     */
    String specialEventName;

    /**
     * Coupon id of the unreceived bundle. fillFromJson stores it only when un_recieved_json has a
     * count key, and receiveCurrentCoupon sends it, so it stays null if that block was absent.
     */
    private String couponId;

    /**
     * Inflates a row with a null root, so the XML root's own layout params are dropped. The
     * explicit params replace them: wrap-content size, a 10 px bottom margin and left, vertically
     * centred gravity. Used for both container rows and popup rows.
     */
    private View createItemView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.get_kan_layout_item2, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 10);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        v.setLayoutParams(lp);

        return v;
    }

    /**
     * Unchecked generic cast whose target type comes from the assignment, so a mismatched view
     * type fails with ClassCastException at the call site, not inside this method.
     */
    private <T extends View> T findView(View parentView, int resid) {
        return (T)parentView.findViewById(resid);
    }

    /**
     * Fills a row from one coupon JSON object. coupon_amount and coupon_order_amount are read as
     * strings and joined into the Kan_use_con text, and the claim button is hidden because these
     * rows list coupons already held.
     */
    private void bindCouponItem(View itemView, JSONObject json) {
        String amount = json.getString("coupon_amount");
        String thresholdAmount = json.getString("coupon_order_amount");
        ((TextView) itemView.findViewById(R.id.Kan_use_con)).setText(amount + "" + thresholdAmount + "");

        ((TextView) itemView.findViewById(R.id.get_Kan_now)).setVisibility(View.GONE);
    }

    /**
     * Adds each row to the container before binding it, keeping the array's order. Every element
     * must be a JSONObject or the cast throws; an empty array adds nothing.
     */
    private void addCouponItems(JSONArray arr) {
        for(int i = 0; i < arr.size(); i++) {
            JSONObject json = (JSONObject)arr.get(i);
            View itemView = createItemView();
            container.addView(itemView);
            bindCouponItem(itemView, json);
        }
    }

    /**
     * Claims one coupon for a row built by fillFromList. The progress dialog shown here is
     * dismissed in both callbacks. couponTgv is that row's claim button, passed in so a success
     * can disable it without looking the row up again.
     */
    private void receiveCoupon(String couponId, final TextView couponTgv) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("couponId", couponId);

        loadingDialog.showProgress("正在领取，请稍等.");
        HttpUtil.doGetAsync(activity, ApiUrls.RECEIVE_COUPON_URL, map, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();

                Log.d("", "e.toString() == " + e.toString());
                // The failure toast appears only when NetworkUtil.checkNetwork reports true;
                // otherwise the failure is only logged.
                if (NetworkUtil.checkNetwork(context)) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onResponse2(String response) {
                loadingDialog.dismissProgress();

                Log.d("", "receiveCoupon response == " + response);

                JSONObject mainJson = JSON.parseObject(response);
                String msg = mainJson.getString("msg");
                // One specific msg value sends the user to MainActivity.checkLoggedIn and skips
                // the result handling. Any other msg is first shown in a dialog.
                if(msg.equals("用户未登录！")) {
                    MainActivity.checkLoggedIn(activity);
                } else {
                    DialogHelper.showDialog(context, "", mainJson.getString("msg"), "", null);

                    // Only result 1 disables and greys the button; any other result leaves it
                    // tappable for another attempt.
                    int result = mainJson.getInteger("result");
                    if (1 == result) {
                        couponTgv.setEnabled(false);
                        couponTgv.setTextColor(Color.GRAY);
                        couponTgv.setText("");
                    }
                }
            }
        });
    }

    /**
     * Shows the coupon popup, with received choosing the header image. receiveCurrentCoupon passes
     * true after a claim, and the received summary row in fillFromJson passes false. Each element
     * of recivedArr becomes a greyed row whose name text is set to its amount; a null array leaves
     * the list empty.
     */
    private void showReceivedPopup(final boolean received, final JSONArray recivedArr) {
        PopupHelper.showPopup(activity, R.layout.coupon_helper_win, new PopupHelper.PopupShowListener() {
            @SuppressLint("NewApi")
            @Override
            public void onPopupShown(final PopupWindow popupWindow, View contextView) {
                TextView okTgv = findView(contextView, R.id.ok);
                okTgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                ((TextView)findView(contextView, R.id.whichuse)).setText("" + specialEventName + "");

                ImageView topImgIgv = findView(contextView, R.id.top_img);
                TextView tipTgv = findView(contextView, R.id.tip_textview);
                if(!received) {
                    topImgIgv.setImageResource(R.mipmap.coupon_get);
                    tipTgv.setText("");
                } else {
                    topImgIgv.setImageResource(R.mipmap.coupon_comeplete);
                    tipTgv.setText("");
                }

                RoundBackgrounds.applyRoundStyle(okTgv);

                if(recivedArr != null) {
                    for(int i = 0; i < recivedArr.size(); i++) {
                        View itemView = createItemView();

                        // Popup rows are read-only, so the claim button and its divider are
                        // hidden.
                        findView(itemView, R.id.get_Kan_now).setVisibility(View.GONE);
                        findView(itemView, R.id.vline).setVisibility(View.GONE);

                        LinearLayout lay = (LinearLayout) findView(contextView, R.id.context_layout);
                        lay.addView(itemView);
                        // Runs on every pass with the same values, so the padding ends up the same
                        // as if set once. With an empty array it is never applied.
                        lay.setPadding(20, 30, 0, 0);

                        JSONObject json = (JSONObject)recivedArr.get(i);

                        TextView tgv_amount = (TextView)itemView.findViewById(R.id.Kan_use_con);
                        TextView tgv_couponName = (TextView)itemView.findViewById(R.id.couponname);

                        String amount = json.getString("coupon_amount");
                        String thresholdAmount = json.getString("coupon_order_amount");
                        tgv_amount.setText(amount + "" + thresholdAmount + "");
                        tgv_amount.setTextColor(Color.GRAY);

                        findView(itemView, R.id.kansublayout).setPadding(10, 0, 0, 7);

                        tgv_couponName.setText("" + amount);
                    }
                }
            }
        });
    }

    /**
     * Claims the bundle whose id fillFromJson stored in couponId. On success, it shows the
     * received popup and rebuilds the container from data.recieved_json.recieved_array. The same
     * happens on a non-success result when data still holds a non-empty recieved_array; otherwise
     * the server msg appears in a dialog. A request failure only dismisses the progress dialog.
     */
    private void receiveCurrentCoupon() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("couponId", couponId);

        loadingDialog.showProgress("正在领取，请稍等.");
        HttpUtil.doGetAsync(activity, ApiUrls.RECEIVE_COUPON_URL, map, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
            }

            @Override
            public void onResponse2(String response) {
                loadingDialog.dismissProgress();

                JSONObject mainJson = JSON.parseObject(response);
                int result = mainJson.getInteger("result");

                if (1 == result) {
                    JSONObject data = mainJson.getJSONObject("data");
                    showReceivedPopup(true, data.getJSONArray("recieved_array"));

                    // The container is cleared before parsing. If recieved_json or its array is
                    // missing, the swallowed exception leaves the container empty instead of still
                    // showing the old claim row.
                    container.removeAllViews();

                    try {
                        JSONArray recieved_array = data.getJSONObject("recieved_json").getJSONArray("recieved_array");
                        addCouponItems(recieved_array);
                    } catch (Exception e) {

                    }
                } else {
                    JSONObject data = mainJson.getJSONObject("data");
                    // A non-success result may still carry coupons the user already holds; in that
                    // case the same popup-and-rebuild path as success runs.
                    if(data.containsKey("recieved_array")) {
                        JSONArray obtained_array = data.getJSONArray("recieved_array");

                        if(obtained_array.size() > 0) {
                            showReceivedPopup(true, data.getJSONArray("recieved_array"));

                            container.removeAllViews();

                            try {
                                JSONArray recieved_array = data.getJSONObject("recieved_json").getJSONArray("recieved_array");
                                addCouponItems(recieved_array);
                            } catch (Exception e) {

                            }
                        } else {
                            DialogHelper.showDialog(activity, "", mainJson.getString("msg"), "", null);
                        }
                    } else {
                        DialogHelper.showDialog(activity, "", mainJson.getString("msg"), "", null);
                    }
                }
            }
        });
    }

    /**
     * Builds up to two sections from a special-event JSON: an unreceived summary row with a claim
     * button, then either individual received rows or a received summary row. Example: unreceived
     * count 2 with received count 3 gives two summary rows. With no unreceived block and received
     * count 3, it gives three individual rows from recieved_array.
     */
    public void fillFromJson(Context context, LinearLayout container, JSONObject json) {
        loadingDialog = new DialogHelper(context);

        this.context = context;
        this.activity = (Activity) context;

        // couponArray_se is serialised back to text and parsed into CouponArrayEntity objects.
        this.coupons = JSON.parseArray(json.getJSONArray("couponArray_se").toString(), CouponArrayEntity.class);

        this.container = container;
        this.container.removeAllViews();

        specialEventName = json.getString("specialEvent_name");

        // Stays 0 when the unreceived block or its count is missing, which lets the received block
        // below list coupons one by one.
        int unreceivedCount = 0;
        if(json.containsKey("un_recieved_json")) {
            JSONObject un_recieved_json = json.getJSONObject("un_recieved_json");
            if(un_recieved_json.containsKey("count")) {
                this.couponId = un_recieved_json.getString("coupon_id");

                unreceivedCount = un_recieved_json.getIntValue("count");
                String totalAmount = un_recieved_json.getString("totalCouponAmount");

                View itemView = createItemView();
                ((TextView) itemView.findViewById(R.id.Kan_use_con)).setText(totalAmount + "" + unreceivedCount + "");
                this.container.addView(itemView);

                JSONArray array = un_recieved_json.getJSONArray("recieved_array");

                TextView couponTgv = (TextView) itemView.findViewById(R.id.get_Kan_now);
                couponTgv.setText("");
                // Tapping claims the whole bundle through receiveCurrentCoupon, which reads the
                // couponId stored above.
                couponTgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receiveCurrentCoupon();
                    }
                });
            }
        }

        if(json.containsKey("recieved_json")) {
            JSONObject recieved_json = json.getJSONObject("recieved_json");

            if(recieved_json.containsKey("count")) {
                int receivedCount = recieved_json.getIntValue("count");
                // Individual rows appear only when nothing is left to claim and at least one
                // coupon is held. Every other case, including a received count of 0, builds a
                // summary row whose tap opens the popup with received set to false.
                if(unreceivedCount == 0 && receivedCount > 0) {
                    JSONArray recieved_array = recieved_json.getJSONArray("recieved_array");
                    addCouponItems(recieved_array);
                } else {
                    View itemView = createItemView();

                    String totalAmount = recieved_json.getString("totalCouponAmount");
                    ((TextView) itemView.findViewById(R.id.Kan_use_con)).setText("" + totalAmount + "" + receivedCount + "");

                    this.container.addView(itemView);

                    final JSONArray array = recieved_json.getJSONArray("recieved_array");
                    TextView couponTgv = (TextView) itemView.findViewById(R.id.get_Kan_now);
                    couponTgv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReceivedPopup(false, array);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds one row per entity from the get_kan_layout_item layout and sets the claim button from
     * access and surplus. Access 0 attaches a claim handler, and surplus 0 then also disables and
     * greys the button. Access 1 disables it, and any other access value leaves it enabled with no
     * handler.
     */
    public void fillFromList(Context context, LinearLayout container, final List<CouponArrayEntity> coupons) {
        loadingDialog = new DialogHelper(context);

        this.context = context;
        this.activity = (Activity) context;

        this.container = container;
        this.container.removeAllViews();

        // 领取
        for (int i = 0; i < coupons.size(); i++) {
            // Copied into a final local so the click handler reads the coupon for this row, not
            // the changing loop variable.
            final int index = i;
            final LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.get_kan_layout_item, null);
            this.container.addView(itemLayout);

            final TextView couponTgv = (TextView) itemLayout.findViewById(R.id.get_Kan_now);

            //如果有优惠券可领取
            if (coupons.get(i).access == 0) {// 0可领取 1已领取
                couponTgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // coupon_id is turned into a string by concatenation before being sent as
                        // the couponId parameter.
                        receiveCoupon(coupons.get(index).coupon_id + "", (TextView) itemLayout.findViewById(R.id.get_Kan_now));
                    }
                });

                //如果 优惠券发行量为0 ，提醒用户已领完
                if (coupons.get(i).surplus == 0) {
                    couponTgv.setText("");
                    couponTgv.setEnabled(false);
                    couponTgv.setTextColor(Color.GRAY);
                }
            } else if (coupons.get(i).access == 1) {
                couponTgv.setText("");
                couponTgv.setEnabled(false);
                couponTgv.setTextColor(Color.GRAY);
            }

            ((TextView) itemLayout.findViewById(R.id.Kan_use_con)).setText("" + PriceFormatter.formatPrice("" + coupons.get(i).coupon_order_amount) + "");
            ((TextView) itemLayout.findViewById(R.id.Kan_en)).setText("" + PriceFormatter.formatPrice("" + coupons.get(i).coupon_amount));
            ((TextView) itemLayout.findViewById(R.id.Kan_descrip)).setText(coupons.get(i).coupon_name);
        }
    }
}
