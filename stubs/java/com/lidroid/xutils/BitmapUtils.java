// Stand-in for xUtils 2's BitmapUtils: display(view, url) loads through universal-image-loader and hands the bitmap to a BitmapLoadCallBack.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	/** The uri last asked for each view, so that a late answer for a recycled view is dropped. */
	private static final Map<View, String> pending = new WeakHashMap<View, String>();

	private final Context context;
	private final String diskCachePath;
	private int threadPoolSize = 3;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;
	private boolean autoRotation;

	public BitmapUtils(Context context) {
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskCachePath = diskCachePath;
	}

	public BitmapUtils configThreadPoolSize(int size) {
		threadPoolSize = size;
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config,
			BitmapLoadCallBack<T> callBack) {
		if (container == null)
			return;
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		final BitmapDisplayConfig cfg = config != null ? config : new BitmapDisplayConfig();
		Drawable loading = drawable(loadingImage);
		if (loading != null) {
			if (container instanceof ImageView)
				((ImageView) container).setImageDrawable(loading);
			else
				container.setBackground(loading);
		}
		cb.onLoadStarted(container, uri, cfg);
		if (TextUtils.isEmpty(uri)) {
			pending.remove(container);
			cb.onLoadFailed(container, uri, drawable(loadFailedImage));
			return;
		}
		pending.put(container, uri);
		ImageLoader loader = ImageLoader.getInstance();
		// The first display call configures the process-wide ImageLoader, so the thread pool size
		// and disk cache path of any later BitmapUtils are ignored here, unlike xUtils, where each
		// disk cache path keeps its own settings.
		if (!loader.isInited()) {
			ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(context).threadPoolSize(threadPoolSize);
			if (diskCachePath != null)
				b.diskCache(new UnlimitedDiskCache(new File(diskCachePath)));
			loader.init(b.build());
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(memoryCacheEnabled).cacheOnDisk(diskCacheEnabled)
				.bitmapConfig(cfg.getBitmapConfig() != null ? cfg.getBitmapConfig() : bitmapConfig)
				.considerExifParams(autoRotation)
				.handler(new Handler(Looper.getMainLooper())).build();
		ImageSize size = cfg.getBitmapMaxSize() == null ? null
				: new ImageSize(cfg.getBitmapMaxSize().getWidth(), cfg.getBitmapMaxSize().getHeight());
		// started stays false only while loadImage is running, so an answer given during that call
		// is reported as MEMORY_CACHE and later ones as URI; DISK_CACHE, which xUtils reports for
		// disk hits, never occurs here.
		final boolean[] started = { false };
		loader.loadImage(uri, size, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (!uri.equals(pending.get(container)))
					return;
				pending.remove(container);
				if (bitmap == null)
					cb.onLoadFailed(container, uri, drawable(loadFailedImage));
				else
					cb.onLoadCompleted(container, uri, bitmap, cfg,
							started[0] ? BitmapLoadFrom.URI : BitmapLoadFrom.MEMORY_CACHE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (!uri.equals(pending.get(container)))
					return;
				pending.remove(container);
				cb.onLoadFailed(container, uri, drawable(loadFailedImage));
			}
		});
		started[0] = true;
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}
}
