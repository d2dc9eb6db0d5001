/*
 * Drives the coin screens of the user centre under Robolectric, against the shop server that
 * ShopTestBase holds in `shop`, and checks both what the screens show and what the server stored.
 * Each test logs in where it needs to, builds the activities with `buildActivity`, and follows
 * each click through the intent it starts. Values that only appear after setup are checked through
 * `waitFor` conditions rather than at once. The buyer01 account and its coin records live in
 * `shop` and are shared by the tests, so a test that changes them must put them back.
 */
package com.privomex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The coin jobs: my assets, coins with the daily check-in, coin history, the coin rules, the wallet, the union VIP popup. */
@RunWith(RobolectricTestRunner.class)
public class CoinsJobsTest extends ShopTestBase {
	@Test
	public void assetsOpenCoinsWhereADailyCheckInEarnsCoinsOnce() throws Exception {
		logIn("buyer01", "pass1234");
		PropertyActivity assets = buildActivity(PropertyActivity.class, new Intent()).setup().get();
		assets.findViewById(R.id.hy_QianBao_layout).performClick();
		// The wallet row in my assets opens no screen; it shows a "coming soon" alert.
		assertEquals("即将到来，敬请期待~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assets.findViewById(R.id.HangBi_layout).performClick();
		Intent coinsIntent = shadowOf(assets).getNextStartedActivity();
		assertEquals(HangBi_activity.class.getName(), coinsIntent.getComponent().getClassName());

		HangBi_activity coins = buildActivity(HangBi_activity.class, coinsIntent).setup().get();
		// A second screen is opened before the check-in, so that later it still offers the button
		// after the first screen has used it.
		HangBi_activity stale = buildActivity(HangBi_activity.class, coinsIntent).setup().get();
		Button checkIn = coins.findViewById(R.id.button);
		// Both buttons turn enabled only once each screen has loaded that today's check-in is
		// still open, so nothing is clicked before that.
		waitFor(() -> checkIn.isEnabled() && ((Button) stale.findViewById(R.id.button)).isEnabled());
		assertEquals("120", text(coins, R.id.HangBi));
		assertEquals("签到", checkIn.getText().toString());
		assertEquals(2, ((ViewPager) coins.findViewById(R.id.viewPager)).getAdapter().getCount());

		// One check-in adds 5 coins, so the balance goes from 120 to 125, the button turns to
		// "checked in" and stays disabled.
		checkIn.performClick();
		waitFor(() -> !checkIn.isEnabled());
		assertEquals("125", text(coins, R.id.HangBi));
		assertEquals("已签到", checkIn.getText().toString());
		assertEquals("恭喜你获得5个航币", ShadowToast.getTextOfLatestToast());
		// The server's copy of the account is checked as well as the screen, so a screen that only
		// counted locally would fail here.
		assertEquals(125, shop.accounts.get("buyer01").getIntValue("coins"));
		assertEquals(1210, shop.accounts.get("buyer01").getIntValue("growValue"));
		// a screen opened before still offers it: the server refuses a second one today
		stale.findViewById(R.id.button).performClick();
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second check-in must leave the stored balance at 125, not 130.
		assertEquals(125, shop.accounts.get("buyer01").getIntValue("coins"));
		// opened again, the screen knows
		HangBi_activity again = buildActivity(HangBi_activity.class, coinsIntent).setup().get();
		waitFor(() -> "125".equals(text(again, R.id.HangBi)));
		// A screen built after the check-in reads from the server that today is done, so it starts
		// disabled.
		assertFalse(again.findViewById(R.id.button).isEnabled());
		assertEquals("已签到", ((Button) again.findViewById(R.id.button)).getText().toString());

		coins.findViewById(R.id.setting_btn).performClick();
		Intent rules = shadowOf(coins).getNextStartedActivity();
		assertEquals(HangBi_ruleAcivitiy.class.getName(), rules.getComponent().getClassName());
		ViewPager rulePages = buildActivity(HangBi_ruleAcivitiy.class, rules).setup().get().findViewById(R.id.viewPager);
		// Page 2 of the rules pager is the deduction rules tab.
		assertEquals("减扣规则", rulePages.getAdapter().getPageTitle(2));
		coins.findViewById(R.id.hangbi_bg_ll).performClick();
		assertEquals(HangBi_Detabil.class.getName(), shadowOf(coins).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void coinHistoryByTypePagesAndRefreshes() throws Exception {
		logIn("buyer01", "pass1234");
		// shopping earned and spent coins, and some ran out: with the record seeded, more than a page of ten
		for (int i = 0; i < 12; i++) {
			// i % 3 == 0 gives -10 for i = 0, 3, 6 and 9 (four spent), and +20 for the other
			// eight; i == 11 is also marked as expired.
			int value = i % 3 == 0 ? -10 : 20;
			shop.state("buyer01").coinRecords.add(i, new JSONObject().fluentPut("action_time", "2016-12-1" + (i % 10) + " 10:00:00")
					.fluentPut("actions", value < 0 ? "购物抵扣" : "购物获得").fluentPut("coinsValue", value).fluentPut("coins_before", 100)
					.fluentPut("coins_after", 100 + value).fluentPut("isOutdate", i == 11));
		}
		// The count includes the seeded records, not only the 12 added above.
		int all = shop.state("buyer01").coinRecords.size();
		int expiredCount = 0;
		int spentCount = 0;
		// Expected tab sizes are counted over the whole list, seeded records included, so they
		// hold whatever the seed contains; an expired record counts only as expired, even when its
		// value is negative.
		for (Object record : shop.state("buyer01").coinRecords) {
			expiredCount += ((JSONObject) record).getBooleanValue("isOutdate") ? 1 : 0;
			spentCount += !((JSONObject) record).getBooleanValue("isOutdate") && ((JSONObject) record).getIntValue("coinsValue") < 0 ? 1 : 0;
		}
		HangBi_Detabil history = buildActivity(HangBi_Detabil.class, new Intent()).setup().get();
		PullToRefreshListView allList = list(history, 0);
		waitFor(() -> count(allList) == 10);
		TextView firstValue = row(allList, 0).findViewById(R.id.value);
		// Row 0 is record 0: -10, labelled as a shopping deduction and drawn in the hangbi_out
		// colour.
		assertEquals("-10", firstValue.getText().toString());
		assertEquals("购物抵扣", ((TextView) row(allList, 0).findViewById(R.id.name)).getText().toString());
		assertEquals(history.getResources().getColor(R.color.hangbi_out), firstValue.getCurrentTextColor());
		// A gain shows with an explicit plus sign.
		assertEquals("+20", ((TextView) row(allList, 1).findViewById(R.id.value)).getText().toString());

		// pulling up appends the next page, pulling down starts again from the first
		pull(allList, false);
		// One more page must bring the list to every record, so this expects no more than two
		// pages of ten in total.
		waitFor(() -> count(allList) == all);
		pull(allList, true);
		waitFor(() -> count(allList) == 10);

		// income and spending leave out what ran out; the expired tab holds only that
		ViewPager pager = history.findViewById(R.id.viewPager);
		// Showing page 3 makes the pager build the expired tab, whose list `list` then waits for.
		pager.setCurrentItem(3);
		// Copies into effectively final locals, since the counters above change after they are
		// declared and a lambda cannot read them.
		int expiredRows = expiredCount;
		int spentRows = spentCount;
		PullToRefreshListView expired = list(history, 3);
		waitFor(() -> count(expired) == expiredRows);
		PullToRefreshListView spent = list(history, 2);
		waitFor(() -> count(spent) == spentRows);
		PullToRefreshListView earned = list(history, 1);
		// Income is what is left: of the 12 added records, 12 - 1 expired - 4 spent = 7, plus
		// whatever the seed adds.
		waitFor(() -> count(earned) == all - expiredRows - spentRows);
	}

	@Test
	public void coinHistoryIsMadeAgainWhenTheScreenTurns() throws Exception {
		logIn("buyer01", "pass1234");
		// `recreate()` destroys the activity and builds it again as a rotation would, so the list
		// checked is the one that belongs to the new instance.
		PullToRefreshListView history = list(buildActivity(HangBi_Detabil.class, new Intent()).setup().recreate().get(), 0);
		// Any row at all shows that the new instance loaded the history again.
		waitFor(() -> count(history) > 0);
	}

	@Test
	public void walletOpensWithItsTabsAndHelp() throws Exception {
		// The wallet is opened without logging in.
		HangYangQianBao_activity wallet = buildActivity(HangYangQianBao_activity.class, new Intent()).setup().get();
		assertEquals(3, ((ViewPager) wallet.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("钱包充值", ((Button) wallet.findViewById(R.id.ChongZhi)).getText().toString());
		wallet.findViewById(R.id.setting_btn).performClick();
		Intent help = shadowOf(wallet).getNextStartedActivity();
		assertEquals(HangYangQianBao_helpActivity.class.getName(), help.getComponent().getClassName());
		Activity page = buildActivity(HangYangQianBao_helpActivity.class, help).setup().get();
		page.findViewById(R.id.back_img).performClick();
		// The help page's back image finishes that page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void unionVipSeesItsPopupInTheUserCentre() throws Exception {
		// The flag is set on the server account before login, so the user centre reads it along
		// with the rest of the member data.
		shop.accounts.get("buyer01").put("vip_unicom", 1);
		logIn("buyer01", "pass1234");
		UserCenterActivity centre = buildActivity(UserCenterActivity.class, new Intent()).setup().get();
		View vip = centre.findViewById(R.id.union_vip);
		assertEquals(View.VISIBLE, vip.getVisibility());
		vip.performClick();
		// The popup is taken from the application's shadow, the latest PopupWindow shown.
		PopupWindow popup = shadowOf(centre.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());
		// Removes the flag again so that other tests see buyer01 without it.
		shop.accounts.get("buyer01").remove("vip_unicom");
	}

	/** A history tab's list (its page is made when the pager shows it). */
	private static PullToRefreshListView list(FragmentActivity activity, int position) throws Exception {
		// A tab's fragment and its view may not exist yet, since the pager makes them only when it
		// shows or nears that page, so this waits for both.
		waitFor(() -> page(activity, position) != null && page(activity, position).getView() != null);
		return page(activity, position).getView().findViewById(R.id.listview);
	}

	private static Fragment page(FragmentActivity activity, int position) {
		// FragmentPagerAdapter tags each fragment it adds as "android:switcher:" + pager id + ":"
		// + position, which lets a test find a tab's fragment without the adapter.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	private static String text(Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
