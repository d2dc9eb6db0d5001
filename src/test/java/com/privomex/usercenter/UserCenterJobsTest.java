/*
 * Drives UserCenterActivity under Robolectric against the shop server in `shop`: member info and
 * order counts loaded after login, where each tile leads, and how the centre behaves when the
 * server has dropped the session. Clicks and dialogs go through the `click`, `dialog` and
 * `confirm` helpers of LoginJobsTest, and started screens are read back from the activity's
 * shadow. The second test changes server sessions and buyer01's password, and restores the
 * password in a finally block because the accounts are shared with other tests.
 */
package com.privomex.usercenter;

import static com.privomex.gangwanapp.login.LoginJobsTest.click;
import static com.privomex.gangwanapp.login.LoginJobsTest.confirm;
import static com.privomex.gangwanapp.login.LoginJobsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privomex.accountandsafe.AccountAndSafeActivity;
import com.privomex.gangwanapp.Collect.CollectActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.order.MyOrderListActivity;
import com.privomex.setting.FeedbackActivity;
import com.privomex.setting.PersonInfoActivity;
import com.privomex.setting.SettingActivity;
import com.privomex.shake.MyGiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;

/** The user centre: member info and order counts from the stand-in, its tiles, and its auto-login. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest extends ShopTestBase {
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void memberInfoAndOrderCountsThenEachTileOpensItsScreen() throws Exception {
		logIn("buyer01", "pass1234");
		final UserCenterActivity centre = buildActivity(UserCenterActivity.class).setup().get();
		// Waits for the member level ("gold card member") and a to-receive count of 1, the two
		// values the centre fills in after its requests return.
		waitFor(() -> "金卡会员".equals(text(centre, R.id.huiyuan_tv)) && "1".equals(text(centre, R.id.torecieve_tv)));
		assertEquals("小明", text(centre, R.id.user_name_tv));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.torecieve_tv).getVisibility());
		// The to-pay count is INVISIBLE, hidden but keeping its place in the layout.
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.topaynum_tv).getVisibility());
		// With a user logged in, the login/register row is GONE.
		assertEquals(View.GONE, centre.findViewById(R.id.login_regi_ll).getVisibility());

		// Each row pairs a view id with the activity class that clicking it must start.
		Object[][] tiles = {
				{R.id.safe_rl, AccountAndSafeActivity.class}, {R.id.head_portrait_pic, PersonInfoActivity.class},
				{R.id.setting_btn, SettingActivity.class}, {R.id.pocket_rl, PropertyActivity.class},
				{R.id.collect_rl, CollectActivity.class}, {R.id.feedback_rl, FeedbackActivity.class},
		};
		for (Object[] tile : tiles) {
			click(centre, (Integer) tile[0]);
			assertEquals(((Class<?>) tile[1]).getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		click(centre, R.id.mygift_rl);
		// The gift tile passes 1 under MyGiftActivity.fromExtraKey; 0 here would mean the extra
		// was missing.
		assertEquals(1, shadowOf(centre).getNextStartedActivity().getIntExtra(MyGiftActivity.fromExtraKey, 0));
		// Each row holds a view id, the expected "type" extra and the expected "model" extra,
		// where null means the extra is not set.
		Object[][] orderTiles = {{R.id.topay_rl1, "ordersumbit", null}, {R.id.torecieve_rl1, "ordershipping", null},
				{R.id.all_rl1, "all", null}, {R.id.my_group_rl, "all", "vgroup"}, {R.id.my_zt_rl, "all", "spick"}};
		ShadowActivity.IntentForResult orders = null;
		for (Object[] tile : orderTiles) {
			click(centre, (Integer) tile[0]);
			orders = shadowOf(centre).getNextStartedActivityForResult();
			assertEquals(MyOrderListActivity.class.getName(), orders.intent.getComponent().getClassName());
			// Every order tile starts the list for a result with request code 2.
			assertEquals(2, orders.requestCode);
			assertEquals(tile[1], orders.intent.getStringExtra("type"));
			assertEquals(tile[2], orders.intent.getStringExtra("model"));
		}
		// "go shopping" from the order list closes the user centre
		shadowOf(centre).receiveResult(orders.intent, 5, null);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void whenTheServerSaysLoggedOutTheCentreLogsInAgainOrAsksForTheExpiredPassword() throws Exception {
		logIn("buyer01", "pass1234");
		// Dropping the user from every session makes the server treat the app's saved session as
		// logged out.
		for (ShopServer.Session session : shop.sessions.values()) {
			session.user = null;
		}
		final UserCenterActivity centre = buildActivity(UserCenterActivity.class).setup().get();
		waitFor(() -> "金卡会员".equals(text(centre, R.id.huiyuan_tv)) && "1".equals(text(centre, R.id.torecieve_tv)));
		// The centre still loads its data, and some session has a user again, so it logged in once
		// more on its own.
		assertTrue(shop.sessions.values().stream().anyMatch(s -> s.user != null));
		assertTrue(UserUtil.isLoggedIn(centre));
		// The saved password stays as before after the automatic login.
		assertEquals("pass1234", UserUtil.getPassword(centre));

		for (ShopServer.Session session : shop.sessions.values()) {
			session.user = null;
		}
		JSONObject account = shop.accounts.get("buyer01");
		// Changing the server password makes the saved one fail, which is the case the centre
		// reports as an expired password.
		account.put("password", "changed1");
		try {
			final UserCenterActivity again = buildActivity(UserCenterActivity.class).setup().get();
			waitFor(() -> dialog() != null);
			assertEquals("检测到你的密码已过期，请手动登录.", dialog());
			// Confirming the dialog leaves the app logged out, with the login/register row shown
			// again.
			confirm();
			assertFalse(UserUtil.isLoggedIn(again));
			assertEquals(View.VISIBLE, again.findViewById(R.id.login_regi_ll).getVisibility());
		} finally {
			account.put("password", "pass1234");
		}
	}
}
