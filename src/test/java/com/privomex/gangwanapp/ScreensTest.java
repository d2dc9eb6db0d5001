/*
 * Opens every activity the app's manifest lists and fails if any of their setups throws a layout
 * inflation error or a missing-resource error anywhere in its cause chain. All such failures are
 * gathered and reported together in one assertion message.
 */
package com.privomex.gangwanapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every screen of the manifest opens without an inflation or missing-resource error. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ShopTestBase {
	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenInflates() throws Exception {
		// The GET_ACTIVITIES flag is what fills the activities array; without it the array is
		// null.
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failures = new ArrayList<String>();
		for (ActivityInfo screen : screens) {
			try {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.name);
				buildActivity(type, new Intent()).setup();
			} catch (Throwable e) {
				// Walks the cause chain until it reaches null. Any other throwable is swallowed,
				// so a screen that fails for another reason still passes. Only the first matching
				// cause is recorded for each screen.
				for (Throwable cause = e; cause != null; cause = cause.getCause()) {
					if (cause instanceof InflateException || cause instanceof Resources.NotFoundException) {
						failures.add(screen.name + ": " + cause);
						break;
					}
				}
			}
		}
		// The message names every failing screen at once rather than stopping at the first one.
		assertTrue(failures.toString(), failures.isEmpty());
	}
}
