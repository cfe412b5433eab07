/*
 * Each call fills a header map, appends path segments to a Constans base address and posts through
 * the private post helper. The session string goes as the Cookie header of every call.
 */
package com.mj.sdk.api;

import com.mj.sdk.manager.SJDsdkManager;
import com.mj.sdk.utils.Constans;
import com.mj.sdk.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The OTT server's payment calls. Each returns the raw reply, or null when the call fails. The price list is the
 * server's product list (SJDsdkManager.product).
 */
public class PaymentApi {

	public static String getPriceList(String apkType, String channelType) {
		return SJDsdkManager.product(apkType, channelType);
	}

	/**
	 * The POST has no body: the order fields travel as request headers, and id, apkType and
	 * channelType as path segments. HttpClientUtils skips any header whose value is null.
	 */
	public static String createOrder(String id, String apkType, String channelType, String orderFrom,
			String entityId, String privilege, String jsessionIdStr, String orderType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderFrom", orderFrom);
		map.put("entityId", entityId);
		map.put("privilege", privilege);
		map.put("orderType", orderType);
		map.put("Cookie", jsessionIdStr);
		return post(Constans.ORDER + "/" + id + "/" + apkType + "/" + channelType, map);
	}

	public static String getOrderQrCode(String orderId, String apkType, String channelType,
			String jsessionIdStr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Cookie", jsessionIdStr);
		return post(Constans.ORDER_QRCODE + "/" + orderId + "/" + apkType + "/" + channelType, map);
	}

	public static String pollPayResult(String orderIds, String jsessionIdStr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Cookie", jsessionIdStr);
		return post(Constans.PAY_RESULT + "/" + orderIds, map);
	}

	public static String reportPayLog(String logsId, String channelType, String apkType,
			String status, String jsessionIdStr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelType", channelType);
		map.put("apkType", apkType);
		map.put("status", status);
		map.put("Cookie", jsessionIdStr);
		return post(Constans.PAY_LOGS + "/" + logsId, map);
	}

	/**
	 * Any exception, including an IOException raised for a non-2xx status, is printed and turned
	 * into null. Callers therefore cannot tell a network failure from a server error.
	 */
	private static String post(String url, Map<String, String> headers) {
		try {
			return HttpClientUtils.post(url, "utf-8", headers);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
