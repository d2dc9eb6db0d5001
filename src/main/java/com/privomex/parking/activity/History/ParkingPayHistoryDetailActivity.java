/*
 * Shows the details of one parking payment record. onCreate reads the record passed in the intent,
 * shows its plate and payable amount at once, then loadDetail fetches the full record by id. The
 * response decides which parts of the layout appear: the QR code at full strength while the bill
 * is unclaimed and valid, an expired status otherwise, or a faded QR code with the bill time and a
 * stamp image for any other bill status.
 */
package com.privomex.parking.activity.History;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.entity.ParkingHistoryItemInfo;
import com.privomex.parking.entity.ParkingPayHistoryDetailItem;
import com.privomex.parking.utils.SgLog;
import com.privomex.parking.utils.ParkingUiHelper;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

public class ParkingPayHistoryDetailActivity extends Activity {

	/**
	 * Set in onCreate before initViews, because the status click listener uses it.
	 */
	private Context context;
	
	private String recordId;
	
	private BitmapUtils bitmapUtils;
	
	private TextView plateNoView;
	private TextView orderNoView;
	private TextView payGoldView;
	private TextView realPayView;
	private TextView statusView;
	private TextView timeView;
	private ImageView qrCodeView;
	
	
	public static final String TAG= "sggw " + ParkingPayHistoryDetailActivity.class.getSimpleName();
	
	/**
	 * The bill time, QR layer and stamp image start hidden, and the response shows whichever parts
	 * apply.
	 */
	private void initViews(){
		setContentView(R.layout.parking_pay_history_detail_layout);
		findViewById(R.id.billtime_layout).setVisibility(View.GONE);
		findViewById(R.id.QRcode_layer).setVisibility(View.GONE);
		findViewById(R.id._QRcode_idx).setVisibility(View.GONE);
		plateNoView = (TextView)findViewById(R.id._car_num);
        orderNoView = (TextView)findViewById(R.id._order_num);
        payGoldView = (TextView)findViewById(R.id.__pay_gold);
        realPayView = (TextView)findViewById(R.id._real_paynum_tv);
        statusView = (TextView)findViewById(R.id.billstatus);
        timeView = (TextView)findViewById(R.id.billtime);
		qrCodeView = (ImageView)findViewById(R.id._QRcode);
		
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping the status opens the history list without finishing this screen.
		statusView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context, PayHistoryActivity.class);
                 startActivity(intent);
			}
		});
	}
	
	/**
	 * GET by record id. The carinoutdetail field holds a JSON string that is parsed as an array,
	 * and only its first entry is used.
	 */
	private void loadDetail(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", recordId);
	    HttpUtil.doGetAsync(this, ApiUrls.KEYTOP_CAR_IN_OUT_BY_PLATE_URL, params,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(context,
                                R.string.parking_connect_failed_please_again,
                                Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse2(String response) {
						SgLog.logPair(TAG, " response:" + response);
						JSONObject jdetail = JSON.parseObject(response);
					    JSONArray jarray = JSON.parseArray(jdetail.getString("carinoutdetail"));
						ParkingPayHistoryDetailItem item = JSON.parseObject(jarray.getJSONObject(0).toJSONString(), ParkingPayHistoryDetailItem.class);
                        orderNoView.setText(item.order_id);
                        ImageView mPayStatus = (ImageView)findViewById(R.id._QRcode_idx);
                        // Bill status "0": the QR code is fully opaque. With isbillvalid "1" the
                        // QR image is loaded and shown; otherwise the status reads expired and no
                        // image is loaded. The payment layout is hidden in every branch.
                        if(( item.billstatus.equals("0"))){
                        	qrCodeView.setAlpha(1f);
                        	if(item.isbillvalid.equals("1")){
                        		statusView.setText("未领取");
                        		
                        		bitmapUtils.display(qrCodeView, ApiUrls.KEYTOP_QR_CODE_URL + item.url);
                        		findViewById(R.id.QRcode_layer).setVisibility(View.VISIBLE);
                            	mPayStatus.setVisibility(View.GONE);
                        	}else{
                        		statusView.setText("已过期");
                        		mPayStatus.setVisibility(View.GONE);
                        		findViewById(R.id._pay_layout).setVisibility(View.GONE);
                        	}
                        	findViewById(R.id._pay_layout).setVisibility(View.GONE);
                        }
                        else{
                        	// Any other bill status: the QR code is shown faded to 0.1 alpha,
                        	// together with the bill time and a stamp image.
                        	findViewById(R.id.QRcode_layer).setVisibility(View.VISIBLE);
                        	bitmapUtils.display(qrCodeView, ApiUrls.KEYTOP_QR_CODE_URL + item.url);
                        	qrCodeView.setAlpha(0.1f);
                        	statusView.setText("已领取");
                        	timeView.setText(item.billtime);
                        	findViewById(R.id.billtime_layout).setVisibility(View.VISIBLE);
                        	mPayStatus.setVisibility(View.VISIBLE);
                        	mPayStatus.setImageResource(R.drawable.parking_get);
                        	findViewById(R.id._pay_layout).setVisibility(View.GONE);
                        }

						// These fields are set by view id through the helper rather than through
						// fields held here.
						ParkingUiHelper.setTextViewText(context, R.id.payMode, item.paymentType);
						ParkingUiHelper.setTextViewText(context, R.id.trade_no, item.trade_no);
						ParkingUiHelper.setTextViewText(context, R.id.paytime, item.paytime);
					}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must exist before loadDetail, whose response loads the QR image through it.
		bitmapUtils = new BitmapUtils(this);
		initViews();
		
		// The extra is keyed by the class's simple name, and its plate, payable amount and id are
		// used before any network call.
		ParkingHistoryItemInfo info = (ParkingHistoryItemInfo)getIntent().getSerializableExtra(ParkingHistoryItemInfo.class.getSimpleName());
		
		plateNoView.setText(info.plateNo);
		
		// The formatted payable amount is shown with a yuan sign in front.
		realPayView.setText("￥" + PriceFormatter.formatPrice(info.payable));
		
		recordId = info.id;
		
		loadDetail();
	}
}
