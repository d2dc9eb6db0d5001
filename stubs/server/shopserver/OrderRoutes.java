// Part of the shop server stand-in: submitting an order, order lists and details, cancel, receipt, logistics, payment, refunds and returns.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class OrderRoutes {
	/** Minutes an order may stay unpaid. */
	static final long PAY_MINUTES = 30;

	static void register(final ShopServer shop) {
		final JSONObject data = shop.data;

		// submit the lines of the last checkout page; "0" opens payment, "1" means nothing is left to pay
		shop.routes.put("app/cart2.htm", call -> {
			ShopServer.UserState state = call.state();
			if (state == null) {
				return ShopServer.needLogin();
			}
			List<JSONObject> lines = new ArrayList<JSONObject>();
			for (Object item : call.session.checkout) {
				if (call.cart().contains(item)) {
					lines.add((JSONObject) item);
				}
			}
			if (lines.isEmpty()) {
				return ShopServer.result(-1, "购物车已失效，请重新选择商品");
			}
			for (JSONObject line : lines) {
				JSONObject sku = CartRoutes.sku(shop.goods(line.getString("goods_id")), line.getString("gsp"));
				if (line.getIntValue("count") > sku.getIntValue("count")) {
					return ShopServer.result(-1, shop.goods(line.getString("goods_id")).getString("goods_name") + "库存不足");
				}
			}
			boolean pickup = !call.param("selfAddressStr").isEmpty();
			String pickupInfo = pickup ? CartRoutes.selfAddressInfo(shop, call, call.param("selfAddressStr")) : "";
			if (pickupInfo == null) {
				return ShopServer.result(-1, "自提地址无效，请重新选择");
			}
			// picked up are the stores of the lines the choices name ("cart_line_point" or "sc_store_line_point"); the others go by courier
			List<String> pickupStores = new ArrayList<String>();
			for (String choice : pickup ? call.param("selfAddressStr").split("#") : new String[0]) {
				String[] parts = choice.split("_");
				pickupStores.add(shop.goods(CartRoutes.line(call, parts[parts.length - 2]).getString("goods_id")).getString("store_id"));
			}
			Map<String, List<JSONObject>> linesByStore = CartRoutes.byStore(shop, lines);
			boolean courier = !pickupStores.containsAll(linesByStore.keySet());
			JSONObject address = null;
			for (Object item : state.addresses) {
				address = ((JSONObject) item).getString("addressID").equals(call.param("addr_id")) ? (JSONObject) item : address;
			}
			if (address == null && courier && call.param("mobile").isEmpty()) {
				return ShopServer.result(-1, "请选择收货地址");
			}
			JSONObject order = newOrder(shop, call, call.param("order_model").isEmpty() ? "normal" : call.param("order_model"));
			Map<String, String[]> storeForms = new java.util.HashMap<String, String[]>();
			for (String form : call.param("message").split("<#>")) {
				String[] fields = form.split("<>", -1);
				storeForms.put(fields[0], fields);
			}
			BigDecimal goodsTotal = BigDecimal.ZERO;
			BigDecimal shipTotal = BigDecimal.ZERO;
			int isSelf = 0;
			JSONArray stores = new JSONArray();
			Map<String, BigDecimal> bySpecial = new java.util.HashMap<String, BigDecimal>();
			for (Map.Entry<String, List<JSONObject>> byStore : linesByStore.entrySet()) {
				JSONObject store = shop.store(byStore.getKey());
				String[] form = storeForms.containsKey(store.getString("id")) ? storeForms.get(store.getString("id")) : new String[0];
				boolean storePickup = pickupStores.contains(store.getString("id"));
				BigDecimal storeTotal = BigDecimal.ZERO;
				JSONArray gcs = new JSONArray();
				for (JSONObject line : byStore.getValue()) {
					JSONObject goods = shop.goods(line.getString("goods_id"));
					BigDecimal sum = line.getBigDecimal("price").multiply(new BigDecimal(line.getIntValue("count")));
					storeTotal = storeTotal.add(sum);
					String special = goods.containsKey("specialId") ? goods.getString("specialId") : "";
					bySpecial.put(special, sum.add(bySpecial.containsKey(special) ? bySpecial.get(special) : BigDecimal.ZERO));
					isSelf = Math.max(isSelf, storePickup && goods.getIntValue("isSelf") != 0 ? 1 : 0);
					JSONObject row = new JSONObject();
					row.put("goods_id", goods.getString("id"));
					row.put("goods_name", goods.getString("goods_name"));
					row.put("goods_img", goods.getString("goods_image"));
					row.put("goods_price", ShopServer.money(line.getBigDecimal("price")));
					row.put("goodscart_price", ShopServer.money(line.getBigDecimal("price")));
					row.put("store_price", ShopServer.money(line.getBigDecimal("price")));
					row.put("count", line.getIntValue("count"));
					row.put("gsps", GoodsRoutes.specNames(goods, line.getString("gsp")));
					row.put("specialEvent_id", special);
					gcs.add(row);
				}
				String way = form.length > 3 ? form[3] : "";
				BigDecimal ship = BigDecimal.ZERO;
				for (Object item : CartRoutes.shipWays(store, storeTotal)) {
					if (!storePickup && ((JSONObject) item).getString("way").equals(way)) {
						ship = ((JSONObject) item).getBigDecimal("price");
					}
				}
				JSONObject sub = new JSONObject();
				sub.put("order_id", shop.nextId());
				sub.put("store_id", store.getString("id"));
				sub.put("store_name", store.getString("store_name"));
				sub.put("ship_price", ShopServer.money(ship));
				sub.put("way", storePickup ? "到店自提" : way);
				sub.put("message", form.length > 5 ? form[5] : "");
				sub.put("invoiceType", form.length > 1 ? form[1] : "-1");
				sub.put("invoiceTitle", form.length > 7 ? form[7] : "");
				sub.put("gcs", gcs);
				stores.add(sub);
				goodsTotal = goodsTotal.add(storeTotal);
				shipTotal = shipTotal.add(ship);
			}
			// coupons: per special ("store_coupon#..."), then one for the whole site
			BigDecimal cut = BigDecimal.ZERO;
			List<JSONObject> usedCoupons = new ArrayList<JSONObject>();
			List<String> chosen = new ArrayList<String>();
			for (String pair : (call.param("se_coupon") + "#" + call.param("cross_se_coupon")).split("#")) {
				if (pair.contains("_")) {
					chosen.add(pair.substring(pair.lastIndexOf('_') + 1));
				}
			}
			if (!call.param("site_coupon").isEmpty() && !"-1".equals(call.param("site_coupon"))) {
				chosen.add(call.param("site_coupon"));
			}
			for (String couponinfoId : chosen) {
				JSONObject mine = null;
				for (Object item : state.coupons) {
					mine = ((JSONObject) item).getString("couponinfo_id").equals(couponinfoId) ? (JSONObject) item : mine;
				}
				JSONObject coupon = mine == null ? null : CouponRoutes.coupon(shop, mine.getString("coupon_id"));
				BigDecimal base = coupon == null ? null : coupon.getString("specialId").isEmpty() ? goodsTotal : bySpecial.get(coupon.getString("specialId"));
				if (coupon == null || mine.getIntValue("status") != 0 || base == null || base.compareTo(coupon.getBigDecimal("coupon_order_amount")) < 0) {
					return ShopServer.result(-1, "所选优惠券不可用");
				}
				usedCoupons.add(mine);
				cut = cut.add(coupon.getBigDecimal("coupon_amount"));
			}
			// the order password: a share off the goods on the ten-point scale once the goods reach its sum
			if (!call.param("internal_code").isEmpty()) {
				JSONObject code = CouponRoutes.internalCode(shop, call.param("internal_code"));
				if (code == null) {
					return ShopServer.result(-1, "口令无效");
				}
				if (goodsTotal.compareTo(code.getBigDecimal("fullPrice")) >= 0) {
					cut = cut.add(goodsTotal.multiply(BigDecimal.TEN.subtract(code.getBigDecimal("discount"))).divide(BigDecimal.TEN));
				}
			}
			BigDecimal due = goodsTotal.add(shipTotal).subtract(cut).max(BigDecimal.ZERO);
			JSONObject card = null;
			for (Object item : state.giftCards) {
				card = ((JSONObject) item).getString("gchID").equals(call.param("giftCardHistory_id")) ? (JSONObject) item : card;
			}
			BigDecimal cardPart = card == null ? BigDecimal.ZERO : card.getBigDecimal("giftCardPosition").min(due);
			due = due.subtract(cardPart);
			BigDecimal coinsPart = CouponRoutes.amount(call.param("coins_price")).max(BigDecimal.ZERO)
					.min(new BigDecimal(call.session.user.getIntValue("coins")).divide(new BigDecimal(100))).min(due);
			due = due.subtract(coinsPart);
			// all checks passed: keep the order and take what it uses
			for (JSONObject mine : usedCoupons) {
				mine.put("status", 1);
			}
			if (card != null) {
				card.put("giftCardPosition", card.getBigDecimal("giftCardPosition").subtract(cardPart));
			}
			if (coinsPart.signum() > 0) {
				CouponRoutes.addCoins(shop, state, call.session.user, -coinsPart.multiply(new BigDecimal(100)).intValue(), "购物抵扣", order.getString("order_no"));
			}
			for (JSONObject line : lines) {
				JSONObject sku = CartRoutes.sku(shop.goods(line.getString("goods_id")), line.getString("gsp"));
				sku.put("count", sku.getIntValue("count") - line.getIntValue("count"));
				call.cart().remove(line);
			}
			call.session.checkout.clear();
			order.put("stores", stores);
			order.put("isSelf", isSelf);
			order.put("selfAddressAreaInfo", pickupInfo);
			order.put("selfVerifyCode", String.valueOf(100000 + Math.abs(order.getString("order_no").hashCode()) % 900000));
			order.put("mobile", call.param("mobile").isEmpty() ? call.session.user.getString("mobile") : call.param("mobile"));
			order.put("goods_amount", ShopServer.money(goodsTotal));
			order.put("ship_price", ShopServer.money(shipTotal));
			order.put("discount_price", ShopServer.money(cut.min(goodsTotal.add(shipTotal))));
			order.put("gift_price", ShopServer.money(cardPart));
			order.put("coins_price", ShopServer.money(coinsPart));
			order.put("total_price", ShopServer.money(due));
			if (address != null && courier) {
				order.put("address", new JSONObject().fluentPut("trueName", address.getString("trueName")).fluentPut("telephone", address.getString("mobile"))
						.fluentPut("area_info", address.getString("area") + " " + address.getString("area_info")));
			}
			state.orders.add(0, order);
			if (due.signum() == 0) {
				paid(shop, state, call.session.user, order, "其他抵扣");
			}
			JSONObject answer = due.signum() == 0 ? ShopServer.result(1, "提交订单成功") : ShopServer.result(0, "提交订单成功");
			answer.put("orderId", order.getString("id"));
			answer.put("orderNo", order.getString("order_no"));
			answer.put("orderTotalprice", order.getString("total_price"));
			answer.put("orderTotalshipprice", order.getString("ship_price"));
			return answer;
		});

		// my orders of one status (all, ordersumbit, orderpay, ordershipping, orderfinish, returnmoney) and model (vgroup, spick)
		shop.routes.put("app/getOrderListByUser.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONArray rows = new JSONArray();
			for (Object item : call.state().orders) {
				JSONObject order = (JSONObject) item;
				String model = call.param("order_model");
				if (inTab(order.getIntValue("status"), call.param("orderStatus"))
						&& (model.isEmpty() || ("spick".equals(model) ? order.getIntValue("isSelf") == 1 : model.equals(order.getString("orderModel"))))) {
					rows.add(listRow(order));
				}
			}
			return StartRoutes.page(rows, call, "orderFormInfos");
		});

		// one order (or one store's part of it); "0" is success here
		shop.routes.put("app/orderView1.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("order_id"));
			if (order == null) {
				return ShopServer.result("-1", "订单不存在");
			}
			JSONArray parts = part(order, call.param("order_id"));
			JSONArray gcs = new JSONArray();
			int count = 0;
			for (Object sub : parts) {
				for (Object gc : ((JSONObject) sub).getJSONArray("gcs")) {
					gcs.add(gc);
					count += ((JSONObject) gc).getIntValue("count");
				}
			}
			JSONObject first = parts.getJSONObject(0);
			JSONObject store = shop.store(first.getString("store_id"));
			JSONObject info = new JSONObject();
			info.put("order_no", order.getString("order_no"));
			info.put("order_state", order.getIntValue("status"));
			info.put("order_status", statusLabel(order.getIntValue("status")));
			info.put("isSelf", order.getIntValue("isSelf"));
			info.put("selfContent", order.getString("order_no") + "_" + order.getString("selfVerifyCode"));
			info.put("selfVerifyCode", order.getString("selfVerifyCode"));
			info.put("isSelfVerify", order.getIntValue("status") == 40 ? 1 : 0);
			info.put("isSpecialEventGoods", hasSpecialGoods(order) ? "1" : "0");
			info.put("doTime", ShopServer.now() / 100);
			info.put("invalidTime", order.getLongValue("payBefore") / 100);
			info.put("InvoiceMsg", new JSONObject().fluentPut("invoiceStatus", Integer.parseInt(first.containsKey("invoiceType") ? first.getString("invoiceType") : "-1"))
					.fluentPut("invoiceTitle", first.containsKey("invoiceTitle") ? first.getString("invoiceTitle") : ""));
			info.put("transport", first.getString("way"));
			info.put("sum_count", String.valueOf(count));
			info.put("goods_amount", order.getString("goods_amount"));
			info.put("ship_price", order.getString("ship_price"));
			info.put("total_price", order.getString("total_price"));
			info.put("payment", order.containsKey("payment") ? order.getString("payment") : "");
			info.put("add_time", order.getString("addTime"));
			info.put("mobile", order.getString("mobile"));
			info.put("store_name", first.getString("store_name"));
			info.put("bussinessName", store.getString("store_name"));
			info.put("bussinessAddress", store.getString("address"));
			info.put("bussinessTelephone", store.getString("telephone"));
			info.put("group_info", groupTickets(order));
			JSONObject answer = ShopServer.result("0");
			answer.put("order_info", info);
			answer.put("gcs", gcs);
			JSONObject address = order.getJSONObject("address");
			answer.put("delivery", address != null ? address : new JSONObject().fluentPut("area_info", order.getString("selfAddressAreaInfo"))
					.fluentPut("trueName", call.session.user.getString("nickName")).fluentPut("telephone", order.getString("mobile")));
			return answer;
		});

		// cancel an unpaid order: what it took goes back
		shop.routes.put("app/orderCancel.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("orderId"));
			if (order == null || order.getIntValue("status") != 10) {
				return ShopServer.result("-1", order == null ? "订单不存在" : "该订单不能取消");
			}
			order.put("status", 0);
			order.put("cancelReason", call.param("cancelReason"));
			for (Object sub : order.getJSONArray("stores")) {
				for (Object gc : ((JSONObject) sub).getJSONArray("gcs")) {
					JSONObject row = (JSONObject) gc;
					JSONObject goods = shop.goods(row.getString("goods_id"));
					if (goods != null) {
						for (Object sku : goods.getJSONArray("skus")) {
							if (GoodsRoutes.specNames(goods, ((JSONObject) sku).getString("sku_pro_id").replace('_', ',')).equals(row.getJSONArray("gsps"))) {
								((JSONObject) sku).put("count", ((JSONObject) sku).getIntValue("count") + row.getIntValue("count"));
							}
						}
					}
				}
			}
			return ShopServer.result("0", "取消订单成功");
		});

		shop.routes.put("app/sureRecevie.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("orderId"));
			if (order == null || order.getIntValue("status") != 30) {
				return ShopServer.result("-1", order == null ? "订单不存在" : "该订单不能确认收货");
			}
			order.put("status", 40);
			order.put("finishTime", ShopServer.plainTime(ShopServer.now()));
			return ShopServer.result("0", "确认收货成功");
		});

		// counts for the user centre's order tiles
		shop.routes.put("app/msg/user/0.1/getOrderCount.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject counts = new JSONObject();
			for (String tab : call.param("orderStatus").split(",")) {
				int count = 0;
				for (Object item : call.state().orders) {
					count += inTab(((JSONObject) item).getIntValue("status"), tab) ? 1 : 0;
				}
				counts.put(tab, count);
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("data", counts);
			return answer;
		});

		// shipping of an order: the courier and number for the express query
		shop.routes.put("app/get_ship_info.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("id"));
			JSONObject shipping = order == null ? null : order.getJSONObject("shipping");
			if (shipping == null) {
				JSONObject answer = ShopServer.result("-1", "暂无物流信息");
				answer.put("com", "");
				answer.put("shipNO", "");
				return answer;
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("logisticsType", "0");
			answer.put("displayType", 0);
			answer.put("com", shipping.getString("com"));
			answer.put("comCN", shipping.getString("comCN"));
			answer.put("shipNO", shipping.getString("shipNO"));
			answer.put("telephone", shipping.getString("telephone"));
			return answer;
		});

		// the express query (EXPRESS_QUERY_URL): a shipment's track by company and number, newest first
		shop.routes.put("express/query", call -> {
			for (ShopServer.UserState state : shop.states.values()) {
				for (Object item : state.orders) {
					JSONObject shipping = ((JSONObject) item).getJSONObject("shipping");
					if (shipping != null && shipping.getString("com").equals(call.param("type")) && shipping.getString("shipNO").equals(call.param("postid"))) {
						JSONArray track = new JSONArray();
						for (Object step : shipping.getJSONArray("track")) {
							JSONObject row = (JSONObject) step;
							track.add(0, new JSONObject().fluentPut("time", row.getString("time")).fluentPut("ftime", row.getString("time")).fluentPut("context", row.getString("context")));
						}
						JSONObject answer = new JSONObject();
						answer.put("status", "200");
						answer.put("message", "ok");
						answer.put("nu", call.param("postid"));
						answer.put("com", call.param("type"));
						answer.put("data", track);
						return answer;
					}
				}
			}
			return new JSONObject().fluentPut("status", "201").fluentPut("message", "快递公司参数异常：单号不存在或者已经过期");
		});

		// refund of a paid order not yet shipped
		shop.routes.put("app/refund.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("orderId"));
			if (order == null || order.getIntValue("status") != 20) {
				return ShopServer.result("-1", order == null ? "订单不存在" : "该订单不能申请退款");
			}
			order.put("status", -10);
			order.put("refund", new JSONObject().fluentPut("returnReason", call.param("drawBack_content")).fluentPut("returnPrice", order.getString("total_price"))
					.fluentPut("photos", new JSONArray()).fluentPut("returnShipCompany", "").fluentPut("returnShipCode", ""));
			return ShopServer.result("0", "退款申请已提交");
		});

		// return of a shipped or received order, with up to three pictures
		shop.routes.put("app/returnGoods.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("orderId"));
			if (order == null || (order.getIntValue("status") != 30 && order.getIntValue("status") != 40)) {
				return ShopServer.result("-1", order == null ? "订单不存在" : "该订单不能申请退货");
			}
			if (call.files.size() > 3) {
				return ShopServer.result("-1", "最多上传3张图片");
			}
			JSONArray photos = new JSONArray();
			for (byte[] file : call.files) {
				photos.add(shop.baseUrl + shop.upload(file));
			}
			order.put("status", -30);
			order.put("refund", new JSONObject().fluentPut("returnReason", call.param("return_content")).fluentPut("returnPrice", order.getString("total_price"))
					.fluentPut("photos", photos).fluentPut("returnShipCompany", "").fluentPut("returnShipCode", ""));
			return ShopServer.result("0", "退货申请已提交");
		});

		shop.routes.put("app/order/0.1/getReturnOrderStatus.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("order_id"));
			if (order == null || order.getJSONObject("refund") == null) {
				return ShopServer.result("-1", "没有退款退货申请");
			}
			JSONObject body = (JSONObject) order.getJSONObject("refund").clone();
			body.put("status", String.valueOf(order.getIntValue("status")));
			JSONObject answer = ShopServer.result("0");
			answer.put("data", body);
			return answer;
		});

		shop.routes.put("app/order/0.1/getExpressCompany.htm", call -> {
			JSONObject answer = ShopServer.result("0");
			answer.put("data", data.getJSONArray("expressCompanies"));
			return answer;
		});

		// the buyer's parcel back to the store, once a return is asked for
		shop.routes.put("app/order/0.1/returnGoods.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject order = find(call, call.param("order_id"));
			if (order == null || (order.getIntValue("status") != -30 && order.getIntValue("status") != -31)) {
				return ShopServer.result("-1", order == null ? "订单不存在" : "该订单没有退货申请");
			}
			if (call.param("returnShipCode").trim().isEmpty()) {
				return ShopServer.result("-1", "请填写物流单号");
			}
			order.put("status", -33);
			order.getJSONObject("refund").put("returnShipCompany", call.param("returnShipCompany"));
			order.getJSONObject("refund").put("returnShipCode", call.param("returnShipCode").trim());
			return ShopServer.result("0", "提交成功");
		});

		// payment: each way hands the app what its SDK needs; the stand-ins report no payment
		shop.routes.put("app/msg/order/0.2/appPay.htm", call -> {
			JSONObject order = payable(call);
			if (order == null) {
				return call.state() == null ? ShopServer.needLogin() : ShopServer.result("0", "订单不存在或已支付");
			}
			// The order string has no sign or sign_type field, unlike a real payment SDK's order
			// string, which must be signed with the merchant key before the SDK accepts it.
			String appData = "partner=\"shop\"&out_trade_no=\"" + order.getString("order_no") + "\"&subject=\"" + shop.data.getJSONObject("seller").getString("nick")
					+ "\"&total_fee=\"" + order.getString("total_price") + "\"&notify_url=\"" + shop.baseUrl + "pay/notify\"";
			JSONObject answer = ShopServer.result("1");
			answer.put("data", new JSONObject().fluentPut("appData", appData));
			return answer;
		});
		shop.routes.put("app/msg/user/0.1/genericWxPayJS.htm", call -> {
			JSONObject order = payable(call);
			if (order == null) {
				return call.state() == null ? ShopServer.needLogin() : ShopServer.result("0", "订单不存在或已支付");
			}
			JSONObject request = new JSONObject();
			request.put("appid", "wxshop");
			request.put("partnerid", "shop");
			request.put("prepayid", "wx" + order.getString("order_no"));
			request.put("noncestr", Long.toHexString(ShopServer.now()));
			request.put("timestamp", String.valueOf(ShopServer.now() / 1000));
			request.put("package", "Sign=WXPay");
			// The sign is the Java hash code, in hex, of the order number and total. It is not a
			// signature over the sorted request fields made with a merchant key, which a real
			// payment SDK checks. The prepayid here is also made from the order number, not issued
			// by a payment service.
			request.put("sign", Integer.toHexString((order.getString("order_no") + order.getString("total_price")).hashCode()));
			JSONObject answer = ShopServer.result("1");
			answer.put("appReqData", request);
			return answer;
		});
		shop.routes.put("app/msg/wxway/0.1/getWxPayStatus.htm", call -> {
			JSONObject order = call.state() == null ? null : find(call, call.param("order_id"));
			return ShopServer.result(order != null && order.containsKey("payTime") ? "SUCCESS" : "NOTPAY", order == null ? "订单不存在" : "订单尚未支付");
		});
		shop.routes.put("app/order/0.1/unionPayApp.htm", call -> {
			JSONObject order = payable(call);
			if (order == null) {
				return call.state() == null ? ShopServer.needLogin() : ShopServer.result(0, "订单不存在或已支付");
			}
			JSONObject answer = ShopServer.result(1);
			// The transaction number is "TN" plus the order number, not one issued by the payment
			// platform's server, so the payment SDK cannot complete a payment with it.
			answer.put("data", new JSONObject().fluentPut("tn", "TN" + order.getString("order_no")));
			return answer;
		});
		shop.routes.put("app/order/0.1/unionPayAppVerifyData.htm", call -> {
			JSONObject order = call.state() == null ? null : find(call, call.param("order_id"));
			return order != null && order.containsKey("payTime") ? ShopServer.result(1, "支付成功") : ShopServer.result(0, "支付未完成");
		});

		// the QR code of a pickup or ticket code (content), as a picture
		shop.routes.put("getQRCode.htm", call -> {
			com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
					.encode(call.param("content"), com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
				}
			}
			return image;
		});

		// the pay result page: only a paid order has one
		shop.routes.put("app/order/0.1/pay_success_after.htm", call -> {
			JSONObject order = call.state() == null ? null : find(call, call.param("order_id"));
			if (order == null || !order.containsKey("payTime")) {
				return ShopServer.result("0", order == null ? "订单不存在" : "订单尚未支付");
			}
			JSONObject body = new JSONObject();
			body.put("out_order_id", order.getString("order_no"));
			body.put("paymentName", order.getString("payment"));
			body.put("totalPrice", order.getString("total_price"));
			body.put("payTime", order.getString("payTime"));
			body.put("gift_unicom_flow", 0);
			body.put("goods_name", order.getJSONArray("stores").getJSONObject(0).getJSONArray("gcs").getJSONObject(0).getString("goods_name"));
			body.put("group_info", groupTickets(order));
			JSONObject answer = ShopServer.result("1");
			answer.put("data", body);
			return answer;
		});
	}

	/** A new unpaid order of the caller, not yet kept. */
	static JSONObject newOrder(ShopServer shop, ShopServer.Call call, String model) {
		JSONObject order = new JSONObject();
		order.put("id", shop.nextId());
		order.put("order_no", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(ShopServer.now())) + order.getString("id"));
		order.put("addTime", ShopServer.plainTime(ShopServer.now()));
		order.put("payBefore", ShopServer.now() + PAY_MINUTES * 60000);
		order.put("status", 10);
		order.put("orderModel", model);
		order.put("isSelf", 0);
		order.put("mobile", call.session.user.getString("mobile"));
		return order;
	}

	/**
	 * Marks an order paid: an order whose coupons, gift card and coins leave nothing to pay, or a test's own call
	 * (markPaid; the payment stand-ins never report a payment). Earns coins and growth.
	 */
	static void paid(ShopServer shop, ShopServer.UserState state, JSONObject user, JSONObject order, String payment) {
		order.put("status", 20);
		order.put("payment", payment);
		order.put("payTime", ShopServer.plainTime(ShopServer.now()));
		BigDecimal price = new BigDecimal(order.getString("goods_amount"));
		CouponRoutes.addCoins(shop, state, user, price.intValue(), "购物获得", order.getString("order_no"));
		CouponRoutes.addGrowth(shop, state, user, price.intValue(), "购物获得", order.getString("order_no"), price);
	}

	/** For a test only: sets a user's unpaid order paid by its id, as a finished payment would. */
	static boolean markPaid(ShopServer shop, String username, String orderId, String payment) {
		ShopServer.UserState state = shop.state(username);
		for (Object item : state.orders) {
			JSONObject order = (JSONObject) item;
			if (order.getString("id").equals(orderId) && order.getIntValue("status") == 10) {
				paid(shop, state, shop.accounts.get(username), order, payment);
				return true;
			}
		}
		return false;
	}

	/** The caller's order by its own id, its number or one of its store parts' ids. */
	static JSONObject find(ShopServer.Call call, String id) {
		for (Object item : call.state().orders) {
			JSONObject order = (JSONObject) item;
			if (order.getString("id").equals(id) || order.getString("order_no").equals(id)) {
				return order;
			}
			for (Object sub : order.getJSONArray("stores")) {
				if (id.equals(((JSONObject) sub).getString("order_id"))) {
					return order;
				}
			}
		}
		return null;
	}

	/** The order's store parts the id names (all of them for the order's own id). */
	private static JSONArray part(JSONObject order, String id) {
		for (Object sub : order.getJSONArray("stores")) {
			if (id.equals(((JSONObject) sub).getString("order_id"))) {
				return new JSONArray().fluentAdd(sub);
			}
		}
		return order.getJSONArray("stores");
	}

	/** The caller's unpaid order named by order_id, still within its time to pay. */
	private static JSONObject payable(ShopServer.Call call) {
		if (call.state() == null) {
			return null;
		}
		JSONObject order = find(call, call.param("order_id"));
		return order != null && order.getIntValue("status") == 10 && order.getLongValue("payBefore") > ShopServer.now() ? order : null;
	}

	static boolean inTab(int status, String tab) {
		switch (tab) {
			case "ordersumbit":
				return status == 10;
			case "orderpay":
				return status == 20;
			case "ordershipping":
				return status == 30;
			case "orderfinish":
				return status == 40;
			case "returnmoney":
				return status < 0;
			default:
				return true;
		}
	}

	static String statusLabel(int status) {
		switch (status) {
			case 10:
				return "已提交待付款";
			case 20:
				return "已付款待发货";
			case 30:
				return "已发货待收货";
			case 40:
				return "已完成";
			case 0:
				return "已取消";
			case -10:
				return "申请退款中";
			case -30:
				return "申请退货中";
			case -31:
				return "已同意退款退货";
			case -33:
				return "买家退货发货中";
			default:
				return "";
		}
	}

	private static boolean hasSpecialGoods(JSONObject order) {
		for (Object sub : order.getJSONArray("stores")) {
			for (Object gc : ((JSONObject) sub).getJSONArray("gcs")) {
				if (!((JSONObject) gc).getString("specialEvent_id").isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/** A paid group-buy order's tickets: one code per piece, used once the order is done. */
	private static JSONArray groupTickets(JSONObject order) {
		JSONArray tickets = new JSONArray();
		if ("vgroup".equals(order.getString("orderModel")) && order.containsKey("payTime")) {
			int n = 0;
			for (Object sub : order.getJSONArray("stores")) {
				for (Object gc : ((JSONObject) sub).getJSONArray("gcs")) {
					for (int i = 0; i < ((JSONObject) gc).getIntValue("count"); i++, n++) {
						String code = order.getString("selfVerifyCode") + n;
						tickets.add(new JSONObject().fluentPut("verifyCode", code).fluentPut("content", order.getString("order_no") + "_" + code)
								.fluentPut("beginTime", order.getString("payTime")).fluentPut("endTime", ShopServer.plainTime(ShopServer.now() + 30 * GoodsRoutes.DAY))
								.fluentPut("isGroupVerify", order.getIntValue("status") == 40 ? 1 : 0).fluentPut("isExpired", 0));
					}
				}
			}
		}
		return tickets;
	}

	/** An order as the order list reads it. */
	private static JSONObject listRow(JSONObject order) {
		JSONObject row = new JSONObject();
		row.put("order_id", order.getString("id"));
		row.put("id", order.getString("id"));
		row.put("bigof", "0");
		row.put("addTime", order.getString("addTime"));
		row.put("order_status", String.valueOf(order.getIntValue("status")));
		row.put("isSelf", String.valueOf(order.getIntValue("isSelf")));
		row.put("selfAddressAreaInfo", order.getString("selfAddressAreaInfo"));
		row.put("isVirtualGroup", "vgroup".equals(order.getString("orderModel")) ? "1" : "0");
		row.put("orderModel", order.getString("orderModel"));
		row.put("doTime", String.valueOf(ShopServer.now() / 100));
		row.put("invalidTime", String.valueOf(order.getLongValue("payBefore") / 100));
		row.put("totalPrice", order.getString("total_price"));
		JSONArray stores = new JSONArray();
		for (Object item : order.getJSONArray("stores")) {
			JSONObject sub = (JSONObject) item;
			JSONObject store = new JSONObject();
			store.put("order_id", sub.containsKey("order_id") ? sub.getString("order_id") : order.getString("id"));
			store.put("store_name", sub.getString("store_name"));
			store.put("ship_price", sub.getString("ship_price"));
			store.put("order_status", statusLabel(order.getIntValue("status")));
			JSONArray gcs = new JSONArray();
			for (Object gc : sub.getJSONArray("gcs")) {
				JSONObject line = (JSONObject) ((JSONObject) gc).clone();
				line.put("goodscart_price", line.getString("store_price"));
				gcs.add(line);
			}
			store.put("gcs", gcs);
			stores.add(store);
		}
		row.put("smallOrderInfo", stores);
		return row;
	}
}
