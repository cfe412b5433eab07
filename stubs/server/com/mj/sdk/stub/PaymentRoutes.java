/*
 * Part of the OTT server stand-in (OttServer): the payment endpoints that com.mj.sdk.api.PaymentApi calls. The
 * price list is the data's "product" entry (SJDsdkManager.product). An order is made from the data's price list for
 * the session's user; it stays unpaid unless a test's own call (setPaid) marks it paid. An MJ_ order's QR code is a
 * PNG (zxing) of its pay address, which nothing here serves: a phone's payment would go there.
 */
package com.mj.sdk.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaymentRoutes {

	private final OttServer server;
	private final JSONObject data;
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>(); // orderId -> order

	PaymentRoutes(OttServer server, JSONObject data) {
		this.server = server;
		this.data = data;
		server.route("pay/order", this::order);
		server.route("pay/qrcode", this::qrCode);
		server.route("pay/qr", (a, ex) -> qrImage(a));
		server.route("pay/result", this::result);
		server.route("logs/payLogs", this::payLog);
	}

	/** Only tests call this: the order is paid. */
	public void setPaid(String orderId) {
		synchronized (data) {
			orders.get(orderId).put("paid", true);
		}
	}

	/** The orders of the user with this uCode, oldest first. */
	public List<JSONObject> orders(String uCode) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (data) {
			for (JSONObject o : orders.values()) {
				if (uCode.equals(o.getString("uCode"))) {
					list.add(o);
				}
			}
		}
		return list;
	}

	/**
	 * /pay/order/{id}/{apkType}/{channelType} [orderFrom, entityId, privilege, Cookie]: without a session the reply
	 * carries "unlogined"; an item missing from the price list or an unknown privilege gives a code other than "0000".
	 */
	private JSONObject order(String[] a, HttpExchange ex) {
		JSONObject user;
		try {
			user = server.session(ex);
		} catch (OttServer.Refusal r) {
			return reply("unlogined", "true");
		}
		JSONObject item = a.length < 3 ? null : item(a[0], a[1], a[2]);
		if (item == null) {
			return reply("code", "1001", "msg", "no such product");
		}
		String price = item.getString("price");
		String privilege = ex.getRequestHeaders().getFirst("privilege");
		if (privilege != null && !"0".equals(privilege)) {
			JSONObject prices = data.getJSONObject("privileges").getJSONObject(privilege);
			if (prices == null) {
				return reply("code", "1002", "msg", "no such privilege");
			}
			price = prices.containsKey(a[0]) ? prices.getString(a[0]) : price;
		}
		String orderId = String.valueOf(orders.size() + 1);
		String base = "http://127.0.0.1:" + server.port() + "/ott/";
		JSONObject o = reply("code", "0000", "orderId", orderId, "orderCode", a[1] + "-" + System.currentTimeMillis()
				+ "-" + orderId, "orderPrice", price, "productId", a[0], "channelType", a[2], "uCode",
				user.getString("uCode"), "paid", false);
		String from = ex.getRequestHeaders().getFirst("orderFrom");
		if (from != null) {
			o.put("logsID", "L" + orderId);
			o.put("orderFrom", from);
			o.put("entityId", ex.getRequestHeaders().getFirst("entityId"));
		}
		if ("ShaFa".equals(a[2])) {
			o.put("shafa_notify_url", base + "pay/notify/shafa/" + orderId);
		} else if ("WangSu".equals(a[2])) {
			o.put("ws_notify_url", base + "pay/notify/wangsu/" + orderId);
		} else if ("XiaoMi".equals(a[2])) {
			o.put("appId", data.getJSONObject("payment").getString("xiaomiAppId"));
		}
		orders.put(orderId, o);
		return o;
	}

	/** The item with this id in the price list that the data gives for the apk and channel. */
	private JSONObject item(String id, String apkType, String channelType) {
		JSONObject product = data.getJSONObject("product");
		product = product.containsKey(apkType) ? product.getJSONObject(apkType) : product.getJSONObject("*");
		product = product.containsKey(channelType) ? product.getJSONObject(channelType) : product.getJSONObject("*");
		JSONArray list = product.getJSONArray("result");
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.getJSONObject(i).getString("id"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** /pay/qrcode/{orderId}/... [Cookie]: the address of the QR code that pays this order of the session's user. */
	private JSONObject qrCode(String[] a, HttpExchange ex) {
		JSONObject o = own(a.length == 0 ? null : a[0], ex);
		return o == null ? null : reply("orderId", a[0], "oneqr_code_url", "http://127.0.0.1:" + server.port()
				+ "/ott/pay/qr/" + o.getString("orderCode") + ".png");
	}

	/** /pay/qr/{orderCode}.png: a PNG of the QR code of the order's pay address. */
	private byte[] qrImage(String[] a) throws IOException {
		for (JSONObject o : orders.values()) {
			if (a.length > 0 && a[0].equals(o.getString("orderCode") + ".png")) {
				String address = "http://127.0.0.1:" + server.port() + "/ott/pay/mj/" + o.getString("orderCode")
						+ "?price=" + o.getString("orderPrice");
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				try {
					MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, 240, 240),
							"PNG", png);
				} catch (WriterException e) {
					throw new IOException(e);
				}
				return png.toByteArray();
			}
		}
		return null;
	}

	/** /pay/result/{id,id,...} [Cookie]: result 1 once one of the session user's orders is paid, else 0; counts the polls. */
	private JSONObject result(String[] a, HttpExchange ex) {
		server.session(ex);
		int result = 0;
		for (String id : a.length == 0 ? new String[0] : a[0].split(",")) {
			JSONObject o = own(id, ex);
			if (o != null) {
				o.put("polls", o.getIntValue("polls") + 1);
				result = o.getBooleanValue("paid") ? 1 : result;
			}
		}
		return reply("result", result);
	}

	/** /logs/payLogs/{logsID} [channelType, apkType, status, Cookie]: records the pay log on its order. */
	private JSONObject payLog(String[] a, HttpExchange ex) {
		server.session(ex);
		for (JSONObject o : orders.values()) {
			if (a.length > 0 && a[0].equals(o.getString("logsID"))) {
				o.put("payLog", ex.getRequestHeaders().getFirst("status"));
				return reply("code", "0000", "logsID", a[0]);
			}
		}
		return null;
	}

	private JSONObject own(String orderId, HttpExchange ex) {
		JSONObject o = orders.get(orderId);
		return o != null && o.getString("uCode").equals(server.session(ex).getString("uCode")) ? o : null;
	}

	private static JSONObject reply(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}
}
