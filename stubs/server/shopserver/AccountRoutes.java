// Part of the shop server stand-in: verify key and codes, registration, passwords, phone, e-mail, security questions, profile, feedback and addresses.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

class AccountRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final ShopServer shop) {
		final JSONObject data = shop.data;

		// a fresh key for the SMS calls; sent Base64-encoded (UTF-8 text), as util.CryptoUtils.decrypt reads it
		shop.routes.put("app/getVerifyKey.htm", call -> {
			call.session.verifyKey = Long.toHexString(RANDOM.nextLong());
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("key", Base64.getEncoder().encodeToString(call.session.verifyKey.getBytes(StandardCharsets.UTF_8))));
			return answer;
		});

		// an SMS code for registration, binding or proving a phone (what the code is for is checked where it is used)
		shop.routes.put("app/mobile_sms.htm", call -> {
			String refusal = smsRefusal(shop, call);
			if (refusal != null) {
				return ShopServer.result(0, refusal);
			}
			sendSms(shop, call);
			return ShopServer.result(1, "短信验证码已发送");
		});

		// the forgotten-password code: the answer is bare text, "100" when sent
		shop.routes.put("buyer/register_mobile_sms.htm", call -> {
			if (smsRefusal(shop, call) != null) {
				return "200";
			}
			if (byMobile(shop, call.param("mobile")) == null) {
				return "300";
			}
			sendSms(shop, call);
			return "100";
		});

		// register with the phone as user name
		shop.routes.put("app/appSigninSafeSimple.htm", call -> {
			String phone = call.param("username");
			if (!phone.matches("1\\d{10}")) {
				return ShopServer.result(0, "手机号码格式不正确");
			}
			if (shop.accounts.containsKey(phone) || byMobile(shop, phone) != null) {
				return ShopServer.result(0, "该手机号已注册，请直接登录");
			}
			if (!smsCodeMatches(shop, phone, call.param("mobileVerifyCode"))) {
				return ShopServer.result(0, "短信验证码不正确");
			}
			if (call.param("password").length() < 6) {
				return ShopServer.result(0, "密码长度不能少于6位");
			}
			shop.smsCodes.remove(phone);
			JSONObject account = (JSONObject) data.getJSONArray("accounts").getJSONObject(0).clone();
			account.put("username", phone);
			account.put("password", call.param("password"));
			account.put("user_id", shop.nextId());
			account.put("mobile", phone);
			account.put("email", "");
			account.put("nickName", "");
			account.put("userRole", "BUYER");
			for (String zero : new String[] {"balance", "integral_unuse", "integral_used", "address_num", "order_undelivered", "transport_num", "user_credit"}) {
				account.put(zero, "0");
			}
			account.put("coins", 0);
			account.put("growValue", 0);
			account.put("birthday", "");
			account.put("avator_url", "");
			account.put("inviteCode", call.param("inviteCode"));
			account.put("role_array", new JSONArray());
			shop.accounts.put(phone, account);
			shop.states.put(phone, new ShopServer.UserState());
			return ShopServer.result(1, "注册成功");
		});

		// a new password for the account of a phone, by its SMS code; "0" is success here
		shop.routes.put("find_pwd.htm", call -> {
			JSONObject account = byMobile(shop, call.param("mobile"));
			if (account == null) {
				return ShopServer.result(-1, "该手机号未注册");
			}
			if (!smsCodeMatches(shop, call.param("mobile"), call.param("code"))) {
				return ShopServer.result(-1, "短信验证码不正确");
			}
			if (call.param("password").length() < 6) {
				return ShopServer.result(-1, "密码长度不能少于6位");
			}
			shop.smsCodes.remove(call.param("mobile"));
			account.put("password", call.param("password"));
			return ShopServer.result(0, "密码重置成功");
		});

		// bind a phone: "1" is success for setMobile, "0" for accountMobileSave
		shop.routes.put("app/setMobile.htm", call -> bindMobile(shop, call, call.param("vcode"), 1, -1));
		shop.routes.put("app/msg/user/0.1/accountMobileSave.htm", call -> bindMobile(shop, call, call.param("mobile_verify_code"), "0", "-1"));

		// prove the account's phone by its code (before a new password or phone)
		shop.routes.put("buyer/mobile_verify.htm", call -> {
			JSONObject account = call.session.user != null ? call.session.user : byMobile(shop, call.param("mobile"));
			if (account == null || !account.getString("mobile").equals(call.param("mobile"))
					|| !smsCodeMatches(shop, call.param("mobile"), call.param("mobile_verify_code"))) {
				return ShopServer.result(0, "验证码错误");
			}
			shop.smsCodes.remove(call.param("mobile"));
			verified(shop, call, account.getString("username"));
			return ShopServer.result(1, "验证成功");
		});

		shop.routes.put("app/sendEmailVcode.htm", call -> {
			String email = call.param("email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return ShopServer.result(0, "邮箱格式不正确");
			}
			shop.emailCodes.put(email, String.format("%06d", RANDOM.nextInt(1000000)));
			return ShopServer.result(1, "邮箱验证码已发送");
		});

		// prove the account's e-mail by its code
		shop.routes.put("app/emailVerify.htm", call -> {
			JSONObject account = call.session.user != null ? call.session.user : byEmail(shop, call.param("email"));
			if (account == null || !call.param("email").equals(account.getString("email"))
					|| !call.param("vcode").equals(shop.emailCodes.get(call.param("email")))) {
				return ShopServer.result(0, "验证码错误");
			}
			shop.emailCodes.remove(call.param("email"));
			verified(shop, call, account.getString("username"));
			return ShopServer.result(1, "验证成功");
		});

		// bind an e-mail by its code
		shop.routes.put("app/setEmail.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			String email = call.param("email");
			if (!call.param("vcode").equals(shop.emailCodes.get(email))) {
				return ShopServer.result(-1, "验证码错误");
			}
			JSONObject other = byEmail(shop, email);
			if (other != null && other != call.session.user) {
				return ShopServer.result(-1, "该邮箱已被其他账号绑定");
			}
			shop.emailCodes.remove(email);
			call.session.user.put("email", email);
			return ShopServer.result(1, "邮箱绑定成功");
		});

		// change the login password by the old one; "0" is success here
		shop.routes.put("app/msg/user/0.1/accountPasswordSave.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			if (!call.session.user.getString("password").equals(call.param("old_password"))) {
				return ShopServer.result(-1, "原密码不正确");
			}
			if (call.param("new_password").length() < 6) {
				return ShopServer.result(-1, "密码长度不能少于6位");
			}
			call.session.user.put("password", call.param("new_password"));
			return ShopServer.result(0, "密码修改成功");
		});

		// a new login password once the account is proved in this session (phone, e-mail or questions)
		shop.routes.put("app/resetPwd.htm", call -> {
			String proved = call.session.verified != null ? call.session.verified
					: shop.lastVerified != null && ShopServer.now() - shop.lastVerifiedAt < 10 * 60000 ? shop.lastVerified : null;
			JSONObject account = proved == null ? null : shop.accounts.get(proved);
			if (account == null) {
				return call.session.user == null ? ShopServer.needLogin() : ShopServer.result(0, "请先完成身份验证");
			}
			String refusal = newPasswordRefusal(call);
			if (refusal != null) {
				return ShopServer.result(0, refusal);
			}
			account.put("password", call.any("new_password", "password", "newPwd", ""));
			call.session.verified = null;
			shop.lastVerified = null;
			return ShopServer.result(1, "密码重置成功");
		});

		shop.routes.put("app/setPayPwd.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			String refusal = newPasswordRefusal(call);
			if (refusal != null) {
				return ShopServer.result(0, refusal);
			}
			call.state().payPassword = call.any("new_password", "password", "newPwd", "");
			return ShopServer.result(1, "支付密码设置成功");
		});

		// security questions: the list, the user's three, setting and checking their answers
		shop.routes.put("app/getQuestions.htm", call -> {
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("questions", data.getJSONObject("questions")));
			return answer;
		});
		shop.routes.put("app/getUserQuestion.htm", call -> {
			JSONObject account = call.session.user;
			if (account == null) {
				account = shop.accounts.get(call.param("userName"));
				account = account != null ? account : byEmail(shop, call.param("email"));
				account = account != null ? account : byMobile(shop, call.param("mobile"));
			}
			if (account == null) {
				return ShopServer.result(-1, "用户不存在");
			}
			JSONObject mine = shop.state(account.getString("username")).questions;
			if (mine.isEmpty()) {
				return ShopServer.result(-1, "您还没有设置安全问题");
			}
			JSONObject questions = new JSONObject();
			for (String key : mine.keySet()) {
				questions.put(key, data.getJSONObject("questions").getString(key));
			}
			call.session.verified = null;
			call.session.questionsOf = account.getString("username");
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("questions", questions));
			return answer;
		});
		// set three questions: each sent as its key with the answer as value
		shop.routes.put("app/subUserSetQuestion.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			JSONObject chosen = new JSONObject();
			for (String key : data.getJSONObject("questions").keySet()) {
				if (!call.param(key).isEmpty()) {
					chosen.put(key, call.param(key));
				}
			}
			if (chosen.size() != 3) {
				return ShopServer.result(0, "请选择三个问题并填写答案");
			}
			call.state().questions.clear();
			call.state().questions.putAll(chosen);
			call.session.user.put("question", true);
			JSONObject answer = ShopServer.result(1, "安全问题设置成功");
			answer.put("data", new JSONObject().fluentPut("questions", questionTexts(data, chosen)));
			return answer;
		});
		shop.routes.put("app/setQuestionAnswer.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			JSONObject mine = call.state().questions;
			if (mine.isEmpty()) {
				return ShopServer.result(0, "您还没有设置安全问题");
			}
			for (String key : mine.keySet()) {
				if (call.param(key).isEmpty()) {
					return ShopServer.result(0, "答案不能为空");
				}
			}
			for (String key : mine.keySet()) {
				mine.put(key, call.param(key));
			}
			return ShopServer.result(1, "安全问题答案已修改");
		});
		shop.routes.put("app/questionAnswerVerify.htm", call -> {
			String username = call.session.user != null ? call.session.user.getString("username") : call.session.questionsOf;
			JSONObject mine = username == null ? new JSONObject() : shop.state(username).questions;
			if (mine.isEmpty()) {
				return ShopServer.result(0, "您还没有设置安全问题");
			}
			for (String key : mine.keySet()) {
				if (!mine.getString(key).equals(call.param(key).trim())) {
					return ShopServer.result(0, "安全问题答案不正确");
				}
			}
			verified(shop, call, username);
			return ShopServer.result(1, "验证成功");
		});

		shop.routes.put("app/msg/user/0.1/logOut.htm", call -> {
			call.session.user = null;
			call.session.verified = null;
			return ShopServer.result(1, "已退出登录");
		});

		shop.routes.put("app/setUserNickName.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			String nick = call.param("nickName").trim();
			if (nick.isEmpty() || nick.length() > 20) {
				return ShopServer.result(0, nick.isEmpty() ? "昵称不能为空" : "昵称不能超过20个字");
			}
			call.session.user.put("nickName", nick);
			return ShopServer.result(1, "昵称修改成功");
		});

		shop.routes.put("app/setUserBirthday.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			try {
				java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-M-d");
				format.setLenient(false);
				call.session.user.put("birthday", new java.text.SimpleDateFormat("yyyy-MM-dd").format(format.parse(call.param("birthday"))));
			} catch (java.text.ParseException e) {
				return ShopServer.result(0, "生日格式不正确");
			}
			return ShopServer.result(1, "生日设置成功");
		});

		// a new portrait, sent as Base64 text; photoPath is relative to the server
		shop.routes.put("app/user/0.1/save_avator.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			byte[] image;
			try {
				image = Base64.getMimeDecoder().decode(call.param("imgStr"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0) {
				return ShopServer.result(0, "头像上传失败");
			}
			String path = shop.upload(image);
			call.session.user.put("avator_url", shop.baseUrl + path);
			JSONObject answer = ShopServer.result(1, "头像上传成功");
			answer.put("data", new JSONObject().fluentPut("photoPath", path));
			return answer;
		});

		shop.routes.put("app/msg/advice/0.1/saveAdvice.htm", call -> {
			if (call.param("advInfo").trim().isEmpty()) {
				return ShopServer.result(0, "请输入您的意见");
			}
			JSONObject advice = new JSONObject().fluentPut("advInfo", call.param("advInfo")).fluentPut("mobile", call.param("mobile"))
					.fluentPut("source", call.param("source")).fluentPut("time", ShopServer.plainTime(ShopServer.now()));
			advice.put("username", call.session.user == null ? "" : call.session.user.getString("username"));
			shop.advices.add(advice);
			return ShopServer.result(1, "感谢您的反馈");
		});

		shop.routes.put("app/getAddress.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("addressList", call.state().addresses);
			return answer;
		});

		// add (no addressID) or change an address; a default one makes the others plain; "0" is success here
		shop.routes.put("app/saveAddress.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray addresses = call.state().addresses;
			JSONObject address = null;
			for (Object item : addresses) {
				address = ((JSONObject) item).getString("addressID").equals(call.param("addressID")) ? (JSONObject) item : address;
			}
			if (!call.param("addressID").isEmpty() && address == null) {
				return ShopServer.result("-1", "地址不存在");
			}
			String refusal = call.param("trueName").trim().isEmpty() ? "请输入收货人姓名"
					: !call.param("mobile").matches("1\\d{10}") ? "请输入正确的手机号码"
					: areaName(data, call.param("trueAreaCode")) == null ? "请选择所在地区"
					: call.param("areaInfo").trim().isEmpty() ? "请输入详细地址" : null;
			if (refusal != null) {
				return ShopServer.result("-1", refusal);
			}
			if (address == null) {
				address = new JSONObject().fluentPut("addressID", shop.nextId());
				addresses.add(address);
			}
			address.put("trueName", call.param("trueName").trim());
			address.put("mobile", call.param("mobile"));
			address.put("area_id", call.param("trueAreaCode"));
			address.put("area", areaName(data, call.param("trueAreaCode")));
			address.put("area_info", call.param("areaInfo").trim());
			address.put("zip_code", call.param("areazip"));
			boolean makeDefault = "1".equals(call.param("default_type")) || addresses.size() == 1;
			for (Object item : addresses) {
				if (makeDefault) {
					((JSONObject) item).put("default_type", item == address ? "1" : "0");
				}
			}
			if (!makeDefault) {
				address.put("default_type", "0");
			}
			call.session.user.put("address_num", String.valueOf(addresses.size()));
			JSONObject answer = ShopServer.result("0", "保存成功");
			answer.put("addressID", address.getString("addressID"));
			return answer;
		});

		shop.routes.put("app/delAddress.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray addresses = call.state().addresses;
			for (Object item : addresses) {
				JSONObject address = (JSONObject) item;
				if (address.getString("addressID").equals(call.param("addressID"))) {
					addresses.remove(address);
					if ("1".equals(address.getString("default_type")) && !addresses.isEmpty()) {
						addresses.getJSONObject(0).put("default_type", "1");
					}
					call.session.user.put("address_num", String.valueOf(addresses.size()));
					return ShopServer.result("0", "删除成功");
				}
			}
			return ShopServer.result("-1", "地址不存在");
		});

		// the areas of a level (0 provinces, 1 cities, 2 districts) under a parent
		shop.routes.put("app/getAreaList.htm", call -> {
			JSONArray areas = new JSONArray();
			for (Object item : data.getJSONArray("areas")) {
				JSONObject area = (JSONObject) item;
				if (area.getString("level").equals(call.param("areaLevel"))
						&& ("0".equals(call.param("areaLevel")) || area.getString("parent").equals(call.param("areaID")))) {
					areas.add(area);
				}
			}
			return new JSONObject().fluentPut("areaList", areas);
		});
	}

	private static void verified(ShopServer shop, ShopServer.Call call, String username) {
		call.session.verified = username;
		shop.lastVerified = username;
		shop.lastVerifiedAt = ShopServer.now();
	}

	static JSONObject byMobile(ShopServer shop, String mobile) {
		for (JSONObject account : shop.accounts.values()) {
			if (!mobile.isEmpty() && mobile.equals(account.getString("mobile"))) {
				return account;
			}
		}
		return null;
	}

	static JSONObject byEmail(ShopServer shop, String email) {
		for (JSONObject account : shop.accounts.values()) {
			if (!email.isEmpty() && email.equals(account.getString("email"))) {
				return account;
			}
		}
		return null;
	}

	/** Why an SMS cannot be sent (the key must be this session's), null when it can. */
	private static String smsRefusal(ShopServer shop, ShopServer.Call call) {
		if (call.session.verifyKey == null || !call.session.verifyKey.equals(call.param("verifykey"))) {
			return "验证失败，请重新获取验证码";
		}
		if (!call.param("mobile").matches("1\\d{10}")) {
			return "手机号码格式不正确";
		}
		return null;
	}

	private static void sendSms(ShopServer shop, ShopServer.Call call) {
		shop.smsCodes.put(call.param("mobile"), String.format("%06d", RANDOM.nextInt(1000000)));
		call.session.verifyKey = null;
	}

	private static boolean smsCodeMatches(ShopServer shop, String mobile, String code) {
		return !code.isEmpty() && code.trim().equals(shop.smsCodes.get(mobile));
	}

	private static JSONObject bindMobile(ShopServer shop, ShopServer.Call call, String code, Object ok, Object refused) {
		if (call.session.user == null) {
			return ShopServer.needLogin();
		}
		String mobile = call.param("mobile");
		if (!smsCodeMatches(shop, mobile, code)) {
			return ShopServer.result(refused, "短信验证码不正确");
		}
		JSONObject other = byMobile(shop, mobile);
		if (other != null && other != call.session.user) {
			return ShopServer.result(refused, "该手机号已被其他账号绑定");
		}
		shop.smsCodes.remove(mobile);
		call.session.user.put("mobile", mobile);
		return ShopServer.result(ok, "手机绑定成功");
	}

	/** Why the sent new password (and its repeat) cannot be taken, null when it can. */
	private static String newPasswordRefusal(ShopServer.Call call) {
		String password = call.any("new_password", "password", "newPwd", "");
		String repeat = call.any("confirm_password", "new_password2", "confirmPwd", "");
		if (password.length() < 6) {
			return "密码长度不能少于6位";
		}
		return repeat.isEmpty() || repeat.equals(password) ? null : "两次输入的密码不一致";
	}

	private static JSONObject questionTexts(JSONObject data, JSONObject chosen) {
		JSONObject questions = new JSONObject();
		for (String key : chosen.keySet()) {
			questions.put(key, data.getJSONObject("questions").getString(key));
		}
		return questions;
	}

	/** "province city district" of a district id, null when it is not one. */
	static String areaName(JSONObject data, String areaId) {
		String name = null;
		String id = areaId;
		for (int level = 2; level >= 0; level--) {
			JSONObject found = null;
			for (Object item : data.getJSONArray("areas")) {
				JSONObject area = (JSONObject) item;
				found = area.getString("areaID").equals(id) && area.getString("level").equals(String.valueOf(level)) ? area : found;
			}
			if (found == null) {
				return null;
			}
			name = name == null ? found.getString("areaName") : found.getString("areaName") + " " + name;
			id = found.getString("parent");
		}
		return name;
	}
}
