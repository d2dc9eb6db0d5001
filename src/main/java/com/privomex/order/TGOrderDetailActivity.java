/*
 * Shows one order fetched from the server by the id passed in the launching intent, and offers the
 * actions its state allows. initViews reads the extras and calls loadOrderDetail, whose callback
 * parses the JSON, fills the views, starts a payment countdown when required, feeds the voucher
 * list and passes the numeric order state to updateActionButtons. That method wires pay and cancel
 * for state 10, refund for state 20 when no voucher is used, and confirm-receipt for state 30.
 * Confirming receipt, a refund that returns RESULT_OK and a tap on the retry layer all call
 * loadOrderDetail again, while cancelling only rewrites the views in place. A failed or unparsable
 * load turns the loading layer into a one-tap retry.
 */
package com.privomex.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.pay.PayPopup;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TGOrderDetailActivity extends Activity {

	@ViewInject(R.id.back_img)
	private ImageView backImg;		//返回

	@ViewInject(R.id.order_id_tv)		//订单号
	private TextView orderIdTv;

	@ViewInject(R.id.store_tv)			//店铺名称
	private TextView storeTv;

	@ViewInject(R.id.status_tv)			//订单状态
	private TextView statusTv;

	@ViewInject(R.id.goods_order_pic_img)//商品1图片
	private ImageView goodsPicImg;

	@ViewInject(R.id.good_name_tv)		//商品1名称
	private TextView goodNameTv;

	@ViewInject(R.id.guige_tv)		//商品1规格
	private TextView specTv;

	@ViewInject(R.id.oneprice_tv)		//商品1价格
	private TextView onePriceTv;

	@ViewInject(R.id.count_tv)			//商品1数量
	private TextView countTv;
	
	@ViewInject(R.id.store1_tv)			//卖家名称
	private TextView businessNameTv;

	@ViewInject(R.id.addr_line)
	private View addrLine;
	
	@ViewInject(R.id.addr_tv)			//地址
	private TextView addrTv;
	
	@ViewInject(R.id.ph_icon)			//拨打电话图标
	private ImageView phoneIcon;
	
	@ViewInject(R.id.phone_id_tv)		//电话号码
	private TextView phoneTv;

	/**
	 * Shop phone from the last successful load; null until then.
	 */
	private String shopPhone;

	@ViewInject(R.id.count_tv1)			//商品总数
	private TextView totalCountTv;

	@ViewInject(R.id.tprice_tv)			//商品金额
	private TextView goodsAmountTv;

	@ViewInject(R.id.sjprice_tv)		//订单金额
	private TextView totalPriceTv;

	@ViewInject(R.id.ordertimetv)		//订单时间
	private TextView orderTimeTv;

	@ViewInject(R.id.paytype_tv)		//支付方式
	private TextView payTypeTv;

	@ViewInject(R.id.btntvs1_tv2)		//倒计时label
	private TextView expireTipTv;

	@ViewInject(R.id.btntvs1_tv1)		//倒计时
	private TextView countdownTv;

	@ViewInject(R.id.paytype_rl)		//支付方式所在的RelativeLayout
	private RelativeLayout payTypeLayout;

	@ViewInject(R.id.qrs_listview)		//验证码列表
	private ListView voucherListView;
	/**
	 * Created on the first load that carries a group_info key and reused afterwards, receiving
	 * each new list through setGroupInfos.
	 */
	private VoucherAdapter voucherAdapter;

	@ViewInject(R.id.litime_ll)			//待付款时显示的LinearLayout
	private LinearLayout voucherLayout;

	@ViewInject(R.id.shipping_btnll)	//确认收货按钮所在的LinearLayout
	private LinearLayout shippingLayout;

	@ViewInject(R.id.upload_btn)		//付款
	private Button payBtn;

	/**
	 * Injected from the same view id as payBtn, so both fields refer to one button.
	 */
	@ViewInject(R.id.upload_btn)
	private Button uploadBtn;

	@ViewInject(R.id.topay_cancel)		//取消订单
	private Button payCancelBtn;

	@ViewInject(R.id.refund_btn)		//退款
	private Button refundBtn;

	@ViewInject(R.id.sure_btn)	//确认收货
	private Button confirmReceiptBtn;

	@ViewInject(R.id.loading_rl)		//加载过程中显示的layout
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.total_rl)			//点击跳转到商品详情的RelativeLayout
	private RelativeLayout totalLayout;
	
	@ViewInject(R.id.popuwin_bg)		//支付popupWindow的背景
	private View popupBg;

	/**
	 * Built lazily by payOrder and kept for the activity's life; onResume and onActivityResult
	 * forward to it only once it exists.
	 */
	private PayPopup payManager;

	/**
	 * Remaining time, read and then decremented by 1000 on each tick of countdownHandler; a
	 * negative value means the countdown has run out.
	 */
	private long countdownMillis;
	/**
	 * At most one Timer is kept: the load callback cancels any existing one before scheduling a
	 * new one, and onDestroy and the expiry branch cancel it too.
	 */
	private Timer countdownTimer;

	/**
	 * totalPrice and orderNo are filled by a successful load before updateActionButtons wires the
	 * buttons that read them, so they are set by the time pay or confirm-receipt runs.
	 */
	private String totalPrice;
	private String orderNo;
	private String goodsId;
	private String orderId;
	/**
	 * Set only when the isBig extra is exactly "1"; then gcs is read as a list of sub-orders and
	 * the goods of the first one are shown.
	 */
	private boolean isBigOrder;
	private JSONObject orderInfo;
	private DialogHelper dialogUtil = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tg_order_detail);
		// Fills the @ViewInject fields; initViews must run after this because it uses them at
		// once.
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		voucherListView.setFocusable(false);
		dialogUtil = new DialogHelper(this);
		//是否大订单
		orderId = getIntent().getStringExtra("orderId");
		// Any other value, including a missing extra, leaves the order treated as a normal one.
		if ("1".equals(getIntent().getStringExtra("isBig"))) {
			isBigOrder = true;
		} else {
			isBigOrder = false;
		}

		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//获取并显示订单信息
		loadOrderDetail(orderId);

		phoneIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone, including a tap before the first load finishes, gives a toast
				// instead of the call dialog.
				if (!TextUtils.isEmpty(shopPhone)) {
					dialPhone(shopPhone);
				} else {
					Toast.makeText(TGOrderDetailActivity.this, "该商家暂无电话号码", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Fetches the order by id and renders it; it is called again after confirming receipt, after a
	 * successful refund and from the retry layer, so its render steps run over views already
	 * filled by an earlier load.
	 */
	private void loadOrderDetail(String orderId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("order_id", orderId);
		HttpUtil.doGetAsync(this, ApiUrls.ORDER_VIEW_URL, params,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						showLoadError();
					}
					@Override
					public void onResponse2(String data) {
						// The loading layer is hidden before parsing, so it stays hidden when
						// result is not "0"; if parsing throws, the retry layer is shown instead.
						loadingLayout.setVisibility(View.INVISIBLE);
						Log.e("gww", "getOrderDetailInfo == " + data);
						try {
							orderInfo = JSON.parseObject(data);
							String reust = orderInfo.getString("result");
							if("0".equals(reust)) {
								loadingLayout.setVisibility(View.INVISIBLE);
								JSONObject info = orderInfo.getJSONObject("order_info");
								orderNo = info.getString("order_no");
								storeTv.setText(info.getString("store_name"));

								//-10是申请退款
								if(info.getInteger("order_state")== -10) {
									statusTv.setText("申请退款");
								} else {
									//根据返回的状态处理
									statusTv.setText(mapStatusText(info.getString("order_status")));
								}
								//goods
								JSONArray goodsArray = orderInfo.getJSONArray("gcs");
								// For a big order gcs holds one goods array per sub-order, so the
								// outer check guards the list of sub-orders and the inner one the
								// goods of the first.
								if (null != goodsArray && goodsArray.size() > 0) {
									if (isBigOrder) {	//大订单时取第一个子单的商品列表
										goodsArray = goodsArray.getJSONArray(0);
									}
									//只显示第一个商品的信息
									if (null != goodsArray && goodsArray.size() > 0) {
										// Only the first item's image, name, price, count and id
										// are shown, and its id drives the tap into
										// GoodsDetailActivity.
										ImageLoader.getInstance().displayImage(goodsArray.getJSONObject(0).getString("goods_img"), goodsPicImg);
										goodNameTv.setText(goodsArray.getJSONObject(0).getString("goods_name"));
										onePriceTv.setText(goodsArray.getJSONObject(0).getString("goods_price"));
										goodsId = goodsArray.getJSONObject(0).getString("goods_id");
										countTv.setText("x" + goodsArray.getJSONObject(0).getString("count"));
										//商品规格
										JSONArray specArray = goodsArray.getJSONObject(0).getJSONArray("gsps");
										// Example: gsps [{name:Color,val:Red},{name:Size,val:L}]
										// builds "Color:Red Size:L " with a trailing space; a
										// missing gsps gives an empty string.
										int specCount = specArray == null ? 0 : specArray.size();
										String spec = "";
										for (int i = 0 ; i < specCount ; i++) {
											JSONObject spcObject = specArray.getJSONObject(i);
											spec = spec + spcObject.getString("name") + ":" + spcObject.getString(
											"val") + " ";
										}
										specTv.setText(spec);
										totalLayout.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Exceptions from starting GoodsDetailActivity are
												// caught and dropped so the tap does not crash the
												// screen.
												try {
													Intent intent = new Intent(TGOrderDetailActivity.this,  GoodsDetailActivity.class);
													intent.putExtra("goodid", goodsId);
													startActivity(intent);
												} catch (Exception e) {
												}
											}
										});
									}
								}
								//特价活动商品且状态为10时显示倒计时
								if("1".equals(info.getString("isSpecialEventGoods")) && info.getInteger("order_state") == 10) {
									// Only special-event goods in state 10 get a countdown; the
									// start value is invalidTime minus doTime, each multiplied by
									// 100.
									countdownMillis = info.getLongValue("invalidTime") * 100 - info.getLongValue("doTime") * 100;
									if (countdownMillis >= 0) {
										// Cancelling first keeps a reload from leaving two timers
										// decrementing the same field.
										if (countdownTimer != null) {	//有timer，停掉
											countdownTimer.cancel();
											countdownTimer = null;
										}
										countdownTimer = new Timer();
										// Delay 0 makes the first tick show the full value at
										// once, then one tick every 1000 ms.
										countdownTimer.schedule(new RefreshTask(), 0, 1000);
									} else {	//倒计时的textview不展示
										expireTipTv.setVisibility(View.GONE);
									}
								} else {	//不需要倒计时
									expireTipTv.setVisibility(View.GONE);
								}
								//验证码
								List<GroupInfo> olstGroupInfo = parseGroupInfo(info);	//验证码信息的list
								// A response without group_info leaves the adapter and its earlier
								// list untouched.
								if (null != olstGroupInfo) {	//有验证信息的list
									if (voucherAdapter == null) {
										voucherAdapter = new VoucherAdapter(
										TGOrderDetailActivity.this, olstGroupInfo);
										voucherListView.setAdapter(voucherAdapter);
									} else {
										voucherAdapter.setGroupInfos(olstGroupInfo);
										voucherAdapter.notifyDataSetChanged();
									}
								}
								
								totalPrice = info.getString("total_price");
								// Passed on together with the same voucher list the adapter now
								// holds.
								int orderState = info.getInteger("order_state");
								updateActionButtons(orderState, olstGroupInfo);	//根据状态显示或隐藏按钮
								businessNameTv.setText(TextUtils.isEmpty(info.getString("bussinessName"))?"暂无信息":info.getString("bussinessName"));
								addrTv.setText(TextUtils.isEmpty(info.getString("bussinessAddress"))?"暂无信息":info.getString("bussinessAddress"));
								shopPhone = info.getString("bussinessTelephone");
								// Only hides; nothing here shows addrLine and phoneIcon again when
								// a later load has a phone.
								if (TextUtils.isEmpty(shopPhone)) {	//没有商家电话时隐藏拨号图标
									addrLine.setVisibility(View.GONE);
									phoneIcon.setVisibility(View.GONE);
								}
								orderIdTv.setText(info.getString("order_no"));
								String mobile = info.getString("mobile");		//联系电话
								// Values of six or more characters keep the first and last three,
								// so "12345678901" becomes "123******901"; shorter or empty values
								// leave phoneTv as it was.
								if (!TextUtils.isEmpty(mobile) && mobile.length() > 5) {
									phoneTv.setText(mobile.substring(0, 3) + "******" + mobile.substring(mobile.length() - 3));	//中间部分打码
								}
								orderTimeTv.setText(info.getString("add_time"));
								payTypeTv.setText(info.getString("payment"));
								totalCountTv.setText("商品总数: x" + info.getString("sum_count"));
								// Both amounts go through PriceFormatter with a "￥" prefix, while
								// the single item price above is shown as received.
								goodsAmountTv.setText("￥" + PriceFormatter.formatPrice(info.getString("goods_amount")));
								totalPriceTv.setText("￥" + PriceFormatter.formatPrice(info.getString("total_price")));
							}
						}catch (Exception e){
							Log.e("bay", e.toString());
							showLoadError();
						}
					}
				});
	}

	/**
	 * Returns null when group_info is absent and an empty list when it is an empty array; the load
	 * callback treats null as leaving the list alone, and updateActionButtons treats both as no
	 * voucher used.
	 */
	private List<GroupInfo> parseGroupInfo(JSONObject info) {
		List<GroupInfo> olstGroupInfo = new ArrayList<>();
		if(info.containsKey("group_info")) {
		JSONArray infoGroup = info.getJSONArray("group_info");
		int lenGroup = infoGroup.size();
		for (int i = 0; i < lenGroup ; i++) {
			GroupInfo groupInfo = new GroupInfo();
			JSONObject groupObj = infoGroup.getJSONObject(i);
			groupInfo.beginTime = groupObj.getString("beginTime");//对应开始使用时间
			groupInfo.content = groupObj.getString("content");	//二维码内容
			groupInfo.endTime = groupObj.getString("endTime");//对应使用结束时间
			// isGroupVerify 1 marks a used voucher and isExpired 1 an expired one; other values
			// count as neither in the adapter and in updateActionButtons.
			groupInfo.isGroupVerify = groupObj.getInteger("isGroupVerify");//1：使用过
			groupInfo.isExpired = groupObj.getInteger("isExpired");//1：过期
			groupInfo.verifyCode = groupObj.getString("verifyCode");//对应验证码信息的内容
			olstGroupInfo.add(groupInfo);
		}
		} else {
			olstGroupInfo = null;
		}
		return olstGroupInfo;
	}

	//简化订单状态文字
	private String mapStatusText(String orderState) {
		// Maps three full state texts to short forms; any other string, and null, passes through
		// unchanged.
		if ("已提交待付款".equals(orderState)) {
			return "待付款";
		} else if ("已付款待发货".equals(orderState)) {
			return "待发货";
		} else if ("已发货待收货".equals(orderState)) {
			return "待收货";
		} else  {
			return orderState;
		}
	}
    //取消订单
	private void cancelOrder(final String orderId) {

		// The cancel request is sent only from the confirm button's listener.
		String title = "确定要取消订单吗？";

		DialogHelper.showConfirmDialog(TGOrderDetailActivity.this, "提示", title,
				"确定", new DialogInterface.OnClickListener() {		//点击确定的功能
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> params = new HashMap<>();
						params.put("userId", UserUtil.getUserId(TGOrderDetailActivity.this));
						params.put("orderId", orderId);
						HttpUtil.doGetAsync(TGOrderDetailActivity.this, ApiUrls.ORDER_CANCEL_URL, params,
								new App.ResultCallback() {
							@Override
							public void onRequestFailed(Request request, IOException e) {
								// A failed request is only logged; the user sees no message.
								Log.d("gww","e.toString() == "+ e.toString());
							}

							@Override
							public void onResponse2(String data) {
								JSONObject jsonObj = JSON.parseObject(data);
								Log.d("gww","getOrderCount jsonObj == "+ jsonObj.toString());
								// On success the views are changed in place instead of reloading,
								// so a running countdown timer keeps ticking.
								if("0".equals(jsonObj.get("result").toString())) {
									Toast.makeText(TGOrderDetailActivity.this, "取消订单成功", Toast.LENGTH_LONG).show();
									shippingLayout.setVisibility(View.GONE);
									voucherLayout.setVisibility(View.GONE);
									refundBtn.setVisibility(View.GONE);
									statusTv.setText("订单已取消");
								} else {
									Toast.makeText(TGOrderDetailActivity.this, jsonObj.get("msg").toString(), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}, "不取消", null);

	}

	//确认收货
	private void confirmReceipt(final String orderId) {

		// orderNo is the value set by the last load, shown so the user can check which order they
		// confirm.
		String title = "你是否确认已经收到以下订单的货品？\n" + orderNo +
				"\n\n注意：如果你尚未收到货品请不要点击\"确认\"。大部分被骗案件都是由于提前确认付款被骗的，请谨慎操作！";

		DialogHelper.showConfirmDialog(TGOrderDetailActivity.this, "确认收货", title,
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> params = new HashMap<>();
						params.put("orderId", orderId);
						HttpUtil.doGetAsync(TGOrderDetailActivity.this, ApiUrls.CONFIRM_RECEIVE_URL, params,
								new App.ResultCallback() {
									@Override
									public void onRequestFailed(Request request, IOException e) {
										Log.d("gww","e.toString() == "+ e.toString());
										Toast.makeText(TGOrderDetailActivity.this,  "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onResponse2(String data) {
										JSONObject jsonObj = JSON.parseObject(data);
										Log.d("gww","getOrderCount jsonObj == "+ jsonObj.toString());
										if("0".equals(jsonObj.get("result").toString())) {
											Toast.makeText(TGOrderDetailActivity.this, "确认收货成功", Toast.LENGTH_LONG).show();
											// Shows the loading layer before reloading; the reload
											// callback hides it again.
											loadingLayout.setVisibility(View.VISIBLE);
											//重新加载订单信息
											loadOrderDetail(orderId);
										} else {
											Toast.makeText(TGOrderDetailActivity.this, jsonObj.get("msg").toString(), Toast.LENGTH_LONG).show();
										}
									}
								});
					}
				}, "取消", null);

	}

	//支付
	private void payOrder(final String orderId) {
		// Created on the first tap only, with the orderId, totalPrice and orderNo current then;
		// later taps reuse it and call show2.
		if (payManager == null) {
			payManager = new PayPopup(TGOrderDetailActivity.this, popupBg, dialogUtil, orderId, totalPrice, orderNo, true);
			payManager.setOrderType(1);
		}
		payManager.show2(popupBg);
	}

	/**
	 * Each case sets visibility only for the views it names; views it does not touch keep their
	 * state from the layout or an earlier load. State 40 only changes the status text, and any
	 * other value changes nothing.
	 */
	private void updateActionButtons(int orderState,  List<GroupInfo> olstGroupInfo) {
		switch (orderState) {
			case 10:
				payTypeLayout.setVisibility(View.GONE);
				refundBtn.setVisibility(View.GONE);
				shippingLayout.setVisibility(View.GONE);
				// The pay and cancel listeners are set again on every load in state 10, replacing
				// the previous ones.
				voucherLayout.setVisibility(View.VISIBLE);//付款，取消订单
				payBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						payOrder(orderId);
					}
				});
				payCancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder(orderId);
					}
				});
				break;

			case 20:
				// isAllUsed stays true only when no entry has isGroupVerify 1 (none is used), which
				// includes a null or empty list; then the refund button is shown. noUsedCount counts
				// the entries not used yet; 0 reads "已全部消费".
				boolean isAllUsed = true;
				int noUsedCount = 0;
				if (null != olstGroupInfo && olstGroupInfo.size() > 0) {
					isAllUsed = true;
					int lenGroupInfo = olstGroupInfo.size();
					// For example, flags [0,0,1,0] give noUsedCount 3 and isAllUsed false.
					for(int i = 0; i < lenGroupInfo; i++) {
						GroupInfo info = olstGroupInfo.get(i);
						if (info.isGroupVerify == 1) {
							isAllUsed = false;	//已使用了一个
						} else {
							noUsedCount++;	//=0说明都给消费了
						}
					}
				}
				if (noUsedCount == 0){
					statusTv.setText("已全部消费");
				} else {
					statusTv.setText(noUsedCount + "个未消费");
				}
				// When some voucher is used this case changes no visibility, so the buttons keep
				// their earlier state.
				if (isAllUsed) {
					voucherLayout.setVisibility(View.GONE);//退款
					shippingLayout.setVisibility(View.GONE);
					refundBtn.setVisibility(View.VISIBLE);
					refundBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(TGOrderDetailActivity.this, ReturnRefundActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("type", "1");
							// Request code 1 is what onActivityResult matches to reload after a
							// refund.
							startActivityForResult(intent, 1);
						}
					});
				}
				break;

			case 30:
				// Shows confirm-receipt and hides the pay and refund controls.
				shippingLayout.setVisibility(View.VISIBLE);
				voucherLayout.setVisibility(View.GONE);
				refundBtn.setVisibility(View.GONE);
				confirmReceiptBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmReceipt(orderId);
					}
				});
				break;

			case 40:
				statusTv.setText("已全部消费");
				break;
		}
	}

	//退款页面返回成功后刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回成功，重新拿数据刷新界面
		if (requestCode == 1 && resultCode == Activity.RESULT_OK ) {
			loadingLayout.setVisibility(View.VISIBLE);
			refundBtn.setVisibility(View.GONE);
			setResult(RESULT_OK);
			loadOrderDetail(orderId);
		}
		// Every result, including the refund one, is also forwarded to payManager once it exists.
		if (payManager != null) {	//交给支付弹窗处理结果
			payManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs on the Timer's background thread and only posts message 0, leaving all view work to
	 * countdownHandler.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			countdownHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's Looper and its view updates run there.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				// Shows the current value, then subtracts 1000 for the next tick. Example: 2500
				// shows 2500, 1500 and 500; the next tick sees -500, cancels the timer and sets
				// the cancelled state.
				if (countdownMillis >= 0) {
					countdownTv.setText(TimeUtils.formatMinutesSeconds(countdownMillis));
				} else {
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					// Expiry puts the screen in the same state as a successful cancel, without a
					// server call or reload.
					shippingLayout.setVisibility(View.GONE);
					voucherLayout.setVisibility(View.GONE);
					refundBtn.setVisibility(View.GONE);
					statusTv.setText("订单已取消");
				}
				countdownMillis = countdownMillis - 1000;
			}
		}
	};

	//验证码列表，每项展示有效期+二维码+验证码
	class VoucherAdapter extends BaseAdapter {
		private Context context;
		private List<GroupInfo> items = null;
		/**
		 * getView inflates through the enclosing activity rather than this context field; the
		 * one-argument constructor leaves it null.
		 */
		public VoucherAdapter(Context ctx, List<GroupInfo> items) {
			this.context = ctx;
			this.items = items;
		}
		public  VoucherAdapter(List<GroupInfo> items) {
			this.items = items;
		}
		public GroupInfo getGroupInfo(int position) {
			return items.get(position);
		}
		public List<GroupInfo> getGroupInfos() {
			return items;
		}
		public void setGroupInfos(List<GroupInfo> items) {
			this.items = items;
		}
		/**
		 * items must be non-null; the activity creates the adapter and calls setGroupInfos only
		 * with a non-null list.
		 */
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getGroupInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder stored as the view's tag, so the texts, the
			// QR image and usedIv's visibility are rewritten on each call.
			GroupInfo groupInfo = items.get(position);
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(TGOrderDetailActivity.this).inflate(R.layout.tgoderdetail_qrs_item, null);
				vh.maskView = convertView.findViewById(R.id.zhezhao);
				vh.dateTipTv = (TextView) convertView.findViewById(R.id.date_tip);
				vh.qrCodeIv = (ImageView) convertView.findViewById(R.id.qrcode_iv);
				vh.usedIv = (ImageView) convertView.findViewById(R.id.usered);
				vh.qrTipTv = (TextView) convertView.findViewById(R.id.qrtip_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.dateTipTv.setText("有效期：" + groupInfo.beginTime + "至" + groupInfo.endTime);
			// The QR image URL is QR_CODE_URL followed by the content string as received.
			ImageLoader.getInstance().displayImage(ApiUrls.QR_CODE_URL + groupInfo.content, vh.qrCodeIv);
			// Numbering starts at 1: position 0 reads "验证码1：" followed by its code.
			vh.qrTipTv.setText("验证码" + (position + 1) + "：" + groupInfo.verifyCode);
			// A voucher that is both used and expired shows the used badge, since that check comes
			// first.
			if (groupInfo.isGroupVerify == 1) {
				vh.usedIv.setVisibility(View.VISIBLE);
				vh.usedIv.setImageResource(R.drawable.htn_icon_use);
			} else if (groupInfo.isExpired == 1) {
				vh.usedIv.setVisibility(View.VISIBLE);
				vh.usedIv.setImageResource(R.drawable.htn_icon_overdue);
			} else {
				vh.usedIv.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHolder {
			View maskView;		//遮罩层
			TextView dateTipTv;	//有效期
			ImageView qrCodeIv;
			ImageView usedIv;	//已使用或已过期标记
			TextView qrTipTv;
		}
	}

	/**
	 * One voucher entry parsed from group_info; times and codes are kept as the server's strings.
	 */
	class GroupInfo {
		public String beginTime;
		public String endTime;
		public String content;
		public int isGroupVerify;
		public int isExpired;
		public String verifyCode;
	}

	/**
	 * Reuses the loading layer as an error and retry screen: the spinner is hidden and a tap
	 * reloads.
	 */
	private void showLoadError() {
		loadingLayout.setVisibility(View.VISIBLE);
		final TextView loadingTipTv = (TextView) loadingLayout.findViewById(R.id.loading_tip);
		final ProgressBar progressCtrl = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);

		progressCtrl.setVisibility(View.INVISIBLE);
		loadingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressCtrl.setVisibility(View.VISIBLE);
				loadingTipTv.setText("  Loading...");
				loadOrderDetail(orderId);
				// The listener removes itself after one tap so repeated taps during loading start
				// no extra requests; a new failure sets it again.
				loadingLayout.setOnClickListener(null);
			}
		});
		// The message depends on whether getNetworkType returns 2.
		loadingTipTv.setText(NetworkUtil.getNetworkType(this) == 2 ? "网络不给力哦，请检查网络连接.点击重试." : "连接服务器失败.点击重试..");
	}

	private void dialPhone(final String phone) {
		DialogHelper.showConfirmDialog(TGOrderDetailActivity.this, "提示", "确定要拨打商家电话吗?\n" + phone, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly rather than opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		}, "取消", null);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the Timer thread from posting ticks after the activity is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Asks the popup for the payment result each time the activity returns to the foreground,
		// once a popup has been built.
		if (payManager != null) {
			payManager.checkPayResult();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
