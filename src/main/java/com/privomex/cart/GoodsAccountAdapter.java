/*
 * Backs the checkout list with one row per store, showing its logo, goods, promotions, invoice
 * choice, buyer message, delivery choice and subtotal. The constructor precomputes per-store state
 * into collections indexed by list position (goods counts, discount totals, buyer messages,
 * invoice entries, promotion texts). It also picks each store's first delivery option as the
 * default and sums the order totals and default delivery fees. getView reads that state to fill
 * recycled rows and writes back to it: the buyer-message watcher updates buyerMessages, and the
 * delivery dialog updates the selection maps and storeTotal before asking the hosting
 * GoodsAccountActivity to refresh. The context must be a GoodsAccountActivity, since both the
 * invoice row and the delivery dialog cast it.
 */
package com.privomex.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.AccountGoodsinfoEntity;
import com.privomex.gangwanapp.entity.AccountStoreEntity;
import com.privomex.gangwanapp.entity.BaseEntity;
import com.privomex.gangwanapp.entity.FullCutAcrossSpe;
import com.privomex.gangwanapp.entity.FullCutSpe;
import com.privomex.gangwanapp.entity.FullDiscountSpe;
import com.privomex.gangwanapp.entity.GoodsDeliveryTypeEntity;
import com.privomex.gangwanapp.entity.GoodsZTInfoEntity;
import com.privomex.gangwanapp.entity.SelectBillEntity;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 购物结算页面适配器
 */
public class GoodsAccountAdapter extends BaseAdapter implements
		OnClickListener {

	// 商家列表
	private List<AccountStoreEntity> stores;
	// 配送方式列表
	private HashMap<Integer, List<BaseEntity>> deliveryOptions;

	/**
	 * Currently chosen delivery option per store position; the delivery dialog reads the old entry
	 * here to subtract its fee before replacing it.
	 */
	private HashMap<Integer, BaseEntity> selectedOptions;
	// 已选中的配送方式 map by position
	private HashMap<Integer, String> selectedWays;
	// 是否有配送方式可选
	private boolean deliveryEnabled = false;

	/**
	 * Goods of the row most recently bound in getView, overwritten on every call.
	 */
	private List<AccountGoodsinfoEntity> currentGoods;

	/**
	 * Buyer message per store position, seeded with empty strings in the constructor and updated
	 * by BuyerMessageWatcher as the user types.
	 */
	private List<String> buyerMessages = null;

	/**
	 * Total goods quantity per store position, summed from the parsed goods amounts.
	 */
	private List<Integer> goodsCounts = null;

	/**
	 * Promotion savings per store position; the delivery dialog subtracts it from the store's
	 * total price to show the row subtotal.
	 */
	private List<Float> discountTotals = null;
	// 订单总价
	private float grandTotal;
	// 邮费与总价
	private float deliveryFee, storeTotal;

	/**
	 * Invoice choice per store position; the constructor adds entries of type -1, which getView
	 * shows as the no-invoice text.
	 */
	private List<SelectBillEntity> bills;

	private Context context;

	private boolean checked;

	private List<String> promoLines;

	/**
	 * Caches store logos in memory and on disk and applies EXIF orientation.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Holder of the row being bound; getView reassigns it on each call, so the listeners capture
	 * local copies of its views instead of reading this field later.
	 */
	private ViewHolder holder = null;

	/**
	 * Promotion lines per store position, each of the form "label`-￥amount"; getView splits on the
	 * backtick to fill two text views.
	 */
	private ConcurrentHashMap<Integer, List<String>> promotionTexts = new ConcurrentHashMap<Integer, List<String>>();

	/**
	 * Requires non-null stores and deliveryOptions and a non-null goods list for every store;
	 * deliveryOptions is keyed by store position, starting at 0.
	 */
	public GoodsAccountAdapter(Context context,
			List<AccountStoreEntity> stores,
			HashMap<Integer, List<BaseEntity>> deliveryOptions,
			boolean deliveryEnabled) {

		this.storeTotal = 0;
		this.grandTotal = 0;
		this.deliveryFee = 0;
		this.context = context;
		this.stores = stores;
		this.deliveryOptions = deliveryOptions;
		this.deliveryEnabled = deliveryEnabled;

		this.buyerMessages = new ArrayList<String>();
		this.goodsCounts = new ArrayList<Integer>();
		this.discountTotals = new ArrayList<Float>();
		this.selectedOptions = new HashMap<Integer, BaseEntity>();

		this.selectedWays = new HashMap<Integer, String>();
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// For each store with at least one delivery option, the first option becomes the default;
		// its label comes from the way text for a delivery type or the address for a
		// GoodsZTInfoEntity, and any other type gets no label.
		Iterator<Entry<Integer, List<BaseEntity>>> iterator = deliveryOptions
				.entrySet().iterator();
		// 初始化已选配送方式
		while (iterator.hasNext()) {

			Entry<Integer, List<BaseEntity>> pairs = iterator.next();
			if (null != pairs.getValue() && pairs.getValue().size() > 0) {

				selectedOptions.put(pairs.getKey(), pairs.getValue().get(0));

				BaseEntity option = pairs.getValue().get(0);

				if (option instanceof GoodsDeliveryTypeEntity) {

					GoodsDeliveryTypeEntity entity = (GoodsDeliveryTypeEntity) option;
					selectedWays.put(pairs.getKey(), entity.getWay());
				} else if (option instanceof GoodsZTInfoEntity) {

					GoodsZTInfoEntity entity = (GoodsZTInfoEntity) option;

					selectedWays.put(pairs.getKey(), entity.getSelf_addr_info());
				}
			}
		}

		bills = new ArrayList<SelectBillEntity>();
		for (int i = 0; i < stores.size(); i++) {

			// Gives each position an invoice entry with an empty title and type -1, so
			// bills.get(position) in getView and the click handler always finds one.
			bills.add(new SelectBillEntity("", -1));
			// 初始化买家留言
			buyerMessages.add("");
			int count = 0;

			List<AccountGoodsinfoEntity> infos = stores.get(i).getGc_info();
			// 初始化商品数量
			int amountSize = infos.size();
			for (int n = 0; n < amountSize; n++) {

				String amount = infos.get(n).getGoods_amount();

				// Amounts that fail to parse are skipped rather than counted, so a store with
				// amounts "2", "x" and "3" gets a count of 5.
				try {

					int num = Integer.valueOf(amount);

					count += num;
				} catch (Exception e) {
					continue;
				}
			}
			this.goodsCounts.add(count);

			// 是否享受专场优惠
			List<FullCutSpe> full_cut_array = stores.get(i)
					.getFullCutArray2SpecialEvent();
			List<FullDiscountSpe> full_discount_array = stores.get(i)
					.getFullDiscountArray2SpecialEvent();

			List<FullCutAcrossSpe> full_cut_array2CrossSpecialEvent = stores
					.get(i).getFullCutArray2CrossSpecialEvent();

			// Savings for this store accumulate here across all three promotion kinds.
			float discountPrice = 0;

			// 满减
			if (null != full_cut_array && full_cut_array.size() > 0) {

				List<String> titles = new ArrayList<String>();

				int sizeOfFullCutArray = full_cut_array.size();
				for (int n = 0; n < sizeOfFullCutArray; n++) {

					float reductPrice = full_cut_array.get(n).getCutPrice();
					float reductTotal = full_cut_array.get(n)
							.getFullCutPrice();
					float totalSalePrice = full_cut_array.get(n)
							.getGoodsTotalSalePrice();
					// A rule counts only when the goods total reaches its threshold; threshold
					// 100, cut 10 and goods total 120 add 10 to discountPrice and a line ending in
					// "`-￥10.0".
					if (totalSalePrice >= reductTotal) {

						discountPrice = PriceFormatter.add(
								discountPrice, reductPrice);
						String string = full_cut_array.get(n).getSe_name()
								+ "已享受满"
								+ PriceFormatter.formatPrice(""
										+ reductTotal)
								+ "减"
								+ PriceFormatter.formatPrice(""
										+ reductPrice)
								+ "`-￥" + reductPrice;
						titles.add(string);
					}
				}
				promotionTexts.put(i, titles);
			}
			// 满折
			if (null != full_discount_array && full_discount_array.size() > 0) {

				List<String> titles;
				// The discount and cross-event blocks extend the list already stored for this
				// position, so a store's qualifying lines end up together in the order cut,
				// discount, cross-event.
				if (promotionTexts.get(i) == null) {

					titles = new ArrayList<String>();
				} else {

					titles = promotionTexts.get(i);
				}
				int sizeOfFullDiscountArray = full_discount_array.size();
				for (int n = 0; n < sizeOfFullDiscountArray; n++) {

					float discount = full_discount_array.get(n)
							.getDiscount();
					float total = full_discount_array.get(n)
							.getFullPrice();
					float totalSalePrice = full_discount_array.get(n)
							.getGoodsTotalSalePrice();
					// The saving is totalSalePrice × (1 − discount × 0.1); a discount value of 8
					// on a goods total of 200 gives 200 × 0.2 = 40, and the same expression is
					// recomputed for the text after the backtick.
					if (totalSalePrice >= total) {
						discountPrice = PriceFormatter
								.add(discountPrice,
										PriceFormatter
												.multiply(
														totalSalePrice,
														PriceFormatter
																.subtract(1.f,
																		PriceFormatter
																				.multiply(
																						discount,
																						0.1f))));
						String string = full_discount_array.get(n)
								.getSe_name()
								+ "已享受满"
								+ PriceFormatter.formatPrice(""
										+ total)
								+ "打"
								+ PriceFormatter.formatPrice(""
										+ discount)
								+ "折"
								+ "`-￥"
								+ PriceFormatter
										.multiply(totalSalePrice,
												PriceFormatter
														.subtract(1.f,
																PriceFormatter
																		.multiply(discount,
																				0.1f)));
						titles.add(string);
					}
				}
				promotionTexts.put(i, titles);
			}
			// 跨专场满减
			if (null != full_cut_array2CrossSpecialEvent
					&& full_cut_array2CrossSpecialEvent.size() > 0) {
				List<String> titles;
				if (promotionTexts.get(i) == null) {

					titles = new ArrayList<String>();
				} else {

					titles = promotionTexts.get(i);
				}
				int sizeOfFullDiscountArray = full_cut_array2CrossSpecialEvent
						.size();
				for (int n = 0; n < sizeOfFullDiscountArray; n++) {

					float reductPrice = full_cut_array2CrossSpecialEvent
							.get(n).getCutPrice();
					float reductTotal = full_cut_array2CrossSpecialEvent
							.get(n).getFullCutPrice();
					float totalSalePrice = full_cut_array2CrossSpecialEvent
							.get(n).getGoodsTotalSalePrice();
					if (totalSalePrice >= reductTotal) {

						discountPrice = PriceFormatter.add(
								discountPrice, reductPrice);
						// Cross-event lines carry no event name, unlike the other two kinds.
						String string = "已享受跨专场满"
								+ PriceFormatter.formatPrice(""
										+ reductTotal)
								+ "减"
								+ PriceFormatter.formatPrice(""
										+ reductPrice)
								+ "`-￥" + reductPrice;
						titles.add(string);
					}
				}
				promotionTexts.put(i, titles);
			}
			// Added at index i, so discountTotals stays aligned with stores.
			this.discountTotals.add(discountPrice);
			// 初始化店铺总价
			float price = PriceFormatter.subtract(stores.get(i)
					.getSc_totalprice(), discountPrice);
			// grandTotal accumulates each store's sc_totalprice as given, while the savings are
			// kept apart in discountTotals.
			this.grandTotal = PriceFormatter.add(stores.get(i)
					.getSc_totalprice(), this.grandTotal);

			// Only the first option's fee is counted, matching the default selection; a
			// self-pickup first option adds nothing, and a price string Float.valueOf cannot parse
			// throws out of the constructor.
			if (this.deliveryOptions.get(i) != null
					&& this.deliveryOptions.get(i).size() > 0) {

				BaseEntity option = this.deliveryOptions.get(i).get(0);

				if (option instanceof GoodsDeliveryTypeEntity) {

					GoodsDeliveryTypeEntity entity = (GoodsDeliveryTypeEntity) option;

					this.deliveryFee = PriceFormatter.add(this.deliveryFee,
							Float.valueOf(entity.getPrice()));
				} else if (option instanceof GoodsZTInfoEntity) {

				}
			}
		}

		// storeTotal starts from the sum of the per-event prices held statically by
		// GoodsAccountActivity, so that map must be filled before this adapter is built.
		Set<Entry<String, Float>> set = GoodsAccountActivity.specialEventPrices
				.entrySet();

		Iterator<Entry<String, Float>> iterator2 = set.iterator();
		while (iterator2.hasNext()) {

			Entry<String, Float> entry = iterator2.next();
			this.storeTotal = PriceFormatter
					.add(this.storeTotal, entry.getValue());
		}
		Log.d("bay", "Adapter  mStroeTotalPrice ==" + storeTotal);
		// The default delivery fees are added to both totals.
		this.storeTotal = PriceFormatter.add(this.storeTotal, this.deliveryFee);
		this.grandTotal = PriceFormatter.add(this.grandTotal, this.deliveryFee);
	}

	public AccountStoreEntity getStore(int position) {
		return this.stores.get(position);
	}

	/**
	 * Returns the field itself, so entries put by the delivery dialog are visible to the caller.
	 */
	public HashMap<Integer, BaseEntity> getSelectedOptions() {

		return selectedOptions;
	}

	public void setStoreTotal(float storeTotal) {
		this.storeTotal = storeTotal;
	}

	public void setSelectedOptions(HashMap<Integer, BaseEntity> selectedOptions) {

		this.selectedOptions = selectedOptions;
	}

	public void setBuyerMessages(List<String> buyerMessages) {

		this.buyerMessages = buyerMessages;
	}

	public HashMap<Integer, List<BaseEntity>> getDeliveryOptions() {

		return deliveryOptions;
	}

	public void setDeliveryFee(float deliveryFee) {

		this.deliveryFee = deliveryFee;
	}

	public void setDeliveryOptions(
			HashMap<Integer, List<BaseEntity>> deliveryOptions) {

		this.deliveryOptions = deliveryOptions;
	}

	public void setBills(List<SelectBillEntity> bills) {

		this.bills = bills;
	}

	public List<String> getBuyerMessages() {

		return buyerMessages;
	}

	public void setGrandTotal(float total) {

		this.grandTotal = total;
	}

	public void setDiscountTotals(List<Float> discountTotals) {

		this.discountTotals = discountTotals;
	}

	public float getStoreTotal() {

		return storeTotal;
	}

	public float getDeliveryFee() {

		return deliveryFee;
	}

	public List<SelectBillEntity> getBills() {

		return bills;
	}

	public List<Float> getDiscountTotals() {

		return discountTotals;
	}

	@Override
	public int getCount() {
		// One row per store.
		return stores.size();
	}

	@Override
	public Object getItem(int position) {

		return getStore(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.d("gww", " position22222 == " + position + "  " + convertView);
		// New rows inflate the layout and attach one BuyerMessageWatcher bound to this holder;
		// recycled rows only retag the EditText with the new position, which redirects that
		// watcher to the right buyerMessages entry.
		if (null == convertView) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_account_listview_item, null);
			holder.storeImage = (ImageView) convertView
					.findViewById(R.id.account_store_img);
			holder.deliveryLayout = (RelativeLayout) convertView
					.findViewById(R.id.delivery_rl);
			holder.promoText = (TextView) convertView
					.findViewById(R.id.youhuiinfo_tvs);
			holder.promoTextSecond = (TextView) convertView
					.findViewById(R.id.youhuiinfo_tvs1);
			holder.billLayout = (RelativeLayout) convertView
					.findViewById(R.id.fapiao_rl);
			holder.billType = (TextView) convertView
					.findViewById(R.id.fapiao_type_tv);
			holder.storeName = (TextView) convertView
					.findViewById(R.id.account_store_tv);
			holder.deliveryTip = (TextView) convertView
					.findViewById(R.id.delivery_tip_tv);
			holder.goodsList = (ListView) convertView
					.findViewById(R.id.account_goods_listview);
			holder.deliveryType = (TextView) convertView
					.findViewById(R.id.delivery_type_tv);
			holder.buyerMsg = (EditText) convertView
					.findViewById(R.id.buyer_msg_tv);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.totalPrice_tv);
			holder.countText = (TextView) convertView
					.findViewById(R.id.tocount_tv);

			BuyerMessageWatcher watcher = new BuyerMessageWatcher(holder);

			holder.buyerMsg.addTextChangedListener(watcher);
			holder.buyerMsg.setTag(position);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			holder.buyerMsg.setTag(position);
		}

		// 获取每条列表项的数据
		final AccountStoreEntity store = stores.get(position);
		ImageLoader.getInstance().displayImage(store.getStore_logo(),
				holder.storeImage, imageOptions);
		holder.storeName.setText(store.getStore_name());
		currentGoods = store.getGc_info();
		// A new AccountGoodsAdapter is built for the nested goods list on every bind.
		AccountGoodsAdapter goodsAdapter = new AccountGoodsAdapter(context,
				currentGoods);
		holder.goodsList.setAdapter(goodsAdapter);
		// The nested list is made non-focusable so it does not take focus.
		holder.goodsList.setFocusable(false);
		holder.goodsList.setFocusableInTouchMode(false);
		holder.billLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Reads the invoice entry at click time and launches SelectBill with its title,
				// type and the row position under request code 4, which the activity receives.
				SelectBillEntity entity = bills.get(position);
				if (null != entity) {

					Intent intent = new Intent(
							GoodsAccountAdapter.this.context,
							SelectBill.class);
					intent.putExtra("title_key", entity.getmBillTitle());
					intent.putExtra("type_key", entity.getmBill_type());
					intent.putExtra("TYPE_POSITION_KEY", position);
					((GoodsAccountActivity) context).startActivityForResult(intent, 4);
				}
			}
		});
		SelectBillEntity entity = bills.get(position);
		if (entity != null) {

			// Type -1 shows the no-invoice text, 1 company and 0 personal; any other value leaves
			// the text a recycled row already had.
			if (entity.getmBill_type() == -1) {

				holder.billType.setText("不开发票");
			} else if (entity.getmBill_type() == 1) {

				holder.billType.setText("公司发票");
			} else if (entity.getmBill_type() == 0) {

				holder.billType.setText("个人发票");
			}
		}
		// Each line's label goes to promoText and its amount to promoTextSecond, one per line with
		// no trailing newline; a line without a backtick adds only a label.
		List<String> activityArray = promotionTexts.get(position);
		if (null != activityArray) {

			int size = activityArray.size();
			String promoStr = "";
			String promoStr1 = "";
			for (int n = 0; n < size; n++) {

				String str = activityArray.get(n);
				String[] splits = str.split("`");
				if (null == splits) {

					continue;
				}
				if (splits.length > 0) {

					promoStr = promoStr + splits[0];
					if (n != size - 1) {

						promoStr += "\n";
					}
				}
				if (splits.length > 1) {
					promoStr1 = promoStr1 + splits[1];
					if (n != size - 1) {
						promoStr1 += "\n";
					}
				}
			}

			holder.promoText.setText(promoStr);
			holder.promoTextSecond.setText(promoStr1);
		} else {

			holder.promoText.setText("");
			holder.promoTextSecond.setText("");
		}

		// A position with no delivery options passes null, which TextView shows as empty.
		holder.deliveryType.setText(selectedWays.get(position));
		final EditText buyerMsgView = holder.buyerMsg;
		// Touching the message field of the row that owns it moves the cursor to the end;
		// returning false lets normal touch handling continue.
		holder.buyerMsg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if ((Integer) buyerMsgView.getTag() == position) {

					buyerMsgView.setSelection(buyerMsgView.getText()
							.toString().length());
				}
				return false;
			}
		});
		// The tag already holds this position, so the text set here echoes through the watcher
		// into the same buyerMessages entry; an empty stored message clears text left by a
		// recycled row.
		if (!TextUtils.isEmpty(buyerMessages.get(position))
				&& (Integer) holder.buyerMsg.getTag() == position) {

			holder.buyerMsg.setText(buyerMessages.get(position));
		} else {

			holder.buyerMsg.setText("");
		}
		holder.buyerMsg.clearFocus();

		holder.countText
				.setText("共"
						+ String.valueOf(goodsCounts.get(position)
								) + "件商品" + "  总计：");
		// The row first shows sc_totalprice without savings or fee; only a delivery choice
		// rewrites it with both.
		holder.totalPrice.setText("￥"
				+ PriceFormatter.formatPrice(""
						+ store.getSc_totalprice()));

		// 判断商家是否有邮费可以选择
		if (deliveryEnabled) {

			holder.deliveryLayout.setClickable(true);
			holder.deliveryTip.setText("请选择配送方式");
			final TextView deliveryTypeView = holder.deliveryType;
			final TextView totalPriceView = holder.totalPrice;
			holder.deliveryLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Stores with no option list ignore the tap; labels are built as in the
					// constructor, and an option of another type leaves a null entry.
					if (deliveryOptions.get(position) == null) {
						return;
					}
					final String options[] = new String[deliveryOptions.get(
							position).size()];
					for (int i = 0; i < deliveryOptions.get(position).size(); i++) {
						BaseEntity option = deliveryOptions.get(position).get(
								i);

						if (option instanceof GoodsDeliveryTypeEntity) {
							GoodsDeliveryTypeEntity entity = (GoodsDeliveryTypeEntity) option;
							options[i] = entity.getWay();
						} else if (option instanceof GoodsZTInfoEntity) {
							GoodsZTInfoEntity entity = (GoodsZTInfoEntity) option;

							options[i] = entity.getSelf_addr_info();
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("选择配送方式");
					builder.setItems(options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The old option's fee, if it was a delivery type, is taken off
							// storeTotal before the new one's is added, so switching from a fee of
							// 10 to self-pickup lowers storeTotal by 10.
							selectedWays.put(position, options[which]);
							// 先减去原配送方式的运费
							if (selectedOptions.get(position) != null) {

								BaseEntity option = selectedOptions
										.get(position);

								if (option instanceof GoodsDeliveryTypeEntity) {

									storeTotal = PriceFormatter
											.subtract(storeTotal,
													Float.valueOf(((GoodsDeliveryTypeEntity) option)
															.getPrice()));
								}
							}
							deliveryTypeView.setText("" + options[which]);
							selectedOptions
									.put(position, deliveryOptions.get(
											position).get(which));
							// Row subtotal is store total minus savings, plus the fee for a
							// delivery type; 300 − 40 + 10 shows 270 through
							// PriceFormatter.formatPrice.
							float currentPrice = PriceFormatter
									.subtract(store.getSc_totalprice(),
											discountTotals.get(position));
							BaseEntity option = selectedOptions.get(position);
							if (option instanceof GoodsDeliveryTypeEntity) {

								String str = Float.toString(PriceFormatter.add(
										currentPrice,
										Float.valueOf((((GoodsDeliveryTypeEntity) option)
												.getPrice()))));
								totalPriceView.setText("￥" + PriceFormatter.formatPrice(str));

								storeTotal = PriceFormatter
										.add(storeTotal,
												Float.valueOf(((GoodsDeliveryTypeEntity) option)
														.getPrice()));
							} else if (option instanceof GoodsZTInfoEntity) {

								totalPriceView.setText("￥"
										+ PriceFormatter.formatPrice(""
												+ currentPrice));
							}
							((GoodsAccountActivity) context).refreshTotal();
							dialog.dismiss();
						}
					});
					builder.setCancelable(true);
					builder.setNeutralButton("取消", null);
					builder.create().show();
				}
			});

		} else {

			holder.deliveryLayout.setClickable(false);
			holder.deliveryTip.setText("运费");
		}

		return convertView;
	}

	public float getGrandTotal() {

		return grandTotal;
	}

	@Override
	public void onClick(View arg0) {

	}
	class ViewHolder {

		ImageView storeImage;
		TextView storeName;
		TextView deliveryTip;
		ListView goodsList;
		TextView deliveryType;
		EditText buyerMsg;
		TextView totalPrice;
		TextView countText;
		RelativeLayout deliveryLayout;
		LinearLayout extraLayout;
		TextView promoText;
		TextView promoTextSecond;
		TextView billType;
		RelativeLayout billLayout;
	}

	/**
	 * Writes each edit of a row's message field into buyerMessages at the index held in the
	 * field's tag, which getView keeps set to the row's current position.
	 */
	class BuyerMessageWatcher implements TextWatcher {

		private ViewHolder holder;

		public BuyerMessageWatcher(ViewHolder holder) {

			this.holder = holder;
		}

		@Override
		public void afterTextChanged(Editable editable) {

			if (editable != null) {

				int id = (Integer) holder.buyerMsg.getTag();
				buyerMessages.set(id, editable.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}
}
