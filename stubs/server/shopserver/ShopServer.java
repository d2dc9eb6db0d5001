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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ShopServer {
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** One request: its parameters (query and form body), and the caller's session. */
	public static class Call {
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public Session session;

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public static class Session {
		public JSONObject user;
		public final JSONArray cart = new JSONArray();
		public final Map<String, String> notices = new HashMap<String, String>();
	}

	public final JSONObject data;
	public final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	public final Map<String, Handler> routes = new HashMap<String, Handler>();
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
		StartRoutes.register(this);
	}

	/** Starts on a free loopback port and points the app's server settings at it. */
	public static ShopServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ShopServer shop = new ShopServer(new File("stubs/server/shop-data.json"), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		shop.server = server;
		server.createContext("/", shop::serve);
		server.start();
		System.setProperty("shop.secure.base.url", shop.baseUrl);
		System.setProperty("shop.base.url", shop.baseUrl);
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

	public static JSONObject result(Object result) {
		JSONObject answer = new JSONObject();
		answer.put("result", result);
		return answer;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Call call = new Call();
		call.path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
		parse(exchange.getRequestURI().getRawQuery(), call.params);
		byte[] body = readAll(exchange);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), call.params);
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
		byte[] answer;
		int status = 200;
		try {
			if (call.path.startsWith("img/")) {
				answer = image(call.path.substring(4).replace(".png", ""));
				exchange.getResponseHeaders().add("Content-Type", "image/png");
			} else {
				Handler handler = routes.get(call.path);
				if (handler == null) {
					status = 404;
					answer = ("no such page: " + call.path).getBytes(StandardCharsets.UTF_8);
				} else {
					Object out = handler.handle(call);
					answer = (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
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
}
