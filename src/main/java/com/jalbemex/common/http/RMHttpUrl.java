/*
 * Builds the map service endpoint addresses from one base address and runs blocking GET requests
 * against them. BASE_URL is read once when the class loads, so the system property has to be set
 * before first use. get returns the whole response body in memory.
 */
package com.jalbemex.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 地图服务器地址. 服务器根地址取系统属性"map.base.url".
 */
public class RMHttpUrl {

	public static final String BASE_URL = System.getProperty("map.base.url", "https://map.example/");

	/**
	 * 定位日志上传
	 */
	public static final String UPLOAD_ADDR = BASE_URL + "map/log/upload";

	/**
	 * 楼层地图文件下载: key, buildid, floor
	 */
	public static final String MAP_DATA_URL = BASE_URL + "map/download";

	/**
	 * POI关键字搜索: key, buildid, floor, keywords, pageindex, pagesize
	 */
	public static final String SEARCH_POI_URL = BASE_URL + "map/poi/search";

	/**
	 * 两点间路线规划: key, buildid, start_x, start_y, start_floor, end_x, end_y, end_floor
	 */
	public static final String NAVIGATION_URL = BASE_URL + "map/navigation";

	/**
	 * GET请求, 参数按UTF-8编码, 值为null的参数不发送. 返回响应体字节; 非200时抛出IOException.
	 */
	public static byte[] get(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		// Parameters join with '&' if the url already has a query; e.g. key=k, buildid=null,
		// floor=F1 append "?key=k&floor=F1".
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		// params must not be null; entries go out in the map's iteration order, so a LinkedHashMap
		// keeps insertion order.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			sep = '&';
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		// 10 s to connect and 20 s per read; a timeout surfaces as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any code but 200, other 2xx codes included, throws; the finally block still
			// disconnects.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
