/*
 * Holds the application context and the API key from the manifest meta-data for the whole process.
 * init must run before getContext returns anything but null and before getApiKey returns the
 * manifest value.
 */
package com.jalbemex.frm.map;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 地图组件入口: 保存应用上下文和API key.
 */
public class XunluMap {

	/**
	 * AndroidManifest中application的meta-data名, 值为地图服务的API key.
	 */
	public static final String META_API_KEY = "com.jalbemex.map.API_KEY";

	private static XunluMap instance;

	private static Context context;

	private String apiKey = "";

	public static synchronized XunluMap getInstance() {
		if (instance == null) {
			instance = new XunluMap();
		}
		return instance;
	}

	public void init(Context ctx) {
		// Keeps the application context rather than the caller's, since it lives in a static field
		// for the life of the process.
		context = ctx.getApplicationContext();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.getString(META_API_KEY) != null) {
				apiKey = ai.metaData.getString(META_API_KEY);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getApiKey() {
		return apiKey;
	}

	public static Context getContext() {
		return context;
	}
}
