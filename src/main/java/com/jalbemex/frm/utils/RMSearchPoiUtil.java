/*
 * Builder for a keyword POI search; the setters return this so calls chain. searchPoi copies the
 * current fields and listener into a parameter map, then fetches and parses RMPois on a new thread
 * and posts the outcome to the main looper. Changing the builder after searchPoi does not affect a
 * request already started.
 */
package com.jalbemex.frm.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.model.RMPois;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POI关键字搜索. searchPoi在后台请求服务器, 结果在主线程回调.
 */
public class RMSearchPoiUtil {

	private String key;
	private String buildid;
	private String floor;
	private String keywords;
	private int pageindex;
	private int pagesize;
	private OnSearchPoiListener listener;

	public RMSearchPoiUtil setKey(String key) {
		this.key = key;
		return this;
	}

	public RMSearchPoiUtil setBuildid(String buildid) {
		this.buildid = buildid;
		return this;
	}

	/**
	 * null时搜索整个建筑物.
	 */
	public RMSearchPoiUtil setFloor(String floor) {
		this.floor = floor;
		return this;
	}

	public RMSearchPoiUtil setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	/**
	 * 页码, 从1开始; 未设置时不分页.
	 */
	public RMSearchPoiUtil setPageindex(int pageindex) {
		this.pageindex = pageindex;
		return this;
	}

	public RMSearchPoiUtil setPagesize(int pagesize) {
		this.pagesize = pagesize;
		return this;
	}

	public RMSearchPoiUtil setOnSearchPoiListener(OnSearchPoiListener listener) {
		this.listener = listener;
		return this;
	}

	public void searchPoi() {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("key", key);
		params.put("buildid", buildid);
		params.put("floor", floor);
		params.put("keywords", keywords);
		// A page index or size of zero or below, including the unset default 0, is put into the
		// map as a null value.
		params.put("pageindex", pageindex > 0 ? String.valueOf(pageindex) : null);
		params.put("pagesize", pagesize > 0 ? String.valueOf(pagesize) : null);
		// Copies the listener so that a later setOnSearchPoiListener does not redirect this
		// request's callback.
		final OnSearchPoiListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				RMPois result;
				try {
					result = JSON.parseObject(new String(RMHttpUrl.get(RMHttpUrl.SEARCH_POI_URL, params), "UTF-8"),
							RMPois.class);
				} catch (Exception e) {
					// Network, decoding and parse errors all turn into an RMPois with only an
					// error message set.
					result = new RMPois();
					result.setError_msg("网络连接失败");
				}
				final RMPois pois = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (l != null) {
							l.onFinished(pois);
						}
					}
				});
			}
		}).start();
	}

	public interface OnSearchPoiListener {
		void onFinished(RMPois result);
	}
}
