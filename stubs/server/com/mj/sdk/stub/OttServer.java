/*
 * Stand-in for the OTT server that com.mj.sdk.manager.SJDsdkManager calls (Constans.DOAMON): a JDK HttpServer on
 * a free loopback port. Its data is ott-data.json beside this file (read from the classpath, kept in memory); every
 * answer is computed from that data, the sessions and the request. Sign-in is plain: any non-empty mac gets a
 * session. A new device signs up unpaid; paid content (/user/video) stays behind the user's pEndTime.
 */
package com.mj.sdk.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OttServer {

	/** Answers one request: args are the path segments after the route; null answers 404, bytes are a PNG. */
	public interface Handler {
		Object answer(String[] args, HttpExchange ex) throws IOException;
	}

	/** Thrown by a handler to answer with an HTTP error status (SJDsdkManager then returns null). */
	public static class Refusal extends RuntimeException {
		final int status;

		public Refusal(int status) {
			super("HTTP " + status);
			this.status = status;
		}
	}

	/** The format of every date the server reads and writes (pEndTime). */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static OttServer shared;

	private final JSONObject data;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // session id -> mac
	private final List<JSONObject> logs = new ArrayList<JSONObject>();
	/** The payment endpoints (PaymentRoutes). */
	public final PaymentRoutes payment;
	private HttpServer http;
	private int port;

	/** Starts once per JVM on 127.0.0.1 and points Constans.DOAMON (property "ott.server") at it. */
	public static synchronized OttServer shared() {
		if (shared == null) {
			try {
				shared = new OttServer();
				shared.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("ott.server", "http://127.0.0.1:" + shared.port + "/ott/");
		}
		return shared;
	}

	OttServer() throws IOException {
		InputStream in = OttServer.class.getResourceAsStream("ott-data.json");
		try {
			data = JSON.parseObject(in, JSONObject.class);
		} finally {
			in.close();
		}
		route("", (a, ex) -> a.length > 0 ? null : status());
		route("auth", (a, ex) -> auth(a));
		route("user/u", (a, ex) -> session(ex));
		route("user/video", this::isPlay);
		route("dbad", (a, ex) -> dbad(a));
		for (final String path : new String[] {"config", "topics", "topics/ztgroup", "topics/course", "product",
				"exam/page", "act/findAd"}) {
			route(path, (a, ex) -> lookup(path, a));
		}
		route("video", (a, ex) -> video(a, false));
		route("stat", (a, ex) -> record("stat", a.length < 2 ? null : entry("mac", a[0], "apkType", a[1])));
		route("logs/editLogs", (a, ex) -> record("editLogs", headers(ex, "channelType", "apkType",
				"play_video_length", "play_video_type", "pageName", "entityId")));
		route("act/findPointCard", (a, ex) -> {
			session(ex);
			return a.length == 0 ? null : data.getJSONObject("pointCards").getJSONObject(a[0]);
		});
		route("act/updatePointCard", this::redeem);
		payment = new PaymentRoutes(this, data);
	}

	/** Adds an endpoint: path is the route under /ott/ without slashes around it, e.g. "pay/order". */
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public int port() {
		return port;
	}

	/** (Re)starts on the same port: tests take the server down with stop() to see replies without a server. */
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/ott/", this::serve);
		http.start();
		port = http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The mutable record of the device with this mac; an unknown device signs up with its time ending now. */
	public JSONObject user(String mac) {
		synchronized (data) {
			JSONObject users = data.getJSONObject("users");
			JSONObject user = users.getJSONObject(mac);
			if (user == null) {
				user = entry("uCode", String.valueOf(10001 + users.size()), "pEndTime", format(new Date()));
				users.put(mac, user);
			}
			return user;
		}
	}

	/** The record of the user whose session the Cookie header ("JSESSIONID=<id>") names; else 401. */
	public JSONObject session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String mac = null;
		if (cookie != null) {
			int at = cookie.indexOf("JSESSIONID=");
			mac = sessions.get(cookie.substring(at < 0 ? 0 : at + 11).split(";")[0].trim());
		}
		if (mac == null) {
			throw new Refusal(401);
		}
		return user(mac);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(4).replaceAll("/+", "/").replaceAll("^/|/$", "");
		String[] segs = path.isEmpty() ? new String[0] : path.split("/");
		int status = 200;
		Object reply = null;
		try {
			synchronized (data) {
				for (int i = segs.length; i >= 0; i--) {
					Handler h = routes.get(String.join("/", Arrays.copyOf(segs, i)));
					if (h != null) {
						reply = h.answer(Arrays.copyOfRange(segs, i, segs.length), ex);
						break;
					}
				}
			}
			if (reply == null) {
				status = 404;
			}
		} catch (Refusal r) {
			status = r.status;
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
		}
		byte[] body = status != 200 ? new byte[0] : reply instanceof byte[] ? (byte[]) reply : (reply instanceof String
				? (String) reply : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JSONObject status() {
		return entry("name", data.getString("name"), "users", data.getJSONObject("users").size(),
				"sessions", sessions.size(), "time", format(new Date()));
	}

	/** /auth/{mac}/{channelType}/{apkType}: any non-empty mac gets a session. */
	private JSONObject auth(String[] a) {
		if (a.length < 3) {
			throw new Refusal(401);
		}
		JSONObject user = user(a[0]);
		user.put("channelType", a[1]);
		user.put("apkType", a[2]);
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, a[0]);
		return entry("code", "0000", "uCode", user.getString("uCode"), "JSESSIONID", id,
				"authority", "JSESSIONID=" + id);
	}

	/** /user/video/{video}/{apkType} (isPlay) and /user/video/{id} (findVideoUrl): the video only while paid. */
	private JSONObject isPlay(String[] a, HttpExchange ex) {
		JSONObject user = session(ex);
		boolean paid = endTime(user).after(new Date());
		JSONObject reply = entry("isPlay", String.valueOf(paid), "pEndTime", user.getString("pEndTime"));
		if (paid && a.length > 0) {
			reply.put("video", video(a, true));
		}
		return reply;
	}

	private JSONObject video(String[] a, boolean withUrl) {
		JSONObject video = a.length == 0 ? null : data.getJSONObject("video").getJSONObject(a[0]);
		if (video == null || withUrl) {
			return video;
		}
		JSONObject open = new JSONObject(new HashMap<String, Object>(video));
		open.remove("url");
		return open;
	}

	/** /dbad/{channelType}/{apkType}: whether the start-up ad shows for this channel and apk. */
	private JSONObject dbad(String[] a) {
		JSONArray apks = a.length < 2 ? null : data.getJSONObject("dbad").getJSONArray(a[0]);
		return entry("showResult", String.valueOf(apks != null && apks.contains(a[1])));
	}

	/** What the data holds under the route, one level per path argument; "*" stands for any argument. */
	private Object lookup(String path, String[] args) {
		Object node = data.get(path);
		for (String arg : args) {
			if (!(node instanceof JSONObject)) {
				return null;
			}
			JSONObject o = (JSONObject) node;
			node = o.containsKey(arg) ? o.get(arg) : o.get("*");
		}
		return node;
	}

	private JSONObject record(String kind, JSONObject entry) {
		if (entry == null) {
			return null;
		}
		entry.put("kind", kind);
		entry.put("time", format(new Date()));
		logs.add(entry);
		int count = 0;
		for (JSONObject e : logs) {
			count += kind.equals(e.get("kind")) ? 1 : 0;
		}
		entry.put("count", count);
		return entry;
	}

	/** /act/updatePointCard/{card}: an unused card adds its days to the session user's time (from now if over). */
	private JSONObject redeem(String[] a, HttpExchange ex) {
		JSONObject user = session(ex);
		JSONObject card = a.length == 0 ? null : data.getJSONObject("pointCards").getJSONObject(a[0]);
		if (card == null) {
			return null;
		}
		if (card.getBooleanValue("used")) {
			throw new Refusal(409);
		}
		Date from = endTime(user);
		long start = Math.max(from.getTime(), System.currentTimeMillis());
		user.put("pEndTime", format(new Date(start + card.getIntValue("days") * 86400000L)));
		card.put("used", true);
		card.put("phoneNum", ex.getRequestHeaders().getFirst("phoneNum"));
		return user;
	}

	private static Date endTime(JSONObject user) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(user.getString("pEndTime"));
		} catch (ParseException | NullPointerException e) {
			return new Date(0);
		}
	}

	private static String format(Date d) {
		return new SimpleDateFormat(DATE_FORMAT).format(d);
	}

	private static JSONObject headers(HttpExchange ex, String... names) {
		JSONObject o = new JSONObject();
		for (String n : names) {
			o.put(n, ex.getRequestHeaders().getFirst(n));
		}
		return o;
	}

	private static JSONObject entry(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}
}
