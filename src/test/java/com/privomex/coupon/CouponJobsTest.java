/*
 * Runs the coupon screens under Robolectric against the shared fake shop server from ShopTestBase:
 * the coupon centre, quick pay at a store, the my-cards screen and gift-card activation. Each test
 * opens a screen, clicks its views and waits with waitFor for the background answers. It then
 * checks both the views and the server's per-account state in shop.state(...), meaning its
 * coupons, orders and gift cards. The helpers find a centre row by coupon name through the
 * adapter's MainYHQEntity items, wait for a dialog newer than the one showing, and pick stores
 * from the list dialog. Several tests change shop.data or shop.routes so the server answers
 * differently for one scenario.
 */
package com.privomex.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.entity.CouponInfoSpe;
import com.privomex.gangwanapp.entity.MainYHQEntity;
import com.privomex.gangwanapp.entity.MyCouponInfo;
import com.privomex.gangwanapp.goods.GoodsCategoryActivity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;
import com.privomex.parking.activity.ParkingMainActivity;
import com.privomex.usercenter.AddCartCouponsActivity;
import com.privomex.usercenter.MyCartCouponsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import shopserver.ShopServer;

/** The coupon jobs: the coupon centre, quick pay at a store, my cards and coupons, gift-card activation. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest extends ShopTestBase {
	@Test
	public void couponCentreTakesACouponOnceAfterLoginAndOpensWhatItIsFor() throws Exception {
		// open() returns only once the list holds the parking coupon, so every row looked up below
		// is already bound.
		MainYHQActivity centre = open();
		ListView list = centre.findViewById(R.id.all_order_list);
		// logged out: taking opens the login screen, and a login reloads the centre
		row(list, "指定商品满100减10").findViewById(R.id.pricer2).performClick();
		// getNextStartedActivity removes the intent from the queue, and this same intent is handed
		// back as the request in receiveResult below.
		Intent login = shadowOf(centre).getNextStartedActivity();
		assertEquals(LoginNormalActivity.class.getName(), login.getComponent().getClassName());
		logIn("buyer01", "pass1234");
		// Counted after logging in and before any taking, so the two later checks count only the
		// coupon taken in this test.
		int before = shop.state("buyer01").coupons.size();
		// A RESULT_OK answer to the login request makes the centre reload the list for the now
		// logged-in account.
		shadowOf(centre).receiveResult(login, Activity.RESULT_OK, null);
		// the reloaded centre knows the coupon the account holds
		waitFor(() -> entity(list, "全场满300减50").access == 1);

		// a second centre still shows the coupon open after the first took it
		MainYHQActivity stale = open();
		// take() confirms the success dialog and waits until this centre's row reports access 1.
		take(centre, "指定商品满100减10");
		assertEquals(before + 1, shop.state("buyer01").coupons.size());
		ListView staleList = stale.findViewById(R.id.all_order_list);
		// The stale centre still shows this coupon as open, so the click reaches the server, which
		// refuses it; the unchanged count two lines down shows no second copy was stored.
		row(staleList, "指定商品满100减10").findViewById(R.id.pricer2).performClick();
		// nextDialog() skips the dialog that is already showing and waits for a newer one.
		assertEquals("您已经领取过该优惠券", message(nextDialog()));
		assertEquals(before + 1, shop.state("buyer01").coupons.size());

		// taken: the row is marked, and the coupon opens its goods, its special or parking
		View taken = row(list, "指定商品满100减10");
		assertEquals(View.VISIBLE, taken.findViewById(R.id.already_received_ll).getVisibility());
		taken.findViewById(R.id.to_used_btn).performClick();
		Intent goods = shadowOf(centre).getNextStartedActivity();
		assertEquals(GoodsCategoryActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("705", goods.getStringExtra("coupon_id"));
		// 2 is the category screen's coupon-goods source, the same value CategoryJobsTest passes
		// for coupon 705.
		assertEquals(2, goods.getIntExtra(GoodsCategoryActivity.FROM_WHERE_KEY, 0));
		take(centre, "冬季女装满199减30");
		// On this coupon, pricer2 itself opens the special once the coupon is held, rather than
		// to_used_btn.
		row(list, "冬季女装满199减30").findViewById(R.id.pricer2).performClick();
		Intent special = shadowOf(centre).getNextStartedActivity();
		assertEquals(NorSpecialDetail.class.getName(), special.getComponent().getClassName());
		assertEquals("501", special.getStringExtra("sid"));
		take(centre, "停车券5元");
		row(list, "停车券5元").findViewById(R.id.to_used_btn).performClick();
		assertEquals(ParkingMainActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timedCouponCountsDownThenOpens() throws Exception {
		logIn("buyer01", "pass1234");
		// timedCoupon() returns the live fixture object, so moving its start 2.5 s ahead changes
		// what the server serves next.
		timedCoupon().put("startAt", System.currentTimeMillis() + 2500);
		MainYHQActivity centre = open();
		ListView list = centre.findViewById(R.id.all_order_list);
		View row = row(list, "整点抢满100减20");
		assertEquals(View.VISIBLE, row.findViewById(R.id.djs_ll).getVisibility());
		// The pattern allows from 00:00 to 00:02, because part of the 2.5 s can pass before the
		// row is bound.
		assertTrue(text(row, R.id.djs_hour_tv), text(row, R.id.djs_hour_tv).matches("00:0[0-2]"));
		// With no listener, the take button cannot act before the start.
		assertFalse(row.findViewById(R.id.pricer2).hasOnClickListeners());
		// the one of tomorrow waits without a countdown
		View tomorrow = row(list, "明日抢满200减40");
		assertEquals(View.GONE, tomorrow.findViewById(R.id.djs_ll).getVisibility());
		assertFalse(tomorrow.findViewById(R.id.pricer2).hasOnClickListeners());

		// at its start the centre reloads by itself, and the coupon can be taken
		waitFor(() -> entity(list, "整点抢满100减20").accessStatus == 3);
		take(centre, "整点抢满100减20");
		// Searching for the quoted id in the serialized list checks that the held coupon 707 is
		// stored for the account.
		assertTrue(shop.state("buyer01").coupons.toJSONString().contains("\"707\""));
	}

	@Test
	public void aCentreLeftBeforeItsCouponsCameCountsNothingDown() throws Exception {
		logIn("buyer01", "pass1234");
		// The start is 1.5 s ahead, so the sleep below passes it with a second to spare.
		timedCoupon().put("startAt", System.currentTimeMillis() + 1500);
		// the coupons come only once the user has left the centre
		ShopServer.Handler coupons = shop.routes.get("app/msg/0.1/getCoupon.htm");
		CountDownLatch left = new CountDownLatch(1);
		// The server thread blocks on the latch until the screen is destroyed, so the coupon
		// answer arrives after the centre is gone.
		shop.routes.put("app/msg/0.1/getCoupon.htm", call -> {
			left.await();
			return coupons.handle(call);
		});
		org.robolectric.android.controller.ActivityController<MainYHQActivity> screen = buildActivity(MainYHQActivity.class, new Intent()).setup();
		ListView list = screen.get().findViewById(R.id.all_order_list);
		try {
			screen.get().findViewById(R.id.back_img).performClick();
			screen.pause().stop().destroy();
		} finally {
			left.countDown();
			shop.routes.put("app/msg/0.1/getCoupon.htm", coupons);
		}
		// The list keeps its adapter after destroy, so the late answer is still bound and can be
		// checked.
		waitFor(() -> list.getAdapter() != null && settled());
		// past the coupon's start, the centre left reloads nothing
		Thread.sleep(2500);
		waitFor(ShopTestBase::settled);
		// A countdown still running after destroy would have reloaded the list and set
		// accessStatus 3.
		assertTrue(entity(list, "整点抢满100减20").accessStatus != 3);
	}

	@Test
	public void takingAfterTheServerForgotTheLoginLogsInAgainAndTakesIt() throws Exception {
		logIn("buyer01", "pass1234");
		MainYHQActivity centre = open();
		// Clearing the server sessions makes the server reject the login the app still holds.
		shop.sessions.clear();
		row(centre.findViewById(R.id.all_order_list), "冬季女装满399减60").findViewById(R.id.pricer2).performClick();
		// The login screen opens only after the server's reply comes back, so the test waits for
		// it instead of reading it at once.
		waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
		assertEquals(LoginNormalActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		// logging in again on that screen resumes the taking
		logIn("buyer01", "pass1234");
		waitFor(() -> held("buyer01", "702") != null);
		// The progress dialog shown during the taking also counts as the latest dialog, so the
		// wait skips it until the result dialog is up.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("领取成功", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void aHeldCouponWithALetteredIdWritesJsonThatReadsBack() {
		CouponInfoSpe coupon = new CouponInfoSpe();
		coupon.setCouponinfo_id("8001");
		MyCouponInfo held = new MyCouponInfo();
		held.setSc_id("SC8001");
		held.setmCouponInfoSpe(coupon);
		// fastjson parses the written text back, so a lettered sc_id and the nested coupon id must
		// both survive serialization.
		JSONObject written = JSON.parseObject(held.toJSonString());
		assertEquals("SC8001", written.getString("sc_id"));
		assertEquals("8001", written.getJSONObject("mCouponInfoSpe").getString("couponinfo_id"));
	}

	@Test
	public void goodsPageStripTakesAllOfItsSpecialsCouponsAtOnce() throws Exception {
		logIn("seller01", "pass5678");
		// the goods page hands the strip its answer (the page itself is the goods jobs' screen)
		String answer = new Scanner(new URL(shop.baseUrl + "app/goods/0.1/getGoodsDetailInfo.htm?goodsID=3001").openStream(), "UTF-8").useDelimiter("\\A").next();
		// A bare Activity is enough to host the strip and to give the popup a window.
		Activity goods = buildActivity(Activity.class, new Intent()).setup().get();
		LinearLayout strip = new LinearLayout(goods);
		goods.setContentView(strip);
		new CouponListBuilder().fillFromJson(goods, strip, JSON.parseObject(answer));
		// Before taking, the strip holds one child, the row with the take-all button.
		assertEquals(1, strip.getChildCount());
		strip.getChildAt(0).findViewById(R.id.get_Kan_now).performClick();
		waitFor(() -> held("seller01", "701") != null && held("seller01", "702") != null);
		// the popup lists what was taken, and the strip now shows the two coupons held
		waitFor(() -> strip.getChildCount() == 2);
		PopupWindow popup = shadowOf(goods.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup lists one line per coupon taken, two here.
		assertEquals(2, ((LinearLayout) popup.getContentView().findViewById(R.id.context_layout)).getChildCount());
		popup.getContentView().findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void quickPayAtAStoreUsesAChosenCouponAndBuildsAnUnpaidOrder() throws Exception {
		logIn("buyer01", "pass1234");
		YHMDActivity pay = openQuickPay();
		chooseStore(pay, 0);
		((EditText) pay.findViewById(R.id.cardId_tv)).setText("350");
		// The sum is shown with a currency sign, a space and two decimals, so 350 becomes 350.00.
		assertEquals("￥ 350.00", text(pay, R.id.jinetv));
		// the account's whole-site coupon fits the sum: the user must choose it first
		pay.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> pay.findViewById(R.id.yhq_ll).getVisibility() == View.VISIBLE);
		assertEquals("请选择优惠券", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.yhqs_btn).performClick();
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Each choice reads as the amount off, a newline and the coupon name.
		assertEquals("50.00元\n全场满300减50", chooser.getItems()[0].toString());
		chooser.clickOnItem(0);
		// 350 minus the 50 off gives 300.00.
		assertEquals("￥ 300.00", text(pay, R.id.jinetv));

		int orders = shop.state("buyer01").orders.size();
		pay.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shop.state("buyer01").orders.size() == orders + 1);
		// The new order is read at index 0, so the server stores the newest order first.
		JSONObject order = shop.state("buyer01").orders.getJSONObject(0);
		assertEquals("300.00", order.getString("total_price"));
		// The chosen coupon 704 now has status 1 on the server.
		assertEquals(1, held("buyer01", "704").getIntValue("status"));
		// the pay popup comes up for the order, which stays unpaid
		waitFor(() -> pay.findViewById(R.id.popuwin_bg).getVisibility() == View.VISIBLE && shadowOf(pay.getApplication()).getLatestPopupWindow() != null);
		// No payment is made, so the order keeps status 10.
		assertEquals(10, order.getIntValue("status"));
	}

	@Test
	public void quickPayWithoutCouponGoesStraightThroughAndAnExpiredPageStartsOver() throws Exception {
		logIn("buyer01", "pass1234");
		YHMDActivity pay = openQuickPay();
		// With no store chosen, the page stops at the toast and sends nothing.
		pay.findViewById(R.id.upload_btn).performClick();
		assertEquals("请选择店铺", ShadowToast.getTextOfLatestToast());
		chooseStore(pay, 1);
		EditText sum = pay.findViewById(R.id.cardId_tv);
		// A zero sum is refused like an empty one.
		sum.setText("0");
		pay.findViewById(R.id.upload_btn).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

		int orders = shop.state("buyer01").orders.size();
		sum.setText("50");
		pay.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shop.state("buyer01").orders.size() == orders + 1);
		assertEquals("50.00", shop.state("buyer01").orders.getJSONObject(0).getString("total_price"));
		// At 50 the whole-site coupon, which needs 300, does not fit, so the coupon section stays
		// hidden and the order goes straight through.
		assertEquals(View.GONE, pay.findViewById(R.id.yhq_ll).getVisibility());

		// the store list's code changed on the server: the page says so and starts over
		JSONObject rapidPay = shop.data.getJSONObject("rapidPay");
		// The page still holds the old code from its store list, so the next submit is answered as
		// expired.
		rapidPay.put("rapid_pay_code", "RP2017");
		pay.findViewById(R.id.upload_btn).performClick();
		AlertDialog expired = nextDialog();
		assertEquals("页面已过期，请重新选择店铺", message(expired));
		// Confirming resets the store button and reloads the list, so the store must be chosen
		// again once loading ends.
		expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "点击选择店铺".equals(text(pay, R.id.to_regi_btn)));
		waitForLoaded();
		chooseStore(pay, 1);
		pay.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shop.state("buyer01").orders.size() == orders + 2);
		rapidPay.put("rapid_pay_code", "RP2016");
	}

	@Test
	public void payingAgainOnTheSamePageOffersTheNewOrder() throws Exception {
		logIn("buyer01", "pass1234");
		YHMDActivity pay = openQuickPay();
		chooseStore(pay, 1);
		EditText sum = pay.findViewById(R.id.cardId_tv);
		int orders = shop.state("buyer01").orders.size();
		sum.setText("50");
		pay.findViewById(R.id.upload_btn).performClick();
		// The pay popup appears only after the first order comes back.
		waitFor(() -> shadowOf(pay.getApplication()).getLatestPopupWindow() != null);
		// the user backs out of the pay popup, changes the sum and sends it again
		shadowOf(pay.getApplication()).getLatestPopupWindow().dismiss();
		sum.setText("80");
		pay.findViewById(R.id.upload_btn).performClick();
		// The second submit must create a new order and show a new popup, not reopen the dismissed
		// one.
		waitFor(() -> shop.state("buyer01").orders.size() == orders + 2 && shadowOf(pay.getApplication()).getLatestPopupWindow().isShowing());
		// The popup shows 80, the sum of the new order, not the 50 of the first.
		assertEquals("￥80.00", text(shadowOf(pay.getApplication()).getLatestPopupWindow().getContentView(), R.id.jine));
	}

	/**
	 * Returns only after the loading dialog closes, so the store list can be chosen from at once.
	 */
	private YHMDActivity openQuickPay() throws Exception {
		YHMDActivity pay = buildActivity(YHMDActivity.class, new Intent()).setup().get();
		waitForLoaded();
		return pay;
	}

	/** Waits until the loading dialog the screen showed is gone. */
	private static void waitForLoaded() throws Exception {
		// Assumes the screen has shown a dialog; with none, the latest dialog is null and the
		// check throws.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Reads the label of the item before clicking it, then checks that the store button shows that
	 * label.
	 */
	private static void chooseStore(YHMDActivity pay, int index) {
		pay.findViewById(R.id.to_regi_btn).performClick();
		ShadowAlertDialog stores = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		String name = stores.getItems()[index].toString();
		stores.clickOnItem(index);
		assertEquals(name, text(pay, R.id.to_regi_btn));
	}

	/**
	 * Scans the account's held coupons by coupon_id and returns the first match, or null when none
	 * match; waitFor conditions rely on that null.
	 */
	private static JSONObject held(String username, String couponId) {
		for (Object mine : shop.state(username).coupons) {
			if (couponId.equals(((JSONObject) mine).getString("coupon_id"))) {
				return (JSONObject) mine;
			}
		}
		return null;
	}

	@Test
	public void myCouponsPageAndRefreshThenGiftCardsAndActivation() throws Exception {
		logIn("buyer01", "pass1234");
		// a whole-site coupon and parking coupons from sign-in events after the first one: more than a page of ten
		for (int i = 0; i < 11; i++) {
			shop.state("buyer01").coupons.add(1 + i, new JSONObject().fluentPut("couponinfo_id", "95" + i).fluentPut("coupon_id", i == 1 ? "704" : "706")
					.fluentPut("status", i == 0 ? 1 : 0).fluentPut("receivedAt", "2016-12-10 10:00:00"));
		}
		MyCartCouponsActivity cards = buildActivity(MyCartCouponsActivity.class, new Intent()).setup().get();
		// page() finds the tab by the tag a fragment pager gives it; position 0 is the coupon
		// list.
		MyCouponFragment coupons = (MyCouponFragment) page(cards, 0);
		ListView list = coupons.getView().findViewById(R.id.all_order_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		int all = shop.state("buyer01").coupons.size();
		// onLoadMore appends the next page until the list holds every coupon the account has.
		coupons.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() == all);
		// a refresh shows the first page again
		coupons.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 10);

		// Position 1 is the entry inserted with i 0, status 1: it shows the used marker and takes
		// no clicks.
		View used = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, used.findViewById(R.id.already_all_ll).getVisibility());
		assertFalse(used.findViewById(R.id.pricer2).hasOnClickListeners());
		// Position 3 holds a parking coupon 706, which opens the parking screen.
		list.getAdapter().getView(3, null, list).findViewById(R.id.pricer2).performClick();
		assertEquals(ParkingMainActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
		// the whole-site coupon sends the user shopping
		View platform = list.getAdapter().getView(2, null, list);
		assertEquals("全场满300减50", text(platform, R.id.nametv));
		platform.findViewById(R.id.pricer2).performClick();
		assertTrue(cards.isFinishing());
		// Using the whole-site coupon closes the screen with result code 5 instead of starting a
		// new screen.
		assertEquals(5, shadowOf(cards).getResultCode());

		// Tab 1 is the gift-card list.
		ListView giftCards = page(cards, 1).getView().findViewById(R.id.all_order_list);
		waitFor(() -> giftCards.getAdapter() != null && giftCards.getAdapter().getCount() == 1);
		View card = giftCards.getAdapter().getView(0, null, giftCards);
		assertEquals("商城礼品卡200元", text(card, R.id.name));
		assertEquals("消费满200元可用", text(card, R.id.orderPrice));
		assertEquals("2016.01.01-2027.12.31", text(card, R.id.time));

		// add a gift card from here: the screen stays open for more
		cards.findViewById(R.id.setting_btn).performClick();
		Intent add = shadowOf(cards).getNextStartedActivity();
		assertEquals(AddCartCouponsActivity.class.getName(), add.getComponent().getClassName());
		// Building the screen from the captured intent gives it the same extras as the real start.
		AddCartCouponsActivity adder = buildActivity(AddCartCouponsActivity.class, add).setup().get();
		View form = page(adder, 1).getView();
		// The empty card number is refused on the spot, before any request is sent.
		activate(form, "", "123456");
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		activate(form, "GC1001", "000000");
		// The wrong password is refused by the server, so its toast comes later.
		waitFor(() -> "礼品卡密码错误".equals(ShadowToast.getTextOfLatestToast()));
		activate(form, "GC1001", "123456");
		AlertDialog done = nextDialog();
		assertEquals("礼品卡激活成功", message(done));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After success, the form is cleared and the screen stays open, ready for another card.
		assertEquals("", ((EditText) form.findViewById(R.id.cart_no_edit)).getText().toString());
		assertFalse(adder.isFinishing());
		assertTrue(shop.state("buyer01").giftCards.toJSONString().contains("GC1001"));

		// from checkout: a card already activated is refused, a new one returns to checkout
		Intent fromCheckout = new Intent().putExtra(AddCartCouponsActivity.PAGE_KEY, 1);
		AddCartCouponsActivity checkout = buildActivity(AddCartCouponsActivity.class, fromCheckout).setup().get();
		View checkoutForm = page(checkout, 1).getView();
		activate(checkoutForm, "GC1001", "123456");
		// GC1001 was activated earlier in this test, so the server refuses it here.
		waitFor(() -> "该礼品卡已被激活".equals(ShadowToast.getTextOfLatestToast()));
		activate(checkoutForm, "GC1002", "654321");
		nextDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> checkout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
	}

	private static Fragment page(FragmentActivity activity, int position) {
		// Returns null if the pager has not yet created the fragment at that position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	private static void activate(View form, String number, String password) {
		((EditText) form.findViewById(R.id.cart_no_edit)).setText(number);
		((EditText) form.findViewById(R.id.pwd_edit)).setText(password);
		// Fills both fields, then presses the form's submit button.
		form.findViewById(R.id.login_btn).performClick();
	}

	/** The coupon that opens on the hour, whose start a test sets. */
	private static JSONObject timedCoupon() {
		JSONObject timed = null;
		// Keeps the last coupon whose id is 707 and returns null when there is none; the object
		// returned is the live fixture entry.
		for (Object coupon : shop.data.getJSONArray("coupons")) {
			timed = "707".equals(((JSONObject) coupon).getString("id")) ? (JSONObject) coupon : timed;
		}
		return timed;
	}

	private MainYHQActivity open() throws Exception {
		MainYHQActivity centre = buildActivity(MainYHQActivity.class, new Intent()).setup().get();
		ListView list = centre.findViewById(R.id.all_order_list);
		// The list is loaded once the parking coupon appears in it.
		waitFor(() -> list.getAdapter() != null && entity(list, "停车券5元") != null);
		return centre;
	}

	/** Takes a coupon from its row, confirms the answer, and waits until the reloaded row shows it taken. */
	private void take(MainYHQActivity centre, String name) throws Exception {
		ListView list = centre.findViewById(R.id.all_order_list);
		row(list, name).findViewById(R.id.pricer2).performClick();
		AlertDialog answer = nextDialog();
		assertEquals("领取成功", message(answer));
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row counts as taken only after the centre reloads and the entity reports access 1.
		waitFor(() -> entity(list, name).access == 1);
	}

	/** Waits for a dialog newer than the one showing now. */
	private static AlertDialog nextDialog() throws Exception {
		// The dialog showing now is kept so the wait compares by identity and ignores it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Skips items that are not MainYHQEntity and returns the first one whose coupon_name matches,
	 * or null.
	 */
	private static MainYHQEntity entity(ListView list, String name) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof MainYHQEntity && name.equals(((MainYHQEntity) item).coupon_name)) {
				return (MainYHQEntity) item;
			}
		}
		return null;
	}

	/**
	 * Finds the position of the entity by identity, then builds a fresh view for it with no
	 * convertView; throws when no coupon has that name.
	 */
	private static View row(ListView list, String name) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == entity(list, name)) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
