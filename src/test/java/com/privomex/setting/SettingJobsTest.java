/*
 * Robolectric tests for settings, feedback, personal info and delivery addresses, run against the
 * in-process ShopServer held in shop. Each test acts through the click, type, confirm, dialog and
 * next helpers shared with LoginJobsTest, then checks both the screen and the server's records:
 * accounts, sessions, advices, uploads and each user's addresses from shop.state. Tests that
 * change account data clone buyer01 under a new name (info01, addr01), so buyer01's record stays
 * as other tests expect; the version test puts the app version record back in a finally block.
 * chooseChaoyang and scrollOneRow drive the region wheel popup that both the add and the edit
 * address screens use.
 */
package com.privomex.setting;

import static com.privomex.gangwanapp.login.LoginJobsTest.click;
import static com.privomex.gangwanapp.login.LoginJobsTest.confirm;
import static com.privomex.gangwanapp.login.LoginJobsTest.dialog;
import static com.privomex.gangwanapp.login.LoginJobsTest.next;
import static com.privomex.gangwanapp.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import shopserver.ShopServer;

/** Settings, feedback, personal info and delivery addresses against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends ShopTestBase {
	/**
	 * Activity overload of the base text helper: it looks the id up under the window's decor view,
	 * so any view on the screen can be read.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void settingsShowCacheAndVersionCheckForAnUpdateAndLogOut() throws Exception {
		logIn("buyer01", "pass1234");
		// External storage is reported as mounted so the screen measures the external cache
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "img.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 3072 bytes are 3 × 1024, which the settings screen shows as 3.00KB.
			out.write(new byte[3072]);
		}
		final SettingActivity setting = buildActivity(SettingActivity.class).setup().get();
		assertEquals("3.0.29", text(setting, R.id.current_ver));
		assertEquals("3.00KB", text(setting, R.id.call_phone));
		click(setting, R.id.huan_rl);
		// Clearing the cache needs the confirm dialog; after it the file is gone and the size
		// reads 0K.
		confirm();
		assertFalse(cached.exists());
		assertEquals("0K", text(setting, R.id.call_phone));

		click(setting, R.id.check_rl);
		// With the server's version still at code 42 and name 3.0.29, the check reports that the
		// app is up to date.
		waitFor(() -> "当前已经是最新版本.".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject version = shop.data.getJSONObject("appVersion");
		// Raising the code to 43 makes the check open a dialog showing the new version name.
		version.put("apkVersionCode", "43");
		version.put("apkVersionName", "3.0.30");
		try {
			click(setting, R.id.check_rl);
			waitFor(() -> dialog() != null);
			assertTrue(dialog().contains("版本号：3.0.30"));
		} finally {
			version.put("apkVersionCode", "42");
			version.put("apkVersionName", "3.0.29");
		}

		// Captured before logging out so the test can later check the same session object; get
		// throws if buyer01 has no logged-in session.
		ShopServer.Session session = shop.sessions.values().stream().filter(s -> s.user != null && "buyer01".equals(s.user.getString("username"))).findFirst().get();
		click(setting, R.id.log_out_tv);
		// Logging out finishes the screen with RESULT_OK, clears the user on the server session
		// and the local login state.
		waitFor(setting::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertNull(session.user);
		assertFalse(UserUtil.isLoggedIn(setting));
		SettingActivity loggedOut = buildActivity(SettingActivity.class).setup().get();
		// A settings screen built while logged out hides the log-out row.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.log_out_ll).getVisibility());
	}

	@Test
	public void feedbackIsSentOrRefusedWhenEmpty() throws Exception {
		// No login is needed here; the advice is stored without an account.
		final FeedbackActivity feedback = buildActivity(FeedbackActivity.class).setup().get();
		click(feedback, R.id.tv_commit);
		waitFor(() -> "请输入您的意见".equals(ShadowToast.getTextOfLatestToast()));
		// The empty submit only shows a toast and the screen stays open.
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.fb_editText, "送货太慢了");
		// The counter shows characters left: 5 typed out of 100 gives 95/100.
		assertEquals("95/100", text(feedback, R.id.text_input_num));
		type(feedback, R.id.editText_input_connect, "13800000001");
		click(feedback, R.id.tv_commit);
		waitFor(feedback::isFinishing);
		// The newest advice is the last one appended.
		JSONObject advice = shop.advices.getJSONObject(shop.advices.size() - 1);
		assertEquals("送货太慢了", advice.getString("advInfo"));
		assertEquals("13800000001", advice.getString("mobile"));
		assertEquals("android", advice.getString("source"));
	}

	@Test
	public void nicknameAvatarAndBirthdayAreSavedOnTheStandIn() throws Exception {
		// The clone means the nickname, avatar and birthday saved below land on info01 only.
		JSONObject account = (JSONObject) shop.accounts.get("buyer01").clone();
		account.put("username", "info01");
		shop.accounts.put("info01", account);
		logIn("info01", "pass1234");
		PersonInfoActivity info = buildActivity(PersonInfoActivity.class).setup().get();
		assertEquals("小明", text(info, R.id.nictv));

		click(info, R.id.nic_rl);
		ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		// The nickname screen is started with request code 0.
		assertEquals(0, asked.requestCode);
		final ChangeNickActivity nick = buildActivity(ChangeNickActivity.class, asked.intent).setup().get();
		type(nick, R.id.longin_phone, "大明");
		click(nick, R.id.login_btn);
		waitFor(nick::isFinishing);
		assertEquals("大明", account.getString("nickName"));
		// Passing the nickname screen's result back to info is what lets it update the shown
		// nickname.
		shadowOf(info).receiveResult(asked.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("大明", text(info, R.id.nictv));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(info, R.id.huan_rl);
		// The popup's camera entry starts the camera.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// The camera is started with request code 4, and EXTRA_OUTPUT names the file the picture
		// should be written to.
		assertEquals(4, camera.requestCode);
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			// Writing 16 bytes gives the returned file some content before the result comes back.
			out.write(new byte[16]);
		}
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A camera result with no data makes the screen start a crop of the file it asked the
		// camera to write.
		assertEquals(shot, shadowOf(info).getNextStartedActivityForResult().intent.getData());

		click(info, R.id.huan_rl);
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		chooser.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		// The photo entry starts a gallery pick, and its result is a content uri.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop is started with request code 6 on the picked uri.
		assertEquals(6, crop.requestCode);
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.intent.getData());
		// a crop app that answers with where it saved the picture, not the picture, changes nothing
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://media/external/images/media/8")));
		// A 150 × 150 bitmap in the "data" extra is a crop result that does carry the picture, and
		// it is uploaded.
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> !account.getString("avator_url").isEmpty());
		// The key into uploads is the avatar url with everything up to its last slash removed.
		byte[] uploaded = shop.uploads.get(account.getString("avator_url").replaceAll(".*/", ""));
		// Bytes 1 to 3 of every PNG file read "PNG", so this shows the avatar was uploaded as a
		// PNG.
		assertEquals("PNG", new String(uploaded, 1, 3, "ISO-8859-1"));

		click(info, R.id.bird_rl);
		confirm();
		// The birthday is stored as a 1990 date, and the screen shows it without leading zeros,
		// e.g. 1990-01-05 shown as 1990-1-5.
		waitFor(() -> account.getString("birthday").startsWith("1990-") && account.getString("birthday").replaceAll("-0", "-").equals(text(info, R.id.birdtv)));
	}

	/** The region wheels: the second province, whose first district is 朝阳区, confirmed. */
	private static PopupWindow chooseChaoyang(Activity screen) throws Exception {
		// Clicking the area field opens the region popup whose province and district wheels load
		// from the server.
		click(screen, R.id.address_area_edit);
		PopupWindow regions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final WheelView provinces = (WheelView) regions.getContentView().findViewById(R.id.province);
		final WheelView districts = (WheelView) regions.getContentView().findViewById(R.id.district);
		// Both provinces must be loaded before the scroll, or the wheel has nothing to move to.
		waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getItemsCount() == 2);
		scrollOneRow(provinces);
		// The district wheel reloads for the second province; the wait ends once its first
		// district is 朝阳区.
		waitFor(() -> districts.getAdapter().getItemsCount() == 2 && "朝阳区".equals(districts.getAdapter().getItem(0)));
		// Confirm writes the chosen region into the area field and closes the popup.
		regions.getContentView().findViewById(R.id.confirm).performClick();
		return regions;
	}

	/** Drags a wheel up by one row, as a finger would. */
	private static void scrollOneRow(WheelView wheel) {
		// One wheel row is 36 dp; at density 2.0 that is 72 px.
		float row = 36 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		// Down at y 200, a move up by one row, and up at the same point: a drag of exactly one
		// row, with every event at the same time.
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 - row, 0));
	}

	@Test
	public void addAnAddressWithTheRegionWheelsRefusingEmptyFieldsAndABadPhone() throws Exception {
		logIn("buyer01", "pass1234");
		PersonInfoActivity info = buildActivity(PersonInfoActivity.class).setup().get();
		click(info, R.id.huo_rl);
		// The list screen is built from the intent that the huo_rl click started.
		DeliveryAddressActivity list = buildActivity(DeliveryAddressActivity.class, next(info, DeliveryAddressActivity.class)).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.shiping_address_listview);
		waitFor(() -> rows.getAdapter() != null);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("小明", text(row, R.id.address_username_tv));
		assertEquals("广东省 广州市 天河区天河路100号", text(row, R.id.address_detail_tv));
		// Row 0 is buyer01's existing default address.
		assertEquals("默认地址", text(row, R.id.default_address_tv));

		click(list, R.id.add_address_tv);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		final AddShippingAddressActivity add = buildActivity(AddShippingAddressActivity.class, asked.intent).setup().get();
		click(add, R.id.save_address_tv);
		assertEquals("收货人不能为空,请重新输入!!!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.consignee_edit, "老王");
		click(add, R.id.save_address_tv);
		// The checks run in field order: the consignee first, then the area.
		assertEquals("所在地区不能为空,请重新输入!!!", ShadowToast.getTextOfLatestToast());

		PopupWindow regions = chooseChaoyang(add);
		// The area field shows the parts with two spaces, while the saved area below uses one.
		assertEquals("北京市  北京市  朝阳区", text(add, R.id.address_area_edit));
		assertFalse(regions.isShowing());

		type(add, R.id.detailed_address_edit, "建国路1号");
		// Seven digits are refused as a phone number.
		type(add, R.id.address_phone_number_edit, "1380000");
		click(add, R.id.save_address_tv);
		assertEquals("输入的手机号码格式不正确,请重新输入!!!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.address_phone_number_edit, "13800000009");
		click(add, R.id.save_address_tv);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JSONArray saved = shop.state("buyer01").addresses;
		assertEquals(2, saved.size());
		assertEquals("北京市 北京市 朝阳区", saved.getJSONObject(1).getString("area"));
		// A newly added address is saved with default_type "0", not as the default.
		assertEquals("0", saved.getJSONObject(1).getString("default_type"));

		// Passing the result back makes the list reload and show both rows.
		shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, null);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("老王", text(rows.getAdapter().getView(1, null, rows), R.id.address_username_tv));
	}

	@Test
	public void editSetDefaultAndDeleteAddresses() throws Exception {
		JSONObject account = (JSONObject) shop.accounts.get("buyer01").clone();
		account.put("username", "addr01");
		shop.accounts.put("addr01", account);
		JSONArray saved = shop.state("addr01").addresses;
		saved.add(new JSONObject().fluentPut("addressID", "91").fluentPut("trueName", "甲").fluentPut("mobile", "13800000091")
				.fluentPut("area", "广东省 广州市 天河区").fluentPut("area_id", "440106").fluentPut("area_info", "一号").fluentPut("zip_code", "510630").fluentPut("default_type", "1"));
		saved.add(new JSONObject().fluentPut("addressID", "92").fluentPut("trueName", "乙").fluentPut("mobile", "13800000092")
				.fluentPut("area", "广东省 深圳市 南山区").fluentPut("area_id", "440305").fluentPut("area_info", "二号").fluentPut("zip_code", "").fluentPut("default_type", "0"));
		logIn("addr01", "pass1234");
		DeliveryAddressActivity list = buildActivity(DeliveryAddressActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.shiping_address_listview);
		waitFor(() -> rows.getAdapter() != null);

		// Setting row 1 as default moves the flag on the server: 91 becomes "0" and 92 "1".
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.default_address_tv).performClick();
		waitFor(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", saved.getJSONObject(0).getString("default_type"));
		assertEquals("1", saved.getJSONObject(1).getString("default_type"));
		assertEquals("默认地址", text(rows.getAdapter().getView(1, null, rows), R.id.default_address_tv));
		assertEquals("设为默认", text(rows.getAdapter().getView(0, null, rows), R.id.default_address_tv));

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.edit_address_tv).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		final EditAndDeletAddressActivity edit = buildActivity(EditAndDeletAddressActivity.class, asked.intent).setup().get();
		assertEquals("甲", text(edit, R.id.consignee_edit));
		type(edit, R.id.consignee_edit, "甲二");
		// Six digits are refused, as seven were on the add screen.
		type(edit, R.id.address_phone_number_edit, "138000");
		click(edit, R.id.save_address_tv);
		assertEquals("输入的手机号码格式不正确,请重新输入!!!", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.address_phone_number_edit, "13800000093");
		chooseChaoyang(edit);
		// The edit screen shows the chosen region with slashes between the parts.
		assertEquals("北京市/北京市/朝阳区", text(edit, R.id.address_area_edit));
		click(edit, R.id.save_address_tv);
		waitFor(edit::isFinishing);
		assertEquals("甲二", saved.getJSONObject(0).getString("trueName"));
		assertEquals("13800000093", saved.getJSONObject(0).getString("mobile"));
		// the new area is stored with its own code, and without the old area's zip
		assertEquals("110105", saved.getJSONObject(0).getString("area_id"));
		assertEquals("", saved.getJSONObject(0).getString("zip_code"));

		// Passing the result back reloads the list so row 0 shows the new name.
		shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, null);
		waitFor(() -> "甲二".equals(text(rows.getAdapter().getView(0, null, rows), R.id.address_username_tv)));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_address_tv).performClick();
		// Delete asks first; only after confirm is the address removed, leaving 92 alone.
		confirm();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals(1, saved.size());
		assertEquals("92", saved.getJSONObject(0).getString("addressID"));
	}
}
