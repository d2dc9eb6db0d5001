/*
 * Loads the user's store carts from the server into a list, runs a countdown until the cart
 * expires, and turns the checked goods into order strings for the checkout screen. loadCart fills
 * storeCarts and a ShopCartAdapter whose checked, self-address and address-id lists are indexed
 * like storeCarts, and it may start the countdown. A Timer thread posts a tick every tickInterval
 * ms to countdownHandler, which updates the label on the main thread and, on expiry, reloads
 * through refreshRunnable. checkout either opens GoodsAccountActivity directly or first sends
 * self-address entries through submitSelfAddress. onCreate itself starts ShoppingCartActivity2 and
 * finishes.
 */
package com.privomex.cart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.CartEntity;
import com.privomex.gangwanapp.entity.ShopCartGoodsEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingCartActivity extends Activity {

	@ViewInject(R.id.upload_btn)
	private Button uploadBtn;

	/**
	 * Holds one JSON object per store, each with a "cart" object and a "goods" array. Index i here
	 * matches index i in the adapter's per-store lists, and goods index k matches index k of that
	 * store's checked flags.
	 */
	private List<JSONObject> storeCarts;
	private ShopCartAdapter cartAdapter;
	@ViewInject(R.id.shopping_cart_listview)
	private ListView cartListView;
	@ViewInject(R.id.totalprice)
	private TextView totalPrice;
	@ViewInject(R.id.time_djs)
	private TextView countdownTextView;

	@ViewInject(R.id.bottom_ll)
	private LinearLayout bottomLayout;
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;

	@ViewInject(R.id.shoping_buy_bt)
	private Button shoppingBuyBt;
	/**
	 * Milliseconds left before the cart expires, lowered by tickInterval on every tick.
	 */
	private long remainingTime;
	private Timer countdownTimer;
	private LinearLayout emptyLayout;
	private ScrollView scrollView;

	private DialogHelper loadingDialog;
	/**
	 * Set once the scale animation is attached, so it is loaded only when the countdown first
	 * drops under five minutes, and cleared if a restarted countdown is back above five minutes.
	 */
	boolean animating = false;

	int tickInterval = 100;// ms

	/**
	 * Created together with the activity on the main thread, so ticks sent from the Timer thread
	 * are handled here, where the views may be touched.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
			if (msg.what == 0) {
				if (remainingTime >= 0) {
					remainingTime -= tickInterval;
					// Integer division gives whole minutes after this tick's subtraction. At
					// 300000 ms the result is 5, so the label uses the minutes format. At 299900
					// ms the result is 4, so the label switches to tenths and the animation
					// starts.
					if ((remainingTime / 1000 / 60) < 5) {
						countdownTextView.setText(TimeUtils
								.formatTimeWithTenths(remainingTime));
						if (!animating) {
							animating = true;
							Animation anim = AnimationUtils.loadAnimation(
									ShoppingCartActivity.this, R.anim.scale);
							countdownTextView.setAnimation(anim);
						}
					} else {
						if (animating) {
							countdownTextView.clearAnimation();
							animating = false;
						}
						countdownTextView.setText(TimeUtils
								.formatMinutesColon(remainingTime));
					}

				} else {

					// The null check lets this expiry branch run once. Later ticks with
					// remainingTime below zero find no timer and do nothing.
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
						countdownTextView.setVisibility(View.GONE);

						loadingDialog.showProgress("正在刷新，请稍等.");

						// Removing any earlier refreshRunnable and any queued ticks before posting
						// keeps a single reload pending, which runs after tickInterval * 10 = 1000
						// ms.
						removeCallbacks(refreshRunnable);
						countdownHandler.removeMessages(0);
						postDelayed(refreshRunnable, tickInterval * 10);
					}
				}
			}
		}
	};
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			countdownHandler.removeMessages(0);
			loadingDialog.dismissProgress();
			loadingLayout.setVisibility(View.VISIBLE);
			refresh();
		}
	};

	/**
	 * For each store with at least one checked goods item, joins the cart id and the checked goods
	 * ids with "_", and joins the stores with "#". Example: cart 7 with goods 11 and 12 checked
	 * and cart 9 with goods 20 checked gives "7_11_12#9_20". A store with nothing checked adds
	 * nothing, and no checks at all give an empty string.
	 */
	private String buildCartParam(List<JSONObject> carts) {
		StringBuffer orderStr = new StringBuffer();
		for (int i = 0; i < carts.size(); i++) {
			JSONObject objectItem = carts.get(i);
			List<ShopCartGoodsEntity> listGroupItem = JSON.parseArray(objectItem
					.getJSONArray("goods").toJSONString(),
					ShopCartGoodsEntity.class);

			CartEntity cart = objectItem.getObject("cart", CartEntity.class);
			String cartStr = "";

			List<Boolean> arrarListState = cartAdapter.getCheckedGroups()
					.get(i);
			for (int m = 0; m < listGroupItem.size(); m++) {
				if (arrarListState.get(m)) {
					if (!TextUtils.isEmpty(cartStr))
						cartStr += "_";
					cartStr += listGroupItem.get(m).getId();
				}

			}

			if (!TextUtils.isEmpty(cartStr)) {
				orderStr.append(cart.getId() + "_" + cartStr + "#");
			}

		}

		return orderStr.length() == 0
				|| !orderStr.toString().endsWith("#") ? "" : orderStr
				.toString().substring(0, orderStr.length() - 1);
	}

	/**
	 * Both arguments are in the same unit as remainingTime. A difference of zero or less hides the
	 * label without starting a timer. Otherwise any previous timer and its queued ticks are
	 * discarded first, so only the new timer keeps ticking.
	 */
	private void startCountdown(long invalidTime, long doTime) {
		remainingTime = invalidTime - doTime;

		if (remainingTime > 0) {
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
				countdownHandler.removeMessages(0);
			}
			countdownTextView.setVisibility(View.VISIBLE);
			countdownTimer = new Timer();
			// The first tick fires at once, and later ticks follow every tickInterval ms.
			countdownTimer.schedule(new CartRefreshTask(), 0, tickInterval);
		} else {
			countdownTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the self-address string to the server. On result "1" it stops the countdown and shows
	 * the returned msg, and only pressing the dialog button builds the cart string and opens
	 * GoodsAccountActivity with both strings. Any other result only shows msg.
	 */
	private void submitSelfAddress(final String addressStr) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("selfAddressStr", addressStr);

		HttpUtil.doGetAsync(this, ApiUrls.GOODS_CART_SELF_MSG_URL, params,
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(ShoppingCartActivity.this, "",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse2(String response) {
						Log.d("", "--------res-----" + response);
						JSONObject jobject = JSON.parseObject(response);
						String resultString = jobject.getString("result");
						if ("1".equals(resultString)) {

							if(countdownTimer!=null){
								countdownTimer.cancel();
								countdownTimer = null;
								countdownHandler.removeMessages(0);
							}

							DialogHelper.showDialog(
									ShoppingCartActivity.this,
									"",
									jobject.getString("msg"),
									"",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													ShoppingCartActivity.this,
													GoodsAccountActivity.class);
											String orderStr = buildCartParam(storeCarts);

											if (!TextUtils.isEmpty(orderStr)) {
												intent.putExtra(
														"storeCartAndGoodsCart",
														orderStr);
												intent.putExtra(
														"selfAddressStr",
														addressStr);
												startActivityForResult(intent,
														0);
											} else {
												Toast.makeText(
														ShoppingCartActivity.this,
														"", Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						} else {
							DialogHelper.showDialog(ShoppingCartActivity.this,
									"", jobject.getString("msg"), "", null);
						}
					}
				});
	}

	/**
	 * The loading view is hidden only in the empty case. On the non-empty path loadCart has
	 * already hidden it.
	 */
	private void setEmptyState(boolean isEmpty) {
		if (isEmpty) {
			loadingLayout.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		// The layout must be set before ViewUtils.inject and the findViewById calls, which all
		// look up views in it.
		setContentView(R.layout.shoppingcart_layout);
		loadingDialog = new DialogHelper(this);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_ll);
		scrollView = (ScrollView) findViewById(R.id.scrollview_shopping_cart);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.upload_btn, R.id.shoping_buy_bt, R.id.back_img })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_btn:
			if (MainActivity.checkLoggedIn(ShoppingCartActivity.this)) {
				checkout();
			}
			break;
		case R.id.shoping_buy_bt:
			finish();
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	class CartRefreshTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts a message and leaves the view work to
			// countdownHandler.
			countdownHandler.sendEmptyMessage(0);
		}
	}

	public void refresh() {
		loadCart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, ShoppingCartActivity2.class));
		finish();
	}

	/**
	 * Does nothing until storeCarts has been loaded. Stops with a toast when a store has exactly
	 * one checked item and that item has isFree == 1. A free item checked together with other
	 * goods passes this check.
	 */
	private void checkout() {
		if (storeCarts != null) {
			String address = "";
			// 判断商品是否是赠品
			for (int i = 0; i < storeCarts.size(); i++) {
				JSONArray goodsArray = storeCarts.get(i).getJSONArray("goods"); // 遍历商户
				List<Boolean> arrarListState = cartAdapter.getCheckedGroups()
						.get(i);

				int goodsIndex = -1;
				int goodsCount = 0;
				for (int k = 0; k < arrarListState.size(); k++) {
					if (arrarListState.get(k)) {
						goodsCount += 1;
						goodsIndex = k;
					}
				}

				if (goodsCount == 1) {
					final List<ShopCartGoodsEntity> shopCartGoodsEntitys = JSON
							.parseArray(goodsArray.toJSONString(),
									ShopCartGoodsEntity.class);
					int type = shopCartGoodsEntitys.get(goodsIndex)
							.getIsFree();
					if (type == 1) {
						Toast.makeText(
								ShoppingCartActivity.this,
								"该商品为买赠活动商品，不作单独售卖，现立即选购商品，就可以免费获得您想要的赠品咯！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// For each checked goods item whose self-address state is 0, appends
				// cartId_goodsId_addrId and a "#". Example: two items 11 and 12 of cart 7 with
				// address id 3 give "7_11_3#7_12_3" once the last "#" is removed. Null state lists
				// or null entries are skipped.
				for (int k = 0; k < goodsArray.size(); k++) { // 遍历商品
					if (arrarListState.get(k)) {
						Log.d("", "" + i + "  " + k + "  ");
						if (cartAdapter.getSelfAddrStates().get(i) != null) {
							if (cartAdapter.getSelfAddrStates().get(i).get(k) != null) {
								if (cartAdapter.getSelfAddrStates().get(i)
										.get(k) == 0) {
									JSONObject storeCartJsonObje = storeCarts
											.get(i);
									String cartId = storeCartJsonObje
											.getJSONObject("cart").getString(
													"id");

									String goodsId = storeCartJsonObje
											.getJSONArray("goods")
											.getJSONObject(k).getString("id");
									Log.d("", "" + cartId + "  " + goodsId
											+ "  ");
									address += cartId + "_" + goodsId + "_"
											+ cartAdapter
													.getAddrIds().get(i).get(k)
											+ "#";
									Log.d("", "" + cartId + "  " + goodsId
											+ "  ");
								}
							}
						}
					}
				}
			}
			if (address.endsWith("#")) {
				address = address.substring(0, address.length() - 1);
			}

			Log.d("", " JieSuan AddressStr == " + address);

			// With no self-address entries the checkout screen opens directly with the cart string
			// under request code 0. Otherwise the address string is submitted first, and
			// submitSelfAddress opens the screen only after the server returns "1".
			if (TextUtils.isEmpty(address)) {
				Intent intent = new Intent(this, GoodsAccountActivity.class);
				String orderStr = buildCartParam(storeCarts);

				if (!TextUtils.isEmpty(orderStr)) {
					intent.putExtra("storeCartAndGoodsCart", orderStr);
					Log.d("", " JieSuan storeCartAndGoodsCart == " + orderStr);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(this, "", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				submitSelfAddress(address);
			}
		}
	}

	/**
	 * Fetches the cart for the stored user id. On failure the loading view becomes a retry prompt.
	 * On success the response's data object drives the floating image entry, the countdown and the
	 * list.
	 */
	private void loadCart() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", UserUtil.getUserId(this));
		HttpUtil.doGetAsync(this, ApiUrls.CART_INFO_URL, params,
				new App.ResultCallback() {

					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(ShoppingCartActivity.this, "",
								Toast.LENGTH_SHORT).show();
						showLoadError();
					}

					@Override
					public void onResponse2(String response) {
						loadingLayout.setVisibility(View.INVISIBLE);

						Log.d("", "--------res-----" + response);
						JSONObject jobject = JSON.parseObject(response);
						jobject = jobject.getJSONObject("data");
						// hasSpecialEventGoods must be present: getInteger returns null for a
						// missing key, and unboxing null into an int throws.
						int isTime = jobject.getInteger("hasSpecialEventGoods");
						String imageUrl = jobject.getString("buttonImageURL");
						if (imageUrl != null && !imageUrl.equals("")) {
							ParkingUiHelper.updateFloatingEntry(ShoppingCartActivity.this,
									true);
							ParkingUiHelper.showFloatingImage(ShoppingCartActivity.this,
									imageUrl,
									jobject.getString("wap_url_new"));
						}
						if (1 == isTime) {
							long invalidTime = jobject.getLong("invalidTime");
							long doTime = jobject.getLong("doTime");
							// Both server values are multiplied by 100 before startCountdown
							// subtracts them. For example, 5000 and 2000 give 300000 ms, and the
							// immediate first tick lowers this to 299900, so the label starts in
							// the tenths format.
							startCountdown(invalidTime * 100, doTime * 100);
						} else {
							countdownTextView.setVisibility(View.GONE);
						}

						JSONArray array = jobject.getJSONArray("array");
						storeCarts = JSON.parseArray(array.toJSONString(),
								JSONObject.class);
						if (storeCarts != null && storeCarts.size() > 0) {
							// A new adapter is built on each non-empty load so its per-store lists
							// match the fresh storeCarts. totalPrice and uploadBtn are handed to
							// it.
							cartAdapter = new ShopCartAdapter(
									ShoppingCartActivity.this, storeCarts,
									null, totalPrice, uploadBtn);
							cartListView.setAdapter(cartAdapter);
							setEmptyState(false);
						} else {
							setEmptyState(true);
						}
					}
				});
	}

	private void showLoadError() {
		loadingLayout.setVisibility(View.VISIBLE);
		final TextView tipView = ((TextView) loadingLayout
				.findViewById(R.id.loading_tip));
		final ProgressBar visibleProgress = (ProgressBar) (loadingLayout
				.findViewById(R.id.loading_progress));

		visibleProgress.setVisibility(View.INVISIBLE);

		// The loading view doubles as a retry button. A tap restores the spinner, reloads and
		// removes the listener, so further taps start no more requests until the next failure sets
		// it again.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				visibleProgress.setVisibility(View.VISIBLE);
				tipView.setText("  Loading...");
				loadCart();
				loadingLayout.setOnClickListener(null);
			}

		});
		tipView.setText(NetworkUtil.getNetworkType(this) == 2 ? "" : "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("", "onActivityResult requestCode " + requestCode + " "
				+ resultCode);
		// Only request code 100 with RESULT_OK reloads the cart.
		if (100 == requestCode
				&& resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The floating entry is hidden while paused and otherwise follows window focus in
		// onWindowFocusChanged.
		ParkingUiHelper.updateFloatingEntry(this, false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("", "");
		// The cart is reloaded on every resume. The special event check runs only when no user id
		// is stored.
		refresh();
		if (UserUtil.getUserId(this)==null) {
			App.getInstance().checkSpecialEvent();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ParkingUiHelper.updateFloatingEntry(this, hasFocus);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer and dropping queued ticks keeps countdownHandler from touching
		// views after the activity is destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			countdownHandler.removeMessages(0);
		}

	}


}
