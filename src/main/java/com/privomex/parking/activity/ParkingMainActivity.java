/*
 * Main parking screen that opens the other parking screens. initViews sets the layout and wires
 * each tile. Tiles that use the activity as their listener go through the onClick switch; the
 * floor buttons open HangYang_cityActivity with an area and a search_context extra. onCreate then
 * starts an async fetch of banner entries into adbEntities. showBanner shows them in the Kanner,
 * and a tap on a banner image opens that entry's wap_url_new in WebViewActivity. The floating
 * entry follows window focus and is hidden on pause, and the banner is released in onDestroy.
 */
package com.privomex.parking.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.BannerUtils;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.order.ReturnRefundDetail;
import com.privomex.parking.RoundBackgrounds;
import com.privomex.parking.activity.History.PayHistoryActivity;
import com.privomex.parking.entity.MainAdbEntity;
import com.privomex.parking.popup.PopupHelper;
import com.privomex.parking.utils.Kanner;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.SgLog;
import com.privomex.usercenter.HangBi_activity;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParkingMainActivity extends Activity implements OnClickListener {
    private Context context;
    /**
     * Used inside anonymous classes, where this would mean the inner class and not the activity.
     */
    private ParkingMainActivity self;

    private ImageView spImage;
    private ImageView couponImage;

    private RelativeLayout searchPaymentLayout;
    private RelativeLayout myGoldLayout;
    private RelativeLayout orderParkingLayout;
    private RelativeLayout unusedParkingLayout;

    /**
     * Starts empty and is replaced as a whole by each successful load; banner click listeners look
     * it up by index when clicked.
     */
    private List<MainAdbEntity> adbEntities = new ArrayList<MainAdbEntity>();
    private Kanner banner;

    /**
     * Message what 0 opens the coupon popup in its "received" state; every other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ((Integer) msg.what) {
                case 0: {
                    showCouponDialog(true);
                }
                break;
            }
        }
    };

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCompat(int id) {
        return (T) super.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewIn(View view, int id) {
        return (T) view.findViewById(id);
    }

    private void initViews() {
        // The layout must be set before any lookup below, or the lookups return null.
        setContentView(R.layout.parking_main_layout);
        banner = (Kanner) findViewById(R.id.kanner);

        searchPaymentLayout = (RelativeLayout) findViewById(R.id.search_payment);
        searchPaymentLayout.setOnClickListener(this);
        findViewCompat(R.id.test_layout).setVisibility(View.GONE);


        findViewCompat(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myGoldLayout = findViewCompat(R.id.my_gold_relativeLayout);
        myGoldLayout.setOnClickListener(this);

        orderParkingLayout = findViewCompat(R.id.order_parking_place_layout);
        orderParkingLayout.setOnClickListener(this);

        unusedParkingLayout = findViewCompat(R.id.unuse_parking_place_layout);
        unusedParkingLayout.setOnClickListener(this);

        spImage = findViewCompat(R.id.sp_img);
        BannerUtils.loadBanner(this, spImage);
        couponImage = findViewCompat(R.id.coupon_img);
        couponImage.setOnClickListener(this);

        // Each floor button passes its floor label as "area" and a fixed search_context; B1 and B2
        // share one value, and B3 uses another.
        findViewCompat(R.id._b1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HangYang_cityActivity.class);
                intent.putExtra("area", "B1");
                intent.putExtra("search_context", "80");
                startActivity(intent);
            }
        });

        findViewCompat(R.id._b2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HangYang_cityActivity.class);
                intent.putExtra("area", "B2");
                intent.putExtra("search_context", "80");
                startActivity(intent);
            }
        });

        findViewCompat(R.id._b3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HangYang_cityActivity.class);
                intent.putExtra("area", "B3");
                intent.putExtra("search_context", "D142");
                startActivity(intent);
            }
        });
    }

    /**
     * Formats with String.format and prints to stdout with a fixed prefix; if the format and
     * arguments do not match, an IllegalFormatException is thrown.
     */
    private void logDebug(String format, Object... msgs) {
        String msg = String.format(format, msgs);
        System.out.println("gwwg:" + msg);
    }

    /**
     * Fills the popup after PopupHelper shows it. getCoupon picks the header image and tip: false
     * gives the coupon_get image, and true gives the completion image.
     */
    private void showCouponDialog(final boolean getCoupon) {
        PopupHelper.showPopup(self, R.layout.coupon_helper_win, new PopupHelper.PopupShowListener() {
            @SuppressLint("NewApi")
            @Override
            public void onPopupShown(final PopupWindow popupWindow, View popupView) {
                TextView okButton = findViewIn(popupView, R.id.ok);
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });

                ImageView topImage = findViewIn(popupView, R.id.top_img);
                TextView tipTextView = findViewIn(popupView, R.id.tip_textview);
                if (!getCoupon) {
                    topImage.setImageResource(R.mipmap.coupon_get);
                    tipTextView.setText("可用优惠券");
                } else {
                    topImage.setImageResource(R.mipmap.coupon_comeplete);
                    tipTextView.setText("领取成功");
                }
                RoundBackgrounds.applyRoundStyle(okButton);

                // Each time the popup is shown, two identical item rows are added to
                // context_layout with their get_Kan_now child hidden. They carry no coupon data.
                for (int i = 0; i < 2; i++) {
                    LayoutInflater inflater = ((LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    View layout = inflater.inflate(R.layout.get_kan_layout_item2, null);
                    View tv = findViewIn(layout, R.id.get_Kan_now);
                    tv.setVisibility(View.GONE);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so the 10 bottom gap is not scaled for screen
                    // density.
                    p.setMargins(0, 0, 0, 10);
                    p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
                    layout.setLayoutParams(p);

                    // This local named context hides the Context field; here it is the
                    // LinearLayout inside the popup.
                    LinearLayout context = findViewIn(popupView, R.id.context_layout);
                    context.addView(layout);
                }
            }
        });
    }

    private void openRefundDetail() {
        Intent intent = new Intent(this, ReturnRefundDetail.class);
        // Sends a fixed order id under "orderid", then finishes so that going back skips this
        // screen.
        intent.putExtra("orderid", "3456432016120609520380134");
        startActivity(intent);
        finish();
    }

    private void openPayment() {
        Intent intent = new Intent(context, PaymentActivity.class);
        startActivity(intent);
    }

    private void openMyGold() {
        Intent intent = new Intent(context, HangBi_activity.class);
        startActivity(intent);
    }

    /**
     * Starts the same activity as openPayHistoryList; the order-parking tile uses this one.
     */
    private void openPayHistory() {
        Intent intent = new Intent(context, PayHistoryActivity.class);
        startActivity(intent);
    }

    private void openUnusedParking() {
        Intent intent = new Intent(context, UnuseParkingPlaceActivity.class);
        startActivity(intent);
    }

    private void openParkingCoupon() {
        Intent intent = new Intent(context, ParkingCouponActivity.class);
        startActivity(intent);
    }

    private void openPayHistoryList() {
        Intent intent = new Intent(context, PayHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * GETs the home images with the source and titleType params. When result is 0, it turns
     * imagesLinkInfo into MainAdbEntity objects and shows them. A failed request does nothing, and
     * any exception while parsing leaves the previous list and banner as they were.
     */
    private void loadAdbs() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", "mgw");
        params.put("titleType", "parking");
        HttpUtil.doGetAsync(self, ApiUrls.KEYTOP_APP_HOME_IMGS_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
            }

            @Override
            public void onResponse2(String response) {
                try {
                    JSONObject json = JSON.parseObject(response);
                    // A missing "result" key gives a null Integer, and unboxing it throws
                    // NullPointerException, which the catch below swallows.
                    int result = json.getInteger("result");
                    if (result == 0) {
                        JSONArray array = json.getJSONArray("imagesLinkInfo");
                        // The array is written back to a JSON string so fastjson can map each
                        // element onto MainAdbEntity.
                        adbEntities = JSON.parseArray(array.toJSONString(), MainAdbEntity.class);
                        showBanner();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * ImgPath values are copied in list order, so banner image i stands for adbEntities entry i;
     * the click listeners rely on that matching order.
     */
    private void showBanner() {
        String urls[] = new String[adbEntities.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = adbEntities.get(i).ImgPath;
        }

        banner.setImagesUrl(urls);
        List<ImageView> radioButtons = banner.getImageViews();
        for (int i = 0; i < radioButtons.size(); i++) {
            // A final copy of the loop index, captured by that image's listener.
            final int position = i;
            radioButtons.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new thread only posts back to the UI thread, so the log and the page
                    // launch run on the UI thread after this click handler returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            self.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SgLog.logPair("gww", "getAvds response initADB == " + position);
                                    // adbEntities is read when the image is clicked, not when the
                                    // listener was attached.
                                    WebViewActivity.openUrl(adbEntities.get(position).wap_url_new, ParkingMainActivity.this);
                                }
                            });
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Only the views registered with this activity as listener reach this switch: search payment,
     * my gold, order parking, unused parking and the coupon image.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_payment:
                openPayment();
                break;
            case R.id.my_gold_relativeLayout:
                openMyGold();
                break;
            case R.id.order_parking_place_layout:
                openPayHistory();
                break;
            case R.id.unuse_parking_place_layout:
                openUnusedParking();
                break;
            case R.id.coupon_img:
                openParkingCoupon();
                break;
            case R.id.back_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.self = this;

        // initViews must run first, because showBanner uses the banner field that it assigns.
        initViews();
        loadAdbs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (banner != null) {
            banner.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the floating entry while paused; onWindowFocusChanged shows it again only while
        // this window has focus.
        ParkingUiHelper.updateFloatingEntry(this, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ParkingUiHelper.updateFloatingEntry(this, hasFocus);
    }
}
