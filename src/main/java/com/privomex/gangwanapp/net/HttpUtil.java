/*
 * Builds GET query strings and runs requests asynchronously on the shared OkHttp client from App,
 * passing the response body as a string to an App.ResultCallback. doPostAsync and doGetAsync post
 * both outcomes to the UI thread through the given activity. doGetSyncUnUi calls onResponse2 on
 * OkHttp's worker thread and moves only failures to the UI thread. In each method, a failure to
 * read the body goes down the same onFailure path as a network error, and the HTTP status is never
 * checked, so error responses reach onResponse2 like any other body. The activity must be
 * non-null, since every onFailure goes through it.
 */
package com.privomex.gangwanapp.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    /**
     * url和参数整合
     */
    public static String buildUrl(String url, Map<String, String> params) {
        // Appends each entry as key=value& with the value URL-encoded in UTF-8, then trims the
        // final ampersand. For example, {a: "x y", b: null} gives url?a=x+y&b=, with pairs in the
        // map's iteration order. A null value becomes an empty value, an entry whose encoding
        // throws is left out, and a null or empty map returns url unchanged.
        String param = "";
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    param += entry.getKey() + "=&";
                } else {
                    try {
                        param += entry.getKey() + "="
                                + URLEncoder.encode(entry.getValue(), "UTF-8")
                                + "&";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (param.endsWith("&")) {
                param = param.substring(0, param.length() - 1);
            }
        }
        if (!TextUtils.isEmpty(param))
            url += "?" + param;

        return url;
    }

    /**
     * 异步Post
     */
    public static void doPostAsync(final Activity activity, String url, RequestBody requestBody, final App.ResultCallback callback) {
        // User-Agent comes from the platform's http.agent property, or is an empty string when
        // that property is unset.
        String userAgent = System.getProperty("http.agent");
        // header() sets User-Agent once, while both addHeader calls stay on the request, so it
        // carries two Accept values.
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", TextUtils.isEmpty(userAgent) ? "" : userAgent)
                .addHeader("Accept", "application/json; q=0.5")
                .addHeader("Accept", "application/vnd.github.v3+json")
                .post(requestBody)
                .build();

        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFailed(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read here on OkHttp's thread, because string() does blocking
                    // I/O; only the finished string is handed to the UI thread.
                    final String result = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onResponse2 may throw IOException. It is caught on the UI thread,
                            // logged and answered with a short toast instead of crashing.
                            try {
                                callback.onResponse2(result);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("", "doPostAsync onResponse e.toString() == " + e.toString());
                                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // A body that cannot be read is reported through onFailure, so the caller sees
                    // it as a request failure, on the UI thread.
                    onFailure(response.request(), e);
                }
            }
        });
    }

    /**
     * 异步Get与ui交互
     */
    public static void doGetAsync(final Activity activity, String url, Map<String, String> params, final App.ResultCallback callback) {
        // Unlike the POST path, only the User-Agent header is set here.
        String afterUrl = HttpUtil.buildUrl(url, params);
        String userAgent = System.getProperty("http.agent");
        Request request = new Request.Builder()
                .url(afterUrl)
                .header("User-Agent", TextUtils.isEmpty(userAgent) ? "" : userAgent)
                .build();

        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFailed(request, e);

                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    final String result = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse2(result);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("", "doGetAsync onResponse1 e.toString() == " + e.toString());
                                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("", "doGetAsync onResponse1 e.toString() == " + e.toString());
                    onFailure(response.request(), e);
                }

            }
        });
    }

    /**
     * Get请求，响应回调不切换到ui线程
     */
    public static void doGetSyncUnUi(final Activity activity, String url, Map<String, String> params, final App.ResultCallback callback) {
        String userAgent = System.getProperty("http.agent");
        String afterUrl = HttpUtil.buildUrl(url, params);
        Request request = new Request.Builder()
                .url(afterUrl)
                .header("User-Agent", TextUtils.isEmpty(userAgent) ? "" : userAgent)
                .build();

        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFailed(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // onResponse2 runs on OkHttp's callback thread, not the UI thread, so the
                    // callback must not touch views directly. The error toast is sent through
                    // DialogHelper.showToastOnUi instead.
                    String result = response.body().string();
                    try {
                        callback.onResponse2(result);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("", "doGetSyncUnUi onResponse1 e.toString() == " + e.toString());
                        DialogHelper.showToastOnUi(activity, "", Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("", "doGetSyncUnUi onResponse1 e.toString() == " + e.toString());
                    onFailure(response.request(), e);
                }
            }
        });
    }

}
