/*
 * Robolectric tests that drive the cart, checkout and payment screens against the shop server in
 * ShopTestBase, then check both the screens and the server's records: carts, orders and gift
 * cards. The helpers build on one another. addToCart fills a cart through the app's own HTTP
 * client. openCart passes through the ShoppingCartActivity entry screen to ShoppingCartActivity2.
 * goodsRow and rowWith fetch list rows from adapters, while started and payPopup wait for screens
 * and the payment popup. emptyCarts runs before each test. Tests that change shared shop data put
 * it back in finally blocks.
 */
package com.privomex.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.Request;

import android.content.pm.PackageInfo;
import android.widget.ListAdapter;

import com.privomex.pay.PayResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cart, the cart-held reminder and the checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends ShopTestBase {

	/** Each test starts with an empty cart. */
	@org.junit.Before
	public void emptyCarts() {
		// Carts are cleared both per session and per user state, so goods from a test never carry
		// over into the next one, wherever they were held.
		for (shopserver.ShopServer.Session session : shop.sessions.values()) {
			session.cart.clear();
		}
		for (shopserver.ShopServer.UserState state : shop.states.values()) {
			state.cart.clear();
		}
	}

	/** Waits for the activity to start a screen of the class (the held-goods reminder may come in between). */
	public static Intent started(final android.app.Activity activity, final Class<?> type) throws Exception {
		// A one-element array lets the lambda hand the found intent back out.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Started intents are drained in order, and those of other classes, such as the
			// held-goods reminder, are skipped. A skipped intent is consumed, so a later call
			// won't see it.
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Puts goods into the cart through the app's own client, as the goods page does. */
	public static JSONObject addToCart(String goodsId, String gsp, int count) throws Exception {
		// The call runs on the calling thread, so the cart has changed before any screen opens.
		// The query passes the goods id, gsp and count.
		String body = App.getOkHttpClient().newCall(new Request.Builder()
				.url(ApiUrls.ADD_CART_URL + "?id=" + goodsId + "&gsp=" + gsp + "&count=" + count).build()).execute().body().string();
		return JSON.parseObject(body);
	}

	/** The name of the food store's pickup point at the index. */
	static String pickupPoint(int index) {
		// The name is read from the live store data, so the expected text follows whatever
		// self_addrs store 3 holds.
		return shop.store("3").getJSONArray("self_addrs").getJSONObject(index).getString("self_addr_info");
	}

	static ShoppingCartActivity2 openCart() throws Exception {
		// it finishes in onCreate, so Android runs no more of its life cycle
		ShoppingCartActivity trampoline = buildActivity(ShoppingCartActivity.class).create().get();
		// The entry screen only forwards to ShoppingCartActivity2; the intent it started is built
		// into the real cart screen.
		Intent next = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(ShoppingCartActivity2.class.getName(), next.getComponent().getClassName());
		final ShoppingCartActivity2 cart = buildActivity(ShoppingCartActivity2.class, next).setup().get();
		// Once the loading overlay is hidden, the first cart answer has been shown.
		waitFor(() -> cart.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		return cart;
	}

	static View goodsRow(ShoppingCartActivity2 cart, int group, int row) {
		ListView list = (ListView) cart.findViewById(R.id.shopping_cart_listview);
		// Each group view is made fresh by the adapter, so its rows reflect the adapter's current
		// data rather than views already on screen.
		View groupView = list.getAdapter().getView(group, null, list);
		// A store's goods are the children of goods_item_layout in its group view; row picks one
		// of them.
		return ((android.view.ViewGroup) groupView.findViewById(R.id.goods_item_layout)).getChildAt(row);
	}

	@Test
	public void cartListsChangesDeletesAndChecksOut() throws Exception {
		// another user of this phone keeps their own cart
		logIn("seller01", "pass5678");
		// Goods added by another user who then logs out must not show up in buyer01's cart.
		addToCart("3001", "101", 1);
		logOut();
		logIn("buyer01", "pass1234");
		// A result of "0" is the add's success code.
		assertEquals("0", addToCart("3003", "301", 2).getString("result"));
		final ShoppingCartActivity2 cart = openCart();
		View row = goodsRow(cart, 0, 0);
		assertEquals("坚果礼盒", ((TextView) row.findViewById(R.id.goods_name_tv)).getText().toString());
		// Two boxes at 68 give 136.0, and the checkout button counts the two pieces.
		assertEquals("136.0", cart.totalPriceView.getText().toString());
		assertEquals("立即结算(2)", cart.uploadButton.getText().toString());

		// one more: the stand-in holds 3 and the total follows
		row.findViewById(R.id.add_img).performClick();
		// The test waits on the cart's own count rather than on the label, because the change goes
		// to the server first.
		waitFor(() -> cart.goodsById.values().iterator().next().count == 3);
		assertEquals("204.0", cart.totalPriceView.getText().toString());

		// picked up at the food store's second point, chosen in the row; the stand-in confirms it before checkout
		goodsRow(cart, 0, 0).findViewById(R.id.self_get_layout).performClick();
		// Item 1 is the food store's second pickup point, as the dialog text checked below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		cart.uploadButton.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("您选择了到店自提：" + pickupPoint(1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent checkout = started(cart, GoodsAccountActivity.class);
		// Checkout gets cartId_goodsId for each line. For pickup it also gets the same string with
		// _92 appended.
		assertEquals(cart.cartId + "_" + cart.goodsIds.get(0), checkout.getStringExtra("storeCartAndGoodsCart"));
		assertEquals(cart.cartId + "_" + cart.goodsIds.get(0) + "_92", checkout.getStringExtra("selfAddressStr"));

		// the goods is no longer picked up: after a reload the cart goes straight to checkout, with no pickup point
		shop.goods("3003").put("isSelf", 0);
		try {
			cart.refresh();
			waitFor(() -> goodsRow(cart, 0, 0).findViewById(R.id.self_get_layout).getVisibility() == View.GONE);
			cart.uploadButton.performClick();
			// Without pickup, no selfAddressStr extra is sent at all.
			assertEquals(null, started(cart, GoodsAccountActivity.class).getStringExtra("selfAddressStr"));
		} finally {
			shop.goods("3003").put("isSelf", 3);
		}
		cart.refresh();
		waitFor(() -> goodsRow(cart, 0, 0).findViewById(R.id.self_get_layout).getVisibility() == View.VISIBLE);

		// deselected, nothing is counted
		((android.widget.CheckBox) goodsRow(cart, 0, 0).findViewById(R.id.goods_checkbox)).performClick();
		// A deselected line adds nothing, so the total drops to 0.0.
		assertEquals("0.0", cart.totalPriceView.getText().toString());

		// delete after confirming: the stand-in's cart is empty and the screen shows so
		goodsRow(cart, 0, 0).findViewById(R.id.goods_delete_img).performClick();
		// The delete is confirmed in a dialog. The wait then holds until the server's empty cart
		// shows as the empty view.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cart.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
		assertTrue(cart.goodsIds.isEmpty());
	}

	/** Waits for the payment popup over the screen. */
	public static android.widget.PopupWindow payPopup(final android.app.Activity activity) throws Exception {
		// The popup is found through the application's shadow and must be showing, not merely
		// created.
		waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	/** The row of a list whose text view shows the text. */
	static View rowWith(ListView list, int textId, String text) {
		// Each row is made fresh by the adapter, so a match reflects the data and not which rows
		// are scrolled into view.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView view = (TextView) row.findViewById(textId);
			if (view != null && text.equals(view.getText().toString())) {
				return row;
			}
		}
		// Failing with the missing text makes it clear which row was not found.
		throw new AssertionError("no row shows " + text);
	}

	@Test
	public void checkoutWithCouponSubmitsAndPaymentStaysUnpaid() throws Exception {
		logIn("buyer01", "pass1234");
		// a cashmere sweater at 399, delivered free from 199; the user's coupon takes 50 off from 300
		String lines = addToCart("3005", "411", 1).getString("storeCartAndGoodsCart");
		// Checkout is opened directly with the storeCartAndGoodsCart string the add returned,
		// skipping the cart screen.
		Intent intent = new Intent().setClassName("com.privomex.gangwanapp", GoodsAccountActivity.class.getName());
		intent.putExtra("storeCartAndGoodsCart", lines);
		final GoodsAccountActivity checkout = buildActivity(GoodsAccountActivity.class, intent).setup().get();
		waitFor(() -> checkout.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		TextView payable = (TextView) checkout.findViewById(R.id.yfjine_tv);
		// At 399 the goods pass the free-delivery line, so the payable amount is the price alone.
		assertEquals("￥399.00", payable.getText().toString());
		// goods that need no ID card: the ID-card row stays hidden
		assertFalse(checkout.findViewById(R.id.sfz_rl).isShown() || checkout.findViewById(R.id.cardId_tv).isShown());

		// another address, chosen in the address list
		JSONObject other = (JSONObject) shop.state("buyer01").addresses.getJSONObject(0).clone();
		// A new id keeps the clone apart from the original address, and default_type 0 leaves the
		// original as the default.
		other.put("addressID", shop.nextId());
		other.put("trueName", "小红");
		other.put("default_type", "0");
		shop.state("buyer01").addresses.add(other);
		checkout.findViewById(R.id.adr_ll).performClick();
		Intent choose = started(checkout, com.privomex.setting.DeliveryAddressActivity.class);
		// modeKey 1 opens the address list for choosing; the row tapped below produces the result
		// that is fed back.
		assertEquals(1, choose.getIntExtra("modeKey", 0));
		final com.privomex.setting.DeliveryAddressActivity addresses = buildActivity(com.privomex.setting.DeliveryAddressActivity.class, choose).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.shiping_address_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		rowWith(list, R.id.address_username_tv, "小红").findViewById(R.id.total_ll).performClick();
		// The list was built separately rather than started by checkout, so its result code and
		// intent are handed to checkout by hand.
		shadowOf(checkout).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("小红", ((TextView) checkout.findViewById(R.id.name_tv)).getText().toString());
		waitFor(() -> checkout.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);

		// the coupon picker: the site coupon, then back
		checkout.findViewById(R.id.youhuiquan_rl).performClick();
		Intent pick = started(checkout, AccountYHQActivity.class);
		AccountYHQActivity picker = buildActivity(AccountYHQActivity.class, pick).setup().get();
		ListView coupons = (ListView) picker.findViewById(R.id.all_order_list);
		rowWith(coupons, R.id.jine, "50.00").findViewById(R.id.pricer2).performClick();
		picker.onBackPressed();
		shadowOf(checkout).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// 399 less the 50 coupon gives 349.00.
		assertEquals("￥349.00", payable.getText().toString());

		// submit: the stand-in keeps an unpaid order of 349 and the payment popup opens
		int before = shop.state("buyer01").orders.size();
		checkout.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shop.state("buyer01").orders.size() > before);
		JSONObject order = shop.state("buyer01").orders.getJSONObject(0);
		assertEquals("349.00", order.getString("total_price"));
		assertEquals("小红", order.getJSONObject("address").getString("trueName"));
		// Status 10 is checked again after the payment answer, so the assertion below shows the
		// order did not change.
		assertEquals(10, order.getIntValue("status"));
		android.widget.PopupWindow popup = payPopup(checkout);

		// Alipay (installed) answers unpaid: the failure page opens and the order stays unpaid
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// The payment app's package is installed on the shadow package manager before that way of
		// paying is chosen in the popup.
		shadowOf(checkout.getPackageManager()).installPackage(alipay);
		popup.getContentView().findViewById(R.id.alipay_sele_ll).performClick();
		popup.getContentView().findViewById(R.id.topay_btn).performClick();
		Intent result = started(checkout, PayResultView.class);
		assertEquals("3", result.getStringExtra("order_type"));
		// The result page gets order_type 3 and the order_no of the new order.
		assertEquals(order.getString("order_no"), result.getStringExtra("order_id"));
		assertEquals(10, order.getIntValue("status"));
	}

	@Test
	public void crossBorderCheckoutAsksForTheIdCard() throws Exception {
		logIn("buyer01", "pass1234");
		String lines = addToCart("3005", "411", 1).getString("storeCartAndGoodsCart");
		// the women's wear store sells cross-border for a while
		shop.store("1").put("specialStore", "1");
		org.robolectric.android.util.concurrent.PausedExecutorService network = null;
		try {
			Intent intent = new Intent().setClassName("com.privomex.gangwanapp", GoodsAccountActivity.class.getName());
			intent.putExtra("storeCartAndGoodsCart", lines);
			// as on a phone, the page is laid out before the answer comes
			network = new org.robolectric.android.util.concurrent.PausedExecutorService();
			org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(network);
			final GoodsAccountActivity checkout = buildActivity(GoodsAccountActivity.class, intent).setup().get();
			network.runAll();
			org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
			waitFor(() -> checkout.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
			assertEquals("￥399.00", ((TextView) checkout.findViewById(R.id.yfjine_tv)).getText().toString());
			// Unlike the ordinary checkout above, the ID-card row is shown.
			assertTrue(checkout.findViewById(R.id.sfz_rl).isShown());
			checkout.findViewById(R.id.upload_btn).performClick();
			// Submitting without an ID number is stopped on the screen with a toast.
			assertEquals("请输入身份证号.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		} finally {
			if (network != null) {
				// Shutting down the executor even after a failure keeps its paused tasks out of
				// later tests.
				network.shutdown();
			}
			shop.store("1").remove("specialStore");
		}
	}

	@Test
	public void cartHeldReminderOpensTheCart() throws Exception {
		// as App starts it when the held goods have five minutes left
		Intent intent = new Intent().setClassName("com.privomex.gangwanapp", HastoCartActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Building the activity shows its dialog at once, with the positive button visible.
		HastoCartActivity reminder = buildActivity(HastoCartActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("5分钟后购物车的商品将被清空哦，请及时结算", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, before the finish and the started
		// cart are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(reminder.isFinishing());
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void groupBuyCheckoutWithPhoneUnionPayUnpaidThenPaidTickets() throws Exception {
		logIn("buyer01", "pass1234");
		// the goods page's buy-now of a group buy: the stand-in answers where to check out
		JSONObject now = JSON.parseObject(App.getOkHttpClient().newCall(new Request.Builder()
				.url(ApiUrls.ADD_CART_IMMEDIATE_URL + "?id=3006&gsp=601&count=2&order_model=vgroup&source=android").build()).execute().body().string());
		// The buy-now answer's fields are passed on as extras, with orderModel vgroup and isztimme
		// 1.
		Intent intent = new Intent().setClassName("com.privomex.gangwanapp", GoodsTGAccountActivity.class.getName())
				.putExtra("isVirtualOrServiceGoods", now.getString("isVirtualOrServiceGoods")).putExtra("isVirtualGroup", now.getString("isVirtualGroup"))
				.putExtra("targetUrl", now.getString("targetUrl")).putExtra("orderModel", "vgroup").putExtra("isztimme", 1);
		final GoodsTGAccountActivity checkout = buildActivity(GoodsTGAccountActivity.class, intent).setup().get();
		waitFor(() -> checkout.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		assertEquals("零食团购套餐", ((TextView) checkout.findViewById(R.id.tg_name_tv)).getText().toString());
		// Two sets at 49 give 98.00.
		assertEquals("￥98.00", ((TextView) checkout.findViewById(R.id.yfjine_tv)).getText().toString());

		// the phone the tickets go to
		checkout.findViewById(R.id.bphone_rl).performClick();
		Intent ask = started(checkout, TGInputMobileActivity.class);
		TGInputMobileActivity phone = buildActivity(TGInputMobileActivity.class, ask).setup().get();
		((TextView) phone.findViewById(R.id.longin_phone)).setText("12345");
		phone.findViewById(R.id.login_btn).performClick();
		// A five-digit number is refused and the phone screen stays open.
		assertTrue(!phone.isFinishing());
		((TextView) phone.findViewById(R.id.longin_phone)).setText("13912345678");
		phone.findViewById(R.id.login_btn).performClick();
		// The screen's result is fed back to checkout by hand; the label then shows the number
		// entered.
		shadowOf(checkout).receiveResult(ask, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals("13912345678", ((TextView) checkout.findViewById(R.id.bphone_tv)).getText().toString());

		int before = shop.state("buyer01").orders.size();
		checkout.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shop.state("buyer01").orders.size() > before);
		final JSONObject order = shop.state("buyer01").orders.getJSONObject(0);
		assertEquals("vgroup", order.getString("orderModel"));
		assertEquals("13912345678", order.getString("mobile"));
		assertEquals("98.00", order.getString("total_price"));

		// UnionPay: the tn is fetched, the control answers "fail": the failure page shows the order unpaid
		android.widget.PopupWindow popup = payPopup(checkout);
		popup.getContentView().findViewById(R.id.YinLian_ll).performClick();
		popup.getContentView().findViewById(R.id.topay_btn).performClick();
		// The transaction number is kept only in a private field of the activity's payHelper, so
		// reflection reads it. The wait ends when it equals TN followed by the order number.
		final java.lang.reflect.Field helper = GoodsTGAccountActivity.class.getDeclaredField("payHelper");
		helper.setAccessible(true);
		final java.lang.reflect.Field tn = com.privomex.pay.PayPopup.class.getDeclaredField("transactionId");
		tn.setAccessible(true);
		waitFor(() -> ("TN" + order.getString("order_no")).equals(tn.get(helper.get(checkout))));
		// onActivityResult is protected on Activity, so it is called by reflection with request
		// code 10 and the pay_result extra fail.
		java.lang.reflect.Method result = android.app.Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(checkout, 10, android.app.Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		Intent failed = started(checkout, PayResultView.class);
		assertEquals("3", failed.getStringExtra("order_type"));
		PayResultView page = buildActivity(PayResultView.class, failed).setup().get();
		assertEquals(order.getString("order_no"), ((TextView) page.findViewById(R.id.orid_tv)).getText().toString());
		assertEquals("银联", ((TextView) page.findViewById(R.id.paytype_tv)).getText().toString());
		// After the failed payment the order is still at status 10.
		assertEquals(10, order.getIntValue("status"));

		// paid (the test's own call): the result page lists one ticket a piece
		assertTrue(shop.markPaid("buyer01", order.getString("id"), "银联"));
		Intent paid = new Intent().setClassName("com.privomex.gangwanapp", PayResultView.class.getName())
				.putExtra("order_id", order.getString("order_no")).putExtra("order_type", "1").putExtra("good_id", "3006");
		final PayResultView tickets = buildActivity(PayResultView.class, paid).setup().get();
		final ListView qrs = (ListView) tickets.findViewById(R.id.qrs_listview);
		waitFor(() -> qrs.getAdapter() != null && qrs.getAdapter().getCount() == 2);

		// its detail, as the order list opens it: two tickets, none used, so it may be refunded
		Intent open = new Intent().setClassName("com.privomex.gangwanapp", com.privomex.order.TGOrderDetailActivity.class.getName())
				.putExtra("orderId", order.getJSONArray("stores").getJSONObject(0).getString("order_id"))
				.putExtra("isBig", "0");
		// The detail opens by the store order's order_id, not by the order number.
		final com.privomex.order.TGOrderDetailActivity detail = buildActivity(com.privomex.order.TGOrderDetailActivity.class, open).setup().get();
		waitFor(() -> "2个未消费".equals(((TextView) detail.findViewById(R.id.status_tv)).getText().toString()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.refund_btn).getVisibility());
	}

	@Test
	public void checkoutPickupInvoiceAndGiftCard() throws Exception {
		logIn("buyer01", "pass1234");
		// a second gift card, of 50
		JSONObject fifty = (JSONObject) shop.state("buyer01").giftCards.getJSONObject(0).clone();
		// A new gchID keeps the cloned card apart from the first.
		fifty.put("gchID", shop.nextId());
		fifty.put("giftCardName", "商城礼品卡50元");
		fifty.put("giftCardPosition", 50.0);
		shop.state("buyer01").giftCards.add(fifty);
		// two boxes at 118, to be picked up at the B1 point chosen in the cart
		JSONObject added = addToCart("3003", "302", 2);
		String lines = added.getString("storeCartAndGoodsCart");
		Intent intent = new Intent().setClassName("com.privomex.gangwanapp", GoodsAccountActivity.class.getName())
				.putExtra("storeCartAndGoodsCart", lines).putExtra("selfAddressStr", lines + "_92");
		final GoodsAccountActivity checkout = buildActivity(GoodsAccountActivity.class, intent).setup().get();
		waitFor(() -> checkout.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		TextView payable = (TextView) checkout.findViewById(R.id.yfjine_tv);
		// Two boxes at 118 make 236.00.
		assertEquals("￥236.00", payable.getText().toString());

		// a company invoice for the store
		ListView stores = (ListView) checkout.findViewById(R.id.goods_listview);
		stores.getAdapter().getView(0, null, stores).findViewById(R.id.fapiao_rl).performClick();
		Intent bill = started(checkout, SelectBill.class);
		SelectBill select = buildActivity(SelectBill.class, bill).setup().get();
		select.findViewById(R.id.zz_bill).performClick();
		((android.widget.RadioButton) select.findViewById(R.id.bill_unit_radio)).setChecked(true);
		select.findViewById(R.id.upload_btn1).performClick();
		// With a company invoice but no title, submitting keeps the screen open. Once the title is
		// filled in, the choice is returned.
		assertTrue(!select.isFinishing());
		((TextView) select.findViewById(R.id.bill_content_edit)).setText("星海公司");
		select.findViewById(R.id.upload_btn1).performClick();
		shadowOf(checkout).receiveResult(bill, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		// the gift card of 200
		checkout.findViewById(R.id.lpk_checkbox).performClick();
		// 236 less the 200 card gives 36.00.
		assertEquals("￥36.00", payable.getText().toString());
		// the card of 50 instead, then back to the card of 200
		ListView cards = (ListView) checkout.findViewById(R.id.lpk_listview);
		cards.getAdapter().getView(1, null, cards).findViewById(R.id.total_rl).performClick();
		// Choosing the 50 card instead gives 236 − 50 = 186.00. Choosing the first card again
		// restores 36.00, so only one card counts at a time.
		assertEquals("￥186.00", payable.getText().toString());
		cards.getAdapter().getView(0, null, cards).findViewById(R.id.total_rl).performClick();
		assertEquals("￥36.00", payable.getText().toString());
		shop.state("buyer01").giftCards.remove(fifty);

		int before = shop.state("buyer01").orders.size();
		checkout.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shop.state("buyer01").orders.size() > before);
		JSONObject order = shop.state("buyer01").orders.getJSONObject(0);
		assertEquals("36.00", order.getString("total_price"));
		assertEquals(1, order.getIntValue("isSelf"));
		assertEquals(pickupPoint(1), order.getString("selfAddressAreaInfo"));
		assertEquals("1", order.getJSONArray("stores").getJSONObject(0).getString("invoiceType"));
		assertEquals("星海公司", order.getJSONArray("stores").getJSONObject(0).getString("invoiceTitle"));
		// The 200 card covered 200 of the 236, so its remaining balance is zero.
		assertEquals(0, shop.state("buyer01").giftCards.getJSONObject(0).getBigDecimal("giftCardPosition").signum());

		// two stores, the pickup left to the checkout page: there the food store's goods go to its first point, the scarf by courier
		addToCart("3003", "301", 1);
		addToCart("3001", "101", 1);
		ShoppingCartActivity2 cart = openCart();
		// cancel_addr on the first row drops the pickup choice, so the checkout page picks the
		// point.
		goodsRow(cart, 0, 0).findViewById(R.id.cancel_addr).performClick();
		cart.uploadButton.performClick();
		final GoodsAccountActivity two = buildActivity(GoodsAccountActivity.class, started(cart, GoodsAccountActivity.class)).setup().get();
		waitFor(() -> two.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		two.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shop.state("buyer01").orders.size() > before + 1);
		JSONObject mixed = shop.state("buyer01").orders.getJSONObject(0);
		assertEquals("到店自提", mixed.getJSONArray("stores").getJSONObject(0).getString("way"));
		assertEquals("快递", mixed.getJSONArray("stores").getJSONObject(1).getString("way"));
		// The courier line adds 10.00 of shipping, while the pickup line adds none.
		assertEquals("10.00", mixed.getString("ship_price"));
		assertEquals("小明", mixed.getJSONObject("address").getString("trueName"));
		assertEquals(pickupPoint(0), mixed.getString("selfAddressAreaInfo"));
	}

	@Test
	public void heldGoodsCountDownWithTenthsInTheLastFiveMinutes() throws Exception {
		logIn("buyer01", "pass1234");
		// The hold time is saved and restored in finally, because the test shortens it.
		long minutes = shop.data.getLongValue("cartHoldMinutes");
		try {
			// special-event goods are held: for 20 minutes the cart counts mm:ss
			addToCart("3001", "101", 1);
			final ShoppingCartActivity2 cart = openCart();
			final TextView countdown = (TextView) cart.findViewById(R.id.time_djs);
			assertEquals(View.VISIBLE, countdown.getVisibility());
			// With 20 minutes held, the label shows mm:ss and reads 18 or 19 minutes by the time
			// the check runs.
			waitFor(() -> countdown.getText().toString().matches("1[89]:[0-5][0-9]"));
			// held for 4 minutes: tenths of a second too
			shop.data.put("cartHoldMinutes", 4);
			addToCart("3005", "411", 1);
			cart.refresh();
			// After the hold is cut to 4 minutes, new goods are added and the cart is refreshed.
			// The countdown then shows tenths, for example 03:59.9.
			waitFor(() -> countdown.getText().toString().matches("0[34]:[0-5][0-9]\\.[0-9]"));
		} finally {
			shop.data.put("cartHoldMinutes", minutes);
		}
	}

	@Test
	public void checkoutOfHeldGoodsStopsItsCountdownWhenLeft() throws Exception {
		logIn("buyer01", "pass1234");
		Intent intent = new Intent().setClassName("com.privomex.gangwanapp", GoodsAccountActivity.class.getName());
		intent.putExtra("storeCartAndGoodsCart", addToCart("3001", "101", 1).getString("storeCartAndGoodsCart"));
		// The controller is kept so the screen's closing life-cycle steps can be driven after back
		// is tapped.
		ActivityController<GoodsAccountActivity> screen = buildActivity(GoodsAccountActivity.class, intent).setup();
		final TextView countdown = (TextView) screen.get().findViewById(R.id.time);
		waitFor(() -> countdown.getText().toString().matches("1[89]:[0-5][0-9]"));
		screen.get().findViewById(R.id.back_img).performClick();
		assertCountdownStopsWhenClosed(screen, countdown);
	}

	@Test
	public void quantityStaysWithinStockAndAtLeastOne() throws Exception {
		logIn("buyer01", "pass1234");
		addToCart("3003", "301", 1);
		addToCart("3003", "302", 40);
		final ShoppingCartActivity2 cart = openCart();
		// The first line holds one piece, so subtracting is refused with a toast.
		goodsRow(cart, 0, 0).findViewById(R.id.subtract_img).performClick();
		assertEquals("购买数量不能少于1件", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// all 40 in stock are in the cart already
		goodsRow(cart, 0, 1).findViewById(R.id.add_img).performClick();
		waitFor(() -> "库存不足".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The refused add leaves the total unchanged: 68 plus 40 at 118 makes 4788.0.
		assertEquals("4788.0", cart.totalPriceView.getText().toString());
	}
}
