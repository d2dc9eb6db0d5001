/*
 * Reports the device's network state and offers two blocking HTTP helpers, built on Apache
 * HttpClient, that return the response body as bytes. getNetworkType reduces the active connection
 * to the three TYPE_ constants. checkNetwork shows a short toast and returns false when that
 * result is TYPE_NONE. Both helpers run on the calling thread and return null for a status of 400
 * or above, or when the request throws.
 */
package com.privomex.gangwanapp.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络连接判断
 *
 */
public class NetworkUtil {

	private static final String TAG = "NetWorkUtil";

	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_NONE = 2;

	/**
	 * 获得网络链接类型
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected and available network counts. Wi-Fi and mobile map to their own
		// constants, and any other connection type is reported as TYPE_NONE, which checkNetwork
		// treats as no network.
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED
				&& info.isAvailable()) {

			int type = info.getType();
			return type == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI
					: type == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE
							: TYPE_NONE;
		}
		return TYPE_NONE;
	}

	/**
	 * get请求，服务器返回2进制流数据
	 */
	public static byte[] doHttpGet(String httpUrl, int connTimeOut,
			int soTimeOut) {
		String fs = "http://";
		if (httpUrl.substring(0, fs.length()).compareTo(fs) != 0) {
			httpUrl = fs + httpUrl;
		}
		byte[] result = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Both timeouts are in milliseconds: one bounds connecting, the other bounds waiting
			// for data.
			HttpConnectionParams.setConnectionTimeout(params, connTimeOut);
			HttpConnectionParams.setSoTimeout(params, soTimeOut);
			HttpGet httpGet = new HttpGet(httpUrl);
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();

			// Error statuses abort the request and leave result null, the same value returned
			// after an exception, so callers cannot tell the two apart.
			if (statusCode >= 400) {
				httpGet.abort();
			} else {
				result = EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			Log.d(TAG, "doHttpGet throw exception : " + e.toString());
		}

		return result;
	}

	/**
	 * post请求，服务器返回2进制流数据
	 */
	public static byte[] doHttpPost(String httpUrl, byte[] postData) {
		String fs = "http://";
		if (httpUrl.substring(0, fs.length()).compareTo(fs) != 0) {
			httpUrl = fs + httpUrl;
		}
		byte[] result = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Only a 30000 ms socket timeout is set here; no connection timeout is set.
			HttpParams httpParams = httpClient.getParams();
			// set timeout
			httpParams.setParameter("http.socket.timeout", 30000);
			HttpPost httpPost = new HttpPost(httpUrl);

			httpPost.setEntity(new ByteArrayEntity(postData));
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode >= 400) {
				httpPost.abort();
			} else {
				result = EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			Log.d(TAG, "doHttpPost throw exception : " + e.toString());
		}
		return result;
	}

	/**
	 * Returns true without any toast unless getNetworkType reports TYPE_NONE.
	 */
	public static boolean checkNetwork(Context context) {
		if (NetworkUtil.getNetworkType(context) == NetworkUtil.TYPE_NONE) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
