// Part of the shop server stand-in: the calls the app's start and home screen make.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;

class StartRoutes {
	static final long HOUR = 3600 * 1000L;

	static void register(final ShopServer shop) {
		final JSONObject data = shop.data;

		// boot image, parking banner...: the home images of one title type; "0" is success here
		shop.routes.put("app/reqAppHomeImgsInfo.htm", call -> {
			JSONArray images = new JSONArray();
			for (Object image : data.getJSONArray("homeImages")) {
				if (call.param("titleType").equals(((JSONObject) image).getString("titleType"))) {
					images.add(image);
				}
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("imagesLinkInfo", images);
			return answer;
		});

		// cart count and the held-cart countdown (times in the app's 1/100 s units)
		shop.routes.put("cart_total_num.htm", call -> {
			int total = 0;
			long heldUntil = Long.MAX_VALUE;
			for (JSONObject cartLine : CartRoutes.cart(call)) {
				total += cartLine.getIntValue("count");
				if (cartLine.getLongValue("heldUntil") > ShopServer.now()) {
					heldUntil = Math.min(heldUntil, cartLine.getLongValue("heldUntil"));
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("total_num", String.valueOf(total));
			answer.put("hasSpecialEventGoods", heldUntil == Long.MAX_VALUE ? 0 : 1);
			answer.put("doTime", ShopServer.now() / 100);
			answer.put("invalidTime", heldUntil == Long.MAX_VALUE ? 0 : heldUntil / 100);
			return answer;
		});

		// home tabs (location -1) and the sliding category menu (location -2)
		shop.routes.put("app/getNavs.htm", call -> {
			JSONObject navs = data.getJSONObject("navs").getJSONObject(call.param("location"));
			JSONObject answer = ShopServer.result(navs == null ? 0 : 1);
			answer.put("data", navs);
			return answer;
		});

		shop.routes.put("app/appLoginSafe.htm", call -> {
			JSONObject account = shop.accounts.get(call.param("username"));
			if (account == null || !account.getString("password").equals(call.param("password"))) {
				JSONObject answer = ShopServer.result("-1");
				answer.put("message", "用户名或密码不正确");
				return answer;
			}
			call.session.user = account;
			call.state().cart.addAll(call.session.cart);
			call.session.cart.clear();
			JSONObject answer = (JSONObject) account.clone();
			answer.remove("password");
			answer.put("result", "0");
			answer.put("countOfCart", String.valueOf(call.cart().size()));
			return answer;
		});

		shop.routes.put("app/getAppVersionInfo_new.htm", call -> {
			JSONObject answer = (JSONObject) data.getJSONObject("appVersion").clone();
			answer.put("result", "0");
			return answer;
		});

		// special events of one type, a page at a time, with the caller's reminders
		shop.routes.put("app/msg/specialSale/0.1/getSpecialEventFromTime.htm", call -> {
			JSONArray matching = new JSONArray();
			for (Object item : data.getJSONArray("specials")) {
				JSONObject special = (JSONObject) item;
				if (call.param("type").equals(special.getString("type"))) {
					JSONObject row = (JSONObject) special.clone();
					row.put("endTime", ShopServer.formatTime(ShopServer.now() + special.getLongValue("hoursLeft") * HOUR));
					row.put("isNotice", call.state() != null && call.state().notices.containsKey(special.getString("id")) ? "1" : "0");
					matching.add(row);
				}
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("doTime", ShopServer.now());
			answer.put("data", page(matching, call, "info"));
			return answer;
		});

		shop.routes.put("app/msg/specialSale/0.1/getSpecilEventHomeAD.htm", call -> {
			JSONObject body = new JSONObject();
			body.put("info", data.getJSONArray("homeAdverts"));
			body.put("adpop", data.getJSONArray("adpop"));
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body);
			return answer;
		});

		// flash-sale sessions: each starts some hours from now and lasts its length
		shop.routes.put("app/msg/specialSale/0.1/getSeckillGoods.htm", call -> {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long hourStart = ShopServer.now() / HOUR * HOUR;
			JSONArray sessions = new JSONArray();
			for (Object item : data.getJSONArray("seckill")) {
				JSONObject session = (JSONObject) item;
				long begin = hourStart + session.getLongValue("startsInHours") * HOUR;
				JSONObject row = new JSONObject();
				row.put("beginTime", format.format(new Date(begin)));
				row.put("endTime", format.format(new Date(begin + session.getLongValue("hours") * HOUR)));
				row.put("goodsgroup", session.getJSONArray("goodsgroup"));
				sessions.add(row);
			}
			JSONObject body = new JSONObject();
			body.put("info", sessions);
			JSONObject answer = ShopServer.result(1);
			answer.put("doTime", ShopServer.now());
			answer.put("data", body);
			return answer;
		});

		shop.routes.put("app/mgw/specialActiviy/0.1/getSpecialActivityFloor.htm", call -> {
			JSONObject body = new JSONObject();
			body.put("floorList", data.getJSONArray("floors"));
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body);
			return answer;
		});

		shop.routes.put("app/msg/specialSale/0.1/getHotRecommendedGoods.htm", call -> {
			JSONArray hot = new JSONArray();
			for (Object item : data.getJSONArray("goods")) {
				JSONObject goods = (JSONObject) item;
				if (goods.getBooleanValue("hot")) {
					JSONObject row = new JSONObject();
					row.put("goods_id", goods.getString("id"));
					row.put("goods_img", goods.getString("goods_image"));
					row.put("goods_name", goods.getString("goods_name"));
					row.put("goods_price", goods.getString("goods_price"));
					row.put("salePrice", goods.getString("store_price"));
					hot.add(row);
				}
			}
			JSONObject body = new JSONObject();
			body.put("hotRGoods_array", hot);
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body);
			return answer;
		});

		// server time and the celebration settings
		shop.routes.put("app/msg/specialSale/0.1/getServerTime.htm", call -> {
			JSONObject answer = (JSONObject) data.getJSONObject("celebration").clone();
			answer.put("result", 1);
			answer.put("doTime", ShopServer.now());
			return answer;
		});
		// the sign-in entry: signed when this user has scanned the sign-in code today (ParkingRoutes keeps the days)
		shop.routes.put("app/msg/activity/0.1/get_sign_parking_coupon_info.htm", call -> {
			JSONObject celebration = data.getJSONObject("celebration");
			JSONObject signed = data.getJSONObject("parking").getJSONObject("signed");
			boolean today = call.session.user != null && signed != null
					&& ShopServer.plainTime(ShopServer.now()).substring(0, 10).equals(signed.getString(call.session.user.getString("username")));
			JSONObject body = new JSONObject();
			body.put("celebration_app", celebration.getIntValue("celebration_app"));
			body.put("sign_parking_coupon", today ? celebration.getIntValue("sign_parking_coupon") : 0);
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body);
			return answer;
		});

		// category goods: by class ids, store, keywords, or country/class source (a class of global shopping's floors, or a goods class); sorted by orderBy
		// (1/0 sales down/up, 3/2 price down/up, 4 newest first)
		shop.routes.put("app/getGoodsListByNew.htm", call -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			List<String> classIds = Arrays.asList(call.param("goodsClassId").split(","));
			String store = call.params.containsKey("storeId") ? call.param("storeId") : call.param("storeID");
			JSONObject coupon = CouponRoutes.coupon(shop, call.param("couponId"));
			for (Object item : data.getJSONArray("goods")) {
				JSONObject goods = (JSONObject) item;
				String classField = "country".equals(call.param("source")) ? "country" : "gc_id";
				if ((!call.params.containsKey("goodsClassId") || classIds.contains(goods.getString(classField))
						|| "class".equals(call.param("source")) && classIds.contains(goods.getString("global_class_id"))
						|| "country".equals(call.param("source")) && classIds.contains("all") && goods.getString("country") != null)
						&& (store.isEmpty() || store.equals(goods.getString("store_id")))
						&& goods.getString("goods_name").contains(call.param("keywords"))
						&& (coupon == null || coupon.getJSONArray("goodsIds") == null || coupon.getJSONArray("goodsIds").contains(goods.getString("id")))) {
					found.add(goods);
				}
			}
			String orderBy = call.param("orderBy");
			HomeRoutes.sort(found, orderBy);
			JSONObject answer = page(new JSONArray(new ArrayList<Object>(found)), call, "goodsList");
			answer.put("count", String.valueOf(found.size()));
			answer.put("orderby", orderBy);
			answer.put("className", data.getJSONObject("classes").getString(call.param("goodsClassId")));
			return answer;
		});
	}

	/** One page (currentPage from 1, pageSize) of a list, under the given name. */
	static JSONObject page(JSONArray all, ShopServer.Call call, String name) {
		int size = call.params.containsKey("pageSize") ? Integer.parseInt(call.param("pageSize")) : all.size();
		int page = call.params.containsKey("currentPage") ? Integer.parseInt(call.param("currentPage")) : 1;
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			rows.add(all.get(i));
		}
		JSONObject body = new JSONObject();
		body.put(name, rows);
		body.put("totalCount", all.size());
		return body;
	}
}
