/*
 * Checks the helper rules that the screens depend on. PriceFormatter is tested for exact decimal
 * arithmetic and two-place display, TimeUtils for splitting and formatting remaining time,
 * UserUtil for keeping and clearing a login, and PersistentCookieStore for keeping cookies across
 * new instances built on the same Context.
 */
package com.privomex.gangwanapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.privomex.gangwanapp.entity.LoginEntity;
import com.privomex.gangwanapp.login.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.TreeSet;

/** The rules the jobs rest on: money arithmetic, countdown texts, the user store and the cookie store. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
	/**
	 * Every store here is built on this one application Context. A new PersistentCookieStore on it
	 * therefore stands for the app restarting.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void moneyIsDecimalAndShownWithTwoPlaces() {
		// A delta of 0f demands the exact float nearest each decimal answer. For example, 1.1 −
		// 0.9 must give exactly 0.2f.
		assertEquals(0.3f, PriceFormatter.add(0.1f, 0.2f), 0f);
		assertEquals(0.2f, PriceFormatter.subtract(1.1f, 0.9f), 0f);
		assertEquals(19.9f, PriceFormatter.multiply(1.99f, 10f), 0f);
		// The third argument is the scale: 1/3 at two places gives 0.33.
		assertEquals(0.33f, PriceFormatter.divide(1f, 3f, 2), 0f);
		// Division by zero returns 0 instead of throwing.
		assertEquals(0f, PriceFormatter.divide(1f, 0f, 2), 0f);
		assertEquals("12.50", PriceFormatter.formatPrice("12.5"));
		// 0.005 rounds up to 0.01 at two places.
		assertEquals("0.01", PriceFormatter.formatPrice("0.005"));
		// Text that is not a number is returned unchanged.
		assertEquals("免费", PriceFormatter.formatPrice("免费"));
	}

	@Test
	public void countdownTextsSplitTheRemainingTime() throws Exception {
		// 26 h 3 min 4 s is 94,984,000 ms.
		long time = ((26 * 60 + 3) * 60 + 4) * 1000L;
		// Days are split off, so 26 hours become 1 day and 02 hours, each part after the days
		// zero-padded to two digits.
		assertArrayEquals(new String[] { "1", "02", "03", "04" }, TimeUtils.splitDuration(time));
		// splitClock keeps the hours whole (26) instead of splitting off days.
		assertArrayEquals(new String[] { "26", "03", "04" }, TimeUtils.splitClock(time));
		assertEquals("1天02:03:04", TimeUtils.formatDuration(time));
		assertEquals("1天2小时", TimeUtils.formatDurationHours(time));
		// 184,000 ms is 3 min 4 s.
		assertEquals("03:04", TimeUtils.formatMinutesColon(184000));
		// A negative duration clamps to 00:00.
		assertEquals("00:00", TimeUtils.formatMinutesColon(-5000));
		// 10:00 plus 90 minutes is 11:30, so parsing with the two patterns must agree to the
		// millisecond.
		assertEquals(TimeUtils.parseTimeMillis("2026-12-16 10:00", "yyyy-MM-dd HH:mm") + 90 * 60000L,
				TimeUtils.parseTimeMillis("2026-12-16 11:30:00", "yyyy-MM-dd HH:mm:ss"));
	}

	@Test
	public void userStoreKeepsTheLoginUntilCleared() {
		String json = "{\"result\":\"0\",\"username\":\"buyer01\",\"user_id\":\"1001\",\"mobile\":\"13800000001\","
				+ "\"role_array\":[{\"roleCode\":\"MY_PARSEL\"}]}";
		UserUtil.setCelebrationEnabled(context, true);
		UserUtil.saveLogin(context, JSON.parseObject(json, LoginEntity.class), "pass1234", json);
		assertTrue(UserUtil.isLoggedIn(context));
		assertEquals("buyer01", UserUtil.getUserName(context));
		assertEquals("pass1234", UserUtil.getPassword(context));
		assertEquals("13800000001", UserUtil.getPhone(context));
		assertTrue(UserUtil.isSeller(context));
		UserUtil.clearLogin(context);
		assertFalse(UserUtil.isLoggedIn(context));
		// After clearing, the password reads as an empty string, not null.
		assertEquals("", UserUtil.getPassword(context));
		assertTrue(UserUtil.isBannerShown(context));
	}

	@Test
	public void cookieStoreOutlivesTheAppAndBuildsTheHeader() throws Exception {
		URI shop = new URI("http://127.0.0.1/app/x.htm");
		PersistentCookieStore store = new PersistentCookieStore(context);
		// Both cookies are stored for the same URI.
		store.add(shop, new HttpCookie("JSESSIONID", "abc"));
		store.add(shop, new HttpCookie("lang", "zh"));
		PersistentCookieStore restarted = new PersistentCookieStore(context);
		// The header is compared as a set because the order of its "; "-separated pairs is not
		// fixed.
		assertEquals(new TreeSet<String>(Arrays.asList("JSESSIONID=abc", "lang=zh")),
				new TreeSet<String>(Arrays.asList(restarted.getCookieHeader().split("; "))));
		assertEquals(2, restarted.get(shop).size());
		// A different host gets no cookies back.
		assertEquals(0, restarted.get(new URI("http://other.example/")).size());
		HttpCookie gone = new HttpCookie("lang", "zh");
		// A max age of 0 makes adding this cookie delete the stored lang cookie.
		gone.setMaxAge(0);
		restarted.add(shop, gone);
		// A further fresh instance checks that the deletion was persisted and not only held in
		// memory.
		assertEquals("JSESSIONID=abc", new PersistentCookieStore(context).getCookieHeader());
	}
}
