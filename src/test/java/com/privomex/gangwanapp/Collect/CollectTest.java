/*
 * Exercises the favourites screen, CollectActivity, against the shop server's per-user state. Each
 * test seeds favourites, and in one case history, for buyer01, builds the activity, then reads tab
 * labels, list rows and the intents that rows start. The helpers read a tab's label, pick the list
 * of the page actually in view, and press the latest dialog's positive button, which each delete
 * click needs next. A favourite's type chooses its tab: "special" goes to the brand tab and
 * "goods" to the goods tab. The last three tests empty the favourites in finally blocks, so the
 * shared state starts clean for other tests.
 */
package com.privomex.gangwanapp.Collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** Favourites: brands, goods and history tabs, their counts, opening and deleting a favourite. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends ShopTestBase {

	/**
	 * The tab strip's first child holds one TextView per tab. Each label carries its tab's count,
	 * e.g. "品牌(1)" for one brand, so waiting on a label waits for that tab's load.
	 */
	static String tab(CollectActivity screen, int position) {
		return ((TextView) ((ViewGroup) screen.getTabStrip().getChildAt(0)).getChildAt(position)).getText().toString();
	}

	/** The list of the tab shown (the pager keeps its neighbours too). */
	static AbsListView list(CollectActivity screen, int id, int position) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager_collect);
		// With no smooth scroll, scrollX jumps at once; idling the main looper then lets the pager
		// build and lay out the page before it is searched.
		pager.setCurrentItem(position, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View found = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i).findViewById(id);
			// The goods and history pages share the id pull_refresh_grid, and the pager keeps
			// neighbouring pages alive. Only the child whose left edge equals the pager's scroll
			// offset is taken, because that is the page in view.
			if (child != null && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				found = child;
			}
		}
		// On the brand page the id already names a list. On the grid pages it names the
		// PullToRefreshGridView, whose inner grid is returned so callers see adapter rows.
		return found instanceof AbsListView ? (AbsListView) found : ((PullToRefreshGridView) found).getRefreshableView();
	}

	/**
	 * Presses whatever dialog was shown last, so it must follow the click that opens a delete
	 * confirmation.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void brandsGoodsAndHistoryOpenAndDelete() throws Exception {
		logIn("buyer01", "pass1234");
		final ShopServer.UserState state = shop.state("buyer01");
		// A favourite is a JSON object with a fresh id, a type choosing its tab, and the target's
		// id; 501 is a special, so it is listed on the brand tab.
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "special").fluentPut("target", "501"));
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "goods").fluentPut("target", "3005"));
		// Seventeen entries, one more than the first page of 16, so the history tab needs a second
		// page.
		for (int i = 0; i < 17; i++) {
			state.history.add("3002");
		}
		// Built only after seeding, so its first loads see these favourites and this history.
		final CollectActivity screen = buildActivity(CollectActivity.class, new Intent()).setup().get();

		// brands: the special with its time left; a row opens its special page
		waitFor(() -> "品牌(1)".equals(tab(screen, 0)));
		final AbsListView brands = list(screen, R.id._listview, 0);
		waitFor(() -> brands.getChildCount() == 1);
		// Only the day part of the time left is matched below, so the check holds while the hours
		// and minutes tick down.
		View row = brands.getChildAt(0);
		assertEquals("冬季女装特卖", ((TextView) row.findViewById(R.id.special_name)).getText().toString());
		// 30 hours left
		assertTrue(((TextView) row.findViewById(R.id.limittiem_tv)).getText().toString().startsWith("剩1天"));
		brands.performItemClick(row, 0, 0);
		Intent special = shadowOf(screen).getNextStartedActivity();
		assertEquals(NorSpecialDetail.class.getName(), special.getComponent().getClassName());
		// The brand's special id travels as the string extra "sid".
		assertEquals("501", special.getStringExtra("sid"));
		row.findViewById(R.id.edite_delete).performClick();
		confirm();
		waitFor(() -> "品牌(0)".equals(tab(screen, 0)));
		// Deleting the brand removed its server favourite, leaving only the goods one.
		assertEquals(1, state.favorites.size());

		// goods: a row opens the goods, its delete removes the favourite
		final AbsListView goods = list(screen, R.id.pull_refresh_grid, 1);
		waitFor(() -> "商品(1)".equals(tab(screen, 1)) && goods.getChildCount() == 1);
		View cell = goods.getChildAt(0);
		assertEquals("羊绒衫", ((TextView) cell.findViewById(R.id.collect_item_goods_name)).getText().toString());
		// A goods cell is opened by its own click, not through performItemClick, and the goods id
		// arrives as a long extra.
		cell.performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3005L, detail.getLongExtra("goodid", 0));
		cell.findViewById(R.id.favorite_item_delete_img).performClick();
		confirm();
		waitFor(() -> state.favorites.isEmpty() && "商品(0)".equals(tab(screen, 1)));

		// history: what the user looked at, a page of 16, then a drag up from the end appends the rest; a cell opens the goods
		final AbsListView history = list(screen, R.id.pull_refresh_grid, 2);
		waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 16);
		// The grid's grandparent is the PullToRefreshGridView whose pull asks for the next page:
		// the 16 shown plus the 1 left gives 17.
		pull((PullToRefreshGridView) history.getParent().getParent(), false);
		waitFor(() -> history.getAdapter().getCount() == 17);
		history.performItemClick(history.getChildAt(0), 0, 0);
		detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(3002L, detail.getLongExtra("goodid", 0));
	}

	@Test
	public void brandRowReusedForAnotherBrandLeavesTheOtherRows() throws Exception {
		logIn("buyer01", "pass1234");
		ShopServer.UserState state = shop.state("buyer01");
		// a brand whose image size is not known, then one whose image is 720x360, then an ended one whose reminder is set
		JSONObject unsized = (JSONObject) shop.special("504").clone();
		unsized.put("id", 509);
		unsized.put("showsImage_w", 0);
		unsized.put("showsImage_h", 0);
		unsized.put("hoursLeft", 0);
		JSONObject noticed = (JSONObject) shop.special("504").clone();
		noticed.put("id", 510);
		noticed.put("hoursLeft", 0);
		shop.data.getJSONArray("specials").add(unsized);
		shop.data.getJSONArray("specials").add(noticed);
		// An entry under "510" in notices marks that special's reminder as set.
		state.notices.put("510", "");
		// Added in the order 509, 501, 510, which the checks below expect at adapter positions 0,
		// 1 and 2.
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "special").fluentPut("target", "509"));
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "special").fluentPut("target", "501"));
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "special").fluentPut("target", "510"));
		try {
			final CollectActivity screen = buildActivity(CollectActivity.class, new Intent()).setup().get();
			final AbsListView brands = list(screen, R.id._listview, 0);
			waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 3);
			// Two separate rows are built for position 0 with no convertView. The second keeps the
			// unsized brand's image height for comparison after the first row is reused.
			View first = brands.getAdapter().getView(0, null, brands);
			View second = brands.getAdapter().getView(0, null, brands);
			int height = second.findViewById(R.id.icon_img).getLayoutParams().height;
			// scrolling reuses the first row for the sized brand
			brands.getAdapter().getView(1, first, brands);
			assertEquals(height, second.findViewById(R.id.icon_img).getLayoutParams().height);
			// and the second, with the unset reminder's bell, for the ended brand whose reminder is set
			assertTrue(((TextView) second.findViewById(R.id.tixing_tv)).getCompoundDrawables()[0] != null);
			// Reusing the bell row for 510 must clear the bell and must give the same text as a
			// fresh row for position 2.
			TextView reminder = (TextView) brands.getAdapter().getView(2, second, brands).findViewById(R.id.tixing_tv);
			assertEquals(null, reminder.getCompoundDrawables()[0]);
			assertEquals(((TextView) brands.getAdapter().getView(2, null, brands).findViewById(R.id.tixing_tv)).getText().toString(),
					reminder.getText().toString());
		} finally {
			// Puts back the shared server data, so other tests see the specials, notices and
			// favourites as before.
			shop.data.getJSONArray("specials").remove(unsized);
			shop.data.getJSONArray("specials").remove(noticed);
			state.notices.remove("510");
			state.favorites.clear();
		}
	}

	@Test
	public void aBrandRemovedAfterItsListReloadedLeavesTheOthers() throws Exception {
		logIn("buyer01", "pass1234");
		ShopServer.UserState state = shop.state("buyer01");
		// Kept in a variable so that this same object can be removed from the server list
		// mid-test.
		JSONObject gone = new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "special").fluentPut("target", "501");
		state.favorites.add(gone);
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "special").fluentPut("target", "504"));
		try {
			org.robolectric.android.controller.ActivityController<CollectActivity> shown = buildActivity(CollectActivity.class, new Intent()).setup();
			final CollectActivity screen = shown.get();
			final AbsListView brands = list(screen, R.id._listview, 0);
			waitFor(() -> brands.getChildCount() == 2);
			// Opens the confirmation for the second brand, 504, while both rows are shown.
			brands.getChildAt(1).findViewById(R.id.edite_delete).performClick();
			// while the user is asked, the first brand goes elsewhere, and coming back reloads the list
			state.favorites.remove(gone);
			shown.pause().resume();
			waitFor(() -> brands.getChildCount() == 1 && settled());
			// After the reload, 504 sits at position 0. The emptied favourites show that the
			// confirmation removed 504, not the row at its old position 1.
			confirm();
			waitFor(() -> "品牌(0)".equals(tab(screen, 0)));
			assertTrue(state.favorites.isEmpty());
		} finally {
			state.favorites.clear();
		}
	}

	@Test
	public void turnedScreenLoadsItsTabsAndSwitchesThem() throws Exception {
		logIn("buyer01", "pass1234");
		ShopServer.UserState state = shop.state("buyer01");
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "special").fluentPut("target", "501"));
		state.favorites.add(new JSONObject().fluentPut("id", shop.nextId()).fluentPut("type", "goods").fluentPut("target", "3005"));
		try {
			// once loaded, the system rebuilds the screen and its tabs, as on turning the phone
			org.robolectric.android.controller.ActivityController<CollectActivity> shown = buildActivity(CollectActivity.class, new Intent()).setup();
			// Waits for the first loads to finish, so recreate runs on a screen that has already
			// loaded.
			waitFor(ShopTestBase::settled);
			// recreate hands back a new activity instance, and the checks below read that
			// instance's views.
			final CollectActivity screen = shown.recreate().get();
			waitFor(() -> "品牌(1)".equals(tab(screen, 0)));
			((ViewGroup) screen.getTabStrip().getChildAt(0)).getChildAt(1).performClick();
			// Clicking the second tab's view must switch the pager, so the wait checks both the
			// label and the current item.
			waitFor(() -> "商品(1)".equals(tab(screen, 1)) && ((ViewPager) screen.findViewById(R.id.viewPager_collect)).getCurrentItem() == 1);
		} finally {
			state.favorites.clear();
		}
	}
}
