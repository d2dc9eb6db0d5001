// Stand-in for the shop's server (ApiUrls' SECURE_BASE_URL and BASE_URL): the JDK's HttpServer on a loopback port.
// The catalogue is the data file stubs/server/shop-data.json; what users change lives in memory.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class ShopServer {
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** One request: its parameters (query and form body), and the caller's session. */
	public static class Call {
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		/** Files of a multipart form, in the order sent. */
		public final List<byte[]> files = new ArrayList<byte[]>();
		public Session session;
		public ShopServer shop;

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The first of the names sent with a non-empty value ("" when none is). */
		public String any(String... names) {
			for (String name : names) {
				if (!param(name).isEmpty()) {
					return param(name);
				}
			}
			return "";
		}

		/** The logged-in user's own data, null when nobody is logged in. */
		public UserState state() {
			return session.user == null ? null : shop.state(session.user.getString("username"));
		}

		/** The cart: the logged-in user's own, else this session's (a guest's, handed to the user who logs in). */
		public JSONArray cart() {
			return session.user == null ? session.cart : state().cart;
		}
	}

	public static class Session {
		public JSONObject user;
		/** A guest's cart, before a login. */
		public final JSONArray cart = new JSONArray();
		/** The key VERIFY_KEY_URL handed out, which the SMS calls must send back. */
		public String verifyKey;
		/** The account proved in this session by a phone or e-mail code or by its questions (for a new password). */
		public String verified;
		/** The account whose security questions were last asked for in this session. */
		public String questionsOf;
		/** The cart lines the last checkout page (app/cart1.htm) showed: what app/cart2.htm orders. */
		public final JSONArray checkout = new JSONArray();
		/** The code the last captcha picture (verify.htm) showed in this session. */
		public String captcha;
	}

	/** What one account changes: kept by username, so a new session that logs in finds it again. */
	public static class UserState {
		public final JSONArray cart = new JSONArray();
		/** Sale reminders: special id -> the mobile reminded. */
		public final Map<String, String> notices = new HashMap<String, String>();
		public final JSONArray orders = new JSONArray();
		public final JSONArray favorites = new JSONArray();
		public final JSONArray addresses = new JSONArray();
		public final JSONArray coupons = new JSONArray();
		public final JSONArray giftCards = new JSONArray();
		public final JSONArray coinRecords = new JSONArray();
		public final JSONArray growRecords = new JSONArray();
		public final JSONArray history = new JSONArray();
		/** Security question key -> answer. */
		public final JSONObject questions = new JSONObject();
		public String payPassword;
		public String lastCheckIn = "";
		/** Shake lottery: draws made, prizes won (gifts with their redemption codes). */
		public int draws;
		public final JSONArray prizes = new JSONArray();
		/** Utility bill orders (electricity, water, property). */
		public final JSONArray billOrders = new JSONArray();
	}

	public final JSONObject data;
	public final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	public final Map<String, Handler> routes = new HashMap<String, Handler>();
	public final Map<String, UserState> states = new ConcurrentHashMap<String, UserState>();
	/** The SMS code last sent to each phone, and the e-mail code to each address (a test reads them here). */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	public final Map<String, String> emailCodes = new ConcurrentHashMap<String, String>();
	/** Pictures the app uploaded, served back under upload/NAME. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	/**
	 * The account last proved by a code or its questions, and when: the app sends the new password through another
	 * HTTP client (another session) than the proof, so a fresh proof counts for any session.
	 */
	public String lastVerified;
	public long lastVerifiedAt;
	/** Feedback the app sent. */
	public final JSONArray advices = new JSONArray();
	private final AtomicLong ids = new AtomicLong(80000);
	private HttpServer server;
	public final String baseUrl;

	/** The data file names the server's own address as {base}. */
	public ShopServer(File dataFile, String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl));
		for (Object account : data.getJSONArray("accounts")) {
			JSONObject copy = (JSONObject) ((JSONObject) account).clone();
			accounts.put(copy.getString("username"), copy);
		}
		if (data.getJSONObject("userData") != null) {
			for (String username : data.getJSONObject("userData").keySet()) {
				state(username);
			}
		}
		StartRoutes.register(this);
		GoodsRoutes.register(this);
		CartRoutes.register(this);
		OrderRoutes.register(this);
		AccountRoutes.register(this);
		CouponRoutes.register(this);
		ParkingRoutes.register(this);
		SellerRoutes.register(this);
		ShakeRoutes.register(this);
		BillRoutes.register(this);
		HomeRoutes.register(this);
		MapRoutes.register(this);
	}

	public UserState state(String username) {
		UserState state = states.get(username);
		if (state == null) {
			state = new UserState();
			states.put(username, state);
			JSONObject seed = data.getJSONObject("userData") == null ? null : data.getJSONObject("userData").getJSONObject(username);
			if (seed != null) {
				for (String list : new String[] {"orders", "addresses", "coupons", "giftCards", "coinRecords", "growRecords"}) {
					JSONArray rows = seed.getJSONArray(list);
					if (rows != null) {
						try {
							JSONArray into = (JSONArray) UserState.class.getField(list).get(state);
							for (Object row : rows) {
								into.add(((JSONObject) row).clone());
							}
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		}
		return state;
	}

	/** For a test only: a finished payment of a user's unpaid order (the payment stand-ins never report one). */
	public boolean markPaid(String username, String orderId, String payment) {
		return OrderRoutes.markPaid(this, username, orderId, payment);
	}

	/** A new id, unique in this server. */
	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** The answer to a call that needs a login when nobody is logged in. */
	public static JSONObject needLogin() {
		JSONObject answer = result(-9);
		answer.put("msg", "用户未登录！");
		answer.put("message", "用户未登录！");
		return answer;
	}

	public static JSONObject result(Object result, String msg) {
		JSONObject answer = result(result);
		answer.put("msg", msg);
		answer.put("message", msg);
		return answer;
	}

	/** Money as the app shows it: two decimals. */
	public static String money(java.math.BigDecimal amount) {
		return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	public JSONObject goods(String id) {
		for (Object item : data.getJSONArray("goods")) {
			if (((JSONObject) item).getString("id").equals(id)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	public JSONObject special(String id) {
		for (Object item : data.getJSONArray("specials")) {
			if (((JSONObject) item).getString("id").equals(id)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	public JSONObject store(String id) {
		for (Object item : data.getJSONArray("stores")) {
			if (((JSONObject) item).getString("id").equals(id)) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** Keeps picture bytes and gives the address they are served at. */
	public String upload(byte[] bytes) {
		String name = nextId() + ".jpeg";
		uploads.put(name, bytes);
		return "upload/" + name;
	}

	/** The port of the last server started: the app reads its server settings once (static URL constants), so a later server takes the same port. */
	private static int lastPort;

	/** Starts on a free loopback port (the last one, if any) and points the app's server settings at it. */
	public static ShopServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", lastPort), 0);
		lastPort = server.getAddress().getPort();
		ShopServer shop = new ShopServer(new File("stubs/server/shop-data.json"), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		shop.server = server;
		server.createContext("/", shop::serve);
		server.start();
		System.setProperty("shop.secure.base.url", shop.baseUrl);
		System.setProperty("shop.base.url", shop.baseUrl);
		System.setProperty("shop.express.query.url", shop.baseUrl + "express/query");
		System.setProperty("map.base.url", shop.baseUrl);
		return shop;
	}

	public void stop() {
		server.stop(0);
	}

	/** Server time as the app reads it: milliseconds. */
	public static long now() {
		return System.currentTimeMillis();
	}

	public static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)) + ".0";
	}

	/** Time as yyyy-MM-dd HH:mm:ss. */
	public static String plainTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	public static JSONObject result(Object result) {
		JSONObject answer = new JSONObject();
		answer.put("result", result);
		return answer;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Call call = new Call();
		java.net.URI uri = exchange.getRequestURI();
		// a base URL joined to "/app/..." gives "//app/...", which reads as an authority; it is part of the path here
		String path = uri.getScheme() == null && uri.getAuthority() != null ? uri.getAuthority() + uri.getPath() : uri.getPath();
		call.path = path.replaceAll("^/+", "");
		parse(exchange.getRequestURI().getRawQuery(), call.params);
		byte[] body = readAll(exchange);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), call.params);
		} else if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), call);
		}
		String sessionId = null;
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && "JSESSIONID".equals(pair[0]) && sessions.containsKey(pair[1])) {
					sessionId = pair[1];
				}
			}
		}
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, new Session());
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
		}
		call.session = sessions.get(sessionId);
		call.shop = this;
		byte[] answer;
		int status = 200;
		try {
			if (call.path.startsWith("img/")) {
				answer = image(call.path.substring(4).replace(".png", ""));
				exchange.getResponseHeaders().add("Content-Type", "image/png");
			} else if (call.path.startsWith("upload/") && uploads.containsKey(call.path.substring(7))) {
				answer = uploads.get(call.path.substring(7));
				exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
			} else {
				Handler handler = routes.get(call.path);
				if (handler == null) {
					status = 404;
					answer = ("no such page: " + call.path).getBytes(StandardCharsets.UTF_8);
				} else {
					Object out = handler.handle(call);
					if (out instanceof BufferedImage) {
						ByteArrayOutputStream png = new ByteArrayOutputStream();
						ImageIO.write((BufferedImage) out, "png", png);
						answer = png.toByteArray();
						exchange.getResponseHeaders().add("Content-Type", "image/png");
					} else {
						answer = (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(StandardCharsets.UTF_8);
						exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
					}
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** A solid square in the colour the name gives (RRGGBB), for every image the catalogue names. */
	private static byte[] image(String colour) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(colour.matches("[0-9a-fA-F]{6}") ? colour : "888888", 16);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] readAll(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8").trim(), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	/** Text parts become parameters, file parts go to call.files. */
	private static void parseMultipart(byte[] body, String boundary, Call call) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				call.files.add(value.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name.find()) {
				call.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
