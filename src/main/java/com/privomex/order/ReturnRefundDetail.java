/*
 * Shows the status and details of a return or refund for the order named by the "orderid" extra.
 * onCreate first builds the views, then sets up the image loader, then requests the record. That
 * order matters because the response callback writes into the views and uses the loader. The
 * callback fills the text fields from the "data" object, maps the numeric status through
 * statusText and appends one thumbnail for each photo URL.
 */
package com.privomex.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class ReturnRefundDetail extends Activity {

    /**
     * Kept for the callback, which needs the activity as the context for new ImageViews.
     */
    ReturnRefundDetail activity;
    TextView progressView;
    TextView serverView;
    TextView returnMoneyView;
    TextView reasonView;
    TextView returnMethodView;
    TextView expressCompanyView;
    TextView expressIdView;
    LinearLayout imgLayout;
    String orderId = "";


    // 图片异步加载器
    private ImageLoader imageLoader;
    // 展示图片参数配置
    private DisplayImageOptions displayOptions;

    private <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    private <T extends View> T findViewIn(View view, int viewId) {
        return  (T) view.findViewById(viewId);
    }

    /**
     * Maps a status code to display text. Codes not listed return the status argument unchanged,
     * and a deliveryType of "rapid" selects the alternative text for -31 and -33.
     */
    public static String statusText(int code, String deliveryType, String status) {
        switch (code) {
            case 0:
                status = "";
                break;
            case -10:
                status = "";
                break;
            case -11:
                status = "";
                break;
            case -13:
                status = "";
                break;
            case -14:
                status = "";
                break;
            case -16:
                status = "";
                break;
            case -30:
                status = "";
                break;
            case -31:
                // loadDetail passes an empty deliveryType, so calls from there always take the
                // non-rapid branch.
                if ("rapid".equals(deliveryType)) {
                    status = "";
                } else {
                    status = "已同意退款退货";
                }
                break;
            case -32:
                status = "";
                break;
            case -33:
                if ("rapid".equals(deliveryType)) {
                    status = "";
                } else {
                    status = "买家退货发货中";
                }
                break;
            case -34:
                status = "卖家确认收货";
                break;
            case -35:
                status = "";
                break;
            case -40:
                status = "";
                break;
            case -45:
                status = "";
                break;
            case -46:
                status = "";
                break;
            case -47:
                status = "";
                break;
        }
        return status;
    }

    /**
     * The layout is set before any lookup, because findView returns null until content is set.
     */
    private void initViews() {
        setContentView(R.layout.activity_return_refund_detail);

        progressView = findView(R.id.progress);
        serverView = findView(R.id.theserver);
        returnMoneyView = findView(R.id.returnmoney);
        reasonView = findView(R.id.reason);
        returnMethodView = findView(R.id.return_method);
        expressCompanyView = findView(R.id.express_company);
        expressIdView = findView(R.id.express_id);
        imgLayout = findView(R.id.img_layout);

        findView(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Requests the record for orderId. Network failures are ignored and any parse error is
     * swallowed, so fields set before the error stay filled and the rest keep their layout
     * defaults.
     */
    private void loadDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        HttpUtil.doGetAsync(activity, ApiUrls.RETURN_ORDER_STATUS_URL, map, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {

            }

            @Override
            public void onResponse2(String result) {
                try {
                    JSONObject jo = JSON.parseObject(result);
                    JSONObject ro = jo.getJSONObject("data");
                    // status arrives as a string and is parsed to an int; a non-numeric value
                    // throws, and filling stops at this point.
                    progressView.setText(statusText(Integer.parseInt(ro.getString("status")), "", ""));
                    serverView.setText("");
                    returnMethodView.setText("");
                    expressIdView.setText(ro.getString("returnShipCode"));
                    returnMoneyView.setText("" + ro.getString("returnPrice"));
                    expressCompanyView.setText(ro.getString("returnShipCompany"));
                    // Undoes the "<>" joiner that ReturnRefundActivity.submitForm puts between
                    // reason and explanation, so "R<>torn box" shows as "R:torn box".
                    reasonView.setText(ro.getString("returnReason").replace("<>",":"));
                    JSONArray photos = ro.getJSONArray("photos");
                    // Each photo URL gets a new 120 by 120 pixel view with 10 pixels of padding on
                    // each side, appended to imgLayout in order. The view is added first, and the
                    // loader fills it later.
                    for (int i = 0; i < photos.size(); i++) {
                        ImageView img  = new ImageView(activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.width = 120;
                        params.height = 120;
                        img.setPadding(10, 0, 10, 0);
                        img.setLayoutParams(params);
                        imgLayout.addView(img);
                        imageLoader.displayImage(photos.get(i).toString(), img, displayOptions);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Initialises the ImageLoader singleton and the display options used for photos; both fields
     * must be set before loadDetail's callback runs.
     */
    public void initImageLoader(Context context) {
        // A lowered thread priority and LIFO order make the most recently requested image load
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在磁盘中
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(5))//是否设置为圆角
                .build();//构建完成
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The order id is read from the lowercase "orderid" extra and is null if that extra is
        // absent.
        orderId = getIntent().getStringExtra("orderid");
        initViews();
        initImageLoader(this);
        loadDetail();
    }
}
