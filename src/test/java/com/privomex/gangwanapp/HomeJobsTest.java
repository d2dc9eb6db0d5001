/*
 * Tests the start screens and the home screen's parts against the shop server that the base class
 * holds as shop. Each case is set up by editing shop.data, the accounts or a user's state. Covered
 * are the splash and its stored boot image, the home tabs and sliding menu, the sign-in entry, the
 * ad popup and auto-login. So are the held-cart reminder, today's new and coming-soon lists, late
 * answers, web page routing, the image viewers and the update check. Started screens are checked
 * through next, which takes intents off the queue in order, so each action that starts a screen is
 * followed by its own check. Most tests that edit shop.data put the old values back in a finally
 * block.
 */
package com.privomex.gangwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.privomex.gangwanapp.image.ImagesVewPager;
import com.privomex.gangwanapp.image.ImagesViewerActivity;
import com.privomex.gangwanapp.image.SingleImageActivity;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;
import com.privomex.gangwanapp.todaynew.SelectChangeActivity;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.update.UpdateCheckTask;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** The start screens, the home tabs and menu, today's new, the coming-soon list, web pages, image viewers, update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends ShopTestBase {

	/**
	 * Launching MainActivity first starts the splash, LoadActivity. That intent is taken off the
	 * queue here, so later next calls see only what the test triggers. More than 2 pages means the
	 * tabs' answer has arrived.
	 */
	private static MainActivity startMain() throws Exception {
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		assertEquals(LoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
		return main;
	}

	/**
	 * Takes the next started intent off the activity's queue, so calls must follow the order in
	 * which screens were started. A null intent fails with the expected class named in the
	 * message.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void splashShowsTheStoredBootImageOnItsColourAndSkipCloses() throws Exception {
		JSONObject boot = new JSONObject();
		// A home image of titleType "bootup", sized 600x800. Its remark is the background colour,
		// and its wap_url_new opens special 501.
		boot.put("titleType", "bootup");
		boot.put("ImgPath", shop.baseUrl + "img/ff9800.png");
		boot.put("image_w", 600);
		boot.put("image_h", 800);
		boot.put("remark", "336699");
		boot.put("wap_url_new", shop.baseUrl + "hd/specialSelling/specialPage.html?specialID=501");
		shop.data.getJSONArray("homeImages").add(boot);
		try {
			// loadBootImage is private to App, so it is called through reflection on the running
			// instance.
			Method load = App.class.getDeclaredMethod("loadBootImage");
			load.setAccessible(true);
			load.invoke(App.getInstance());
			// The image counts as stored once the default preferences hold a non-empty value under
			// App.bootImageKey.
			waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.getString(App.bootImageKey, "").isEmpty());
		} finally {
			// Removed from the server once stored, so the splash below shows the stored image
			// rather than a new answer.
			shop.data.getJSONArray("homeImages").remove(boot);
		}
		LoadActivity splash = buildActivity(LoadActivity.class, new Intent()).setup().get();
		// The remark "336699" becomes the opaque colour 0xFF336699.
		assertEquals(0xFF336699, ((ColorDrawable) splash.findViewById(R.id.rl1).getBackground()).getColor());
		ViewGroup.LayoutParams size = splash.mainImageView.getLayoutParams();
		// The width is 80% of the screen, and the height keeps the 600x800 ratio. For example, a
		// 480-pixel screen gives 384 wide and 800*384/600 = 512 high.
		assertEquals((int) (DisplayUtil.getScreenWidth(splash) * 0.8), size.width);
		assertEquals(800 * size.width / 600, size.height);
		// Even after three seconds on the main looper, back is ignored and the splash stays open.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		// the image opens its page (a special here); the returning page closes the splash
		splash.mainImageView.performClick();
		Intent special = next(splash, NorSpecialDetail.class);
		assertEquals("501", special.getStringExtra("sid"));
		// The cancelled result coming back from the opened page is enough to close the splash.
		shadowOf(splash).receiveResult(special, Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
		LoadActivity skipped = buildActivity(LoadActivity.class, new Intent()).setup().get();
		// The skip text closes the splash at once.
		skipped.jumpTextView.performClick();
		assertTrue(skipped.isFinishing());
	}

	@Test
	public void homeTabsMenuAndLinks() throws Exception {
		JSONObject shake = new JSONObject();
		shake.put("url", shop.baseUrl + "hd/anniversary_02/index.html");
		shake.put("title", "摇一摇");
		// An extra nav entry under location "-1" with a shake-page URL. The tabs are read when the
		// home screen starts, so the array is emptied right after startMain.
		shop.data.getJSONObject("navs").getJSONObject("-1").getJSONArray("navs_off").add(shake);
		MainActivity main;
		try {
			main = startMain();
		} finally {
			shop.data.getJSONObject("navs").getJSONObject("-1").getJSONArray("navs_off").clear();
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Six pages, with the added entry at position 2; position 5 is a fixed tab.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("摇一摇", pager.getAdapter().getPageTitle(2));
		assertEquals("美食", pager.getAdapter().getPageTitle(5));
		// That tab opens ShakeActivity instead of showing a page, and within a second the pager is
		// back at 0.
		pager.setCurrentItem(2);
		next(main, com.privomex.shake.ShakeActivity.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, pager.getCurrentItem());

		// the sliding menu: row 0 is home, then the classes of location -2
		main.findViewById(R.id.home_category_img).performClick();
		final ListView menu = (ListView) main.getWindow().getDecorView().findViewById(R.id.categoryListView);
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1);
		// Row 2 is the second class of location -2, because row 0 is home.
		View row = menu.getAdapter().getView(2, null, menu);
		assertEquals("数码", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.performClick();
		Intent category = next(main, com.privomex.gangwanapp.goods.GoodsCategoryActivity.class);
		// The menu sends fromwhere 0, while a floor on today's new sends 1.
		assertEquals(0, category.getIntExtra("fromwhere", -1));
		assertEquals("12", category.getStringExtra("goodsClassId"));
		// The drawer's user centre row opens its screen, and its favourites row opens the login
		// screen here.
		main.getWindow().getDecorView().findViewById(R.id.percenter_tv).performClick();
		next(main, com.privomex.usercenter.UserCenterActivity.class);
		main.getWindow().getDecorView().findViewById(R.id.perfa_ll).performClick();
		next(main, com.privomex.gangwanapp.login.LoginNormalActivity.class);
	}

	/** The home screen once the stand-in's sign-in answer has come (it shows the entry in onResume). */
	private static MainActivity homeWithSignIn() throws Exception {
		// App.isPaused is reset before building, then waited on until it turns true. Only after
		// that do pause and resume run onResume, which shows the entry.
		App.isPaused = false;
		org.robolectric.android.controller.ActivityController<MainActivity> controller = buildActivity(MainActivity.class).setup();
		waitFor(() -> App.isPaused);
		return controller.pause().resume().get();
	}

	@Test
	public void signInEntryFollowsTheCelebrationSettings() throws Exception {
		// celebration_app 1 turns the sign-in entry on; the finally puts 0 back for the check at
		// the end.
		shop.data.getJSONObject("celebration").put("celebration_app", 1);
		try {
			logIn("buyer01", "pass1234");
			MainActivity home = homeWithSignIn();
			TextView signIn = (TextView) home.findViewById(R.id.ssignle);
			assertEquals(View.VISIBLE, signIn.getVisibility());
			assertEquals("签到有礼", signIn.getText().toString());
			// the entry's page: a scan of the desk's sign-in code signs this user in for today
			signIn.performClick();
			// The sign-in page is built from the intent the entry started, so it gets that
			// intent's extras.
			Activity sign = buildActivity(com.privomex.parking.activity.SignleGetCopuponActivity.class,
					next(home, com.privomex.parking.activity.SignleGetCopuponActivity.class)).setup().get();
			sign.findViewById(R.id.imageView21).performClick();
			Intent scan = shadowOf(sign).getNextStartedActivityForResult().intent;
			// The scanner's answer comes back in a "result" extra holding the desk's code.
			shadowOf(sign).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "GW-PARKING-SIGN"));
			// Waits for App.isFirstLaunch to turn true before switching users.
			waitFor(() -> App.isFirstLaunch);
			logOut();
			// seller01 still sees the unsigned label, so the sign-in counted for buyer01 alone;
			// buyer01 then sees the signed one.
			logIn("seller01", "pass5678");
			assertEquals("签到有礼", ((TextView) homeWithSignIn().findViewById(R.id.ssignle)).getText().toString());
			logOut();
			logIn("buyer01", "pass1234");
			assertEquals("已签到", ((TextView) homeWithSignIn().findViewById(R.id.ssignle)).getText().toString());
		} finally {
			shop.data.getJSONObject("celebration").put("celebration_app", 0);
		}
		// With celebration_app back at 0, the entry is hidden as INVISIBLE, not GONE.
		org.robolectric.android.controller.ActivityController<MainActivity> plain = buildActivity(MainActivity.class).setup();
		waitFor(() -> !App.isPaused);
		plain.pause().resume();
		assertEquals(View.INVISIBLE, plain.get().findViewById(R.id.ssignle).getVisibility());
	}

	@Test
	public void adPopupIsShownOnceAndBackClosesItThenAsksTwice() throws Exception {
		JSONObject pop = new JSONObject();
		// An ad of 600x900 whose wap_url_new is a web page.
		pop.put("ImgPath", shop.baseUrl + "img/ab47bc.png");
		pop.put("image_w", 600);
		pop.put("image_h", 900);
		pop.put("wap_url_new", shop.baseUrl + "page/pop.htm");
		shop.data.getJSONArray("adpop").add(pop);
		MainActivity main;
		try {
			main = startMain();
			final View ad = main.findViewById(R.id.all_rl);
			waitFor(() -> ad.getVisibility() == View.VISIBLE);
			// The shown popup is stored under MAIN_ADPOP_KEY together with its image path, and a
			// later start reads that to know the popup was seen.
			String stored = PreferenceManager.getDefaultSharedPreferences(main).getString(MainActivity.MAIN_ADPOP_KEY, "");
			assertTrue(stored, stored.contains("ab47bc.png"));
			// The height scales by 900/600: a width of 400 gives 600.
			assertEquals(900 * main.findViewById(R.id.mainimg).getLayoutParams().width / 600, main.findViewById(R.id.mainimg).getLayoutParams().height);
			// Tapping the image hides the popup and opens its page in WebViewActivity.
			main.findViewById(R.id.mainimg).performClick();
			assertEquals(View.GONE, ad.getVisibility());
			assertEquals(shop.baseUrl + "page/pop.htm", next(main, WebViewActivity.class).getStringExtra("url"));
			// Shown again directly, to check how back is handled.
			main.showAdPopup(pop);
			waitFor(() -> ad.getVisibility() == View.VISIBLE);
			// The first back only hides the popup. The next back asks for a second press with a
			// toast and leaves the screen open.
			main.onBackPressed();
			assertEquals(View.GONE, ad.getVisibility());
			main.onBackPressed();
			assertEquals("再按一次返回键关闭程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());

			// the same popup is not shown again
			MainActivity again = startMain();
			// Two seconds would be enough for the popup to appear; it stays GONE because it is
			// already stored.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			assertEquals(View.GONE, again.findViewById(R.id.all_rl).getVisibility());
		} finally {
			shop.data.getJSONArray("adpop").clear();
		}
	}

	@Test
	public void autoLoginOnConnectivityChangeDropsAnExpiredPassword() throws Exception {
		logIn("buyer01", "pass1234");
		MainActivity main = startMain();
		// The password changes on the server after login, so the stored one no longer signs in.
		shop.accounts.get("buyer01").put("password", "changed99");
		try {
			// The connectivity broadcast starts the automatic login, which runs into the
			// expired-password dialog.
			main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
			AlertDialog dialog = shownDialog();
			assertEquals("检测到你的密码已过期，请重新登录.", shadowOf(dialog).getMessage().toString());
			// The dialog's positive button logs the user out and closes the home screen.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(UserUtil.isLoggedIn(main));
			assertTrue(main.isFinishing());
		} finally {
			shop.accounts.get("buyer01").put("password", "pass1234");
		}
	}

	@Test
	public void heldCartOpensTheReminderAtFiveMinutesLeft() throws Exception {
		logIn("buyer01", "pass1234");
		JSONObject line = new JSONObject();
		line.put("id", shop.nextId());
		line.put("goods_id", "3001");
		line.put("count", 1);
		// Held for four more minutes, which is under the five minutes at which the reminder opens.
		line.put("heldUntil", System.currentTimeMillis() + 4 * 60 * 1000);
		shop.state("buyer01").cart.add(line);
		MainActivity main = startMain();
		// the bottom menu counts the cart and its held time down
		final TextView held = (TextView) main.findViewById(R.id.cart_limittv);
		// The cart's held time shows as a countdown once the view has text.
		waitFor(() -> held.getVisibility() == View.VISIBLE && held.getText().length() > 0);
		assertEquals("1", ((TextView) main.findViewById(R.id.cartnum_tv)).getText().toString());
		main.findViewById(R.id.cart_menu).performClick();
		next(main, com.privomex.cart.ShoppingCartActivity.class);
		main.findViewById(R.id.fa_menu).performClick();
		next(main, com.privomex.gangwanapp.Collect.CollectActivity.class);
		main.findViewById(R.id.gww_service).performClick();
		// The default given is true, so this passes only if the service page was started with
		// "iszoom" set to false.
		assertFalse(next(main, WebViewActivity.class).getBooleanExtra("iszoom", true));

		// checkSpecialEvent starts the reminder from the application, so the application's queue
		// is peeked, not the activity's. The class is matched by its simple name.
		App.getInstance().checkSpecialEvent();
		waitFor(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return started != null && started.getComponent().getClassName().endsWith("HastoCartActivity");
		});
	}

	@Test
	public void todayNewBannerTurnsAgainWhenTheAppComesBack() throws Exception {
		org.robolectric.android.controller.ActivityController<MainActivity> home = buildActivity(MainActivity.class).setup();
		// The banner lives in today's new page, which may not exist right after setup.
		waitFor(() -> home.get().findViewById(R.id.avdVP) != null && settled());
		// ImagesVewPager's first child is the ViewPager that turns.
		final ViewPager banner = (ViewPager) ((ImagesVewPager) home.get().findViewById(R.id.avdVP)).getChildAt(0);
		waitFor(() -> banner.getAdapter() != null && settled());
		// The full leave-and-return cycle, as when the app goes to the background and comes back.
		home.pause().stop().restart().start().resume();
		int shown = banner.getCurrentItem();
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		// Exactly one turn in 15 seconds; a timer that stayed stopped after coming back would give
		// none.
		assertEquals(shown + 1, banner.getCurrentItem());
	}

	@Test
	public void todayNewShowsItsSectionsAndOpensTheirScreens() throws Exception {
		MainActivity main = startMain();
		// Today's new fragment comes from the pager adapter, and its sections are found under its
		// root view.
		final TodayNewFragment today = main.getPagerAdapter().getTodayNewFragment();
		final View root = today.getView();
		final ViewPager sessions = (ViewPager) root.findViewById(R.id.buybytimeVP);
		final ListView floors = (ListView) root.findViewById(R.id.avds_listview);
		final ListView newSell = (ListView) root.findViewById(R.id.newsell_listview);
		final ViewPager recommend = (ViewPager) root.findViewById(R.id.recommend_vp);
		// Waits until all four sections have adapters and the flash sale has both sessions.
		waitFor(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 2 && floors.getAdapter() != null
				&& newSell.getAdapter() != null && recommend.getAdapter() != null);
		assertEquals(2, floors.getAdapter().getCount());
		assertEquals(2, newSell.getAdapter().getCount());
		assertEquals(1, recommend.getAdapter().getCount());
		final ImagesVewPager banner = (ImagesVewPager) root.findViewById(R.id.avdVP);
		final ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
		waitFor(() -> bannerPager.getAdapter() != null);
		// The banner adapter's file list holds the adverts in order; the first one opens special
		// 501's page in WebViewActivity.
		List<? extends com.privomex.gangwanapp.entity.ImagesVPBaseEntity> adverts = ((ImagesVewPager.ImagePagerAdapter) bannerPager.getAdapter()).getFileList();
		assertEquals(2, adverts.size());
		banner.getmClickListener().onImageClick(adverts.get(0));
		assertEquals(shop.baseUrl + "page/special_501.htm", next(main, WebViewActivity.class).getStringExtra("url"));
		// the flash sale: the running session counts down to its end, the next one to its start
		final List<String> tips = new ArrayList<String>();
		waitFor(() -> {
			tips.clear();
			for (int i = 0; i < sessions.getChildCount(); i++) {
				tips.add(((TextView) sessions.getChildAt(i).findViewById(R.id.jiesutip)).getText().toString());
			}
			// the layout's word shows until the countdown has run once
			return tips.size() == 2 && tips.contains("距结束");
		});
		assertTrue(tips.toString(), tips.contains("距结束") && tips.contains("距开始"));
		assertEquals(0, sessions.getCurrentItem());
		// The grid of session 0. Its first goods is 3001 when the first page shows the running
		// session's tip, otherwise 3002, as the assertion picks from the tips.
		GridView sessionGoods = (GridView) sessions.getChildAt(0).findViewById(R.id.tngridview);
		sessionGoods.performItemClick(sessionGoods.getAdapter().getView(0, null, sessionGoods), 0, 0);
		Intent seckill = next(main, com.privomex.gangwanapp.todaynew.GoodsDetailActivity.class);
		assertEquals(tips.get(0).equals("距结束") ? 3001L : 3002L, seckill.getLongExtra("goodid", 0));
		waitFor(() -> recommend.getChildCount() > 0);
		GridView recommended = (GridView) recommend.getChildAt(0).findViewById(R.id.recgridview);
		assertEquals(2, recommended.getAdapter().getCount());
		recommended.performItemClick(recommended.getAdapter().getView(1, null, recommended), 1, 1);
		// Here the goods id is a string extra, unlike the long one sent from the flash sale.
		assertEquals("3002", next(main, com.privomex.gangwanapp.todaynew.GoodsDetailActivity.class).getStringExtra("goodid"));
		ListView lastChance = (ListView) root.findViewById(R.id.lastchance_listview);
		ListView past = (ListView) root.findViewById(R.id.reviewpass_listview);
		waitFor(() -> lastChance.getAdapter() != null && past.getAdapter() != null);
		// the time left of 30 and 72 hours, less the moments since the answer: the hourly countdown has not run yet
		Thread.sleep(200);
		// Less a moment, 30 hours floors to 1 day 5 hours and 72 hours to 2 days 23 hours.
		assertEquals("剩1天5小时", text(newSell.getAdapter().getView(0, null, newSell), R.id.limittiem_tv));
		assertEquals("剩2天23小时", text(lastChance.getAdapter().getView(0, null, lastChance), R.id.limittiem_tv));
		View pastRow = past.getAdapter().getView(0, null, past);
		assertEquals("数码节", ((TextView) pastRow.findViewById(R.id.special_name)).getText().toString());
		// A past special shows a reminder prompt in place of its time left.
		assertEquals("开售提醒我", ((TextView) pastRow.findViewById(R.id.limittiem_tv)).getText().toString());
		lastChance.performItemClick(lastChance.getAdapter().getView(0, null, lastChance), 0, 0);
		assertEquals("504", next(main, NorSpecialDetail.class).getStringExtra("sid"));

		// pull-to-refresh rebuilds a section whose answer changed
		JSONObject added = (JSONObject) shop.data.getJSONArray("floors").getJSONObject(1).clone();
		added.put("id", 3);
		added.put("gf_name", "零食馆");
		shop.data.getJSONArray("floors").add(added);
		try {
			pull((PullToRefreshBase<?>) root.findViewById(R.id.scrollview_today_new), true);
			waitFor(() -> floors.getAdapter().getCount() == 3);
		} finally {
			// Removing it from the server does not touch the list already shown, so floor 1 below
			// is unchanged.
			shop.data.getJSONArray("floors").remove(added);
		}

		floors.performItemClick(floors.getAdapter().getView(1, null, floors), 1, 1);
		Intent floor = next(main, com.privomex.gangwanapp.goods.GoodsCategoryActivity.class);
		// A floor sends fromwhere 1, its name as title_emu, and its class id.
		assertEquals(1, floor.getIntExtra("fromwhere", -1));
		assertEquals("数码馆", floor.getStringExtra("title_emu"));
		assertEquals("2", floor.getStringExtra("goodsClassId"));
		newSell.performItemClick(newSell.getAdapter().getView(0, null, newSell), 0, 0);
		assertEquals("501", next(main, NorSpecialDetail.class).getStringExtra("sid"));
		// The second new-sell special is of another kind and opens TGSpecialDetail.
		newSell.performItemClick(newSell.getAdapter().getView(1, null, newSell), 1, 1);
		assertEquals("503", next(main, com.privomex.gangwanapp.todaynew.TGSpecialDetail.class).getStringExtra("sid"));
		root.findViewById(R.id.more).performClick();
		next(main, SelectChangeActivity.class);
	}

	@Test
	public void moreServicesOpensBillsAfterLoginAndParking() throws Exception {
		// The chooser is built only once, and the pay button's target changes with logIn: the
		// login screen before, SelectTypeActivity after.
		SelectChangeActivity chooser = buildActivity(SelectChangeActivity.class, new Intent()).setup().get();
		// Paying for parking needs no login.
		chooser.findViewById(R.id.parking3_paycar_img).performClick();
		next(chooser, com.privomex.parking.activity.ParkingMainActivity.class);
		chooser.findViewById(R.id.parking3_pay_img).performClick();
		next(chooser, com.privomex.gangwanapp.login.LoginNormalActivity.class);
		logIn("buyer01", "pass1234");
		chooser.findViewById(R.id.parking3_pay_img).performClick();
		next(chooser, com.privomex.gangwanapp.water.SelectTypeActivity.class);
	}

	@Test
	public void comingSoonReminderIsSetAndCancelledOnTheServer() throws Exception {
		logIn("buyer01", "pass1234");
		MainActivity main = startMain();
		// comingSoonFragment is read from MainPagerAdapter; the coming-soon tab is the pager's
		// page 1.
		final ListView list = (ListView) ((MainPagerAdapter) main.getPagerAdapter()).comingSoonFragment.getView().findViewById(R.id.reviewpass_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春季新品预告", ((TextView) row.findViewById(R.id.special_name)).getText().toString());
		TextView reminder = (TextView) row.findViewById(R.id.limittiem_tv);
		reminder.performClick();
		// The positive button sets the reminder: the label changes and the server records 505 in
		// notices.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已设置提醒".equals(reminder.getText().toString()));
		assertTrue(noticeSet("505"));
		reminder.performClick();
		// When the reminder is set, the dialog's negative button cancels it on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !noticeSet("505"));

		// the pager lets the tab's page go and builds it again: the new page lists the specials too
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Turning two pages away lets the pager drop page 1. Turning back builds a new page with a
		// new ListView, which must load its own list.
		pager.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		pager.setCurrentItem(1, false);
		final ListView again = (ListView) ((MainPagerAdapter) main.getPagerAdapter()).comingSoonFragment.getView().findViewById(R.id.reviewpass_listview);
		assertFalse(again == list);
		waitFor(() -> settled() && again.getAdapter() != null && again.getAdapter().getCount() == 1);

		// a second special, whose reminder is set: a row that showed the unset one's bell, reused for it, looks as its own row
		JSONObject second = (JSONObject) shop.special("505").clone();
		// A clone of 505 as 506, with its reminder already set in notices.
		second.put("id", 506);
		second.put("name", "夏季新品预告");
		shop.data.getJSONArray("specials").add(second);
		shop.state("buyer01").notices.put("506", "");
		try {
			pager.setCurrentItem(3, false);
			ShadowLooper.idleMainLooper();
			pager.setCurrentItem(1, false);
			final ListView both = (ListView) ((MainPagerAdapter) main.getPagerAdapter()).comingSoonFragment.getView().findViewById(R.id.reviewpass_listview);
			waitFor(() -> settled() && both.getAdapter() != null && both.getAdapter().getCount() == 2);
			View unset = both.getAdapter().getView(0, null, both);
			// The unset row shows the bell as its left drawable.
			assertNotNull(((TextView) unset.findViewById(R.id.limittiem_tv)).getCompoundDrawables()[0]);
			// Reused for 506, the row must drop the bell and show the same text as a fresh row for
			// position 1.
			TextView set = (TextView) both.getAdapter().getView(1, unset, both).findViewById(R.id.limittiem_tv);
			assertEquals(null, set.getCompoundDrawables()[0]);
			assertEquals(text(both.getAdapter().getView(1, null, both), R.id.limittiem_tv), set.getText().toString());
		} finally {
			// Both are removed, so the coming-soon list holds only 505 again.
			shop.data.getJSONArray("specials").remove(second);
			shop.state("buyer01").notices.remove("506");
		}
	}

	@Test
	public void answersThatComeAfterTheHomeScreenIsLeftAreDropped() throws Exception {
		// once the network stays away (the calls fail), once it comes back (the answers come)
		for (boolean online : new boolean[]{false, true}) {
			// Built without visible, so the pages have not started their loads yet.
			ActivityController<MainActivity> home = buildActivity(MainActivity.class).create().start().postCreate(null).resume();
			final ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewPager);
			// the tabs' answer comes, then the network goes before the screen shows: the pages' first loads fail
			while (App.getOkHttpClient().getDispatcher().getRunningCallCount() > 0) {
				Thread.sleep(20);
			}
			shop.stop();
			// Tracks whether the server is still stopped, so the finally starts it again only in
			// that case.
			boolean down = true;
			try {
				home.visible().topActivityResumed(true);
				waitFor(() -> settled() && pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
				// Turning to page 3 lets the coming-soon page go.
				pager.setCurrentItem(3, false);
				ShadowLooper.idleMainLooper();
				if (online) {
					// In the online pass a new server is started before the user comes back, so
					// the loads that follow get answers.
					shop = ShopServer.start();
					down = false;
				}
				// the user comes back to the app (the bottom menu counts the cart), turns to the coming-soon tab (the pager
				// builds it and today's new beside it again, and both load) and leaves before the answers are handled
				home.pause().stop().restart().start().resume();
				pager.setCurrentItem(1, false);
				ListView list = (ListView) ((MainPagerAdapter) home.get().getPagerAdapter()).comingSoonFragment.getView().findViewById(R.id.reviewpass_listview);
				// the answers wait on the main thread, which runs them once the screen is gone
				while (App.getOkHttpClient().getDispatcher().getRunningCallCount() > 0) {
					Thread.sleep(20);
				}
				home.pause().stop().destroy();
				ShadowLooper.idleMainLooper();
				// The late answer must not give the old list an adapter.
				assertEquals(null, list.getAdapter());
			} finally {
				if (down) {
					shop = ShopServer.start();
				}
			}
		}
	}

	/**
	 * A set reminder is a key, the special's id, in buyer01's server notices.
	 */
	private static boolean noticeSet(String id) {
		return shop.state("buyer01").notices.containsKey(id);
	}

	@Test
	public void webPagesOpenTheirNativeScreensOrThePageWithItsTitle() throws Exception {
		Activity host = buildActivity(Activity.class).setup().get();
		// A group page opens TGSpecialDetail with its special id, with or without from=app.
		WebViewActivity.openUrl(shop.baseUrl + "hd/specialSelling/groupPage.html?specialID=503&from=app", host);
		assertEquals("503", next(host, com.privomex.gangwanapp.todaynew.TGSpecialDetail.class).getStringExtra("sid"));
		WebViewActivity.openUrl(shop.baseUrl + "hd/specialSelling/groupPage.html?specialID=503", host);
		assertEquals("503", next(host, com.privomex.gangwanapp.todaynew.TGSpecialDetail.class).getStringExtra("sid"));
		// The good parameter becomes the goodid extra, as a string.
		WebViewActivity.openUrl(shop.baseUrl + "hd/specialSelling/goodsDetail.html?vs=1&good=3002", host);
		assertEquals("3002", next(host, com.privomex.gangwanapp.todaynew.GoodsDetailActivity.class).getStringExtra("goodid"));
		WebViewActivity.openUrl(shop.baseUrl + "hd/specialSelling/couponCenter.html", host);
		next(host, com.privomex.coupon.MainYHQActivity.class);
		// A notice stays in the web screen, with "&type=app" appended to its URL and a fixed
		// title.
		WebViewActivity.openUrl(shop.baseUrl + "hd/specialSelling/notice.html?id=1", host);
		Intent notice = next(host, WebViewActivity.class);
		assertEquals(shop.baseUrl + "hd/specialSelling/notice.html?id=1&type=app", notice.getStringExtra("url"));
		assertEquals("公告", notice.getStringExtra("title"));
		// A plain page is started for result with request code 6.
		WebViewActivity.openUrl(shop.baseUrl + "page/a.htm", host);
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(6, forResult.requestCode);
		Intent page = forResult.intent;
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

		WebViewActivity web = buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("活动详情", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		// webView is a static field, so it holds the last WebViewActivity's view.
		assertEquals(shop.baseUrl + "page/a.htm", shadowOf(WebViewActivity.webView).getLastLoadedUrl());
		// a link followed in the page (the host has no web engine: its history is given)
		shadowOf(WebViewActivity.webView).pushEntryToHistory(shop.baseUrl + "page/a.htm");
		shadowOf(WebViewActivity.webView).pushEntryToHistory(shop.baseUrl + "page/b.htm");
		// With two history entries, the first back goes back one page; the second, with no page
		// left to go back to, closes the screen.
		web.onBackPressed();
		assertFalse(web.isFinishing());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void backOnAWebPageWalksItsOwnHistoryAfterAPageItOpenedCloses() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", shop.baseUrl + "page/a.htm");
		ActivityController<WebViewActivity> first = buildActivity(WebViewActivity.class, page).setup();
		// The history is given to the first screen's web view before the second screen is built,
		// since the static field then moves to the second screen.
		shadowOf(WebViewActivity.webView).pushEntryToHistory(shop.baseUrl + "page/a.htm");
		shadowOf(WebViewActivity.webView).pushEntryToHistory(shop.baseUrl + "page/b.htm");
		// the page opens another web screen, which the user closes
		first.pause();
		ActivityController<WebViewActivity> second = buildActivity(WebViewActivity.class, new Intent(page)).setup();
		second.pause();
		// The second screen is destroyed after the first resumes. The back must then walk the
		// first screen's own history instead of finishing.
		first.resume();
		second.stop().destroy();
		first.get().onBackPressed();
		assertFalse(first.get().isFinishing());
	}

	@Test
	public void imageViewersPageThroughTheImagesAndClose() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesViewerActivity.class);
		intent.putStringArrayListExtra("image_urls", new ArrayList<String>(Arrays.asList(
				shop.baseUrl + "img/111111.png", shop.baseUrl + "img/222222.png", shop.baseUrl + "img/333333.png")));
		// Index 1 of the 3 URLs.
		intent.putExtra("image_index", 1);
		ImagesViewerActivity viewer = buildActivity(ImagesViewerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		TextView indicator = (TextView) viewer.findViewById(R.id.indicator);
		// The pager starts at 151, and 151 % 3 = 1 is the given index, so positions map to images
		// modulo 3. Then 152 % 3 = 2 is the third image, hence the indicator's leading "3".
		assertEquals(151, pager.getCurrentItem());
		pager.setCurrentItem(152);
		assertTrue(indicator.getText().toString(), indicator.getText().toString().startsWith("3"));

		Intent single = new Intent(RuntimeEnvironment.getApplication(), SingleImageActivity.class);
		single.putExtra("path", shop.baseUrl + "img/444444.png");
		single.putExtra("isjifen", "1");
		final SingleImageActivity image = buildActivity(SingleImageActivity.class, single).setup().get();
		// The image has loaded once the loading view is gone; three seconds later the screen
		// closes itself.
		waitFor(() -> image.findViewById(R.id.loading).getVisibility() == View.GONE);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(image.isFinishing());
	}

	/** The dialog shown on this screen (a home screen's own update timer may show one on another). */
	private static AlertDialog dialogOf(Activity owner) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.content.Context context = dialog.getContext();
			// A dialog's context may wrap the activity, so wrappers are unwrapped until an
			// Activity or a non-wrapper is reached.
			while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
				context = ((android.content.ContextWrapper) context).getBaseContext();
			}
			if (context == owner && dialog instanceof AlertDialog && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		// Fails when the owner shows no AlertDialog.
		throw new AssertionError("no dialog on " + owner);
	}

	@Test
	public void updateCheckOffersAHigherVersionAndDownloadsIt() throws Exception {
		Activity host = buildActivity(Activity.class).setup().get();
		// the same version: no offer
		new UpdateCheckTask(host).run();
		ShadowLooper.idleMainLooper();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// A higher, forced version of size "64"; the downloaded file is expected to be 64 * 1024
		// bytes.
		shop.data.getJSONObject("appVersion").put("apkVersionCode", "43");
		shop.data.getJSONObject("appVersion").put("apkVersionName", "3.0.30");
		shop.data.getJSONObject("appVersion").put("force_update", 1);
		shop.data.getJSONObject("appVersion").put("apkSize", "64");
		try {
			new UpdateCheckTask(host).run();
			ShadowLooper.idleMainLooper();
			AlertDialog offer = dialogOf(host);
			assertTrue(shadowOf(offer).getMessage().toString().contains("版本号：3.0.30"));
			// On a forced update, the negative button closes the host.
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(host.isFinishing());

			Activity other = buildActivity(Activity.class).setup().get();
			new UpdateCheckTask(other).run();
			ShadowLooper.idleMainLooper();
			// The positive button downloads to gwwg/app.apk on external storage, and the install
			// intent appears on the application's queue once the download is done.
			dialogOf(other).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final File apk = new File(Environment.getExternalStorageDirectory(), "gwwg/app.apk");
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			assertEquals(64 * 1024, apk.length());
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The install intent views the downloaded file by its path.
			assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		} finally {
			// Puts the version code and the force flag back for other tests.
			shop.data.getJSONObject("appVersion").put("apkVersionCode", "42");
			shop.data.getJSONObject("appVersion").put("force_update", 0);
		}
	}
}
