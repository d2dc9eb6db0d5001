/*
 * Walks the bill jobs from screen to screen. The type choice leads to the electricity or water
 * account query (JF_TYPE 0 or 1) or to the property query, then to the bill screens, and finally
 * to JFPayActivity. Robolectric does not launch the next screen itself, so each step is built with
 * buildActivity from the intent that next() pops off the previous screen. Captchas are answered by
 * reading the code from the server session that matches the app's JSESSIONID cookie, and SMS codes
 * are read from shop.smsCodes. Server-side results are checked in shop.state and shop.data. The
 * test that edits shop.data puts it back in a finally block.
 */
package com.privomex.gangwanapp.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.entity.WYQueryResultEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.concurrent.TimeUnit;

/** Electricity, water and property bills from the bill type choice to the payment page. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest extends ShopTestBase {
	/**
	 * The property query for account 3000789 makes the server store an SMS code under this phone
	 * number.
	 */
	private static final String TENANT_PHONE = "13800000021";

	/** The code of the captcha picture the app's session was last shown. */
	private static String captcha() {
		// Walks the OkHttp client's CookieManager for the JSESSIONID that the server also knows,
		// and returns that session's captcha.
		for (HttpCookie cookie : ((CookieManager) App.getOkHttpClient().getCookieHandler()).getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(cookie.getName()) && shop.sessions.containsKey(cookie.getValue())) {
				return shop.sessions.get(cookie.getValue()).captcha;
			}
		}
		// Returns null when no session cookie matches a server session.
		return null;
	}

	/**
	 * The text is set directly on the field instead of being typed key by key.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Waits because the next screen may start only after a server reply. getNextStartedActivity
	 * then pops the intent, so the next call sees the start that follows.
	 */
	private static Intent next(Activity screen, Class<?> expected) throws Exception {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void waitForPicture(Activity screen, int id) throws Exception {
		ImageView picture = (ImageView) screen.findViewById(id);
		// Waits until the view holds a bitmap 88 pixels wide. Loading this picture is also what
		// gives the session the captcha that captcha() reads.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 88);
		// the whole code shows: the picture, as drawn, stays inside its view
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		RectF drawn = new RectF(picture.getDrawable().getBounds());
		// The drawable's bounds are mapped through the image matrix into view coordinates.
		picture.getImageMatrix().mapRect(drawn);
		assertTrue(drawn.toString(), drawn.left >= 0 && drawn.top >= 0 && drawn.right <= picture.getWidth() && drawn.bottom <= picture.getHeight());
	}

	private static void confirm() {
		// Presses the positive button of the newest dialog, which is the order confirmation in the
		// callers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String toastAfter(Runnable action) throws Exception {
		// The toast record is reset so an earlier toast cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** An account query as typed on the electricity (0) or water (1) screen, its captcha answered as shown. */
	private static QueryStoreActivity queryStore(int type, String account) throws Exception {
		QueryStoreActivity query = buildActivity(QueryStoreActivity.class, new Intent().putExtra("JF_TYPE", type)).setup().get();
		waitForPicture(query, R.id.yzm_iv);
		type(query, R.id.input_no_et, account);
		type(query, R.id.input_yzm_et, captcha());
		((CheckBox) query.findViewById(R.id.agree_cb)).setChecked(true);
		return query;
	}

	private static WEQueryResultActivity electricityBill() throws Exception {
		QueryStoreActivity query = queryStore(0, "1000123");
		query.findViewById(R.id.upload_btn).performClick();
		Intent result = next(query, WEQueryResultActivity.class);
		// The query passes the bill type on to the result screen.
		assertEquals(0, result.getIntExtra("JF_TYPE", -1));
		return buildActivity(WEQueryResultActivity.class, result).setup().get();
	}

	private static Intent order(WEQueryResultActivity bill, String amount) throws Exception {
		type(bill, R.id.input_jine_et, amount);
		bill.findViewById(R.id.upload_btn).performClick();
		// The order is placed only after the confirmation dialog is accepted.
		confirm();
		return next(bill, JFPayActivity.class);
	}

	private static WYQueryResultActivity propertyBills() throws Exception {
		QueryWYActivity query = buildActivity(QueryWYActivity.class, new Intent()).setup().get();
		waitForPicture(query, R.id.txyzm_iv);
		type(query, R.id.input_no_et, "3000789");
		// The old code is removed so the wait below sees the one sent for this request.
		shop.smsCodes.remove(TENANT_PHONE);
		query.findViewById(R.id.sjyzm_btn).performClick();
		// Waits for both the stored code and the send button being disabled.
		waitFor(() -> shop.smsCodes.containsKey(TENANT_PHONE) && !query.findViewById(R.id.sjyzm_btn).isEnabled());
		type(query, R.id.input_yzm_et, shop.smsCodes.get(TENANT_PHONE));
		type(query, R.id.input_txyzm_et, captcha());
		((CheckBox) query.findViewById(R.id.agree_cb)).setChecked(true);
		query.findViewById(R.id.upload_btn).performClick();
		return buildActivity(WYQueryResultActivity.class, next(query, WYQueryResultActivity.class)).setup().get();
	}

	/** The row of a bill, bound as the list shows it. */
	private static View row(WYQueryResultActivity bills, String id) {
		ListView list = (ListView) bills.findViewById(R.id.data_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (id.equals(((WYQueryResultEntity) list.getAdapter().getItem(i)).getId())) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no bill " + id);
	}

	private static String total(WYQueryResultActivity bills) {
		return ((TextView) bills.findViewById(R.id.heji_tv)).getText().toString();
	}

	@Test
	public void billTypeChoiceOpensItsQuery() throws Exception {
		SelectTypeActivity select = buildActivity(SelectTypeActivity.class, new Intent()).setup().get();
		// With no choice made, the button opens the electricity query.
		select.findViewById(R.id.upload_btn).performClick();
		assertEquals(0, next(select, QueryStoreActivity.class).getIntExtra("JF_TYPE", -1));
		select.findViewById(R.id.jfwater_btn).performClick();
		select.findViewById(R.id.upload_btn).performClick();
		assertEquals(1, next(select, QueryStoreActivity.class).getIntExtra("JF_TYPE", -1));
		select.findViewById(R.id.jfwuye_btn).performClick();
		select.findViewById(R.id.upload_btn).performClick();
		// The property choice opens its own query screen instead of QueryStoreActivity.
		next(select, QueryWYActivity.class);

		// opened again, it shows electricity chosen and opens electricity
		SelectTypeActivity again = buildActivity(SelectTypeActivity.class, new Intent()).setup().get();
		assertTrue(again.findViewById(R.id.jfelec_btn).isSelected());
		again.findViewById(R.id.upload_btn).performClick();
		assertEquals(0, next(again, QueryStoreActivity.class).getIntExtra("JF_TYPE", -1));
	}

	@Test
	public void electricityAccountQueryAndOrder() throws Exception {
		logIn("buyer01", "pass1234");
		WEQueryResultActivity bill = electricityBill();
		assertEquals("商城超市", ((TextView) bill.findViewById(R.id.zh_name_tv)).getText().toString());
		assertEquals("13800000011", ((TextView) bill.findViewById(R.id.userphone_tv)).getText().toString());

		// the meter of the second address: its balance and use
		bill.findViewById(R.id.pwname_tv).performClick();
		// Tapping the address opens a list dialog, and clickOnItem(1) picks its second entry.
		AlertDialog addresses = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(addresses).clickOnItem(1);
		assertEquals("A区1层102铺", ((TextView) bill.findViewById(R.id.pwname_tv)).getText().toString());
		// The current dialog is remembered so the wait can detect the one that comes after it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		bill.findViewById(R.id.check_btn).performClick();
		// the loading dialog comes first, then the meter's
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TextView);
		String info = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
		// The balance comes first, followed by the history line.
		assertTrue(info, info.startsWith("15.20") && info.contains("2016-10-08 充值100.00元"));

		Intent pay = order(bill, "100");
		// A 1% service charge on 100 is 1.00, so the total is 101.
		assertEquals(101.0f, pay.getFloatExtra("orderTotalprice", 0), 0.001f);
		assertEquals(1.0f, pay.getFloatExtra("totalServiceCharge", 0), 0.001f);
		assertEquals(100.0f, pay.getFloatExtra("totalTransferAmount", 0), 0.001f);
		// The last entry in billOrders is the order this payment just created.
		com.alibaba.fastjson.JSONObject order = shop.state("buyer01").billOrders.getJSONObject(shop.state("buyer01").billOrders.size() - 1);
		assertEquals(order.getString("id"), pay.getStringExtra("orderId"));
		assertEquals(order.getString("order_no"), pay.getStringExtra("orderNo"));
		// The order carries the address chosen in the dialog.
		assertEquals("A区1层102铺", order.getString("user_address"));
	}

	@Test
	public void accountQueryRefusesUnknownAccountWrongCaptchaAndOtherKind() throws Exception {
		logIn("buyer01", "pass1234");
		QueryStoreActivity unknown = queryStore(0, "999999");
		assertEquals("租户编号不正确", toastAfter(() -> unknown.findViewById(R.id.upload_btn).performClick()));

		QueryStoreActivity wrongCode = queryStore(1, "2000456");
		// The "x" prefix guarantees an answer that differs from the shown code.
		type(wrongCode, R.id.input_yzm_et, "x" + captcha());
		assertEquals("验证码不正确", toastAfter(() -> wrongCode.findViewById(R.id.upload_btn).performClick()));

		// a water account asked for on the electricity screen
		QueryStoreActivity water = queryStore(0, "2000456");
		assertEquals("该户号不是电费户号", toastAfter(() -> water.findViewById(R.id.upload_btn).performClick()));
		// A refused query starts no screen.
		assertEquals(null, shadowOf(water).peekNextStartedActivity());
	}

	@Test
	public void anAccountWithNoMeterOffersNothingToPay() throws Exception {
		logIn("buyer01", "pass1234");
		JSONObject water = null;
		// The water account is found by its usercode in the server's data.
		for (Object account : shop.data.getJSONArray("billAccounts")) {
			water = "2000456".equals(((JSONObject) account).getString("usercode")) ? (JSONObject) account : water;
		}
		// The meters are saved and replaced with an empty array. Because shop.data is shared by
		// every test, the finally block puts them back.
		JSONArray meters = water.getJSONArray("userobjs");
		water.put("userobjs", new JSONArray());
		try {
			QueryStoreActivity query = queryStore(1, "2000456");
			query.findViewById(R.id.upload_btn).performClick();
			WEQueryResultActivity bill = buildActivity(WEQueryResultActivity.class, next(query, WEQueryResultActivity.class)).setup().get();
			type(bill, R.id.input_jine_et, "50");
			// a finger taps pay: no payment is offered for an account without an address
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			View pay = bill.findViewById(R.id.upload_btn);
			long now = SystemClock.uptimeMillis();
			// A real touch is sent because performClick calls the listener even on a disabled
			// view, while a dispatched touch passes through the view's enabled and click handling.
			pay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			pay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			// Any click posted to the main thread runs before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			// The same latest dialog means no confirmation was shown.
			assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(null, shadowOf(bill).peekNextStartedActivity());
		} finally {
			water.put("userobjs", meters);
		}
	}

	@Test
	public void propertyBillsSplitAndBatchOrder() throws Exception {
		logIn("buyer01", "pass1234");
		WYQueryResultActivity bills = propertyBills();
		assertEquals("租户： 商城女装馆", ((TextView) bills.findViewById(R.id.zuhuname)).getText().toString());
		// The total is shown without a trailing zero, as 9684.5.
		assertEquals("9684.5", total(bills));
		// Bill 801 offers no split button.
		assertEquals(View.GONE, row(bills, "801").findViewById(R.id.chadan_btn).getVisibility());

		// split the 8000.00 rent: 5000 now, the rest (with the penalty) later
		row(bills, "802").findViewById(R.id.chadan_btn).performClick();
		Intent splitting = shadowOf(bills).getNextStartedActivityForResult().intent;
		shadowOf(bills).getNextStartedActivity();
		assertEquals("802", splitting.getStringExtra("id"));
		SplitOrderActivity split = buildActivity(SplitOrderActivity.class, splitting).setup().get();
		assertEquals("8000.00", ((TextView) split.findViewById(R.id.jine_tv)).getText().toString());
		type(split, R.id.input_jine_et, "8000");
		// An amount equal to the bill is refused, just as 0 is.
		assertEquals("拆分金额须大于0且小于账单金额", toastAfter(() -> split.findViewById(R.id.upload_btn).performClick()));
		type(split, R.id.input_jine_et, "5000");
		split.findViewById(R.id.upload_btn).performClick();
		waitFor(split::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(split).getResultCode());
		// The split's result is handed back to the bills screen, which makes it reload.
		shadowOf(bills).receiveResult(splitting, Activity.RESULT_OK, null);
		ListView list = (ListView) bills.findViewById(R.id.data_list);
		// The reload is done when the list shows four rows.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The remaining part of 802 is 8000 − 5000 = 3000.
		assertEquals("￥3000.00", ((TextView) row(bills, "802").findViewById(R.id.jine)).getText().toString());
		// Splitting only divides 802, so the total stays the same.
		assertEquals("9684.5", total(bills));

		// pay everything: one order per bill, paid together
		bills.findViewById(R.id.topay_btn).performClick();
		confirm();
		Intent pay = next(bills, JFPayActivity.class);
		// FROM_WHERE_KEY 1 marks a payment of several bills.
		assertEquals(1, pay.getIntExtra(JFPayActivity.FROM_WHERE_KEY, 0));
		assertEquals(9684.5f, pay.getFloatExtra("totalTransferAmount", 0), 0.001f);
		// The order ids are comma-joined, one for each of the four rows.
		assertEquals(4, pay.getStringExtra("orderId").split(",").length);

		JFPayActivity payment = buildActivity(JFPayActivity.class, pay).setup().get();
		payment.findViewById(R.id.alipay_rl).performClick();
		payment.findViewById(R.id.pay_btn).performClick();
		// shownDialog, from the test base class, supplies the dialog the payment shows. The page
		// is then checked to still be open.
		shownDialog();
		assertFalse(payment.isFinishing());
	}

	@Test
	public void chosenFeesAndPenaltiesMakeTheTotalAndTheOrder() throws Exception {
		logIn("buyer01", "pass1234");
		WYQueryResultActivity bills = propertyBills();
		assertEquals("9684.5", total(bills));
		row(bills, "801").findViewById(R.id.istotalcheck).performClick(); // its fee and penalty: 1200.00 + 24.00
		// Unticking 801 removes 1200.00 + 24.00: 9684.5 − 1224 = 8460.5.
		assertEquals("8460.5", total(bills));
		row(bills, "802").findViewById(R.id.iswycheck).performClick(); // its penalty only: 160.00
		// Unticking the penalty of 802 gives 8460.5 − 160 = 8300.5.
		assertEquals("8300.5", total(bills));
		bills.findViewById(R.id.heji1_cb).performClick();
		// Unticking the select-all box clears every item.
		assertEquals("0.0", total(bills));
		assertEquals("请选择缴费项目", toastAfter(() -> bills.findViewById(R.id.topay_btn).performClick()));
		bills.findViewById(R.id.heji1_cb).performClick();
		assertEquals("9684.5", total(bills));
		// After select-all ticks everything again, the same two items are unticked so that the
		// order covers 8300.5.
		row(bills, "801").findViewById(R.id.istotalcheck).performClick();
		row(bills, "802").findViewById(R.id.iswycheck).performClick();

		bills.findViewById(R.id.topay_btn).performClick();
		confirm();
		Intent pay = next(bills, JFPayActivity.class);
		assertEquals(8300.5f, pay.getFloatExtra("totalTransferAmount", 0), 0.001f);
		// 1% of 8300.5 is 83.005, which rounds up to 83.01.
		assertEquals(83.01f, pay.getFloatExtra("totalServiceCharge", 0), 0.001f);
		assertEquals(8383.51f, pay.getFloatExtra("orderTotalprice", 0), 0.001f);
	}

	@Test
	public void singleBillPaymentAnswersUnpaidAndCopiesTheOrderNumber() throws Exception {
		logIn("buyer01", "pass1234");
		Intent pay = order(electricityBill(), "50.5");
		JFPayActivity payment = buildActivity(JFPayActivity.class, pay).setup().get();
		// 50.5 plus a 1% charge of 0.505, rounded to 0.51, gives 51.01.
		assertEquals("51.01", ((TextView) payment.findViewById(R.id.account_payable_tv)).getText().toString());
		assertEquals(pay.getStringExtra("orderNo"), ((TextView) payment.findViewById(R.id.order_no_tv)).getText().toString());
		payment.findViewById(R.id.copy_tv).performClick();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(pay.getStringExtra("orderNo"), clipboard.getText().toString());

		// Alipay (installed here) answers unpaid: the amount is shown until its button closes the page
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = JFPayActivity.ALIPAY_PACKAGE_NAME;
		// Installing the package makes the test take the path where the payment app is present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		payment.findViewById(R.id.alipay_rl).performClick();
		payment.findViewById(R.id.pay_btn).performClick();
		AlertDialog answer = shownDialog();
		assertEquals("51.01", shadowOf(answer).getMessage().toString());
		assertFalse(payment.isFinishing());
		// Pressing the dialog's button is what closes the page.
		pressDialogButton(answer);
		assertTrue(payment.isFinishing());

		// WeChat takes the request and reports nothing
		JFPayActivity wechat = buildActivity(JFPayActivity.class, pay).setup().get();
		wechat.findViewById(R.id.wx_rl).performClick();
		assertEquals("即将调起微信.", toastAfter(() -> wechat.findViewById(R.id.pay_btn).performClick()));
		// The static sPendingResult stays at -1, meaning no result was reported.
		assertEquals(-1, JFPayActivity.sPendingResult);
		assertFalse(wechat.isFinishing());
	}
}
