/*
 * Runs the cart checkout screen. onCreate picks a request URL from intent extras and starts
 * Ansy_LoadData, which fetches the settlement data off the main thread and parses addresses,
 * coupons, gift cards and per-store delivery options; it then builds the goods adapter and renders
 * coupon rows. refreshTotal turns the coupon, kouling, gift card and coin selections into the
 * payable amount and is re-run after each toggle. submitOrder encodes the per-store choices and
 * coupon maps into form fields, posts them, and opens a payment popup or a result screen. Coupon
 * state lives in static fields shared by every instance and is rebuilt on each load.
 */
package com.privomex.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.AccountAddrsEntity;
import com.privomex.gangwanapp.entity.AccountGiftEntity;
import com.privomex.gangwanapp.entity.AccountStoreEntity;
import com.privomex.gangwanapp.entity.BaseEntity;
import com.privomex.gangwanapp.entity.GoodsDeliveryTypeEntity;
import com.privomex.gangwanapp.entity.GoodsZTInfoEntity;
import com.privomex.gangwanapp.entity.SelectBillEntity;
import com.privomex.gangwanapp.entity.YHQEntity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.pay.PayPopup;
import com.privomex.pay.PayResultView;
import com.privomex.setting.AddShippingAddressActivity;
import com.privomex.setting.DeliveryAddressActivity;
import com.privomex.usercenter.AddCartCouponsActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 购物车结算
 *
 */
public class GoodsAccountActivity  extends Activity implements View.OnClickListener {

	public static final int SELECTED_FLAG = 1,NOT_SELECTED_FLAG = 0, NO_SELECTION = -1;
	private DialogHelper loadingDialog = null;
	/**
	 * selfAddressStr comes from the intent and is only forwarded on the load request.
	 * selfAddressSelection is overwritten by the server's selfAddressStr on each load and decides
	 * between pickup and delivery mode. When pickup mode is off, submitOrder clears it and
	 * rebuilds it. onCreate turns an empty orderModel into an empty string.
	 */
	private String selfAddressStr = "",selfAddressSelection = "", orderModel;
	/**
	 * Sum of each store's sc_totalprice. It is reset on every load and only accumulated in
	 * delivery mode, so self-pickup loads leave it at zero.
	 */
	private float totalSalePrice = 0f;
	private float couponTotal = 0f;
	/**
	 * Set during load when any store's specialStore is "1". It shows the ID-card section and makes
	 * the submit click require a valid ID number.
	 */
	boolean hasSpecialStore = false;//是否跨境商品
	/**
	 * Filled from the selected gift card when the order is submitted, and set to an empty string
	 * when the gift card box is unchecked. It is sent as giftCardHistory_id.
	 */
	private String giftCardHistoryId="";
	/**
	 * Number of coupons across all coupon arrays in the last response, counted before empty arrays
	 * are skipped. It is shown as the available-coupon tip.
	 */
	private int couponCount = 0;// 可用优惠券数量
	/**
	 * Read from the isztimme extra. A value of 1 makes each store's delivery query use pageType
	 * immediate, and any non-zero value is passed to the goods adapter as a flag.
	 */
	private int isZtTime = 0;//是否即时提

	/**
	 * Per special-event subtotal after full-cut and kouling deductions, keyed by event id. It is
	 * static, so every instance shares it. computeSpecialEventPrices clears and rebuilds it, and
	 * renderCouponList sums it as the base for the discount coupon.
	 */
	public static HashMap<String,Float> specialEventPrices = new HashMap<>();
	/**
	 * Per-event coupons grouped by store. The outer key is the store's sc_id; the inner key is the
	 * event id of the first coupon in a coupon array. The matching index maps store that coupon's
	 * running position from parseCoupons. The cross maps use the comma-joined specialEventIds
	 * string as the inner key.
	 */
	public static ConcurrentHashMap<String,ConcurrentHashMap<String,YHQEntity>> storeCouponsBySpecialEvent = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String,ConcurrentHashMap<String,Integer>> storeCouponIndexBySpecialEvent = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String,ConcurrentHashMap<String,YHQEntity>> crossCouponsBySpecialEvent = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String,ConcurrentHashMap<String,Integer>> crossCouponIndexBySpecialEvent = new ConcurrentHashMap<>();

	/**
	 * The three platform-wide coupons start as empty objects, but parseCoupons and activateKouling
	 * set them to null. renderCouponList and submitOrder skip a null coupon, so null means no
	 * coupon of that kind.
	 */
	public static YHQEntity platformCoupon = new YHQEntity();//平台通用优惠券
	public static int platformCouponIndex = 0;

	public static YHQEntity freeShippingCoupon = new YHQEntity();//免运费优惠券
	public static int freeShippingCouponIndex = 0;

	public static YHQEntity discountCoupon = new YHQEntity();//打折优惠券
	public static int discountCouponIndex = 0;

	/**
	 * 每个商店的发货/自提的选项
	 */
	private HashMap<Integer, List<BaseEntity>> deliveryOptionsByStore;
	private List<String> storeIds;
	/**
	 * True when the load response carried a non-empty selfAddressStr. In that case each store gets
	 * one zero-price option, and submitOrder sends dispatch price 0 with an empty way for every
	 * store.
	 */
	private boolean useSelfAddress;//是否启用自提功能
	/***
	 * 收货人信息
	 */
	@ViewInject(R.id.name_tv)
	private TextView nameText;
	@ViewInject(R.id.phone)
	private TextView phoneText;
	@ViewInject(R.id.address)
	private TextView addressText;
	/**
	 * 适用于自提 ,跨境
	 */
	@ViewInject(R.id.sfz_stor_name)
	private TextView storeNameText;//提货点
	@ViewInject(R.id.sfz_rl)
	private RelativeLayout idCardLayout;//身份证号
	@ViewInject(R.id.cardId_tv)
	private EditText cardIdEdit;
	/**
	 * Once the number passes validation, shows the entered ID masked as its first six characters,
	 * six asterisks and its last two characters.
	 */
	@ViewInject(R.id.sfzh_ed_tv)
	private TextView idCardMaskText;
	/**
	 * idCardFilledLayout and idCardEmptyLayout swap visibility after a valid ID is entered. The
	 * filled layout's window token is also used to hide the keyboard.
	 */
	@ViewInject(R.id.sfz_ed_ll)
	private LinearLayout idCardFilledLayout;//身份证信息
	@ViewInject(R.id.sfz_un_ll)
	private LinearLayout idCardEmptyLayout;

	/**
	 * 商品列表
	 */
	@ViewInject(R.id.goods_listview)
	private ListView goodsListView;
	/**
	 * Replaced with a new adapter on each successful load. refreshTotal, submitOrder and the
	 * free-shipping coupon row read it without a null check, so they must only run after a load
	 * has built it.
	 */
	private GoodsAccountAdapter goodsAdapter;
	@ViewInject(R.id.line2)
	private View dividerLine;
	/**
	 * 优惠券
	 */
	@ViewInject(R.id.youhuiquan_ll)
	private RelativeLayout youhuiquanLayout;
	/**
	 * 收货地址
	 */
	@ViewInject(R.id.adr_ll)
	private LinearLayout adrLayout;
	@ViewInject(R.id.upload_btn)//保存信息/提交订单
	private Button uploadButton;
	/**
	 * 支付控制器
	 */
	private PayPopup payController;
	/**
	 * Passed to PayPopup as the view the popup is shown against.
	 */
	@ViewInject(R.id.popuwin_bg)
	private View popupBackground;
	/**
	 * 计时
	 */
	@ViewInject(R.id.time)
	private TextView countdownText;
	/**
	 * Ticks once a second while a special-event settlement window is open. It is cancelled on
	 * expiry, on a successful submit and in onDestroy.
	 */
	private Timer countdownTimer;// 计时器
	/**
	 * Milliseconds left in the settlement window. Each tick lowers it by 1000 on the handler's
	 * thread, and the first negative value triggers the expiry dialog.
	 */
	private long remainingMillis;// 剩余毫秒
	/**
	 * 口令兑换
	 */
	@ViewInject(R.id.kouling_toll)
	private LinearLayout koulingLayout;
	/**
	 * 优惠券
	 */
	@ViewInject(R.id.yhq_list)
	private LinearLayout yhqListLayout;
	@ViewInject(R.id.yhq_tip)
	private TextView yhqTipText;
	@ViewInject(R.id.yhq22_tip)
	private TextView yhq22TipText;
	/**
	 * 最终金额
	 */
	@ViewInject(R.id.yfjine_tv)
	private TextView payableText;//应付金额
	@ViewInject(R.id.youhuiquan_checkbox)
	private CheckBox youhuiquanCheckbox;

	/**
	 * 礼品卡
	 */
	@ViewInject(R.id.lpk_checkbox)
	private CheckBox lpkCheckbox;
	@ViewInject(R.id.lpk_listview)
	private ListView lpkListView;
	@ViewInject(R.id.lpk_tip)
	private TextView lpkTipText;
	@ViewInject(R.id.lpk_price)
	private TextView lpkPriceText;// 最新价格

	/**
	 * Created only when the response lists at least one gift card, so while it exists its list is
	 * non-empty. Until then getGiftCardValue returns 0.
	 */
	private GiftCardAdapter giftAdapter;
	@ViewInject(R.id.scrollview_goodsaccount)
	private ScrollView scrollView;
	/**
	 * 订单优惠金额
	 */
	@ViewInject(R.id.yhyjs_tv)
	private TextView totalPriceText;
	/*** 航币 ***/
	@ViewInject(R.id.hangbiye_description)
	private TextView coinHintText;// 航币描述内容
	@ViewInject(R.id.hangbiye_ll)
	private LinearLayout hangbiLayout;
	@ViewInject(R.id.hangbi_checkbox)
	private CheckBox hangbiCheckbox;
	@ViewInject(R.id.hangbiye_tv)
	private TextView hangbiText;//航币金额
	/**
	 * Payable after coupon, kouling and gift card deductions but before coins. HangbiDialog
	 * converts it into the coin limit.
	 */
	private float payableAmount; //实际支付金额

	/**
	 * 口令激活
	 */
	@ViewInject(R.id.kouling_input)
	private EditText koulingInput;
	@ViewInject(R.id.kljihuo_tv)
	private TextView koulingActivateText;
	@ViewInject(R.id.kouling_cb)
	private CheckBox koulingCheckbox;
	/**
	 * 结算得到结果
	 */
	private String storeCartParam,targetUrl;
	private String requestUrl;
	/**
	 * When the cart extra is present, requestMode is 1 and the load sends the cart parameters.
	 * With only targetUrl it is 0 and the URL is requested bare. If neither extra is set,
	 * requestUrl stays null.
	 */
	private int requestMode;//1使用购物车请求，0使用传递的URL
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;
	/**
	 * Parsed body of the last load. It is assigned on the background thread and read by
	 * activateKouling, submitOrder and the coupon screen. While it is null, submit and the coupon
	 * screen do nothing.
	 */
	private JSONObject resultJson ;
	/**
	 * Address and area ids sent with the order and with the delivery-fee queries. They come from
	 * the default address on loads whose resultCode is not 1, or from the address picker result.
	 */
	private String addrId , areaId;
	/**
	 * 开始加载
	 * @param resultCode
	 */
	public void loadData(int resultCode){
		// Each call starts a new task without cancelling earlier ones. resultCode 1 tells the task
		// to keep the current address ids and labels instead of picking the default again.
		new Ansy_LoadData().execute(resultCode);
	}
	public void setGoodsAdapter(GoodsAccountAdapter goodsAdapter){
		this.goodsAdapter = goodsAdapter;
	}
	/**
	 * Returns the face value of the selected gift card, or 0 before any card list exists. Example:
	 * with cards worth 50 and 100 and the second one tapped, it returns 100.
	 */
	public float getGiftCardValue(){
		float price = 0.0f;
		if(giftAdapter!=null){
			price = giftAdapter.getGifts().get(giftAdapter.getSelectedIndex()).getGiftCardPosition();
		}
		return price;
	}
	public GoodsAccountAdapter getGoodsAdapter(){
		return goodsAdapter;
	}
	/**
	 * @param addresses
	 */
	private void showAddressInfo(List<AccountAddrsEntity> addresses){
		// Fills the receiver labels from an address whose addr_type is "1". If several qualify,
		// the last one wins; if none does, the labels keep their previous text.
		if(addresses != null && addresses.size() > 0 ){
			for(AccountAddrsEntity entity : addresses){
				if("1".equals(entity.getAddr_type())){
					nameText.setText(entity.getAddr_name());
					phoneText.setText(entity.getAddr_mobile());
					addressText.setText(entity.getAddr_value());
				}

			}
		}
	}
	/*
	 * 收货地址信息
	 * */
	private void pickDefaultAddress(List<AccountAddrsEntity> addresses){
		// Takes the ids from the first address with addr_type "1". Without such an address, addrId
		// and areaId keep their previous values, which are null on a first load. It runs on the
		// background thread before the delivery queries that need areaId.
		AccountAddrsEntity entity = null;
		for(int i = 0;i<addresses.size();i++){
			entity = addresses.get(i);
			if("1".equals(entity.getAddr_type())){
				addrId = entity.getAddr_id();
				areaId = entity.getArea_id();
				break;
			}
		}
	}
	/**
	 * Keys run from 0 to size-1 so they match store positions in the result array. The delivery
	 * loops call get(j).add(...) and need every key to exist.
	 */
	private void initDeliveryLists(int size) {
		for (int i = 0; i < size; i++) {
			deliveryOptionsByStore.put(i,
					new ArrayList<BaseEntity>());
		}

	}
	/**
	 * Only a non-empty list creates the adapter and the checkbox listener; the price label's click
	 * handler is attached either way. Checking the box shows the list and the selected card's
	 * deduction, and unchecking hides it and restores the activate label. Both paths refresh the
	 * total.
	 */
	private void setupGiftCards(List<AccountGiftEntity> gifts){
		if(gifts!=null&&gifts.size()>0){
			giftAdapter = new GiftCardAdapter(gifts);
			lpkListView.setAdapter(giftAdapter);
			lpkTipText.setText("可用礼品卡"+gifts.size()+"张");
			lpkPriceText.setText("激活");
			lpkCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 礼品卡
					if(lpkCheckbox.isChecked()){
						lpkListView.setVisibility(View.VISIBLE);
						if(giftAdapter != null){
							AccountGiftEntity accountGiftEntity = giftAdapter.getGifts().get(giftAdapter.getSelectedIndex());
							lpkPriceText.setText("-￥"+accountGiftEntity.getGiftCardPosition());
						}else{
							lpkPriceText.setText("激活");
						}
					}else{
						lpkListView.setVisibility(View.GONE);
						lpkPriceText.setText("激活");
					}
					refreshTotal();
				}
			});
		}

		//跳转到礼品卡添加页面
		lpkPriceText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The label text doubles as state. It reads the activate label only when no
				// deduction is displayed, so tapping a shown amount does nothing.
				if(!"激活".equals(lpkPriceText.getText())){
					return;
				}
				Intent intent = new Intent(GoodsAccountActivity.this,AddCartCouponsActivity.class);
				intent.putExtra(AddCartCouponsActivity.PAGE_KEY, 1);
				// onActivityResult handles request code 3 with a full reload, so a newly added
				// card appears in the list.
				startActivityForResult(intent, 3);
			}
		});
	}

	/*************************优惠券 start*******************************/
	/*计算各个专场的优惠后金额*/
	private void computeSpecialEventPrices(JSONArray resultArray){
		// Builds specialEventPrices in four passes over the stores: raw subtotals, single-event
		// full cuts, cross-event full cuts, then the kouling full discount when its box is
		// checked. Any exception, such as an absent array read as null, silently ends the
		// remaining passes and leaves the map partly built.
		try {
			specialEventPrices.clear();
			JSONObject jsonObject;
			JSONObject jsonObject2;
			int size = resultArray.size();
			// Pass one adds gc_price times goods_amount per specialEvent_id. Example: items at
			// 10.5 x 2 and 4 x 1 in one event give 25. The inner catch skips an item whose values
			// do not parse.
			for(int i = 0;i<size;i++){
				jsonObject = resultArray.getJSONObject(i);
				JSONArray jArray = jsonObject.getJSONArray("gc_info");
				int countT = jArray.size();
				for(int j = 0;j<countT;j++){
					jsonObject2 = jArray.getJSONObject(j);
					try {
						Float gc_price = Float.valueOf(jsonObject2.getString("gc_price"));
						int goods_amount = Integer.valueOf(jsonObject2.getString("goods_amount"));
						String specialEvent_id = jsonObject2.getString("specialEvent_id");	//专场
						Float tempSum = specialEventPrices.get(specialEvent_id);
						if(tempSum==null){
							specialEventPrices.put(specialEvent_id, PriceFormatter.multiply(gc_price,goods_amount));
						}else{
							specialEventPrices.put(specialEvent_id, PriceFormatter.add(tempSum, PriceFormatter.multiply(gc_price, goods_amount)));
						}
					} catch (Exception e) {
					}
				}
			}
			// Pass two: when an event's goodsTotalSalePrice reaches fullCutPrice, its subtotal is
			// replaced by goodsTotalSalePrice minus cutPrice. Example: total 25, threshold 20 and
			// cut 5 give 20. Below the threshold, the pass-one value stays.
			for(int i = 0;i<size;i++){
				//单笔满足的返点商品金额总计
				jsonObject = resultArray.getJSONObject(i);
				JSONArray jArray = jsonObject.getJSONArray("fullCutArray2SpecialEvent");//单笔商品优惠券
				int countT = jArray.size();
				for(int j = 0;j<countT;j++){
					jsonObject2 = jArray.getJSONObject(j);
					float goodsTotalSalePrice = jsonObject2.getFloat("goodsTotalSalePrice");//单笔商品金额
					float fullCutPrice = jsonObject2.getFloat("fullCutPrice");//触发金额
					float cutPrice = jsonObject2.getFloat("cutPrice");//优惠金额
					String specialEvent_id = jsonObject2.getString("se_id");//专场
					Float tempSum = specialEventPrices.get(specialEvent_id);
					if(goodsTotalSalePrice>=fullCutPrice){
						specialEventPrices.put(specialEvent_id, PriceFormatter.subtract(goodsTotalSalePrice,cutPrice));
					}
				}
			}
			// Pass three spreads a cross-event cut over the listed events by each event's share of
			// the qualifying total, rounded to two places. Example: events at 60 and 40 with total
			// 100 and cut 10 get shares 0.6 and 0.4 and become 54 and 36. Ids absent from the map
			// are skipped.
			for(int i = 0;i<size;i++){
				//单笔满足的返点商品金额总计
				jsonObject = resultArray.getJSONObject(i);
				JSONArray jArray = jsonObject.getJSONArray("fullCutArray2CrossSpecialEvent");//单笔商品优惠券
				int countT = jArray.size();
				for(int j = 0;j<countT;j++){
					jsonObject2 = jArray.getJSONObject(j);
					float goodsTotalSalePrice = jsonObject2.getFloat("goodsTotalSalePrice");//单笔商品金额
					float fullCutPrice = jsonObject2.getFloat("fullCutPrice");//触发金额
					float cutPrice = jsonObject2.getFloat("cutPrice");//优惠金额
					String specialEvent_ids = jsonObject2.getString("specialEventIds");//专场
					if(goodsTotalSalePrice>=fullCutPrice){
						String[] tempArray = specialEvent_ids.split(",");
						for(int k = 0;k < tempArray.length;k++){
							Float tempSum = specialEventPrices.get(tempArray[k]);
							if(tempSum == null){
								continue;
							}
							Float sprice = PriceFormatter.divide(tempSum, goodsTotalSalePrice, 2);
							Float price = PriceFormatter.subtract(tempSum,PriceFormatter.multiply(cutPrice,sprice)  );
							specialEventPrices.put(tempArray[k], price);
						}

					}
				}
			}
			//口令满额折扣
			if(koulingCheckbox.isChecked()){
				// Pass four runs only with the kouling box checked and restarts
				// koulingDiscountTotal at zero. discount is read in tenths, so the deduction is
				// goodsTotalSalePrice x 0.1 x (10 - discount); a total of 200 at 8.5 gives 30.
				// Each deduction is added to koulingDiscountTotal and spread over the listed
				// events as in pass three.
				koulingDiscountTotal = 0f;
				for(int i = 0;i<size;i++){
					//单笔满足的返点商品金额总计
					jsonObject = resultArray.getJSONObject(i);
					JSONArray jArray = jsonObject.getJSONArray("fullDiscountArray2CrossSpecialEvent");//单笔商品优惠券
					int countT = jArray.size();
					for(int j = 0;j<countT;j++){
						jsonObject2 = jArray.getJSONObject(j);
						float goodsTotalSalePrice = jsonObject2.getFloat("goodsTotalSalePrice");//单笔商品金额
						float fullCutPrice = jsonObject2.getFloat("fullPrice");//触发金额
						float cutPrice = jsonObject2.getFloat("discount");//折扣
						String specialEvent_ids = jsonObject2.getString("specialEventIds");//专场
						if(goodsTotalSalePrice>=fullCutPrice){
							String[] tempArray = specialEvent_ids.split(",");
							float priceT = PriceFormatter.multiply(goodsTotalSalePrice,PriceFormatter.multiply(0.1f,PriceFormatter.subtract(10f,cutPrice)));
							koulingDiscountTotal = PriceFormatter.add(koulingDiscountTotal,priceT);
							for(int k = 0;k < tempArray.length;k++){
								Float tempSum = specialEventPrices.get(tempArray[k]);
								if(tempSum == null){
									continue;
								}
								Float sprice = PriceFormatter.divide(tempSum, goodsTotalSalePrice, 2);
								Float price = PriceFormatter.subtract(tempSum,PriceFormatter.multiply(priceT,sprice)  );
								specialEventPrices.put(tempArray[k], price);
							}

						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 解析优惠券数据
	 * @param resultArray
	 * @param allCouponsArray
	 */
	private void parseCoupons(JSONArray resultArray,JSONArray allCouponsArray,JSONObject allCoupons) {
		// Rebuilds the coupon maps and counters from the response, starting from cleared maps,
		// null platform coupons and zero indexes. index is a running position over the coupon
		// arrays in a fixed order: for each store its event arrays, then its cross arrays,
		// followed by the publish, free-shipping and discount arrays.
		storeCouponsBySpecialEvent.clear();
		storeCouponIndexBySpecialEvent.clear();
		crossCouponsBySpecialEvent.clear();
		crossCouponIndexBySpecialEvent.clear();
		platformCoupon = null;
		platformCouponIndex = 0;
		freeShippingCoupon = null;
		freeShippingCouponIndex = 0;
		discountCoupon = null;
		discountCouponIndex = 0;
		couponCount = 0;
		int index = 0;

		for(int i = 0,size = resultArray.size();i<size;i++){
			YHQEntity couponEntity;
			String sc_id = resultArray.getJSONObject(i).getString("sc_id");
			ConcurrentHashMap<String,YHQEntity> couponEntityList = new ConcurrentHashMap<String,YHQEntity>();
			ConcurrentHashMap<String,Integer> couponEntityIndexList = new ConcurrentHashMap<String,Integer>();
			JSONArray tempArray = resultArray.getJSONObject(i).getJSONArray("couponInfoArray2SpecialEvent");
			// Each non-empty array contributes its first coupon, stored with the next position,
			// and index then skips past the rest of that array. Example: arrays of 3 and then 2
			// coupons get positions 1 and 5, leaving index at 7.
			for(int k = 0,sizeK = tempArray.size();k<sizeK;k++){
				JSONArray couponArr = tempArray.getJSONObject(k).getJSONArray("couponInfoArray");
				couponCount+=couponArr.size();
				if(couponArr == null || couponArr.size() <=0){
					continue;
				}
				index++;
				couponEntity = new YHQEntity();
				couponEntity.specialEvent_id = couponArr.getJSONObject(0).getString("specialEvent_id");
				couponEntity.couponinfo_id = couponArr.getJSONObject(0).getString("couponinfo_id");
				couponEntity.amount = couponArr.getJSONObject(0).getFloat("coupon_order_amount");
				couponEntity.price = couponArr.getJSONObject(0).getFloat("couponinfo_price");
				couponEntity.couponinfo_name = couponArr.getJSONObject(0).getString("couponinfo_name");
				couponEntityList.put(couponEntity.specialEvent_id,couponEntity);
				couponEntityIndexList.put(couponEntity.specialEvent_id,index);
				index+=couponArr.size();
			}
			storeCouponsBySpecialEvent.put(sc_id, couponEntityList);
			storeCouponIndexBySpecialEvent.put(sc_id, couponEntityIndexList);

			ConcurrentHashMap<String,YHQEntity> couponEntityList2 = new ConcurrentHashMap<String,YHQEntity>();
			ConcurrentHashMap<String,Integer> couponEntityIndexList2 = new ConcurrentHashMap<String,Integer>();
			JSONArray tempArray2 = resultArray.getJSONObject(i).getJSONArray("couponInfoArray_publish_cross_s");
			for(int k = 0,sizeK2 = tempArray2.size();k<sizeK2;k++){
				// Here the list holds coupon arrays directly, and the inner key is the coupon's
				// comma-joined specialEventIds.
				JSONArray couponArr = tempArray2.getJSONArray(k);
				couponCount+=couponArr.size();
				if(couponArr == null || couponArr.size() <=0){
					continue;
				}
				index++;
				couponEntity = new YHQEntity();
				couponEntity.specialEvent_id = couponArr.getJSONObject(0).getString("specialEventIds");
				couponEntity.couponinfo_id = couponArr.getJSONObject(0).getString("couponinfo_id");
				couponEntity.amount = couponArr.getJSONObject(0).getFloat("coupon_order_amount");
				couponEntity.price = couponArr.getJSONObject(0).getFloat("couponinfo_price");
				couponEntity.couponinfo_name = couponArr.getJSONObject(0).getString("couponinfo_name");
				couponEntityList2.put(couponEntity.specialEvent_id,couponEntity);
				couponEntityIndexList2.put(couponEntity.specialEvent_id,index);
				index+=couponArr.size();
			}
			crossCouponsBySpecialEvent.put(sc_id, couponEntityList2);
			crossCouponIndexBySpecialEvent.put(sc_id, couponEntityIndexList2);
		}
		//用集团通用的优惠券
		couponCount+=allCouponsArray.size();
		// The platform coupon keeps only the first coupon of CouponInfo_publish, while couponCount
		// adds the full array size.
		if( allCouponsArray!=null && allCouponsArray.size()>0){
			if(platformCoupon==null){
				platformCoupon=new YHQEntity();
			}
			index++;
			platformCoupon.couponinfo_id = allCouponsArray.getJSONObject(0).getString("couponinfo_id");
			platformCoupon.amount = allCouponsArray.getJSONObject(0).getFloat("coupon_order_amount");
			platformCoupon.price = allCouponsArray.getJSONObject(0).getFloat("couponinfo_price");
			platformCoupon.couponinfo_name = allCouponsArray.getJSONObject(0).getString("couponinfo_name");
			platformCouponIndex = index;
			index+=allCouponsArray.size();
		}

		// The free-shipping and discount arrays are read from the top-level response object, not
		// from a store entry.
		JSONArray allCouponsArray2 = allCoupons.getJSONArray("couponInfoArray_freeShipping");
		couponCount+=allCouponsArray2.size();
		if( allCouponsArray2!=null && allCouponsArray2.size()>0){
			if(freeShippingCoupon==null){
				freeShippingCoupon=new YHQEntity();
			}
			index++;
			freeShippingCoupon.couponinfo_id = allCouponsArray2.getJSONObject(0).getString("couponinfo_id");
			freeShippingCoupon.amount = allCouponsArray2.getJSONObject(0).getFloat("coupon_order_amount");
			freeShippingCoupon.price = allCouponsArray2.getJSONObject(0).getFloat("couponinfo_price");
			freeShippingCoupon.couponinfo_name = allCouponsArray2.getJSONObject(0).getString("couponinfo_name");
			freeShippingCouponIndex = index;
			index+=allCouponsArray2.size();
		}

		allCouponsArray2 = allCoupons.getJSONArray("couponInfoArray_discount");
		couponCount+=allCouponsArray2.size();
		if( allCouponsArray2!=null && allCouponsArray2.size()>0){
			if(discountCoupon==null){
				discountCoupon=new YHQEntity();
			}
			index++;
			discountCoupon.couponinfo_id = allCouponsArray2.getJSONObject(0).getString("couponinfo_id");
			discountCoupon.amount = allCouponsArray2.getJSONObject(0).getFloat("coupon_order_amount");
			discountCoupon.price = allCouponsArray2.getJSONObject(0).getFloat("couponinfo_price");
			discountCoupon.couponinfo_name = allCouponsArray2.getJSONObject(0).getString("couponinfo_name");
			// Only the discount coupon records discount, which renderCouponList later reads as a
			// rate in tenths.
			discountCoupon.discount = allCouponsArray2.getJSONObject(0).getFloat("discount");
			discountCouponIndex = index;
			index+=allCouponsArray2.size();
		}

		float singeCouponTotal = 0f;
		Iterator<Entry<String,ConcurrentHashMap<String,YHQEntity>>> iterator =  storeCouponsBySpecialEvent.entrySet().iterator();
		Entry<String,ConcurrentHashMap<String,YHQEntity>> entry;
		while(iterator.hasNext()){
			entry = iterator.next();
			Iterator<Entry<String,YHQEntity>> iterator2 = entry.getValue().entrySet().iterator();
			Entry<String,YHQEntity> entry2;
			while (iterator2.hasNext()) {
				entry2 =  iterator2.next();
				singeCouponTotal = singeCouponTotal + entry2.getValue().price;
			}
		}

		float singeCouponTotal2 = 0f;
		iterator =  crossCouponsBySpecialEvent.entrySet().iterator();
		while(iterator.hasNext()){
			entry = iterator.next();
			Iterator<Entry<String,YHQEntity>> iterator2 = entry.getValue().entrySet().iterator();
			Entry<String,YHQEntity> entry2;
			while (iterator2.hasNext()) {
				entry2 =  iterator2.next();
				singeCouponTotal2 = singeCouponTotal2 + entry2.getValue().price;
			}
		}
		// From here on, every inner entry of both store maps is removed and the three platform
		// coupons are nulled again. The maps end with each sc_id mapped to an empty map, while
		// couponCount keeps the totals counted above. ConcurrentHashMap iterators allow removal
		// during iteration.
		Iterator<Entry<String,ConcurrentHashMap<String,YHQEntity>>> cross_iterator =  crossCouponsBySpecialEvent.entrySet().iterator();
		Entry<String,ConcurrentHashMap<String,YHQEntity>> cross_entry;
		while(cross_iterator.hasNext()){
			cross_entry  = cross_iterator.next();
			Iterator<Entry<String,YHQEntity>> cross_iterator2 = cross_entry.getValue().entrySet().iterator();
			Entry<String,YHQEntity> cross_entry2;
			while (cross_iterator2.hasNext()) {
				cross_entry2 =  cross_iterator2.next();
				String key = cross_entry2.getKey();
				crossCouponsBySpecialEvent.get(cross_entry.getKey()).remove(key);
				crossCouponIndexBySpecialEvent.get( cross_entry.getKey()).remove(key);
			}
		}

		platformCoupon = null;
		platformCouponIndex = 0;
		freeShippingCoupon = null;
		freeShippingCouponIndex = 0;
		discountCoupon = null;
		discountCouponIndex = 0;

		iterator =  storeCouponsBySpecialEvent.entrySet().iterator();
		while(iterator.hasNext()){
			entry = iterator.next();
			Iterator<Entry<String,YHQEntity>> iterator2 = entry.getValue().entrySet().iterator();
			Entry<String,YHQEntity> entry2;
			while (iterator2.hasNext()) {
				entry2 =  iterator2.next();
				String key = entry2.getKey();
				storeCouponsBySpecialEvent.get(entry.getKey()).remove(key);
				storeCouponIndexBySpecialEvent.get( entry.getKey()).remove(key);
			}
		}

		cross_iterator =  crossCouponsBySpecialEvent.entrySet().iterator();
		while(cross_iterator.hasNext()){
			cross_entry  = cross_iterator.next();
			Iterator<Entry<String,YHQEntity>> cross_iterator2 = cross_entry.getValue().entrySet().iterator();
			Entry<String,YHQEntity> cross_entry2;
			while (cross_iterator2.hasNext()) {
				cross_entry2 =  cross_iterator2.next();
				String key = cross_entry2.getKey();
				crossCouponsBySpecialEvent.get(cross_entry.getKey()).remove(key);
				crossCouponIndexBySpecialEvent.get( cross_entry.getKey()).remove(key);
			}
		}

		// Replaces any earlier listener on each load. Toggling the coupon box only recomputes
		// totals, which adds or drops yhqTotal.
		youhuiquanCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshTotal();
			}
		});
	}

	/**
	 * 渲染优惠列表
	 */
	private void renderCouponList(final int  changeState) {
		// Rebuilds the coupon rows from the static maps and platform coupons, sums their
		// deductions into yhqTotal, and counts rows for the used-coupon label. changeState 0 comes
		// from a load; 1 comes from kouling activation or the coupon screen. In both branches the
		// box ends checked exactly when at least one row was counted, and refreshTotal then runs.
		yhqListLayout.removeAllViews();
		RelativeLayout row;
		YHQEntity couponEntity;
		TextView numText,titleText;
		yhqTotal = 0f;
		int index = 0;
		Iterator<Entry<String,ConcurrentHashMap<String,YHQEntity>>> iterator =  storeCouponsBySpecialEvent.entrySet().iterator();
		Entry<String,ConcurrentHashMap<String,YHQEntity>> entry;
		while(iterator.hasNext()){
			entry = iterator.next();
			Iterator<Entry<String,YHQEntity>> iterator2 = entry.getValue().entrySet().iterator();
			Entry<String,YHQEntity> entry2;
			while (iterator2.hasNext()) {
				entry2 =  iterator2.next();
				couponEntity = entry2.getValue();
				row = (RelativeLayout) LayoutInflater.from(GoodsAccountActivity.this).inflate(R.layout.account_se_yhq_list_item, null);
				numText = (TextView) row.findViewById(R.id.num_tv);
				titleText = (TextView) row.findViewById(R.id.yhqname_tv);
				titleText.setText("满" + couponEntity.amount + "元可用["+couponEntity.couponinfo_name+"]");
				numText.setText("-￥"+ PriceFormatter.formatPrice(couponEntity.price+""));
				yhqListLayout.addView(row);
				index++;//记录可用的列数
				yhqTotal += couponEntity.price;
				Log.d("bay","专场in.price =="+couponEntity.price);
				Log.d("bay","专场mYhtotalPrice =="+yhqTotal);
			}
		}
		iterator =  crossCouponsBySpecialEvent.entrySet().iterator();
		while(iterator.hasNext()){
			entry = iterator.next();
			Iterator<Entry<String,YHQEntity>> iterator2 = entry.getValue().entrySet().iterator();
			Entry<String,YHQEntity> entry2;
			while (iterator2.hasNext()) {
				entry2 =  iterator2.next();
				couponEntity = entry2.getValue();
				row = (RelativeLayout) LayoutInflater.from(GoodsAccountActivity.this).inflate(R.layout.account_se_yhq_list_item, null);
				numText = (TextView) row.findViewById(R.id.num_tv);
				titleText = (TextView) row.findViewById(R.id.yhqname_tv);
				titleText.setText("满" + couponEntity.amount + "元可用["+couponEntity.couponinfo_name+"]");
				numText.setText("-￥"+ PriceFormatter.formatPrice(couponEntity.price+""));
				yhqListLayout.addView(row);
				index++;//记录可用的列数
				Log.d("bay","跨专场in.price =="+couponEntity.price);
				Log.d("bay","跨专场mYhtotalPrice =="+yhqTotal);
				yhqTotal += couponEntity.price;
			}
		}

		//打折优惠券
		if(discountCoupon != null){
			couponEntity = discountCoupon;
			row = (RelativeLayout) LayoutInflater.from(GoodsAccountActivity.this).inflate(R.layout.account_se_yhq_list_item, null);
			numText = (TextView) row.findViewById(R.id.num_tv);
			titleText = (TextView) row.findViewById(R.id.yhqname_tv);
			index++;
			float eventTotal = 0;
			for(Entry<String,Float> map1 :specialEventPrices.entrySet()){
				eventTotal = PriceFormatter.add(eventTotal,map1.getValue());
			}
			float zhe = PriceFormatter.multiply(0.1f,PriceFormatter.subtract(10f,discountCoupon.discount));
			float priceT = PriceFormatter.multiply(PriceFormatter.subtract(eventTotal,yhqTotal),zhe);
			yhqTotal = yhqTotal + priceT;
			titleText.setText("联通超级会员专享"+PriceFormatter.formatPrice(discountCoupon.discount+"")+"折折扣");
			numText.setText("-￥"+ PriceFormatter.formatPrice(priceT+""));
			yhqListLayout.addView(row);
		}

		// The platform coupon row appears only when its price is positive.
		if( platformCoupon != null && platformCoupon.price>0){
			couponEntity = platformCoupon;
			row = (RelativeLayout) LayoutInflater.from(GoodsAccountActivity.this).inflate(R.layout.account_se_yhq_list_item, null);
			numText = (TextView) row.findViewById(R.id.num_tv);
			titleText = (TextView) row.findViewById(R.id.yhqname_tv);
			titleText.setText("满" + couponEntity.amount + "元可用["+couponEntity.couponinfo_name+"]");
			numText.setText("-￥"+ PriceFormatter.formatPrice(couponEntity.price+""));
			yhqListLayout.addView(row);
			index++;//记录可用的列数
			yhqTotal += couponEntity.price;
		}

		//集团免邮优惠券
		if(freeShippingCoupon != null){
			couponEntity = freeShippingCoupon;
			row = (RelativeLayout) LayoutInflater.from(GoodsAccountActivity.this).inflate(R.layout.account_se_yhq_list_item, null);
			numText = (TextView) row.findViewById(R.id.num_tv);
			titleText = (TextView) row.findViewById(R.id.yhqname_tv);
			titleText.setText("联通超级会员专享包邮");
			numText.setText("-￥"+ PriceFormatter.formatPrice(goodsAdapter.getDeliveryFee()+""));
			yhqListLayout.addView(row);
			index++;//记录可用的列数
			yhqTotal = PriceFormatter.add(yhqTotal,goodsAdapter.getDeliveryFee());
		}
		if (0 == changeState){
			if (0 == index) {
				youhuiquanCheckbox.setChecked(false);
				youhuiquanCheckbox.setEnabled(true);
				youhuiquanCheckbox.setClickable(true);
				yhq22TipText.setText("已使用" + index + "张");
			}else {
				youhuiquanCheckbox.setChecked(true);
				youhuiquanCheckbox.setEnabled(true);
				youhuiquanCheckbox.setClickable(true);
				yhq22TipText.setText("已使用" + index + "张");
			}
		}else {
			yhq22TipText.setText("已使用" + index + "张");
			if (0 == index) {
				youhuiquanCheckbox.setChecked(false);
				youhuiquanCheckbox.setEnabled(true);
				youhuiquanCheckbox.setClickable(true);
			}else {
				youhuiquanCheckbox.setChecked(true);
				youhuiquanCheckbox.setEnabled(true);
				youhuiquanCheckbox.setClickable(true);
			}
		}
		refreshTotal();//刷新总价
	}
	/*************************优惠券 end*******************************/
	private void updateCoinHint(float totalPrice){
		// Updates the coin hint for a given payable amount. coinCount -1 means no amount has been
		// chosen yet, which gives an available-coins label; otherwise the chosen count is shown.
		// When the converted balance exceeds the total, the available figure is total x 100
		// truncated, so 12.34 gives 1234; otherwise the whole balance is offered.
		String price = UserUtil.getCoins(this).equals("")?"0":UserUtil.getCoins(this);
		if(PriceFormatter.subtract(ParkingUiHelper.percentToRatio(Integer.parseInt(price)), totalPrice)>0){
			Float f=PriceFormatter.multiply(totalPrice, 100);
			int coinCount2 = new Float(f).intValue();
			if(coinCount==-1){
				coinHintText.setText(String.format("可用%s个航币", coinCount2<0?0:coinCount2));
			}else{
				coinHintText.setText(String.format("使用%s个航币", coinCount<0?0:coinCount));
			}
		}else{
			if(coinCount==-1){
				coinHintText.setText(String.format("可用%s个航币", price));
			}else{
				coinHintText.setText(String.format("使用%s个航币", coinCount<0?0:coinCount));
			}
		}
		// A non-positive total with no chosen amount offers zero coins. A negative total also
		// resets a chosen count to 0 and clears the shown coin deduction.
		if(totalPrice <=0 && coinCount==-1){
			coinHintText.setText(String.format("可用%s个航币", 0));
		}
		if(totalPrice <0 && coinCount>0){

			coinCount=0;
			coinHintText.setText("使用0个航币");
			hangbiText.setText("-￥"+ ParkingUiHelper.percentToRatio(coinCount));

		}
	}


	/**
	 * @param endtime
	 * @param datetime
	 */
	private void startCountdown(long endtime, long datetime) {
		// Starts the settlement countdown from the gap between the two times, cancelling any
		// previous timer first so only one ticks. The first tick fires at once, then one every
		// 1000 ms. A gap of zero or less hides the label and starts nothing.
		remainingMillis = endtime - datetime;
		if (remainingMillis > 0) {
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			countdownText.setVisibility(View.VISIBLE);
			countdownTimer = new Timer();
			countdownTimer.schedule(new CountdownTask(), 0, 1000);
		} else {
			countdownText.setVisibility(View.GONE);
		}
	}
	/**
	 * Total deduction of the coupon rows drawn by renderCouponList. refreshTotal adds it only
	 * while the coupon box is checked.
	 */
	private float yhqTotal = 0f;//优惠券的总金额
	/**
	 * Sum of the kouling full-discount deductions from the last computeSpecialEventPrices run with
	 * the kouling box checked.
	 */
	private float koulingDiscountTotal = 0f;//口令金额
	/**
	 * The activated kouling code. It is set on successful activation, sent as internal_code, and
	 * blanked at submit when the kouling box is unchecked.
	 */
	private String koulingCode = "";
	/**
	 * 激活优惠口令
	 * @param code
	 */
	private void activateKouling(final String code){
		// Sends the code to the activation endpoint under a progress dialog, which both response
		// paths dismiss. On success the code is stored, the input is hidden and the activate
		// listener is removed, so activation cannot run again. The kouling box is checked before
		// computeSpecialEventPrices runs; that order is what lets the kouling pass produce
		// koulingDiscountTotal before the coupon rows are rerendered.
		loadingDialog.showProgress("正在激活，请稍等...");
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("internal_code", code);
		HttpUtil.doGetAsync(GoodsAccountActivity.this,
				ApiUrls.ACTIVATE_INTERNAL_CODE_URL, map, new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Log.d("gww", "e.toString() == "+e.toString());
						loadingDialog.dismissProgress();
						Toast.makeText(GoodsAccountActivity.this, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onResponse2(String response) {
						JSONObject jsonObj = JSON.parseObject(response);
						Log.d("gww", "activeKouling jsonObj == " + jsonObj.toString());
						String result = jsonObj.get("result").toString();
						if ("1".equals(result)) {
							koulingCode = code;//保存激活的code
							koulingCheckbox.setEnabled(true);
							koulingCheckbox.setChecked(true);
							koulingInput.setVisibility(View.INVISIBLE);
							koulingActivateText.setEnabled(true);
							koulingActivateText.setOnClickListener(null);
							//使用了口令之后优惠券自动取消
							platformCoupon = null;
							platformCouponIndex = 0;
							freeShippingCoupon = null;
							freeShippingCouponIndex = 0;
							discountCoupon = null;
							discountCouponIndex = 0;
							Iterator<Entry<String, ConcurrentHashMap<String, YHQEntity>>> iterator1 = storeCouponsBySpecialEvent
									.entrySet().iterator();
							Iterator<Entry<String, YHQEntity>> iterator2;
							Entry<String, ConcurrentHashMap<String, YHQEntity>> entry;
							Entry<String, YHQEntity> entry2;
							while (iterator1.hasNext()) {
								entry = iterator1.next();
								iterator2 = entry.getValue().entrySet().iterator();
								while (iterator2.hasNext()) {
									entry2 = iterator2.next();
									String key = entry2.getKey();
									storeCouponsBySpecialEvent.get(entry.getKey())
											.remove(key);
									storeCouponIndexBySpecialEvent.get(
											entry.getKey()).remove(key);
								}
							}
							iterator1 = crossCouponsBySpecialEvent.entrySet()
									.iterator();
							while (iterator1.hasNext()) {
								entry = iterator1.next();
								iterator2 = entry.getValue().entrySet().iterator();
								while (iterator2.hasNext()) {
									entry2 = iterator2.next();
									String key = entry2.getKey();
									crossCouponsBySpecialEvent.get(entry.getKey())
											.remove(key);
									crossCouponIndexBySpecialEvent.get(
											entry.getKey()).remove(key);
								}
							}
							// Needs a finished load, because resultJson supplies the store array
							// used to recompute event prices.
							JSONArray resultArray = resultJson.getJSONArray("result");
							computeSpecialEventPrices(resultArray);
							koulingActivateText.setText("-￥ " + koulingDiscountTotal);
							// A zero deduction means no store reached its full-discount threshold,
							// so the user is told the order does not qualify.
							if(koulingDiscountTotal == 0.0f){
								Toast.makeText(GoodsAccountActivity.this, "订单未满足满额折上折条件", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(GoodsAccountActivity.this, "激活成功!", Toast.LENGTH_LONG).show();
							}
							renderCouponList(1);
						} else {
							// Any result other than "1" shows the server's msg and leaves the
							// kouling controls unchanged.
							Toast.makeText(GoodsAccountActivity.this, jsonObj.get("msg").toString(), Toast.LENGTH_LONG).show();
						}
						loadingDialog.dismissProgress();

					}
				});
	}

	/**
	 * 初始化，设置优惠口令相关监听
	 */
	private void initViews() {
		// Creates the delivery-option map and the dialog helper. onCreate runs this before
		// loadData, whose task fills that map.
		deliveryOptionsByStore = new HashMap<Integer, List<BaseEntity>>();
		storeIds=new ArrayList<String>();
		loadingDialog = new DialogHelper(this);

		koulingActivateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String code = koulingInput.getText().toString();
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(GoodsAccountActivity.this, "请输入优惠口令", Toast.LENGTH_SHORT).show();
				} else {
					activateKouling(code);
				}

			}
		});

		koulingInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The activate action is enabled only while the input holds text.
				if (TextUtils.isEmpty(s.toString())) {
					koulingActivateText.setEnabled(false);
				} else {
					koulingActivateText.setEnabled(true);
				}
			}
		});
		// Toggling kouling only recomputes totals; koulingDiscountTotal keeps its last computed
		// value.
		koulingCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshTotal();
			}
		});
	}

	/**
	 * 航币
	 */
	private int coinCount = -1;
	/**
	 * Acts only when the stored coin balance is neither empty nor "0". Checking opens the entry
	 * dialog. Unchecking sets coinCount to 0, clears the shown deduction and recomputes. The hint
	 * line is rewritten at once, before the dialog returns a value.
	 */
	private void toggleHangbi(){
		if(!UserUtil.getCoins(this).equals("")&&!UserUtil.getCoins(this).equals("0")){
			if(hangbiCheckbox.isChecked()){
				HangbiDialog dialog=new HangbiDialog(GoodsAccountActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}else{
				coinCount = 0;
				hangbiText.setText("-￥"+ ParkingUiHelper.percentToRatio(coinCount));
				refreshTotal();	//处理激活航币后，再点航币勾选的逻辑
			}
			coinHintText.setText(String.format("使用%s个航币", coinCount<0?0:coinCount));
		}
	}
	/**
	 * Tapping the coin row checks the box and opens the same dialog, under the same balance
	 * condition.
	 */
	private void openHangbiDialog(){
		if (!UserUtil.getCoins(this).equals("")&&!UserUtil.getCoins(this).equals("0")) {
			hangbiCheckbox.setChecked(true);
			HangbiDialog dialog=new HangbiDialog(GoodsAccountActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}
	}
	/**
	 * Dialog for entering how many coins to spend, bounded both by the user's balance and by the
	 * payable amount converted to coins.
	 */
	class HangbiDialog extends Dialog{
		Context context;
		String tag;
		float price;
		String text;
		int limit;

		public HangbiDialog(Context context) {
			super(context);
			this.context=context;
		}

		public HangbiDialog(Context context,String tag, int total,float price,String text) {
			super(context);
			this.context=context;
			this.text=text;
			this.limit=total;
			this.price=price;
			this.tag=tag;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hangbi_dialog);
			TextView title=(TextView) findViewById(R.id.title);

			// usable is payableAmount x 100, clamped at zero, so a payable of 8.5 allows 850. When
			// usable exceeds the balance, the title offers the full balance instead.
			Float f=PriceFormatter.multiply(payableAmount, 100)<0?0:PriceFormatter.multiply(payableAmount, 100);
			final Float usable = new Float(f);
			final int coinCount2 = Integer.parseInt(UserUtil.getCoins(GoodsAccountActivity.this).equals("")?"0":UserUtil.getCoins(GoodsAccountActivity.this));
			final int havaCount = Integer.parseInt(UserUtil.getCoins(GoodsAccountActivity.this));
			if(usable.intValue()>havaCount){
				title.setText("您有"+UserUtil.getCoins(GoodsAccountActivity.this)+"个航币，可用"+UserUtil.getCoins(GoodsAccountActivity.this)+"个");
			}else{
				title.setText("您有"+UserUtil.getCoins(GoodsAccountActivity.this)+"个航币，可用"+usable.intValue()+"个");
			}
			final EditText editText=(EditText) findViewById(R.id.hangbi_num);
			findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty entry counts as 0. The entry is checked against the balance first,
					// then against usable. An excess clears the field, shows the limit as a hint
					// and keeps the dialog open; with balance 500, usable 850 and entry 600, the
					// hint shows 500. An accepted entry sets coinCount, shows its deduction and
					// recomputes before the dialog closes.
					int i=0;
					String value = editText.getText().toString();
					if(value != null && !value.equals("")  ){
						i = Integer.parseInt(value);

					}

					int j=usable.intValue();
					if(i>coinCount2){
						editText.setText("");
						editText.setHint("不能超过"+coinCount2);
					}else if(i>j){
						editText.setText("");
						editText.setHint("不能超过"+j);
					}else{
						coinCount = Integer.parseInt(editText.getText().toString().equals("")?"0":editText.getText().toString());
						hangbiText.setText("-￥"+ ParkingUiHelper.percentToRatio(coinCount));
						refreshTotal();	//勾选航币时也要用refreshTotal计算金额
						dismiss();
					}
				}
			});
		}
	}
	/**
	 * Builds the order form from the loaded stores and the current selections, then posts it on a
	 * background task. Per-store data is taken from the adapter lists by the store's position k,
	 * so those lists must follow the result array order.
	 */
	private void submitOrder() {
		String message = "";
		String cartid = "";
		JSONObject storeJson;
		JSONArray storeArray = resultJson.getJSONArray("result");
		int storeCount = storeArray.size();
		// Outside pickup mode, the server-supplied pickup string is dropped so it can be rebuilt
		// from each store's chosen pickup option. In pickup mode it is sent unchanged.
		if (!useSelfAddress) {
			selfAddressSelection = "";
		}
		if (storeCount != 0) {
			for(int k=0;k<storeCount;k++){
				storeJson = storeArray.getJSONObject(k);
				String store_id = storeJson.getString("sc_id");
				String scOid = storeJson.getString("sc_oid");
				// Buyer messages are indexed like the stores; an empty or null message is sent as
				// an empty field.
				String mess = TextUtils.isEmpty(goodsAdapter.getBuyerMessages().get(k)) ? "":goodsAdapter.getBuyerMessages().get(k);
					String dispatch_price = "";
					String dispatch_way = "";
					if (useSelfAddress) {
					 	dispatch_price = "0";
						dispatch_way = "";
					}else {
						if (goodsAdapter != null) {
							BaseEntity entity = goodsAdapter.getSelectedOptions().get(k);
							// A delivery option sends its price and way. A pickup option appends
							// sc_<sc_oid>_<first gc_id>_<self_addr_id># to the pickup string and
							// sends price 0 with an empty way.
							if (entity instanceof GoodsDeliveryTypeEntity) {// 直邮
								dispatch_price = ((GoodsDeliveryTypeEntity) entity).getPrice();
								dispatch_way = ((GoodsDeliveryTypeEntity) entity).getWay();
							} else if (entity instanceof GoodsZTInfoEntity) {// 自提
								String gcID = "";
								JSONArray gcIdArr = storeJson.getJSONArray("gc_info");
								if (gcIdArr != null && gcIdArr.size() > 0) {
									gcID = gcIdArr.getJSONObject(0).getString("gc_id");
								}
								selfAddressSelection = selfAddressSelection+ "sc_"+scOid + "_" + gcID + "_"
										+ ((GoodsZTInfoEntity) entity).getSelf_addr_id() + "#";
								dispatch_way = "";
								dispatch_price = "0";
							}
						}

					}
					// Without an adapter the invoice type stays -1. An empty invoice title is sent
					// as *.
					int bill_type = -1;
					String billTitle = "";
					if (goodsAdapter != null) {
						SelectBillEntity selectBillEntity = goodsAdapter.getBills().get(k);
						bill_type = selectBillEntity.getmBill_type();
						billTitle = selectBillEntity.getmBillTitle();
						if (TextUtils.isEmpty(billTitle)) {
							billTitle = "*";
						}
					}
				// Each store's fields are
				// store_id<>bill_type<>dispatch_price<>dispatch_way<>0<>message<>*<>billTitle, and
				// stores are joined by <#> with no trailing separator. Example: two stores give
				// 5<>-1<>8<>express<>0<><>*<>*<#>7<>..., where the empty message leaves two
				// adjacent separators.
				message = message
						+ String.format("%s<>%d<>%s<>%s<>%s<>%s<>%s<>%s",
						store_id, bill_type, dispatch_price,
						dispatch_way, "0", mess, "*", billTitle);
				if (k != storeCount - 1) {
					message = message + "<#>";
				}
				// 多个身份证号以#隔开
				String idStr = storeJson.getString("specialStore");
				if ("1".equals(idStr)) {
					// 传给服务器绑定订单和身份证号
					cartid = cartid + store_id + "_"
							+ cardIdEdit.getText().toString().trim()
							+ "#";//身份证号
				}
			}
			if(cartid.endsWith("#"))
				cartid = cartid.substring(0, cartid.length() - 1);
		}

		// With the coupon box checked, per-event and cross coupons become sc_id_couponinfo_id
		// entries joined by #, such as 12_88#15_90; when unchecked, both are sent empty. The
		// platform coupon field stays -1 unless the box is checked and a platform coupon with an
		// id exists. The free-shipping and discount fields default to empty.
		String lastCoupon_id = "-1", lastIndexCoupon_id = "-1", lastCrossIndexCoupon_id = "-1";
		String lastCoupon2_id = "", lastCoupon3_id = "";
		Iterator<Entry<String, ConcurrentHashMap<String, YHQEntity>>> iterator1 = storeCouponsBySpecialEvent.entrySet().iterator();
		Entry<String,ConcurrentHashMap<String,YHQEntity>> entry;
		Iterator<Entry<String,YHQEntity>> iterator2;
		Entry<String, YHQEntity> entry2;
		if(youhuiquanCheckbox.isChecked()){
			String couponstring = "";
			while (iterator1.hasNext()) {
				entry =  iterator1.next();
				iterator2 = entry.getValue().entrySet().iterator();
				while (iterator2.hasNext()) {
					entry2 = iterator2.next();
					String key = entry.getKey();
					couponstring = couponstring +key+"_"+entry2.getValue().couponinfo_id + "#";
				}
			}
			lastCoupon_id = couponstring;
			if (lastCoupon_id.endsWith("#")) {
				lastCoupon_id = lastCoupon_id.substring(0, lastCoupon_id.length()-1);
			}
		}else {
			lastCoupon_id = "";
		}

		iterator1 = crossCouponsBySpecialEvent.entrySet().iterator();
		if(youhuiquanCheckbox.isChecked()){
			String couponstring2 = "";
			while (iterator1.hasNext()) {
				entry =  iterator1.next();
				iterator2 = entry.getValue().entrySet().iterator();
				while (iterator2.hasNext()) {
					entry2 = iterator2.next();
					String key = entry.getKey();
					couponstring2 = couponstring2 +key+"_"+entry2.getValue().couponinfo_id + "#";
				}
			}
			lastIndexCoupon_id = couponstring2;
			if (lastIndexCoupon_id.endsWith("#")) {
				lastIndexCoupon_id = lastIndexCoupon_id.substring(0, lastIndexCoupon_id.length()-1);
			}
		}else {
			lastIndexCoupon_id = "";
		}

		//缓存的优惠券
		if(youhuiquanCheckbox.isChecked() && platformCoupon != null ){
			if(!TextUtils.isEmpty(platformCoupon.couponinfo_id)){
				lastCrossIndexCoupon_id = platformCoupon.couponinfo_id;
			}
		}

		//缓存的免邮优惠券
		if(youhuiquanCheckbox.isChecked() && freeShippingCoupon != null ){
			if(!TextUtils.isEmpty(freeShippingCoupon.couponinfo_id)){
				lastCoupon3_id = freeShippingCoupon.couponinfo_id;
			}
		}

		//缓存的打折优惠券
		if(youhuiquanCheckbox.isChecked() && discountCoupon != null ){
			if(!TextUtils.isEmpty(discountCoupon.couponinfo_id)){
				lastCoupon2_id = discountCoupon.couponinfo_id;
			}
		}

		Log.d("bay"," se_coupons == "+lastCoupon_id);
		Log.d("bay"," KKse_coupons == "+lastIndexCoupon_id);
		Log.d("bay"," pl_coupons == "+lastCrossIndexCoupon_id);
		Log.d("bay"," zhe_coupons == "+lastCoupon2_id);
		Log.d("bay"," mian_coupons == "+lastCoupon3_id);

		// An unchecked kouling box drops the activated code from the order.
		if(!koulingCheckbox.isChecked()){
			koulingCode = "";
		}
		// Final copies, so the anonymous task can read them off the main thread.
		final String orderMessage = message, se_coupons = lastCoupon_id, site_coupon = lastCrossIndexCoupon_id, cartid2 = cartid,KK_coupons = lastIndexCoupon_id,zhe_coupons = lastCoupon2_id,mian_coupons = lastCoupon3_id;

		new AsyncTask<String, Void, Integer>() {
			String message = null;
			String message2= "";
			String order_id = "";
			String order_price = "";
			String usedeliveryamount = "";
			String ordersn = "";
			String resid = "",resid2 = "";
			String random_key_string = "";
			String resid3 = "";
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Integer doInBackground(String... params) {

				try {
					// send_time is the device's current time formatted as yyyy-MM-dd HH:mm:ss.
					FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
					bodyBuilder.add("addr_id", addrId);
					bodyBuilder.add("message", orderMessage);//留言
					bodyBuilder.add("site_coupon", site_coupon);
					String sendTime = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
					bodyBuilder.add("send_time", sendTime);
					bodyBuilder.add("selfAddressStr", selfAddressSelection);
					bodyBuilder.add("source", "android");
					bodyBuilder.add("h_cartId", cartid2);
					bodyBuilder.add("order_model", orderModel);
					bodyBuilder.add("se_coupon", se_coupons);		//使用的优惠券的id（对应值–“store_id”，优惠券号）
					bodyBuilder.add("site_coupon_freeShipping", mian_coupons);
					bodyBuilder.add("site_coupon_discount", zhe_coupons);
					bodyBuilder.add("cross_se_coupon", KK_coupons);	//可KK专场使用的优惠券
					bodyBuilder.add("giftCardHistory_id", giftCardHistoryId);//使用的礼品卡
					bodyBuilder.add("internal_code", koulingCode);

					// coins_price 就是将航币转为金额
					float toAll = ParkingUiHelper.percentToRatio(coinCount);
					bodyBuilder.add("coins_price", ""+toAll);
					String nuString = System.getProperty("http.agent");
					Request.Builder builderT = new Request.Builder()
							.url(ApiUrls.CART2_URL)
							.header("User-Agent",
									TextUtils.isEmpty(nuString) ? "" : nuString)
							.addHeader("Accept", "application/json; q=0.5")
							.addHeader("Accept",
									"application/vnd.github.v3+json")
							.post(bodyBuilder.build());


					// The call runs synchronously inside doInBackground, so it blocks only the
					// task's worker thread.
					Call call = App.getOkHttpClient().newCall(builderT.build());
					Response response = call.execute();
					if (response.isSuccessful()) {
						String result = response.body().string();
						Log.d("bay"," body156 == "+result);
						JSONObject jsonObj = JSON.parseObject(result);
						// Server result 0 maps to 1 (pay now) and 1 maps to 2 (show the result
						// screen). Any other value maps to 0 with the server message. An
						// unsuccessful HTTP status or any exception yields -1.
						int ok = jsonObj.getIntValue("result");
						order_id = jsonObj.getString("orderId");
						order_price = jsonObj.getString("orderTotalprice");
						usedeliveryamount = jsonObj.getString("orderTotalshipprice");
						ordersn = jsonObj.getString("orderNo");
						if (ok == 0) {
							return 1;
						} else {
							if (1 == ok) {
								return 2;
							} else {
								message2 = jsonObj.getString("msg");
								return 0;
							}
						}
					}
				} catch (Exception e) {
					Log.e("bay","e.tostring " +e.toString());
					return -1;
				}

				return -1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The submit click showed this progress dialog before calling submitOrder, so it
				// is closed for every outcome.
				loadingDialog.dismissProgress();
				switch (result) {
					case -1:
						DialogHelper.showDialog(GoodsAccountActivity.this,
								"提示", "连接服务器失败，请重试.", "确定", null);
						break;
					case 0:
						DialogHelper.showDialog(GoodsAccountActivity.this,
								"提示", message2, "确定", null);
						break;
					case 1: {
						Toast.makeText(GoodsAccountActivity.this, "提交订单成功.",
								Toast.LENGTH_SHORT).show();

						/**
						 * 这里开始启动支付
						 */
						if (countdownTimer != null) {
							countdownTimer.cancel();
							countdownTimer = null;
						}
						// The popup is created on the first successful submit only; later
						// successes show the existing instance.
						if (null == payController) {
							payController = new PayPopup(
									GoodsAccountActivity.this, popupBackground,
									loadingDialog, order_id, order_price, ordersn,
									true);
							payController.setOrderType(0);
						}
						payController.show2(popupBackground);
						// 检查专场
						App.getInstance().checkSpecialEvent();
						break;
					}
					case 2: {
						// Result 2 opens the result screen with the order number and closes
						// checkout.
						Intent intent = new Intent(GoodsAccountActivity.this,
								PayResultView.class);
						intent.putExtra("order_id", ordersn);
						intent.putExtra("order_type", "0");
						startActivityForResult(intent, 99);
						GoodsAccountActivity.this.finish();
						break;
					}
				}
			}
		}.execute();
	}

	/**
	 * 刷新优惠及应付金额
	 */
	public void refreshTotal() {
		// Sums the adapter's per-store discount totals and adds the coupon and kouling deductions
		// according to their boxes. It subtracts the result from the adapter's grand total, and
		// the breakdown label shows grand total minus deductions equals payable. Example: grand
		// total 300, store discounts 20, coupons 30 and kouling 15 with both boxes checked give 65
		// off and 235 payable.
		float total = 0.0f;
		float totalWelfare = 0.0f;
		List<Float> discountTotals = goodsAdapter.getDiscountTotals();
		if (discountTotals != null) {
			int len = discountTotals.size();
			for (int k = 0; k < len; k++) {
				totalWelfare = PriceFormatter.add(discountTotals.get(k), totalWelfare);
			}
		}
		float payable;
		if(youhuiquanCheckbox.isChecked()){
			if(koulingCheckbox.isChecked()){
				total = PriceFormatter.add(PriceFormatter.add(yhqTotal, totalWelfare),koulingDiscountTotal);
				payable = PriceFormatter.subtract(goodsAdapter.getGrandTotal(),total);
				totalPriceText.setText("￥" + goodsAdapter.getGrandTotal()+" - "+"￥" + total +" = ￥" + payable);
			} else {
				total = PriceFormatter.add(yhqTotal , totalWelfare);
				payable = PriceFormatter.subtract(goodsAdapter.getGrandTotal(),total);
				totalPriceText.setText("￥" + goodsAdapter.getGrandTotal()+" - "+"￥" + total +" = ￥" + payable);
			}
		}else {
			if(koulingCheckbox.isChecked()){
				total = PriceFormatter.add(totalWelfare,koulingDiscountTotal);
				payable = PriceFormatter.subtract(goodsAdapter.getGrandTotal(),total);
				totalPriceText.setText("￥" + goodsAdapter.getGrandTotal()+" - "+"￥" + total +" = ￥" + payable);
			} else {
				total = totalWelfare;
				payable = PriceFormatter.subtract(goodsAdapter.getGrandTotal(),total);
				totalPriceText.setText("￥" + goodsAdapter.getGrandTotal()+" - "+"￥" + total +" = ￥" + payable);
			}
		}

		/*礼品卡金额*/
		if(lpkCheckbox.isChecked()){
			// The selected gift card's value comes off next. payableAmount is captured after it
			// and before coins, as the base for the coin limit.
			payable = PriceFormatter.subtract(payable,this.getGiftCardValue());
		}
		payableAmount = payable;

		/*航币金额*/
		if (hangbiCheckbox.isChecked()) {
			// Coins are subtracted only if they do not push payable below zero. Otherwise the
			// chosen count is reset to 0 and its deduction is cleared.
			if (PriceFormatter.subtract(payable, ParkingUiHelper.percentToRatio(coinCount)) < 0) {
				coinCount = 0;
				coinHintText.setText("使用0个航币");
				hangbiText.setText("-￥" + ParkingUiHelper.percentToRatio(coinCount));
			} else {
				payable = PriceFormatter.subtract(payable, ParkingUiHelper.percentToRatio(coinCount));
			}
		}
		payableText.setText("￥" + PriceFormatter.formatPrice(Float.toString(payable)));
		// The hint is recomputed from the amount after coins.
		updateCoinHint(payable);
	}

	/**
	 * Loads settlement data in doInBackground and applies it in onPostExecute; its fields carry
	 * the parsed data between the two. Results are 1 for success, -1 for a network or parse
	 * failure, -2 for no saved address, and -3 for an expired login.
	 */
	public class Ansy_LoadData extends AsyncTask<Object, Void, Integer> {
		List<AccountAddrsEntity> addresses;
		List<AccountStoreEntity> stores;
		List<AccountGiftEntity> gifts;
		int resultCode;
		float totalPrice = 0f;

		@Override
		protected Integer doInBackground(Object... params) {
			resultCode = (Integer) params[0];
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// requestMode 0 adds no parameters, because targetUrl already names the request.
				// Mode 1 sends the cart parameters, the optional pickup string and the source.
				if (requestMode == 0) {

				} else if (1 == requestMode) {
					map.put("storeCartAndGoodsCart", storeCartParam);
					if (!TextUtils.isEmpty(selfAddressStr)) {
						map.put("selfAddressStr", selfAddressStr);
					}
					map.put("source", "android");
				}
				String url=HttpUtil.buildUrl(requestUrl, map);
				Request request = new Request.Builder().url(url).build();
				Call call =  App.getOkHttpClient().newCall(request);
				Response response = call.execute();
				if (response.isSuccessful()) {
					String body = response.body().string();
					Log.d("gww"," body == "+body);
					resultJson = JSON.parseObject(body);
					// 检查登录是否过期
					if (resultJson.containsKey("message")) {
						String message = resultJson.getString("message");
						if (UserUtil.isNeedLogin(message)) {
							return -3;
						}
					}
					// An absent addrs array makes the parse throw, and the catch turns that into
					// -1.
					JSONArray jSonarr = resultJson.getJSONArray("addrs");
					addresses = JSON.parseArray(jSonarr.toJSONString(),AccountAddrsEntity.class);
					JSONArray giftsArr = resultJson.getJSONArray("giftCardHistoryInfo");
					if(giftsArr!=null){
						gifts = JSON.parseArray(giftsArr.toJSONString(), AccountGiftEntity.class);
					}
					// No address returns -2 before coupons or delivery options are parsed.
					if (addresses.size() == 0) {
						return -2;
					}
					// resultCode 1 follows an address pick, so the picked ids are kept.
					if (resultCode != 1) {
						pickDefaultAddress(addresses);
					}

					selfAddressSelection = resultJson.getString("selfAddressStr");
					String selectAreaInfo = resultJson.getString("selfAddressAreaInfo");

					JSONArray resultArray = resultJson.getJSONArray("result");
					JSONArray allCouponsArray = resultJson.getJSONArray("CouponInfo_publish");

					// 在这里计算特殊专场商品的总价
					computeSpecialEventPrices(resultArray);

					// parseCoupons resets the static coupon maps and counters for this load. It
					// reads the free-shipping and discount arrays from resultJson itself.
					parseCoupons(resultArray,allCouponsArray,resultJson);

					int storeArraySize = resultArray.size();
					// An empty store list skips delivery setup and still returns success, with an
					// empty stores list.
					if(storeArraySize==0){
						stores = JSON.parseArray(resultArray.toJSONString(),AccountStoreEntity.class);
						return 1;
					}
					totalSalePrice = 0;
					if (deliveryOptionsByStore != null) {
						deliveryOptionsByStore.clear();
					}
					// 初始化数据
					initDeliveryLists(storeArraySize);
					// 首先确定是否启用自提,如果选择自提则显示自提的数据,否则显示配送方式
					if (!TextUtils.isEmpty(selfAddressSelection)) {
						// Pickup mode gives each store one zero-price option whose way is the
						// server's selfAddressAreaInfo text, and no fee query is made.
						useSelfAddress=true;
						for (int j = 0; j < storeArraySize; j++) {
							String store_id = resultArray.getJSONObject(j)
									.getString("sc_id");
							//  添加自提信息
							GoodsDeliveryTypeEntity zt = new GoodsDeliveryTypeEntity();
							zt.setPrice("0");
							zt.setWay(selectAreaInfo);//传递为自提信息
							zt.mType = 0;
							deliveryOptionsByStore.get(j).add(zt);
						}
					}else
					{
						// Delivery mode issues one synchronous fee query per store with area_id
						// and sc_id. Pickup addresses are added to the store's options before the
						// shipping ways, so each list holds pickups first.
						useSelfAddress=false;
						for (int j = 0; j < storeArraySize; j++) {
							//  store_id 为每个店铺的sc_id
							String store_id = resultArray.getJSONObject(j)
									.getString("sc_id");
							totalSalePrice = PriceFormatter.add(totalSalePrice,resultArray.getJSONObject(j).getFloat("sc_totalprice"));
							// 首先从网络获取所有商家的配送方式
							// 获取配送方式
							HashMap<String, String> map2 = new HashMap<String, String>();
							map2.put("area_id", areaId);
							map2.put("sc_id", store_id);
							if (1 == isZtTime) {
								map2.put("pageType", "immediate");//即时配
							}else {
								map2.put("pageType", "");//结算
							}
							String purl2 = HttpUtil.buildUrl(
									ApiUrls.QUERY_CART_TRANS_URL, map2);
							Request requestA = new Request.Builder().url(purl2).build();
							Call call2 = App.getOkHttpClient()
									.newCall(requestA);
							Response response2 =  call2.execute();
							String result2 = response2.body().string();
							String selfAddress="null";
							JSONArray jSonarr2;
							selfAddress = JSON.parseObject(result2).getString("self_addr_array");
							// An absent self_addr_array reads as null, and the literal string null
							// is treated the same way; either case adds no pickup options.
							if(!"null".equals(selfAddress)&&!TextUtils.isEmpty(selfAddress)){
								jSonarr2 = JSON.parseObject(result2).getJSONArray("self_addr_array");
								for (int m = 0; m < jSonarr2.size(); m++) {
									GoodsZTInfoEntity goodsZTInfoEntity = new GoodsZTInfoEntity();
									goodsZTInfoEntity.mType = 1;
									goodsZTInfoEntity.setSelf_addr_id(jSonarr2.getJSONObject(m).getString("self_addr_id"));
									goodsZTInfoEntity.setSelf_addr_info(jSonarr2.getJSONObject(m).getString("self_addr_info"));
									deliveryOptionsByStore.get(j) .add(goodsZTInfoEntity);
								}
							}

							/*#################### 邮费 ###############################*/
							jSonarr2 = JSON.parseObject(result2).getJSONArray("sms");
							// A response without sms leaves jSonarr2 null, so this loop throws and
							// the whole load fails with -1.
							for (int m = 0; m < jSonarr2.size(); m++) {
								GoodsDeliveryTypeEntity goodsDeliveryTypeEntity = new GoodsDeliveryTypeEntity();
								goodsDeliveryTypeEntity.mType = 0;
								goodsDeliveryTypeEntity.setPrice(jSonarr2.getJSONObject(m).getString("price"));
								goodsDeliveryTypeEntity.setWay(jSonarr2.getJSONObject(m).getString("way"));
								deliveryOptionsByStore.get(j).add(goodsDeliveryTypeEntity);
							}
						}
					}
					// Reset on each load. The ID-card section is shown (in onPostExecute) when any
					// store is special, but is never hidden.
					hasSpecialStore =false;
					for (int j = 0; j < storeArraySize; j++) {
						// 对商店的一些特殊限定
						String idStr = resultArray.getJSONObject(j).getString(
								"specialStore");
						if ("1".equals(idStr)) {
							hasSpecialStore = true;
						}
					}
					stores = JSON.parseArray(resultArray.toJSONString(),AccountStoreEntity.class);
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("gww"," doInBackground-- e.toString() == "+e.toString());
				return -1;
			}
			return -1;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// On success the steps run in this order: ID-card section, address labels, gift cards,
			// a new goods adapter sharing deliveryOptionsByStore, coupon rows, coupon tip, kouling
			// row, countdown. Coupon rendering needs the adapter for the delivery fee and the
			// totals, so it must stay after the adapter is set.
			if (1 == result) {
				if (hasSpecialStore) {
					idCardLayout.setVisibility(View.VISIBLE);
					storeNameText.setVisibility(View.VISIBLE);
				}
				if (resultCode != 1) {
					showAddressInfo(addresses);
				}
				setupGiftCards(gifts);

				if (stores != null) {
					GoodsAccountAdapter goods_adapter;
					boolean ztambigkey = (isZtTime != 0);
					goods_adapter = new GoodsAccountAdapter(GoodsAccountActivity.this,stores,deliveryOptionsByStore,ztambigkey);
					goodsAdapter = goods_adapter;
					goodsListView.setAdapter(goods_adapter);
				}
				// 渲染优惠券
				renderCouponList(0);

				// couponCount was set by parseCoupons during this load.
				yhqTipText.setText("可用优惠券"+couponCount+"张");
				//判断是否开通了口令
				int Kouling = resultJson.containsKey("platform_discount_access") ? resultJson.getInteger("platform_discount_access") : 0;
				if (Kouling == 1){
					koulingLayout.setVisibility(View.VISIBLE);
				}else {
					koulingLayout.setVisibility(View.GONE);
				}
				int hasSpecialEventGoods = resultJson.getInteger("hasSpecialEventGoods");
				// With special-event goods, the countdown runs from doTime to invalidTime, both
				// scaled by the same factor. Otherwise the label is hidden.
				if (hasSpecialEventGoods == 1) {
					long endTime = resultJson.getLong("invalidTime") * 100;
					long currentTime = resultJson.getLong("doTime") * 100;
					startCountdown(endTime, currentTime);
				} else
					countdownText.setVisibility(View.GONE);

				loadingLayout.setVisibility(View.INVISIBLE);

				App.getInstance().checkSpecialEvent();
			} else if (-1 == result) {
				// Failure turns the loading overlay into a retry button. A tap reloads with
				// resultCode -1, so the default address is picked again, and removes the listener
				// to prevent repeated loads. The message shown depends on whether getNetworkType
				// returns 2.
				loadingLayout.setVisibility(View.VISIBLE);
				final TextView textView = (TextView) loadingLayout
						.findViewById(R.id.loading_tip);
				final ProgressBar progressBar = (ProgressBar) loadingLayout
						.findViewById(R.id.loading_progress);
				progressBar.setVisibility(View.INVISIBLE);
				loadingLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								progressBar.setVisibility(View.VISIBLE);
								textView.setText("  Loading...");
								loadData(-1);
								loadingLayout.setOnClickListener(null);
							}
						});
				int networkType = NetworkUtil.getNetworkType(GoodsAccountActivity.this);

				textView.setText(networkType == 2 ? "网络不给力哦，请检查网络连接.点击重试."
						: "连接服务器失败.点击重试..");

			} else if (-2 == result) {
				// With no saved address, either choice closes checkout; the confirm choice first
				// opens the add-address screen.
				DialogHelper.showConfirmDialog(GoodsAccountActivity.this, "提示",
						"检测到你没有设置收获地址，是否现在增加收获地址?", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(GoodsAccountActivity.this, AddShippingAddressActivity.class);
								startActivity(intent);
								GoodsAccountActivity.this.finish();
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GoodsAccountActivity.this.finish();
							}
						});
			} else if (-3 == result) {
				// 登录过期，清除登录状态，提示用户重新登录
				DialogHelper.showConfirmDialog(GoodsAccountActivity.this, "提示",
						"你已退出登录，请重新登录.", "去登陆",
						new DialogInterface.OnClickListener() {
							// Both choices clear the stored login; only the confirm choice opens
							// the login screen.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UserUtil.clearLogin(GoodsAccountActivity.this);
								Intent intent = new Intent(
										GoodsAccountActivity.this,
										LoginNormalActivity.class);
								startActivityForResult(intent, 100);
								GoodsAccountActivity.this.finish();
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UserUtil.clearLogin(GoodsAccountActivity.this);
								GoodsAccountActivity.this.finish();
							}
						});
			}
		}

	}

	/**
	 * Forwards every result to the pay popup first, then handles this screen's request codes: 1 is
	 * the address picker, 2 the coupon screen, 3 a gift card added, 4 the invoice choice. The
	 * extras are read without a null check on data, relying on RESULT_OK results to carry them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (payController != null) {
			payController.onActivityResult(requestCode, resultCode, data);
		}
		// A picked address updates the ids and labels, then reloads with resultCode 1. The new
		// area's fees and coupons are fetched while the pick is kept.
		if (1 == requestCode && resultCode == RESULT_OK) {
			loadingLayout.setVisibility(View.VISIBLE);
			addrId = data.getStringExtra("addridKey");
			areaId = data.getStringExtra("areaidKey");

			nameText.setText(data.getStringExtra("nameKey"));
			phoneText.setText(data.getStringExtra("mobileKey"));
			addressText.setText(data.getStringExtra("areaKey")
					+ data.getStringExtra("areadinfoKey"));
			// 优惠券,运费等相关信息发送变更，需要重新加载，只重新加载显示的部分
			loadData(1);
		}
		if (2 == requestCode && resultCode == RESULT_OK) {
			// Returning from the coupon screen rerenders the rows from the static coupon maps
			// without a reload.
			renderCouponList(1);
		}
		if (3 == requestCode && resultCode == RESULT_OK) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadData(1);
		}

		if (4 == requestCode && resultCode == RESULT_OK) {
			/** 选择发票回调 **/
			String title = data.getStringExtra("title_key");
			int type = data.getIntExtra("type_key", -1);
			int position = data.getIntExtra("TYPE_POSITION_KEY", 0);
			// Type -1 means no invoice, so the title is cleared. The position defaults to store 0.
			if (-1 == type) {
				title = "";
			}

			if (goodsAdapter != null) {
				SelectBillEntity selectBillEntity = goodsAdapter.getBills()
						.get(position);
				selectBillEntity.setmBill_type(type);
				selectBillEntity.setmBillTitle(title);
				goodsAdapter.notifyDataSetChanged();
			}
		}
		// Runs for every result, including those with null data.
		forwardActivityResult(data);
	}

	private void forwardActivityResult(Intent data) {
		if (null != payController) {
			payController.handleUnionPayResult(data);
		}
	}

	@Override
	public void onBackPressed() {
		// While the pay popup is showing, back closes both the popup and checkout.
		if (payController != null && payController.isShowing()) {
			payController.dismiss();
			GoodsAccountActivity.this.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	@OnClick({R.id.yanz_btn, R.id.upload_btn, R.id.back_img, R.id.adr_ll, R.id.youhuiquan_rl, R.id.other_addr, R.id.hangbi_checkbox, R.id.hangbiye_ll})
	public void onClick(View v) {
		// ViewUtils.inject binds these clicks through the OnClick annotation.
		switch (v.getId()) {
			case R.id.back_img:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.upload_btn:
				/**
				 * 开始提交订单
				 */
				if (resultJson != null) {
					// 跨境判断身份证号
					if (hasSpecialStore) {
						// Special stores need an ID number that isValidIdCard accepts; an empty or
						// invalid one stops submission with a message. A valid number is masked,
						// so 123456789012345678 shows as 123456******78.
						String idCardStr = cardIdEdit.getText().toString()
								.trim();
						if (TextUtils.isEmpty(idCardStr)) {
							Toast.makeText(GoodsAccountActivity.this, "请输入身份证号.", Toast.LENGTH_SHORT).show();
							break;
						} else {
							PriceFormatter pr = new PriceFormatter();
							if (!pr.isValidIdCard(idCardStr)){
								DialogHelper.showDialog(GoodsAccountActivity.this, "提示", "身份证号不正确!", "确定",
										null);
								break;
							}
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(idCardFilledLayout.getWindowToken(), 0);
							if (idCardStr.length() > 5) {
								idCardEmptyLayout.setVisibility(View.GONE);
								idCardFilledLayout.setVisibility(View.VISIBLE);
								String noOneStr = idCardStr.substring(0, 6);
								String noTwoStr = idCardStr.substring(
										idCardStr.length() - 2,
										idCardStr.length());
								idCardMaskText.setText(noOneStr + "******"
										+ noTwoStr);
							} else if (TextUtils.isEmpty(idCardStr)) {
								DialogHelper.showDialog(GoodsAccountActivity.this, "提示", "身份证号不正确!", "确定",
										null);
							}
						}
					}

					// The selected gift card id is captured only when the box is checked and a
					// card exists; otherwise an empty id is sent.
					if (lpkCheckbox.isChecked()) {
						if(giftAdapter!=null&&giftAdapter.getGifts()!=null&&giftAdapter.getGifts().get(giftAdapter.getSelectedIndex())!=null){
							giftCardHistoryId = giftAdapter.getGifts().get(giftAdapter.getSelectedIndex()).getGchID();
						}
					} else {
						giftCardHistoryId = "";
					}
					// The progress dialog shown here is dismissed in submitOrder's onPostExecute.
					loadingDialog.showProgress("正在提交订单，请稍等.");
					submitOrder();
				}
				break;
			case R.id.adr_ll:
			case R.id.other_addr:
				Intent intent = new Intent(GoodsAccountActivity.this,
						DeliveryAddressActivity.class);
				intent.putExtra("modeKey", 1);
				// Request code 1 brings the picked address back to onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case R.id.yanz_btn:
				// Validates and masks the ID without submitting. Unlike the submit path, the
				// layouts switch before the length check.
				String idCardStr = cardIdEdit.getText().toString().trim();
				if (TextUtils.isEmpty(idCardStr)) {
					Toast.makeText(GoodsAccountActivity.this, "请输入身份证号.", Toast.LENGTH_SHORT).show();
					break;
				} else {
					PriceFormatter pr = new PriceFormatter();
					if (!pr.isValidIdCard(idCardStr)){
						DialogHelper.showDialog(GoodsAccountActivity.this, "提示", "身份证号不正确!", "确定",
								null);
						break;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(idCardFilledLayout.getWindowToken(), 0);
					idCardEmptyLayout.setVisibility(View.GONE);
					idCardFilledLayout.setVisibility(View.VISIBLE);
					if (idCardStr.length() > 5) {
						String noOneStr = idCardStr.substring(0, 6);
						String noTwoStr = idCardStr.substring(
								idCardStr.length() - 2, idCardStr.length());
						idCardMaskText.setText(noOneStr + "******" + noTwoStr);
					} else if (TextUtils.isEmpty(idCardStr)) {
						DialogHelper.showDialog(GoodsAccountActivity.this, "提示", "身份证号不正确!", "确定",
								null);
					}
				}
				break;
			case R.id.youhuiquan_rl:
				// The coupon screen opens only after a load and while the coupon box is enabled.
				// Its result code 2 rerenders the rows.
				if(resultJson != null && youhuiquanCheckbox.isEnabled()){
					Intent intent1 = new Intent(GoodsAccountActivity.this,AccountYHQActivity.class);
					// storeCoupons and crossCoupons hold alternating entries: an sc_id, then that store's coupon
					// array as JSON. Stores without coupons are left out; absent platform arrays
					// are passed as "".
					ArrayList<String> storeCoupons=new ArrayList<String>(), crossCoupons=new ArrayList<String>();
					JSONArray resultArray = resultJson.getJSONArray("result");
					// The publish, free-shipping and discount arrays are passed as JSON strings,
					// or as empty strings when absent or empty.
					JSONArray allCouponsArray = resultJson.getJSONArray("CouponInfo_publish");  //通用优惠
					JSONArray allCouponsArray2 = resultJson.getJSONArray("couponInfoArray_freeShipping");  //通用免邮优惠
					JSONArray allCouponsArray3 = resultJson.getJSONArray("couponInfoArray_discount");  //通用打折优惠
					String publishCouponsJson= "",freeShippingCouponsJson= "",discountCouponsJson= "";
					if( allCouponsArray!=null && allCouponsArray.size()>0){
						publishCouponsJson = allCouponsArray.toJSONString();
					}
					if( allCouponsArray2!=null && allCouponsArray2.size()>0){
						freeShippingCouponsJson = allCouponsArray2.toJSONString();
					}
					if( allCouponsArray3!=null && allCouponsArray3.size()>0){
						discountCouponsJson = allCouponsArray3.toJSONString();
					}
					int storeArraySize = resultArray.size();
					for(int j=0;j<storeArraySize;j++){
						JSONObject jsonObj = (JSONObject) resultArray.get(j);
						String store_id = jsonObj.getString("sc_id");
						JSONArray couponArr = jsonObj.getJSONArray("couponInfoArray2SpecialEvent");
						JSONArray couponArr2 = jsonObj.getJSONArray("couponInfoArray_publish_cross_s");

						if( couponArr!=null && couponArr.size()>0){
							storeCoupons.add(store_id);
							storeCoupons.add(couponArr.toJSONString());
						}
						if( couponArr2!=null && couponArr2.size()>0){
							crossCoupons.add(store_id);
							crossCoupons.add(couponArr2.toJSONString());
						}
					}
					intent1.putStringArrayListExtra("res",storeCoupons);
					intent1.putStringArrayListExtra("res2",crossCoupons);
					intent1.putExtra("res3",publishCouponsJson);
					intent1.putExtra("res4",freeShippingCouponsJson);
					intent1.putExtra("res5",discountCouponsJson);
					startActivityForResult(intent1, 2);
				}

				break;

			case R.id.hangbiye_ll: // 航币
				// Both coin controls are bound here: the row opens the dialog directly, while the
				// checkbox toggles.
				openHangbiDialog();
				break;
			case R.id.hangbi_checkbox:
				toggleHangbi();
				break;
			default:
				break;
		}
	}

	/**
	 * View injection must run before any injected field is touched. The cart extra takes
	 * precedence over targetUrl. A leading slash on targetUrl is dropped before it is appended to
	 * the secure base, so /order/x becomes the base plus order/x. initViews runs before the first
	 * load because the load fills the map it creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsaccount);
		ViewUtils.inject(this);
		// Keeps the goods list from taking focus inside the scroll view.
		goodsListView.setFocusable(false);
		goodsListView.setFocusableInTouchMode(false);
		loadingLayout.setVisibility(View.VISIBLE);
		// 从intent处获取数据
		storeCartParam = getIntent().getStringExtra("storeCartAndGoodsCart");
		targetUrl = getIntent().getStringExtra("targetUrl");
		orderModel = getIntent().getStringExtra("orderModel");
		isZtTime = getIntent().getIntExtra("isztimme", 0); //判断是否直邮，自提
		if(TextUtils.isEmpty(orderModel)){
			orderModel = "";
		}
		selfAddressStr = getIntent().getStringExtra("selfAddressStr");
		if (!TextUtils.isEmpty(storeCartParam)) {
			requestUrl = ApiUrls.CART1_URL;
			requestMode = 1;
		} else if (targetUrl != null && !TextUtils.isEmpty(targetUrl)) {
			// 目标Url
			if (targetUrl.startsWith("/")) {
				targetUrl = targetUrl.substring(1);
			}
			requestUrl = ApiUrls.SECURE_BASE_URL + targetUrl;
			requestMode = 0;
		}
		initViews();
		loadData(0);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && payController != null
				&& payController.isShowing()) {
			payController.dismiss();
			GoodsAccountActivity.this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		// Once a pay popup exists, each resume asks it to check the payment result.
		super.onResume();
		if (payController != null) {
			payController.checkPayResult();
		}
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
		super.onDestroy();
		// Cancelling here stops ticks from posting to the handler after the activity is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Runs on the Timer's thread and only posts message 0, leaving all view work to timerHandler.
	 */
	class CountdownTask extends TimerTask {

		@Override
		public void run() {
			timerHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * 计时器，提示即将失效，重新结算
	 */
	private Handler timerHandler = new Handler() {
		// timerHandler is created with the activity on the main thread, so its no-argument
		// constructor binds it to the main looper. Each tick shows the remaining time while it is
		// zero or more, then subtracts 1000. The first negative value cancels the timer, hides the
		// label and shows a dialog that closes checkout. Example: 2500 shows 2500, 1500 and 500,
		// then expires on the fourth tick.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				if (remainingMillis >= 0) {
					countdownText
							.setText(TimeUtils.formatMinutesColon(remainingMillis));
				} else {
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					countdownText.setVisibility(View.GONE);
					DialogHelper.showDialog(GoodsAccountActivity.this, "提示",
							"商品列表中有商品已到结算有效期，请重新结算.", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									GoodsAccountActivity.this.finish();
								}

							});
				}
				remainingMillis -= 1000;
			}
		}
	};

	/**
	 * Tracks a single selected card; selectedIndex starts at 0, so the first card is preselected.
	 * A tap updates the selection, the price label and the payable amount.
	 */
	class GiftCardAdapter extends BaseAdapter {

		/**
		 * Gift cards from the load response, held by reference.
		 */
		private List<AccountGiftEntity> gifts;

		/**
		 * Position of the selected card; it starts at 0 and changes on row taps.
		 */
		private int selectedIndex;

		public GiftCardAdapter(List<AccountGiftEntity> gifts) {
			this.gifts = gifts;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		public void setGifts(List<AccountGiftEntity> gifts) {
			this.gifts = gifts;
		}

		public AccountGiftEntity getGift(int index) {
			return gifts.get(index);
		}

		public List<AccountGiftEntity> getGifts() {
			return gifts;
		}

		@Override
		public int getCount() {
			return gifts.size();
		}

		@Override
		public Object getItem(int index) {
			return getGift(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View view, ViewGroup group) {

			// Rows reuse their holder through the view tag. The check state and click listener are
			// re-bound on every call, so a recycled row reflects its current position.
			final AccountGiftEntity giftInfoModel = gifts.get(position);
			GiftCardViewHolder holder = null;
			if (view == null) {
				holder = new GiftCardViewHolder();
				view = LayoutInflater.from(GoodsAccountActivity.this).inflate(
						R.layout.account_se_lpk_list_item, null);

				holder.checkBox = (CheckBox) view.findViewById(R.id.is_selecb);
				holder.nameText = (TextView) view.findViewById(R.id.yhqname_tv);
				holder.totalLayout = (RelativeLayout) view
						.findViewById(R.id.total_rl);
				view.setTag(holder);
			} else {
				holder = (GiftCardViewHolder) view.getTag();
			}
			if (position == selectedIndex) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.nameText.setText(giftInfoModel.getGiftCardName());
			holder.totalLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The tap updates the selection and the deduction label, then refreshTotal
					// reads the new card through getGiftCardValue. The amount is subtracted only
					// while the gift card box is checked. notifyDataSetChanged redraws the
					// checkboxes so only one stays ticked.
					selectedIndex = position;
					lpkPriceText.setText("-￥" + gifts.get(position).getGiftCardPosition());
					refreshTotal();
					notifyDataSetChanged();
				}
			});
			return view;
		}

		class GiftCardViewHolder {
			CheckBox checkBox;
			TextView nameText;
			RelativeLayout totalLayout;
		}
	}
}
