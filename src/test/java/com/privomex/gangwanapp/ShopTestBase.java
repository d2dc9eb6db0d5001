package com.privomex.gangwanapp;

import android.os.Looper;
import android.widget.EditText;

import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.util.UserUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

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

	/** Logs in through the login screen, as a user would; the app's cookies then carry the stand-in's session. */
	public static void logIn(String username, String password) throws Exception {
		final LoginNormalActivity login = Robolectric.buildActivity(LoginNormalActivity.class).setup().get();
		((EditText) login.findViewById(R.id.longin_phone)).setText(username);
		((EditText) login.findViewById(R.id.longin_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> UserUtil.isLoggedIn(login));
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
}
