/*
 * Application subclass holding process-wide state: a lazily built OkHttpClient with a cookie
 * store, image-loading setup for Universal Image Loader and xUtils BitmapUtils, a stack of tracked
 * activities, and a special-event countdown. onCreate stores the instance first, configures image
 * loading, then fires two async requests. One request saves boot image info to default
 * SharedPreferences. The other may start a once-per-second Timer whose ticks countdownHandler
 * handles, stopping the timer and starting HastoCartActivity once the remaining time falls to
 * 300000 or below.
 */
package com.privomex.gangwanapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.cart.HastoCartActivity;
import com.privomex.gangwanapp.login.PersistentCookieStore;
import com.privomex.gangwanapp.util.ActivityUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.FileUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class App extends Application {
	public static String bootImageKey = "";
	public static boolean isFirstLaunch = false;
	public static boolean isPaused = false;
	private final static boolean LOG_ENABLED = true;
	/**
	 * Runs on the looper of the thread that created App, while the Timer thread only posts message
	 * 3 to it. Each tick checks the countdown, then subtracts 1000. At 300000 (1000*60*5) or
	 * below, while still non-negative, it cancels the timer and opens HastoCartActivity.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 3) {

				if (specialEventCountdown >= 0) {
					if (specialEventCountdown <= 1000 * 60 * 5) {
						if (countdownTimer != null) {
							countdownTimer.cancel();
							countdownTimer = null;
						}

						try {
                            // Only a non-null current activity is required. The intent is started
                            // from the Application context, which is why FLAG_ACTIVITY_NEW_TASK is
                            // added.
                            Activity activity = ActivityUtil.getCurrentActivity();
                            if(activity != null) {
                                Intent intent = new Intent(activity, HastoCartActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Log.d("", "activity222 == " + e.toString());
                        }
					}
				} else {
					// Once the countdown is negative, the timer is stopped and nothing is opened.
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
				}
				specialEventCountdown -= 1000;
			}
		}
		};

	private static final int STATE_IDLE = 0;
	private static final int STATE_BUSY = 1;

	/**
	 * Timeouts in seconds, applied in getOkHttpClient: read 100, write 60, connect 60.
	 */
	public static final int DEFAULT_TIMEOUT = 60;
	public static final int READ_TIMEOUT = 100;
	public static final int CONNECT_TIMEOUT = 60;
	
	/**
	 * Created in getOkHttpClient together with the client, so it stays null until the client is
	 * first requested.
	 */
	public static PersistentCookieStore cookieStore;

	public static MainActivity mainActivity;

	public static String sessionKey;

	/**
	 * Built once with a disk cache under the xutil directory. If FileUtil.getDiskCacheDir returns
	 * null, nothing is created and null is returned, and a later call tries again.
	 */
	public static BitmapUtils getDiskBitmapUtils() {
		if (bitmapUtils == null) {
			if (FileUtil.getDiskCacheDir(getInstance(), "xutil") != null)
				bitmapUtils = new BitmapUtils(getInstance(), FileUtil.getDiskCacheDir(
						getInstance(), "xutil").getPath());
		}
		return bitmapUtils;
	}

	/**
	 * Caches to the external cache directory when it exists, else the internal one. It uses MD5
	 * file names, six threads below normal priority, last-in-first-out loading, weak memory
	 * references, and 12 s connect and 30 s read timeouts. getInstance() must already be set.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.discCache(
						new UnlimitedDiskCache(new File((context.getExternalCacheDir() != null
								? context.getExternalCacheDir() : context.getCacheDir()).getAbsolutePath())))
				.threadPoolSize(6)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
						new BaseImageDownloader(getInstance(), 12 * 1000,
								30 * 1000)).build();
		ImageLoader.getInstance().init(configuration);
	}

	public static BitmapUtils getPlainBitmapUtils() {
		if (plainBitmapUtils == null) {
			plainBitmapUtils = new BitmapUtils(getInstance());
		}
		return plainBitmapUtils;
	}

	/**
	 * Applies defaults to the disk-cached BitmapUtils: five threads, empty_pic while loading and
	 * on failure, RGB_565 bitmaps and auto rotation. The memory cache is enabled only below API
	 * 21.
	 */
	public static void configBitmapUtils() {
		if (bitmapUtils == null)
			bitmapUtils = getDiskBitmapUtils();
		bitmapUtils.configThreadPoolSize(5);
		bitmapUtils.configDefaultLoadingImage(R.drawable.empty_pic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.empty_pic);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		if (Build.VERSION.SDK_INT >= 21) {
			bitmapUtils.configMemoryCacheEnabled(false);
		} else {
			bitmapUtils.configMemoryCacheEnabled(true);
		}
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultAutoRotation(true);
	}

	static HttpUtils httpUtils = null;
	private static OkHttpClient httpClient;

	private static LayoutInflater layoutInflater;
	private static App instance;

	private static Stack<Activity> activityStack;

	public static App getInstance() {
		return instance;
	}

	private static BitmapUtils bitmapUtils;
	private static BitmapUtils plainBitmapUtils;

	public static String cookieHeader = "";
	
	/**
	 * cookieHeader is read from the cookie store once, when HttpUtils is first created; the shown
	 * code does not refresh it afterwards.
	 */
	public static HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			
			OkHttpClient httpClient =  getOkHttpClient();
			
			CookieManager cookieHandler = (CookieManager)httpClient.getCookieHandler();
			PersistentCookieStore cookieStore = (PersistentCookieStore)cookieHandler.getCookieStore();
			
			cookieHeader = cookieStore.getCookieHeader();
		}

		return httpUtils;
	}

	/**
	 * Double-checked creation under the App class lock, so concurrent first callers share a single
	 * client. The cookie store is built from instance, so this must run after onCreate has set it.
	 * ACCEPT_ALL keeps every cookie the server sends, stored in PersistentCookieStore.
	 */
	public static OkHttpClient getOkHttpClient() {
		if (httpClient == null) {
			synchronized (App.class) {
				if (httpClient == null) {
					httpClient = new OkHttpClient();
					httpClient
							.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
					httpClient
							.setWriteTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
					httpClient.setConnectTimeout(CONNECT_TIMEOUT,
							TimeUnit.SECONDS);

					cookieStore = new PersistentCookieStore(instance);

					final CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
					httpClient.setCookieHandler(cookieManager);
				}
			}
		}

		return httpClient;
	}

	public static LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	private ResultCallback callback;

	private Timer countdownTimer;

	/**
	 * Static value set by checkSpecialEvent and decremented by 1000 on each countdownHandler tick.
	 */
	private static long specialEventCountdown;

	/**
	 * Cancels any running timer first, so only one CountdownTask schedule exists. The first tick
	 * fires at once, then one each second.
	 */
	private void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}

		countdownTimer = new Timer();
		countdownTimer.schedule(new CountdownTask(), 0, 1000);
	}

	// Fetches the boot image and caches its info once the image has loaded
	private void loadBootImage() {
		Request request = new Request.Builder().url(ApiUrls.APP_HOME_IMGS_URL + "?titleType=bootup&source=mgw").build();
		Call call = this.getOkHttpClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject mainObjGangwan = JSON.parseObject(response.body().string());
					// Result must be the string "0". Any other result, a missing imagesLinkInfo or
					// an empty array overwrites the saved entry with an empty string.
					if ("0".equals(mainObjGangwan.getString("result"))) {
						if (mainObjGangwan.containsKey("imagesLinkInfo")) {
							JSONArray imgsArr = mainObjGangwan.getJSONArray("imagesLinkInfo");

							if (imgsArr.size() > 0) {
								// Only the first image is used. Its JSON is written only after
								// ImageLoader finishes loading the file, so a failed or cancelled
								// load leaves the earlier entry in place.
								final JSONObject bootImage = imgsArr.getJSONObject(0);
								if (bootImage.containsKey("ImgPath")) {
									ImageLoader.getInstance().loadImage(bootImage.getString("ImgPath"), new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String s, View view) {

										}

										@Override
										public void onLoadingFailed(String s, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String s, View view, Bitmap bitmap) {
											PreferenceManager.getDefaultSharedPreferences(App.this).edit().putString(bootImageKey, bootImage.toJSONString()).commit();
										}

										@Override
										public void onLoadingCancelled(String s, View view) {

										}
									});
								}
							} else if (imgsArr.size() == 0) {
								PreferenceManager.getDefaultSharedPreferences(App.this).edit().putString(bootImageKey, "").commit();
							}
						} else {
							PreferenceManager.getDefaultSharedPreferences(App.this).edit().putString(bootImageKey, "").commit();
						}
					} else {
						PreferenceManager.getDefaultSharedPreferences(App.this).edit().putString(bootImageKey, "").commit();
					}
				} catch (Exception e) {
					if(App.LOG_ENABLED)
						e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pushes an Activity onto the stack.
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Iterates over a copy because finishActivity removes from activityStack, and removing while
	 * iterating the stack directly would throw ConcurrentModificationException. Matches the exact
	 * class only, not subclasses.
	 */
	public void finishActivitiesOf(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * Removes the given Activity from the stack and finishes it.
	 */
	public void finishActivity(Activity activity) {
		// Null is ignored. Otherwise the activity is removed from the stack before it is finished.
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Checks for special event goods and starts the countdown if needed.
	 */
	public void checkSpecialEvent(){
		Request request = new Request.Builder().url(ApiUrls.CART_TOTAL_NUM_URL).build();
		Call call = this.getOkHttpClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) {
				try {
					// Reset before parsing, so a response without special-event goods, or with
					// invalidTime not after doTime, leaves it at 0.
					specialEventCountdown = 0;

					JSONObject mainJson = JSON.parseObject(response.body().string());
					if (1 == mainJson.getInteger("hasSpecialEventGoods")) {// 用户购物车存在促销商品
						// Both server times are multiplied by 100, and only their difference is
						// used. Example: invalidTime 5000 and doTime 2000 give 300000, which meets
						// the countdown threshold on the very first tick.
						long expiredTime = mainJson.getLongValue("invalidTime") * 100;
						long DoTime = mainJson.getLongValue("doTime") * 100;

						if (expiredTime > DoTime) {
                            specialEventCountdown = expiredTime - DoTime;
							startCountdown();
						}
					} else {
						if (countdownTimer != null) {
							countdownTimer.cancel();
							countdownTimer = null;
						}
					}

				} catch (Exception arg) {
				}
			}
		});
	}
	
	/**
	 * activityStack must already hold an activity; Stack.lastElement throws NoSuchElementException
	 * when it is empty.
	 */
	public Activity getTopActivity() {
		return activityStack.lastElement();
	}

	/**
	 * Finishes the top Activity.
	 */
	public void finishTopActivity() {
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	/**
	 * Finishes all Activities on the stack.
	 */
	public void finishAllActivities() {
		// Calls finish directly instead of finishActivity, so the stack is not changed while
		// indexing through it. It is cleared once at the end.
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (null != activityStack.get(i)) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * Finishes all Activities, ignoring errors.
	 */
	public void safeFinishAll() {
		try {
			finishAllActivities();
		} catch (Exception ignored) {

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must be set before initImageLoader and configBitmapUtils, which call getInstance(). It
		// must also precede the two requests, whose client builds its cookie store from it.
		instance = this;

		registerActivityLifecycleCallbacks(ActivityUtil.LIFECYCLE_CALLBACKS);

		initImageLoader(this);

		configBitmapUtils();

		loadBootImage();

		checkSpecialEvent();
	}

	/**
	 * Success and failure callbacks taken by HttpUtil.doGetAsync in the coupon code. onResponse2
	 * receives a String that callers there parse as JSON, and it may throw
	 * UnsupportedEncodingException.
	 */
	public interface ResultCallback {
		void onResponse2(String data) throws UnsupportedEncodingException;

		void onRequestFailed(Request request, IOException e);
	}

	/**
	 * Runs on the Timer's background thread, so it only posts message 3 and leaves the countdown
	 * logic to countdownHandler.
	 */
	class CountdownTask extends TimerTask {

		@Override
		public void run() {
			App.this.countdownHandler.sendEmptyMessage(3);
		}

	}
}
