/*
 * Tracks the foreground activity through LIFECYCLE_CALLBACKS, which do nothing until the
 * application registers them, and wraps PackageManager lookups for installed packages and this
 * app's version name. The tracked activity is one static field, set on create and resume and
 * cleared on destroy.
 */
package com.privomex.gangwanapp.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 当前前台Activity（由App注册的ActivityLifecycleCallbacks记录）和应用包信息
 */
public class ActivityUtil {
	/**
	 * Held as a strong reference until that same activity is destroyed; null before any activity
	 * is created and after the current one is destroyed.
	 */
	private static Activity currentActivity;

	public static final Application.ActivityLifecycleCallbacks LIFECYCLE_CALLBACKS = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			currentActivity = activity;
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			currentActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// It only clears when the destroyed activity is still the current one, so destroying a
			// background activity does not wipe the foreground reference.
			if (currentActivity == activity)
				currentActivity = null;
		}
	};

	/**
	 * Can return null, and can return an activity that has since been paused or stopped, because
	 * those callbacks leave the field as it is.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return isAppInstalled(context, packageName);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the app's own package cannot be found.
			return "";
		}
	}
}
