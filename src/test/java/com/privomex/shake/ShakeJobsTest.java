/*
 * Robolectric tests for the shake lottery, the red-packet list, the gift screens and
 * ShakeDetector, with accelerometer samples pushed through Robolectric's SensorManager shadow and
 * time moved by idling the main looper. The @Before method registers an accelerometer, gives every
 * media source a 100 ms length, and resets each user's draw count and prizes on the shared server,
 * so every test starts at the first ticket of the pool. shake() sends a still sample and then a
 * hard one with the looper moved on between them, and returns the popup opened by the draw's
 * answer. Across these tests the pool hands out a red packet, then a gift, then a blank, then
 * nothing.
 */
package com.privomex.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.entity.GetMyPrizes2OfflineEntity;
import com.privomex.gangwanapp.login.LoginNormalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** Shake lottery, red packets and gifts; the accelerometer is Robolectric's sensor manager (the detector reads its clock). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privomex.shake")
public class ShakeJobsTest extends ShopTestBase {
	private Application app;
	private SensorManager sensors;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without this sensor getDefaultSensor returns null and nothing could be sent.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// the shake sounds play for 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// each test draws from the start of the activity's pool
		for (ShopServer.UserState state : shop.states.values()) {
			// Draws and prizes live on the shared server state, so without this reset a test would
			// start partway into the pool.
			state.draws = 0;
			state.prizes.clear();
		}
	}

	/**
	 * Builds one event for the registered accelerometer and delivers it to every listener
	 * currently registered.
	 */
	private void sample(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
	}

	private ShakeActivity openShake() throws Exception {
		ShakeActivity shake = buildActivity(ShakeActivity.class, new Intent()).setup().get();
		// The wait needs both the ticker text and a registered listener, so samples sent
		// afterwards reach the detector.
		waitFor(() -> ((TextView) shake.findViewById(R.id.zj_tips_tv)).getText().length() > 0 && !shadowOf(sensors).getListeners().isEmpty());
		return shake;
	}

	/** A hard shake, the shake sound, then the popup the draw's answer opens. */
	private PopupWindow shake() throws Exception {
		// The previous popup is remembered so the wait below ends only when a different one shows.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		sample(0, 0, 0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Every axis moves by 30 within 100 ms, far above the 20 in 100 ms that the detector test
		// shows is not enough.
		sample(30, 30, 30);
		// The 150 ms let the 100 ms shake sound finish before the draw is asked for.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != before && shadowOf(app).getLatestPopupWindow().isShowing());
		return shadowOf(app).getLatestPopupWindow();
	}

	/**
	 * Returns the first row whose item is of the given class, because other rows, such as a
	 * header, come before it.
	 */
	private static View row(ListView list, Class<?> type) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no row of " + type);
	}

	@Test
	public void shakeDrawsFromThePoolUntilNoneIsLeft() throws Exception {
		logIn("buyer01", "pass1234");
		ShakeActivity shake = openShake();
		// The ticker opens with the masked phone of an earlier winner.
		assertTrue(((TextView) shake.findViewById(R.id.zj_tips_tv)).getText().toString().startsWith("139****1234获得商城环保购物袋"));

		// the first back press closes only the rules panel; the rules open and close again, the lottery stays shown
		View hand = shake.findViewById(R.id.hand_iv);
		// The first back press closes only the rules panel; the screen stays open.
		shake.onBackPressed();
		assertFalse(shake.findViewById(R.id.gznr_ll).isShown());
		assertTrue(hand.isShown() && !shake.isFinishing());
		shake.findViewById(R.id.shake_hdsm).performClick();
		assertTrue(shake.findViewById(R.id.gznr_ll).isShown());
		shake.findViewById(R.id.img1).performClick();
		assertTrue(hand.isShown() && !shake.findViewById(R.id.gznr_ll).isShown());

		// first ticket: a red packet, whose popup opens the red-packet list
		PopupWindow popup = shake();
		popup.getContentView().findViewById(R.id.ll2).performClick();
		Intent list = shadowOf(shake).getNextStartedActivity();
		assertEquals(GetedHbActivity.class.getName(), list.getComponent().getClassName());
		// The red-packet list is opened for offline activity 9001.
		assertEquals("9001", list.getStringExtra("off_line_id"));

		// second: a gift, whose popup opens my gifts
		popup = shake();
		assertEquals("恭喜您摇中礼品", ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());
		popup.getContentView().findViewById(R.id.rl22).performClick();
		Intent gifts = shadowOf(shake).getNextStartedActivity();
		assertEquals(MyGiftActivity.class.getName(), gifts.getComponent().getClassName());
		// 0 marks my gifts as opened from the shake screen; the gift test opens it with 1, from
		// the user centre.
		assertEquals(0, gifts.getIntExtra(MyGiftActivity.fromExtraKey, -1));
		// The ticker now also lists this user's own wins.
		assertTrue(((TextView) shake.findViewById(R.id.zj_tips_tv)).getText().toString().startsWith("138****0001获得商城环保购物袋     138****0001获得5元红包"));

		// third: a blank
		popup = shake();
		assertEquals("很遗憾", ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());
		popup.dismiss();
		// The blank still counts as a draw, so three draws have been made.
		assertEquals(3, shop.state("buyer01").draws);

		// none left: the no-chance popup, and no draw is asked for
		popup = shake();
		// The no-chance popup has ll2 but no closeimg.
		assertNotNull(popup.getContentView().findViewById(R.id.ll2));
		assertEquals(null, popup.getContentView().findViewById(R.id.closeimg));
		// no shake is heard while it shows, so no second popup can open over it
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertEquals(3, shop.state("buyer01").draws);
		// The draw count stays at 3 and the prizes at 2, the red packet and the gift; the blank
		// added none.
		assertEquals(2, shop.state("buyer01").prizes.size());

		// share through the WeChat stand-in
		popup.dismiss();
		shake.findViewById(R.id.share).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sharde_friend).performClick();
		// The friend-share entry only shows this toast.
		assertEquals("即将跳转到微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redPacketListShowsWhoGotHowMuch() throws Exception {
		logIn("buyer01", "pass1234");
		ShakeActivity shake = openShake();
		// The first shake's red packet opens the red-packet list.
		shake().getContentView().findViewById(R.id.ll2).performClick();

		GetedHbActivity list = buildActivity(GetedHbActivity.class, shadowOf(shake).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.shake_hb_res_list);
		// Two rows: the summary header and the one packet taken so far.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		View header = rows.getAdapter().getView(0, null, rows);
		assertEquals("5.00", ((TextView) header.findViewById(R.id.countpri)).getText().toString());
		// hb5 taken; hb10 and the second hb5 are still in the pool
		assertEquals("已有1个红包被抢光，还有2个红包等你抢", ((TextView) header.findViewById(R.id.tipss1)).getText().toString());
		View row = row(rows, com.privomex.gangwanapp.entity.HbEntity.class);
		assertEquals("138****0001", ((TextView) row.findViewById(R.id.phone_tv1)).getText().toString());
		assertEquals("5.00元", ((TextView) row.findViewById(R.id.price22_tv)).getText().toString());
		// The best-packet marker is shown on the only packet taken.
		assertEquals(View.VISIBLE, row.findViewById(R.id.isbest22_tv).getVisibility());

		list.findViewById(R.id.tomy_pack_tv).performClick();
		assertEquals(MyGiftActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void giftShowsItsRedemptionCodeAndWhereToExchangeIt() throws Exception {
		logIn("buyer01", "pass1234");
		ShakeActivity shake = openShake();
		// Two shakes win the red packet and the gift; the popups are simply dismissed.
		shake().dismiss();
		shake().dismiss();

		// from the user centre
		MyGiftActivity gifts = buildActivity(MyGiftActivity.class, new Intent().putExtra(MyGiftActivity.fromExtraKey, 1)).setup().get();
		ListView rows = ((PullToRefreshListView) gifts.findViewById(R.id.pull_refresh_view)).getRefreshableView();
		// Both prizes are listed, the red packet as well as the gift.
		waitFor(() -> gifts.gifts.size() == 2);
		View bag = row(rows, GetMyPrizes2OfflineEntity.class);
		assertEquals("商城环保购物袋", ((TextView) bag.findViewById(R.id.goods_name)).getText().toString());
		assertEquals("待领取", ((TextView) bag.findViewById(R.id.gift_status)).getText().toString());
		assertEquals("立即去兑换奖品", ((TextView) bag.findViewById(R.id.go)).getText().toString());
		bag.performClick();

		Intent code = shadowOf(gifts).getNextStartedActivity();
		// Prize 1 is the gift, the second ticket drawn.
		JSONObject won = shop.state("buyer01").prizes.getJSONObject(1);
		assertEquals(won.getIntValue("off_act_id"), code.getIntExtra("off_act_id", 0));
		GetGiftActivity gift = buildActivity(GetGiftActivity.class, code).setup().get();
		TextView verify = (TextView) gift.findViewById(R.id.verify);
		waitFor(() -> verify.getText().length() > 0);
		assertEquals("券号：" + won.getString("verifyCode"), verify.getText().toString());
		assertEquals("兑换地址：一楼服务台", ((TextView) gift.findViewById(R.id.get_addr)).getText().toString());
		// The code image is drawn 400 px wide.
		assertEquals(400, ((BitmapDrawable) ((android.widget.ImageView) gift.findViewById(R.id.verify_img)).getDrawable()).getBitmap().getWidth());
		// The used mark stays hidden on a gift not yet exchanged.
		assertEquals(View.GONE, gift.findViewById(R.id.use_img).getVisibility());

		gift.findViewById(R.id.lookaddr).performClick();
		Intent addresses = shadowOf(gift).getNextStartedActivity();
		assertEquals(ShowActionAddress.class.getName(), addresses.getComponent().getClassName());
		// Only that the address screen can be built from this intent is checked.
		buildActivity(ShowActionAddress.class, addresses).setup();
	}

	@Test
	public void shakeDetectorNeedsThresholdSpeedOverAtLeast70ms() throws Exception {
		// A one-element array lets the lambda count calls.
		int[] shakes = {0};
		ShakeDetector detector = new ShakeDetector(app);
		detector.setListener(() -> shakes[0]++);
		detector.start();
		// Idling a second first keeps the first sample well clear of the detector's start.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		sample(0, 0, 0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		sample(20, 0, 0); // 20 over 100 ms: 2000, under the threshold
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		sample(60, 0, 0); // 50 ms after the last sample taken: dropped
		// Because the 60 sample was dropped, the 20 sample stays the reference, 50 + 20 = 70 ms
		// earlier.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(0, shakes[0]);
		sample(41, 0, 0); // 21 over 70 ms from the last sample taken: 3000, the threshold
		// The listener runs inside the sensor event call, so the count has changed by the time
		// send returns.
		assertEquals(1, shakes[0]);
		detector.stop();
		// stop unregisters the detector from the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void shakeWhenLoggedOutAsksForLoginAndDrawsNothing() throws Exception {
		ShakeActivity shake = openShake();
		// Logged out, the button asks the user to log in.
		assertEquals("请先登录", ((TextView) shake.findViewById(R.id.mylp_btn)).getText().toString());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		sample(0, 0, 0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		sample(30, 30, 30);
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		// A shake while logged out starts the login screen instead of a draw.
		Intent login = shadowOf(shake).getNextStartedActivity();
		assertEquals(LoginNormalActivity.class.getName(), login.getComponent().getClassName());
		// The detector stays registered, unlike under the no-chance popup.
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		for (ShopServer.UserState state : shop.states.values()) {
			// No user's draw count moved.
			assertEquals(0, state.draws);
		}
	}
}
