/*
 * Robolectric tests drive the app's parking screens end to end against a local ShopServer, whose
 * in-memory JSON (shop.data and shop.state) the tests read and edit directly to set up cases and
 * to check what the server recorded. Each test builds activities, clicks their views, then checks
 * the intents they start, their toasts, their dialogs and their list rows, waiting where results
 * come back from the server. The static shop field, App's static flags and the server data are
 * shared between tests, so several tests that add records, change settings or stop the server undo
 * that before they end. Private helpers at the end read the latest alert message, find a car, add
 * a coupon, and click a view and capture the intent it starts.
 */
package com.privomex.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.parking.activity.History.CarBatchListActivity;
import com.privomex.parking.activity.History.ParkingGetInvoiceActivity;
import com.privomex.parking.activity.History.ParkingHistoryFilterActivity;
import com.privomex.parking.activity.History.ParkingPayHistoryDetailActivity;
import com.privomex.parking.activity.History.PayHistoryActivity;
import com.privomex.parking.activity.HangYang_cityActivity;
import com.privomex.parking.activity.MyCartActivity;
import com.privomex.parking.activity.PCouponActivity;
import com.privomex.parking.activity.ParkingCouponActivity;
import com.privomex.parking.activity.ParkingMainActivity;
import com.privomex.parking.activity.PayTypeSelectActivity;
import com.privomex.parking.activity.PaymentActivity;
import com.privomex.parking.activity.SignleGetCopuponActivity;
import com.privomex.parking.activity.UnuseParkingPlaceActivity;
import com.privomex.parking.utils.Kanner;
import com.privomex.parking.utils.ParkingUiHelper;
import com.privomex.parking.utils.WeChatShare;
import com.privomex.shake.ShakeActivity;
import com.privomex.usercenter.HangBi_activity;
import com.mining.app.zxing.camera.MipcaActivityCapture;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import shopserver.ParkingRoutes;
import shopserver.ShopServer;

/** The parking jobs, from the parking home screen on, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParkingJobsTest extends ShopTestBase {
	/**
	 * No logIn call here: the home screen, its banner and its tile links are checked without a
	 * signed-in user.
	 */
	@Test
	public void parkingHomeOpensBannerTilesAndCarFinder() throws Exception {
		ParkingMainActivity home = buildActivity(ParkingMainActivity.class, new Intent()).setup().get();
		Kanner banner = home.findViewById(R.id.kanner);
		// The banner is expected to hold exactly one image once loaded, and clicking that image
		// must start the web view screen.
		waitFor(() -> banner.getImageViews().size() == 1);
		banner.getImageViews().get(0).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line can still take and check it.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		assertOpens(home, R.id.search_payment, PaymentActivity.class);
		assertOpens(home, R.id.my_gold_relativeLayout, HangBi_activity.class);
		assertOpens(home, R.id.order_parking_place_layout, PayHistoryActivity.class);
		assertOpens(home, R.id.unuse_parking_place_layout, UnuseParkingPlaceActivity.class);
		// The coupon tile's intent is also fed to a real ParkingCouponActivity, so that screen's
		// setup runs with the extras it is actually given.
		buildActivity(ParkingCouponActivity.class, assertOpens(home, R.id.coupon_img, ParkingCouponActivity.class)).setup();
		// The B3 tile opens the car finder preset to area B3 and the search text D142.
		Intent finder = assertOpens(home, R.id._b3, HangYang_cityActivity.class);
		assertEquals("B3", finder.getStringExtra("area"));
		assertEquals("D142", finder.getStringExtra("search_context"));
	}

	@Test
	public void findCarChooseCouponAndPayAnswersUnpaid() throws Exception {
		logIn("buyer01", "pass1234");
		giveParkingCoupon("buyer01");
		JSONObject car = car("5001");
		PaymentActivity payment = buildActivity(PaymentActivity.class, new Intent()).setup().get();
		((EditText) payment.findViewById(R.id._search_input)).setText("a1234");
		payment.findViewById(R.id._search_bt).performClick();
		ListView matches = payment.findViewById(R.id._fuzzysearch_listview);
		waitFor(() -> count(matches) == 1);
		row(matches, 0).performClick();
		ListView detail = payment.findViewById(R.id._detail_listview);
		waitFor(() -> count(detail) == 1);
		View row = row(detail, 0);
		assertEquals("粤A12345", text(row, R.id._car_num));
		assertEquals("￥15.00", text(row, R.id._paynum_tv));

		// Ticking the coupon box does not apply a coupon by itself; it starts PCouponActivity, and
		// finishing that screen is what changes the fee.
		row.findViewById(R.id.youhuiquan_checkbox).performClick();
		Intent chooser = shadowOf(payment).getNextStartedActivity();
		assertEquals(PCouponActivity.class.getName(), chooser.getComponent().getClassName());
		buildActivity(PCouponActivity.class, chooser).setup().get().findViewById(R.id.finish_tv).performClick();
		row = row(detail, 0);
		// Worked fee: 15.00 minus the 5.00 coupon from giveParkingCoupon gives 10.00. The row view
		// is looked up again after the change rather than reusing the old reference.
		assertEquals("￥10.00", text(row, R.id._paynum_tv));
		row.findViewById(R.id._pay_bt).performClick();
		// The confirm dialog's positive button places the order. The next screen receives the
		// amount as the string 10.0 and the server's order number for car 5001.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
		Intent pay = shadowOf(payment).getNextStartedActivity();
		assertEquals(PayTypeSelectActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("10.0", pay.getStringExtra("_paynum_tv"));
		assertEquals(car.getString("orderNo"), pay.getStringExtra("_orderno"));

		// WeChat takes the request and reports no payment
		PayTypeSelectActivity wechat = buildActivity(PayTypeSelectActivity.class, pay).setup().get();
		// The payable label shows the same 10.0 passed in the intent, with 元 appended.
		assertEquals("10.0元", text(wechat.getWindow().getDecorView(), R.id.account_payable_tv));
		// wx_rl selects the WeChat option before pay_btn is pressed, so the WeChat branch runs;
		// its toast is the only sign that it ran.
		wechat.findViewById(R.id.wx_rl).performClick();
		wechat.findViewById(R.id.pay_btn).performClick();
		waitFor(() -> "正在启用微信...".equals(ShadowToast.getTextOfLatestToast()));
		// The server records which coupon the pending payment uses, and that must match the coupon
		// id the intent carried.
		assertEquals(pay.getStringExtra("coupon_id"), car.getString("payingCoupon"));

		// Alipay answers unpaid: the result dialog leads back to the car's fee
		PackageInfo alipayApp = new PackageInfo();
		// Registering a package under Alipay's package name makes the app see that payment app as
		// installed. A second PayTypeSelectActivity built from the same intent then pays without
		// wx_rl being clicked.
		alipayApp.packageName = "com.eg.android.AlipayGphone";
		alipayApp.applicationInfo = new android.content.pm.ApplicationInfo();
		alipayApp.applicationInfo.packageName = alipayApp.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipayApp);
		PayTypeSelectActivity alipay = buildActivity(PayTypeSelectActivity.class, pay).setup().get();
		alipay.findViewById(R.id.pay_btn).performClick();
		// The unpaid result dialog's message begins with the order number. latestMessage returns
		// an empty string until a dialog with a message exists, so this wait cannot fail on null.
		waitFor(() -> latestMessage().startsWith(car.getString("orderNo")));
		AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
		unpaid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(alipay).peekNextStartedActivity() != null);
		Intent back = shadowOf(alipay).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("粤A12345", back.getStringExtra("searchno"));
		// No paidAt key on the car means the server never marked it as paid.
		assertFalse(car.containsKey("paidAt"));
	}

	@Test
	public void alreadyPaidCarLeadsToPayRecords() throws Exception {
		logIn("buyer01", "pass1234");
		// The coupon is given so that the coupon checkbox clicked below is present on the row.
		giveParkingCoupon("buyer01");
		JSONObject car = car("5003");
		// Passing searchno opens the car's detail directly, without typing a search or choosing a
		// match.
		PaymentActivity payment = buildActivity(PaymentActivity.class, new Intent().putExtra("searchno", "粤B66666")).setup().get();
		ListView detail = payment.findViewById(R.id._detail_listview);
		waitFor(() -> count(detail) == 1);
		View row = row(detail, 0);
		assertEquals("￥35.00", text(row, R.id._paynum_tv));
		// no picture of this car: no place to find it by
		assertEquals(View.GONE, row.findViewById(R.id._map_location).getVisibility());

		// The seller marks the order paid on the server after the row is already shown, so the
		// screen still offers payment and the pay attempt meets an order that is already settled.
		assertTrue(ParkingRoutes.markPaid(shop, "seller01", car.getString("orderNo"), "微信支付"));
		// This click also starts the coupon chooser as a side effect; that intent is drained later
		// so it does not hide the pay-records intent.
		row.findViewById(R.id.youhuiquan_checkbox).performClick();
		row(detail, 0).findViewById(R.id._pay_bt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The already-paid message arrives in an alert dialog, and that dialog's positive button
		// leads to the pay records.
		waitFor(() -> latestMessage().startsWith("已完成支付"));
		shadowOf(payment).getNextStartedActivity(); // the coupon list
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
		assertEquals(PayHistoryActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feeAndPlateRules() throws Exception {
		logIn("buyer01", "pass1234");
		PaymentActivity payment = buildActivity(PaymentActivity.class, new Intent()).setup().get();
		EditText input = payment.findViewById(R.id._search_input);
		ListView matches = payment.findViewById(R.id._fuzzysearch_listview);
		// Three characters fall short of the 4 to 6 the search requires, so a toast appears
		// instead of a search. The toast's text sits in a custom view's message TextView.
		input.setText("A12");
		payment.findViewById(R.id._search_bt).performClick();
		assertEquals("条件字数还没有达到4~6", text(ShadowToast.getLatestToast().getView(), R.id.message));
		// a part of the plate finds every car that holds it
		input.setText("a123");
		payment.findViewById(R.id._search_bt).performClick();
		// Two cars hold a123 in their plates; the second row, 粤A12388, is the short stay checked
		// below.
		waitFor(() -> count(matches) == 2);
		assertEquals("粤A12388", text(row(matches, 1), R.id._search_txt));
		row(matches, 1).performClick();
		ListView detail = payment.findViewById(R.id._detail_listview);
		waitFor(() -> count(detail) == 1);
		// ten minutes are within the free time: nothing to pay
		assertEquals("￥0.00", text(row(detail, 0), R.id._paynum_tv));
		// With a zero fee the pay button is hidden, not merely disabled.
		assertEquals(View.GONE, row(detail, 0).findViewById(R.id._pay_bt).getVisibility());

		// a used coupon is offered no more
		for (Object coupon : shop.state("buyer01").coupons) {
			((JSONObject) coupon).put("status", 1);
		}
		// With status 1 on every one of the user's coupons, the first match is loaded again. It
		// keeps its 15.00 fee but no longer shows the coupon area.
		row(matches, 0).performClick();
		waitFor(() -> "￥15.00".equals(text(row(detail, 0), R.id._paynum_tv)));
		assertEquals(View.GONE, row(detail, 0).findViewById(R.id.youhuiquan_ll).getVisibility());
	}

	@Test
	public void savedPlatesListAndDelete() throws Exception {
		logIn("buyer01", "pass1234");
		// plates is the server's live list for buyer01, so its size after the click reflects the
		// server-side delete.
		JSONArray plates = shop.data.getJSONObject("parking").getJSONObject("plates").getJSONArray("buyer01");
		PaymentActivity payment = buildActivity(PaymentActivity.class, new Intent()).setup().get();
		ListView saved = payment.findViewById(R.id._search_history_listview);
		// The size > 0 check stops the wait from passing on an empty list, where row 0 would not
		// exist.
		waitFor(() -> count(saved) == plates.size() && plates.size() > 0);
		int before = plates.size();
		row(saved, 0).findViewById(R.id._remove_history).performClick();
		waitFor(() -> count(saved) == before - 1);
		// On this screen one tap on the remove icon deletes with no confirmation; the my-plates
		// screen below needs its dialog confirmed.
		assertEquals(before - 1, plates.size());

		// my plates screen lists and deletes the same plates
		MyCartActivity myPlates = buildActivity(MyCartActivity.class, new Intent()).setup().get();
		ListView list = myPlates.findViewById(R.id._my_cart_listview);
		waitFor(() -> count(list) == plates.size());
		// plates is read after the first delete, so first is whichever plate now leads both the
		// server list and the screen's list.
		String first = plates.getString(0);
		assertEquals(first, text(row(list, 0), R.id._search_txt));
		row(list, 0).findViewById(R.id._remove_history).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !plates.contains(first));
	}

	@Test
	public void payRecordsFilterDetailAndBatchInvoice() throws Exception {
		logIn("buyer01", "pass1234");
		// with 18 more old records: a page of 20, then a drag up from the end appends the rest
		JSONArray all = shop.data.getJSONObject("parking").getJSONArray("records");
		for (int i = 0; i < 18; i++) {
			// Clones of the third record get fresh ids from shop.nextId so they count as distinct
			// rows. Worked count: 3 + 18 = 21, shown as a page of 20 and then 1 more after the
			// drag.
			all.add(((JSONObject) all.getJSONObject(2).clone()).fluentPut("id", shop.nextId()));
		}
		PayHistoryActivity history = buildActivity(PayHistoryActivity.class, new Intent()).setup().get();
		PullToRefreshListView pulled = (PullToRefreshListView) history.findViewById(R.id._pull_to_refresh_listview);
		ListView records = pulled.getRefreshableView();
		waitFor(() -> count(records) == 20);
		// pull(pulled, false) is the drag up from the end that fetches the next page; pull(...,
		// true), used later, is the drag down that reloads.
		pull(pulled, false);
		waitFor(() -> count(records) == 21);
		// Once counted, the clones are removed from the server data, so later fetches and the
		// invoice batch see only the three original records while the rows already shown stay.
		all.subList(3, all.size()).clear();
		// newest first; the record of 40 days ago is past the invoice time
		assertEquals("粤B66666", text(row(records, 0), R.id._car_num));
		assertEquals(View.GONE, row(records, 2).findViewById(R.id.checkBox5).getVisibility());
		// The second record's look button yields the intent for its detail screen, which must show
		// the record as not yet claimed with 20.00 paid.
		Intent look = clickAndGet(history, row(records, 1).findViewById(R.id.look));
		ParkingPayHistoryDetailActivity detail = buildActivity(ParkingPayHistoryDetailActivity.class, look).setup().get();
		waitFor(() -> "未领取".equals(text(detail.getWindow().getDecorView(), R.id.billstatus)));
		assertEquals("￥20.00", text(detail.getWindow().getDecorView(), R.id._real_paynum_tv));

		((android.widget.CheckBox) row(records, 0).findViewById(R.id.checkBox5)).setChecked(true);
		((android.widget.CheckBox) row(records, 1).findViewById(R.id.checkBox5)).setChecked(true);
		history.findViewById(R.id.get_tip).performClick();
		Dialog apply = ShadowDialog.getLatestDialog();
		// The dialog counts and sums the ticked records: two records together make 30.00.
		assertEquals("您选择了2条停车记录，共计￥30.00，确定申请发票吗？", ((TextView) apply.findViewById(R.id.history_dialog_message)).getText().toString());
		// Confirming creates exactly one invoice batch on the server, and the started intent
		// carries that batch's id.
		apply.findViewById(R.id.history_dialog_ok).performClick();
		waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
		Intent invoice = shadowOf(history).getNextStartedActivity();
		JSONArray batches = shop.data.getJSONObject("parking").getJSONArray("invoices");
		assertEquals(1, batches.size());
		assertEquals(batches.getJSONObject(0).getString("id"), invoice.getStringExtra("id"));
		ParkingGetInvoiceActivity shown = buildActivity(ParkingGetInvoiceActivity.class, invoice).setup().get();
		waitFor(() -> "2".equals(text(shown.getWindow().getDecorView(), R.id.count)));
		assertEquals("￥30.00", text(shown.getWindow().getDecorView(), R.id.totalPrice));
		// Plates are joined with commas in the order of the ticked rows, newest first.
		assertEquals("粤B66666,粤A12345", text(shown.getWindow().getDecorView(), R.id.platenos));
		// records in a batch can't be chosen again
		waitFor(() -> row(records, 0).findViewById(R.id.checkBox5).getVisibility() == View.GONE);

		// with 10 more batches: a page of 10, then a drag up from the end appends the rest, and a drag down reloads
		for (int i = 0; i < 10; i++) {
			// Each clone of the last batch goes in at the front with a new id. Worked count: 10 +
			// 1 = 11 batches give a first page of 10, and the drag up fetches the eleventh.
			batches.add(0, ((JSONObject) batches.getJSONObject(batches.size() - 1).clone()).fluentPut("id", shop.nextId()));
		}
		CarBatchListActivity list = buildActivity(CarBatchListActivity.class, new Intent()).setup().get();
		PullToRefreshListView pulledBills = (PullToRefreshListView) list.findViewById(R.id._pull_to_refresh_listview);
		ListView bills = pulledBills.getRefreshableView();
		waitFor(() -> count(bills) == 10);
		pull(pulledBills, false);
		waitFor(() -> count(bills) == 11);
		// Dropping the ten clones leaves the one real batch, so the drag down must replace the
		// list with that single row rather than append to it.
		batches.subList(0, 10).clear();
		pull(pulledBills, true);
		waitFor(() -> count(bills) == 1);
		assertEquals("未领取", text(row(bills, 0), R.id.billstatus));
		// Deleting after confirmation also removes the batch from the server's invoices array.
		row(bills, 0).findViewById(R.id.delete_history).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(bills) == 0);
		assertTrue(batches.isEmpty());

		// the filter by plate
		ParkingHistoryFilterActivity filter = buildActivity(ParkingHistoryFilterActivity.class, new Intent()).setup().get();
		// Makes sure buyer01 has 粤A12345 among the saved plates before the spinner's adapter is
		// filled, since an earlier test step may have removed it.
		JSONArray plates = shop.data.getJSONObject("parking").getJSONObject("plates").getJSONArray("buyer01");
		if (!plates.contains("粤A12345")) {
			plates.add("粤A12345");
		}
		Spinner cars = filter.findViewById(R.id._select_car_spinner);
		waitFor(() -> cars.getAdapter() != null);
		for (int i = 1; i <= cars.getAdapter().getCount(); i++) {
			if ("粤A12345".equals(cars.getAdapter().getItem(i))) {
				cars.setSelection(i - 1);
			}
		}
		// The ok button returns the chosen plate as searchno, and that intent opens pay records
		// for that plate only: two records, the second of them 粤A12345.
		Intent filtered = clickAndGet(filter, filter.findViewById(R.id.ok));
		assertEquals("粤A12345", filtered.getStringExtra("searchno"));
		PayHistoryActivity mine = buildActivity(PayHistoryActivity.class, filtered).setup().get();
		ListView found = ((com.handmark.pulltorefresh.library.PullToRefreshListView) mine.findViewById(R.id._pull_to_refresh_listview)).getRefreshableView();
		waitFor(() -> count(found) == 2);
		assertEquals("粤A12345", text(row(found, 1), R.id._car_num));
	}

	@Test
	public void aTickedPayRecordStaysTickedWhenTheListScrolls() throws Exception {
		logIn("buyer01", "pass1234");
		JSONArray all = shop.data.getJSONObject("parking").getJSONArray("records");
		int kept = all.size();
		for (int i = 0; i < 12; i++) {
			// Twelve clones plus the kept records must all appear on the first load, which makes
			// the list long enough to scroll rows out of view.
			all.add(((JSONObject) all.getJSONObject(0).clone()).fluentPut("id", shop.nextId()));
		}
		PayHistoryActivity history = buildActivity(PayHistoryActivity.class, new Intent()).setup().get();
		ListView records = ((PullToRefreshListView) history.findViewById(R.id._pull_to_refresh_listview)).getRefreshableView();
		waitFor(() -> count(records) == kept + 12);
		// Removing the clones from the server leaves the shown rows in place but restores the data
		// for later steps.
		all.subList(kept, all.size()).clear();
		CheckBox ticked = null;
		// The first row with a visible checkbox is the one ticked; rows past the invoice time hide
		// their checkbox.
		for (int i = 0; i < records.getChildCount() && ticked == null; i++) {
			View box = records.getChildAt(i).findViewById(R.id.checkBox5);
			ticked = box != null && box.getVisibility() == View.VISIBLE ? (CheckBox) box : null;
		}
		ticked.performClick();
		// the ticked row scrolls out of sight, its view shows other records, and it scrolls back
		for (int i = 0; i < 100 && records.canScrollVertically(1); i++) {
			records.scrollListBy(records.getHeight() / 2);
		}
		for (int i = 0; i < 100 && records.canScrollVertically(-1); i++) {
			records.scrollListBy(-records.getHeight() / 2);
		}
		history.findViewById(R.id.get_tip).performClick();
		Dialog apply = ShadowDialog.getLatestDialog();
		assertTrue(apply != null && apply.isShowing());
		// Exactly one record must still count as ticked after all the scrolling.
		assertTrue(((TextView) apply.findViewById(R.id.history_dialog_message)).getText().toString().startsWith("您选择了1条停车记录"));
		apply.dismiss();
		// a drag down that finds no server ends its refresh with the failure
		PullToRefreshListView pulled = (PullToRefreshListView) history.findViewById(R.id._pull_to_refresh_listview);
		// Stopping the server makes the drag down fail. The finally block starts a new server and
		// reassigns shop, so the shared field points at a running one for the other tests.
		shop.stop();
		try {
			pull(pulled, true);
			waitFor(() -> "网络连接失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
			// The refresh indicator must be ended after the failure, not left running.
			assertFalse(pulled.isRefreshing());
		} finally {
			shop = ShopServer.start();
		}
	}

	@Test
	public void shareHelperShowsTheImageItLoadsAndSharesNothing() throws Exception {
		Activity screen = buildActivity(Activity.class, new Intent()).setup().get();
		WeChatShare share = new WeChatShare(screen);
		// Sends are counted before loading, so any share sent as a side effect would show up as
		// growth in WXAPIFactory.sent.
		int sent = WXAPIFactory.sent.size();
		ImageView picture = new ImageView(screen);
		share.loadImageInto(shop.baseUrl + "img/1e88e5.png", picture);
		// The wait ends on either an image or a send, so an unexpected send fails the next assert
		// instead of stalling the wait.
		waitFor(() -> picture.getDrawable() != null || WXAPIFactory.sent.size() > sent);
		assertEquals(sent, WXAPIFactory.sent.size());
		// Pixel (1,1) of the decoded bitmap must be the fully opaque ARGB value written with the
		// same hex digits as the image's file name.
		assertEquals(0xFF1E88E5, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1));
		// an image that can't be had shows the app's icon
		ImageView missing = new ImageView(screen);
		share.loadImageInto(shop.baseUrl + "no/such.png", missing);
		waitFor(() -> missing.getDrawable() != null || WXAPIFactory.sent.size() > sent);
		assertEquals(sent, WXAPIFactory.sent.size());
		// A failed load still sets a BitmapDrawable and still sends nothing.
		assertTrue(missing.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void freeSpacesPerFloor() throws Exception {
		UnuseParkingPlaceActivity spaces = buildActivity(UnuseParkingPlaceActivity.class, new Intent()).setup().get();
		View tabs = spaces.findViewById(R.id.publiclisten_tab);
		// The floor map becoming visible marks the free-space data as loaded before the tab labels
		// are read.
		waitFor(() -> spaces.findViewById(R.id._floor_map).getVisibility() == View.VISIBLE);
		String[] labels = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each tab's label sits in round_progress_tv inside the view that AnimTabsView returns
			// for that index.
			labels[i] = text(((com.privomex.parking.view.AnimTabsView) tabs).getTabView(i), R.id.round_progress_tv);
		}
		assertEquals("商城停车场B1,商城停车场B2,商城停车场B3", String.join(",", labels));
	}

	@Test
	public void scanToSignInGivesParkingCouponOnceADay() throws Exception {
		logIn("buyer01", "pass1234");
		ShopServer.UserState state = shop.state("buyer01");
		// isFirstLaunch is cleared first so the test can see a valid scan set it.
		App.isFirstLaunch = false;
		SignleGetCopuponActivity sign = buildActivity(SignleGetCopuponActivity.class, new Intent()).setup().get();
		sign.findViewById(R.id.imageView21).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(sign).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		// no camera here: the scanner finishes cancelled and nothing is sent
		Activity scanner = buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		// With no camera, the scanner's setup ends with RESULT_CANCELED. That cancelled result is
		// then delivered to the sign-in screen, and no coupon may be added.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		int coupons = state.coupons.size();
		shadowOf(sign).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);

		// A scan result that is not the sign-in code brings a toast and leaves both the coupon
		// list and isFirstLaunch unchanged.
		shadowOf(sign).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "SOMETHING-ELSE"));
		waitFor(() -> "无效的签到二维码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(coupons, state.coupons.size());
		assertFalse(App.isFirstLaunch);
		// The valid code adds exactly one coupon, whose coupon_id is 706, and sets isFirstLaunch.
		shadowOf(sign).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "GW-PARKING-SIGN"));
		waitFor(() -> state.coupons.size() == coupons + 1);
		waitFor(() -> App.isFirstLaunch);
		assertEquals("706", state.coupons.getJSONObject(coupons).getString("coupon_id"));
		// A second valid scan on the same day is refused with a toast, and the count stays at
		// coupons + 1.
		shadowOf(sign).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "GW-PARKING-SIGN"));
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(coupons + 1, state.coupons.size());
	}

	@Test
	public void floatingEntryFollowsCelebrationSettings() throws Exception {
		// celebration is the server's live settings object; a clone is kept and put back in
		// finally so other tests see the original settings.
		JSONObject celebration = shop.data.getJSONObject("celebration");
		JSONObject saved = (JSONObject) celebration.clone();
		try {
			// Both app switches are turned on and a floating image URL is set. The wait then needs
			// both the stored enable flag and App.isPaused to become true.
			celebration.put("xf_celebration_app", 1);
			celebration.put("celebration_app", 1);
			celebration.put("xf_celebration_image", shop.baseUrl + "img/ff9800.png");
			ParkingMainActivity home = buildActivity(ParkingMainActivity.class, new Intent()).setup().get();
			ParkingUiHelper.loadCelebrationSettings(home);
			waitFor(() -> UserUtil.isFloatingEntryEnabled(home) && App.isPaused);
			// a fresh process: no floating entry made yet
			java.lang.reflect.Field made = ParkingUiHelper.class.getDeclaredField("windowManager");
			made.setAccessible(true);
			made.set(null, null);
			home.onWindowFocusChanged(true);
			WindowManager windows = (WindowManager) App.getInstance().getSystemService("window");
			View entry = null;
			// Of all the views added to the window manager, the last one that holds other_img is
			// taken as the floating entry.
			for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
				entry = view.findViewById(R.id.other_img) != null ? view : entry;
			}
			assertEquals(View.VISIBLE, entry.getVisibility());
			View image = entry.findViewById(R.id.other_img);
			long now = SystemClock.uptimeMillis();
			// A down and an up at the same point and time make a tap on the image, and that tap
			// must start ShakeActivity.
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
			assertEquals(ShakeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			// Losing window focus must set this same entry view to GONE.
			home.onWindowFocusChanged(false);
			assertEquals(View.GONE, entry.getVisibility());
		} finally {
			// clear followed by putAll restores exactly the saved keys and drops any that were
			// added. The App static flags are reset as well because they outlive the test.
			celebration.clear();
			celebration.putAll(saved);
			App.isPaused = false;
			App.isFirstLaunch = false;
		}
	}

	/**
	 * Returns an empty string when there is no alert dialog or it has no message, so callers can
	 * use startsWith inside waits without null checks.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Searches the server's cars by id in order and returns the live JSONObject, so later reads
	 * see server changes such as payingCoupon. Returns null when no car matches.
	 */
	private static JSONObject car(String id) {
		for (Object car : shop.data.getJSONObject("parking").getJSONArray("cars")) {
			if (((JSONObject) car).getString("id").equals(id)) {
				return (JSONObject) car;
			}
		}
		return null;
	}

	/** A parking coupon (5.00 off) in the user's coupons, as signing in gives one. */
	private static JSONObject giveParkingCoupon(String username) {
		// Status 0 is the unused state; the fee test shows that coupons set to 1 are no longer
		// offered on the car row. receivedAt holds the server's current time in its plain format.
		JSONObject coupon = new JSONObject().fluentPut("couponinfo_id", shop.nextId()).fluentPut("coupon_id", "706").fluentPut("status", 0)
				.fluentPut("receivedAt", ShopServer.plainTime(ShopServer.now()));
		shop.state(username).coupons.add(coupon);
		return coupon;
	}

	/**
	 * Clicks the view, asserts which screen it starts, and returns the intent so callers can check
	 * extras or build that screen.
	 */
	private static Intent assertOpens(Activity from, int id, Class<?> screen) {
		Intent started = clickAndGet(from, from.findViewById(id));
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	private static Intent clickAndGet(Activity from, View view) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// is read only once.
		view.performClick();
		return shadowOf(from).getNextStartedActivity();
	}

}
