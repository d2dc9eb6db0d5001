// Part of the shop server stand-in: the indoor map server (RMHttpUrl's calls: floor map files, place search, routes).
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One building (build id ""), its floors the plain map files stubs/server/maps/FLOOR.map in the readmap stand-in's
 * format. Places are the named features of a floor, at the mean of their ring's vertices (map units). A route is
 * straight: on one floor from start to end; between floors from the start to the lift (the feature named "电梯" on
 * both floors with the shortest way), a type-2 point there naming the floor it goes to, then from the lift on the end
 * floor to the end.
 */
public class MapRoutes {
	static final String LIFT = "电梯";

	/** A named feature of a floor. */
	static class Place {
		int no;
		String name;
		String floor;
		double x, y;
		double minX, minY, maxX, maxY;

		boolean contains(double px, double py) {
			return px >= minX && px <= maxX && py >= minY && py <= maxY;
		}
	}

	static void register(final ShopServer shop) throws IOException {
		final Map<String, String> files = new TreeMap<String, String>();
		final Map<String, List<Place>> places = new LinkedHashMap<String, List<Place>>();
		File[] maps = new File("stubs/server/maps").listFiles();
		for (File file : maps == null ? new File[0] : maps) {
			if (file.getName().endsWith(".map")) {
				String floor = file.getName().substring(0, file.getName().length() - 4);
				files.put(floor, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}
		for (String floor : files.keySet()) {
			places.put(floor, parse(floor, files.get(floor)));
		}

		shop.routes.put("map/download", call -> {
			String text = files.get(call.param("floor"));
			if (text == null) {
				throw new IllegalArgumentException("no map of floor " + call.param("floor"));
			}
			return text;
		});

		// keywords: part of a name (all places when empty); floor: one floor (every floor when not sent)
		shop.routes.put("map/poi/search", call -> {
			String keywords = call.param("keywords").trim().toLowerCase();
			JSONArray found = new JSONArray();
			for (List<Place> floor : places.values()) {
				for (Place place : floor) {
					if ((call.param("floor").isEmpty() || call.param("floor").equals(place.floor)) && place.name.toLowerCase().contains(keywords)) {
						found.add(poi(place));
					}
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("error_code", 0);
			int size = call.param("pagesize").isEmpty() ? found.size() : Integer.parseInt(call.param("pagesize"));
			int from = call.param("pageindex").isEmpty() ? 0 : (Integer.parseInt(call.param("pageindex")) - 1) * size;
			if (from < found.size()) {
				answer.put("poilist", new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
			}
			return answer;
		});

		shop.routes.put("map/navigation", call -> {
			String startFloor = call.param("start_floor");
			String endFloor = call.param("end_floor");
			double sx = Double.parseDouble(call.param("start_x"));
			double sy = Double.parseDouble(call.param("start_y"));
			double ex = Double.parseDouble(call.param("end_x"));
			double ey = Double.parseDouble(call.param("end_y"));
			JSONObject answer = new JSONObject();
			if (!places.containsKey(startFloor) || !places.containsKey(endFloor)) {
				answer.put("error_code", 1);
				answer.put("error_msg", "楼层不存在");
				return answer;
			}
			JSONArray points = new JSONArray();
			points.add(point(sx, sy, startFloor, 0, nameAt(places.get(startFloor), sx, sy), startFloor));
			double distance;
			if (startFloor.equals(endFloor)) {
				distance = Math.hypot(ex - sx, ey - sy);
			} else {
				Place from = null;
				Place to = null;
				distance = Double.MAX_VALUE;
				for (Place a : places.get(startFloor)) {
					for (Place b : places.get(endFloor)) {
						double way = Math.hypot(a.x - sx, a.y - sy) + Math.hypot(ex - b.x, ey - b.y);
						if (LIFT.equals(a.name) && LIFT.equals(b.name) && way < distance) {
							from = a;
							to = b;
							distance = way;
						}
					}
				}
				if (from == null) {
					answer.put("error_code", 2);
					answer.put("error_msg", "没有到达该楼层的电梯");
					return answer;
				}
				points.add(point(from.x, from.y, startFloor, 0, from.name, startFloor));
				points.add(point(from.x, from.y, startFloor, 2, from.name, endFloor));
				points.add(point(to.x, to.y, endFloor, 0, to.name, endFloor));
			}
			points.add(point(ex, ey, endFloor, 0, nameAt(places.get(endFloor), ex, ey), endFloor));
			answer.put("error_code", 0);
			answer.put("distance", (int) Math.round(distance));
			answer.put("pointlist", points);
			return answer;
		});
	}

	static JSONObject poi(Place place) {
		JSONObject poi = new JSONObject();
		poi.put("poiNo", place.no);
		poi.put("name", place.name);
		poi.put("floor", place.floor);
		poi.put("buildId", "");
		poi.put("x", place.x);
		poi.put("y", place.y);
		return poi;
	}

	static JSONObject point(double x, double y, String floor, int type, String name, String destFloor) {
		JSONObject point = new JSONObject();
		point.put("x", x);
		point.put("y", y);
		point.put("floor", floor);
		point.put("type", type);
		point.put("name", name);
		point.put("destFloor", destFloor);
		return point;
	}

	/** The name of the smallest place the point lies in, "" when none. */
	static String nameAt(List<Place> floor, double x, double y) {
		Place hit = null;
		for (Place place : floor) {
			if (place.contains(x, y) && (hit == null || (place.maxX - place.minX) * (place.maxY - place.minY) < (hit.maxX - hit.minX) * (hit.maxY - hit.minY))) {
				hit = place;
			}
		}
		return hit == null ? "" : hit.name;
	}

	/** The named features of a map file (format: the readmap stand-in's). */
	static List<Place> parse(String floor, String text) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\r?\n")) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				lines.add(line);
			}
		}
		// numbers up to the feature lines: angle, envelope, points; then one feature a line
		List<Integer> numbers = new ArrayList<Integer>();
		int line = 0;
		int pointCount = -1;
		while (pointCount < 0 || numbers.size() < 6 + 2 * pointCount + 1) {
			for (String word : lines.get(line++).trim().split("\\s+")) {
				numbers.add(Integer.parseInt(word));
			}
			if (pointCount < 0 && numbers.size() > 5) {
				pointCount = numbers.get(5);
			}
		}
		int featureCount = numbers.get(6 + 2 * pointCount);
		List<Place> places = new ArrayList<Place>();
		for (int i = 0; i < featureCount; i++) {
			String[] words = lines.get(line++).trim().split("\\s+", -1);
			int n = Integer.parseInt(words[1]);
			String name = words.length > n + 4 ? lines.get(line - 1).trim().split("\\s+", n + 5)[n + 4].trim() : "";
			if (name.isEmpty()) {
				continue;
			}
			Place place = new Place();
			place.no = Integer.parseInt(words[0]);
			place.name = name;
			place.floor = floor;
			place.minX = place.minY = Double.MAX_VALUE;
			place.maxX = place.maxY = -Double.MAX_VALUE;
			// the ring is closed: its last index repeats the first
			for (int k = 2; k < 2 + n - 1; k++) {
				int index = Integer.parseInt(words[k]);
				double x = numbers.get(6 + 2 * index) / 1000.0;
				double y = numbers.get(7 + 2 * index) / 1000.0;
				place.x += x / (n - 1);
				place.y += y / (n - 1);
				place.minX = Math.min(place.minX, x);
				place.minY = Math.min(place.minY, y);
				place.maxX = Math.max(place.maxX, x);
				place.maxY = Math.max(place.maxY, y);
			}
			place.x = Math.round(place.x * 1000) / 1000.0;
			place.y = Math.round(place.y * 1000) / 1000.0;
			places.add(place);
		}
		return places;
	}
}
