/*
 * Robolectric tests that walk the account-and-security screens end to end against the shop data in
 * ShopTestBase. Each test checks both the screens and the stored account. openAs gives each test
 * an account of its own, so password, phone and e-mail changes in one test don't reach another.
 * proveByPhone drives the code screen through a wrong code and then the right one. Each screen is
 * built from the intent the previous screen started, and waitFor covers the asynchronous requests
 * in between.
 */
package com.privomex.accountandsafe;

import static com.privomex.gangwanapp.login.LoginJobsTest.click;
import static com.privomex.gangwanapp.login.LoginJobsTest.confirm;
import static com.privomex.gangwanapp.login.LoginJobsTest.dialog;
import static com.privomex.gangwanapp.login.LoginJobsTest.next;
import static com.privomex.gangwanapp.login.LoginJobsTest.smsTo;
import static com.privomex.gangwanapp.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.login.BindPhoneActivity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and security: login and pay passwords, proving the account by phone or e-mail, binding phone and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndSafeJobsTest extends ShopTestBase {
	/** A new account of its own for a test (a copy of buyer01), logged in, with the account and security screen open. */
	private static AccountAndSafeActivity openAs(String username, String mobile, String email) throws Exception {
		// Cloning buyer01 copies all its fields; only name, phone and e-mail are replaced. The
		// login below therefore relies on buyer01's password being pass1234.
		JSONObject account = (JSONObject) shop.accounts.get("buyer01").clone();
		account.put("username", username);
		account.put("mobile", mobile);
		account.put("email", email);
		// The account is stored under the new name, so later password or binding changes alter
		// only this test's copy.
		shop.accounts.put(username, account);
		logIn(username, "pass1234");
		return buildActivity(AccountAndSafeActivity.class).setup().get();
	}

	/** Proves the stored phone on the code screen the intent opens; gives the screen it goes on to. */
	private static Intent proveByPhone(Intent codeScreen, String mobile) throws Exception {
		// The screen is built from the caller's intent, so it gets that intent's extras, including
		// the type the tests check.
		final NTLMActivity ntlm = buildActivity(NTLMActivity.class, codeScreen).setup().get();
		click(ntlm, R.id.send_verfy_btn);
		// The code smsTo returns for this number is the one the screen finally accepts.
		String code = smsTo(mobile);
		// Once the send button is disabled, the send has been handled, and only then is a code
		// typed.
		waitFor(() -> !ntlm.findViewById(R.id.send_verfy_btn).isEnabled());
		// The wrong code is chosen to differ from the real one: 111111 when the real code is
		// 000000, otherwise 000000. This makes the error toast certain before the right code is
		// entered.
		type(ntlm, R.id._verifykey_edit, "000000".equals(code) ? "111111" : "000000");
		click(ntlm, R.id.confirm);
		waitFor(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
		type(ntlm, R.id._verifykey_edit, code);
		click(ntlm, R.id.confirm);
		waitFor(ntlm::isFinishing);
		// The screen finishes and starts the next step. Its intent is returned so the caller can
		// check it and build that screen.
		return shadowOf(ntlm).getNextStartedActivity();
	}

	@Test
	public void aQuestionRowTappedWithoutTheQuestionListOffersNothing() throws Exception {
		AccountAndSafeActivity safe = openAs("safe06", "13800000016", "");
		click(safe, R.id.pwd_qa_layout);
		Intent asked = shadowOf(safe).getNextStartedActivity();
		assertEquals(PwdQAActivity.class.getName(), asked.getComponent().getClassName());
		PwdQAActivity questions = buildActivity(PwdQAActivity.class, asked).setup().get();
		// The tap happens only after settled holds, so the missing choice cannot come from an
		// answer still on its way.
		waitFor(ShopTestBase::settled);
		// the questions come under keys the code leaves blank, so the list never fills: a tap offers no choice
		click(questions, R.id.qa1_rl);
		assertEquals(null, dialogOnScreen());
	}

	@Test
	public void changeTheLoginPasswordByTheOldOne() throws Exception {
		AccountAndSafeActivity safe = openAs("safe01", "13800000011", "safe01@shop.example");
		// The masks keep the first and last character of the e-mail name and the first and last
		// three digits of the phone, so 13800000011 shows as 138*****011.
		assertEquals("s***1@shop.example", ((TextView) safe.findViewById(R.id._mail)).getText().toString());
		assertEquals("138*****011", ((TextView) safe.findViewById(R.id._phone)).getText().toString());
		assertEquals("safe01", ((TextView) safe.findViewById(R.id._username)).getText().toString());

		click(safe, R.id.passwd_layout);
		// The password screen is started for a result with request code 0; the end of the test
		// feeds that result back.
		ShadowActivity.IntentForResult asked = shadowOf(safe).getNextStartedActivityForResult();
		assertEquals(0, asked.requestCode);
		ChaUsrLoginPwdActivity change = buildActivity(ChaUsrLoginPwdActivity.class, asked.intent).setup().get();
		// On this screen longin_phone holds the old password; a wrong one brings up the error
		// dialog.
		type(change, R.id.longin_phone, "wrong");
		type(change, R.id.longin_pwd, "newpass1");
		type(change, R.id.longin_pwd1, "newpass1");
		click(change, R.id.login_btn);
		waitFor(() -> dialog() != null);
		assertEquals("原密码不正确", dialog());

		// The error dialog is dismissed before retrying; the new passwords are still in their
		// fields.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(change, R.id.longin_phone, "pass1234");
		click(change, R.id.login_btn);
		waitFor(() -> dialog() != null);
		// By the time the dialog shows, the stored account has the new password and the app is
		// logged out.
		assertEquals("newpass1", shop.accounts.get("safe01").getString("password"));
		assertFalse(UserUtil.isLoggedIn(change));
		// Confirming opens the login screen. Feeding RESULT_OK back to request 0 then makes the
		// account screen finish.
		confirm();
		assertEquals(LoginNormalActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		shadowOf(safe).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertTrue(safe.isFinishing());
	}

	@Test
	public void setThePayPasswordAfterAPhoneCode() throws Exception {
		AccountAndSafeActivity safe = openAs("safe02", "13800000012", "safe02@shop.example");
		click(safe, R.id.pay_pwd_layout);
		Intent codeScreen = next(safe, NTLMActivity.class);
		// The type extra marks this code screen as part of the pay-password change.
		assertEquals(NTLMActivity.TYPE_CHANGE_PAY_PWD, codeScreen.getIntExtra("type", -1));
		Intent then = proveByPhone(codeScreen, "13800000012");
		assertEquals(ChaUsrPayPwdActivity.class.getName(), then.getComponent().getClassName());

		ChaUsrPayPwdActivity pay = buildActivity(ChaUsrPayPwdActivity.class, then).setup().get();
		type(pay, R.id.longin_pwd, "654321");
		type(pay, R.id.longin_pwd1, "654320");
		click(pay, R.id.login_btn);
		// A repeat that doesn't match is caught on the screen itself with a toast; no dialog is
		// waited for.
		assertEquals("两次密码输入不一致.", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.longin_pwd1, "654321");
		click(pay, R.id.login_btn);
		waitFor(() -> dialog() != null);
		// The pay password is checked in the user state, not in the account record that holds the
		// login password.
		assertEquals("654321", shop.state("safe02").payPassword);
		confirm();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void bindANewPhoneAfterProvingTheOldOne() throws Exception {
		AccountAndSafeActivity safe = openAs("safe03", "13800000013", "safe03@shop.example");
		click(safe, R.id.bind_phon_layout);
		SelectHowToBindPhoneActivity how = buildActivity(SelectHowToBindPhoneActivity.class, next(safe, SelectHowToBindPhoneActivity.class)).setup().get();
		// an old phone that gets no SMS any more: prove the e-mail instead
		click(how, R.id.no_rl);
		// The e-mail path is taken here; the code sent to the stored address is read from
		// shop.emailCodes.
		ChgUsrLoginBindPhone other = buildActivity(ChgUsrLoginBindPhone.class, next(how, ChgUsrLoginBindPhone.class)).setup().get();
		click(other, R.id.mail_rl);
		final NTLMMailActivity byMail = buildActivity(NTLMMailActivity.class, next(other, NTLMMailActivity.class)).setup().get();
		click(byMail, R.id.send_verfy_btn);
		waitFor(() -> shop.emailCodes.containsKey("safe03@shop.example"));
		type(byMail, R.id.yzm_et, shop.emailCodes.get("safe03@shop.example"));
		click(byMail, R.id.confirm);
		waitFor(byMail::isFinishing);
		// The e-mail path also ends at BindPhoneActivity. The test only checks that it is started,
		// then goes back to the choice screen.
		next(byMail, BindPhoneActivity.class);

		// The same choice screen is still open, so the phone path starts from it.
		click(how, R.id.yes_rl);
		Intent then = proveByPhone(next(how, NTLMActivity.class), "13800000013");
		assertEquals(BindPhoneActivity.class.getName(), then.getComponent().getClassName());

		final BindPhoneActivity bind = buildActivity(BindPhoneActivity.class, then).setup().get();
		type(bind, R.id.longin_phone, "13900000013");
		click(bind, R.id.send_verfy_btn);
		type(bind, R.id.yzm_et, smsTo("13900000013"));
		click(bind, R.id.login_btn);
		// The bind screen finishes once the new number is stored. The user is then logged out and
		// sent to the login screen.
		waitFor(bind::isFinishing);
		assertEquals("13900000013", shop.accounts.get("safe03").getString("mobile"));
		assertFalse(UserUtil.isLoggedIn(bind));
		assertEquals(LoginNormalActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindAnEmailDirectlyOrAfterAPhoneCodeWhenOneIsBound() throws Exception {
		// This account has no e-mail yet, so tapping the row opens the bind screen directly and
		// the account screen finishes.
		AccountAndSafeActivity safe = openAs("safe04", "13800000014", "");
		click(safe, R.id.bind_mail_layout);
		assertTrue(safe.isFinishing());
		final BindUsrMailActivity mail = buildActivity(BindUsrMailActivity.class, next(safe, BindUsrMailActivity.class)).setup().get();
		type(mail, R.id._mail_edit, "safe04@shop.example");
		click(mail, R.id.send_verfy_btn);
		waitFor(() -> shop.emailCodes.containsKey("safe04@shop.example"));
		type(mail, R.id.yzm_et, shop.emailCodes.get("safe04@shop.example"));
		click(mail, R.id.confirm);
		waitFor(() -> dialog() != null);
		assertEquals("safe04@shop.example", shop.accounts.get("safe04").getString("email"));
		assertEquals("safe04@shop.example", UserUtil.getEmail(mail));

		// A fresh account screen now sees a bound e-mail, so it asks for a phone code first and
		// opens the bind screen only after that.
		AccountAndSafeActivity again = buildActivity(AccountAndSafeActivity.class).setup().get();
		click(again, R.id.bind_mail_layout);
		Intent codeScreen = next(again, NTLMActivity.class);
		assertEquals(NTLMActivity.TYPE_BIND_MAIL, codeScreen.getIntExtra("type", -1));
		assertEquals(BindUsrMailActivity.class.getName(), proveByPhone(codeScreen, "13800000014").getComponent().getClassName());
	}

	@Test
	public void resetTheLoginPasswordAfterProvingThePhoneOrTheEmail() throws Exception {
		AccountAndSafeActivity safe = openAs("safe05", "13800000015", "safe05@shop.example");
		click(safe, R.id.safe_rl);
		ConfirmUserInfoActivity confirmInfo = buildActivity(ConfirmUserInfoActivity.class, next(safe, ConfirmUserInfoActivity.class)).setup().get();
		click(confirmInfo, R.id.phone_rl);
		Intent then = proveByPhone(next(confirmInfo, NTLMActivity.class), "13800000015");
		// Proving the phone opens the password screen with type 1. Here the test types no old
		// password, only the new one twice.
		assertEquals(1, then.getIntExtra("type", -1));
		ChaUsrLoginPwdActivity reset = buildActivity(ChaUsrLoginPwdActivity.class, then).setup().get();
		type(reset, R.id.longin_pwd, "phonepw1");
		type(reset, R.id.longin_pwd1, "phonepw1");
		click(reset, R.id.login_btn);
		// The stored password changes first and the dialog follows; after that the app is logged
		// out.
		waitFor(() -> "phonepw1".equals(shop.accounts.get("safe05").getString("password")));
		waitFor(() -> dialog() != null);
		assertFalse(UserUtil.isLoggedIn(reset));

		// The reset logged the app out, so the test logs in again with the new password before
		// taking the e-mail path from the same confirm screen.
		logIn("safe05", "phonepw1");
		click(confirmInfo, R.id.mail_rl);
		// The e-mail path also runs through NTLMActivity, with the code read from shop.emailCodes.
		final NTLMActivity byMail = buildActivity(NTLMActivity.class, next(confirmInfo, NTLMActivity.class)).setup().get();
		click(byMail, R.id.send_verfy_btn);
		waitFor(() -> shop.emailCodes.containsKey("safe05@shop.example"));
		type(byMail, R.id._verifykey_edit, shop.emailCodes.get("safe05@shop.example"));
		click(byMail, R.id.confirm);
		waitFor(byMail::isFinishing);
		ChaUsrLoginPwdActivity again = buildActivity(ChaUsrLoginPwdActivity.class, next(byMail, ChaUsrLoginPwdActivity.class)).setup().get();
		type(again, R.id.longin_pwd, "mailpw12");
		type(again, R.id.longin_pwd1, "mailpw12");
		click(again, R.id.login_btn);
		waitFor(() -> "mailpw12".equals(shop.accounts.get("safe05").getString("password")));
	}
}
