/*
 * Keeps the logged-in user's state in one private SharedPreferences file: saveLogin writes the raw
 * login JSON plus fields taken from the LoginEntity, and being logged in simply means that JSON is
 * not empty. clearLogin wipes the file but carries the two celebration switches over.
 * loginWithCallback parks a LoginCallback in a static field and opens LoginNormalActivity; that
 * activity's loginDone calls onLoginSuccess, which runs the callback once and clears it. String
 * getters return "" for missing values, except getUserId, which returns null.
 */
package com.privomex.gangwanapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privomex.gangwanapp.entity.LoginEntity;
import com.privomex.gangwanapp.login.LoginNormalActivity;

/**
 * 登录用户信息：一个SharedPreferences保存登录返回的json、用户名密码、个人资料、航币、卖家角色和彩蛋开关。
 * 同一个值的不同叫法（getUserName/getUsername、getPhone/getMobile、saveCoins/setCoins...）读写同一个键。
 */
public class UserUtil {
	private static final String PREFS = "user_info";
	private static final String KEY_LOGIN_INFO = "login_info";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_NICKNAME = "nickName";
	private static final String KEY_GRADE = "grade";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_AVATAR = "avator_url";
	private static final String KEY_COINS = "coins";
	private static final String KEY_ROLE_FUNS = "role_array";
	private static final String KEY_VIP_UNICOM = "vip_unicom";
	private static final String KEY_PWD_QA = "question";
	private static final String KEY_CELEBRATION = "celebration";
	private static final String KEY_XF_CELEBRATION = "xf_celebration_app";

	/** 登录成功后要执行的回调（loginWithCallback），由LoginNormalActivity在登录成功时调用 */
	private static LoginCallback pendingCallback;

	private static SharedPreferences prefs(Context context) {
		// Going through the application context means every caller reaches the same file, whatever
		// context it passes.
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void put(Context context, String key, String value) {
		// Null is stored as "", so a read cannot tell a cleared value from one that was never set.
		prefs(context).edit().putString(key, value == null ? "" : value).commit();
	}

	// ---------------- 登录 ----------------

	/** 保存用户名、密码、返回的json */
	public static void saveLogin(Context context, LoginEntity entity, String password, String json) {
		// All fields go into one editor and one commit, so they are written together.
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putString(KEY_LOGIN_INFO, json);
		editor.putString(KEY_USERNAME, entity.getUsername());
		editor.putString(KEY_PASSWORD, password);
		editor.putString(KEY_USER_ID, entity.getUser_id());
		editor.putString(KEY_MOBILE, entity.getMobile() == null ? "" : entity.getMobile());
		editor.putString(KEY_EMAIL, entity.getEmail() == null ? "" : entity.getEmail());
		// An empty nickname leaves any previously stored nickname in place.
		if (!TextUtils.isEmpty(entity.getNickName()))
			editor.putString(KEY_NICKNAME, entity.getNickName());
		// role_array is serialised back to JSON so getRoleFunsJson and isSeller can parse it
		// later.
		editor.putString(KEY_ROLE_FUNS, entity.getRole_array() == null ? "" : JSON.toJSONString(entity.getRole_array()));
		editor.putInt(KEY_VIP_UNICOM, entity.vip_unicom);
		editor.putBoolean(KEY_PWD_QA, entity.isQuestion());
		editor.commit();
	}

	/** 登录返回的json，未登录时为空 */
	public static String getLoginInfo(Context context) {
		return get(context, KEY_LOGIN_INFO);
	}

	public static boolean isLoggedIn(Context context) {
		return !TextUtils.isEmpty(getLoginInfo(context));
	}

	/** 当前登录用户，未登录时为null */
	public static LoginEntity getLoginUser(Context context) {
		// Parses the stored JSON on every call; nothing is cached.
		return isLoggedIn(context) ? JSON.parseObject(getLoginInfo(context), LoginEntity.class) : null;
	}

	/** 登录已失效时服务器返回的提示 */
	public static boolean isNeedLogin(String message) {
		// An expired session is recognised by the text 未登录 in the server's message.
		return message != null && message.contains("未登录");
	}

	/** 清除登录状态和保存的用户名密码及资料 */
	public static void clearLogin(Context context) {
		// Both switches are read before the clear and written back in the same commit, so logging
		// out keeps them.
		boolean celebration = isBannerShown(context);
		boolean xfCelebration = isFloatingEntryEnabled(context);
		prefs(context).edit().clear().putBoolean(KEY_CELEBRATION, celebration)
				.putBoolean(KEY_XF_CELEBRATION, xfCelebration).commit();
	}

	/** 打开登录页，登录成功后执行callback */
	public static void loginWithCallback(boolean b1, boolean b2, boolean b3, boolean b4, Activity activity, LoginCallback callback) {
		// The callback is stored before the login screen opens, so it is already in place when
		// loginDone calls onLoginSuccess.
		pendingCallback = callback;
		startLogin(activity, false, false);
	}

	public static void startLogin(Activity activity, boolean b1, boolean b2) {
		// The caller receives the login result in its own onActivityResult under request code 100.
		activity.startActivityForResult(new Intent(activity, LoginNormalActivity.class), 100);
	}

	/** LoginNormalActivity登录成功时调用 */
	public static void onLoginSuccess() {
		// Clearing the field before invoking means the callback runs at most once, even if it
		// starts another login.
		LoginCallback callback = pendingCallback;
		pendingCallback = null;
		if (callback != null)
			callback.onLoginSuccess();
	}

	// ---------------- 资料 ----------------

	public static String getUserName(Context context) {
		return get(context, KEY_USERNAME);
	}

	public static void setUsername(Context context, String value) {
		put(context, KEY_USERNAME, value);
	}

	public static String getPassword(Context context) {
		return get(context, KEY_PASSWORD);
	}

	/** 未登录时为null */
	public static String getUserId(Context context) {
		// The default is null, unlike the other string getters, so a missing id differs from an
		// empty one.
		return prefs(context).getString(KEY_USER_ID, null);
	}

	public static void setUserId(Context context, String value) {
		put(context, KEY_USER_ID, value);
	}

	public static String getPhone(Context context) {
		return get(context, KEY_MOBILE);
	}

	public static void setMobile(Context context, String value) {
		put(context, KEY_MOBILE, value);
	}

	public static String getEmail(Context context) {
		return get(context, KEY_EMAIL);
	}

	public static void setEmail(Context context, String value) {
		put(context, KEY_EMAIL, value);
	}

	public static String getNickName(Context context) {
		return get(context, KEY_NICKNAME);
	}

	public static void saveNickName(Context context, String value) {
		put(context, KEY_NICKNAME, value);
	}

	public static String getGrade(Context context) {
		return get(context, KEY_GRADE);
	}

	public static void saveGrade(Context context, String value) {
		put(context, KEY_GRADE, value);
	}

	public static String getBirthday(Context context) {
		return get(context, KEY_BIRTHDAY);
	}

	public static void saveBirthday(Context context, String value) {
		put(context, KEY_BIRTHDAY, value);
	}

	public static String getPortraitUrl(Context context) {
		return get(context, KEY_AVATAR);
	}

	public static void saveAvatarUrl(Context context, String value) {
		put(context, KEY_AVATAR, value);
	}

	/** 航币数 */
	public static String getCoins(Context context) {
		return get(context, KEY_COINS);
	}

	public static void setCoins(Context context, String value) {
		put(context, KEY_COINS, value);
	}

	public static boolean isPwdQaSet(Context context) {
		return prefs(context).getBoolean(KEY_PWD_QA, false);
	}

	public static void setHasSecurityQuestion(Context context, boolean value) {
		prefs(context).edit().putBoolean(KEY_PWD_QA, value).commit();
	}

	/** 联通会员等级：登录返回的vip_unicom */
	public static int getUnionVipLevel(Context context) {
		return prefs(context).getInt(KEY_VIP_UNICOM, 0);
	}

	// ---------------- 卖家角色 ----------------

	/** 登录返回的role_array（SellRoleFun数组的json） */
	public static String getRoleFunsJson(Context context) {
		String json = get(context, KEY_ROLE_FUNS);
		// An empty value reads as "[]", so JSON parsing never receives empty text.
		return TextUtils.isEmpty(json) ? "[]" : json;
	}

	public static boolean isSeller(Context context) {
		// A seller is a logged-in user whose stored role array has at least one entry.
		return isLoggedIn(context) && !JSON.parseArray(getRoleFunsJson(context)).isEmpty();
	}

	// ---------------- 彩蛋开关 ----------------

	public static void setCelebrationEnabled(Context context, boolean value) {
		prefs(context).edit().putBoolean(KEY_CELEBRATION, value).commit();
	}

	public static boolean isBannerShown(Context context) {
		// Off by default, and kept across clearLogin.
		return prefs(context).getBoolean(KEY_CELEBRATION, false);
	}

	public static void setXfCelebrationEnabled(Context context, boolean value) {
		prefs(context).edit().putBoolean(KEY_XF_CELEBRATION, value).commit();
	}

	public static boolean isFloatingEntryEnabled(Context context) {
		return prefs(context).getBoolean(KEY_XF_CELEBRATION, false);
	}

}
