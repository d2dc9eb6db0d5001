// Part of the shop server stand-in: the cart (add, buy now, list, quantity, delete, pickup points) and the checkout page.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the cart and checkout handlers on shop.routes. Cart lines are JSONObjects in
 * call.cart(), and cart() drops a line once its heldUntil time has passed. Lines marked immediate
 * are kept out of the cart listing, and each new buy-now add removes the earlier ones.
 * app/cart1.htm stores the chosen lines in session.checkout, and query_cart_trans.htm later reads
 * them back to total a store's goods for delivery prices.
 */
class CartRoutes {

	static void register(final ShopServer shop) {
		final JSONObject data = shop.data;

		// add to the cart; with pageType "immediate" the line is kept apart for buying now
		shop.routes.put("add_goods_cart.htm", call -> {
			Object added = add(shop, call, "immediate".equals(call.param("pageType")));
			if (added instanceof String) {
				return ShopServer.result(-1, (String) added);
			}
			JSONObject answer = ShopServer.result(0);
			answer.putAll(heldTimes(cart(call)));
			answer.put("count", String.valueOf(count(cart(call))));
			answer.put("storeCartAndGoodsCart", cartId(shop) + "_" + ((JSONObject) added).getString("id"));
			return answer;
		});

		// buy now for group buys and second buys: login first, then to checkout by targetUrl
		shop.routes.put("add_goods_cart_immediate.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			Object added = add(shop, call, true);
			if (added instanceof String) {
				return ShopServer.result(0, (String) added);
			}
			JSONObject goods = shop.goods(call.param("id"));
			JSONObject answer = ShopServer.result(1);
			answer.put("targetUrl", "/app/cart1.htm?storeCartAndGoodsCart=" + cartId(shop) + "_" + ((JSONObject) added).getString("id") + "&source=android");
			answer.put("isVirtualGroup", goods.getString("isVirtualGroup"));
			answer.put("isVirtualOrServiceGoods", goods.getString("isVirtualOrServiceGoods"));
			return answer;
		});

		// the cart: one store cart of the mall holding every line
		shop.routes.put("app/mgw/cart/0.1/info.htm", call -> {
			List<JSONObject> lines = cart(call);
			JSONObject body = heldTimes(lines);
			body.put("buttonImageURL", "");
			body.put("wap_url_new", "");
			JSONArray array = new JSONArray();
			if (!lines.isEmpty()) {
				JSONArray goods = new JSONArray();
				for (JSONObject line : lines) {
					goods.add(cartRow(shop, line));
				}
				JSONObject seller = data.getJSONObject("seller");
				array.add(new JSONObject().fluentPut("cart", new JSONObject().fluentPut("id", cartId(shop)))
						.fluentPut("seller", seller).fluentPut("goods", goods));
			}
			body.put("array", array);
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body);
			return answer;
		});

		// change a line's quantity: error 100 done, 200 short of stock, 600 line gone
		shop.routes.put("app/mgw/cart/0.1/adjust.htm", call -> {
			JSONObject line = line(call, call.param("cart_id"));
			JSONObject answer = new JSONObject();
			if (line == null) {
				answer.put("error", "600");
				return answer;
			}
			int wanted = Math.max(1, Integer.parseInt(call.param("count")));
			JSONObject sku = sku(shop.goods(line.getString("goods_id")), line.getString("gsp"));
			if (wanted > sku.getIntValue("count")) {
				answer.put("error", "200");
				answer.put("count", String.valueOf(line.getIntValue("count")));
				return answer;
			}
			line.put("count", wanted);
			answer.put("error", "100");
			answer.put("count", String.valueOf(wanted));
			return answer;
		});

		shop.routes.put("remove_goods_cart.htm", call -> {
			JSONObject line = line(call, call.param("id"));
			if (line == null) {
				return ShopServer.result("-1", "该商品已不在购物车中");
			}
			call.cart().remove(line);
			return ShopServer.result("0", "删除商品成功");
		});

		// check the pickup points chosen in the cart ("cart_line_point#...")
		shop.routes.put("user/getGoodsCartSelfMsg.htm", call -> {
			String info = selfAddressInfo(shop, call, call.param("selfAddressStr"));
			return info == null ? ShopServer.result("0", "自提地址无效，请重新选择") : ShopServer.result("1", "您选择了到店自提：" + info);
		});

		// the checkout page of the chosen lines ("storeCart_line_line#...")
		shop.routes.put("app/cart1.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			List<JSONObject> lines = new ArrayList<JSONObject>();
			for (String storeCart : call.param("storeCartAndGoodsCart").split("#")) {
				List<String> ids = Arrays.asList(storeCart.split("_"));
				for (String id : ids.subList(Math.min(1, ids.size()), ids.size())) {
					JSONObject line = line(call, id);
					if (line != null && !lines.contains(line)) {
						lines.add(line);
					}
				}
			}
			call.session.checkout.clear();
			call.session.checkout.addAll(lines);
			BigDecimal total = BigDecimal.ZERO;
			JSONArray stores = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> byStore : byStore(shop, lines).entrySet()) {
				JSONObject store = shop.store(byStore.getKey());
				BigDecimal storeTotal = BigDecimal.ZERO;
				JSONArray goodsRows = new JSONArray();
				Map<String, BigDecimal> bySpecial = new LinkedHashMap<String, BigDecimal>();
				for (JSONObject line : byStore.getValue()) {
					JSONObject goods = shop.goods(line.getString("goods_id"));
					BigDecimal sum = line.getBigDecimal("price").multiply(new BigDecimal(line.getIntValue("count")));
					storeTotal = storeTotal.add(sum);
					String special = goods.containsKey("specialId") ? goods.getString("specialId") : "";
					bySpecial.put(special, sum.add(bySpecial.containsKey(special) ? bySpecial.get(special) : BigDecimal.ZERO));
					JSONObject row = new JSONObject();
					row.put("gc_id", line.getString("id"));
					row.put("gc_price", ShopServer.money(line.getBigDecimal("price")));
					row.put("goods_amount", String.valueOf(line.getIntValue("count")));
					row.put("goods_id", goods.getString("id"));
					row.put("goods_name", goods.getString("goods_name"));
					row.put("goods_img", goods.getString("goods_image"));
					row.put("goods_price", goods.getString("goods_price"));
					row.put("store_price", ShopServer.money(line.getBigDecimal("price")));
					row.put("specialEvent_id", special);
					row.put("gsps", gsps(goods, line.getString("gsp")));
					goodsRows.add(row);
				}
				JSONArray specialCoupons = new JSONArray();
				for (Map.Entry<String, BigDecimal> special : bySpecial.entrySet()) {
					JSONArray usable = new JSONArray();
					for (JSONObject mine : CouponRoutes.usable(shop, call.state(), special.getKey(), special.getValue())) {
						usable.add(CouponRoutes.checkoutRow(shop, mine));
					}
					if (!special.getKey().isEmpty() && !usable.isEmpty()) {
						specialCoupons.add(new JSONObject().fluentPut("couponInfoArray", usable));
					}
				}
				JSONArray discounts = new JSONArray();
				for (Object code : data.getJSONArray("internalCodes")) {
					discounts.add(new JSONObject().fluentPut("goodsTotalSalePrice", storeTotal).fluentPut("fullPrice", ((JSONObject) code).getBigDecimal("fullPrice"))
							.fluentPut("discount", ((JSONObject) code).getBigDecimal("discount")).fluentPut("specialEventIds", String.join(",", bySpecial.keySet())));
				}
				JSONObject row = new JSONObject();
				row.put("sc_id", store.getString("id"));
				row.put("sc_oid", store.getString("id"));
				row.put("store_id", store.getString("id"));
				row.put("store_name", store.getString("store_name"));
				row.put("store_logo", store.getString("store_logo"));
				row.put("sc_totalprice", storeTotal);
				row.put("specialStore", store.containsKey("specialStore") ? store.getString("specialStore") : "0");
				row.put("gc_info", goodsRows);
				row.put("couponInfoArray2SpecialEvent", specialCoupons);
				row.put("couponInfoArray_publish_cross_s", new JSONArray());
				row.put("fullCutArray2SpecialEvent", new JSONArray());
				row.put("fullCutArray2CrossSpecialEvent", new JSONArray());
				row.put("fullDiscountArray2CrossSpecialEvent", discounts);
				stores.add(row);
				total = total.add(storeTotal);
			}
			JSONArray siteCoupons = new JSONArray();
			for (JSONObject mine : CouponRoutes.usable(shop, call.state(), "", total)) {
				siteCoupons.add(CouponRoutes.checkoutRow(shop, mine));
			}
			JSONArray addrs = new JSONArray();
			for (Object item : call.state().addresses) {
				JSONObject address = (JSONObject) item;
				addrs.add(new JSONObject().fluentPut("addr_id", address.getString("addressID")).fluentPut("addr_name", address.getString("trueName"))
						.fluentPut("addr_mobile", address.getString("mobile")).fluentPut("addr_value", address.getString("area") + " " + address.getString("area_info"))
						.fluentPut("addr_type", address.getString("default_type")).fluentPut("area_id", address.getString("area_id")));
			}
			JSONArray cards = new JSONArray();
			for (Object item : call.state().giftCards) {
				JSONObject card = (JSONObject) item;
				if (card.getIntValue("invalid") == 0 && card.getBigDecimal("giftCardPosition").signum() > 0) {
					cards.add(card);
				}
			}
			String selfInfo = selfAddressInfo(shop, call, call.param("selfAddressStr"));
			JSONObject answer = heldTimes(lines);
			answer.put("result", stores);
			answer.put("addrs", addrs);
			answer.put("giftCardHistoryInfo", cards);
			answer.put("selfAddressStr", selfInfo == null ? "" : call.param("selfAddressStr"));
			answer.put("selfAddressAreaInfo", selfInfo == null ? "" : selfInfo);
			answer.put("CouponInfo_publish", siteCoupons);
			answer.put("couponInfoArray_freeShipping", new JSONArray());
			answer.put("couponInfoArray_discount", new JSONArray());
			answer.put("platform_discount_access", data.getJSONArray("internalCodes").isEmpty() ? 0 : 1);
			return answer;
		});

		// the delivery ways of one store at checkout, and its pickup points when its goods allow pickup
		shop.routes.put("app/query_cart_trans.htm", call -> {
			JSONObject store = shop.store(call.param("sc_id"));
			JSONObject answer = new JSONObject();
			if (store == null) {
				answer.put("sms", new JSONArray());
				return answer;
			}
			BigDecimal storeTotal = BigDecimal.ZERO;
			boolean pickup = false;
			for (Object item : call.session.checkout) {
				JSONObject line = (JSONObject) item;
				JSONObject goods = shop.goods(line.getString("goods_id"));
				if (store.getString("id").equals(goods.getString("store_id"))) {
					storeTotal = storeTotal.add(line.getBigDecimal("price").multiply(new BigDecimal(line.getIntValue("count"))));
					pickup |= goods.getIntValue("isSelf") == 1 || goods.getIntValue("isSelf") == 3;
				}
			}
			answer.put("sms", shipWays(store, storeTotal));
			if (pickup) {
				answer.put("self_addr_array", store.getJSONArray("self_addrs"));
			}
			return answer;
		});
	}

	/** The mall's one store cart id. */
	static String cartId(ShopServer shop) {
		return shop.data.getJSONObject("seller").getString("id");
	}

	/** The cart lines still held (a special-event line is let go when its hold runs out). */
	static List<JSONObject> cart(ShopServer.Call call) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (Object item : new ArrayList<Object>(call.cart())) {
			JSONObject line = (JSONObject) item;
			if (line.getLongValue("heldUntil") != 0 && line.getLongValue("heldUntil") <= ShopServer.now()) {
				call.cart().remove(line);
			} else if (!line.getBooleanValue("immediate")) {
				lines.add(line);
			}
		}
		return lines;
	}

	static JSONObject line(ShopServer.Call call, String id) {
		for (Object item : call.cart()) {
			if (((JSONObject) item).getString("id").equals(id)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	static int count(List<JSONObject> lines) {
		int count = 0;
		for (JSONObject line : lines) {
			count += line.getIntValue("count");
		}
		return count;
	}

	/** hasSpecialEventGoods, doTime and invalidTime (the earliest hold end) in the app's 1/100 s. */
	static JSONObject heldTimes(List<JSONObject> lines) {
		long heldUntil = Long.MAX_VALUE;
		for (JSONObject line : lines) {
			if (line.getLongValue("heldUntil") > ShopServer.now()) {
				heldUntil = Math.min(heldUntil, line.getLongValue("heldUntil"));
			}
		}
		JSONObject out = new JSONObject();
		out.put("hasSpecialEventGoods", heldUntil == Long.MAX_VALUE ? 0 : 1);
		out.put("doTime", ShopServer.now() / 100);
		out.put("invalidTime", heldUntil == Long.MAX_VALUE ? 0 : heldUntil / 100);
		return out;
	}

	/** The SKU whose values are exactly the comma-joined pro_ids, null when none is. */
	static JSONObject sku(JSONObject goods, String gsp) {
		HashSet<String> wanted = new HashSet<String>(Arrays.asList(gsp.split(",")));
		for (JSONObject sku : GoodsRoutes.matchingSkus(goods, gsp)) {
			if (new HashSet<String>(Arrays.asList(sku.getString("sku_pro_id").split("_"))).equals(wanted)) {
				return sku;
			}
		}
		return null;
	}

	/** Adds the call's goods to the cart; the new or grown line, or the refusal text. */
	private static Object add(ShopServer shop, ShopServer.Call call, boolean immediate) {
		JSONObject goods = shop.goods(call.param("id"));
		if (goods == null) {
			return "该商品不存在或已下架";
		}
		JSONObject sku = sku(goods, call.param("gsp"));
		if (sku == null) {
			return "请选择商品规格";
		}
		int count;
		try {
			count = Integer.parseInt(call.param("count").trim());
		} catch (NumberFormatException e) {
			count = 0;
		}
		if (count < 1) {
			return "请输入购买数量";
		}
		JSONObject line = null;
		for (Object item : new ArrayList<Object>(call.cart())) {
			JSONObject other = (JSONObject) item;
			if (immediate && other.getBooleanValue("immediate")) {
				call.cart().remove(other);
			} else if (!immediate && !other.getBooleanValue("immediate") && other.getString("goods_id").equals(goods.getString("id"))
					&& sku(goods, other.getString("gsp")) == sku) {
				line = other;
			}
		}
		int inCart = line == null ? 0 : line.getIntValue("count");
		if (inCart + count > sku.getIntValue("count")) {
			return sku.getIntValue("count") == 0 ? "该商品已售罄" : "库存不足，最多还能购买" + (sku.getIntValue("count") - inCart) + "件";
		}
		if (line == null) {
			line = new JSONObject();
			line.put("id", shop.nextId());
			line.put("goods_id", goods.getString("id"));
			line.put("gsp", call.param("gsp"));
			line.put("price", sku.getBigDecimal("price"));
			line.put("order_model", call.param("order_model"));
			line.put("immediate", immediate);
			line.put("heldUntil", goods.containsKey("specialId") ? ShopServer.now() + shop.data.getLongValue("cartHoldMinutes") * 60000 : 0);
			call.cart().add(line);
		}
		line.put("count", inCart + count);
		return line;
	}

	private static JSONArray gsps(JSONObject goods, String gsp) {
		JSONArray out = new JSONArray();
		for (Object item : GoodsRoutes.specNames(goods, gsp)) {
			JSONObject name = (JSONObject) item;
			out.add(new JSONObject().fluentPut("name", name.getString("name")).fluentPut("val", name.getString("name") + ":" + name.getString("val")));
		}
		return out;
	}

	private static JSONObject cartRow(ShopServer shop, JSONObject line) {
		JSONObject goods = shop.goods(line.getString("goods_id"));
		JSONObject store = shop.store(goods.getString("store_id"));
		JSONObject special = goods.containsKey("specialId") ? shop.special(goods.getString("specialId")) : null;
		JSONObject row = new JSONObject();
		row.put("id", line.getString("id"));
		row.put("goods_id", goods.getString("id"));
		row.put("name", goods.getString("goods_name"));
		row.put("pic", goods.getString("goods_image"));
		row.put("price", ShopServer.money(line.getBigDecimal("price")));
		row.put("src_price", goods.getString("goods_price"));
		row.put("count", line.getIntValue("count"));
		row.put("gsps", gsps(goods, line.getString("gsp")));
		row.put("status", "0");
		row.put("tips", goods.getJSONArray("tips"));
		row.put("seller", store.getString("store_name"));
		row.put("isFree", 0);
		row.put("isSecondBuy", "0");
		row.put("is_self", goods.getIntValue("isSelf"));
		row.put("self_addr_array", goods.getIntValue("isSelf") == 0 ? new JSONArray() : store.getJSONArray("self_addrs"));
		row.put("specialEvent_id", special == null ? 0 : special.getIntValue("id"));
		row.put("specialEvent_name", special == null ? "" : special.getString("name"));
		return row;
	}

	/** The lines grouped by their goods' store, in cart order. */
	static Map<String, List<JSONObject>> byStore(ShopServer shop, List<JSONObject> lines) {
		Map<String, List<JSONObject>> stores = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject line : lines) {
			String store = shop.goods(line.getString("goods_id")).getString("store_id");
			if (!stores.containsKey(store)) {
				stores.put(store, new ArrayList<JSONObject>());
			}
			stores.get(store).add(line);
		}
		return stores;
	}

	/** A store's delivery ways; free when its goods reach the store's free-delivery sum. */
	static JSONArray shipWays(JSONObject store, BigDecimal storeTotal) {
		boolean free = storeTotal.compareTo(store.getBigDecimal("freeShipAmount")) >= 0;
		JSONArray ways = new JSONArray();
		for (Object item : store.getJSONArray("ship")) {
			JSONObject way = (JSONObject) item;
			ways.add(new JSONObject().fluentPut("way", way.getString("way")).fluentPut("price", free ? "0.00" : way.getString("price")));
		}
		return ways;
	}

	/** The pickup points named by the choices joined for display; null when one is not the line's store's. */
	static String selfAddressInfo(ShopServer shop, ShopServer.Call call, String selfAddressStr) {
		if (selfAddressStr.isEmpty()) {
			return null;
		}
		List<String> infos = new ArrayList<String>();
		for (String choice : selfAddressStr.split("#")) {
			// "cart_line_point" from the cart, or "sc_store_line_point" from the checkout page
			String[] parts = choice.split("_");
			int at = parts.length == 4 && "sc".equals(parts[0]) ? 1 : 0;
			JSONObject line = parts.length == 3 + at ? line(call, parts[1 + at]) : null;
			if (line == null) {
				return null;
			}
			String info = null;
			for (Object item : shop.store(shop.goods(line.getString("goods_id")).getString("store_id")).getJSONArray("self_addrs")) {
				if (((JSONObject) item).getString("self_addr_id").equals(parts[2 + at])) {
					info = ((JSONObject) item).getString("self_addr_info");
				}
			}
			if (info == null) {
				return null;
			}
			if (!infos.contains(info)) {
				infos.add(info);
			}
		}
		return String.join("；", infos);
	}
}
