// Stand-in for xUtils 2's HttpUtils: sends through okhttp 2 on a background thread, keeps this instance's cookies, answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
	private static OkHttpClient client;
	private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	private static synchronized OkHttpClient client() {
		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(15, TimeUnit.SECONDS);
			client.setReadTimeout(15, TimeUnit.SECONDS);
		}
		return client;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * send returns nothing here, while xUtils returns an HttpHandler through which the request can
	 * be cancelled.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
		if (params == null)
			params = new RequestParams();
		final Request request;
		try {
			StringBuilder full = new StringBuilder(url);
			for (String[] p : params.queryParams) {
				full.append(full.indexOf("?") < 0 ? '?' : '&');
				full.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
						.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			}
			Request.Builder builder = new Request.Builder().url(full.toString());
			for (Map.Entry<String, String> h : params.headers.entrySet())
				builder.header(h.getKey(), h.getValue());
			if (!params.headers.containsKey("Cookie")) {
				List<String> stored = cookies.get(URI.create(full.toString()),
						Collections.<String, List<String>>emptyMap()).get("Cookie");
				if (stored != null && !stored.isEmpty())
					builder.header("Cookie", join(stored));
			}
			if (method == HttpRequest.HttpMethod.POST) {
				FormEncodingBuilder form = new FormEncodingBuilder();
				for (String[] p : params.bodyParams)
					form.add(p[0], p[1] == null ? "" : p[1]);
				builder.post(form.build());
			}
			request = builder.build();
		} catch (Exception e) {
			fail(callBack, new HttpException(e));
			return;
		}
		callBack.onStart();
		client().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				fail(callBack, new HttpException(e));
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					cookies.put(request.uri(), response.headers().toMultimap());
				} catch (IOException ignored) {
				}
				final int code = response.code();
				final String body = response.body().string();
				if (!response.isSuccessful()) {
					// The status code goes only into the message text, whereas xUtils'
					// HttpException also carries it as an exception code.
					fail(callBack, new HttpException(code + " " + response.message()));
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callBack.onSuccess(new ResponseInfo<String>(body, code));
					}
				});
			}
		});
	}

	private static void fail(final RequestCallBack<String> callBack, final HttpException e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts)
			sb.append(sb.length() > 0 ? "; " : "").append(s);
		return sb.toString();
	}
}
