/*
 * Drives the two special-event pages under Robolectric against the in-process ShopServer held in
 * the shared static `shop`. special() builds the launch intent from that server's data. goods()
 * and waitForGoods() read the listed goods ids back out of whichever adapter the page uses, so
 * each step can assert the exact order. The steps go through the page's sort, stock and filter
 * buttons, the favourite toggle, sharing and the coupon claim. Two tests stop the server before
 * launch and restart it in a finally block, so the tests after them still find a server.
 */
package com.privomex.gangwanapp.todaynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.entity.SpecicalSellingEntity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** The special-event pages: a normal special and a group-buy special, opened as the home lists open them. */
@RunWith(RobolectricTestRunner.class)
public class SpecialPagesTest extends ShopTestBase {

	/** The extras the home lists send. */
	static Intent special(String sid, String name) {
		// hoursLeft times 3600000L turns hours into milliseconds, and the long literal keeps the
		// product from overflowing int. endTime is that offset from ShopServer.now(), formatted as
		// the server formats its times.
		return new Intent().putExtra("name", name).putExtra("sid", sid).putExtra("showsImage", shop.special(sid).getString("showsImage"))
				.putExtra("endTime", ShopServer.formatTime(ShopServer.now() + shop.special(sid).getLongValue("hoursLeft") * 3600000L));
	}

	/** The goods ids the page lists, in order. */
	static List<String> goods(ListView list) {
		// With no adapter set yet, this yields an empty list, so waitForGoods simply keeps
		// polling. The list's adapter is cast to HeaderViewListAdapter to reach the wrapped one.
		// The wrapped adapter's type tells the normal page's SellingAdapter apart from the
		// group-buy page's SpecialSellingAdapter.
		List<SpecicalSellingEntity> items = list.getAdapter() == null ? new ArrayList<SpecicalSellingEntity>()
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof NorSpecialDetail.SellingAdapter
						? ((NorSpecialDetail.SellingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems()
						: ((TGSpecialDetail.SpecialSellingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
		// The ids are kept as strings in display order, so they can be compared directly with the
		// varargs ids of waitForGoods.
		List<String> ids = new ArrayList<String>();
		for (SpecicalSellingEntity item : items) {
			ids.add(String.valueOf(item.getGoods_id()));
		}
		return ids;
	}

	/**
	 * Passes only when the listed ids equal the wanted ones in the same order. A list with the
	 * right ids in the wrong order keeps waiting.
	 */
	static void waitForGoods(final ListView list, final String... ids) throws Exception {
		final List<String> wanted = java.util.Arrays.asList(ids);
		try {
			// When waitFor gives up with an AssertionError, it is rethrown carrying both lists, so
			// a failure shows what the page actually listed.
			waitFor(() -> goods(list).equals(wanted));
		} catch (AssertionError e) {
			throw new AssertionError("listed " + goods(list) + ", wanted " + wanted);
		}
	}

	@Test
	public void normalSpecialListsSortsFiltersAndShares() throws Exception {
		// The favourite steps below read buyer01's server state, so the session must be logged in
		// first.
		logIn("buyer01", "pass1234");
		final NorSpecialDetail page = buildActivity(NorSpecialDetail.class, special("501", "冬季女装特卖")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.nor_special_gridview2);
		// This is the server's order before any sort has been applied.
		waitForGoods(list, "3001", "3004", "3005");
		assertEquals("冬季女装特卖", ((TextView) page.findViewById(R.id.zname)).getText().toString());
		// 30 hours left: one day and six hours
		final TextView days = (TextView) page.findViewById(R.id.textview_d1);
		// The countdown text fills in asynchronously, so the test waits instead of asserting at
		// once.
		waitFor(() -> "1".equals(days.getText().toString()));

		// price up, then down
		page.findViewById(R.id.show_price).performClick();
		// The first tap sorts by ascending price.
		waitForGoods(list, "3001", "3005", "3004");
		page.findViewById(R.id.show_price).performClick();
		// A second tap on the same button reverses the order to descending.
		waitForGoods(list, "3004", "3005", "3001");
		// in stock only
		page.findViewById(R.id.show_inventory).performClick();
		// The stock filter drops 3004 and keeps the descending price order of the two that remain.
		waitForGoods(list, "3005", "3001");
		page.findViewById(R.id.show_inventory).performClick();
		// Turning the filter off brings 3004 back, and the descending sort still holds.
		waitForGoods(list, "3004", "3005", "3001");

		// the filter: class 女装, colour 红色
		waitFor(() -> {
			// The tap is repeated inside waitFor because the popup may not appear until the page
			// is ready to show it.
			page.findViewById(R.id.show_select).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// GoodsDetailTest.spec finds the option button with this text inside the popup's content
		// view.
		GoodsDetailTest.spec(filter.getContentView(), "女装").performClick();
		GoodsDetailTest.spec(filter.getContentView(), "红色").performClick();
		filter.getContentView().findViewById(R.id.surebtn).performClick();
		// Only 3001 matches both the chosen class and the chosen colour.
		waitForGoods(list, "3001");

		// a goods opens its detail page
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Header rows come first in adapter positions, so position getHeaderViewsCount() is the
		// first goods row.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.toll).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail page receives the goods id as the long extra "goodid".
		assertEquals(3001L, detail.getLongExtra("goodid", 0));
		// a colour picked under a class, then all classes: nothing is filtered
		page.findViewById(R.id.show_select).performClick();
		// This reuses the `filter` popup found earlier, so the page must show the same PopupWindow
		// again for these lookups to hit visible views.
		Button women = GoodsDetailTest.spec(filter.getContentView(), "女装");
		women.performClick();
		GoodsDetailTest.spec(filter.getContentView(), "红色").performClick();
		((ViewGroup) women.getParent().getParent()).getChildAt(0).findViewById(R.id.btn_selected).performClick();
		filter.getContentView().findViewById(R.id.surebtn).performClick();
		// With every class chosen, all three goods return, still in descending price order.
		waitForGoods(list, "3004", "3005", "3001");
		// the brand favourite
		final ShopServer.UserState state = shop.state("buyer01");
		// The size is recorded so the new favourite can be found at index `before`.
		int before = state.favorites.size();
		page.findViewById(R.id.collect_btn).performClick();
		waitFor(() -> state.favorites.size() == before + 1);
		// The favourite stored is for the special (501) itself, not for any of its goods.
		assertEquals("501", state.favorites.getJSONObject(before).getString("target"));
		// A second tap is made only after the button is enabled again, because a tap on a disabled
		// button would be lost.
		waitFor(() -> page.findViewById(R.id.collect_btn).isEnabled());
		page.findViewById(R.id.collect_btn).performClick();
		// The same button removes the favourite again.
		waitFor(() -> state.favorites.size() == before);

		// The recorded requests are cleared so that index 0 is this share.
		WXAPIFactory.sent.clear();
		page.findViewById(R.id.share_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_q).performClick();
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		// The trailing "&" shows that further parameters follow specialID.
		assertTrue(moments.message.mediaObject.webpageUrl,
				moments.message.mediaObject.webpageUrl.startsWith(shop.baseUrl + "hd/specialSelling/specialPage.html?vs=20160901&specialID=501&"));
	}

	@Test
	public void groupBuySpecialListsItsGoodsAndCoupons() throws Exception {
		logIn("buyer01", "pass1234");
		final TGSpecialDetail page = buildActivity(TGSpecialDetail.class, special("503", "零食团购")).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.nor_special_gridview2);
		// This group-buy special lists only 3006.
		waitForGoods(list, "3006");
		// the group-buy coupons come from the special's coupon call
		final TextView amount = (TextView) page.findViewById(R.id.jine);
		// The amount shows with two decimal places.
		waitFor(() -> "20.00".equals(amount.getText().toString()));
		// get them now: the user holds the coupon, and the strip shows it taken
		final ShopServer.UserState state = shop.state("buyer01");
		int before = state.coupons.size();
		page.findViewById(R.id.get_now1_iv).performClick();
		// Both conditions must hold: the server stored the coupon and the page showed its popup.
		waitFor(() -> state.coupons.size() == before + 1 && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertEquals("703", state.coupons.getJSONObject(before).getString("coupon_id"));
		// The popup is dismissed before checking the strip.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		waitFor(() -> page.findViewById(R.id.yhq_ll2).getVisibility() == android.view.View.VISIBLE);

		WXAPIFactory.sent.clear();
		page.findViewById(R.id.share_btn).performClick();
		// The friend button sends to the chat scene, unlike the timeline button on the normal
		// page.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sharde_friend).performClick();
		SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertTrue(friend.message.mediaObject.webpageUrl.startsWith(shop.baseUrl + "hd/specialSelling/groupPage.html?vs=20160901&specialID=503&"));
	}

	@Test
	public void groupBuyFromAnAdLinkSharesBeforeItsInfoLoads() throws Exception {
		// an ad link names the special alone; its info has not come when the user taps share
		shop.stop();
		try {
			// Only "sid" is passed. Name, image and endTime are all missing.
			TGSpecialDetail page = buildActivity(TGSpecialDetail.class, new Intent().putExtra("sid", "503")).setup().get();
			// settled waits until the failed requests have finished, so the share tap happens with
			// no info loaded.
			waitFor(ShopTestBase::settled);
			page.findViewById(R.id.share_btn).performClick();
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		} finally {
			// start() returns a new server, so the field is reassigned for the tests that follow.
			shop = ShopServer.start();
		}
	}

	@Test
	public void groupBuyFilterOpensAfterARetriedLoad() throws Exception {
		// The intent is built before stop(), while its data is read from the running `shop`.
		Intent intent = special("503", "零食团购");
		// the first load finds no server, as without a network; the server is back when the user taps to retry
		shop.stop();
		TGSpecialDetail page;
		try {
			// `page` is declared outside the try so it stays usable after the server restarts.
			page = buildActivity(TGSpecialDetail.class, intent).setup().get();
			waitFor(ShopTestBase::settled);
		} finally {
			shop = ShopServer.start();
		}
		// Tapping the loading area makes the page load again.
		page.findViewById(R.id.loading_rl).performClick();
		ListView list = (ListView) page.findViewById(R.id.nor_special_gridview2);
		waitForGoods(list, "3006");
		// The filter is opened only once the reload has settled, so a single tap is expected to
		// show it.
		waitFor(ShopTestBase::settled);
		page.findViewById(R.id.show_select).performClick();
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(filter != null && filter.isShowing() && filter.getContentView().findViewById(R.id.surebtn) != null);
	}
}
