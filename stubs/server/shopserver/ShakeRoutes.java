// Part of the shop server stand-in: the shake lottery, its red packets and the gifts won with their redemption codes.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

class ShakeRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long DAY = 24 * StartRoutes.HOUR;

	static void register(final ShopServer shop) {
		final JSONObject shake = shop.data.getJSONObject("shake");

		// the activity (type 1 is the shake lottery): its time, rules, winners and the caller's draws
		shop.routes.put("wxofflineactivity.htm", call -> {
			if (!"1".equals(call.param("type"))) {
				return ShopServer.result(0, "活动不存在");
			}
			JSONObject body = new JSONObject();
			for (String key : new String[] {"off_pro_id", "title", "desc", "link", "beginTime", "endTime"}) {
				body.put(key, shake.getString(key));
			}
			body.put("jArray_instructions", shake.getJSONArray("instructions"));
			body.put("jArray_activity", winners(shop));
			counts(shake, call.state(), body);
			JSONObject answer = ShopServer.result(1);
			answer.put("doTime", ShopServer.now());
			answer.put("data", body);
			return answer;
		});

		// one draw: the next ticket of the activity's pool (a blank when none is left)
		shop.routes.put("app/msg/off/0.1/countMoneyAndSave.htm", call -> {
			ShopServer.UserState state = call.state();
			JSONObject body = new JSONObject();
			JSONObject answer;
			if (state == null) {
				answer = ShopServer.needLogin();
			} else if (!shake.getString("off_pro_id").equals(call.param("off_pro_id"))) {
				answer = ShopServer.result(0, "活动不存在");
			} else if (ShopServer.now() < time(shake.getString("beginTime")) || ShopServer.now() > time(shake.getString("endTime"))) {
				answer = ShopServer.result(0, "不在活动时间内");
			} else if (state.draws >= shake.getIntValue("drawsPerUser")) {
				counts(shake, state, body);
				answer = ShopServer.result(0, "您的摇奖次数已用完");
			} else {
				int drawn = 0;
				for (ShopServer.UserState each : shop.states.values()) {
					drawn += each.draws;
				}
				JSONArray tickets = shake.getJSONArray("tickets");
				JSONObject prize = drawn < tickets.size() ? shake.getJSONObject("prizes").getJSONObject(tickets.getString(drawn)) : null;
				state.draws++;
				counts(shake, state, body);
				if (prize == null) {
					body.put("specialGoods", 0);
					body.putAll(shake.getJSONObject("blank"));
				} else {
					state.prizes.add(won(shop, call, prize, tickets.getString(drawn)));
					body.put("specialGoods", 1);
					for (String key : new String[] {"offlineGoods_type", "goods_title", "goods_name_sub", "goods_image"}) {
						body.put(key, prize.getString(key));
					}
					body.put("jArray_activity", winners(shop));
				}
				answer = ShopServer.result(1, "");
			}
			answer.put("data", body);
			return answer;
		});

		// the red packets handed out in the activity, the caller's total and how many are left in the pool
		shop.routes.put("app/msg/off/0.1/saveOfflineMidLink.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			if (!shake.getString("off_pro_id").equals(call.param("off_pro_id"))) {
				return ShopServer.result("0", "活动不存在");
			}
			JSONArray rows = new JSONArray();
			BigDecimal best = BigDecimal.ZERO;
			BigDecimal mine = BigDecimal.ZERO;
			for (ShopServer.UserState state : shop.states.values()) {
				for (Object item : state.prizes) {
					JSONObject prize = (JSONObject) item;
					if ("coupon".equals(prize.getString("offlineGoods_type"))) {
						rows.add(new JSONObject().fluentPut("mobile", prize.getString("mobile")).fluentPut("couponInfo_amount", prize.getString("amount"))
								.fluentPut("addTime", prize.getString("addTime")));
						best = best.max(new BigDecimal(prize.getString("amount")));
						mine = state == call.state() ? mine.add(new BigDecimal(prize.getString("amount"))) : mine;
					}
				}
			}
			for (Object row : rows) {
				((JSONObject) row).put("best", new BigDecimal(((JSONObject) row).getString("couponInfo_amount")).compareTo(best) == 0 ? "1" : "0");
			}
			int drawn = 0;
			for (ShopServer.UserState state : shop.states.values()) {
				drawn += state.draws;
			}
			int left = 0;
			JSONArray tickets = shake.getJSONArray("tickets");
			for (int i = drawn; i < tickets.size(); i++) {
				JSONObject prize = shake.getJSONObject("prizes").getJSONObject(tickets.getString(i));
				left += prize != null && "coupon".equals(prize.getString("offlineGoods_type")) ? 1 : 0;
			}
			JSONObject body = new JSONObject();
			body.put("couponInfo_amount", ShopServer.money(mine));
			body.put("coupon_count", rows.size());
			body.put("totalCount_coupon", left);
			body.put("offlineA_jArray", rows);
			JSONObject answer = ShopServer.result("1", "");
			answer.put("data", body);
			return answer;
		});

		// my prizes, newest first, a page at a time (of one activity when off_pro_id is sent)
		shop.routes.put("getMyPrizes2Offline.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray rows = new JSONArray();
			for (int i = call.state().prizes.size() - 1; i >= 0; i--) {
				JSONObject prize = call.state().prizes.getJSONObject(i);
				if (call.param("off_pro_id").isEmpty() || call.param("off_pro_id").equals(prize.getString("off_pro_id"))) {
					JSONObject row = new JSONObject();
					for (String key : new String[] {"off_act_id", "offlineGoods_type", "goods_name", "goods_image", "begin_time", "end_time"}) {
						row.put(key, prize.get(key));
					}
					int status = status(prize);
					row.put("status", status);
					row.put("status_txt", "coupon".equals(prize.getString("offlineGoods_type")) ? "已发放" : status == 20 ? "已兑换" : status == 0 ? "已过期" : "待领取");
					rows.add(row);
				}
			}
			int size = Math.max(1, call.param("pageSize").isEmpty() ? 12 : Integer.parseInt(call.param("pageSize")));
			int from = Math.max(0, (call.param("page").isEmpty() ? 0 : Integer.parseInt(call.param("page")) - 1) * size);
			JSONObject answer = ShopServer.result(0, "");
			answer.put("data", new JSONObject().fluentPut("jArray_activity", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())))));
			return answer;
		});

		// a gift's redemption code, where to exchange it and until when
		shop.routes.put("getInfo2Code.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			for (Object item : call.state().prizes) {
				JSONObject prize = (JSONObject) item;
				if (prize.getString("off_act_id").equals(call.param("off_act_id")) && !"coupon".equals(prize.getString("offlineGoods_type"))) {
					JSONObject body = new JSONObject();
					body.put("end_time", prize.getString("end_time"));
					body.put("status", status(prize));
					body.put("super_vip", prize.getIntValue("super_vip"));
					body.put("content", prize.getString("verifyCode"));
					body.put("verifyCode", prize.getString("verifyCode"));
					body.put("exchangeLocation", prize.getString("exchangeLocation"));
					JSONObject answer = ShopServer.result(0, "");
					answer.put("data", body);
					return answer;
				}
			}
			return ShopServer.result(1, "礼品不存在");
		});
	}

	/** leftCount, and limitCount 1 once the caller has no draw left (0 before). */
	private static void counts(JSONObject shake, ShopServer.UserState state, JSONObject body) {
		int left = shake.getIntValue("drawsPerUser") - (state == null ? 0 : state.draws);
		body.put("leftCount", left);
		body.put("limitCount", left > 0 ? 0 : 1);
	}

	/** A prize the caller now holds: gifts get a redemption code and an exchange deadline. */
	private static JSONObject won(ShopServer shop, ShopServer.Call call, JSONObject prize, String prizeId) {
		JSONObject mine = new JSONObject();
		mine.putAll(prize);
		mine.put("prize", prizeId);
		mine.put("off_pro_id", shop.data.getJSONObject("shake").getString("off_pro_id"));
		mine.put("off_act_id", Integer.parseInt(shop.nextId()));
		String mobile = call.session.user.getString("mobile");
		mine.put("mobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
		mine.put("addTime", ShopServer.plainTime(ShopServer.now()));
		mine.put("begin_time", day(ShopServer.now()));
		mine.put("end_time", day(ShopServer.now() + prize.getLongValue("validDays") * DAY));
		mine.put("verifyCode", String.format("%010d", RANDOM.nextInt(Integer.MAX_VALUE)));
		mine.put("redeemed", false);
		return mine;
	}

	/** 20 exchanged, 0 past its deadline, 10 still to exchange. */
	private static int status(JSONObject prize) {
		return prize.getBooleanValue("redeemed") ? 20 : day(ShopServer.now()).compareTo(prize.getString("end_time")) > 0 ? 0 : 10;
	}

	/** The special prizes won, newest first (the activity's own list after them). */
	private static JSONArray winners(ShopServer shop) {
		java.util.List<JSONObject> won = new java.util.ArrayList<JSONObject>();
		for (ShopServer.UserState state : shop.states.values()) {
			won.addAll(state.prizes.toJavaList(JSONObject.class));
		}
		won.sort((a, b) -> b.getIntValue("off_act_id") - a.getIntValue("off_act_id"));
		JSONArray rows = new JSONArray();
		for (JSONObject prize : won) {
			rows.add(new JSONObject().fluentPut("mobile", prize.getString("mobile")).fluentPut("goods_name", prize.getString("goods_name")));
		}
		rows.addAll(shop.data.getJSONObject("shake").getJSONArray("winners"));
		return rows;
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	private static long time(String text) throws java.text.ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
	}
}
