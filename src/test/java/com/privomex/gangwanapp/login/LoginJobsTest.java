/*
 * Drives the login, registration, password and phone-binding screens by typing into their fields
 * and clicking their buttons. It then checks the resulting dialogs, toasts, started intents and
 * activity results, plus the accounts, sessions and SMS codes held by the ShopServer that the base
 * class starts. The helpers at the top wrap Robolectric shadows: next pops and checks the next
 * started intent, smsTo polls the server's code map, and dialog and confirm read and press the
 * newest alert. Two tests put back the password they changed, because the server's accounts live
 * for the whole class.
 */
package com.privomex.gangwanapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.usercenter.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Login, auto-login, registration, forgotten password and binding a phone after login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ShopTestBase {
	/**
	 * The view is cast to EditText, so the id must name an EditText on that screen or a
	 * ClassCastException follows.
	 */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** The message of the dialog on screen (not a progress dialog), null when none is. */
	public static String dialog() {
		AlertDialog shown = dialogOnScreen();
		// String.valueOf turns a dialog with no message into the text "null", so any shown alert
		// makes this non-null.
		return shown == null ? null : String.valueOf(shadowOf(shown).getMessage());
	}

	/** Presses the positive button of the dialog on screen (its listener runs through the main looper). */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent next(Activity screen, Class<?> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the following start. If nothing was started, the intent is null and the check fails with
		// a NullPointerException.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The SMS code the stand-in sent to a phone, once it has. */
	public static String smsTo(final String phone) throws Exception {
		// The server fills the code map off the main thread, so waitFor polls it while idling the
		// main looper and gives up after 20 seconds.
		waitFor(() -> shop.smsCodes.containsKey(phone));
		return shop.smsCodes.get(phone);
	}

	@Test
	public void logInFromTheUserCentreRefusesAWrongPassword() throws Exception {
		UserCenterActivity centre = buildActivity(UserCenterActivity.class).setup().get();
		// Tapping this row while logged out asks for the login screen for a result, with request
		// code 100.
		click(centre, R.id.safe_rl);
		ShadowActivity.IntentForResult asked = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(LoginNormalActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(100, asked.requestCode);

		// The login screen is built from the very intent the centre started, so it carries
		// whatever extras the centre set.
		final LoginNormalActivity login = buildActivity(LoginNormalActivity.class, asked.intent).setup().get();
		type(login, R.id.longin_phone, "buyer01");
		type(login, R.id.longin_pwd, "wrong");
		click(login, R.id.login_btn);
		// The refusal comes back from the server asynchronously, so the dialog is polled rather
		// than read at once.
		waitFor(() -> dialog() != null);
		assertEquals("用户名或密码不正确", dialog());
		assertFalse(UserUtil.isLoggedIn(login));

		// The refusal is dismissed first; otherwise dialog() would keep finding it.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(login, R.id.longin_pwd, "pass1234");
		click(login, R.id.login_btn);
		// On success the screen finishes with RESULT_OK, and the user's name, phone and password
		// are stored locally, matching the server's buyer01 account.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("buyer01", UserUtil.getUserName(login));
		assertEquals("13800000001", UserUtil.getPhone(login));
		assertEquals("pass1234", UserUtil.getPassword(login));
	}

	@Test
	public void autoLoginOnANetworkChangeLogsInAgainOrDropsAnExpiredPassword() throws Exception {
		// Logs in for real first, then clears the user from every server session, so the server no
		// longer knows the login while the app still holds its cookies.
		logIn("buyer01", "pass1234");
		for (ShopServer.Session session : shop.sessions.values()) {
			session.user = null;
		}
		final MainActivity main = buildActivity(MainActivity.class).setup().get();
		// Re-saves the login with login info holding only a result field, so the wait below can
		// tell when auto-login has rewritten it with the user's name.
		UserUtil.saveLogin(main, UserUtil.getLoginUser(main), "pass1234", "{\"result\":\"0\"}");
		// A connectivity broadcast is what sets off the auto-login here.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> UserUtil.getLoginInfo(main).contains("buyer01"));
		// The server must again hold a session bound to buyer01.
		assertTrue(shop.sessions.values().stream().anyMatch(s -> s.user != null && "buyer01".equals(s.user.getString("username"))));

		JSONObject account = shop.accounts.get("buyer01");
		// The changed server password makes the next auto-login fail; the finally block restores
		// it so later tests in the class can still log in.
		account.put("password", "changed1");
		try {
			main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			waitFor(() -> dialog() != null);
			assertEquals("检测到你的密码已过期，请重新登录.", dialog());
			// Confirming the expiry dialog logs the user out and finishes the main screen.
			confirm();
			assertFalse(UserUtil.isLoggedIn(main));
			assertTrue(main.isFinishing());
		} finally {
			account.put("password", "pass1234");
		}
	}

	@Test
	public void registerWithAnSmsCodeFromTheUserCentre() throws Exception {
		UserCenterActivity centre = buildActivity(UserCenterActivity.class).setup().get();
		click(centre, R.id.regi_tv);
		RegiInputMobileActivity input = buildActivity(RegiInputMobileActivity.class, next(centre, RegiInputMobileActivity.class)).setup().get();
		// A seven-digit number is refused locally by a toast, with no request, so the toast can be
		// checked at once.
		type(input, R.id.longin_phone, "1390000");
		click(input, R.id.next_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(input, R.id.longin_phone, "13900000077");
		click(input, R.id.next_btn);
		// A valid number opens registration for a result, carrying the number as the phone extra.
		ShadowActivity.IntentForResult asked = shadowOf(input).getNextStartedActivityForResult();
		assertEquals("13900000077", asked.intent.getStringExtra("phone"));

		final RegisterActivity register = buildActivity(RegisterActivity.class, asked.intent).setup().get();
		assertEquals("13900000077", ((EditText) register.findViewById(R.id.longin_phone)).getText().toString());
		click(register, R.id.send_verfy_btn);
		// The code is read from the server's map; after sending, the button disables itself and
		// its label switches to a resend countdown.
		String code = smsTo("13900000077");
		final Button send = (Button) register.findViewById(R.id.send_verfy_btn);
		waitFor(() -> !send.isEnabled());
		assertTrue(send.getText().toString().startsWith("重新发送"));

		type(register, R.id.longin_pwd, "secret77");
		type(register, R.id.yzm_et, code);
		click(register, R.id.login_btn);
		// Until the agreement box is checked, the form is refused locally even with the right
		// code.
		assertEquals("请同意用户服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) register.findViewById(R.id.agree_cb)).setChecked(true);
		// Picks a code that is sure to differ from the real one: 000000, unless the real code is
		// itself 000000, in which case 111111.
		type(register, R.id.yzm_et, "000000".equals(code) ? "111111" : "000000");
		click(register, R.id.login_btn);
		waitFor(() -> dialog() != null);
		assertEquals("短信验证码不正确", dialog());
		// A wrong code must leave no account under that phone number.
		assertFalse(shop.accounts.containsKey("13900000077"));

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(register, R.id.yzm_et, code);
		click(register, R.id.login_btn);
		waitFor(() -> dialog() != null);
		// Confirming the success dialog finishes registration with RESULT_OK, and the server then
		// holds the typed password.
		confirm();
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("secret77", shop.accounts.get("13900000077").getString("password"));

		// Robolectric does not pass the result back by itself, so it is fed to the input screen by
		// hand; the input screen then finishes and forwards the phone.
		shadowOf(input).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertTrue(input.isFinishing());
		assertEquals("13900000077", shadowOf(input).getResultIntent().getStringExtra("phone"));
	}

	@Test
	public void forgottenPasswordIsResetByAnSmsCode() throws Exception {
		LoginNormalActivity login = buildActivity(LoginNormalActivity.class).setup().get();
		click(login, R.id.forget_pwd_tv);
		ForgetPwdActivity forget = buildActivity(ForgetPwdActivity.class, next(login, ForgetPwdActivity.class)).setup().get();
		type(forget, R.id.longin_phone, "13800000002");
		click(forget, R.id.send_verfy_btn);
		String code = smsTo("13800000002");
		// The toast appears only after the server answers, so it is polled.
		waitFor(() -> "短信验证码已经发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()));

		type(forget, R.id.yzm_et, code);
		type(forget, R.id.longin_pwd, "newpass9");
		type(forget, R.id.longin_pwd1, "newpass8");
		click(forget, R.id.login_btn);
		// Mismatched passwords are caught locally, before any request is sent.
		assertEquals("两次密码输入不一致.", ShadowToast.getTextOfLatestToast());

		// a wrong code: the refusal's button closes it and the screen stays
		type(forget, R.id.yzm_et, "x" + code);
		type(forget, R.id.longin_pwd1, "newpass9");
		click(forget, R.id.login_btn);
		waitFor(() -> "短信验证码不正确".equals(dialog()));
		pressDialogButton(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(forget.isFinishing());

		type(forget, R.id.yzm_et, code);
		click(forget, R.id.login_btn);
		// The reset lands on the seller01 account, which this test ties to the phone 13800000002;
		// the wait ends once that account's password reads newpass9.
		waitFor(() -> "newpass9".equals(shop.accounts.get("seller01").getString("password")));
		waitFor(() -> dialog() != null);
		pressDialogButton(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(forget.isFinishing());
		// Restores the password for later tests; unlike the auto-login test, this only runs if
		// every check above passed.
		shop.accounts.get("seller01").put("password", "pass5678");
	}

	@Test
	public void anAccountWithoutAPhoneBindsOneRightAfterLogin() throws Exception {
		// Copies buyer01's account under a new name with an empty mobile, so its password is also
		// pass1234.
		JSONObject account = (JSONObject) shop.accounts.get("buyer01").clone();
		account.put("username", "nophone01");
		account.put("mobile", "");
		shop.accounts.put("nophone01", account);

		LoginNormalActivity login = buildActivity(LoginNormalActivity.class).setup().get();
		type(login, R.id.longin_phone, "nophone01");
		type(login, R.id.longin_pwd, "pass1234");
		click(login, R.id.login_btn);
		// Logging in with no phone on file opens the bind screen for a result; this is polled
		// because the server's answer arrives later.
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(LoginBindPhoneActivity.class.getName(), asked.intent.getComponent().getClassName());

		LoginBindPhoneActivity bind = buildActivity(LoginBindPhoneActivity.class, asked.intent).setup().get();
		type(bind, R.id.longin_phone, "13900000088");
		click(bind, R.id.send_verfy_btn);
		type(bind, R.id.yzm_et, smsTo("13900000088"));
		click(bind, R.id.login_btn);
		waitFor(bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The object put into the server's map is checked directly, so the server's update must
		// land on that same object.
		assertEquals("13900000088", account.getString("mobile"));

		// Delivering the bind result back finishes the login screen with RESULT_OK as well.
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}
}
