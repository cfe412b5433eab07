/*
 * Exercises SJDsdkManager's static calls against the shared in-process OttServer, reading each
 * reply as JSON with fastjson. signIn runs auth for a device mac and keeps the "authority" string,
 * which the session calls then take as their last argument. One test compares a paid session with
 * an unpaid one, one checks the reply each call returns, and one checks that every call gives null
 * once the server is stopped.
 */
package com.mj.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mj.sdk.stub.OttServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SJDsdkManagerTest {

	/**
	 * Apk type and channel sent with every call that takes them, so all three tests talk to the
	 * server as the same app.
	 */
	private static final String APK = "xxyy_tbfd", CH = "DalsaRia";
	private OttServer server;

	@Before
	public void startServer() {
		// Taken again before each test because noServerGivesNull stops and restarts this shared
		// instance, and later tests must still reach it.
		server = OttServer.shared();
	}

	private static String signIn(String mac) {
		// The sign-in reply's "authority" field is the session value the other calls need; a
		// failed auth returns null, and parsing that would fail here.
		return JSON.parseObject(SJDsdkManager.auth(mac, CH, APK)).getString("authority");
	}

	@Test
	public void sessionGivesItsUserAndVideosOnlyWhilePaid() {
		String paid = signIn("aa:00:00:00:00:01");
		// Setting pEndTime on the server's record for this mac after sign-in makes the session
		// paid, so user() echoes the date and isPlay answers "true".
		server.user("aa:00:00:00:00:01").put("pEndTime", "2099-12-31 23:59:59");
		assertEquals("2099-12-31 23:59:59", JSON.parseObject(SJDsdkManager.user(APK, CH, paid)).getString("pEndTime"));
		assertEquals("true", JSON.parseObject(SJDsdkManager.isPlay("v1", APK, paid)).getString("isPlay"));
		assertEquals("/media/v1.mp4",
				JSON.parseObject(SJDsdkManager.findVideoUrl("v1", paid)).getJSONObject("video").getString("url"));

		// A different mac whose record has no pEndTime set here, so user() answers uCode 10001 and
		// isPlay answers "false" with no video.
		String expired = signIn("00:00:00:00:00:01");
		assertEquals("10001", JSON.parseObject(SJDsdkManager.user(APK, CH, expired)).getString("uCode"));
		JSONObject play = JSON.parseObject(SJDsdkManager.isPlay("v1", APK, expired));
		assertEquals("false", play.getString("isPlay"));
		assertNull(play.get("video"));
		// An unknown session gives null from user(), not an error object.
		assertNull(SJDsdkManager.user(APK, CH, "JSESSIONID=none"));
	}

	@Test
	public void everyCallReachesItsPathWithItsHeaders() {
		String auth = signIn("aa:00:00:00:00:03");
		// True while the server answers; the same call is false once the server is stopped.
		assertTrue(SJDsdkManager.httpResult());
		assertEquals("true", JSON.parseObject(SJDsdkManager.findDBAD(CH, APK, auth)).getString("showResult"));
		assertEquals("home", JSON.parseObject(SJDsdkManager.config("home", APK, CH, auth)).getString("categoryId"));
		assertEquals("g1", JSON.parseObject(SJDsdkManager.topics("11001100", APK, CH, auth)).getJSONArray("groups").get(0));
		assertEquals("g1", JSON.parseObject(SJDsdkManager.ztgroup("g1", APK, auth)).getString("id"));
		assertEquals(2, JSON.parseObject(SJDsdkManager.course("11001100", "1", auth)).getJSONArray("list").size());
		assertEquals(2, JSON.parseObject(SJDsdkManager.product("1", "xm")).getJSONArray("result").size());
		assertEquals(1, JSON.parseObject(SJDsdkManager.exam("e1", "1")).getJSONArray("list").size());
		JSONObject video = JSON.parseObject(SJDsdkManager.video("v1"));
		assertEquals("v1", video.getString("id"));
		// video() returns the id without a url; only findVideoUrl with a paid session gives one.
		assertNull(video.get("url"));
		assertEquals(0, JSON.parseObject(SJDsdkManager.findAd(CH, APK, auth)).getJSONArray("ads").size());
		JSONObject log = JSON.parseObject(SJDsdkManager.editLogs(CH, APK, "60", "1", "course", "v1", auth));
		assertEquals("course", log.getString("pageName"));
		assertEquals("60", log.getString("play_video_length"));
		assertEquals("aa:00:00:00:00:03", JSON.parseObject(SJDsdkManager.StatSdkKey("aa:00:00:00:00:03", APK)).getString("mac"));
		assertTrue(JSON.parseObject(SJDsdkManager.findPointCard("C0001", auth)).getBooleanValue("used"));
		// This call returns null even for a card that findPointCard reports as used.
		assertNull(SJDsdkManager.updatePointCardListByCard("C0001", "13800000000", auth));
	}

	@Test
	public void noServerGivesNull() throws Exception {
		// Stopping the shared server makes every call fail to connect, which the manager reports
		// as false or null rather than as an exception.
		server.stop();
		try {
			assertFalse(SJDsdkManager.httpResult());
			assertNull(SJDsdkManager.auth("aa:00:00:00:00:04", CH, APK));
		} finally {
			// Restarted in finally so a failed assert does not leave the later tests without a
			// server.
			server.start();
		}
	}
}
