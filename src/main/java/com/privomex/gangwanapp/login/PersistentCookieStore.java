/*
 * Implements java.net.CookieStore as an in-memory map mirrored to a private SharedPreferences
 * file, so cookies outlive a restart. Each cookie is keyed "domain|name", or "host|name" when it
 * has no domain, and is stored as Base64 text of a serialised SerializableCookie. The constructor
 * reloads the stored entries and drops those that fail to decode or have expired. add, remove and
 * removeAll update the map and the preferences together under the object lock, and getCookieHeader
 * joins the live cookies into one Cookie header value.
 */
package com.privomex.gangwanapp.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 持久化的CookieStore：cookie按"主机|名称"保存在SharedPreferences（SerializableCookie序列化），应用重启后仍在
 */
public class PersistentCookieStore implements CookieStore {
	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String SEPARATOR = "|";

	private final SharedPreferences cookiePrefs;
	/** 键为"主机|名称" */
	private final Map<String, HttpCookie> cookies = new LinkedHashMap<String, HttpCookie>();

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			// An entry that cannot be decoded is skipped in memory but stays in the preferences
			// file until it is overwritten or cleared.
			HttpCookie cookie = decodeCookie(String.valueOf(entry.getValue()));
			if (cookie != null && !cookie.hasExpired())
				cookies.put(entry.getKey(), cookie);
		}
	}

	private static String hostOf(URI uri) {
		// A missing URI or host maps to the empty string, so such cookies get keys starting with
		// "|".
		return uri == null || uri.getHost() == null ? "" : uri.getHost();
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		// The key prefers the cookie's own domain, so a later cookie with the same domain and name
		// replaces the earlier one; e.g. domain ".example.com" and name "sid" give
		// ".example.com|sid".
		String key = (cookie.getDomain() != null ? cookie.getDomain() : hostOf(uri)) + SEPARATOR + cookie.getName();
		// An already-expired cookie is how a server deletes one, so it removes any stored entry
		// under that key instead of saving it.
		if (cookie.hasExpired()) {
			cookies.remove(key);
			cookiePrefs.edit().remove(key).commit();
		} else {
			cookies.put(key, cookie);
			cookiePrefs.edit().putString(key, encodeCookie(cookie)).commit();
		}
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		String host = hostOf(uri);
		List<HttpCookie> result = new ArrayList<HttpCookie>();
		for (Map.Entry<String, HttpCookie> entry : cookies.entrySet()) {
			// Cutting at the last separator recovers the domain or host part of the key.
			String cookieHost = entry.getKey().substring(0, entry.getKey().lastIndexOf(SEPARATOR));
			// A cookie matches on exact host or through HttpCookie.domainMatches; expired cookies
			// are filtered out here but stay stored until add or remove drops them.
			if ((cookieHost.equals(host) || HttpCookie.domainMatches(cookieHost, host)) && !entry.getValue().hasExpired())
				result.add(entry.getValue());
		}
		return result;
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		List<HttpCookie> result = new ArrayList<HttpCookie>();
		for (HttpCookie cookie : cookies.values()) {
			if (!cookie.hasExpired())
				result.add(cookie);
		}
		return result;
	}

	@Override
	public synchronized List<URI> getURIs() {
		List<URI> result = new ArrayList<URI>();
		for (String key : cookies.keySet()) {
			try {
				// Each stored domain becomes an http URI; a key that does not form a valid URI is
				// skipped, and two cookies on one domain yield that URI twice.
				result.add(new URI("http", key.substring(0, key.lastIndexOf(SEPARATOR)), null, null));
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		boolean removed = false;
		Iterator<Map.Entry<String, HttpCookie>> it = cookies.entrySet().iterator();
		SharedPreferences.Editor editor = cookiePrefs.edit();
		while (it.hasNext()) {
			Map.Entry<String, HttpCookie> entry = it.next();
			// A stored cookie is dropped when its name matches and either no URI is given, its key
			// starts with the URI's host, or it equals the given cookie; all matches are removed
			// in one editor commit.
			if (entry.getValue().getName().equals(cookie.getName())
					&& (uri == null || entry.getKey().startsWith(hostOf(uri) + SEPARATOR) || entry.getValue().equals(cookie))) {
				it.remove();
				editor.remove(entry.getKey());
				removed = true;
			}
		}
		editor.commit();
		return removed;
	}

	@Override
	public synchronized boolean removeAll() {
		cookies.clear();
		// Clearing the whole file is enough because it holds nothing but cookies.
		cookiePrefs.edit().clear().commit();
		return true;
	}

	/** 全部cookie拼成Cookie请求头的值："n1=v1; n2=v2" */
	public synchronized String getCookieHeader() {
		StringBuilder sb = new StringBuilder();
		for (HttpCookie cookie : getCookies()) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}

	public String getCookieString() {
		return getCookieHeader();
	}

	private static String encodeCookie(HttpCookie cookie) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new SerializableCookie(cookie));
			out.close();
			// NO_WRAP keeps the value on one line; decodeCookie must decode with the same flag.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			// A failed encode stores an empty string, which decodeCookie later turns into null, so
			// the entry is skipped on reload.
			return "";
		}
	}

	private static HttpCookie decodeCookie(String encoded) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
			HttpCookie cookie = ((SerializableCookie) in.readObject()).getCookie();
			in.close();
			return cookie;
		} catch (Exception e) {
			return null;
		}
	}
}
