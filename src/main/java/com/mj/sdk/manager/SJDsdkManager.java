/*
 * Wraps each server call as a static method. Each method appends path segments to a base URL from
 * Constans, posts through HttpClientUtils with a charset and an optional map, and returns the
 * response text. Most maps carry the session id under "Cookie" plus any extra fields; some calls
 * pass null instead. Any exception is printed and swallowed, so a null result means the call
 * failed or returned nothing, and callers must check for it.
 */
package com.mj.sdk.manager;

import android.text.TextUtils;

import com.mj.sdk.utils.Constans;
import com.mj.sdk.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

public class SJDsdkManager {

	/**
	 * Posts to the base URL itself and returns true only for a non-empty response, so it works as
	 * a reachability check. An empty reply or any exception gives false.
	 */
	public static boolean httpResult() {
		boolean success = false;
		try {
			String json = HttpClientUtils.post(
					Constans.DOAMON,
					"UTF-8", null);
			if (!TextUtils.isEmpty(json)) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public static String StatSdkKey(String macaddress, String apkType) {
		String json = null;
		try {
			// The MAC address and APK type become path segments exactly as given, and no session
			// map is sent.
			json = HttpClientUtils.post(Constans.STAT_SDK_KEY
					+ "/" + macaddress + "/" + apkType, "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String auth(String mac, String channelType, String apkType) {
		String json = null;
		try {
			// Sent without a map. The three arguments form the path in the order mac, channel
			// type, APK type.
			json = HttpClientUtils.post(Constans.AUTHORITY
					+ "/" + mac + "/" + channelType
					+ "/" + apkType, "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String config(String categoryId, String apkType,
			String channelType, String jsessionIdStr) {
		String json = null;
		try {
			// Channel type goes in the map rather than the path, unlike auth, where it is a path
			// segment.
			Map<String, String> map = new HashMap<String, String>();
			map.put("channelType", channelType);
			map.put("Cookie", jsessionIdStr);
			json = HttpClientUtils.post(Constans.CONFIG + "/" + categoryId
					+ "/" + apkType, "UTF-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String topics(String id, String apkType,
			String channelType, String jsessionIdStr) {
		String json = null;
		try {
			// Only the id is in the path; APK type and channel type travel in the map alongside
			// the session.
			Map<String, String> map = new HashMap<String, String>();
			map.put("apkType", apkType);
			map.put("channelType", channelType);
			map.put("Cookie", jsessionIdStr);
			json = HttpClientUtils
					.post(Constans.TOPICS
							+ "/" + id, "UTF-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String ztgroup(String ztgroup, String apkType,
			String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			json = HttpClientUtils.post(Constans.ZTGROUP
					+ "/" + ztgroup + "/" + apkType, "UTF-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String course(String ztid, String pageNo,
			String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			// pageNo is a string page number placed straight into the path, such as the "1" held
			// in Constans.ZT_INFO_PAGE_NO.
			json = HttpClientUtils.post(Constans.COURSE
					+ "/" + ztid + "/" + pageNo, "UTF-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String product(String id, String platform) {
		String json = null;
		try {
			// Sent with no map, so no session id accompanies the product request.
			json = HttpClientUtils.post(Constans.PRODUCT
					+ "/" + id + "/" + platform, "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String exam(String id, String pageNo) {
		String json = null;
		try {
			// EXAM already ends in /exam/page, so the path reads as the id followed by the page
			// number.
			json = HttpClientUtils.post(Constans.EXAM
					+ "/" + id + "/" + pageNo, "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String isPlay(String video, String apkType, String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			// VIDOE is the /user/video endpoint, distinct from the VIDEO endpoint that video()
			// uses. This call adds the APK type after the video id.
			json = HttpClientUtils.post(Constans.VIDOE
					+ "/" + video + "/" + apkType, "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String findVideoUrl(String id, String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			// Uses the same VIDOE endpoint as isPlay but with only the id segment, so the two
			// calls differ just by the trailing APK type.
			json = HttpClientUtils.post(Constans.VIDOE
					+ "/" + id, "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String video(String id) {
		String json = null;
		try {
			// Uses VIDEO, the plain /video endpoint, with no session map.
			json = HttpClientUtils.post(Constans.VIDEO
					+ "/" + id, "utf-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String user(String apkType, String channelType, String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			json = HttpClientUtils.post(Constans.USER
					+ "/" + apkType + "/" + channelType, "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String findAd(String channelType, String apkType, String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			// The path is the findAd segment followed by channel type, then APK type.
			json = HttpClientUtils.post(Constans.ACTIVITY
					+ "/findAd/" + channelType + "/" + apkType, "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String editLogs(String channelType, String apkType,
			String play_video_length, String play_video_type, String pageName,
			String entityId, String jsessionIdStr) {
		String json = null;
		try {
			// All log fields go in the map and the path is fixed. A null argument is put into the
			// map as a null value.
			Map<String, String> map = new HashMap<String, String>();
			map.put("channelType", channelType);
			map.put("apkType", apkType);
			map.put("play_video_length", play_video_length);
			map.put("play_video_type", play_video_type);
			map.put("pageName", pageName);
			map.put("entityId", entityId);
			map.put("Cookie", jsessionIdStr);
			json = HttpClientUtils.post(Constans.LOGS
					+ "/editLogs", "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String findDBAD(String channelType, String apkType, String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			json = HttpClientUtils.post(Constans.DBAD
					+ "/" + channelType + "/" + apkType, "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String findPointCard(String card, String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cookie", jsessionIdStr);
			// The card number is the only path segment; the map holds just the session.
			json = HttpClientUtils.post(Constans.ACTIVITY
					+ "/findPointCard/" + card, "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String updatePointCardListByCard(String card, String phoneNum, String jsessionIdStr) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The phone number is added only when non-empty, so a missing number sends no phoneNum
			// field at all.
			if (!TextUtils.isEmpty(phoneNum)) {
				map.put("phoneNum", phoneNum);
			}
			map.put("Cookie", jsessionIdStr);
			json = HttpClientUtils.post(Constans.ACTIVITY
					+ "/updatePointCard/" + card, "utf-8", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
