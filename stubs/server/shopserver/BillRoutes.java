// Part of the shop server stand-in: electricity, water and property bills by user code, their codes, orders and payment data.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.security.SecureRandom;

class BillRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The lit segments (a to g, a bit each) of the digits 0-9, as the captcha picture draws them. */
	private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

	static void register(final ShopServer shop) {
		// the captcha picture: a new code for this session each time
		shop.routes.put("verify.htm", call -> {
			call.session.captcha = String.format("%04d", RANDOM.nextInt(10000));
			return picture(call.session.captcha);
		});

		shop.routes.put("app/native/verify_code.htm", call -> {
			if (call.session.captcha == null || !call.session.captcha.equalsIgnoreCase(call.param("code").trim())) {
				return ShopServer.result("1", "验证码不正确");
			}
			call.session.captcha = null;
			return ShopServer.result("0", "");
		});

		shop.routes.put("app/native_verify_searchuser.htm", call ->
				account(shop, call.param("usercode"), null) == null ? ShopServer.result("1", "户号不存在") : ShopServer.result("0", ""));

		// an electricity or water account: its holder and addresses; the app reads each address's id under a blank key
		shop.routes.put("app/native_electric_pre_second.htm", call -> meterAccount(shop, call, "elec"));
		shop.routes.put("app/native_water_pre_second.htm", call -> meterAccount(shop, call, "water"));

		// an electricity meter's balance and recent use, by its id (sent under a blank name)
		shop.routes.put("lifepay/wap/electricSurplus_info.htm", call -> {
			JSONObject meter = meter(shop, call.param(""));
			if (meter == null || meter.getJSONArray("usage") == null) {
				return ShopServer.result("1", "电表不存在");
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("elecSurplus", meter.getString("elecSurplus"));
			answer.put("elecPrice", meter.getString("elecPrice"));
			answer.put("elecHistory", meter.getString("elecHistory"));
			for (int i = 0; i < 3; i++) {
				answer.put("date" + (i + 1), meter.getJSONArray("usage").getJSONArray(i).getString(0));
				answer.put("elecUserdRange" + (i + 1), meter.getJSONArray("usage").getJSONArray(i).getString(1));
			}
			return answer;
		});

		// an electricity or water order of the amount typed; the app reads the order under a blank key, its id under another
		shop.routes.put("app/native_lifepay_first.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject meter = meter(shop, call.param("userinfo_id"));
			JSONObject account = meter == null ? null : account(shop, meter.getString("usercode"), null);
			if (account == null || !call.param("charge_type").equals("elec".equals(account.getString("kind")) ? "5" : "6")) {
				return ShopServer.result("1", "缴费户号不存在");
			}
			BigDecimal amount = amount(call.param("totalPrice"));
			if (amount == null) {
				return ShopServer.result("1", "请输入正确的缴费金额");
			}
			JSONObject order = order(shop, call, amount, "life");
			order.put("userinfo_id", meter.getString("id"));
			order.put("user_address", meter.getString("address"));
			JSONObject answer = totals(order, ShopServer.result("0"));
			answer.put("", new JSONObject().fluentPut("", order.getString("id")).fluentPut("order_id", order.getString("order_no")));
			return answer;
		});

		// property bills: the SMS code goes to the tenant's phone, and is the search code of the later calls
		shop.routes.put("app/native_life_pay_send_code.htm", call -> {
			JSONObject account = account(shop, call.param("code"), "property");
			if (account == null) {
				return ShopServer.result("1", "租户编号不存在");
			}
			String mobile = account.getString("mobile");
			shop.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
			return ShopServer.result("0", "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
		});
		shop.routes.put("app/native_verify_searchcode.htm", call ->
				tenant(shop, call) == null ? ShopServer.result("1", "手机验证码不正确") : ShopServer.result("0", ""));

		// a tenant's unpaid bills and their total (fees and penalties)
		shop.routes.put("app/native_rental_aft_second.htm", call -> {
			JSONObject account = tenant(shop, call);
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			if (account == null) {
				return ShopServer.result("1", "租户编号或验证码不正确");
			}
			BigDecimal total = BigDecimal.ZERO;
			for (Object bill : account.getJSONArray("los")) {
				total = total.add(new BigDecimal(((JSONObject) bill).getString("totalPrice"))).add(new BigDecimal(((JSONObject) bill).getString("penalty")));
			}
			JSONObject answer = ShopServer.result("0");
			answer.put("tenement", account.getString("tenement"));
			answer.put("name", account.getString("name"));
			answer.put("usercode", account.getString("usercode"));
			answer.put("searchcode", call.param("searchcode"));
			answer.put("total", ShopServer.money(total));
			answer.put("los", account.getJSONArray("los"));
			return answer;
		});

		// split a bill (its id sent under a blank name) in two: the value asked for and the rest, which keeps the penalty
		shop.routes.put("app/native_life_pay_split.htm", call -> {
			JSONObject account = tenant(shop, call);
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject bill = null;
			for (Object item : account == null ? new JSONArray() : account.getJSONArray("los")) {
				bill = ((JSONObject) item).getString("id").equals(call.param("")) ? (JSONObject) item : bill;
			}
			if (bill == null) {
				return ShopServer.result("1", "账单不存在");
			}
			BigDecimal part = amount(call.param("splitvalue"));
			BigDecimal whole = new BigDecimal(bill.getString("totalPrice"));
			if (part == null || part.compareTo(whole) >= 0) {
				return ShopServer.result("1", "拆分金额须大于0且小于账单金额");
			}
			JSONObject split = (JSONObject) bill.clone();
			split.put("id", shop.nextId());
			split.put("totalPrice", ShopServer.money(part));
			split.put("penalty", "0.00");
			bill.put("totalPrice", ShopServer.money(whole.subtract(part)));
			JSONArray bills = account.getJSONArray("los");
			bills.add(bills.indexOf(bill), split);
			return ShopServer.result("0", "拆分成功");
		});

		// one order per chosen bill: its fee (ids), with its penalty when that is chosen too (ids2)
		shop.routes.put("app/native_lifepay_first3.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			java.util.List<String> fees = java.util.Arrays.asList(call.param("ids").split(","));
			java.util.List<String> penalties = java.util.Arrays.asList(call.param("ids2").split(","));
			JSONArray orders = new JSONArray();
			for (String id : penalties) {
				if (!id.isEmpty() && !fees.contains(id)) {
					return ShopServer.result("1", "滞纳金须与其费用一同缴纳");
				}
			}
			for (String id : fees) {
				JSONObject bill = id.isEmpty() ? null : bill(shop, id);
				if (!id.isEmpty() && bill == null) {
					return ShopServer.result("1", "账单不存在");
				}
				if (bill != null) {
					BigDecimal amount = new BigDecimal(bill.getString("totalPrice"));
					amount = penalties.contains(id) ? amount.add(new BigDecimal(bill.getString("penalty"))) : amount;
					orders.add(order(shop, call, amount, "lifeBatch").fluentPut("bill_id", id));
				}
			}
			if (orders.isEmpty()) {
				return ShopServer.result("1", "请选择缴费项目");
			}
			JSONObject answer = totals(sum(orders), ShopServer.result("0"));
			answer.put("ids", join(orders, "id"));
			answer.put("order_ids", join(orders, "order_no"));
			return answer;
		});

		// the Alipay order string of one order or of several; the Alipay stand-in then answers unpaid
		shop.routes.put("app/0.2/native_life_order_pay.htm", call -> alipay(shop, call, call.param("order_id")));
		shop.routes.put("app/0.2/native_life_order_paybatch.htm", call -> alipay(shop, call, call.param("order_ids")));

		// WeChat pay of bill orders (type life or lifeBatch); other types go on to the shop's own route
		final ShopServer.Handler shopWxPay = shop.routes.get("app/msg/user/0.1/genericWxPayJS.htm");
		shop.routes.put("app/msg/user/0.1/genericWxPayJS.htm", call -> {
			if (!call.param("type").startsWith("life")) {
				return shopWxPay.handle(call);
			}
			JSONObject order = payable(call, call.param("order_id"));
			if (order == null) {
				return call.state() == null ? ShopServer.needLogin() : ShopServer.result("0", "订单不存在或已支付");
			}
			JSONObject request = new JSONObject();
			request.put("appid", "wxshop");
			request.put("partnerid", "shop");
			request.put("prepayid", "wx" + order.getString("order_no").replace(",", ""));
			request.put("noncestr", Long.toHexString(ShopServer.now()));
			request.put("timestamp", String.valueOf(ShopServer.now() / 1000));
			request.put("package", "Sign=WXPay");
			request.put("sign", Integer.toHexString((order.getString("order_no") + order.getString("totalPrice")).hashCode()));
			JSONObject answer = ShopServer.result("1", "");
			answer.put("appReqData", request);
			return answer;
		});
	}

	/** The account of a user code (of one kind: elec, water or property; any when null). */
	private static JSONObject account(ShopServer shop, String usercode, String kind) {
		for (Object item : shop.data.getJSONArray("billAccounts")) {
			JSONObject account = (JSONObject) item;
			if (account.getString("usercode").equals(usercode.trim()) && (kind == null || kind.equals(account.getString("kind")))) {
				return account;
			}
		}
		return null;
	}

	/** The property account of usercode whose SMS code is searchcode, else null. */
	private static JSONObject tenant(ShopServer shop, ShopServer.Call call) {
		JSONObject account = account(shop, call.param("usercode"), "property");
		return account != null && call.param("searchcode").equals(shop.smsCodes.get(account.getString("mobile"))) ? account : null;
	}

	private static Object meterAccount(ShopServer shop, ShopServer.Call call, String kind) {
		if (call.state() == null) {
			return ShopServer.needLogin();
		}
		JSONObject account = account(shop, call.param("usercode"), kind);
		if (account == null) {
			return ShopServer.result("1", account(shop, call.param("usercode"), null) == null ? "户号不存在" : "该户号不是" + ("elec".equals(kind) ? "电费" : "水费") + "户号");
		}
		JSONArray addresses = new JSONArray();
		for (Object meter : account.getJSONArray("userobjs")) {
			addresses.add(new JSONObject().fluentPut("address", ((JSONObject) meter).getString("address")).fluentPut("", ((JSONObject) meter).getString("id")));
		}
		JSONObject answer = ShopServer.result("0");
		answer.put("ttel", account.getString("ttel"));
		answer.put("tname", account.getString("tname"));
		answer.put("name", account.getString("name"));
		answer.put("userobjs", addresses);
		return answer;
	}

	private static JSONObject meter(ShopServer shop, String id) {
		for (Object account : shop.data.getJSONArray("billAccounts")) {
			for (Object meter : ((JSONObject) account).getJSONArray("userobjs") == null ? new JSONArray() : ((JSONObject) account).getJSONArray("userobjs")) {
				if (((JSONObject) meter).getString("id").equals(id)) {
					return ((JSONObject) ((JSONObject) meter).clone()).fluentPut("usercode", ((JSONObject) account).getString("usercode"));
				}
			}
		}
		return null;
	}

	private static JSONObject bill(ShopServer shop, String id) {
		for (Object account : shop.data.getJSONArray("billAccounts")) {
			for (Object bill : ((JSONObject) account).getJSONArray("los") == null ? new JSONArray() : ((JSONObject) account).getJSONArray("los")) {
				if (((JSONObject) bill).getString("id").equals(id)) {
					return (JSONObject) bill;
				}
			}
		}
		return null;
	}

	/** A positive amount of at most two decimals, else null. */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text.trim());
			return amount.signum() > 0 && amount.scale() <= 2 ? amount : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A new unpaid order of the caller for an amount handed on to the utility; the service charge is the data's rate of it. */
	private static JSONObject order(ShopServer shop, ShopServer.Call call, BigDecimal transfer, String type) {
		BigDecimal service = transfer.multiply(new BigDecimal(shop.data.getJSONObject("lifePay").getString("serviceChargeRate")))
				.setScale(2, java.math.RoundingMode.HALF_UP);
		JSONObject order = new JSONObject();
		order.put("id", shop.nextId());
		order.put("order_no", "JF" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(ShopServer.now())) + order.getString("id"));
		order.put("type", type);
		order.put("totalTransferAmount", ShopServer.money(transfer));
		order.put("totalServiceCharge", ShopServer.money(service));
		order.put("totalPrice", ShopServer.money(transfer.add(service)));
		order.put("status", "unpaid");
		order.put("addTime", ShopServer.plainTime(ShopServer.now()));
		call.state().billOrders.add(order);
		return order;
	}

	private static JSONObject totals(JSONObject order, JSONObject answer) {
		for (String key : new String[] {"totalPrice", "totalServiceCharge", "totalTransferAmount"}) {
			answer.put(key, order.getString(key));
		}
		return answer;
	}

	/** Several orders as one: their numbers joined and their amounts added. */
	private static JSONObject sum(JSONArray orders) {
		JSONObject all = new JSONObject();
		all.put("order_no", join(orders, "order_no"));
		for (String key : new String[] {"totalPrice", "totalServiceCharge", "totalTransferAmount"}) {
			BigDecimal total = BigDecimal.ZERO;
			for (Object order : orders) {
				total = total.add(new BigDecimal(((JSONObject) order).getString(key)));
			}
			all.put(key, ShopServer.money(total));
		}
		return all;
	}

	private static String join(JSONArray rows, String key) {
		StringBuilder joined = new StringBuilder();
		for (Object row : rows) {
			joined.append(joined.length() == 0 ? "" : ",").append(((JSONObject) row).getString(key));
		}
		return joined.toString();
	}

	/** The caller's unpaid orders of the comma-joined ids, as one; null when any is not one. */
	private static JSONObject payable(ShopServer.Call call, String ids) {
		JSONArray orders = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject found = null;
			for (Object order : call.state() == null ? new JSONArray() : call.state().billOrders) {
				found = ((JSONObject) order).getString("id").equals(id.trim()) && "unpaid".equals(((JSONObject) order).getString("status")) ? (JSONObject) order : found;
			}
			if (found == null) {
				return null;
			}
			orders.add(found);
		}
		return sum(orders);
	}

	private static Object alipay(ShopServer shop, ShopServer.Call call, String ids) {
		JSONObject order = payable(call, ids);
		if (order == null) {
			return call.state() == null ? ShopServer.needLogin() : ShopServer.result("1", "订单不存在或已支付");
		}
		String appData = "partner=\"shop\"&out_trade_no=\"" + order.getString("order_no") + "\"&subject=\"" + shop.data.getJSONObject("seller").getString("nick")
				+ "\"&total_fee=\"" + order.getString("totalPrice") + "\"&notify_url=\"" + shop.baseUrl + "pay/notify\"";
		JSONObject answer = ShopServer.result("0", "");
		answer.put("data", new JSONObject().fluentPut("appData", appData));
		return answer;
	}

	/** The code in seven-segment digits, dark on light. */
	private static BufferedImage picture(String code) {
		BufferedImage image = new BufferedImage(20 * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
		int[][] bars = {{2, 0, 10, 3}, {12, 2, 3, 12}, {12, 16, 3, 12}, {2, 27, 10, 3}, {0, 16, 3, 12}, {0, 2, 3, 12}, {2, 13, 10, 3}};
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, 0xffffff);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			for (int bar = 0; bar < 7; bar++) {
				for (int y = 0; (SEGMENTS[code.charAt(i) - '0'] >> bar & 1) != 0 && y < bars[bar][3]; y++) {
					for (int x = 0; x < bars[bar][2]; x++) {
						image.setRGB(6 + 20 * i + bars[bar][0] + x, 3 + bars[bar][1] + y, 0x333333);
					}
				}
			}
		}
		return image;
	}
}
