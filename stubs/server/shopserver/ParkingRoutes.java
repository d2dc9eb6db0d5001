// Part of the shop server stand-in: the car park (parked cars, fees and parking coupons, users' plates, paid records, invoice batches, free spaces, the sign-in coupon).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The car park lives in the data file's "parking" part, which this keeps up to date: each car's entry time (now minus
 * its minutesParked at start), whether its fee is paid, each user's plates, the paid records and the invoice batches.
 * A fee is feePerHour for each started hour once the stay is longer than freeMinutes; a parking coupon (coupon_type 5)
 * takes its amount off, down to nothing.
 */
public class ParkingRoutes {
	static final long MINUTE = 60 * 1000L;
	static final long DAY = 24 * 60 * MINUTE;

	static void register(final ShopServer shop) {
		final JSONObject park = shop.data.getJSONObject("parking");
		long now = ShopServer.now();
		for (Object item : park.getJSONArray("cars")) {
			JSONObject car = (JSONObject) item;
			car.put("entryAt", now - car.getLongValue("minutesParked") * MINUTE);
			car.put("orderNo", "P" + car.getString("id") + now / 1000);
		}
		for (Object item : park.getJSONArray("records")) {
			JSONObject record = (JSONObject) item;
			long paidAt = now - record.getLongValue("daysAgo") * DAY;
			record.put("entryAt", paidAt - record.getLongValue("minutesParked") * MINUTE);
			record.put("paidAt", paidAt);
		}

		shop.routes.put("wap/keytop/getFuzzyCarInfo.htm", call -> {
			JSONArray found = new JSONArray();
			for (JSONObject car : matching(park, call.param("plateNo"))) {
				JSONObject row = new JSONObject();
				row.put("id", car.getString("id"));
				row.put("plateNo", car.getString("plateNo"));
				row.put("imgName", car.getString("imgName"));
				row.put("carImage", car.getString("carImage"));
				row.put("entryTime", ShopServer.plainTime(car.getLongValue("entryAt")));
				found.add(row);
			}
			return new JSONObject().fluentPut("carinfos", found);
		});

		// the car's open order: resCode 0, or 2 when the camera took no picture of it; the plate joins the user's plates
		shop.routes.put("wap/keytop/getParkingPaymentInfo_APP.htm", call -> {
			JSONObject car = car(park, call.param("plateNo"));
			if (car == null) {
				return new JSONObject().fluentPut("resCode", 1).fluentPut("resMsg", "没有找到该车辆的停车信息");
			}
			String username = user(call);
			if (username != null && !plates(park, username).contains(car.getString("plateNo"))) {
				plates(park, username).add(car.getString("plateNo"));
			}
			JSONObject floor = floorOf(park, car.getString("areaId"));
			JSONObject order = new JSONObject();
			order.put("orderNo", car.getString("orderNo"));
			order.put("entryTime", new SimpleDateFormat("yyyy/M/dd H:m:s").format(new Date(car.getLongValue("entryAt"))));
			order.put("elapsedTime", String.valueOf((ShopServer.now() - car.getLongValue("entryAt")) / MINUTE));
			order.put("payable", ShopServer.money(due(park, car)));
			order.put("payTime", car.containsKey("paidAt") ? ShopServer.plainTime(car.getLongValue("paidAt")) : "");
			order.put("delayTime", park.getString("freeMinutes"));
			order.put("imgName", car.getString("imgName"));
			JSONObject info = new JSONObject();
			info.put("spaceNo", car.getString("spaceNo"));
			info.put("area", floor.getString("floorName"));
			info.put("parkName", park.getString("parkName"));
			info.put("floorName", floor.getString("floorName"));
			info.put("carImage", car.getString("carImage"));
			JSONArray coupons = new JSONArray();
			if (username != null) {
				for (JSONObject mine : parkingCoupons(shop, shop.state(username), due(park, car))) {
					JSONObject coupon = CouponRoutes.coupon(shop, mine.getString("coupon_id"));
					JSONObject row = new JSONObject();
					row.put("couponinfo_id", mine.getLongValue("couponinfo_id"));
					row.put("couponinfo_name", coupon.getString("coupon_name"));
					row.put("couponinfo_price", coupon.getBigDecimal("coupon_amount"));
					row.put("coupon_order_amount", coupon.getBigDecimal("coupon_order_amount"));
					row.put("couponInfo_begin_time", mine.getString("receivedAt"));
					row.put("couponInfo_end_time", ShopServer.plainTime(ShopServer.now() + coupon.getLongValue("hoursLeft") * StartRoutes.HOUR));
					coupons.add(row);
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("resCode", car.getString("carImage").isEmpty() ? 2 : 0);
			answer.put("resMsg", "");
			answer.put("plateno", car.getString("plateNo"));
			answer.put("order", new JSONArray().fluentAdd(order));
			answer.put("carinfo", new JSONArray().fluentAdd(info));
			answer.put("couponInfoArray", coupons);
			return answer;
		});

		// before paying with a coupon: is the car's fee already paid (isPay 1)? The coupon chosen is kept for the order
		shop.routes.put("app/keyTopOrder/0.1/getOrderInfo.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			JSONObject car = car(park, call.param("plateNo"));
			if (car == null) {
				return ShopServer.result(0, "没有找到该车辆的停车信息");
			}
			if (!call.param("couponInfo_id").isEmpty() && deduction(shop, call.state(), call.param("couponInfo_id"), fee(park, car)) == null) {
				return ShopServer.result(0, "优惠券不可用");
			}
			car.put("promotionOf", call.session.user.getString("username"));
			car.put("promotion", call.param("couponInfo_id"));
			JSONObject answer = ShopServer.result(1);
			answer.put("data", new JSONObject().fluentPut("isPay", car.containsKey("paidAt") ? 1 : 0));
			return answer;
		});
		shop.routes.put("app/keyTopOrder/0.1/clearUserPrommotionInfo.htm", call -> {
			int cleared = 0;
			for (Object item : park.getJSONArray("cars")) {
				JSONObject car = (JSONObject) item;
				if (call.session.user != null && call.session.user.getString("username").equals(car.getString("promotionOf"))) {
					car.remove("promotionOf");
					car.remove("promotion");
					cleared++;
				}
			}
			return ShopServer.result(1).fluentPut("count", cleared);
		});

		shop.routes.put("wap/keytop/getPlateNosByUserName.htm", call -> new JSONObject().fluentPut("platenos", plates(park, call.param("userName"))));
		shop.routes.put("wap/keytop/getPlateNos_APP.htm", call -> new JSONObject().fluentPut("platenos", plates(park, call.param("userName"))));
		shop.routes.put("wap/keytop/deletePlate.htm", call ->
				ShopServer.result(plates(park, call.param("userName")).remove(call.param("plateNo")) ? "0" : "1"));

		// Alipay: the order string for the amount due (totalprice in yuan, "￥" allowed); the payment itself is Alipay's
		shop.routes.put("app/0.2/keytop/alipay_parking_pay.htm", call -> {
			JSONObject checked = checkPayment(shop, park, call, new BigDecimal(call.param("totalprice").replaceAll("[^0-9.]", "")));
			if (checked.containsKey("result")) {
				return checked;
			}
			JSONObject answer = ShopServer.result(0);
			// The order string holds only the trade number, subject, amount and payment type, with
			// no partner, seller or sign fields, unlike a real Alipay app-pay order string, which
			// must carry the merchant's signature before the Alipay SDK accepts it.
			answer.put("data", new JSONObject().fluentPut("appData", "out_trade_no=\"" + checked.getString("orderNo") + "\"&subject=\"停车费\"&total_fee=\""
					+ checked.getString("amount") + "\"&payment_type=\"1\""));
			return answer;
		});
		// WeChat: the pay request for the amount due (totalprice in fen)
		shop.routes.put("app/msg/user/0.1/genericWxPayJS_parking.htm", call -> {
			JSONObject checked = checkPayment(shop, park, call, new BigDecimal(call.param("totalprice").replaceAll("[^0-9]", "")).movePointLeft(2));
			if (checked.containsKey("result")) {
				return "-9".equals(checked.getString("result")) ? checked.fluentPut("result", "-9") : checked.fluentPut("result", "0");
			}
			JSONObject request = new JSONObject();
			// appid and partnerid are fixed text, and prepayid is built from the order number,
			// unlike WeChat Pay, where the app id and merchant id are the merchant's own and the
			// prepay id comes back from WeChat's unified order call.
			request.put("appid", "wx-stand-in");
			request.put("partnerid", "stand-in");
			request.put("prepayid", "wx" + checked.getString("orderNo"));
			request.put("noncestr", Long.toHexString(ShopServer.now()));
			request.put("timestamp", String.valueOf(ShopServer.now() / 1000));
			request.put("package", "Sign=WXPay");
			// The sign is only the hex hash code of order number plus amount, unlike WeChat Pay,
			// where the app's pay request is signed over all its fields with the merchant key (MD5
			// or HMAC-SHA256).
			request.put("sign", Integer.toHexString((checked.getString("orderNo") + checked.getString("amount")).hashCode()));
			JSONObject answer = ShopServer.result("1");
			answer.put("appReqData", request);
			answer.put("orderNo", checked.getString("orderNo"));
			answer.put("isSuccess", false);
			return answer;
		});
		shop.routes.put("app/keyTopOrder/0.1/lockOrder.htm", call -> {
			JSONObject car = carByOrder(park, call.param("order_id"));
			if (car == null) {
				return ShopServer.result(0, "订单不存在");
			}
			car.put("locked", true);
			return ShopServer.result(1);
		});

		// the user's paid records, newest first, by plate and pay time (y-M-d H:m:s), a page at a time
		shop.routes.put("wap/keytop/getCarInOuts.htm", call -> {
			JSONArray rows = new JSONArray();
			if (call.state() != null) {
				long from = call.param("startTime").isEmpty() ? Long.MIN_VALUE : parse(call.param("startTime"));
				long to = call.param("endTime").isEmpty() ? Long.MAX_VALUE : parse(call.param("endTime"));
				List<JSONObject> mine = records(park, call.session.user.getString("username"));
				mine.sort((a, b) -> Long.compare(b.getLongValue("paidAt"), a.getLongValue("paidAt")));
				for (JSONObject record : mine) {
					if ((call.param("plateNo").isEmpty() || call.param("plateNo").equals(record.getString("plateNo")))
							&& record.getLongValue("paidAt") >= from && record.getLongValue("paidAt") <= to) {
						rows.add(shown(park, record));
					}
				}
			}
			JSONArray page = StartRoutes.page(rows, call, "data").getJSONArray("data");
			return new JSONObject().fluentPut("carinoutresult", JSON.toJSONString(new JSONArray().fluentAdd(new JSONObject().fluentPut("data", page))));
		});
		shop.routes.put("wap/keytop/getCarInOutInfoByPlate.htm", call -> {
			JSONObject record = call.state() == null ? null : record(park, call.session.user.getString("username"), call.param("id"));
			JSONArray rows = new JSONArray();
			if (record != null) {
				JSONObject shown = shown(park, record);
				JSONObject detail = new JSONObject();
				detail.put("order_id", record.getString("orderNo") == null ? "P" + record.getString("id") : record.getString("orderNo"));
				detail.put("billstatus", shown.getString("billstatus"));
				detail.put("isbillvalid", shown.getString("isbillvalid"));
				detail.put("url", "R" + record.getString("id"));
				detail.put("billtime", shown.getString("billtime"));
				detail.put("paymentType", record.getString("paymentType"));
				detail.put("trade_no", record.getString("trade_no"));
				detail.put("paytime", shown.getString("cashTime"));
				detail.put("plateNo", record.getString("plateNo"));
				detail.put("payable", record.getString("payable"));
				rows.add(detail);
			}
			return new JSONObject().fluentPut("resCode", record == null ? "1" : "0").fluentPut("carinoutdetail", JSON.toJSONString(rows));
		});

		// one invoice batch for the chosen records (ids, comma separated): each must be the user's, still in time and in no batch
		shop.routes.put("wap/keytop/car_addbillbatch_APP.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin().fluentPut("resCode", "1").fluentPut("resMsg", "用户未登录！");
			}
			String username = call.session.user.getString("username");
			JSONArray ids = new JSONArray();
			for (String id : call.param("ids").split(",")) {
				JSONObject record = record(park, username, id.trim());
				if (id.trim().isEmpty()) {
					continue;
				}
				if (record == null || !"1".equals(shown(park, record).getString("ischeck"))) {
					return new JSONObject().fluentPut("resCode", "1").fluentPut("resMsg", "所选记录不能申请发票");
				}
				ids.add(id.trim());
			}
			if (ids.isEmpty()) {
				return new JSONObject().fluentPut("resCode", "1").fluentPut("resMsg", "还没有选中任何记录");
			}
			JSONObject batch = new JSONObject();
			batch.put("id", shop.nextId());
			batch.put("username", username);
			batch.put("recordIds", ids);
			batch.put("addTime", ShopServer.plainTime(ShopServer.now()));
			batch.put("billstatus", "0");
			batch.put("billtime", "");
			park.getJSONArray("invoices").add(batch);
			return new JSONObject().fluentPut("resCode", "0").fluentPut("resMsg", "申请成功").fluentPut("id", batch.getString("id"));
		});
		shop.routes.put("wap/keytop/car_batchList_APP.htm", call -> {
			JSONArray rows = new JSONArray();
			if (call.state() != null) {
				JSONArray batches = park.getJSONArray("invoices");
				for (int i = batches.size() - 1; i >= 0; i--) {
					JSONObject batch = batches.getJSONObject(i);
					if (batch.getString("username").equals(call.session.user.getString("username"))) {
						JSONObject row = new JSONObject();
						row.put("id", batch.getString("id"));
						row.put("billtime", batch.getString("billtime"));
						row.put("addTime", batch.getString("addTime"));
						row.put("billstatus", batch.getString("billstatus"));
						row.put("totalPrice", ShopServer.money(total(park, batch)));
						row.put("count", String.valueOf(batch.getJSONArray("recordIds").size()));
						rows.add(row);
					}
				}
			}
			JSONArray page = StartRoutes.page(rows, call, "billdata").getJSONArray("billdata");
			return new JSONObject().fluentPut("billapplyresult",
					JSON.toJSONString(new JSONArray().fluentAdd(new JSONObject().fluentPut("billdata", JSON.toJSONString(page)))));
		});
		// only a batch not yet collected can be withdrawn; its records can then be chosen again
		shop.routes.put("wap/keytop/car_batchbilldelete_APP.htm", call -> {
			JSONObject batch = batch(park, call, call.param("id"));
			if (batch == null || !"0".equals(batch.getString("billstatus"))) {
				return new JSONObject().fluentPut("resCode", "1").fluentPut("resMsg", "该发票不能删除");
			}
			park.getJSONArray("invoices").remove(batch);
			return new JSONObject().fluentPut("resCode", "0").fluentPut("resMsg", "删除成功");
		});
		shop.routes.put("wap/keytop/car_batchdetail_APP.htm", call -> {
			JSONObject batch = batch(park, call, call.param("id").isEmpty() ? call.param("ids") : call.param("id"));
			if (batch == null) {
				return new JSONObject().fluentPut("resCode", "1").fluentPut("resMsg", "发票不存在");
			}
			Set<String> plates = new LinkedHashSet<String>();
			long from = Long.MAX_VALUE, to = Long.MIN_VALUE;
			for (Object id : batch.getJSONArray("recordIds")) {
				JSONObject record = record(park, batch.getString("username"), (String) id);
				plates.add(record.getString("plateNo"));
				from = Math.min(from, record.getLongValue("entryAt"));
				to = Math.max(to, record.getLongValue("paidAt"));
			}
			JSONObject answer = new JSONObject();
			answer.put("resCode", "0");
			answer.put("platenos", String.join(",", plates));
			answer.put("fromDate", ShopServer.plainTime(from).substring(0, 10));
			answer.put("endDate", ShopServer.plainTime(to).substring(0, 10));
			answer.put("count", String.valueOf(batch.getJSONArray("recordIds").size()));
			answer.put("totalPrice", ShopServer.money(total(park, batch)));
			answer.put("addTime", batch.getString("addTime"));
			answer.put("billTime", batch.getString("billtime"));
			answer.put("bill_status", batch.getString("billstatus"));
			answer.put("url", "getQRCode.htm?content=INV" + batch.getString("id"));
			return answer;
		});

		// free spaces: each floor's spaces less the cars parked there
		shop.routes.put("wap/keytop/getFreeSpaceNumAll.htm", call -> {
			JSONArray rows = new JSONArray();
			for (Object item : park.getJSONArray("floors")) {
				JSONObject floor = (JSONObject) item;
				JSONObject row = place(park, floor);
				int total = 0, free = 0;
				List<String> names = new ArrayList<String>();
				for (Object area : floor.getJSONArray("areas")) {
					total += ((JSONObject) area).getIntValue("totalSpaceNum");
					free += free(park, (JSONObject) area);
					names.add(((JSONObject) area).getString("areaName"));
				}
				row.put("areaName", String.join(",", names));
				row.put("freeSpaceNum", String.valueOf(free));
				row.put("totalSpaceNum", String.valueOf(total));
				rows.add(row);
			}
			return new JSONObject().fluentPut("floordata", rows);
		});
		shop.routes.put("wap/keytop/getFreeSpaceNum.htm", call -> {
			JSONArray areas = new JSONArray();
			JSONArray maps = new JSONArray();
			for (Object item : park.getJSONArray("floors")) {
				JSONObject floor = (JSONObject) item;
				if (floor.getString("floorId").equals(call.param("floorId"))) {
					for (Object area : floor.getJSONArray("areas")) {
						JSONObject row = place(park, floor);
						row.put("areaId", ((JSONObject) area).getString("areaId"));
						row.put("areaName", ((JSONObject) area).getString("areaName"));
						row.put("freeSpaceNum", String.valueOf(free(park, (JSONObject) area)));
						row.put("totalSpaceNum", ((JSONObject) area).getString("totalSpaceNum"));
						areas.add(row);
					}
					maps.add(new JSONObject().fluentPut("floorMap", floor.getString("floorMap")));
				}
			}
			return new JSONObject().fluentPut("areadata", areas).fluentPut("mapdata", maps);
		});

		// scanning the desk's sign-in code (signCode) gives one parking coupon a day
		shop.routes.put("app/msg/activity/0.1/signAndreceiveCoupon.htm", call -> {
			if (call.state() == null) {
				return ShopServer.needLogin();
			}
			if (!park.getString("signCode").equals(call.param("content"))) {
				return ShopServer.result(0, "无效的签到二维码");
			}
			String username = call.session.user.getString("username");
			String today = ShopServer.plainTime(ShopServer.now()).substring(0, 10);
			JSONObject signed = park.getJSONObject("signed") == null ? new JSONObject() : park.getJSONObject("signed");
			park.put("signed", signed);
			if (today.equals(signed.getString(username))) {
				return ShopServer.result(0, "今天已经签到过了");
			}
			signed.put(username, today);
			call.state().coupons.add(new JSONObject().fluentPut("couponinfo_id", shop.nextId()).fluentPut("coupon_id", park.getString("signCouponId"))
					.fluentPut("status", 0).fluentPut("receivedAt", ShopServer.plainTime(ShopServer.now())));
			return ShopServer.result(1, "签到成功");
		});
	}

	/** For a test only: the car's fee paid (the payment stand-ins never report a payment), with the coupon sent for it. */
	public static boolean markPaid(ShopServer shop, String username, String orderNo, String paymentType) {
		JSONObject park = shop.data.getJSONObject("parking");
		JSONObject car = carByOrder(park, orderNo);
		if (car == null || car.containsKey("paidAt")) {
			return false;
		}
		BigDecimal due = due(park, car);
		String couponId = car.getString("payingCoupon");
		BigDecimal off = couponId == null ? null : deduction(shop, shop.state(username), couponId, due);
		if (off != null) {
			due = due.subtract(off);
			for (Object item : shop.state(username).coupons) {
				if (couponId.equals(((JSONObject) item).getString("couponinfo_id"))) {
					((JSONObject) item).put("status", 1);
				}
			}
		}
		car.put("paidAt", ShopServer.now());
		JSONObject record = new JSONObject();
		record.put("id", shop.nextId());
		record.put("username", username);
		record.put("plateNo", car.getString("plateNo"));
		record.put("orderNo", orderNo);
		record.put("entryAt", car.getLongValue("entryAt"));
		record.put("paidAt", car.getLongValue("paidAt"));
		record.put("payable", ShopServer.money(due));
		record.put("paymentType", paymentType);
		record.put("trade_no", "T" + orderNo);
		park.getJSONArray("records").add(record);
		return true;
	}

	/** The fee for the stay so far: nothing up to freeMinutes, else feePerHour for each started hour. */
	public static BigDecimal fee(JSONObject park, JSONObject car) {
		long minutes = (ShopServer.now() - car.getLongValue("entryAt")) / MINUTE;
		if (minutes <= park.getLongValue("freeMinutes")) {
			return BigDecimal.ZERO;
		}
		return park.getBigDecimal("feePerHour").multiply(BigDecimal.valueOf((minutes + 59) / 60));
	}

	/** What is still owed: the fee, or nothing once paid. */
	static BigDecimal due(JSONObject park, JSONObject car) {
		return car.containsKey("paidAt") ? BigDecimal.ZERO : fee(park, car);
	}

	/** What the user's coupon (couponinfo_id) takes off the amount, at most all of it; null when it can't be used. */
	public static BigDecimal deduction(ShopServer shop, ShopServer.UserState state, String couponInfoId, BigDecimal amount) {
		for (JSONObject mine : parkingCoupons(shop, state, amount)) {
			if (mine.getString("couponinfo_id").equals(couponInfoId)) {
				return CouponRoutes.coupon(shop, mine.getString("coupon_id")).getBigDecimal("coupon_amount").min(amount);
			}
		}
		return null;
	}

	/** The user's unused parking coupons whose threshold the amount reaches. */
	static List<JSONObject> parkingCoupons(ShopServer shop, ShopServer.UserState state, BigDecimal amount) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object item : state.coupons) {
			JSONObject mine = (JSONObject) item;
			JSONObject coupon = CouponRoutes.coupon(shop, mine.getString("coupon_id"));
			if (coupon != null && coupon.getIntValue("coupon_type") == 5 && mine.getIntValue("status") == 0
					&& amount.compareTo(coupon.getBigDecimal("coupon_order_amount")) >= 0) {
				found.add(mine);
			}
		}
		return found;
	}

	/** Cars whose plate holds the text, letters in any case. */
	public static List<JSONObject> matching(JSONObject park, String text) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object item : park.getJSONArray("cars")) {
			JSONObject car = (JSONObject) item;
			if (!text.trim().isEmpty() && car.getString("plateNo").toUpperCase().contains(text.trim().toUpperCase())) {
				found.add(car);
			}
		}
		return found;
	}

	/** The car with this plate, letters in any case. */
	static JSONObject car(JSONObject park, String plateNo) {
		for (JSONObject car : matching(park, plateNo)) {
			if (car.getString("plateNo").equalsIgnoreCase(plateNo.trim())) {
				return car;
			}
		}
		return null;
	}

	static JSONObject carByOrder(JSONObject park, String orderNo) {
		for (Object item : park.getJSONArray("cars")) {
			if (((JSONObject) item).getString("orderNo").equals(orderNo)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/**
	 * A payment the app starts: the user's, for an unpaid order, with a usable coupon if one is sent, for exactly the
	 * amount due. Gives the answer to send back (with "result") when it can't go ahead, else orderNo and amount.
	 */
	static JSONObject checkPayment(ShopServer shop, JSONObject park, ShopServer.Call call, BigDecimal amount) {
		if (call.state() == null) {
			return ShopServer.needLogin();
		}
		JSONObject car = carByOrder(park, call.param("out_order_id"));
		if (car == null) {
			return ShopServer.result(1, "订单不存在");
		}
		if (car.containsKey("paidAt")) {
			return ShopServer.result(1, "该停车费已支付");
		}
		BigDecimal due = due(park, car);
		if (!call.param("couponInfo_id").isEmpty()) {
			BigDecimal off = deduction(shop, call.state(), call.param("couponInfo_id"), due);
			if (off == null) {
				return ShopServer.result(1, "优惠券不可用");
			}
			due = due.subtract(off);
		}
		if (amount.compareTo(due) != 0) {
			return ShopServer.result(1, "支付金额与应付金额不符");
		}
		car.put("payingCoupon", call.param("couponInfo_id").isEmpty() ? null : call.param("couponInfo_id"));
		return new JSONObject().fluentPut("orderNo", car.getString("orderNo")).fluentPut("amount", ShopServer.money(due));
	}

	/** The logged-in user, else the account named by userName; null for nobody. */
	static String user(ShopServer.Call call) {
		if (call.session.user != null) {
			return call.session.user.getString("username");
		}
		return call.shop.accounts.containsKey(call.param("userName")) ? call.param("userName") : null;
	}

	static JSONArray plates(JSONObject park, String username) {
		JSONArray plates = park.getJSONObject("plates").getJSONArray(username);
		if (plates == null) {
			plates = new JSONArray();
			if (!username.isEmpty()) {
				park.getJSONObject("plates").put(username, plates);
			}
		}
		return plates;
	}

	static JSONObject floorOf(JSONObject park, String areaId) {
		for (Object item : park.getJSONArray("floors")) {
			for (Object area : ((JSONObject) item).getJSONArray("areas")) {
				if (((JSONObject) area).getString("areaId").equals(areaId)) {
					return (JSONObject) item;
				}
			}
		}
		return null;
	}

	static int free(JSONObject park, JSONObject area) {
		int parked = 0;
		for (Object item : park.getJSONArray("cars")) {
			if (area.getString("areaId").equals(((JSONObject) item).getString("areaId"))) {
				parked++;
			}
		}
		return area.getIntValue("totalSpaceNum") - parked;
	}

	static JSONObject place(JSONObject park, JSONObject floor) {
		JSONObject row = new JSONObject();
		row.put("parkId", park.getString("parkId"));
		row.put("parkName", park.getString("parkName"));
		row.put("floorId", floor.getString("floorId"));
		row.put("floorName", floor.getString("floorName"));
		return row;
	}

	static List<JSONObject> records(JSONObject park, String username) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object item : park.getJSONArray("records")) {
			if (((JSONObject) item).getString("username").equals(username)) {
				found.add((JSONObject) item);
			}
		}
		return found;
	}

	static JSONObject record(JSONObject park, String username, String id) {
		for (JSONObject record : records(park, username)) {
			if (record.getString("id").equals(id)) {
				return record;
			}
		}
		return null;
	}

	/** The invoice batch holding the record, null when it is in none. */
	static JSONObject batchOf(JSONObject park, JSONObject record) {
		for (Object item : park.getJSONArray("invoices")) {
			JSONObject batch = (JSONObject) item;
			if (batch.getString("username").equals(record.getString("username")) && batch.getJSONArray("recordIds").contains(record.getString("id"))) {
				return batch;
			}
		}
		return null;
	}

	static JSONObject batch(JSONObject park, ShopServer.Call call, String id) {
		for (Object item : park.getJSONArray("invoices")) {
			JSONObject batch = (JSONObject) item;
			if (call.session.user != null && batch.getString("id").equals(id) && batch.getString("username").equals(call.session.user.getString("username"))) {
				return batch;
			}
		}
		return null;
	}

	static BigDecimal total(JSONObject park, JSONObject batch) {
		BigDecimal total = BigDecimal.ZERO;
		for (Object id : batch.getJSONArray("recordIds")) {
			total = total.add(record(park, batch.getString("username"), (String) id).getBigDecimal("payable"));
		}
		return total;
	}

	/**
	 * A paid record as the history lists it: an invoice can be asked for (ischeck "1") within billDays of paying
	 * (isbillvalid "1", until billendtime) while the record is in no batch; billstatus "1" once its invoice is collected.
	 */
	static JSONObject shown(JSONObject park, JSONObject record) {
		long paidAt = record.getLongValue("paidAt");
		long billEnd = paidAt + park.getLongValue("billDays") * DAY;
		boolean valid = ShopServer.now() <= billEnd;
		JSONObject batch = batchOf(park, record);
		JSONObject row = new JSONObject();
		row.put("id", record.getString("id"));
		row.put("plateNo", record.getString("plateNo"));
		row.put("entryTime", ShopServer.plainTime(record.getLongValue("entryAt")));
		row.put("cashTime", ShopServer.plainTime(paidAt));
		row.put("leaveTime", ShopServer.plainTime(paidAt));
		row.put("elapsedTime", String.valueOf((paidAt - record.getLongValue("entryAt")) / MINUTE));
		row.put("payable", record.getString("payable"));
		row.put("entryPlace", park.getString("parkName"));
		row.put("leavePlace", park.getString("parkName"));
		row.put("cashUser", record.getString("paymentType"));
		row.put("voucher", record.getString("trade_no"));
		row.put("imgName", "");
		row.put("billstatus", batch != null && "1".equals(batch.getString("billstatus")) ? "1" : "0");
		row.put("billtime", batch == null ? "" : batch.getString("billtime"));
		row.put("billendtime", ShopServer.plainTime(billEnd));
		row.put("isbillvalid", valid ? "1" : "0");
		row.put("ischeck", valid && batch == null ? "1" : "0");
		return row;
	}

	/** A time as the history filter sends it (y-M-d H:m:s, not padded). */
	static long parse(String time) throws ParseException {
		return new SimpleDateFormat("y-M-d H:m:s").parse(time.trim()).getTime();
	}
}
