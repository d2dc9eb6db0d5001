// Part of the shop server stand-in: home floors' goods, the global-shopping page and the update download.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class HomeRoutes {
	static void register(final ShopServer shop) {
		final JSONObject data = shop.data;

		// a home floor's goods: those of the classes the floor holds (its "content"), sorted as the category list
		shop.routes.put("app/mgw/specialActiviy/0.1/getSpecialActivityFloorGoods.htm", call -> {
			JSONObject floor = null;
			for (Object item : data.getJSONArray("floors")) {
				if (((JSONObject) item).getString("id").equals(call.param("sf_id"))) {
					floor = (JSONObject) item;
				}
			}
			if (floor == null) {
				return ShopServer.result(0, "楼层不存在");
			}
			List<String> classIds = Arrays.asList(floor.getString("content").split(","));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object item : data.getJSONArray("goods")) {
				if (classIds.contains(((JSONObject) item).getString("gc_id"))) {
					found.add((JSONObject) item);
				}
			}
			sort(found, call.param("orderBy"));
			JSONObject answer = ShopServer.result(1);
			answer.put("data", StartRoutes.page(new JSONArray(new ArrayList<Object>(found)), call, "floorGoodsList"));
			return answer;
		});

		// global shopping: "data" is a JSON string, as the app parses it
		shop.routes.put("sxjIndexHotSale.htm", call -> {
			JSONArray rows = new JSONArray();
			for (Object id : data.getJSONObject("globalShopping").getJSONArray("hotSale")) {
				rows.add(globalRow(shop.goods(String.valueOf(id))));
			}
			JSONObject body = new JSONObject();
			body.put("hotSaleAdvsList", rows);
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body.toJSONString());
			return answer;
		});
		shop.routes.put("sxjIndexFloorGoods.htm", call -> {
			JSONArray floors = new JSONArray();
			for (Object item : data.getJSONObject("globalShopping").getJSONArray("floors")) {
				JSONObject floor = (JSONObject) item;
				JSONArray goods = new JSONArray();
				for (Object id : floor.getJSONArray("goods")) {
					goods.add(globalRow(shop.goods(String.valueOf(id))));
				}
				JSONObject row = new JSONObject();
				row.put("sequence", floor.getIntValue("sequence"));
				row.put("cx_goodsList", goods);
				floors.add(row);
			}
			JSONObject body = new JSONObject();
			body.put("goodsFloorAdvsList", floors);
			JSONObject answer = ShopServer.result(1);
			answer.put("data", body.toJSONString());
			return answer;
		});

		// the new version's package: apkSize KB, as the version info tells
		shop.routes.put("download/app.apk", call -> {
			// The download is the version name repeated up to apkSize × 1024 characters of text,
			// not an installable package as a real update download would serve, so the app can
			// check only its length and progress.
			StringBuilder apk = new StringBuilder();
			String version = data.getJSONObject("appVersion").getString("apkVersionName");
			for (int i = 0; i < data.getJSONObject("appVersion").getIntValue("apkSize") * 1024; i++) {
				apk.append(version.charAt(i % version.length()));
			}
			return apk.toString();
		});
	}

	static JSONObject globalRow(JSONObject goods) {
		JSONObject row = new JSONObject();
		row.put("id", goods.getString("id"));
		row.put("goods_name", goods.getString("goods_name"));
		row.put("gm_img", goods.getString("goods_image"));
		row.put("origin", goods.getString("origin"));
		row.put("goods_price", goods.getString("store_price"));
		return row;
	}

	/** orderBy as the category list: 1/0 sales down/up, 3/2 price down/up, 4 newest first. */
	static void sort(List<JSONObject> found, String orderBy) {
		Comparator<JSONObject> order = null;
		if (orderBy.equals("0") || orderBy.equals("1")) {
			order = Comparator.comparingInt(g -> g.getIntValue("salenum"));
		} else if (orderBy.equals("2") || orderBy.equals("3")) {
			order = Comparator.comparing(g -> g.getBigDecimal("store_price"));
		} else if (orderBy.equals("4")) {
			order = Comparator.comparing(g -> g.getString("id"));
		}
		if (order != null) {
			found.sort(orderBy.equals("0") || orderBy.equals("2") ? order : order.reversed());
		}
	}
}
