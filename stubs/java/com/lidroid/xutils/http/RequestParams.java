// Stand-in for xUtils 2's RequestParams: query-string and form-body parameters and request headers.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	public final List<String[]> queryParams = new ArrayList<String[]>();
	public final List<String[]> bodyParams = new ArrayList<String[]>();
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** Replaces any header of that name. */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}
}
