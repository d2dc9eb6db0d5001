// Part of the shop server stand-in: the seller's parcel calls (parcels waiting for a courier, a courier's parcels and their delivery status).
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The parcels are the data file's "parcels": parsel_status 5 waits for a courier, 10 is taken by one (courier), and
 * the courier's delivery statuses follow (15 refused, 16 nobody found, 17 other, 18 new date, 20 signed by the buyer,
 * 22 signed by someone else). A parcel at 15, 20 or 22 is delivered and can't change again. Receiving needs the role
 * ROLE_RECEIVE_PARSEL_MANAGE, a courier's own parcels ROLE_MY_PARSEL_MANAGE.
 */
public class SellerRoutes {
	static final String[] CODES = {"signFor", "agent", "changeDate", "refuse", "unfound", "other"};
	static final int[] STATUSES = {20, 22, 18, 15, 16, 17};

	static void register(final ShopServer shop) {
		final JSONArray parcels = shop.data.getJSONArray("parcels");

		// queryType "no": parcels waiting for a courier (order_array); "yes": the courier's own, delivered or not (status yes/no, parsel_array)
		shop.routes.put("app/msg/seller/0.1/getParsel.htm", call -> {
			boolean mine = "yes".equals(call.param("queryType"));
			JSONObject refused = refuse(call, mine ? "ROLE_MY_PARSEL_MANAGE" : "ROLE_RECEIVE_PARSEL_MANAGE");
			if (refused != null) {
				return refused;
			}
			String username = call.session.user.getString("username");
			JSONArray rows = new JSONArray();
			for (Object item : parcels) {
				JSONObject parcel = (JSONObject) item;
				boolean shown = mine ? username.equals(parcel.getString("courier")) && "yes".equals(call.param("status")) == delivered(parcel)
						: parcel.getIntValue("parsel_status") == 5;
				String condition = call.param("condition").trim();
				if (shown && (condition.isEmpty() || parcel.getString("order_id").contains(condition) || parcel.getString("order_no").contains(condition)
						|| parcel.getString("mobile").contains(condition) || parcel.getString("trueName").contains(condition))) {
					rows.add(row(parcel));
				}
			}
			int size = call.param("pageSize").isEmpty() || call.param("pageSize").startsWith("-") ? Math.max(rows.size(), 1) : Integer.parseInt(call.param("pageSize"));
			int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
			JSONArray shown = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
				shown.add(rows.get(i));
			}
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut(mine ? "parsel_array" : "order_array", shown).fluentPut("count", rows.size()));
			return answer;
		});

		shop.routes.put("app/msg/seller/0.1/getOrderInfo.htm", call -> {
			if (call.session.user == null) {
				return ShopServer.needLogin();
			}
			JSONObject parcel = parcel(parcels, call.param("order_id"));
			if (parcel == null) {
				return ShopServer.result("0", "订单不存在");
			}
			JSONObject info = new JSONObject();
			info.put("order_no", parcel.getString("order_no"));
			info.put("parsel_status", parcel.getIntValue("parsel_status"));
			info.put("parsel_status_txt", statusText(parcel.getIntValue("parsel_status")));
			info.put("add_time", parcel.getString("add_time"));
			info.put("paytime", parcel.getString("paytime"));
			info.put("buyerMessage", parcel.getString("buyerMessage"));
			info.put("InvoiceMsg", new JSONObject().fluentPut("invoiceStatus", parcel.getIntValue("invoiceStatus")).fluentPut("invoiceTitle", parcel.getString("invoiceTitle")));
			info.put("orderLLog_array", parcel.getJSONArray("logs"));
			JSONObject delivery = new JSONObject();
			delivery.put("trueName", parcel.getString("trueName"));
			delivery.put("mobile", parcel.getString("mobile"));
			delivery.put("area_info", parcel.getString("area_info"));
			JSONObject answer = ShopServer.result("1");
			answer.put("data", new JSONObject().fluentPut("order_info", info).fluentPut("delivery", delivery));
			return answer;
		});

		// a courier takes a waiting parcel
		shop.routes.put("app/msg/seller/0.1/receiveParsel.htm", call -> {
			JSONObject refused = refuse(call, "ROLE_RECEIVE_PARSEL_MANAGE");
			if (refused != null) {
				return refused;
			}
			JSONObject parcel = parcel(parcels, call.param("order_id"));
			if (parcel == null || parcel.getIntValue("parsel_status") != 5) {
				return ShopServer.result("0", parcel == null ? "订单不存在" : "该包裹已被领取");
			}
			parcel.put("courier", call.session.user.getString("username"));
			setStatus(parcel, 10, call.session.user.getString("username"));
			return ShopServer.result("1", "领取成功");
		});

		// the courier's delivery result: status one of CODES, changeDate for a new date, signForMsg the note
		shop.routes.put("app/msg/seller/0.1/signForParsel.htm", call -> {
			JSONObject refused = refuse(call, "ROLE_MY_PARSEL_MANAGE");
			if (refused != null) {
				return refused;
			}
			JSONObject parcel = parcel(parcels, call.param("order_id"));
			if (parcel == null || !call.session.user.getString("username").equals(parcel.getString("courier"))) {
				return ShopServer.result(0, "不是您领取的包裹");
			}
			if (delivered(parcel)) {
				return ShopServer.result(0, "该包裹已完成配送");
			}
			int index = java.util.Arrays.asList(CODES).indexOf(call.param("status"));
			if (index < 0) {
				return ShopServer.result(0, "请选择配送状态");
			}
			if ("changeDate".equals(CODES[index]) && call.param("changeDate").isEmpty()) {
				return ShopServer.result(0, "请选择日期");
			}
			parcel.put("signForMsg", call.param("signForMsg"));
			parcel.put("signForDate", "changeDate".equals(CODES[index]) ? call.param("changeDate") : ShopServer.plainTime(ShopServer.now()));
			setStatus(parcel, STATUSES[index], call.session.user.getString("username"));
			return ShopServer.result(1, "保存成功");
		});
	}

	/** The answer for a caller who isn't logged in or lacks the role, null when they may go ahead. */
	static JSONObject refuse(ShopServer.Call call, String role) {
		if (call.session.user == null) {
			return ShopServer.needLogin();
		}
		JSONArray roles = call.session.user.getJSONArray("role_array");
		for (int i = 0; roles != null && i < roles.size(); i++) {
			if (role.equals(roles.getJSONObject(i).getString("roleCode"))) {
				return null;
			}
		}
		return ShopServer.result(0, "没有权限");
	}

	static boolean delivered(JSONObject parcel) {
		int status = parcel.getIntValue("parsel_status");
		return status == 15 || status == 20 || status == 22;
	}

	static JSONObject parcel(JSONArray parcels, String orderId) {
		for (Object item : parcels) {
			JSONObject parcel = (JSONObject) item;
			if (parcel.getString("order_id").equals(orderId.trim()) || parcel.getString("order_no").equals(orderId.trim())) {
				return parcel;
			}
		}
		return null;
	}

	static void setStatus(JSONObject parcel, int status, String username) {
		parcel.put("parsel_status", status);
		parcel.getJSONArray("logs").add(new JSONObject().fluentPut("log_info", statusText(status)).fluentPut("log_username", username)
				.fluentPut("addTime", ShopServer.plainTime(ShopServer.now())));
	}

	static JSONObject row(JSONObject parcel) {
		JSONObject row = new JSONObject();
		row.put("id", Integer.parseInt(parcel.getString("order_id")));
		row.put("order_id", parcel.getString("order_id"));
		row.put("addTime", parcel.getString("add_time"));
		row.put("area_info", parcel.getString("area_info"));
		row.put("mobile", parcel.getString("mobile"));
		row.put("telephone", parcel.getString("mobile"));
		row.put("trueName", parcel.getString("trueName"));
		row.put("status", parcel.getIntValue("parsel_status"));
		row.put("status_txt", statusText(parcel.getIntValue("parsel_status")));
		row.put("signForDate", parcel.getString("signForDate"));
		row.put("signForMsg", parcel.getString("signForMsg"));
		return row;
	}

	static String statusText(int status) {
		switch (status) {
			case 0: return "取消";
			case 5: return "未领取";
			case 10: return "快递员已领取";
			case 15: return "拒收";
			case 16: return "找不到收件人";
			case 17: return "其他";
			case 18: return "改期配送";
			case 20: return "买家已签收";
			case 22: return "他人签收";
			default: return "";
		}
	}
}
