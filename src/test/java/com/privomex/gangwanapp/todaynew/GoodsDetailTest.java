/*
 * Opens GoodsDetailActivity for goods 3001 to 3006 and an unknown 9999, served by the ShopServer
 * that the base class starts. It checks what the page shows and what its buttons cause: cart lines
 * written on the server, intents started for checkout, login, the image viewer, dialing and chat,
 * and share requests recorded by WXAPIFactory. Helpers find spec buttons by their text, gather
 * cart lines from both the server's sessions and its user states, and walk the view tree for the
 * first clickable view of a given type. Most checks poll with waitFor or settled, because page
 * data comes back on network threads.
 */
package com.privomex.gangwanapp.todaynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privomex.cart.GoodsAccountActivity;
import com.privomex.cart.GoodsTGAccountActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.image.ImagesViewerActivity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** Goods detail: load, carousel, description, specs with price and stock, cart, buy now, favourite, store, chat, share. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest extends ShopTestBase {

	/**
	 * Takes either a Long or a String so both extra types the page can receive are exercised;
	 * anything that is not a Long is cast to String and would throw if it is some other type.
	 */
	static GoodsDetailActivity open(Object goodid) throws Exception {
		Intent intent = new Intent();
		if (goodid instanceof Long) {
			intent.putExtra("goodid", (Long) goodid);
		} else {
			intent.putExtra("goodid", (String) goodid);
		}
		// A non-null goodsDetail alone is not enough: settled also waits for every other call and
		// for the main looper to empty.
		final GoodsDetailActivity detail = buildActivity(GoodsDetailActivity.class, intent).setup().get();
		// the page has loaded once its calls are answered (its cart count among them)
		waitFor(() -> detail.goodsDetail != null && settled());
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The spec value buttons on the page, by their text. */
	static Button spec(View root, String value) {
		// Runs 100 ms of main-looper time before searching, so delayed main-thread work up to then
		// has run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		List<View> found = new ArrayList<View>();
		// The raw cast passes a List where findViewsWithText wants an ArrayList, which it is at
		// run time. Only views with the btn_selected id count, so other views showing the same
		// text are skipped.
		root.findViewsWithText((ArrayList<View>) (List) found, value, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.getId() == R.id.btn_selected) {
				return (Button) view;
			}
		}
		// Throws rather than returning null, so a missing value fails with its name.
		throw new AssertionError("no spec value " + value);
	}

	/** Every cart line the stand-in holds, in the order added. */
	static List<JSONObject> lines() {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (ShopServer.Session session : shop.sessions.values()) {
			// Lines come from sessions and from per-user states alike, then are sorted by numeric
			// id, so the order holds whether or not the user was logged in.
			for (Object line : session.cart) {
				all.add((JSONObject) line);
			}
		}
		for (ShopServer.UserState state : shop.states.values()) {
			for (Object line : state.cart) {
				all.add((JSONObject) line);
			}
		}
		all.sort((a, b) -> Long.compare(a.getLongValue("id"), b.getLongValue("id")));
		return all;
	}

	static JSONObject line3002() {
		for (JSONObject line : lines()) {
			// Returns null until such a line exists, which lets waitFor poll on it.
			if ("3002".equals(line.getString("goods_id")) && "202,211".equals(line.getString("gsp"))) {
				return line;
			}
		}
		return null;
	}

	static <T extends View> T first(View root, Class<T> type) {
		// Depth-first in pre-order: the root wins if it is of the type and has a click listener;
		// otherwise the children are tried in index order.
		if (type.isInstance(root) && root.hasOnClickListeners()) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void loadShowsGoodsCarouselDescriptionCouponsAndSpecial() throws Exception {
		GoodsDetailActivity detail = open("3001");
		assertEquals("羊毛围巾", text(detail, R.id.product_name));
		assertEquals("澳洲美利奴羊毛 柔软保暖", text(detail, R.id.product_guige));
		assertTrue(text(detail, R.id.product_price).contains("129"));
		assertTrue(text(detail, R.id.pro_cut_price).contains("199"));
		assertEquals("6.5", text(detail, R.id.zheshu));
		// the special ends in 30 hours: the page counts down to it
		final GoodsDetailActivity page = detail;
		// The pattern accepts 05 or 06 hours: 30 hours less one day leaves at most 06:00:00, and
		// the hour drops to 05 as soon as any time has passed.
		waitFor(() -> text(page, R.id.time_djs).matches("1天0[56]:\\d\\d:\\d\\d"));
		assertEquals("冬季女装特卖", text(detail, R.id.to_store_tv));
		// the special's coupons
		assertTrue(((LinearLayout) detail.findViewById(R.id.get_Kan_layout)).getChildCount() > 0);
		// the description page
		final ShadowWebView web = shadowOf((android.webkit.WebView) detail.findViewById(R.id.detail_content));
		// The description is loaded as HTML data, not a URL, so the shadow's last loaded data is
		// polled.
		waitFor(() -> web.getLastLoadData() != null);
		assertTrue(web.getLastLoadData().data.contains("长180cm"));

		// a carousel image opens the viewer on all the goods' pictures
		ImageView image = first(detail.findViewById(R.id.detail_vp), ImageView.class);
		assertNotNull(image);
		image.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagesViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// All three of the goods' picture URLs are passed, not only the one tapped.
		assertEquals(3, viewer.getStringArrayListExtra("image_urls").size());

		// the special's page
		detail.findViewById(R.id.to_store_ll).performClick();
		Intent special = shadowOf(detail).getNextStartedActivity();
		assertEquals(NorSpecialDetail.class.getName(), special.getComponent().getClassName());
		// The special's id travels as a String extra named sid.
		assertEquals("501", special.getStringExtra("sid"));
	}

	@Test
	public void specChoiceThenAddToCartShowsBadgeAndHeldCountdown() throws Exception {
		// Built here instead of through open so that the controller stays at hand for closing the
		// screen at the end.
		ActivityController<GoodsDetailActivity> screen = buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodid", 3002L)).setup();
		final GoodsDetailActivity detail = screen.get();
		waitFor(() -> detail.goodsDetail != null && settled());
		View page = detail.getWindow().getDecorView();
		Button add = (Button) detail.findViewById(R.id.addcart_btn);
		// A baseline count: with no spec chosen, a tap must add nothing.
		int before = lines().size();
		// not until every spec is chosen
		add.performClick();
		assertEquals(before, lines().size());

		spec(page, "白色").performClick();
		// white has no noise-cancelling one left
		assertFalse(spec(page, "降噪版").isEnabled());
		spec(page, "标准版").performClick();
		add.performClick();
		waitFor(() -> line3002() != null);
		// the badge shows what the cart now holds
		final TextView badge = (TextView) detail.findViewById(R.id.cartnum_tv);
		// Compared with the count on the server line rather than a fixed 1, so the check holds
		// even if the add merged into an earlier line.
		waitFor(() -> String.valueOf(line3002().getIntValue("count")).equals(badge.getText().toString()));
		// a special's goods is held in the cart: the countdown runs from the held time
		final TextView held = (TextView) detail.findViewById(R.id.cartdjs_tv);
		// The pattern accepts only minutes 19 or 20 with any seconds.
		waitFor(() -> held.getText().toString().matches("(19|20):\\d\\d"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.car_ll2).getVisibility());
		// leaving the page stops the countdown
		assertCountdownStopsWhenClosed(screen, held);
	}

	@Test
	public void cartRefusesUnknownGoodsAndMoreThanTheStock() throws Exception {
		// a goods the server does not have: its message
		GoodsDetailActivity unknown = buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodid", "9999")).setup().get();
		waitFor(() -> "该商品不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
		// with nothing loaded, share offers nothing
		unknown.findViewById(R.id.share_btn).performClick();
		// With nothing loaded, no popup window has been shown at all.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		final GoodsDetailActivity detail = buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodid", 3002L)).setup().get();
		waitFor(() -> detail.goodsDetail != null);
		View page = detail.getWindow().getDecorView();
		spec(page, "黑色").performClick();
		spec(page, "标准版").performClick();
		// more than the stock: the server's refusal is shown, nothing is added
		int before = lines().size();
		((TextView) detail.findViewById(R.id.pop_num)).setText("99");
		detail.findViewById(R.id.addcart_btn).performClick();
		assertTrue(shadowOf(shownDialog()).getMessage().toString().startsWith("库存不足，最多还能购买"));
		assertEquals(before, lines().size());
	}

	@Test
	public void soldOutGoodsCannotBeBoughtAndSingleChoiceLoadsPriceAndStock() throws Exception {
		GoodsDetailActivity soldOut = open(3004L);
		// For sold-out goods, both buy buttons are disabled and the sold-out label shows.
		assertFalse(soldOut.findViewById(R.id.addcart_btn).isEnabled());
		assertFalse(soldOut.findViewById(R.id.buy_soon_btn).isEnabled());
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.isSellout_tv).getVisibility());

		final GoodsDetailActivity single = open(3006L);
		// Goods with a single choice load price and stock without any tap; the adapter's quantity
		// is polled until it reads 50.
		waitFor(() -> "50".equals(single.getSpecsAdapter().getQuantity()));
		assertEquals("49.00", single.getSpecsAdapter().getPrice2());
		assertTrue(text(single, R.id.product_price).contains("49"));
	}

	@Test
	public void buyNowOpensCheckoutWithPickupFlag() throws Exception {
		logIn("buyer01", "pass1234");
		final GoodsDetailActivity detail = open(3003L);
		// Choosing 1kg completes the specs of 3003, so buy-now goes straight to checkout for the
		// logged-in user.
		spec(detail.getWindow().getDecorView(), "1kg").performClick();
		detail.findViewById(R.id.buy_soon_btn).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent checkout = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoodsAccountActivity.class.getName(), checkout.getComponent().getClassName());
		assertTrue(checkout.getStringExtra("targetUrl").startsWith("/app/cart1.htm?storeCartAndGoodsCart="));
		assertEquals("normal", checkout.getStringExtra("orderModel"));
		// The extra is read with a default of 0, so a value of 1 shows the page set it.
		assertEquals(1, checkout.getIntExtra("isztimme", 0));
	}

	@Test
	public void groupBuyAfterLostSessionLogsInAndRetries() throws Exception {
		logIn("buyer01", "pass1234");
		final GoodsDetailActivity detail = open(3006L);
		waitFor(() -> "50".equals(detail.getSpecsAdapter().getQuantity()));
		// the server forgot the login
		for (ShopServer.Session session : shop.sessions.values()) {
			session.user = null;
		}
		// The group-buy tap is sent to login; once login succeeds, the page itself opens the group
		// checkout with no further tap.
		detail.findViewById(R.id.upload).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginNormalActivity.class.getName(), login.getComponent().getClassName());
		final LoginNormalActivity screen = buildActivity(LoginNormalActivity.class, login).setup().get();
		((TextView) screen.findViewById(R.id.longin_phone)).setText("buyer01");
		((TextView) screen.findViewById(R.id.longin_pwd)).setText("pass1234");
		screen.findViewById(R.id.login_btn).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent checkout = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoodsTGAccountActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals("vgroup", checkout.getStringExtra("orderModel"));
		// isVirtualGroup is passed as the String "0", not a number.
		assertEquals("0", checkout.getStringExtra("isVirtualGroup"));
	}

	@Test
	public void favouriteOnAndOff() throws Exception {
		logIn("buyer01", "pass1234");
		GoodsDetailActivity detail = open(3005L);
		// The server's per-user record, whose favorites list the page's toggle changes.
		final ShopServer.UserState state = shop.state("buyer01");
		detail.findViewById(R.id.isCollect_tv).performClick();
		waitFor(() -> state.favorites.size() == 1);
		assertEquals("3005", state.favorites.getJSONObject(0).getString("target"));
		// The second tap waits until the toggle is enabled again.
		waitFor(() -> detail.findViewById(R.id.isCollect_tv).isEnabled());
		detail.findViewById(R.id.isCollect_tv).performClick();
		waitFor(() -> state.favorites.isEmpty());
	}

	@Test
	public void callStoreLiveChatAndShare() throws Exception {
		GoodsDetailActivity detail = open(3002L);
		// Registers a dialer activity with a filter for tel dial intents, so a dial intent
		// resolves in the test's package manager.
		shadowOf(detail.getPackageManager()).addActivityIfNotPresent(new ComponentName("dialer", "Dial"));
		shadowOf(detail.getPackageManager()).addIntentFilterForActivity(new ComponentName("dialer", "Dial"), dial());
		detail.findViewById(R.id.ph_icon).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02088880002", call.getDataString());

		detail.findViewById(R.id.service_rl).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra("url").contains("live800"));
		assertFalse(chat.getBooleanExtra("iszoom", true));

		// sent is static, so it is cleared before the two share requests are counted.
		WXAPIFactory.sent.clear();
		detail.findViewById(R.id.share_btn).performClick();
		// Share is tapped twice, once for each popup: first the friend target, then the moments
		// target.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sharde_friend).performClick();
		detail.findViewById(R.id.share_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_q).performClick();
		assertEquals(2, WXAPIFactory.sent.size());
		SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals("蓝牙耳机", friend.message.title);
		// The shared link is built on the server's base URL, with goods 3002 in its query.
		assertEquals(shop.baseUrl + "hd/specialSelling/goodsDetail.html?vs=20160901&good=3002", friend.message.mediaObject.webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		// The moments share title carries more text after the name, while the friend share title
		// is the name alone.
		assertEquals("蓝牙耳机 蓝牙5.0 长续航", moments.message.title);
	}

	/**
	 * CATEGORY_DEFAULT is added because an implicit startActivity only resolves to activities
	 * whose filter lists that category.
	 */
	static IntentFilter dial() throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
		filter.addDataScheme("tel");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}
}
