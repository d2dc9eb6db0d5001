/*
 * Exercises the category goods grid in two forms: GoodsCategoryActivity started with an intent,
 * and GoodsCategoryFragment given arguments. It covers each "fromwhere" source that callers send,
 * then the global-shopping page's banner, hot-sale grid, country grid and floor pager. Grid
 * contents are read by building each cell through the adapter and taking its name label. Waits
 * poll until the exact count or order appears. Paging is driven with pull() from ShopTestBase, and
 * fixture goods added for a scenario are removed in finally blocks.
 */
package com.privomex.gangwanapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privomex.gangwanapp.entity.GoodsCategoryListEntity;
import com.privomex.gangwanapp.globalshopping.GlobalShoppingActivity;
import com.privomex.gangwanapp.goods.GoodsCategoryActivity;
import com.privomex.gangwanapp.goods.GoodsCategoryFragment;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.view.ShowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Category goods (screen and home tab) for each source the callers send, and the global-shopping page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest extends ShopTestBase {

	/**
	 * Builds a fresh cell for each position, so the list follows the adapter's order and no view
	 * is recycled.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) cell.findViewById(R.id.goods_category_name_tv)).getText().toString());
		}
		return names;
	}

	/**
	 * Waits for exactly count cells, then returns their names.
	 */
	private static List<String> loaded(final GridView grid, final int count) throws Exception {
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return names(grid);
	}

	private static Intent category(int fromWhere, String classId, String keyword, String title) {
		// The four extras are put even when null, so the screen reads a null class, keyword or
		// title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsCategoryActivity.class);
		intent.putExtra(GoodsCategoryActivity.FROM_WHERE_KEY, fromWhere);
		intent.putExtra("goodsClassId", classId);
		intent.putExtra(GoodsCategoryActivity.KEYWORD_KEY, keyword);
		intent.putExtra("title_emu", title);
		return intent;
	}

	/**
	 * A drag down reloads, a drag up from the end appends the next page: with copies of a goods, its class and store fill two.
	 * A sort tab then shows page 1 again, and the next drag up appends page 2 again.
	 */
	private static void pagesWithCopies(PullToRefreshGridView pull, String goodsId, int copies, int firstPage, int all, int tab) throws Exception {
		// The live fixture list: clones of one goods share its class and store, so they fall into
		// the same filters as the original.
		List<Object> goods = shop.data.getJSONArray("goods");
		for (int i = 0; i < copies; i++) {
			goods.add(shop.goods(goodsId).clone());
		}
		try {
			// true drags down to reload the first page; false drags up from the end to append the
			// next one.
			pull(pull, true);
			loaded(pull.getRefreshableView(), firstPage);
			pull(pull, false);
			loaded(pull.getRefreshableView(), all);
			// A sort tab reloads from page 1, so the count falls back to firstPage.
			pull.getRootView().findViewById(tab).performClick();
			loaded(pull.getRefreshableView(), firstPage);
			pull(pull, false);
			loaded(pull.getRefreshableView(), all);
		} finally {
			// Removes the last copies entries, which are the clones added above as long as nothing
			// else was appended meanwhile.
			goods.subList(goods.size() - copies, goods.size()).clear();
		}
	}

	@Test
	public void menuCategorySortsAndOpensGoods() throws Exception {
		// Source 0 with class 11 loads that class's goods, three in the fixture.
		GoodsCategoryActivity screen = buildActivity(GoodsCategoryActivity.class, category(0, "11", null, null)).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		assertEquals(3, loaded(grid, 3).size());
		assertEquals("女装", ((TextView) screen.findViewById(R.id.category_name)).getText().toString());

		// A second tap on sales volume reverses the order: first 羽绒服 leads, then 羊绒衫.
		screen.findViewById(R.id.sales_volume_radio).performClick();
		waitFor(() -> names(grid).get(0).equals("羽绒服"));
		assertEquals("[羽绒服, 羊毛围巾, 羊绒衫]", names(grid).toString());
		screen.findViewById(R.id.sales_volume_radio).performClick();
		waitFor(() -> names(grid).get(0).equals("羊绒衫"));
		assertEquals("[羊绒衫, 羊毛围巾, 羽绒服]", names(grid).toString());
		screen.findViewById(R.id.price_radio).performClick();
		waitFor(() -> names(grid).get(0).equals("羽绒服"));
		assertEquals("[羽绒服, 羊绒衫, 羊毛围巾]", names(grid).toString());

		// a goods sold at its list price shows no old price; its cell, reused for a goods sold below it, shows that one's
		JSONObject full = (JSONObject) shop.goods("3005").clone();
		// Setting the store price equal to the list price makes this copy the goods sold at full
		// price.
		full.put("store_price", full.getString("goods_price"));
		shop.data.getJSONArray("goods").add(full);
		try {
			pull(pull, true);
			loaded(grid, 4);
		} finally {
			// The copy leaves the fixture once it is loaded, so the grid keeps 4 cells while later
			// loads see the original 3.
			shop.data.getJSONArray("goods").remove(full);
		}
		int fullAt = 0;
		// Looks for the cell whose store price is 699.00, the copy with no discount.
		while (!"699.00".equals(((GoodsCategoryListEntity) grid.getAdapter().getItem(fullAt)).getStore_price())) {
			fullAt++;
		}
		View cell = grid.getAdapter().getView(fullAt, null, grid);
		assertEquals(View.GONE, cell.findViewById(R.id.goods_old_price_tv).getVisibility());
		// Passing the first cell as convertView for another goods checks that the adapter shows
		// the old price again on reuse; with fullAt 0, position 1 is used.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(fullAt == 0 ? 1 : 0, cell, grid).findViewById(R.id.goods_old_price_tv).getVisibility());

		// 27 goods: a page of 26, then the rest
		pagesWithCopies(pull, "3005", 24, 26, 27, R.id.price_radio);

		// The click at position 1 must start the detail screen with that cell's goods id.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3005", detail.getStringExtra("goodid"));
	}

	@Test
	public void categoryScreenLoadsEachSourceTheCallersSend() throws Exception {
		// a home floor (fromwhere 1): the floor's goods, under the floor's name
		GoodsCategoryActivity floor = buildActivity(GoodsCategoryActivity.class, category(1, "2", null, "数码馆")).setup().get();
		// Source 1 shows the floor's goods and uses title_emu as the heading.
		assertEquals("[蓝牙耳机]", loaded(((PullToRefreshGridView) floor.findViewById(R.id.pull_refresh_grid)).getRefreshableView(), 1).toString());
		assertEquals("数码馆", ((TextView) floor.findViewById(R.id.category_name)).getText().toString());

		// a coupon's goods (fromwhere 2)
		Intent coupon = category(2, null, null, null);
		// Source 2 filters by coupon_id and needs no class id.
		coupon.putExtra("coupon_id", "705");
		GoodsCategoryActivity couponGoods = buildActivity(GoodsCategoryActivity.class, coupon).setup().get();
		assertEquals("[蓝牙耳机, 坚果礼盒]", loaded(((PullToRefreshGridView) couponGoods.findViewById(R.id.pull_refresh_grid)).getRefreshableView(), 2).toString());

		// a country (0x100) and a class (0x200) of the global-shopping page
		GoodsCategoryActivity country = buildActivity(GoodsCategoryActivity.class, category(0x100, null, "hg", "韩国")).setup().get();
		assertEquals("[蓝牙耳机]", loaded(((PullToRefreshGridView) country.findViewById(R.id.pull_refresh_grid)).getRefreshableView(), 1).toString());
		assertEquals("韩国", ((TextView) country.findViewById(R.id.category_name)).getText().toString());
		// The keyword all lists the goods of every country, 6 here.
		GoodsCategoryActivity all = buildActivity(GoodsCategoryActivity.class, category(0x100, null, "all", "更多国家")).setup().get();
		loaded(((PullToRefreshGridView) all.findViewById(R.id.pull_refresh_grid)).getRefreshableView(), 6);
		GoodsCategoryActivity kind = buildActivity(GoodsCategoryActivity.class, category(0x200, null, "71415", "休闲美食")).setup().get();
		assertEquals("[坚果礼盒, 零食团购套餐]", loaded(((PullToRefreshGridView) kind.findViewById(R.id.pull_refresh_grid)).getRefreshableView(), 2).toString());
	}

	@Test
	public void categoryTabLoadsEachSource() throws Exception {
		// Each row holds fromwhere, goodsClassId, storeid, keyword and the exact names expected;
		// class ids can be comma-joined, as in 13,14.
		Object[][] cases = {
				{0, "13,14", null, null, "[坚果礼盒, 零食团购套餐]"},
				{1, "11", "1", null, "[羊毛围巾, 羽绒服, 羊绒衫]"},
				{3, null, null, "羊", "[羊毛围巾, 羊绒衫]"},
				{4, null, "3", "礼盒", "[坚果礼盒]"},
				{0x100, null, null, "ydl", "[羊毛围巾, 坚果礼盒, 羊绒衫, 零食团购套餐]"},
				{0x200, null, null, "12", "[蓝牙耳机]"},
				{2, null, "3", null, "[坚果礼盒, 零食团购套餐]"},
		};
		FragmentActivity host = buildActivity(FragmentActivity.class).setup().get();
		for (Object[] c : cases) {
			GoodsCategoryFragment tab = new GoodsCategoryFragment();
			Bundle args = new Bundle();
			args.putInt("fromwhere", (Integer) c[0]);
			args.putString("goodsClassId", (String) c[1]);
			args.putString("storeid", (String) c[2]);
			args.putString("keyword", (String) c[3]);
			tab.setArguments(args);
			// Replacing the fragment in android.R.id.content leaves only the newest tab showing,
			// and executePendingTransactions makes its view exist at once.
			host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			GridView grid = ((PullToRefreshGridView) tab.getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
			final String expected = (String) c[4];
			waitFor(() -> grid.getAdapter().getCount() > 0 && names(grid).toString().equals(expected));
		}
		// After the loop, the shown tab is the last case, store 3 with source 2.
		PullToRefreshGridView pull = (PullToRefreshGridView) host.findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		// 19 goods in the store: a page of 16, then the rest
		pagesWithCopies(pull, "3003", 17, 16, 19, R.id.all_all);
		// The copies are gone after the helper, so the price tab reloads only the 2 real goods.
		host.findViewById(R.id.price_radio).performClick();
		assertEquals("坚果礼盒", loaded(grid, 2).get(0));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("3003", shadowOf(host).getNextStartedActivity().getStringExtra("goodid"));
	}

	@Test
	public void globalShoppingShowsBannerHotSaleCountriesAndFloors() throws Exception {
		GlobalShoppingActivity page = buildActivity(GlobalShoppingActivity.class, new Intent()).setup().get();
		final ViewPager banner = ((ShowView) page.findViewById(R.id.showview)).getViewPager();
		final GridView hot = (GridView) page.findViewById(R.id.listView2);
		final ViewPager floors = (ViewPager) page.findViewById(R.id.viewPager);
		// The banner, the hot-sale grid and the floors load separately, so all three adapters are
		// awaited together.
		waitFor(() -> banner.getAdapter() != null && hot.getAdapter() != null && floors.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(3, hot.getAdapter().getCount());
		assertEquals(5, floors.getAdapter().getCount());

		// the banner turns one page a tick
		assertEquals(0, banner.getCurrentItem());
		// Each 4 s of main-looper time turns the banner one page; with 2 pages, the second turn
		// wraps back to 0.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(1, banner.getCurrentItem());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(0, banner.getCurrentItem());
		banner.getChildAt(0).performClick();
		Intent advert = shadowOf(page).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("3001", advert.getStringExtra("goodid"));
		View hotCell = hot.getAdapter().getView(1, null, hot);
		assertEquals("蓝牙耳机", ((TextView) hotCell.findViewById(R.id.detail_name)).getText().toString());
		hotCell.performClick();
		assertEquals("3002", shadowOf(page).getNextStartedActivity().getStringExtra("goodid"));

		GridView countries = (GridView) page.findViewById(R.id.GridViewForScrollView);
		// Position 2 of the country grid opens source 0x100 with that country's keyword and name.
		countries.getAdapter().getView(2, null, countries).performClick();
		Intent country = shadowOf(page).getNextStartedActivity();
		assertEquals(0x100, country.getIntExtra("fromwhere", 0));
		assertEquals("hg", country.getStringExtra("keyword"));
		assertEquals("韩国", country.getStringExtra("title_emu"));

		// floor tab 0 is the floor of sequence 3; its "more" opens its class
		GridView floorGoods = (GridView) floors.findViewById(R.id.GridViewForScrollView);
		assertEquals("羊绒衫", ((TextView) floorGoods.getAdapter().getView(0, null, floorGoods).findViewById(R.id.gridview_name_txt)).getText().toString());
		// Moving to tab 3 updates the more label to that floor's class.
		floors.setCurrentItem(3);
		TextView more = (TextView) page.findViewById(R.id.more_textview);
		assertEquals("更多休闲美食", more.getText().toString());
		more.performClick();
		Intent kind = shadowOf(page).getNextStartedActivity();
		assertEquals(0x200, kind.getIntExtra("fromwhere", 0));
		assertEquals("71415", kind.getStringExtra("keyword"));
	}

	@Test
	public void globalShoppingFloorsShowTheirGoodsAfterTheScreenTurns() throws Exception {
		ActivityController<GlobalShoppingActivity> shown = buildActivity(GlobalShoppingActivity.class, new Intent()).setup();
		final ViewPager before = (ViewPager) shown.get().findViewById(R.id.viewPager);
		waitFor(() -> before.getAdapter() != null && settled());
		// the system rebuilds the page and its floor tabs, as on turning the phone
		GlobalShoppingActivity page = shown.recreate().get();
		final ViewPager floors = (ViewPager) page.findViewById(R.id.viewPager);
		waitFor(() -> floors.getAdapter() != null && settled());
		GridView floorGoods = (GridView) floors.findViewById(R.id.GridViewForScrollView);
		View cell = floorGoods.getAdapter().getView(0, null, floorGoods);
		assertEquals("羊绒衫", ((TextView) cell.findViewById(R.id.gridview_name_txt)).getText().toString());
		cell.performClick();
		// A cell of a restored floor tab must still open its goods.
		assertEquals("3005", shadowOf(page).getNextStartedActivity().getStringExtra("goodid"));
	}

	@Test
	public void globalShoppingBannerStopsTurningWhenThePageCloses() throws Exception {
		ActivityController<GlobalShoppingActivity> screen = buildActivity(GlobalShoppingActivity.class, new Intent()).setup();
		final ViewPager banner = ((ShowView) screen.get().findViewById(R.id.showview)).getViewPager();
		waitFor(() -> banner.getAdapter() != null && settled());
		// Once the page is destroyed, another 4 s of looper time must leave the banner on the page
		// it was showing.
		screen.pause().stop().destroy();
		int shown = banner.getCurrentItem();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(shown, banner.getCurrentItem());
	}
}
