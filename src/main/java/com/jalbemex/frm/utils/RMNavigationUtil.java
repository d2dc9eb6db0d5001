/*
 * Requests a route between two POIs. The query parameters are built on the caller's thread, a new
 * thread makes the blocking HTTP request and parses the JSON into RMRoute, and the result is
 * posted to the main looper for the listener. start and end must be non-null, because their fields
 * are read at once.
 */
package com.jalbemex.frm.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.model.POI;
import com.jalbemex.frm.model.RMRoute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 路线规划. 向服务器请求起点到终点的路线, 结果在主线程回调.
 */
public class RMNavigationUtil {

	/**
	 * @param key      API key
	 * @param buildId  建筑物ID
	 * @param start    起点
	 * @param end      终点
	 * @param points   起点和终点的列表, 可为null; 路线只取start和end
	 * @param b        未使用
	 * @param listener 结果回调
	 */
	public static void requestNavigation(String key, String buildId, POI start, POI end,
			ArrayList<POI> points, boolean b, final OnNavigationListener listener) {
		// LinkedHashMap keeps the parameters in insertion order for whatever iterates them.
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("key", key);
		params.put("buildid", buildId);
		params.put("start_x", String.valueOf(start.getX()));
		params.put("start_y", String.valueOf(start.getY()));
		params.put("start_floor", start.getFloor());
		params.put("end_x", String.valueOf(end.getX()));
		params.put("end_y", String.valueOf(end.getY()));
		params.put("end_floor", end.getFloor());
		new Thread(new Runnable() {
			@Override
			public void run() {
				RMRoute result;
				try {
					result = JSON.parseObject(new String(RMHttpUrl.get(RMHttpUrl.NAVIGATION_URL, params), "UTF-8"),
							RMRoute.class);
				} catch (Exception e) {
					// Any failure, whether from the network, the UTF-8 decode or the JSON parse,
					// becomes an RMRoute carrying only an error message, so the listener still
					// gets a result.
					result = new RMRoute();
					result.setError_msg("网络连接失败");
				}
				final RMRoute route = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onFinished(route);
						}
					}
				});
			}
		}).start();
	}

	public interface OnNavigationListener {
		void onFinished(RMRoute route);
	}
}
