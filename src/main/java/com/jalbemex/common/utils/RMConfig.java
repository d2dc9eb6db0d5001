/*
 * Lazily created singleton; getInstance is synchronized so threads share one instance. Density
 * comes from system resources, not a view's context.
 */
package com.jalbemex.common.utils;

import android.content.res.Resources;

/**
 * 地图组件配置
 */
public class RMConfig {

	/**
	 * 设备MAC地址, 12个十六进制字符; 未知时为"".
	 */
	public static String mac = "";

	private static RMConfig instance;

	public static synchronized RMConfig getInstance() {
		if (instance == null) {
			instance = new RMConfig();
		}
		return instance;
	}

	/**
	 * 屏幕密度
	 */
	public float getDensity() {
		return Resources.getSystem().getDisplayMetrics().density;
	}
}
