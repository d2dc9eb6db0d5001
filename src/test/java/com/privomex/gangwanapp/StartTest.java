/*
 * Launches MainActivity and checks that it starts LoadActivity as a splash, which finishes within
 * three seconds of main-looper time. It then waits for the home pager to hold five tabs and checks
 * their titles. Finally it draws the main window into target/start.png. Native graphics mode makes
 * drawing the decor view produce real pixels.
 */
package com.privomex.gangwanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start: the launcher with its splash, then the home tabs from the stand-in; writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ShopTestBase {
	@Test
	public void launcherShowsSplashThenHomeTabs() throws Exception {
		ActivityController<MainActivity> controller = buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		// Robolectric does not start the splash by itself, so the intent the launcher asked for is
		// taken from its shadow and built by hand.
		Intent splashIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoadActivity.class.getName(), splashIntent.getComponent().getClassName());
		Activity splash = buildActivity(LoadActivity.class, splashIntent).setup().get();
		// Advancing the main looper's clock by three seconds runs the splash's delayed work; the
		// finish check below holds only if that delay fits inside three seconds.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());

		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The pager's adapter arrives later, so waitFor idles the looper until it is set and has
		// five pages; the page at index 3 is not checked.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		assertEquals("今日上新", pager.getAdapter().getPageTitle(0));
		assertEquals("即将上线", pager.getAdapter().getPageTitle(1));
		assertEquals("女装", pager.getAdapter().getPageTitle(2));
		assertEquals("美食", pager.getAdapter().getPageTitle(4));

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; a width or height of zero would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist or the stream fails to open.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Top activity: " + main.getClass().getName() + " (screen: " + png.getPath() + ")");
	}
}
