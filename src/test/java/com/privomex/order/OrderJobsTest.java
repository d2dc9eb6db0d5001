/*
 * Robolectric tests that walk the buyer's order screens: the order list, order detail, tracking,
 * payment popup, cancel, return and refund forms, and the pay result page. The tests work against
 * the shop state held by ShopTestBase (`shop`). placeOrder checks out through the app's own OkHttp
 * client and hands back the live record from shop.state("buyer01").orders. Tests then read that
 * record's status or write to it to play the seller's side (shipping, agreeing to a return). logIn
 * must run before placeOrder or any list, since both act for buyer01. Statuses the tests wait on
 * include 10 unpaid, 20 paid, 40 after receipt, 0 after cancel, -10 refund, and -30, -31 and -33
 * along a return.
 */
package com.privomex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.cart.CartJobsTest;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My orders, order details, logistics, returns and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends ShopTestBase {

	/** An unpaid order of the goods, placed through the app's client as the checkout page does; its stand-in record. */
	static JSONObject placeOrder(String goodsId, String gsp, int count) throws Exception {
		// The cart string from addToCart is appended to the query unencoded, and the first
		// checkout call's reply is not read; only its side effect on the cart matters before the
		// post.
		String lines = CartJobsTest.addToCart(goodsId, gsp, count).getString("storeCartAndGoodsCart");
		App.getOkHttpClient().newCall(new Request.Builder().url(ApiUrls.CART1_URL + "?source=android&storeCartAndGoodsCart=" + lines).build()).execute();
		// The form fields go to the second checkout URL. The "message" value is a row of
		// "<>"-separated fields that starts with the goods' store id; only "orderId" is read back
		// from the JSON answer.
		String answer = App.getOkHttpClient().newCall(new Request.Builder().url(ApiUrls.CART2_URL)
				.post(new FormEncodingBuilder().add("addr_id", "61").add("source", "android")
				.add("message", shop.goods(goodsId).getString("store_id") + "<>-1<>0<>快递<>0<><>*<>*").build()).build()).execute().body().string();
		// If the answer has no orderId, id is null and no record's id equals it, so the loop falls
		// through to the AssertionError.
		String id = JSON.parseObject(answer).getString("orderId");
		for (Object order : shop.state("buyer01").orders) {
			if (((JSONObject) order).getString("id").equals(id)) {
				return (JSONObject) order;
			}
		}
		// The raw server answer becomes the failure message, so a rejected checkout shows why.
		throw new AssertionError(answer);
	}

	/**
	 * The "type" extra picks the tab; the tests use "all" and "ordersumbit". The call returns only
	 * once the loading overlay is no longer visible, which means the first page has arrived.
	 */
	static MyOrderListActivity openList(String type) throws Exception {
		Intent intent = new Intent().setClassName("com.privomex.gangwanapp", MyOrderListActivity.class.getName()).putExtra("type", type);
		// The activity is held in a final local so the waitFor lambda can read it.
		final MyOrderListActivity list = buildActivity(MyOrderListActivity.class, intent).setup().get();
		waitFor(() -> list.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		return list;
	}

	/** The list's rows (fresh views) that hold the view id, in order. */
	static List<View> rows(MyOrderListActivity list, int id) {
		// Every call to getView with a null convertView builds a new row. Clicks on the returned
		// views therefore reach the adapter's listeners without the rows being on screen.
		// Filtering by a view id separates header rows (order_status_tv) from footer rows
		// (tocount_tv).
		ListView listView = (ListView) list.findViewById(R.id.all_order_list);
		ListAdapter adapter = listView.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			if (row != null && row.findViewById(id) != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The footer row (totals and actions) of the order with the id. */
	static View footer(MyOrderListActivity list, String orderId) {
		// This pairs the i-th header with the i-th footer, which relies on each order having
		// exactly one of each, in the same order. For example, with headers for orders A and B and
		// id "B", index 1 is found and the second footer is returned.
		List<View> headers = rows(list, R.id.order_status_tv);
		for (int i = 0; i < headers.size(); i++) {
			// Header rows show the order id behind the fixed prefix "订单号：", so a plain equals on
			// the whole text finds the order.
			if (text(headers.get(i), R.id.order_id_tv).equals("订单号：" + orderId)) {
				return rows(list, R.id.tocount_tv).get(i);
			}
		}
		// A missing order fails with its id rather than an index error.
		throw new AssertionError("no order " + orderId);
	}

	@Test
	public void ordersListConfirmReceiptAndLogistics() throws Exception {
		logIn("buyer01", "pass1234");
		final JSONObject unpaid = placeOrder("3003", "302", 2);
		JSONObject other = placeOrder("3003", "301", 1);
		final MyOrderListActivity list = openList("all");
		// On the "all" tab, every order in the buyer's state, including the two just placed, must
		// appear as a header row.
		assertEquals(shop.state("buyer01").orders.size(), rows(list, R.id.order_status_tv).size());
		View unpaidRow = footer(list, unpaid.getString("id"));
		assertEquals("共2件商品 合计：", text(unpaidRow, R.id.tocount_tv));
		assertEquals("￥236.00", text(unpaidRow, R.id.totalPrice_tv));
		assertEquals(View.VISIBLE, unpaidRow.findViewById(R.id.topay_rl).getVisibility());

		// the shipped order: its parcel's track, then receipt confirmed
		View shipped = footer(list, "70001");
		assertEquals(View.VISIBLE, shipped.findViewById(R.id.order_status_payment_llt).getVisibility());
		shipped.findViewById(R.id.btns2_2).performClick();
		// The next started intent is read from the list's shadow and then built by hand, because
		// Robolectric does not start the activity itself.
		Intent track = shadowOf(list).getNextStartedActivity();
		assertEquals(SeeLogisticsActivity.class.getName(), track.getComponent().getClassName());
		final SeeLogisticsActivity logistics = buildActivity(SeeLogisticsActivity.class, track).setup().get();
		final ListView steps = (ListView) logistics.findViewById(R.id.logis_list);
		// The tracking steps arrive asynchronously, so the test waits until the adapter is set and
		// holds both steps.
		waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2);
		assertEquals("顺丰速运", ((TextView) logistics.findViewById(R.id.kd_name_tv)).getText().toString());
		assertEquals("快件已到达广州天河，正在派送", text(steps.getAdapter().getView(0, null, steps), R.id.info_tv));

		// The assertion on the next line guards this position lookup: with the two new orders in
		// place, 70001 must sit second from the end.
		final JSONObject order = (JSONObject) shop.state("buyer01").orders.get(shop.state("buyer01").orders.size() - 2);
		assertEquals("70001", order.getString("id"));
		// Setting orderModel to "rapid" on the live record changes what the list offers once the
		// order is received.
		order.put("orderModel", "rapid");
		shipped.findViewById(R.id.btns2_31).performClick();
		// Confirming receipt goes through an alert dialog, and only its positive button sends the
		// request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> order.getIntValue("status") == 40);
		// the list reloads: the flash-sale order now offers just a return
		waitFor(() -> footer(list, "70001").findViewById(R.id.to_return_rl).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, footer(list, "70001").findViewById(R.id.rebtns2).getVisibility());
		assertEquals(View.GONE, footer(list, "70001").findViewById(R.id.rebtns_1).getVisibility());

		// the unpaid order: pay opens the payment popup with its price; cancel asks a reason first
		footer(list, unpaid.getString("id")).findViewById(R.id.btntvs1_1).performClick();
		// The popup is not tied to the activity's shadow, so the application's shadow supplies the
		// latest one.
		PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("￥236.00", ((TextView) popup.getContentView().findViewById(R.id.jine)).getText().toString());
		popup.dismiss();
		// then another order's pay offers that order
		footer(list, other.getString("id")).findViewById(R.id.btntvs1_1).performClick();
		popup = shadowOf(list.getApplication()).getLatestPopupWindow();
		assertEquals("￥74.00", ((TextView) popup.getContentView().findViewById(R.id.jine)).getText().toString());
		popup.dismiss();
		footer(list, unpaid.getString("id")).findViewById(R.id.topay_cancel).performClick();
		Intent cancel = shadowOf(list).getNextStartedActivity();
		// The form's "type" extra tells which form it is: "2" here for a cancel, "0" for a return
		// and "1" for a refund further down.
		assertEquals("2", cancel.getStringExtra("type"));
		ReturnRefundActivity form = buildActivity(ReturnRefundActivity.class, cancel).setup().get();
		chooseReason(form, 1);
		form.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> unpaid.getIntValue("status") == 0);
		waitFor(form::isFinishing);
		// Finishing the form does not return a result to the list by itself under Robolectric.
		// Passing the form's result code back to the list triggers the list's reload, after which
		// the pay area hides.
		shadowOf(list).receiveResult(cancel, shadowOf(form).getResultCode(), null);
		waitFor(() -> footer(list, unpaid.getString("id")).findViewById(R.id.topay_rl).getVisibility() == View.GONE);
	}

	@Test
	public void orderDetailPaymentsAnswerUnpaidThenCancel() throws Exception {
		logIn("buyer01", "pass1234");
		final JSONObject unpaid = placeOrder("3003", "301", 1);
		// the tab of unpaid orders, newest first
		MyOrderListActivity list = openList("ordersumbit");
		// The expected row count is taken from the state, because other unpaid orders may already
		// be there besides the one placed above.
		int unpaidCount = 0;
		for (Object item : shop.state("buyer01").orders) {
			unpaidCount += ((JSONObject) item).getIntValue("status") == 10 ? 1 : 0;
		}
		assertEquals(unpaidCount, rows(list, R.id.order_status_tv).size());
		// Of the rows the first one holding a goods picture is the newest order, and clicking its
		// pay area opens that order's detail.
		rows(list, R.id.goods_order_pic_img).get(0).findViewById(R.id.topay_rl).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so the test can later pause and resume the detail screen.
		org.robolectric.android.controller.ActivityController<OrderDetailActivity> controller = buildActivity(OrderDetailActivity.class, open).setup();
		final OrderDetailActivity detail = controller.get();
		waitFor(() -> detail.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		assertEquals("你的订单未支付，还需支付￥74.00", ((TextView) detail.findViewById(R.id.ordertip_tv)).getText().toString());

		// WeChat takes the request and reports nothing: back in the app the popup closes, the order is unpaid
		detail.findViewById(R.id.upload_btn).performClick();
		final PopupWindow popup = shadowOf(detail.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.weixin_sele_ll).performClick();
		popup.getContentView().findViewById(R.id.topay_btn).performClick();
		waitFor(() -> "即将调起微信.".equals(ShadowToast.getTextOfLatestToast()));
		// Pausing and resuming plays the return from the payment app; on resume the detail closes
		// its popup.
		controller.pause().resume();
		assertTrue(!popup.isShowing());

		// With no payment result reported, the record stays unpaid at 10.
		assertEquals(10, unpaid.getIntValue("status"));

		// cancel: the stand-in's order is cancelled and its stock back
		detail.findViewById(R.id.topay_cancel).performClick();
		// Cancelling here asks only for a confirmation, unlike the list's cancel, which opens the
		// reason form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> unpaid.getIntValue("status") == 0);
		waitFor(() -> "订单已取消".equals(((TextView) detail.findViewById(R.id.status_tv)).getText().toString()));
	}

	/** Picks the reason at the index in the form's reason dialog. */
	static void chooseReason(ReturnRefundActivity form, int index) {
		// The reason button opens a list dialog. clickOnItem on the latest dialog picks the entry,
		// and an index beyond the list fails there.
		form.findViewById(R.id.to_regi_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void returnWithPicturesAndRefund() throws Exception {
		logIn("buyer01", "pass1234");
		// This provides three pictures for the image selector to return.
		List<String> pictures = com.fentero.imageselector.ImagePickerTest.devicePictures(3);
		// the finished order: a return with pictures
		MyOrderListActivity list = openList("all");
		// Order 70002 is a finished order already in the state, and rebtns2 starts a return (type
		// "0").
		footer(list, "70002").findViewById(R.id.rebtns2).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("0", open.getStringExtra("type"));
		final ReturnRefundActivity form = buildActivity(ReturnRefundActivity.class, open).setup().get();
		chooseReason(form, 0);
		form.findViewById(R.id.sel_img_bt).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(com.fentero.imageselector.MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(3, pick.getIntExtra("max_select_count", 0));
		// The selector's answer is fed back as its result under "select_result", the way
		// MultiImageSelectorActivity returns it.
		shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(pictures)));
		android.widget.GridView grid = (android.widget.GridView) form.findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());
		// one taken off again
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_img).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		((TextView) form.findViewById(R.id.evaluate_et)).setText("颜色不对");
		form.findViewById(R.id.upload_btn).performClick();
		// The test takes the last record as 70002; nothing else checks this before the status
		// wait.
		final JSONObject order = (JSONObject) shop.state("buyer01").orders.get(shop.state("buyer01").orders.size() - 1);
		waitFor(() -> order.getIntValue("status") == -30);
		assertEquals(2, order.getJSONObject("refund").getJSONArray("photos").size());
		// The stored reason joins the chosen reason and the typed text with "<>"; the detail below
		// shows the text after a colon.
		assertTrue(order.getJSONObject("refund").getString("returnReason").endsWith("<>颜色不对"));
		waitFor(form::isFinishing);

		// its state, from the order list's link
		list = openList("all");
		List<View> headers = rows(list, R.id.order_status_tv);
		headers.get(headers.size() - 1).findViewById(R.id.lookstatus).performClick();
		Intent status = shadowOf(list).getNextStartedActivity();
		assertEquals(order.getString("id"), status.getStringExtra("orderid"));
		final ReturnRefundDetail detail = buildActivity(ReturnRefundDetail.class, status).setup().get();
		// The detail loads asynchronously, and the two uploaded pictures appear as two child
		// views.
		waitFor(() -> ((android.view.ViewGroup) detail.findViewById(R.id.img_layout)).getChildCount() == 2);
		assertEquals(":颜色不对", ((TextView) detail.findViewById(R.id.reason)).getText().toString());
		assertEquals("258.00", ((TextView) detail.findViewById(R.id.returnmoney)).getText().toString());

		// the seller agrees (its step): the buyer names the parcel going back
		order.put("status", -31);
		list = openList("all");
		footer(list, "70002").findViewById(R.id.btns2_32).performClick();
		Intent ship = shadowOf(list).getNextStartedActivity();
		final RefundStreamActivity parcel = buildActivity(RefundStreamActivity.class, ship).setup().get();
		// Idling the main looper runs the work the parcel form posted during setup.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The list of shipping companies loads asynchronously, so the lambda clicks again on each
		// poll until the latest dialog has entries.
		waitFor(() -> {
			parcel.findViewById(R.id.to_regi_btn).performClick();
			android.widget.ListView companies = ShadowAlertDialog.getLatestAlertDialog().getListView();
			return companies.getAdapter() != null && companies.getAdapter().getCount() > 0;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((TextView) parcel.findViewById(R.id.evaluate_et)).setText("SF2000000009");
		parcel.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> order.getIntValue("status") == -33);
		assertEquals("SF2000000009", order.getJSONObject("refund").getString("returnShipCode"));

		// a paid order not yet shipped: a refund; the last reason wants a text first
		JSONObject paid = placeOrder("3003", "301", 2);
		// markPaid returns true once the record is marked paid through the named channel.
		assertTrue(shop.markPaid("buyer01", paid.getString("id"), "支付宝"));
		// the pay result page of the paid order
		Intent result = new Intent().setClassName("com.privomex.gangwanapp", com.privomex.pay.PayResultView.class.getName())
				.putExtra("order_id", paid.getString("order_no")).putExtra("order_type", "0");
		final com.privomex.pay.PayResultView page = buildActivity(com.privomex.pay.PayResultView.class, result).setup().get();
		waitFor(() -> "支付宝".equals(((TextView) page.findViewById(R.id.paytype_tv)).getText().toString()));
		assertEquals(paid.getString("total_price"), ((TextView) page.findViewById(R.id.payjine_tv)).getText().toString());
		list = openList("all");
		footer(list, paid.getString("id")).findViewById(R.id.btns2_3).performClick();
		open = shadowOf(list).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("type"));
		ReturnRefundActivity refund = buildActivity(ReturnRefundActivity.class, open).setup().get();
		// This first submit comes before any reason is chosen; nothing is asserted about it.
		refund.findViewById(R.id.upload_btn).performClick();
		// Index 3 is the reason that needs a written explanation, so the next submit only shows
		// the toast and the status stays 20.
		chooseReason(refund, 3);
		refund.findViewById(R.id.upload_btn).performClick();
		assertEquals("请填写退款说明", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		assertEquals(20, paid.getIntValue("status"));
		((TextView) refund.findViewById(R.id.evaluate_et)).setText("不想要了");
		refund.findViewById(R.id.upload_btn).performClick();
		// The wait lambda reads the record through this final alias.
		final JSONObject refunded = paid;
		waitFor(() -> refunded.getIntValue("status") == -10);
	}

	@Test
	public void pagesOfTenAndNoPayingInTheLastSeconds() throws Exception {
		logIn("buyer01", "pass1234");
		// eleven more unpaid orders; the newest has 3 s left to pay
		com.alibaba.fastjson.JSONArray orders = shop.state("buyer01").orders;
		List<Object> added = new ArrayList<Object>();
		try {
		for (int i = 0; i < 11; i++) {
			// Each new order clones the last record as a template and then gets a fresh id, an
			// order_no of "2016" plus the id, unpaid status and a pay deadline.
			JSONObject order = (JSONObject) ((JSONObject) orders.get(orders.size() - 1)).clone();
			order.put("id", shop.nextId());
			order.put("order_no", "2016" + order.getString("id"));
			order.put("status", 10);
			// The deadline is 30 minutes (1,800,000 ms) away, except for the 11th order, whose
			// deadline is 3,000 ms away.
			order.put("payBefore", System.currentTimeMillis() + (i == 10 ? 3000 : 1800000));
			// Inserting at index 0 puts each new order in front, so the 11th, with 3 s left, ends
			// up at index 0 as the newest.
			orders.add(0, order);
			added.add(order);
		}
		int unpaid = 0;
		for (Object item : orders) {
			unpaid += ((JSONObject) item).getIntValue("status") == 10 ? 1 : 0;
		}
		final MyOrderListActivity list = openList("ordersumbit");
		// The first page holds 10 orders even though at least 11 are unpaid.
		assertEquals(10, rows(list, R.id.order_status_tv).size());
		// The newest order, close to its deadline, hides its pay area, while the next one still
		// shows it.
		assertEquals(View.GONE, footer(list, orders.getJSONObject(0).getString("id")).findViewById(R.id.topay_rl).getVisibility());
		assertEquals(View.VISIBLE, footer(list, orders.getJSONObject(1).getString("id")).findViewById(R.id.topay_rl).getVisibility());
		final int all = unpaid;
		list.onLoadMore();
		// The second page brings the rest, up to a page more. For example, 12 unpaid orders give
		// 12 rows and 25 give 20.
		waitFor(() -> rows(list, R.id.order_status_tv).size() == Math.min(all, 20));
		} finally {
			orders.removeAll(added);
		}
	}

	@Test
	public void olderRefundAndReturnForms() throws Exception {
		logIn("buyer01", "pass1234");
		final JSONObject paid = placeOrder("3003", "301", 1);
		shop.markPaid("buyer01", paid.getString("id"), "支付宝");
		// This form takes the order by its record id under "orderId".
		Intent intent = new Intent().setClassName("com.privomex.gangwanapp", RefundActivity.class.getName()).putExtra("orderId", paid.getString("id"));
		RefundActivity refund = buildActivity(RefundActivity.class, intent).setup().get();
		((TextView) refund.findViewById(R.id.evaluate_et)).setText("不想要了");
		refund.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> paid.getIntValue("status") == -10);

		// shipped (the seller's step): a return
		final JSONObject shipped = placeOrder("3003", "301", 1);
		shop.markPaid("buyer01", shipped.getString("id"), "支付宝");
		// Status 30 is written directly to play the seller shipping, which the return form below
		// needs.
		shipped.put("status", 30);
		intent = new Intent().setClassName("com.privomex.gangwanapp", ReturnGoodsActivity.class.getName()).putExtra("orderId", shipped.getString("id"));
		ReturnGoodsActivity returns = buildActivity(ReturnGoodsActivity.class, intent).setup().get();
		((TextView) returns.findViewById(R.id.evaluate_et)).setText("坏了");
		returns.findViewById(R.id.upload_btn).performClick();
		waitFor(() -> shipped.getIntValue("status") == -30);
		waitFor(returns::isFinishing);
	}
}
