/*
 * Holds one Volley request queue, created once when the class is first loaded, with
 * App.getInstance() as its context. addRequest tags a request when a tag is given, and
 * cancelRequests cancels every queued request that carries that tag.
 */
package com.privomex.gangwanapp.image;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.privomex.gangwanapp.App;

/**
 * Volley帮助类
 */
public class RequestHelper {
	
	public static RequestQueue requestQueue = null;
	
	static {
		requestQueue = Volley.newRequestQueue(App.getInstance());
	}
	
	public static void addRequest(Request<?> request, Object tag) {
		// Untagged requests are still queued, but cancelRequests cannot reach them.
		if (tag != null) {
			request.setTag(tag);
		}
		requestQueue.add(request);
	}
	
	public static void cancelRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}
}
