package com.privomex.gangwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.setting.SettingActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** Runs the shop server stand-in for a test class; the app's server settings point at it. */
public abstract class ShopTestBase {
	protected static ShopServer shop;

	@BeforeClass
	public static void startShop() throws Exception {
		shop = ShopServer.start();
	}

	@AfterClass
	public static void stopShop() {
		shop.stop();
	}

	/** The screens the running test has opened. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Builds a screen as Robolectric does; the end of the test closes it. */
	public static <T extends Activity> ActivityController<T> buildActivity(Class<T> type) {
		return buildActivity(type, null);
	}

	public static <T extends Activity> ActivityController<T> buildActivity(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		opened.add(screen);
		return screen;
	}

	/**
	 * Nothing that a test starts runs on in the next one: as a user leaves the app once it has loaded, the calls
	 * still under way are answered first, then each screen the test opened ends its life cycle (it stops its timers,
	 * its window goes).
	 */
	@After
	public void closeScreens() throws Exception {
		waitFor(ShopTestBase::settled);
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).close();
		}
		opened.clear();
	}

	/** Closes the screen as a user leaving it, then checks over a second that its countdown no longer moves. */
	public static void assertCountdownStopsWhenClosed(ActivityController<?> screen, TextView countdown) throws Exception {
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		String left = countdown.getText().toString();
		Thread.sleep(1200);
		ShadowLooper.idleMainLooper();
		assertEquals(left, countdown.getText().toString());
	}

	/** Logs in through the login screen, as a user would; the app's cookies then carry the stand-in's session. */
	public static void logIn(String username, String password) throws Exception {
		final LoginNormalActivity login = buildActivity(LoginNormalActivity.class).setup().get();
		((EditText) login.findViewById(R.id.longin_phone)).setText(username);
		((EditText) login.findViewById(R.id.longin_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> UserUtil.isLoggedIn(login));
	}

	/** Logs out through the settings screen, as a user would. */
	public static void logOut() throws Exception {
		final SettingActivity setting = buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.log_out_tv).performClick();
		waitFor(setting::isFinishing);
	}

	/** The app has no call under way and nothing left to run on the main thread: the screens have loaded. */
	public static boolean settled() {
		return App.getOkHttpClient().getDispatcher().getRunningCallCount() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Runs the main looper until the condition holds (answers from the stand-in arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	protected static int count(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		return rows.getAdapter() == null ? -1 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	protected static View row(PullToRefreshListView list, int position) {
		ListView rows = list.getRefreshableView();
		return rows.getAdapter().getView(position + rows.getHeaderViewsCount(), null, rows);
	}

	/** A finger drags the list, grid or page down from its top, or up from its end, and lets go. */
	protected static void pull(PullToRefreshBase<? extends View> list, boolean down) {
		View rows = list.getRefreshableView();
		for (int i = 0; i < 100 && rows.canScrollVertically(down ? -1 : 1); i++) {
			if (rows instanceof AbsListView) {
				((AbsListView) rows).scrollListBy(down ? -list.getHeight() : list.getHeight());
			} else {
				rows.scrollBy(0, down ? -list.getHeight() : list.getHeight());
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		float x = list.getWidth() / 2f;
		float from = down ? 10 : list.getHeight() - 10;
		float step = (down ? 1 : -1) * list.getHeight() / 10f;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
	}

	/** A list's own adapter, under any header/footer wrapper. */
	protected static Adapter adapter(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static int count(ListView list) {
		return adapter(list) == null ? -1 : adapter(list).getCount();
	}

	protected static View row(ListView list, int position) {
		return adapter(list).getView(position, null, list);
	}

	/** The newest alert dialog on screen that is not a loading dialog, null when none is. */
	protected static AlertDialog dialogOnScreen() {
		AlertDialog shown = null;
		for (Dialog each : ShadowDialog.getShownDialogs()) {
			if (each instanceof AlertDialog && !(each instanceof ProgressDialog) && each.isShowing()) {
				shown = (AlertDialog) each;
			}
		}
		return shown;
	}

	/** The newest alert dialog on screen that is not a loading dialog, once one shows. */
	protected static AlertDialog shownDialog() throws Exception {
		waitFor(() -> dialogOnScreen() != null);
		return dialogOnScreen();
	}

	/** The dialog shows its button with its word, and pressing it closes the dialog. */
	protected static void pressDialogButton(AlertDialog shown) {
		Button button = shown.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("确定", button.getText().toString());
		button.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
	}

	protected static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
