/*
 * Shows one order's details for the order id passed in the launching intent. initView reads that
 * id and the isBig flag, then getOrderDetailInfo fetches the order asynchronously. Its callback
 * fills the address or self-pickup section, builds the goods rows through parseGoods and
 * GoodsAdapter, and calls showOrderStatus, which picks the tip text, icon and button actions from
 * the numeric order state. For pending special-event orders, a Timer posts a message once a second
 * to messageHandler, which counts remainingMillis down and switches the screen to cancelled once
 * the count goes negative. Payment goes through a PayPopup that is created on first use and also
 * receives onResume and onActivityResult calls.
 */
package com.privomex.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.BannerUtils;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.pay.PayPopup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: OrderDetailActivity
 * @Description: 订单详情
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in initView and later handed to the PayPopup, so it must exist before the first pay
	 * click.
	 */
	private DialogHelper dialogHelper = null;

	/**
	 * Read from the "orderId" intent extra in initView and sent with every request and every
	 * activity started from this screen.
	 */
	private String orderId;
	/** 订单号 **/
	private String orderNo;
	/** 商品总价 */
	@ViewInject(R.id.price_tv)
	private TextView priceTV;
	/** 运费 */
	@ViewInject(R.id.shipprice_tv)
	private TextView shippriceTV;
	/** 实际付款 */
	@ViewInject(R.id.sjprice_tv)
	private TextView sjpriceTV;
	/** 支付方式 */
	@ViewInject(R.id.paytype_tv)
	private TextView paytypeTV;
	/** 发货
	 * 物流信息 */
	@ViewInject(R.id.diliver_tv)
	private TextView diliverTV;
	/** 订单编号 **/
	@ViewInject(R.id.orderno_tv)
	private TextView ordernoTV;
	/** 下单时间 **/
	@ViewInject(R.id.time_tv)
	private TextView timeTV;
	/** 订单状态 **/
	@ViewInject(R.id.status_tv)
	private TextView statusTV;
	/** 收货人 **/
	@ViewInject(R.id.name_tv)
	private TextView nameTV;
	/** 用户手机号 **/
	@ViewInject(R.id.phone)
	private TextView phoneTV;
	/** 详细地址 **/
	@ViewInject(R.id.address)
	private TextView addressTV;
	/** 订单提示信息 **/
	@ViewInject(R.id.ordertip_tv)
	private TextView ordertipTV;

	/** 商品总数 **/
	@ViewInject(R.id.count_tv)
	private TextView countTV;

	/** 详情返回 **/
	@ViewInject(R.id.back_img)
	private ImageView backImg;

	/** 商品清单Layout **/
	@ViewInject(R.id.goods_listview)
	private ListView goodslistLV;
	/**
	 * Passed to PayPopup both as its constructor argument and to show2.
	 */
	@ViewInject(R.id.popuwin_bg)
	private View sc_bgView;

	/**
	 * Hidden in state 30, in the default state and when the order is cancelled.
	 */
	@ViewInject(R.id.litime_ll)
	private LinearLayout listtimeLL;
	@ViewInject(R.id.btns_ll)
	private LinearLayout btnsLL;

	/**
	 * btntvsTV1 receives the countdown text on each tick; btntvsTV2 is hidden whenever no
	 * countdown is started.
	 */
	@ViewInject(R.id.btntvs1_tv1)
	private TextView btntvsTV1;
	@ViewInject(R.id.btntvs1_tv2)
	private TextView btntvsTV2;

	/**
	 * Gets a click action only in state 10, where it asks to cancel the order.
	 */
	@ViewInject(R.id.topay_cancel)
	private Button topay_cancel;
	/**
	 * Shared by two states: in state 10 it pays, in state 30 it confirms receipt, so its text and
	 * listener are set per state in showOrderStatus.
	 */
	@ViewInject(R.id.upload_btn)
	private Button uploadBtn;
	/**
	 * Opens the logistics screen in states 20, 22 and 40.
	 */
	@ViewInject(R.id.btns2_2)
	private Button btns2_2;
	/**
	 * In state 30 it opens logistics for delivered orders, but becomes a refund button for
	 * self-pickup orders not yet picked up.
	 */
	@ViewInject(R.id.see_wl_btn)
	private Button seeLogisticsBtn;

	/**
	 * Hidden for unpaid orders, since no payment method applies yet.
	 */
	@ViewInject(R.id.paytype_rl)
	private RelativeLayout paytypeRL;

	/* 自提 */
	@ViewInject(R.id.shouhaddr_tv)
	private TextView shouhaddrTV;
	/**
	 * The QR block and the normal address block are mutually exclusive: which one is shown depends
	 * on isSelf.
	 */
	@ViewInject(R.id.zt_qr_rl)
	private RelativeLayout zt_qr_rl;
	@ViewInject(R.id.nor_addr_ll)
	private LinearLayout norAddrLL;
	@ViewInject(R.id.ztaddr_tv)
	private TextView ztaddrTV;
	@ViewInject(R.id.qrcode_iv)
	private ImageView ztQrIV;
	@ViewInject(R.id.qrtip_tv)
	private TextView qrtipTV;
	/**
	 * 0 means not yet picked up. Set from the response only for self-pickup orders, before
	 * showOrderStatus reads it in state 30.
	 */
	private int isSelfVerify;
    /** 是否自提 */
	private int isSelf;

	/**
	 * Saved from total_price before the buttons are wired, so the pay popup created later has the
	 * amount.
	 */
	private String totalPrice;

	/**是否为大礼包**/
	private boolean isBig;

	/**
	 * Overlay covering the page: hidden on a successful load, shown again for reloads and for the
	 * retry screen.
	 */
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingRLayout;
	/**
	 * In states 20, 22 and 40 this refund bar is shown while re and rll1 are hidden.
	 */
	@ViewInject(R.id.tk_ll)
	private LinearLayout refundLL;
	@ViewInject(R.id.upload_btnll)
	private LinearLayout re;
	@ViewInject(R.id.rll1)
	private RelativeLayout rll1;
	/**
	 * Refund in state 20/22, relabelled to request a return in state 40.
	 */
	@ViewInject(R.id.sqtk_btn)
	private Button sqtk_btn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Fills every @ViewInject field; they are null until this runs, so it must come before
		// initView.
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * At most one countdown timer is kept: a new load cancels the old one, and it is also
	 * cancelled when the count passes zero or the activity is destroyed.
	 */
	private Timer timer;
	
	@Override
	protected void onResume() {
		
		// payPopup stays null until the first pay click, so this check only runs after a payment
		// has been started.
		if(payPopup != null){
			payPopup.checkPayResult();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so it no longer posts ticks to messageHandler after the activity
		// is gone.
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**显示订单状态及支付按钮**/
	private void showOrderStatus(int code,String total_price) {
		Drawable tipIcon = null;
		// The state codes here are 10 awaiting payment, 20/22 awaiting shipment, 30 awaiting
		// receipt and 40 completed; any other value falls to default, which hides the action
		// buttons.
		switch (code) {
		case 10:
			// 待付款
			ordertipTV.setText("你的订单未支付，还需支付￥"+PriceFormatter.formatPrice(total_price));
			tipIcon = getResources().getDrawable(R.drawable.list_btn_remind);
			uploadBtn.setText("去支付");
			paytypeRL.setVisibility(View.GONE);
			uploadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remainingMillis starts at Long.MAX_VALUE, so only a special-event countdown
					// can block payment. After ticks take it from 0 down to -1000, a click shows
					// the expired toast instead of paying.
					if(remainingMillis <= 0){
						Toast.makeText(OrderDetailActivity.this, "该订单已失效.", Toast.LENGTH_SHORT).show();
					}else{
						showPayPopup(orderId);
					}
				}
			});
			topay_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCancelDialog(orderId);
				}
			});
			break;
		case 20:
		case 22:
			// States 20 and 22 share this branch.
			refundLL.setVisibility(View.VISIBLE);
			re.setVisibility(View.GONE);
			rll1.setVisibility(View.GONE);
			// 待发货
			ordertipTV.setText("待发货");
			tipIcon = getResources().getDrawable(R.drawable.list_btn_remind);
			sqtk_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(OrderDetailActivity.this, ReturnRefundActivity.class);
					intent.putExtra("orderId",orderId);
					// Type "1" asks for a refund here, while state 40 sends "0" for a return.
					// Request code 1 makes onActivityResult reload the order on RESULT_OK.
					intent.putExtra("type","1");
					startActivityForResult(intent, 1);
					
				}
			});
			btns2_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(OrderDetailActivity.this, SeeLogisticsActivity.class);
					intent.putExtra("orderId",orderId);
					// Request code 0 is not handled in onActivityResult, so returning from
					// logistics does not reload.
					startActivityForResult(intent, 0);
				}
			});
			break;
		case 30:
			// 待收货
			ordertipTV.setText("你的宝贝正在路上");
			tipIcon = getResources().getDrawable(R.drawable.list_btn_courier);
			btnsLL.setVisibility(View.VISIBLE);
			listtimeLL.setVisibility(View.GONE);
			// Self-pickup orders have no receipt confirmation; uploadBtn is made invisible
			// instead.
			if(isSelf != 0){
				// 自提
				uploadBtn.setVisibility(View.INVISIBLE);
				// Before pickup, the logistics button is reused for a refund request; after pickup
				// no action is offered.
				if(isSelfVerify == 0){
					seeLogisticsBtn.setText("申请退款");
					seeLogisticsBtn.setVisibility(View.VISIBLE);
					seeLogisticsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent =new Intent(OrderDetailActivity.this, ReturnRefundActivity.class);
							intent.putExtra("orderId",orderId);
							intent.putExtra("type","1");
							startActivityForResult(intent, 1);
						}
					});
				}else{
					seeLogisticsBtn.setVisibility(View.INVISIBLE);
				}
			}else{
				// For delivered orders, uploadBtn confirms receipt and seeLogisticsBtn opens
				// tracking.
				uploadBtn.setVisibility(View.VISIBLE);
				seeLogisticsBtn.setVisibility(View.VISIBLE);
				uploadBtn.setText("确认收货");
				seeLogisticsBtn.setText("查看物流");
				uploadBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 确认收货
						showConfirmReceiptDialog(orderId);
					}
				});
				seeLogisticsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(OrderDetailActivity.this, SeeLogisticsActivity.class);
						intent.putExtra("orderId",orderId);
						startActivityForResult(intent, 0);
					}
				});
			}
			
			break;
		case 40:
			// 订单交易成功
			ordertipTV.setText("欢迎下次光临");
			tipIcon = getResources().getDrawable(R.drawable.list_btn_remind);
			refundLL.setVisibility(View.VISIBLE);
			re.setVisibility(View.GONE);
			rll1.setVisibility(View.GONE);
			sqtk_btn.setText("申请退货");
			sqtk_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(OrderDetailActivity.this, ReturnRefundActivity.class);
					intent.putExtra("orderId",orderId);
					intent.putExtra("type","0");
					startActivityForResult(intent, 1);
					
				}
			});
			btns2_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(OrderDetailActivity.this, SeeLogisticsActivity.class);
					intent.putExtra("orderId",orderId);
					startActivityForResult(intent, 0);
				}
			});
			
			break;

		default:
			ordertipTV.setText("欢迎下次光临");
			tipIcon = getResources().getDrawable(R.drawable.list_btn_courier);
			btnsLL.setVisibility(View.GONE);
			listtimeLL.setVisibility(View.GONE);
			uploadBtn.setVisibility(View.GONE);
			break;
		}
		// Every branch assigns tipIcon, so it is never null here. A new case must assign one as
		// well.
		tipIcon.setBounds(0, 0, tipIcon.getMinimumWidth(),
				tipIcon.getMinimumHeight());
		// setCompoundDrawables draws with the drawable's existing bounds, which is why they are
		// set to its minimum size just above.
		ordertipTV.setCompoundDrawables(tipIcon, null, null, null);
	}

	/**订单详细信息**/
	private JSONObject detailJSONObj;
	/**
	 * Requests ORDER_VIEW_URL with order_id. A network failure and any exception thrown while
	 * parsing or binding both end in showLoadError. A reply whose result is not "0" changes
	 * nothing, so the loading overlay stays up.
	 */
	private void getOrderDetailInfo(String orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		HttpUtil.doGetAsync(OrderDetailActivity.this,
				ApiUrls.ORDER_VIEW_URL, params, new App.ResultCallback() {
					
					@Override
					public void onRequestFailed(Request request, IOException e) {
						showLoadError() ;
					}
					
					@Override
					public void onResponse2(String response) {
						Log.e("gww", "getOrderDetailInfo == " + response);
						try {
							// Kept in a field and replaced on every load, including reloads after
							// a refund.
							detailJSONObj = JSON.parseObject(response);
							if ("0".equals(detailJSONObj.getString("result"))) {
								loadingRLayout.setVisibility(View.INVISIBLE);
								JSONObject info = detailJSONObj
										.getJSONObject("order_info");
								orderNo = info.getString("order_no");

								ordernoTV.setText("订单号:"+info.getString("order_no"));
								// Read before the address branch and before showOrderStatus, both
								// of which depend on it.
								isSelf = info.getIntValue("isSelf");
								JSONObject delive = detailJSONObj
										.getJSONObject("delivery");
								if(isSelf != 0){
									shouhaddrTV.setText("自提地址:");
									zt_qr_rl.setVisibility(View.VISIBLE);
									norAddrLL.setVisibility(View.GONE);
									ztaddrTV.setText(delive.getString("area_info"));
									// The QR image address is QR_CODE_URL with the order's
									// selfContent appended.
									ImageLoader.getInstance().displayImage(ApiUrls.QR_CODE_URL+info.getString("selfContent"
											), ztQrIV);
									qrtipTV.setText("自提码: "+info.getString("selfVerifyCode"));
									isSelfVerify = info.getIntValue("isSelfVerify");
									if(isSelfVerify == 0){ // 未提货
										statusTV.setText("未提货");
									}else{ // 已提货
										statusTV.setText("已提货");
									}
									// Pickup orders show only the status text, not the tip line.
									ordertipTV.setVisibility(View.GONE);
								}else{					
									// If order_state is missing, unboxing throws, and the catch
									// below turns that into the retry screen.
									int orderstate = info.getInteger("order_state");
									// State -10 shows refund-in-progress instead of the mapped
									// status string.
									if(orderstate == -10){
										statusTV.setText("申请退款中");
									}else{
										statusTV.setText(mapOrderStatus(info.getString("order_status")));
									}
									shouhaddrTV.setText("收货地址:");
									zt_qr_rl.setVisibility(View.GONE);
									norAddrLL.setVisibility(View.VISIBLE);
									nameTV.setText(delive.getString("trueName"));
									phoneTV.setText(delive.getString("telephone"));
									addressTV.setText(delive.getString("area_info"));
								}

								List<GoodsItem> goods = parseGoods(detailJSONObj);
								totalPrice = info.getString("total_price");
								
								// The order is: buttons first, then the countdown. This lets a
								// countdown set up below override a state-10 screen.
								showOrderStatus(info.getInteger("order_state"),info.getString("total_price"));
								// A countdown runs only when isSpecialEventGoods is "1" and the
								// state is 10; every other path hides btntvsTV2.
								if("1".equals(info.getString("isSpecialEventGoods"))){
									int orderstate = info.getInteger("order_state");
									if( orderstate == 10){
										// Worked example: invalidTime 12000 and doTime 11400 give
										// (12000 - 11400) * 100 = 60000, which the handler then
										// counts down 1000 per tick.
										remainingMillis = info.getLongValue("invalidTime")*100 - info.getLongValue("doTime")*100 ;
										if (remainingMillis >= 0) {
											// Cancelling any earlier timer stops a reload from
											// running two countdowns on the same field.
											if (timer!=null) {
												timer.cancel();
												timer = null;
											}
											timer = new Timer();
											// The first tick fires at once, then every 1000 ms.
											// The task runs on the Timer's own thread, so it only
											// posts to the handler, which touches the views.
											timer.schedule(new CountdownTask(), 0, 1000);
										}else{
											btntvsTV2.setVisibility(View.GONE);
										}
									}else{
										btntvsTV2.setVisibility(View.GONE);
									}

								}else{
									btntvsTV2.setVisibility(View.GONE);
								}

								if (goods != null) {
									// The first load creates the adapter; later loads swap the new
									// list into it and refresh.
									if (goodsAdapter == null) {
										goodsAdapter = new GoodsAdapter(
												OrderDetailActivity.this, goods);
										goodslistLV.setAdapter(goodsAdapter);
									} else {
										goodsAdapter.setGoods(goods);
										goodsAdapter.notifyDataSetChanged();
									}

								}
								JSONObject InvoiceMsgObj = info
										.getJSONObject("InvoiceMsg");
								// An invoiceStatus of -1 shows the title text bare; any other
								// status adds the title label. If the invoice object is missing,
								// the lookup throws and the retry screen appears.
								if (InvoiceMsgObj.containsKey("invoiceStatus")) {
									if (-1 == InvoiceMsgObj
											.getInteger("invoiceStatus")) {
										billtitleTV.setText(InvoiceMsgObj.getString("invoiceTitle"));
									} else {
										billtitleTV.setText("发票抬头: " + InvoiceMsgObj.getString("invoiceTitle"));
									}
								}

								// A null or empty transport value shows a no-information
								// placeholder.
								diliverTV.setText(TextUtils.isEmpty(info.getString("transport"))?"暂无信息":info.getString("transport"));
								countTV.setText("商品总数: x" + info.getString("sum_count"));
								priceTV.setText("￥" + PriceFormatter.formatPrice(info.getString("goods_amount")));
								shippriceTV.setText("￥" + PriceFormatter.formatPrice(info.getString("ship_price")));
								// The amount actually paid reuses total_price, the same field as
								// the pay-popup amount.
								String actual_price = info.getString("total_price");
								sjpriceTV.setText("￥" + PriceFormatter.formatPrice(actual_price));
								paytypeTV.setText(info.getString("payment"));
								timeTV.setText("下单时间: " + info.getString("add_time"));

							} 
						} catch (Exception e) {
							Log.d("bay", "e.tosString == " + e.toString());
							showLoadError();
						}
					}
				});
	}
	/**
	 * Shortens three known server status strings; any other value, including null, is returned
	 * unchanged.
	 */
	private String mapOrderStatus(String orderStatus){
		if("已提交待付款".equals(orderStatus)){
			orderStatus = "待付款";
		}else if("已付款待发货".equals(orderStatus)){
			orderStatus = "待发货";
		}else if("已发货待收货".equals(orderStatus)){
			orderStatus = "待收货";
		}
		return orderStatus;
		
	}
	/**
	 * For normal orders gcs is a flat array of goods; when isBig is true it is an array of arrays,
	 * and all inner items are flattened into one list in order. If gcs or a gsps array is missing,
	 * this throws, and the response callback handles it.
	 */
	private List<GoodsItem> parseGoods(JSONObject detailJSONObj) {
		List<GoodsItem> goodsList = new ArrayList<GoodsItem>();
		JSONArray gcsArray = detailJSONObj.getJSONArray("gcs");
		int gcsSize = gcsArray.size();
		if (!isBig) {
			for (int i = 0; i < gcsSize; i++) {
				GoodsItem goodsInfo = new GoodsItem();
				JSONObject gcsObj = gcsArray.getJSONObject(i);
				goodsInfo.imgUrl = gcsObj.getString("goods_img");
				goodsInfo.goodsName = gcsObj.getString("goods_name");
				goodsInfo.price = gcsObj.getString("goods_price");
				goodsInfo.storePrice = gcsObj.getString("store_price");
				goodsInfo.goodsId = gcsObj.getString("goods_id"); // 商品Id
				goodsInfo.count = gcsObj.getString("count");

				JSONArray gspsArray = gcsObj.getJSONArray("gsps");
				int gspsSize = gspsArray.size();
				String specsInfo = "";
				// Spec pairs are joined as name:val followed by a space, so [{颜色,红},{尺码,L}]
				// becomes "颜色:红 尺码:L " with a trailing space. An empty gsps gives "".
				for (int j = 0; j < gspsSize; j++) {
					JSONObject gsps = gspsArray.getJSONObject(j);
					specsInfo += (gsps.getString("name") + ":"
							+ gsps.getString("val") + " ");
				}
				goodsInfo.specs = specsInfo;

				goodsList.add(goodsInfo);
			}
		} else {
			for (int i = 0; i < gcsSize; i++) {
				JSONArray gcsArray2 = gcsArray.getJSONArray(i);
				for (int i2 = 0; i2 < gcsArray2.size(); i2++) {
					GoodsItem goodsInfo = new GoodsItem();
					JSONObject gcsObj = gcsArray2.getJSONObject(i2);
					goodsInfo.imgUrl = gcsObj.getString("goods_img");
					goodsInfo.goodsName = gcsObj.getString("goods_name");
					goodsInfo.price = gcsObj.getString("goods_price");
					goodsInfo.storePrice = gcsObj.getString("store_price");
					goodsInfo.goodsId = gcsObj.getString("goods_id"); // 商品Id
					goodsInfo.count = gcsObj.getString("count");
					JSONArray gspsArray = gcsObj.getJSONArray("gsps");
					int gspsSize = gspsArray.size();
					String specsInfo = "";
					for (int j = 0; j < gspsSize; j++) {
						JSONObject gsps = gspsArray.getJSONObject(j);
						specsInfo += gsps.getString("name") + ":"
								+ gsps.getString("val") + " ";
					}
					goodsInfo.specs = specsInfo;
					goodsList.add(goodsInfo);
				}
			}
		}

		return goodsList;
	}
	/**
	 * Holds the strings copied from one gcs entry; prices stay unformatted until display.
	 */
	class GoodsItem {
		/** 商品图url **/
		public String imgUrl;
		/** 商品名字 **/
		public String goodsName;
		/** 型号 **/
		public String specs;
		/** 商品价格 **/
		public String price;
		public String storePrice;
		/** 商品数量 **/
		public String count;
		/** 商品Id **/
		public String goodsId;
	}

	/**
	 * isBig must be set here, before the first fetch, because parseGoods reads it to choose the
	 * layout.
	 */
	private void initView() {
		goodslistLV.setFocusable(false);
		dialogHelper = new DialogHelper(this);
		orderId = getIntent().getStringExtra("orderId");
		// Only the exact string "1" sets isBig; a missing extra or any other value leaves it
		// false.
		if("1".equals(getIntent().getStringExtra("isBig"))){
			isBig = true;
		}else{
			isBig = false;
		}
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getOrderDetailInfo(orderId);
	}

	/**剩余时间,以毫秒为单位**/ 
	// Only special-event orders get a pay deadline; any other pending order stays payable.
	private long remainingMillis = Long.MAX_VALUE;
	/**
	 * Posts message 0 and does nothing else, since it runs off the main thread.
	 */
	class CountdownTask extends TimerTask {

        public CountdownTask() {
        }

        @Override
        public void run() {
            messageHandler.sendEmptyMessage(0);
        }
    }
	
	/**
	 * Created during activity construction with the no-argument constructor, so it is bound to the
	 * main thread's looper.
	 */
	private Handler messageHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				// The value is shown before it is decremented. Starting at 2000, the ticks show
				// 2000, 1000 and 0, and the fourth tick, at -1000, switches to cancelled.
				if (remainingMillis >= 0) {
					btntvsTV1.setText(TimeUtils.formatMinutesSeconds(remainingMillis));
				} else {
					// Once the count is negative, the timer stops, and the screen matches a
					// cancelled order with its actions hidden.
					if (timer!=null) {
						timer.cancel();
						timer = null;
					}
					btnsLL.setVisibility(View.GONE);
					listtimeLL.setVisibility(View.GONE);
					uploadBtn.setVisibility(View.GONE);
					statusTV.setText("订单已取消");
					ordertipTV.setVisibility(View.GONE);
				}
				remainingMillis -= 1000; // 每秒递减
			}
		};
	};

	@Override
	@OnClick({R.id.service_rl})
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.service_rl : {
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", "http://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&enterurl=APP%E5%92%A8%E8%AF%A2");
			intent.putExtra("title", "客服");
			intent.putExtra("iszoom", false);
			startActivity(intent);
		}
		}
	}

	class GridAdapter extends BaseAdapter {
		private List<Object> items = null;

		public GridAdapter(List<Object> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.item_nor_speselling_gridview, null);
				holder.imgPic = (ImageView) convertView
						.findViewById(R.id.goods_pic_img);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.goods_price_tv);
				holder.tvOldPrice = (TextView) convertView
						.findViewById(R.id.goods_old_price_tv);
				holder.tvDiscount = (TextView) convertView
						.findViewById(R.id.zheshu_tv);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.goods_name_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BannerUtils.initBanner(
					OrderDetailActivity.this,
					OrderDetailActivity.this
							.findViewById(R.id.banner));
			return convertView;
		}

		class ViewHolder {
			/** 商品图片 */
			ImageView imgPic;
			/** 折后价 **/
			TextView tvPrice;
			/** 原价 **/
			TextView tvOldPrice;
			/** 折扣 **/
			TextView tvDiscount;
			/** 商品名称 */
			TextView tvName;
		}
	}

	/**
	 * Null until the first pay click, then reused. It keeps the orderId, totalPrice and orderNo it
	 * was built with, even across reloads.
	 */
	private PayPopup payPopup;
	/**
	 * 支付弹窗
	 */
	private void showPayPopup(String orderId){
		// Only the first call constructs the popup and sets order type 0; later calls just show it
		// again.
		if(payPopup == null){
			payPopup = new PayPopup(this,sc_bgView,dialogHelper,
					orderId, totalPrice, orderNo,true);
			payPopup.setOrderType(0);
		}
		payPopup.show2(sc_bgView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK. Request code 1 comes only from the refund and return screens, so only
		// those trigger a reload, and setResult tells this screen's caller that the order changed.
		if(1 == requestCode && -1 == resultCode){
			loadingRLayout.setVisibility(View.VISIBLE);
			setResult(RESULT_OK);
			getOrderDetailInfo(orderId);
		}
		// 支付弹窗处理
		if(payPopup != null){
			payPopup.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Null until the first successful load creates it.
	 */
	GoodsAdapter goodsAdapter;

	/**
	 * Keeps a reference to the list it is given; after setGoods, the caller must call
	 * notifyDataSetChanged, as the load callback does.
	 */
	class GoodsAdapter extends BaseAdapter {
		private Context mContext;
		private List<GoodsItem> goods;

		public GoodsAdapter(Context context, List<GoodsItem> goodsL) {
			mContext = context;
			goods = goodsL;
		}

		public GoodsItem getGoodsAt(int index) {
			return goods.get(index);
		}

		public List<GoodsItem> getGoodsList() {
			return goods;
		}

		public void setGoods(List<GoodsItem> goods) {
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {

			return getGoodsAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the holder stored in the view tag. The click listener is set
		 * again on every bind, so it always opens the row currently shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GoodsItem data = goods.get(position);
			GoodsViewHolder holder;
			if (convertView == null) {
				holder = new GoodsViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.oderdetail_goods_listview_item, null);
				holder.imgPic = (ImageView) convertView
						.findViewById(R.id.goods_order_pic_img);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.goods_order_name_tv);
				holder.tvNum = (TextView) convertView
						.findViewById(R.id.goods_order_num_tv);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.goodscart_price_tv);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.goods_count_tv);
				holder.rlTotal = (RelativeLayout) convertView
						.findViewById(R.id.total_rl);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			
			holder.tvName.setText(data.goodsName);
			holder.tvNum.setText(data.specs);
			holder.tvPrice.setText("￥"+PriceFormatter.formatPrice(data.price));
			holder.tvCount.setText("x " + data.count);
			ImageLoader.getInstance().displayImage(data.imgUrl, holder.imgPic);
			holder.rlTotal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception while starting the goods detail screen is swallowed, so the
					// tap simply does nothing.
					try {
						Intent intent = new Intent(mContext,
								GoodsDetailActivity.class);
						intent.putExtra("goodid", data.goodsId);
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			return convertView;
		};

		class GoodsViewHolder {
			/** 商品图片 */
			ImageView imgPic;
			/** 商品名称 */
			TextView tvName;
			/** 型号 */
			TextView tvNum;
			/** 商品价格 */
			TextView tvPrice;
			/** 商品数量 */
			TextView tvCount;
			/** 点击进入商品详情 */
			RelativeLayout rlTotal;
		}
	}
	// 加载失败时显示重试
		private void showLoadError() {
			// Turns the loading overlay into a retry button. A tap restores the progress bar,
			// refetches, and removes its own listener, so one tap sends one request until the next
			// failure sets it again.
			loadingRLayout.setVisibility(View.VISIBLE);
			final TextView loadingTips = (TextView)loadingRLayout.findViewById(R.id.loading_tip);
			final ProgressBar loadingProgress = (ProgressBar)loadingRLayout.findViewById(R.id.loading_progress);
			loadingProgress.setVisibility(View.INVISIBLE);
			loadingRLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					loadingProgress.setVisibility(View.VISIBLE);
					loadingTips.setText("  Loading...");
					
					getOrderDetailInfo(orderId);
					loadingRLayout.setOnClickListener(null);
				}
			});
			// A network type of 2 selects the check-your-connection message; any other value
			// selects the server-failure message.
			loadingTips.setText(NetworkUtil.getNetworkType(this) ==2 ?
					"网络不给力哦，请检查网络连接.点击重试." : "连接服务器失败.点击重试..");
		}

	/**
	 * On confirm, sends userId and orderId to ORDER_CANCEL_URL. A result of "0" makes the screen
	 * look like an expired countdown; any other result shows the server's msg. A network failure
	 * is only logged.
	 */
	private void showCancelDialog(final String orderId) {
		DialogHelper.showConfirmDialog(this,
				"提示",
				"确定要取消订单吗？", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消订单
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("userId", UserUtil.getUserId(OrderDetailActivity.this));
						params.put("orderId", orderId);
						HttpUtil.doGetAsync(
								OrderDetailActivity.this,
								ApiUrls.ORDER_CANCEL_URL, params, new App.ResultCallback() {
									@Override
									public void onRequestFailed(Request request, IOException e) {
										Log.d("gww", "e.toString() == " + e.toString());
									}

									@Override
									public void onResponse2(String response) {
										JSONObject jsonObj = JSON
												.parseObject(response);
										Log.d("gww", "getOrderCount jsonObj == "
												+ jsonObj.toString());
										if ("0".equals(
												jsonObj.get("result").toString()
												)) {
											Toast.makeText(OrderDetailActivity.this,"取消订单成功",Toast.LENGTH_LONG).show();
											btnsLL.setVisibility(View.GONE);
											listtimeLL.setVisibility(View.GONE);
											uploadBtn.setVisibility(View.GONE);
											statusTV.setText("订单已取消");
											ordertipTV.setVisibility(View.GONE);
										} else {
											Toast.makeText(OrderDetailActivity.this, 
													jsonObj.get("msg").toString(), 
													Toast.LENGTH_LONG).show();
										}

									}
								});

					}
				}, "不取消", null);
	}

	
	
	/**
	 * Injected like the other views; it is written only when InvoiceMsg contains invoiceStatus.
	 */
	@ViewInject(R.id.bill_tv)
	private TextView billtitleTV;
	/**
	 * The dialog text embeds orderNo, which is filled by the first successful load. On success
	 * only uploadBtn is hidden and no reload happens; a network failure shows a retry toast.
	 */
	private void showConfirmReceiptDialog(final String orderId) {
		DialogHelper.showConfirmDialog(this,
				"确认收货",
				"你是否确认已经收到以下订单的货品？" + "\n" + orderNo
				+ "\n\n注意：如果你尚未收到货品请不要点击\"确认\"。" 
				+"大部分被骗案件都是由于提前确认付款被骗的，请谨慎操作！", "确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确认收货
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("orderId", orderId);
						HttpUtil.doGetAsync(
								OrderDetailActivity.this,
								ApiUrls.CONFIRM_RECEIVE_URL, params, new App.ResultCallback() {

									@Override
									public void onRequestFailed(Request request, IOException e) {
										Log.d("gww",
												"e.toString() == " + e.toString());
										Toast.makeText(
												OrderDetailActivity.this,
												"连接服务器失败，请重试",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onResponse2(String response) {
										JSONObject jsonObj = JSON
												.parseObject(response);
										Log.d("gww", "getOrderCount jsonObj == "
												+ jsonObj.toString());
										if ("0".equals(
												jsonObj.get("result").toString()
												)) {
											Toast.makeText(OrderDetailActivity.this,"确认收货成功",Toast.LENGTH_LONG).show();
											uploadBtn.setVisibility(View.INVISIBLE);
										} else {
											Toast.makeText(OrderDetailActivity.this, 
													jsonObj.get("msg").toString(), 
													Toast.LENGTH_LONG).show();
										}

									}
								});

					}
				}, "取消", null);
	}

}
