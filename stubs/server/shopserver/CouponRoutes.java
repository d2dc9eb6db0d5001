// Part of the shop server stand-in: coupons, gift cards, the order password code, coins, check-in, grades and quick pay.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/**
 * Registers the coupon, gift card, order code, coin, check-in, grade and quick pay handlers on
 * shop.routes. Before the handlers are added, each coupon with sendType 1 gets a startAt time
 * measured from this registration, and status() reads it. A user's copy of a coupon lives in
 * UserState.coupons with status 0 for unused and 1 for used. surplus() counts the taken copies
 * across every user state. Coin and growth records are inserted at index 0, so the newest comes
 * first. The list routes cut their pages with window().
 */
class CouponRoutes {

	static void register(final ShopServer shop) {
		final JSONObject data = shop.data;
		// a coupon given out at a set time (sendType 1) starts startsInMinutes after the server started
		final long started = ShopServer.now();
		for (Object item : data.getJSONArray("coupons")) {
			JSONObject coupon = (JSONObject) item;
			if (coupon.getIntValue("sendType") == 1) {
				coupon.put("startAt", started + coupon.getLongValue("startsInMinutes") * MINUTE);
			}
		}

		// a special's coupons: the ones the user can still take and the ones taken
		shop.routes.put("app/msg/specialSale/0.1/getSpecialEventCoupon.htm", call -> {
			if ("0".equals(call.param("specialID"))) {
				// the cart asks this for each of its groups; goods in no special make the group 0, with none to take
				return ShopServer.result(1).fluentPut("data", new JSONObject());
			}
			JSONObject special = shop.special(call.param("specialID"));
			if (special == null) {
				return ShopServer.result(0, "该专场不存在");
			}
			JSONObject body = specialCoupons(shop, call, special);
			body.put("templateType", special.getIntValue("couponTemplate"));
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body);
			return answer;
		});

		// take coupons: one id, or the comma-joined ids of a special's un_recieved_json
		shop.routes.put("app/msg/store/0.1/receiveCoupon.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray taken = new JSONArray();
			String refusal = "优惠券不存在";
			JSONObject special = null;
			for (String id : call.param("couponId").split(",")) {
				JSONObject coupon = coupon(shop, id.trim());
				if (coupon == null) {
					continue;
				}
				special = shop.special(coupon.getString("specialId"));
				if (held(call.state(), id.trim()) != null) {
					refusal = "您已经领取过该优惠券";
				} else if (status(coupon) != 3) {
					refusal = "活动尚未开始";
				} else if (surplus(shop, coupon) <= 0) {
					refusal = "优惠券已被领完";
				} else {
					call.state().coupons.add(new JSONObject().fluentPut("couponinfo_id", shop.nextId()).fluentPut("coupon_id", id.trim())
							.fluentPut("status", 0).fluentPut("receivedAt", ShopServer.plainTime(ShopServer.now())));
					taken.add(shown(shop, coupon));
				}
			}
			JSONObject body = new JSONObject();
			body.put("recieved_array", taken);
			if (special != null) {
				body.putAll(specialCoupons(shop, call, special));
			}
			JSONObject answer = taken.isEmpty() ? ShopServer.result(0, refusal) : ShopServer.result(1, "领取成功");
			answer.put("data", body);
			return answer;
		});

		// the coupon centre: every coupon on offer, with the user's access and what is left; a coupon given out at a set
		// time is first waiting (accessStatus 1) until its countdown shows (2, counting down to its start), then open (3)
		shop.routes.put("app/msg/0.1/getCoupon.htm", call -> {
			JSONArray rows = new JSONArray();
			for (Object item : data.getJSONArray("coupons")) {
				JSONObject coupon = (JSONObject) item;
				JSONObject special = shop.special(coupon.getString("specialId"));
				JSONObject row = shown(shop, coupon);
				int status = status(coupon);
				row.put("coupon_id", coupon.getString("id"));
				row.put("top_title", coupon.getString("top_title"));
				row.put("mid_title", coupon.getString("mid_title"));
				row.put("coupon_type", coupon.getIntValue("coupon_type"));
				row.put("publishType", special == null ? 1 : 0);
				row.put("sendType", coupon.getIntValue("sendType"));
				row.put("validDays", coupon.getString("validDays"));
				row.put("access", call.state() != null && held(call.state(), coupon.getString("id")) != null ? 1 : 0);
				row.put("accessStatus", status);
				row.put("surplus", surplus(shop, coupon));
				row.put("doTime", ShopServer.now());
				row.put("countdownTime", coupon.getLongValue("startAt") - coupon.getLongValue("countdownMinutes") * MINUTE);
				row.put("invalidTime", status == 2 ? coupon.getLongValue("startAt") : ShopServer.now() + coupon.getLongValue("hoursLeft") * StartRoutes.HOUR);
				row.put("coupon_begin_time", ShopServer.plainTime(Math.max(ShopServer.now(), coupon.getLongValue("startAt"))));
				row.put("coupon_end_time", ShopServer.plainTime(ShopServer.now() + coupon.getLongValue("hoursLeft") * StartRoutes.HOUR));
				row.put("specialEvent_id", special == null ? "" : special.getString("id"));
				row.put("specialEvent_templateType", special == null ? "" : special.getString("templateType"));
				rows.add(row);
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("data", new JSONObject().fluentPut("couponArray", rows));
			return answer;
		});

		// my coupons, a page at a time: status 0 usable, 1 used
		shop.routes.put("app/couponList.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray rows = new JSONArray();
			for (Object item : call.state().coupons) {
				JSONObject mine = (JSONObject) item;
				JSONObject coupon = coupon(shop, mine.getString("coupon_id"));
				JSONObject special = shop.special(coupon.getString("specialId"));
				JSONObject row = shown(shop, coupon);
				row.put("couponinfo_id", mine.getString("couponinfo_id"));
				row.put("coupon_id", coupon.getString("id"));
				row.put("coupon_sn", "SN" + mine.getString("couponinfo_id"));
				row.put("status", mine.getIntValue("status"));
				row.put("top_title", coupon.getString("top_title"));
				row.put("mid_title", coupon.getString("mid_title"));
				row.put("coupon_type", coupon.getIntValue("coupon_type"));
				row.put("publishType", special == null ? 1 : 0);
				row.put("coupon_begin_time", mine.getString("receivedAt").substring(0, 10));
				row.put("coupon_end_time", ShopServer.plainTime(ShopServer.now() + coupon.getLongValue("hoursLeft") * StartRoutes.HOUR).substring(0, 10));
				row.put("specialEvent_id", special == null ? "" : special.getString("id"));
				row.put("specialEvent_templateType", special == null ? "" : special.getString("templateType"));
				rows.add(row);
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("coupon_Infos", pageOf(rows, call));
			return answer;
		});

		shop.routes.put("app/msg/0.1/getGiftCardHistory.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("data", new JSONObject().fluentPut("giftCardHistoryInfo", pageOf(call.state().giftCards, call)));
			return answer;
		});

		// activate a gift card by its number and password, once
		shop.routes.put("app/msg/0.1/registerGiftCardHistory.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			for (Object item : data.getJSONArray("giftCardStock")) {
				JSONObject card = (JSONObject) item;
				if (card.getString("gcard_num").equals(call.param("gcard_num"))) {
					if (!card.getString("password").equals(call.param("new_password"))) {
						return ShopServer.result(0, "礼品卡密码错误");
					}
					for (ShopServer.UserState state : shop.states.values()) {
						for (Object held : state.giftCards) {
							if (card.getString("gcard_num").equals(((JSONObject) held).getString("gcard_num"))) {
								return ShopServer.result(0, "该礼品卡已被激活");
							}
						}
					}
					JSONObject mine = new JSONObject();
					mine.put("gchID", shop.nextId());
					mine.put("gcard_num", card.getString("gcard_num"));
					mine.put("giftCardName", card.getString("giftCardName"));
					mine.put("giftCardPosition", card.getBigDecimal("value"));
					mine.put("orderPrice", card.getBigDecimal("value").intValue());
					mine.put("releaseDate", ShopServer.plainTime(ShopServer.now()).substring(0, 10));
					mine.put("endDate", ShopServer.plainTime(ShopServer.now() + 365 * GoodsRoutes.DAY).substring(0, 10));
					mine.put("gcStatus", 0);
					mine.put("invalid", 0);
					call.state().giftCards.add(mine);
					return ShopServer.result(1, "礼品卡激活成功");
				}
			}
			return ShopServer.result(0, "礼品卡卡号不存在");
		});

		// the order password ("口令") typed at checkout
		shop.routes.put("app/order/0.1/activateInternalCode.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			return internalCode(shop, call.param("internal_code")) == null ? ShopServer.result(0, "口令无效") : ShopServer.result(1, "口令激活成功");
		});

		shop.routes.put("crm/api/0.1/member/getMemberInfo.htm", call -> {
			if (call.session.user == null) {
				JSONObject answer = ShopServer.result(1);
				answer.put("isLogin", false);
				return answer;
			}
			JSONObject user = call.session.user;
			JSONObject body = new JSONObject();
			body.put("nickName", user.getString("nickName"));
			body.put("grade", grade(shop, user.getIntValue("growValue")).getString("name"));
			body.put("growValue", user.getIntValue("growValue"));
			body.put("coins", user.getIntValue("coins"));
			body.put("birthday", user.getString("birthday"));
			body.put("avator_url", user.getString("avator_url"));
			body.put("checkIn", ShopServer.plainTime(ShopServer.now()).substring(0, 10).equals(call.state().lastCheckIn) ? 1 : 0);
			JSONObject answer = ShopServer.result(1);
			answer.put("isLogin", true);
			answer.put("user_name", user.getString("username"));
			answer.put("data", body);
			return answer;
		});

		// daily check-in: coins and growth once a day
		shop.routes.put("crm/api/0.1/member/qiandao.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			String today = ShopServer.plainTime(ShopServer.now()).substring(0, 10);
			if (today.equals(call.state().lastCheckIn)) {
				return ShopServer.result(0, "今天已经签到过了");
			}
			call.state().lastCheckIn = today;
			JSONObject user = call.session.user;
			JSONObject reward = data.getJSONObject("checkIn");
			String gradeBefore = grade(shop, user.getIntValue("growValue")).getString("name");
			JSONObject entity = new JSONObject();
			entity.put("beforeCoinValue", user.getIntValue("coins"));
			entity.put("beforeValue", user.getIntValue("growValue"));
			addCoins(shop, call.state(), user, reward.getIntValue("coins"), "签到获得", "");
			addGrowth(shop, call.state(), user, reward.getIntValue("growValue"), "签到获得", "", BigDecimal.ZERO);
			entity.put("coinValue", reward.getIntValue("coins"));
			entity.put("afterCoinValue", user.getIntValue("coins"));
			entity.put("growValue", reward.getIntValue("growValue"));
			entity.put("afterValue", user.getIntValue("growValue"));
			entity.put("gradeName", grade(shop, user.getIntValue("growValue")).getString("name"));
			entity.put("isGradeChange", !gradeBefore.equals(entity.getString("gradeName")));
			entity.put("isGradeUp", gradeBefore.equals(entity.getString("gradeName")) ? 0 : 1);
			entity.put("info", "签到成功");
			JSONObject answer = ShopServer.result(1, "签到成功");
			answer.put("data", new JSONObject().fluentPut("result", JSON.toJSONString(entity)));
			return answer;
		});

		// coin records by type: 0 all, 1 income, -1 spent, -9 expired
		shop.routes.put("crm/api/0.1/member/getMyCoins.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			String type = call.param("value_type");
			JSONArray rows = new JSONArray();
			for (Object item : call.state().coinRecords) {
				JSONObject record = (JSONObject) item;
				boolean expired = record.getBooleanValue("isOutdate");
				if ("0".equals(type) || type.isEmpty() || ("-9".equals(type) ? expired
						: !expired && type.equals(record.getIntValue("coinsValue") >= 0 ? "1" : "-1"))) {
					rows.add(record);
				}
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("data", pageNo(rows, call)));
			return answer;
		});

		shop.routes.put("crm/api/0.1/getGrades.htm", call -> {
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("grades", data.getJSONArray("grades")));
			return answer;
		});

		shop.routes.put("crm/api/0.1/member/getMyGrowValue.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("data", pageNo(call.state().growRecords, call)));
			return answer;
		});

		// quick pay at a store (优惠买单): stores, the coupons a sum can use, the order
		shop.routes.put("app/msg/pay/0.1/getRapidPayStoreInfo.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray stores = new JSONArray();
			for (Object id : data.getJSONObject("rapidPay").getJSONArray("stores")) {
				JSONObject store = shop.store((String) id);
				stores.add(new JSONObject().fluentPut("store_id", store.getString("id")).fluentPut("store_name", store.getString("store_name"))
						.fluentPut("rapidDisount", "0").fluentPut("rapidDisountMsg", ""));
			}
			JSONObject answer = ShopServer.result("1");
			answer.put("data", new JSONObject().fluentPut("storeInfo", stores).fluentPut("rapid_pay_code", data.getJSONObject("rapidPay").getString("rapid_pay_code")));
			return answer;
		});
		shop.routes.put("app/msg/pay/0.1/getCouponInfo2User2Use.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			BigDecimal sum = amount(call.param("init_total_price"));
			JSONArray usable = new JSONArray();
			for (JSONObject mine : usable(shop, call.state(), "", sum)) {
				JSONObject coupon = coupon(shop, mine.getString("coupon_id"));
				usable.add(new JSONObject().fluentPut("couponInfo_id", mine.getString("couponinfo_id")).fluentPut("coupon_name", coupon.getString("coupon_name"))
						.fluentPut("couponInfo_amount", coupon.getString("coupon_amount")));
			}
			JSONObject answer = ShopServer.result("1");
			answer.put("data", new JSONObject().fluentPut("couponInfo", usable));
			return answer;
		});
		shop.routes.put("app/msg/pay/0.1/buildRapidPayOrder.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			if (!data.getJSONObject("rapidPay").getString("rapid_pay_code").equals(call.param("rapid_pay_code"))) {
				JSONObject answer = ShopServer.result("0", "页面已过期，请重新选择店铺");
				answer.put("code", 10001);
				return answer;
			}
			JSONObject store = shop.store(call.param("store_id"));
			BigDecimal sum = amount(call.param("init_total_price"));
			if (store == null || sum.signum() <= 0) {
				return ShopServer.result("0", store == null ? "请选择店铺" : "请输入消费金额");
			}
			BigDecimal cut = BigDecimal.ZERO;
			if (!call.param("couponInfo_id").isEmpty()) {
				JSONObject mine = null;
				for (JSONObject candidate : usable(shop, call.state(), "", sum)) {
					mine = candidate.getString("couponinfo_id").equals(call.param("couponInfo_id")) ? candidate : mine;
				}
				if (mine == null) {
					return ShopServer.result("0", "该优惠券不可用");
				}
				mine.put("status", 1);
				cut = coupon(shop, mine.getString("coupon_id")).getBigDecimal("coupon_amount");
			}
			JSONObject order = OrderRoutes.newOrder(shop, call, "rapid");
			JSONObject line = new JSONObject().fluentPut("goods_id", "").fluentPut("goods_name", store.getString("store_name") + "消费")
					.fluentPut("goods_img", store.getString("store_logo")).fluentPut("goods_price", ShopServer.money(sum))
					.fluentPut("store_price", ShopServer.money(sum)).fluentPut("count", 1).fluentPut("gsps", new JSONArray());
			order.put("stores", new JSONArray().fluentAdd(new JSONObject().fluentPut("store_id", store.getString("id"))
					.fluentPut("store_name", store.getString("store_name")).fluentPut("ship_price", "0.00").fluentPut("way", "")
					.fluentPut("gcs", new JSONArray().fluentAdd(line))));
			order.put("goods_amount", ShopServer.money(sum));
			order.put("ship_price", "0.00");
			order.put("discount_price", ShopServer.money(cut.min(sum)));
			order.put("total_price", ShopServer.money(sum.subtract(cut).max(BigDecimal.ZERO)));
			call.state().orders.add(0, order);
			JSONObject answer = ShopServer.result("1");
			answer.put("data", new JSONObject().fluentPut("orderId", order.getString("id")).fluentPut("orderNo", order.getString("order_no"))
					.fluentPut("orderTotalprice", order.getString("total_price")).fluentPut("orderTotalshipprice", "0.00"));
			return answer;
		});
	}

	static final long MINUTE = 60 * 1000L;

	/** 1 waiting, 2 counting down to its start, 3 open (a coupon given out at once is always open). */
	static int status(JSONObject coupon) {
		long now = ShopServer.now();
		long startAt = coupon.getLongValue("startAt");
		return now >= startAt ? 3 : now >= startAt - coupon.getLongValue("countdownMinutes") * MINUTE ? 2 : 1;
	}

	static JSONObject coupon(ShopServer shop, String id) {
		for (Object item : shop.data.getJSONArray("coupons")) {
			if (((JSONObject) item).getString("id").equals(id)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** The user's unused or used copy of a coupon, null when not taken. */
	static JSONObject held(ShopServer.UserState state, String couponId) {
		for (Object item : state.coupons) {
			if (((JSONObject) item).getString("coupon_id").equals(couponId)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** How many of a coupon nobody has taken yet. */
	static int surplus(ShopServer shop, JSONObject coupon) {
		int taken = 0;
		for (ShopServer.UserState state : shop.states.values()) {
			taken += held(state, coupon.getString("id")) == null ? 0 : 1;
		}
		return Math.max(0, coupon.getIntValue("total") - taken);
	}

	/** A coupon as the coupon rows show it. */
	static JSONObject shown(ShopServer shop, JSONObject coupon) {
		JSONObject special = shop.special(coupon.getString("specialId"));
		JSONObject row = new JSONObject();
		row.put("coupon_name", coupon.getString("coupon_name"));
		row.put("coupon_amount", coupon.getString("coupon_amount"));
		row.put("coupon_order_amount", coupon.getString("coupon_order_amount"));
		row.put("specialEvent_name", special == null ? coupon.getString("top_title") : special.getString("name"));
		row.put("coupon_begin_time", ShopServer.plainTime(Math.max(ShopServer.now(), coupon.getLongValue("startAt"))));
		row.put("coupon_end_time", ShopServer.plainTime(ShopServer.now() + coupon.getLongValue("hoursLeft") * StartRoutes.HOUR));
		return row;
	}

	/** A special's coupons as the goods page's coupon strip reads them (couponArray_se). */
	static JSONArray couponArray(ShopServer shop, ShopServer.Call call, JSONObject special) {
		JSONArray rows = new JSONArray();
		for (Object item : shop.data.getJSONArray("coupons")) {
			JSONObject coupon = (JSONObject) item;
			if (special != null && special.getString("id").equals(coupon.getString("specialId"))) {
				JSONObject row = shown(shop, coupon);
				row.put("coupon_id", coupon.getIntValue("id"));
				row.put("access", call.state() != null && held(call.state(), coupon.getString("id")) != null ? 1 : 0);
				row.put("surplus", surplus(shop, coupon));
				rows.add(row);
			}
		}
		return rows;
	}

	/** un_recieved_json (ids the user can still take, joined) and recieved_json (those taken). */
	static JSONObject specialCoupons(ShopServer shop, ShopServer.Call call, JSONObject special) {
		JSONObject out = new JSONObject();
		if (special == null) {
			return out;
		}
		JSONArray open = new JSONArray();
		JSONArray taken = new JSONArray();
		String ids = "";
		BigDecimal openTotal = BigDecimal.ZERO;
		BigDecimal takenTotal = BigDecimal.ZERO;
		for (Object item : shop.data.getJSONArray("coupons")) {
			JSONObject coupon = (JSONObject) item;
			if (!special.getString("id").equals(coupon.getString("specialId"))) {
				continue;
			}
			if (call.state() != null && held(call.state(), coupon.getString("id")) != null) {
				taken.add(shown(shop, coupon));
				takenTotal = takenTotal.add(coupon.getBigDecimal("coupon_amount"));
			} else if (surplus(shop, coupon) > 0) {
				open.add(shown(shop, coupon));
				ids += (ids.isEmpty() ? "" : ",") + coupon.getString("id");
				openTotal = openTotal.add(coupon.getBigDecimal("coupon_amount"));
			}
		}
		if (!open.isEmpty()) {
			out.put("un_recieved_json", new JSONObject().fluentPut("coupon_id", ids).fluentPut("count", open.size())
					.fluentPut("totalCouponAmount", ShopServer.money(openTotal)).fluentPut("recieved_array", open)
					.fluentPut("un_recieved_array", open));
		}
		if (!taken.isEmpty()) {
			out.put("recieved_json", new JSONObject().fluentPut("count", taken.size())
					.fluentPut("totalCouponAmount", ShopServer.money(takenTotal)).fluentPut("recieved_array", taken));
		}
		return out;
	}

	/** The user's unused coupons of a special ("" = the whole-site ones, type 0) whose threshold the sum reaches. */
	static java.util.List<JSONObject> usable(ShopServer shop, ShopServer.UserState state, String specialId, BigDecimal sum) {
		java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
		for (Object item : state.coupons) {
			JSONObject mine = (JSONObject) item;
			JSONObject coupon = coupon(shop, mine.getString("coupon_id"));
			if (mine.getIntValue("status") == 0 && specialId.equals(coupon.getString("specialId")) && (!specialId.isEmpty() || coupon.getIntValue("coupon_type") == 0)
					&& sum.compareTo(coupon.getBigDecimal("coupon_order_amount")) >= 0) {
				found.add(mine);
			}
		}
		return found;
	}

	/** The coupon as checkout lists it (couponinfo_id is the user's copy). */
	static JSONObject checkoutRow(ShopServer shop, JSONObject mine) {
		JSONObject coupon = coupon(shop, mine.getString("coupon_id"));
		JSONObject row = new JSONObject();
		row.put("couponinfo_id", mine.getString("couponinfo_id"));
		row.put("couponinfo_name", coupon.getString("coupon_name"));
		row.put("couponinfo_price", coupon.getBigDecimal("coupon_amount"));
		row.put("coupon_order_amount", coupon.getBigDecimal("coupon_order_amount"));
		row.put("specialEvent_id", coupon.getString("specialId"));
		row.put("couponInfo_begin_time", mine.getString("receivedAt"));
		row.put("couponInfo_end_time", ShopServer.plainTime(ShopServer.now() + coupon.getLongValue("hoursLeft") * StartRoutes.HOUR));
		return row;
	}

	static JSONObject internalCode(ShopServer shop, String code) {
		for (Object item : shop.data.getJSONArray("internalCodes")) {
			if (((JSONObject) item).getString("code").equals(code)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** The grade whose range holds the growth value. */
	static JSONObject grade(ShopServer shop, int growValue) {
		JSONObject found = shop.data.getJSONArray("grades").getJSONObject(0);
		for (Object item : shop.data.getJSONArray("grades")) {
			if (growValue >= ((JSONObject) item).getIntValue("value_from")) {
				found = (JSONObject) item;
			}
		}
		return found;
	}

	static void addCoins(ShopServer shop, ShopServer.UserState state, JSONObject user, int coins, String action, String orderNo) {
		int before = user.getIntValue("coins");
		user.put("coins", before + coins);
		JSONObject record = new JSONObject();
		record.put("action_time", ShopServer.plainTime(ShopServer.now()));
		record.put("actions", action);
		record.put("branch", shop.data.getJSONObject("seller").getString("nick"));
		record.put("coinsRate", 1);
		record.put("coinsValue", coins);
		record.put("coins_before", before);
		record.put("coins_after", before + coins);
		record.put("isOutdate", false);
		record.put("order_no", orderNo);
		state.coinRecords.add(0, record);
	}

	static void addGrowth(ShopServer shop, ShopServer.UserState state, JSONObject user, int value, String action, String orderNo, BigDecimal orderPrice) {
		int before = user.getIntValue("growValue");
		user.put("growValue", before + value);
		JSONObject record = new JSONObject();
		record.put("action_time", ShopServer.plainTime(ShopServer.now()));
		record.put("actions", action);
		record.put("branch", shop.data.getJSONObject("seller").getString("nick"));
		record.put("growValueRate", 1);
		record.put("grow_value", value);
		record.put("growValue_before", before);
		record.put("growValue_after", before + value);
		record.put("orderPrice", orderPrice);
		record.put("order_no", orderNo);
		state.growRecords.add(0, record);
	}

	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** One page by page (from 1) and pageSize. */
	private static JSONArray pageOf(JSONArray rows, ShopServer.Call call) {
		return window(rows, call.param("page"), call.param("pageSize"));
	}

	/** One page by pageNo (from 1) and pageNum. */
	private static JSONArray pageNo(JSONArray rows, ShopServer.Call call) {
		return window(rows, call.param("pageNo"), call.param("pageNum"));
	}

	private static JSONArray window(JSONArray rows, String page, String size) {
		int count = size.isEmpty() ? rows.size() : Integer.parseInt(size);
		int from = (page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * count;
		JSONArray out = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + count); i++) {
			out.add(rows.get(i));
		}
		return out;
	}
}
