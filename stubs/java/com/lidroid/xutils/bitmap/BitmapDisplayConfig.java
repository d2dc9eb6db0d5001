// Stand-in for xUtils 2's BitmapDisplayConfig: per-display decode settings (bitmap config, largest size).
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Unlike xUtils, it holds no loading or failure drawables and no animation.
 */
public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig;
	private BitmapSize bitmapMaxSize;

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}
}
