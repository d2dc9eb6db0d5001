/*
 * Lazily builds one Volley ImageLoader on RequestHelper's queue, backed by an in-memory LRU bitmap
 * cache, and routes every loadImage call through it.
 */
package com.privomex.gangwanapp.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片加载（RequestHelper的请求队列）加内存缓存
 */
public class ImageCacheHelper {
	private static ImageLoader imageLoader;

	private static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
					(int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			imageLoader = new ImageLoader(RequestHelper.requestQueue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
		return getImageLoader().get(url, listener);
	}
}
