// Part of the shop server stand-in: goods detail, spec price and stock, special-event pages, favourites and history.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GoodsRoutes {
	static final long DAY = 24 * StartRoutes.HOUR;

	static void register(final ShopServer shop) {
		final JSONObject data = shop.data;

		shop.routes.put("app/goods/0.1/getGoodsDetailInfo.htm", call -> {
			JSONObject goods = shop.goods(call.param("goodsID"));
			if (goods == null) {
				JSONObject answer = ShopServer.result(0, "该商品不存在或已下架");
				answer.put("doTime", ShopServer.now());
				return answer;
			}
			ShopServer.UserState state = call.state();
			if (state != null) {
				state.history.remove(goods.getString("id"));
				state.history.add(0, goods.getString("id"));
			}
			JSONObject store = shop.store(goods.getString("store_id"));
			JSONObject special = goods.containsKey("specialId") ? shop.special(goods.getString("specialId")) : null;
			JSONObject answer = ShopServer.result(1);
			answer.put("doTime", ShopServer.now());
			answer.put("goodsID", goods.getString("id"));
			answer.put("goods_name", goods.getString("goods_name"));
			answer.put("goods_name_sub", goods.getString("goods_name_sub"));
			answer.put("goods_price", goods.getBigDecimal("goods_price"));
			answer.put("store_price", goods.getBigDecimal("store_price"));
			answer.put("min_price", minPrice(goods));
			answer.put("max_price", maxPrice(goods));
			answer.put("discount", discount(goods));
			answer.put("favoriteId", favoriteId(call, "goods", goods.getString("id")));
			answer.put("tips", goods.getJSONArray("tips"));
			JSONArray pics = new JSONArray();
			pics.add(new JSONObject().fluentPut("mainPic", goods.getString("goods_image")));
			pics.add(new JSONObject().fluentPut("otherPic", goods.getJSONArray("pics")));
			answer.put("goods_pic", pics);
			answer.put("goods_specs", specsWithStock(goods));
			answer.put("saleService", goods.getJSONArray("services"));
			answer.put("brand_name", goods.getString("brand_name"));
			answer.put("origin", goods.getString("origin"));
			answer.put("goodsPropertyValue", goods.getJSONArray("props"));
			answer.put("goodsNotesValue", goods.getJSONArray("notes"));
			answer.put("goodsRule", goods.getJSONArray("rules"));
			answer.put("goods_inventory", String.valueOf(stock(goods)));
			answer.put("goods_inventory_detail", goods.getJSONArray("skus"));
			answer.put("goods_salenum", String.valueOf(goods.getIntValue("salenum")));
			answer.put("isSelf", goods.getIntValue("isSelf"));
			answer.put("goods_choice_type", goods.getIntValue("goods_choice_type"));
			answer.put("isVirtualGroup", goods.getIntValue("isVirtualGroup"));
			answer.put("isVirtualOrServiceGoods", goods.getIntValue("isVirtualOrServiceGoods"));
			answer.put("isFree", 0);
			answer.put("isSecondBuy", 0);
			answer.put("storeID", store.getString("id"));
			answer.put("storeName", store.getString("store_name"));
			answer.put("logo", store.getString("store_logo"));
			answer.put("store_address", store.getString("address"));
			answer.put("store_telephone", store.getString("telephone"));
			answer.put("bussinessTelephone", store.getString("telephone"));
			answer.put("isSpecialEventGoods", special == null ? 0 : 1);
			answer.put("beginTime", ShopServer.plainTime(ShopServer.now() - DAY));
			answer.put("endTime", ShopServer.plainTime(special == null ? ShopServer.now() + 30 * DAY : specialEnd(special)));
			if (special != null) {
				answer.put("specialEvent_id", special.getString("id"));
				answer.put("specialEvent_name", special.getString("name"));
			}
			answer.put("couponArray_se", CouponRoutes.couponArray(shop, call, special));
			answer.putAll(CouponRoutes.specialCoupons(shop, call, special));
			answer.put("data", new JSONObject().fluentPut("buttonImageURL", "").fluentPut("wap_url_new", ""));
			return answer;
		});

		// the description page: "0" is success here
		shop.routes.put("app/mgw/goods/0.1/brief.htm", call -> {
			JSONObject goods = shop.goods(call.any("goodsID", "id"));
			if (goods == null) {
				return ShopServer.result(-1, "该商品不存在或已下架");
			}
			JSONObject answer = ShopServer.result(0);
			answer.put("data", goods.getString("brief"));
			return answer;
		});

		// price and stock of the spec values chosen so far (comma-joined pro_ids)
		shop.routes.put("load_goods_gsp.htm", call -> {
			JSONObject goods = shop.goods(call.param("id"));
			JSONObject answer = new JSONObject();
			if (goods == null) {
				answer.put("price", "0.00");
				answer.put("count", "0");
				return answer;
			}
			int count = 0;
			BigDecimal price = null;
			for (JSONObject sku : matchingSkus(goods, call.param("gsp"))) {
				count += sku.getIntValue("count");
				if (price == null || sku.getBigDecimal("price").compareTo(price) < 0) {
					price = sku.getBigDecimal("price");
				}
			}
			answer.put("price", ShopServer.money(price == null ? goods.getBigDecimal("store_price") : price));
			answer.put("count", String.valueOf(count));
			return answer;
		});

		shop.routes.put("app/addFavoriteGoods.htm", call -> addFavorite(shop, call, "goods", call.param("goods_id")));
		shop.routes.put("app/msg/user/0.1/addFavorite.htm", call -> addFavorite(shop, call, "special", call.param("special_id")));
		shop.routes.put("app/removeFavorite.htm", call -> removeFavorite(call));
		shop.routes.put("app/msg/user/0.1/removeFavoriteSpecial.htm", call -> removeFavorite(call));

		shop.routes.put("app/getFavoriteListByUser.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray rows = new JSONArray();
			for (Object item : call.state().favorites) {
				JSONObject favorite = (JSONObject) item;
				JSONObject goods = shop.goods(favorite.getString("target"));
				if ("goods".equals(favorite.getString("type")) && goods != null) {
					JSONObject row = new JSONObject();
					row.put("favorite_id", favorite.getString("id"));
					row.put("goodsID", goods.getString("id"));
					row.put("goodsName", goods.getString("goods_name"));
					row.put("goodsFirstImagePath", goods.getString("goods_image"));
					row.put("goods_price", goods.getBigDecimal("goods_price"));
					row.put("goods_current_price", goods.getBigDecimal("store_price"));
					row.put("coupon_amount", couponAmount(shop, goods.getString("specialId")));
					rows.add(row);
				}
			}
			JSONObject answer = ShopServer.result(0);
			answer.put("favoriteGoodsList", rows);
			return answer;
		});

		shop.routes.put("app/getFavoriteSpecialList.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray rows = new JSONArray();
			for (Object item : call.state().favorites) {
				JSONObject favorite = (JSONObject) item;
				JSONObject special = shop.special(favorite.getString("target"));
				if ("special".equals(favorite.getString("type")) && special != null) {
					long end = specialEnd(special);
					JSONObject row = new JSONObject();
					row.put("favorite_id", favorite.getLongValue("id"));
					row.put("specialID", special.getLongValue("id"));
					row.put("specialName", special.getString("name"));
					row.put("ShowsImagePath", special.getString("showsImage"));
					row.put("showsImage_w", special.getIntValue("showsImage_w"));
					row.put("showsImage_h", special.getIntValue("showsImage_h"));
					row.put("logoPath", special.getString("logo"));
					row.put("beginTime", ShopServer.formatTime(ShopServer.now() - DAY));
					row.put("endTime", ShopServer.formatTime(end));
					row.put("specialSurplus", Math.max(0, end - ShopServer.now()) / 1000);
					row.put("isNotice", call.state().notices.containsKey(special.getString("id")) ? "1" : "0");
					row.put("minDiscount", special.getString("minDiscount"));
					row.put("maxDiscount", special.getString("minDiscount"));
					row.put("saleDescription", special.getString("saleDescription"));
					row.put("templateType", special.getString("templateType"));
					rows.add(row);
				}
			}
			JSONObject answer = ShopServer.result(0);
			answer.put("favoriteGoodsList", rows);
			return answer;
		});

		shop.routes.put("app/msg/user/0.1/viewUserViewHistoryinfo.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray rows = new JSONArray();
			for (Object id : call.state().history) {
				JSONObject goods = shop.goods((String) id);
				JSONObject row = new JSONObject();
				row.put("id", goods.getString("id"));
				row.put("goods_image", goods.getString("goods_image"));
				row.put("goods_name", goods.getString("goods_name"));
				row.put("goods_price", goods.getString("goods_price"));
				row.put("store_price", goods.getString("store_price"));
				String coupon = couponAmount(shop, goods.getString("specialId"));
				if (!coupon.isEmpty()) {
					row.put("coupon_amount", coupon);
				}
				rows.add(row);
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("data", StartRoutes.page(rows, call, "goodsList"));
			return answer;
		});

		shop.routes.put("app/msg/specialSale/0.1/getSpecialEventAdvert.htm", call -> {
			JSONObject special = shop.special(call.param("specialID"));
			if (special == null) {
				return ShopServer.result(0, "该专场不存在");
			}
			JSONArray ads = new JSONArray();
			for (Object item : special.getJSONArray("ads")) {
				JSONObject ad = (JSONObject) ((JSONObject) item).clone();
				ad.put("specialName", special.getString("name"));
				ad.put("saleDescription", special.getString("saleDescription"));
				ads.add(ad);
			}
			JSONObject body = StartRoutes.page(ads, call, "info");
			body.put("favorite", favoriteId(call, "special", special.getString("id")));
			body.put("specialName", special.getString("name"));
			body.put("logo", special.getString("logo"));
			body.put("saleDescription", special.getString("saleDescription"));
			body.put("endTime", ShopServer.formatTime(specialEnd(special)));
			JSONObject answer = ShopServer.result(1);
			answer.put("doTime", ShopServer.now());
			answer.put("data", body);
			return answer;
		});

		// a special's goods: class and spec filter, stock filter, sorted by orderBy
		// (even ascending, odd descending: 0/1 sales, 2/3 price, 6/7 discount)
		shop.routes.put("app/msg/specialSale/0.1/getSpecialEventGoods.htm", call -> {
			String specialId = call.param("specialID");
			String classId = call.any("goodsClassID", "classID");
			List<String> proIds = call.param("gsp").isEmpty() ? new ArrayList<String>() : Arrays.asList(call.param("gsp").split(","));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject goods : specialGoods(shop, specialId)) {
				if ((classId.isEmpty() || classId.equals(goods.getString("gc_id")))
						&& hasSpecValues(goods, proIds)
						&& (!"1".equals(call.param("min_goods_inventory")) || stock(goods) > 0)) {
					found.add(goods);
				}
			}
			String orderBy = call.param("orderBy");
			if (orderBy.matches("[0-7]")) {
				int by = Integer.parseInt(orderBy);
				Comparator<JSONObject> order = by / 2 == 0 ? Comparator.comparingInt(g -> g.getIntValue("salenum"))
						: by / 2 == 1 ? Comparator.comparing(g -> minPrice(g)) : Comparator.comparing(g -> discount(g));
				found.sort(by % 2 == 0 ? order : order.reversed());
			}
			JSONArray rows = new JSONArray();
			for (JSONObject goods : found) {
				JSONObject row = new JSONObject();
				row.put("id", goods.getLongValue("id"));
				row.put("goods_id", goods.getLongValue("id"));
				row.put("goods_name", goods.getString("goods_name"));
				row.put("goods_name_sub", goods.getString("goods_name_sub"));
				row.put("goods_img", goods.getString("goods_image"));
				row.put("goods_inventory", stock(goods));
				row.put("goods_inventory_detail", goods.getJSONArray("skus"));
				row.put("goods_price", goods.getBigDecimal("goods_price"));
				row.put("salePrice", minPrice(goods));
				row.put("discount", discount(goods));
				row.put("brand_name", goods.getString("brand_name"));
				row.put("goods_class_id", goods.getLongValue("gc_id"));
				row.put("goods_class_name", data.getJSONObject("classes").getString(goods.getString("gc_id")));
				row.put("storeId", goods.getLongValue("store_id"));
				row.put("storeName", shop.store(goods.getString("store_id")).getString("store_name"));
				row.put("goods_status", 0);
				rows.add(row);
			}
			JSONObject body = StartRoutes.page(rows, call, "rows");
			body.put("totalSize", String.valueOf(rows.size()));
			body.put("coupon_amount", couponAmount(shop, specialId));
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body);
			return answer;
		});

		// the classes of a special's goods, for the filter
		shop.routes.put("app/msg/specialSale/0.1/getGoodsProperties.htm", call -> {
			Map<String, JSONObject> classes = new LinkedHashMap<String, JSONObject>();
			for (JSONObject goods : specialGoods(shop, call.param("specialID"))) {
				String id = goods.getString("gc_id");
				classes.put(id, new JSONObject().fluentPut("classid", id).fluentPut("classname", data.getJSONObject("classes").getString(id)));
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("info", new JSONArray(new ArrayList<Object>(classes.values()))));
			return answer;
		});

		// the spec values of a special's goods, merged by class and spec name, for the filter: a spec's classid is the
		// class (of getGoodsProperties) whose goods have it, which is how the filter lists a class's specs
		shop.routes.put("app/msg/specialSale/0.1/getSkuProperties.htm", call -> {
			Map<String, JSONObject> specs = new LinkedHashMap<String, JSONObject>();
			for (JSONObject goods : specialGoods(shop, call.param("specialID"))) {
				for (Object item : specsWithStock(goods)) {
					JSONObject spec = (JSONObject) item;
					spec.put("classid", goods.getString("gc_id"));
					JSONObject merged = specs.get(goods.getString("gc_id") + "/" + spec.getString("specs_name"));
					if (merged == null) {
						specs.put(goods.getString("gc_id") + "/" + spec.getString("specs_name"), spec);
					} else {
						merged.getJSONArray("specs_properties").addAll(spec.getJSONArray("specs_properties"));
					}
				}
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("info", new JSONArray(new ArrayList<Object>(specs.values()))));
			return answer;
		});

		// sale reminders of a special (read back by the special lists as isNotice)
		shop.routes.put("app/specialEventNotice.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			call.state().notices.put(call.param("specialID"), call.session.user.getString("mobile"));
			return ShopServer.result(1, "设置提醒成功");
		});
		shop.routes.put("app/specialEventNoticeCancel.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			call.state().notices.remove(call.param("specialID"));
			return ShopServer.result(1, "已取消提醒");
		});

		// "you may also like": other goods, those of the same class first
		shop.routes.put("app/goods/0.1/getGoodsListByClick.htm", call -> {
			JSONObject clicked = shop.goods(call.param("goods_id"));
			List<JSONObject> others = new ArrayList<JSONObject>();
			for (Object item : data.getJSONArray("goods")) {
				if (clicked == null || !((JSONObject) item).getString("id").equals(clicked.getString("id"))) {
					others.add((JSONObject) item);
				}
			}
			if (clicked != null) {
				others.sort(Comparator.comparing(g -> g.getString("gc_id").equals(clicked.getString("gc_id")) ? 0 : 1));
			}
			int num = call.param("num").isEmpty() ? others.size() : Math.min(others.size(), Integer.parseInt(call.param("num")));
			JSONArray rows = new JSONArray();
			for (JSONObject goods : others.subList(0, num)) {
				JSONObject row = new JSONObject();
				row.put("goods_id", goods.getString("id"));
				row.put("imagePath", goods.getString("goods_image"));
				row.put("goods_name", goods.getString("goods_name"));
				row.put("goods_price", goods.getBigDecimal("goods_price"));
				row.put("goods_current_price", minPrice(goods));
				rows.add(row);
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("goods_list", rows));
			return answer;
		});
	}

	/** A special ends hoursLeft hours from now, as the special lists show it. */
	static long specialEnd(JSONObject special) {
		return ShopServer.now() + special.getLongValue("hoursLeft") * StartRoutes.HOUR;
	}

	static List<JSONObject> specialGoods(ShopServer shop, String specialId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object item : shop.data.getJSONArray("goods")) {
			if (specialId.equals(((JSONObject) item).getString("specialId"))) {
				found.add((JSONObject) item);
			}
		}
		return found;
	}

	static int stock(JSONObject goods) {
		int count = 0;
		for (Object sku : goods.getJSONArray("skus")) {
			count += ((JSONObject) sku).getIntValue("count");
		}
		return count;
	}

	static BigDecimal minPrice(JSONObject goods) {
		BigDecimal min = null;
		for (Object sku : goods.getJSONArray("skus")) {
			BigDecimal price = ((JSONObject) sku).getBigDecimal("price");
			min = min == null || price.compareTo(min) < 0 ? price : min;
		}
		return min == null ? goods.getBigDecimal("store_price") : min;
	}

	static BigDecimal maxPrice(JSONObject goods) {
		BigDecimal max = goods.getBigDecimal("store_price");
		for (Object sku : goods.getJSONArray("skus")) {
			max = max.max(((JSONObject) sku).getBigDecimal("price"));
		}
		return max;
	}

	/** Sale price against list price on a ten-point scale (8.5 = 15% off); -1 when not reduced. */
	static BigDecimal discount(JSONObject goods) {
		BigDecimal list = goods.getBigDecimal("goods_price");
		BigDecimal sale = minPrice(goods);
		if (sale.compareTo(list) >= 0) {
			return new BigDecimal(-1);
		}
		return sale.multiply(BigDecimal.TEN).divide(list, 1, RoundingMode.HALF_UP);
	}

	/** The goods' specs, each value with the stock of the SKUs that hold it. */
	static JSONArray specsWithStock(JSONObject goods) {
		JSONArray specs = new JSONArray();
		for (Object item : goods.getJSONArray("specs")) {
			JSONObject spec = (JSONObject) ((JSONObject) item).clone();
			JSONArray values = new JSONArray();
			for (Object value : spec.getJSONArray("specs_properties")) {
				JSONObject row = (JSONObject) ((JSONObject) value).clone();
				row.put("count", matchingSkus(goods, row.getString("pro_id")).stream().mapToInt(s -> s.getIntValue("count")).sum());
				values.add(row);
			}
			spec.put("specs_properties", values);
			specs.add(spec);
		}
		return specs;
	}

	/** The SKUs that hold every one of the comma-joined pro_ids. */
	static List<JSONObject> matchingSkus(JSONObject goods, String gsp) {
		Set<String> wanted = new HashSet<String>();
		for (String id : gsp.split(",")) {
			if (!id.trim().isEmpty()) {
				wanted.add(id.trim());
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object item : goods.getJSONArray("skus")) {
			JSONObject sku = (JSONObject) item;
			if (new HashSet<String>(Arrays.asList(sku.getString("sku_pro_id").split("_"))).containsAll(wanted)) {
				found.add(sku);
			}
		}
		return found;
	}

	/** The spec value names of the given pro_ids, as "name:value" pairs the cart and orders show. */
	static JSONArray specNames(JSONObject goods, String gsp) {
		JSONArray names = new JSONArray();
		List<String> ids = Arrays.asList(gsp.split(","));
		for (Object item : goods.getJSONArray("specs")) {
			JSONObject spec = (JSONObject) item;
			for (Object value : spec.getJSONArray("specs_properties")) {
				if (ids.contains(((JSONObject) value).getString("pro_id"))) {
					names.add(new JSONObject().fluentPut("name", spec.getString("specs_name")).fluentPut("val", ((JSONObject) value).getString("pro_value")));
				}
			}
		}
		return names;
	}

	/** True when the goods has, for each spec the filter names values of, one of those values. */
	private static boolean hasSpecValues(JSONObject goods, List<String> proIds) {
		if (proIds.isEmpty()) {
			return true;
		}
		boolean any = false;
		for (Object item : goods.getJSONArray("specs")) {
			boolean named = false;
			boolean held = false;
			for (Object value : ((JSONObject) item).getJSONArray("specs_properties")) {
				String id = ((JSONObject) value).getString("pro_id");
				named |= proIds.contains(id);
				held |= proIds.contains(id) && !matchingSkus(goods, id).isEmpty();
			}
			if (named && !held) {
				return false;
			}
			any |= named;
		}
		return any;
	}

	/** The largest coupon a special offers, "" when it offers none. */
	static String couponAmount(ShopServer shop, String specialId) {
		BigDecimal best = null;
		for (Object item : shop.data.getJSONArray("coupons")) {
			JSONObject coupon = (JSONObject) item;
			if (specialId != null && specialId.equals(coupon.getString("specialId"))) {
				best = best == null ? coupon.getBigDecimal("coupon_amount") : best.max(coupon.getBigDecimal("coupon_amount"));
			}
		}
		return best == null ? "" : ShopServer.money(best);
	}

	private static String favoriteId(ShopServer.Call call, String type, String target) {
		if (call.state() != null) {
			for (Object item : call.state().favorites) {
				JSONObject favorite = (JSONObject) item;
				if (type.equals(favorite.getString("type")) && target.equals(favorite.getString("target"))) {
					return favorite.getString("id");
				}
			}
		}
		return "";
	}

	private static JSONObject addFavorite(ShopServer shop, ShopServer.Call call, String type, String target) {
		if (call.state() == null) {
			return ShopServer.needLogin();
		}
		if ("goods".equals(type) ? shop.goods(target) == null : shop.special(target) == null) {
			return ShopServer.result("-1", "goods".equals(type) ? "该商品不存在" : "该专场不存在");
		}
		String id = favoriteId(call, type, target);
		if (id.isEmpty()) {
			id = shop.nextId();
			call.state().favorites.add(new JSONObject().fluentPut("id", id).fluentPut("type", type).fluentPut("target", target));
		}
		JSONObject answer = ShopServer.result("0", "收藏成功");
		answer.put("favorite_id", id);
		return answer;
	}

	private static JSONObject removeFavorite(ShopServer.Call call) {
		if (call.state() == null) {
			return ShopServer.needLogin();
		}
		for (Object item : call.state().favorites) {
			if (((JSONObject) item).getString("id").equals(call.param("favorite_id"))) {
				call.state().favorites.remove(item);
				return ShopServer.result("0", "已取消收藏");
			}
		}
		return ShopServer.result("-1", "该收藏不存在");
	}
}
