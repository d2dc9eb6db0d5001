/*
 * Shows the coupons the user may apply at checkout as one list of section headers and coupon rows,
 * and lets the user pick among them. onCreate reads five intent extras, parseCoupons flattens them
 * into entities, and CouponAdapter renders that list and tracks picks in selectedFlags by list
 * position. Picks are not returned in an Intent. The click handlers write them straight into
 * GoodsAccountActivity's static maps and fields, and the adapter's constructor reads those back to
 * restore earlier picks. The back key and both close buttons report RESULT_OK.
 */
package com.privomex.cart;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.BaseTwoEntity;
import com.privomex.gangwanapp.entity.SpecialEntity;
import com.privomex.gangwanapp.entity.YHQEntity;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.view.MengXListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountYHQActivity extends Activity {
	@ViewInject(R.id.all_order_list)
	private MengXListView orderList;
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;
	@ViewInject(R.id.back_img)
	private ImageView backImage;
	private DialogHelper helper = null;
	@ViewInject(R.id.finish_tv)
	private TextView finishText;

	/**
	 * Flat list in display order: SpecialEntity headers (mType 0), each followed by its YHQEntity
	 * coupons (mType 1). A row's index here is the position that selectedFlags and
	 * GoodsAccountActivity's index fields refer to.
	 */
	private List<BaseTwoEntity> entities;

	private CouponAdapter adapter;

	/**
	 * Extra "res": store id and JSON array string alternate, read in pairs by parseCoupons.
	 * onCreate overwrites this default with the extra, which is null when absent.
	 */
	private List<String> resList = new ArrayList<String>();
	/**
	 * Extra "res2": same pairing for cross-special coupons, where each JSON element is itself an
	 * array of coupons.
	 */
	private List<String> resList2 = new ArrayList<String>();
	/**
	 * Extras "res3", "res4" and "res5" hold JSON arrays of platform, free-shipping and discount
	 * coupons. A null or empty string skips that section.
	 */
	private String resString3 = "";
	private String resString4 = "";
	private String resString5 = "";

	private void selectTab(int step) {
	}

	/**
	 * Sets RESULT_OK before super finishes the activity, so the back key reports the same result
	 * as the two close buttons.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountyhq);
		ViewUtils.inject(this);
		// getStringArrayListExtra and getStringExtra return null for a missing extra, which
		// replaces the field defaults above.
		resList = getIntent().getStringArrayListExtra("res");// 取到值
		resList2 = getIntent().getStringArrayListExtra("res2");// 取到值
		resString3 = getIntent().getStringExtra("res3");// 取到值
		resString4 = getIntent().getStringExtra("res4");// 取到值

		resString5 = getIntent().getStringExtra("res5");// 取到值

		Log.e("gww", "==mResStr2=== " + resString3);
		entities = new ArrayList<BaseTwoEntity>();

		ViewUtils.inject(this);
		// Pull-to-refresh and load-more are both off; the whole list comes from the intent at
		// once.
		orderList.setPullLoadEnable(false);
		orderList.setPullRefreshEnable(false);

		// Without "res", nothing is parsed and no adapter is attached, so the list stays empty.
		// parseCoupons catches any exception and stops there, so a null "res2" or malformed JSON
		// keeps only the rows appended before the failure.
		if (resList != null) {
			// 1商品优惠券
			// 2跨专场优惠券
			// 3平台优惠券
			// 4免邮优惠券
			// 5折上折优惠券
			parseCoupons(resList, resList2, resString3, resString4, resString5,
					entities);
			/**
			 * 设置适配器
			 */
			if (adapter == null) {
				// The adapter shares this entities list. Its constructor restores checked rows
				// from GoodsAccountActivity, so it must be built after parsing.
				adapter = new CouponAdapter(this, entities);
				orderList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// The loading overlay is hidden even when nothing was parsed.
		loadingLayout.setVisibility(View.GONE);

		// Closing saves nothing extra, because each pick was already written to
		// GoodsAccountActivity when it was tapped.
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				AccountYHQActivity.this.finish();
			}
		});

		finishText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				AccountYHQActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		selectTab(1);
	}

	/**
	 * Renders entities and applies the selection rules per coupon kind. Each (sc_id,
	 * specialEvent_id) slot holds at most one store or cross coupon, and there is at most one
	 * platform, one free-shipping and one discount coupon in total. A store pick clears every
	 * cross pick, a cross pick must pass isApplicable, and the other three must pass a balance
	 * check.
	 */
	class CouponAdapter extends BaseAdapter {
		// 列表项类型
		public static final int TYPE_HEADER = 0, TYPE_COUPON = 1;

		// 优惠券分类
		public static final int SUBTYPE_ITEM_COUPON = 0,
				SUBTYPE_CROSS_SPECIAL = 1, SUBTYPE_PLATFORM = 2,
				SUBTYPE_POSTAGE = 3, SUBTYPE_DISCOUNT = 4;

		private Activity activity;
		private List<BaseTwoEntity> entities;
		/**
		 * One flag per row of entities, true for a picked coupon; getView binds checkboxes from it
		 * and the click handlers toggle it. parseCoupons always adds a header before any coupon,
		 * so position 0 is never a coupon and 0 doubles as "nothing picked" in
		 * GoodsAccountActivity's single-coupon indices.
		 */
		private List<Boolean> selectedFlags;

		// 某个优惠券是否可用
		private boolean isApplicable(YHQEntity entity) {

			// For every selected store coupon whose specialEvent_id has a price in
			// specialEventPrices, records that price minus the coupon's price. The result is each
			// event's price after store coupons.
			Map<String, Float> discountPriceBySpecial = new HashMap<String, Float>();

			// 计算专场优惠券后的实际金额
			for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> en : GoodsAccountActivity.storeCouponsBySpecialEvent
					.entrySet()) {

				for (Map.Entry<String, YHQEntity> en2 : en.getValue()
						.entrySet()) {
					String mDiscountSpecialId = en2.getValue().specialEvent_id;
					if (GoodsAccountActivity.specialEventPrices.containsKey(mDiscountSpecialId)) {
						discountPriceBySpecial.put(
								mDiscountSpecialId,
								PriceFormatter.subtract(
										GoodsAccountActivity.specialEventPrices
												.get(mDiscountSpecialId),
										en2.getValue().price));
					}
				}
			}

			// 别忘记加上没有优惠的订单
			// 前面只是把有优惠活动的订单取出来了
			for (Map.Entry<String, Float> en : GoodsAccountActivity.specialEventPrices.entrySet()) {
				// Special events with no selected store coupon keep their full price.
				if (!discountPriceBySpecial.containsKey(en.getKey())) {
					discountPriceBySpecial.put(en.getKey(), en.getValue());
				}
			}

			// A cross coupon lists its events comma-separated, and ids with no known price add
			// nothing. Example: prices A=100 and B=50 with a store coupon of 20 on A give A=80. A
			// coupon for "A,B" then sums 130, so it applies with amount 120 but not with amount
			// 150. Selected cross coupons are not subtracted here.
			String[] specialEventIds = entity.specialEvent_id.split(",");
			float sum = 0;
			for (int i = 0; i < specialEventIds.length; i++) {
				if (discountPriceBySpecial.containsKey(specialEventIds[i])) {
					sum = PriceFormatter.add(sum,
							discountPriceBySpecial.get(specialEventIds[i]));
				}
			}
			if (sum >= entity.amount) {
				return true;
			}
			return false;
		}

		// 是否足够择选平台优惠券
		private boolean hasCouponBalance(float price) {
			// Remaining balance is the sum of all special-event prices minus the prices of every
			// selected store coupon and every selected cross coupon. The coupon qualifies when
			// that balance is at least price, its threshold amount. Example: a total of 150 with
			// store picks of 20 and cross picks of 10 leaves 120, so 100 passes and 130 fails.
			// Platform, free-shipping and discount picks are not subtracted.
			float totalCouponPrice = 0;
			float totalCouponPriceSuper = 0;
			for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> en : GoodsAccountActivity.storeCouponsBySpecialEvent
					.entrySet()) {
				for (Map.Entry<String, YHQEntity> en2 : en.getValue()
						.entrySet()) {
					totalCouponPrice += en2.getValue().price;
				}
			}
			for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> en : GoodsAccountActivity.crossCouponsBySpecialEvent
					.entrySet()) {
				for (Map.Entry<String, YHQEntity> en2 : en.getValue()
						.entrySet()) {
					totalCouponPriceSuper += en2.getValue().price;
				}
			}
			float totalPrice = 0;
			for (Map.Entry<String, Float> en : GoodsAccountActivity.specialEventPrices.entrySet()) {
				totalPrice += en.getValue();
			}

			if (totalPrice - totalCouponPrice - totalCouponPriceSuper >= price) {
				return true;
			}
			return false;
		}

		// 是否足够择选折上折
		private boolean hasDiscountBalance(float price) {
			// Same computation as hasCouponBalance, used for discount coupons.
			float totalCouponPrice = 0;
			float totalCouponPriceSuper = 0;
			for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> en : GoodsAccountActivity.storeCouponsBySpecialEvent
					.entrySet()) {
				for (Map.Entry<String, YHQEntity> en2 : en.getValue()
						.entrySet()) {
					totalCouponPrice += en2.getValue().price;
				}
			}
			for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> en : GoodsAccountActivity.crossCouponsBySpecialEvent
					.entrySet()) {
				for (Map.Entry<String, YHQEntity> en2 : en.getValue()
						.entrySet()) {
					totalCouponPriceSuper += en2.getValue().price;
				}
			}
			float totalPrice = 0;
			for (Map.Entry<String, Float> en : GoodsAccountActivity.specialEventPrices.entrySet()) {
				totalPrice += en.getValue();
			}

			if (totalPrice - totalCouponPrice - totalCouponPriceSuper >= price) {
				return true;
			}
			return false;
		}

		// 是否足够择选免邮券
		private boolean hasEnoughBalance(float price) {
			// Same computation again, used for free-shipping coupons.
			float totalCouponPrice = 0;
			float totalCouponPriceSuper = 0;
			for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> en : GoodsAccountActivity.storeCouponsBySpecialEvent
					.entrySet()) {
				for (Map.Entry<String, YHQEntity> en2 : en.getValue()
						.entrySet()) {
					totalCouponPrice += en2.getValue().price;
				}
			}
			for (Map.Entry<String, ConcurrentHashMap<String, YHQEntity>> en : GoodsAccountActivity.crossCouponsBySpecialEvent
					.entrySet()) {
				for (Map.Entry<String, YHQEntity> en2 : en.getValue()
						.entrySet()) {
					totalCouponPriceSuper += en2.getValue().price;
				}
			}
			float totalPrice = 0;
			for (Map.Entry<String, Float> en : GoodsAccountActivity.specialEventPrices.entrySet()) {
				totalPrice += en.getValue();
			}

			if (totalPrice - totalCouponPrice - totalCouponPriceSuper >= price) {
				return true;
			}
			return false;
		}

		public CouponAdapter(Activity activity,
				List<BaseTwoEntity> entities) {
			// Keeps the caller's list itself, not a copy, while selectedFlags is sized to it only
			// here, once.
			this.activity = activity;
			this.entities = entities;
			selectedFlags = new ArrayList<Boolean>();
			Log.e("gww", "isSelected.size() == " + selectedFlags.size());
			for (int i = 0; i < entities.size(); i++) {
				selectedFlags.add(false);
			}
			// Restores picks from earlier visits. The stored indices are positions written by the
			// click handlers below, so they match only if entities is rebuilt in the same order.
			// An index at or past entities.size() makes set throw IndexOutOfBoundsException.
			for (Map.Entry<String, ConcurrentHashMap<String, Integer>> en : GoodsAccountActivity.storeCouponIndexBySpecialEvent
					.entrySet()) {
				Log.e("gww", "ennnn.getKey() == " + en.getKey());

				for (Map.Entry<String, Integer> en2 : en.getValue().entrySet()) {
					Log.e("gww", "en222.getKey() == " + en2.getKey());
					Log.e("gww", "en111.getValue() == " + en2.getValue());
					selectedFlags.set(en2.getValue(), true);
				}
			}
			for (Map.Entry<String, ConcurrentHashMap<String, Integer>> en : GoodsAccountActivity.crossCouponIndexBySpecialEvent
					.entrySet()) {
				Log.e("gww", "ennnn.getKey() == " + en.getKey());

				for (Map.Entry<String, Integer> en2 : en.getValue().entrySet()) {
					Log.e("gww", "en222.getKey() == " + en2.getKey());
					Log.e("gww", "en111.getValue() == " + en2.getValue());
					selectedFlags.set(en2.getValue(), true);
				}
			}

			// An index of 0 means no pick, which works because position 0 is always a header.
			if (GoodsAccountActivity.platformCouponIndex > 0) {
				selectedFlags.set(GoodsAccountActivity.platformCouponIndex,
						true);
			}
			if (GoodsAccountActivity.freeShippingCouponIndex > 0) {
				selectedFlags
						.set(GoodsAccountActivity.freeShippingCouponIndex,
								true);
			}
			if (GoodsAccountActivity.discountCouponIndex > 0) {
				selectedFlags.set(GoodsAccountActivity.discountCouponIndex,
						true);
			}
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row for position, then binds either a coupon with its tap handler or
		 * a header title.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SectionHolder sectionHolder;
			CouponItemHolder itemHolder;
			BaseTwoEntity entity = entities.get(position);

			// The values 0 and 1 are the mType values parseCoupons gives headers and coupons,
			// matching TYPE_HEADER and TYPE_COUPON.
			int type = entity.mType;
			// No view types are declared, so ListView may hand back a recycled row of either
			// layout. The tag's holder class decides whether convertView can be reused or a fresh
			// layout is inflated.
			if (convertView == null) {

				switch (type) {
				case TYPE_COUPON:
					itemHolder = new CouponItemHolder();
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.accyhq_list_item3, null);

					itemHolder.amountText = (TextView) convertView
							.findViewById(R.id.jine);
					itemHolder.fullPriceText = (TextView) convertView
							.findViewById(R.id.fullpricetv);
					itemHolder.nameText = (TextView) convertView
							.findViewById(R.id.qname);
					itemHolder.dateText = (TextView) convertView
							.findViewById(R.id.date);
					itemHolder.discountText = (TextView) convertView
							.findViewById(R.id.zhe_mian_tv);
					itemHolder.iconImage = (ImageView) convertView
							.findViewById(R.id.qnameiv);
					itemHolder.checkBox = (CheckBox) convertView
							.findViewById(R.id.bill_unit_radio);

					itemHolder.priceLayout = (RelativeLayout) convertView
							.findViewById(R.id.pricer2);
					itemHolder.tipLayout = (RelativeLayout) convertView
							.findViewById(R.id.tiprl);

					convertView.setTag(itemHolder);
					sectionHolder = null;
					break;

				case TYPE_HEADER:
					sectionHolder = new SectionHolder();
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.accyhq_list_item2, null);
					sectionHolder.titleText = (TextView) convertView
							.findViewById(R.id.order_id_tv);
					convertView.setTag(sectionHolder);
					itemHolder = null;
					break;

				// An unknown mType leaves both holders null, and the binding switch below does
				// nothing for that row.
				default:
					sectionHolder = null;
					itemHolder = null;
				}
			} else {
				switch (type) {
				case TYPE_COUPON:
					// A header row offered for a coupon position fails this check and is replaced
					// by a newly inflated coupon layout.
					if (convertView.getTag() instanceof CouponItemHolder) {
						itemHolder = (CouponItemHolder) convertView.getTag();
					} else {
						itemHolder = new CouponItemHolder();
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.accyhq_list_item3, null);

						itemHolder.amountText = (TextView) convertView
								.findViewById(R.id.jine);
						itemHolder.fullPriceText = (TextView) convertView
								.findViewById(R.id.fullpricetv);
						itemHolder.nameText = (TextView) convertView
								.findViewById(R.id.qname);
						itemHolder.dateText = (TextView) convertView
								.findViewById(R.id.date);
						itemHolder.discountText = (TextView) convertView
								.findViewById(R.id.zhe_mian_tv);
						itemHolder.iconImage = (ImageView) convertView
								.findViewById(R.id.qnameiv);
						itemHolder.checkBox = (CheckBox) convertView
								.findViewById(R.id.bill_unit_radio);

						itemHolder.priceLayout = (RelativeLayout) convertView
								.findViewById(R.id.pricer2);
						itemHolder.tipLayout = (RelativeLayout) convertView
								.findViewById(R.id.tiprl);

						convertView.setTag(itemHolder);
					}
					sectionHolder = null;
					break;

				case TYPE_HEADER:
					if (convertView.getTag() instanceof SectionHolder) {
						sectionHolder = (SectionHolder) convertView.getTag();
					} else {
						sectionHolder = new SectionHolder();
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.accyhq_list_item2, null);
						sectionHolder.titleText = (TextView) convertView
								.findViewById(R.id.order_id_tv);
						convertView.setTag(sectionHolder);
					}
					itemHolder = null;
					break;

				default:
					sectionHolder = null;
					itemHolder = null;
				}
			}

			switch (type) {
			case TYPE_COUPON:
				final YHQEntity coupon = (YHQEntity) entity;
				// Only the text before the first space of each time is shown. split never returns
				// null, and it yields an empty array only for a string made of spaces alone, which
				// falls to the full-text branch.
				String beginParts[] = coupon.begin_time.split(" ");
				String endParts[] = coupon.end_time.split(" ");

				if (beginParts != null && beginParts.length > 0 && endParts != null && endParts.length > 0) {
					itemHolder.dateText.setText("有效期: " + beginParts[0] + " - " + endParts[0]);
				} else {
					itemHolder.dateText.setText("有效期: " + coupon.begin_time + " - "
							+ coupon.end_time);
				}
				// The handler reads box's bound state to choose between unpicking and picking. The
				// new state goes into selectedFlags and appears after notifyDataSetChanged redraws
				// the rows.
				final CheckBox box = itemHolder.checkBox;
				if (selectedFlags.get(position)) {
					itemHolder.checkBox.setChecked(true);
				} else {
					itemHolder.checkBox.setChecked(false);
				}
				// Subtypes 0 to 2 show price, threshold and name. Subtypes 3 and 4 hide the tip
				// layout and show a label with a fixed caption instead.
				switch (coupon.mTypetwo) {
				case SUBTYPE_ITEM_COUPON:
				case SUBTYPE_CROSS_SPECIAL:
				case SUBTYPE_PLATFORM:
					itemHolder.tipLayout.setVisibility(View.VISIBLE);
					itemHolder.discountText.setVisibility(View.INVISIBLE);
					itemHolder.nameText.setVisibility(View.VISIBLE);
					itemHolder.iconImage.setVisibility(View.GONE);
					itemHolder.amountText.setText(PriceFormatter
							.formatPrice(coupon.price + ""));
					// The float is concatenated as-is, so an amount of 100 renders as 满100.0可使用.
					itemHolder.fullPriceText.setText("满" + coupon.amount + "可使用");
					itemHolder.nameText.setText(coupon.couponinfo_name);
					break;

				case SUBTYPE_POSTAGE:
					itemHolder.tipLayout.setVisibility(View.INVISIBLE);
					itemHolder.discountText.setVisibility(View.VISIBLE);
					itemHolder.nameText.setVisibility(View.GONE);
					itemHolder.iconImage.setVisibility(View.VISIBLE);
					itemHolder.discountText.setText("包邮券");
					itemHolder.fullPriceText.setText("联通超级会员专享");
					break;

				case SUBTYPE_DISCOUNT:
					itemHolder.tipLayout.setVisibility(View.INVISIBLE);
					itemHolder.discountText.setVisibility(View.VISIBLE);
					itemHolder.nameText.setVisibility(View.GONE);
					itemHolder.iconImage.setVisibility(View.VISIBLE);
					itemHolder.discountText.setText(PriceFormatter
							.formatPrice(coupon.discount + "") + "折券");
					itemHolder.fullPriceText.setText("联通超级会员专享");
					break;
				}
				// The listener is replaced on every bind, so position and coupon always belong to
				// the row currently shown.
				itemHolder.priceLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("gww", "en2.toString()111111111111 == "
								+ coupon.toString());
						switch (coupon.mTypetwo) {
						case SUBTYPE_ITEM_COUPON:
							// GoodsAccountActivity must already hold an inner map for coupon.sc_id;
							// get returns null otherwise, and the call throws.
							boolean contains = GoodsAccountActivity.storeCouponsBySpecialEvent.get(
									coupon.sc_id).containsKey(coupon.specialEvent_id);

							// Checked means this coupon is the slot's current pick, so tapping
							// unpicks it. Unchecked picks it and replaces any other coupon in the
							// same (sc_id, specialEvent_id) slot by clearing that coupon's flag
							// through its stored index.
							if (box.isChecked()) {
								if (contains) {
									GoodsAccountActivity.storeCouponsBySpecialEvent.get(coupon.sc_id)
											.remove(coupon.specialEvent_id);
									GoodsAccountActivity.storeCouponIndexBySpecialEvent
											.get(coupon.sc_id).remove(
													coupon.specialEvent_id);
									selectedFlags.set(position, false);
								}
							} else {
								if (contains) {
									int removeIndex = GoodsAccountActivity.storeCouponIndexBySpecialEvent
											.get(coupon.sc_id).get(
													coupon.specialEvent_id);
									selectedFlags.set(removeIndex, false);
								}

								selectedFlags.set(position, true);

								// Both maps are written under the same keys so coupon and index
								// stay paired. The index map is what later unpicks the row or
								// restores it in the constructor.
								GoodsAccountActivity.storeCouponsBySpecialEvent.get(coupon.sc_id).put(
										coupon.specialEvent_id, coupon);
								GoodsAccountActivity.storeCouponIndexBySpecialEvent.get(coupon.sc_id)
										.put(coupon.specialEvent_id, position);

								// 选择专场优惠券后清除已选的跨专场优惠券
								for (Map.Entry<String, ConcurrentHashMap<String, Integer>> en : GoodsAccountActivity.crossCouponIndexBySpecialEvent
										.entrySet()) {
									Log.e("gww", "ennnn.getKey()222 == "
											+ en.getKey());

									for (Map.Entry<String, Integer> en2 : en
											.getValue().entrySet()) {
										Log.e("gww",
												"en222.getKey()222 == "
														+ en2.getKey());
										Log.e("gww",
												"en111.getValue()222 == "
														+ en2.getValue());
										// Removing from the ConcurrentHashMap being iterated does
										// not throw ConcurrentModificationException, so each cross
										// pick is cleared inside the loop.
										Integer removeIndex = en2.getValue();
										selectedFlags.set(removeIndex, false);
										GoodsAccountActivity.crossCouponsBySpecialEvent.get(
												en.getKey()).remove(
												en2.getKey());
										GoodsAccountActivity.crossCouponIndexBySpecialEvent.get(
												en.getKey()).remove(
												en2.getKey());
									}
								}

								// A store pick lowers the remaining balance. A platform coupon
								// whose amount is no longer covered is dropped, and its index is
								// reset to 0, meaning none.
								if (null != GoodsAccountActivity.platformCoupon
										&& !TextUtils
												.isEmpty(GoodsAccountActivity.platformCoupon.couponinfo_id)) {
									if (!hasCouponBalance(GoodsAccountActivity.platformCoupon.amount)) {
										selectedFlags.set(
												GoodsAccountActivity.platformCouponIndex, false);
										GoodsAccountActivity.platformCoupon = null;
										GoodsAccountActivity.platformCouponIndex = 0;
									}
								}
							}
							// Redraws every row so all checkboxes match selectedFlags after the
							// changes.
							notifyDataSetChanged();
							break;
						case SUBTYPE_CROSS_SPECIAL:
							boolean contains2 = GoodsAccountActivity.crossCouponsBySpecialEvent.get(
									coupon.sc_id).containsKey(coupon.specialEvent_id);

							if (box.isChecked()) {
								if (contains2) {
									GoodsAccountActivity.crossCouponsBySpecialEvent.get(coupon.sc_id)
											.remove(coupon.specialEvent_id);
									GoodsAccountActivity.crossCouponIndexBySpecialEvent
											.get(coupon.sc_id).remove(
													coupon.specialEvent_id);
									selectedFlags.set(position, false);
								}
							} else {
								// Unlike store coupons, a cross pick must pass isApplicable first,
								// and it does not clear store picks. A failed check only shows a
								// toast and leaves earlier picks as they were.
								if (isApplicable(coupon)) {
									if (contains2) {
										int removeIndex = GoodsAccountActivity.crossCouponIndexBySpecialEvent
												.get(coupon.sc_id).get(
														coupon.specialEvent_id);
										selectedFlags.set(removeIndex, false);
									}

									selectedFlags.set(position, true);

									GoodsAccountActivity.crossCouponsBySpecialEvent.get(coupon.sc_id)
											.put(coupon.specialEvent_id, coupon);
									GoodsAccountActivity.crossCouponIndexBySpecialEvent
											.get(coupon.sc_id).put(
													coupon.specialEvent_id,
													position);
								} else {
									Toast.makeText(
											AccountYHQActivity.this,
											"该优惠券不满足使用条件,请先取消其他已选择的优惠券再重试.",
											Toast.LENGTH_LONG).show();
								}
								// The platform recheck runs whether or not the cross pick
								// succeeded.
								if (null != GoodsAccountActivity.platformCoupon
										&& !TextUtils
												.isEmpty(GoodsAccountActivity.platformCoupon.couponinfo_id)) {
									if (!hasCouponBalance(GoodsAccountActivity.platformCoupon.amount)) {
										selectedFlags.set(
												GoodsAccountActivity.platformCouponIndex, false);
										GoodsAccountActivity.platformCoupon = null;
										GoodsAccountActivity.platformCouponIndex = 0;
									}
								}
							}
							notifyDataSetChanged();
							break;
						case SUBTYPE_PLATFORM:
							if (box.isChecked()) {
								if (null != GoodsAccountActivity.platformCoupon
										&& !TextUtils
												.isEmpty(GoodsAccountActivity.platformCoupon.couponinfo_id)) {
									GoodsAccountActivity.platformCoupon = null;
									GoodsAccountActivity.platformCouponIndex = 0;

									selectedFlags.set(position, false);
								}
							} else {
								// A platform coupon qualifies when the balance left after store
								// and cross picks covers its amount. The previous platform pick,
								// if any, is unpicked through its stored index.
								if (!hasCouponBalance(coupon.amount)) {
									Toast.makeText(
											AccountYHQActivity.this,
											"该优惠券不满足使用条件,请先取消其他已选择的优惠券再重试.",
											Toast.LENGTH_LONG).show();
								} else {
									if (null != GoodsAccountActivity.platformCoupon
											&& !TextUtils
													.isEmpty(GoodsAccountActivity.platformCoupon.couponinfo_id)) {
										selectedFlags.set(
												GoodsAccountActivity.platformCouponIndex, false);
									}
									selectedFlags.set(position, true);
									// Storing the position lets the constructor restore this check
									// on the next visit.
									GoodsAccountActivity.platformCouponIndex = position;
									GoodsAccountActivity.platformCoupon = coupon;
								}
							}

							notifyDataSetChanged();
							break;
						case SUBTYPE_POSTAGE:
							if (box.isChecked()) {
								if (null != GoodsAccountActivity.freeShippingCoupon
										&& !TextUtils
												.isEmpty(GoodsAccountActivity.freeShippingCoupon.couponinfo_id)) {
									GoodsAccountActivity.freeShippingCoupon = null;
									GoodsAccountActivity.freeShippingCouponIndex = 0;

									selectedFlags.set(position, false);
								}
							} else {
								// Same single-slot rule as platform coupons, using
								// hasEnoughBalance and the free-shipping fields.
								if (!hasEnoughBalance(coupon.amount)) {
									Toast.makeText(
											AccountYHQActivity.this,
											"该优惠券不满足使用条件,请先取消其他已选择的优惠券再重试.",
											Toast.LENGTH_LONG).show();
								} else {
									if (null != GoodsAccountActivity.freeShippingCoupon
											&& !TextUtils
													.isEmpty(GoodsAccountActivity.freeShippingCoupon.couponinfo_id)) {
										selectedFlags.set(
												GoodsAccountActivity.freeShippingCouponIndex, false);
									}
									selectedFlags.set(position, true);
									GoodsAccountActivity.freeShippingCouponIndex = position;
									GoodsAccountActivity.freeShippingCoupon = coupon;
								}
							}

							notifyDataSetChanged();
							break;
						case SUBTYPE_DISCOUNT:
							if (box.isChecked()) {
								if (null != GoodsAccountActivity.discountCoupon
										&& !TextUtils
												.isEmpty(GoodsAccountActivity.discountCoupon.couponinfo_id)) {
									GoodsAccountActivity.discountCoupon = null;
									GoodsAccountActivity.discountCouponIndex = 0;

									selectedFlags.set(position, false);
								}
							} else {
								// Same single-slot rule again for discount coupons, using
								// hasDiscountBalance and the discount fields.
								if (!hasDiscountBalance(coupon.amount)) {
									Toast.makeText(
											AccountYHQActivity.this,
											"该优惠券不满足使用条件,请先取消其他已选择的优惠券再重试.",
											Toast.LENGTH_LONG).show();
								} else {
									if (null != GoodsAccountActivity.discountCoupon
											&& !TextUtils
													.isEmpty(GoodsAccountActivity.discountCoupon.couponinfo_id)) {
										selectedFlags.set(
												GoodsAccountActivity.discountCouponIndex, false);
									}
									selectedFlags.set(position, true);
									GoodsAccountActivity.discountCouponIndex = position;
									GoodsAccountActivity.discountCoupon = coupon;
								}
							}

							notifyDataSetChanged();
							break;
						}
						Log.e("gww", "box.isChecked() == " + box.isChecked());
					}
				});
				break;

			case TYPE_HEADER:
				SpecialEntity en = (SpecialEntity) entity;
				sectionHolder.titleText.setText(en.specialname);
				break;
			}
			return convertView;
		}

		/**
		 * Caches the views of a coupon row so findViewById runs only when the row is inflated.
		 */
		private class CouponItemHolder {
			TextView amountText;
			TextView fullPriceText;
			TextView nameText;
			TextView dateText;
			TextView discountText;
			ImageView iconImage;
			CheckBox checkBox;
			RelativeLayout priceLayout;
			RelativeLayout tipLayout;
		}

		/**
		 * Tags header rows so getView can tell them from coupon rows on reuse.
		 */
		private class SectionHolder {
			TextView titleText;
		}
	}

	/**
	 * Appends rows to entities in a fixed order: store coupons, cross-special coupons, then the
	 * platform, free-shipping and discount sections. It returns how many rows it appended. Any
	 * exception, such as a missing numeric key for getDouble, an odd-length list or malformed
	 * JSON, ends parsing and returns -1, but rows already appended stay in entities.
	 */
	private int parseCoupons(List<String> resList, List<String> resList2,
			String mResStr3, String mResStr4, String mResStr5,
			List<BaseTwoEntity> entities) {
		try {
			int itemCount = 0;
			YHQEntity en;

			int resListCount = resList.size();
			// Each pair is (sc_id, JSON array of specials). Each special becomes a header plus its
			// couponInfoArray entries, and a special with no coupons gets no header. Example: "s1"
			// with one special holding two coupons appends three rows and adds 3 to itemCount.
			for (int i = 0; i < resListCount; i += 2) {
				String comId = resList.get(i);
				JSONArray jsonArray = new JSONArray(resList.get(i + 1));
				int jsonElementCount = jsonArray.length();
				for (int j = 0; j < jsonElementCount; j++) {
					JSONObject singleSpecial = (JSONObject) jsonArray.get(j);
					JSONArray jsonArray2 = singleSpecial
							.getJSONArray("couponInfoArray");
					int couponCount = jsonArray2.length();
					if (couponCount > 0) {
						SpecialEntity section = new SpecialEntity();
						section.mType = 0;
						section.specialname = getOptString(singleSpecial,
								"specialEvent_name");

						entities.add(section);
						itemCount += 1;
						for (int k = 0; k < couponCount; k++) {
							en = new YHQEntity();
							en.mType = 1;
							en.mTypetwo = 0;
							JSONObject couponInfo = (JSONObject) jsonArray2
									.get(k);

							en.begin_time = getOptString(couponInfo,
									"couponInfo_begin_time");
							en.end_time = getOptString(couponInfo,
									"couponInfo_end_time");
							en.couponinfo_name = getOptString(couponInfo,
									"couponinfo_name");
							en.amount = (float) couponInfo
									.getDouble("coupon_order_amount");
							en.price = (float) couponInfo
									.getDouble("couponinfo_price");
							// sc_id and specialEvent_id are the two keys under which
							// GoodsAccountActivity files a store pick.
							en.sc_id = comId;
							en.specialEvent_id = getOptString(couponInfo,
									"specialEvent_id");
							en.couponinfo_id = getOptString(couponInfo,
									"couponinfo_id");
							entities.add(en);
							itemCount += 1;
						}
					}
				}
			}

			int resList2Count = resList2.size();
			for (int i = 0; i < resList2Count; i += 2) {
				// 获取跨专场优惠券数据
				String comId = resList2.get(i);
				JSONArray jsonArray = new JSONArray(resList2.get(i + 1));
				int jsonElementCount = jsonArray.length();
				// Each inner JSON array becomes one group with a numbered header, counting from 1
				// within each pair. The header is added even when the group is empty.
				for (int j = 0; j < jsonElementCount; j += 1) {
					SpecialEntity section = new SpecialEntity();
					section.mType = 0;
					section.specialname = "跨专场优惠券" + (j + 1);
					entities.add(section);
					itemCount += 1;
					JSONArray jsonArray2 = jsonArray.getJSONArray(j);
					int couponCount = jsonArray2.length();
					for (int k = 0; k < couponCount; k++) {
						en = new YHQEntity();
						en.mType = 1;
						en.mTypetwo = 1;
						JSONObject couponInfo = (JSONObject) jsonArray2.get(k);

						en.begin_time = getOptString(couponInfo,
								"couponInfo_begin_time");
						en.end_time = getOptString(couponInfo,
								"couponInfo_end_time");
						en.couponinfo_name = getOptString(couponInfo,
								"couponinfo_name");
						en.amount = (float) couponInfo
								.getDouble("coupon_order_amount");
						en.price = (float) couponInfo
								.getDouble("couponinfo_price");
						en.sc_id = comId;
						// Cross coupons read specialEventIds, the comma-separated list that
						// isApplicable splits.
						en.specialEvent_id = getOptString(couponInfo,
								"specialEventIds");
						en.couponinfo_id = getOptString(couponInfo,
								"couponinfo_id");
						entities.add(en);
						itemCount += 1;

					}
				}
			}

			// 获取平台优惠券
			if (!TextUtils.isEmpty(mResStr3)) {
				JSONArray couponInfoArray = new JSONArray(mResStr3);
				int len = couponInfoArray.length();

				// The platform, free-shipping and discount sections get a header whenever their
				// string is non-empty, even for an empty array. Their coupons carry no sc_id or
				// specialEvent_id.
				SpecialEntity section = new SpecialEntity();
				section.mType = 0;
				section.specialname = "平台通用券";
				// add to list

				itemCount += 1;
				entities.add(section);

				for (int k = 0; k < len; k++) {
					JSONObject couponInfo = (JSONObject) couponInfoArray.get(k);
					en = new YHQEntity();
					en.mType = 1;
					en.mTypetwo = 2;
					en.begin_time = getOptString(couponInfo,
							"couponInfo_begin_time");
					en.end_time = getOptString(couponInfo,
							"couponInfo_end_time");
					en.couponinfo_name = getOptString(couponInfo,
							"couponinfo_name");
					en.amount = (float) couponInfo
							.getDouble("coupon_order_amount");
					en.price = (float) couponInfo.getDouble("couponinfo_price");
					en.couponinfo_id = getOptString(couponInfo, "couponinfo_id");
					itemCount += 1;
					entities.add(en);
				}
			}

			// 获取免邮优惠券
			if (!TextUtils.isEmpty(mResStr4)) {
				JSONArray couponInfoArray = new JSONArray(mResStr4);

				int len = couponInfoArray.length();

				SpecialEntity section = new SpecialEntity();
				section.mType = 0;
				section.specialname = "免邮优惠券";
				// add to list

				itemCount += 1;
				entities.add(section);

				for (int k = 0; k < len; k++) {
					JSONObject couponInfo = (JSONObject) couponInfoArray.get(k);

					en = new YHQEntity();
					en.mType = 1;
					en.mTypetwo = 3;
					en.begin_time = getOptString(couponInfo,
							"couponInfo_begin_time");
					en.end_time = getOptString(couponInfo,
							"couponInfo_end_time");
					en.couponinfo_name = getOptString(couponInfo,
							"couponinfo_name");
					en.amount = (float) couponInfo
							.getDouble("coupon_order_amount");
					en.price = (float) couponInfo.getDouble("couponinfo_price");
					en.couponinfo_id = getOptString(couponInfo, "couponinfo_id");
					itemCount += 1;
					entities.add(en);
				}
			}
			// 获取折上折
			if (!TextUtils.isEmpty(mResStr5)) {
				JSONArray couponInfoArray = new JSONArray(mResStr5);
				int len = couponInfoArray.length();

				SpecialEntity section = new SpecialEntity();
				section.mType = 0;
				section.specialname = "折上折优惠券";
				// add to list

				itemCount += 1;
				entities.add(section);

				for (int k = 0; k < len; k++) {
					JSONObject couponInfo = (JSONObject) couponInfoArray.get(k);

					en = new YHQEntity();
					en.mType = 1;
					en.mTypetwo = 4;
					en.begin_time = getOptString(couponInfo,
							"couponInfo_begin_time");
					en.end_time = getOptString(couponInfo,
							"couponInfo_end_time");
					en.couponinfo_name = getOptString(couponInfo,
							"couponinfo_name");
					en.amount = (float) couponInfo
							.getDouble("coupon_order_amount");
					en.price = (float) couponInfo.getDouble("couponinfo_price");
					en.couponinfo_id = getOptString(couponInfo, "couponinfo_id");
					// A missing or non-numeric discount is ignored and leaves the field as
					// YHQEntity initialises it; the coupon is still added.
					try {
						en.discount = Float.valueOf(getOptString(couponInfo,
								"discount"));
					} catch (Exception e) {
					}
					itemCount += 1;
					entities.add(en);
				}
			}

			return itemCount;
		} catch (Exception e) {
			Log.e("gww", "e.toString() == " + e.toString());
			return -1;
		}

	}

	/**
	 * Reads with optString, so a missing key gives a default string instead of the JSONException
	 * that getDouble throws in parseCoupons.
	 */
	private String getOptString(JSONObject object, String key) {
		return object.optString(key) == "null" ? null : object.optString(key);
	}
}
