/*
 * Callback held by UserUtil.loginWithCallback and run at most once by UserUtil.onLoginSuccess.
 */
package com.privomex.gangwanapp.util;

/**
 * 登录成功后的回调（UserUtil.loginWithCallback）
 */
public interface LoginCallback {
	void onLoginSuccess();
}
