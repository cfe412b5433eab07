package com.mj.tv.xxyy_tbfd.activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mj.tv.appstore.activity.TopicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The permissions expected in the request, in this order, since the request is compared with
	 * assertArrayEquals.
	 */
	private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION"};
	/**
	 * The store's activity shares the simple name MainActivity, so it is matched by its full class
	 * name.
	 */
	private static final String STORE = com.mj.tv.appstore.activity.MainActivity.class.getName();

	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private Intent launchGranted(Intent intent) {
		// Granting before launch makes the activity skip the request and start its next screen
		// during setup.
		shadowOf(app).grantPermissions(PERMISSIONS);
		MainActivity activity = launch(intent);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void asksPermissionsThenStartsTheStoreWithTheConfigChannel() {
		MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
		ShadowActivity shadow = shadowOf(activity);
		// Only the permission request is started at first; no screen follows until the result
		// arrives.
		assertEquals(REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());
		assertEquals(100, shadow.getLastRequestedPermission().requestCode);
		assertArrayEquals(PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);

		activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
		Intent store = shadow.getNextStartedActivity();
		assertEquals(STORE, store.getComponent().getClassName());
		assertEquals("DalsaRia", store.getStringExtra("channelType"));
		assertEquals("xxyy_tbfd", store.getStringExtra("apkType"));
		assertFalse(store.getBooleanExtra("isFree", true));
		assertEquals(app.getPackageName(), store.getStringExtra("packageName"));
		// The ad and update keys the launcher forwards to the store unchanged.
		assertEquals("YOUR_AD_APP_KEY", store.getStringExtra("dalsaria_ad_appkey"));
		assertEquals("YOUR_AD_APP_SECRET", store.getStringExtra("dalsaria_ad_appsecret"));
		assertEquals("YOUR_UPDATE_APP_KEY", store.getStringExtra("dalsaria_update_appkey"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theApksChannelWinsOverTheConfig() {
		Bundle metaData = new Bundle();
		metaData.putString("UMENG_CHANNEL", "XiaoMi");
		// Meta-data put on the installed package's application info, where the launcher reads
		// UMENG_CHANNEL.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("XiaoMi", launchGranted(new Intent()).getStringExtra("channelType"));
	}

	@Test
	public void aTopicsLinkOpensTheTopicOnlyWithBothParameters() {
		// With both ztid and otherApkType present, the launcher opens TopicsActivity marked
		// extern, and it still passes the channel and apk type.
		Intent topic = launchGranted(new Intent(Intent.ACTION_VIEW, Uri.parse("mj://topics?ztid=z9&otherApkType=xx_sw")));
		assertEquals(TopicsActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("z9", topic.getStringExtra("start_activity_zt_id"));
		assertEquals("xx_sw", topic.getStringExtra("otherApkType"));
		assertTrue(topic.getBooleanExtra("extern", false));
		assertEquals("DalsaRia", topic.getStringExtra("channelType"));
		assertEquals("xxyy_tbfd", topic.getStringExtra("apkType"));
		assertFalse(topic.getBooleanExtra("isFree", true));

		// Without otherApkType, the same link falls back to the store.
		Intent store = launchGranted(new Intent(Intent.ACTION_VIEW, Uri.parse("mj://topics?ztid=z9")));
		assertEquals(STORE, store.getComponent().getClassName());
		assertEquals("YOUR_UPDATE_APP_KEY", store.getStringExtra("dalsaria_update_appkey"));
	}

	/**
	 * Sets the WRITE_SETTINGS app op for this app's uid; the launcher reads it after a denial to
	 * decide whether to go on.
	 */
	private void writeSettings(int mode) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				android.os.Process.myUid(), app.getPackageName(), mode);
	}

	@Test
	public void aDenialStartsOnlyWhenSettingsAreWritable() {
		MainActivity activity = launch(new Intent());
		assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		// With the op errored, a denial shows the toast and starts nothing.
		writeSettings(AppOpsManager.MODE_ERRORED);
		activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
		assertEquals("您取消了授权！！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With the op allowed, the same denial starts the store.
		writeSettings(AppOpsManager.MODE_ALLOWED);
		activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anInterruptedRequestCountsAsADenial() {
		MainActivity activity = launch(new Intent());
		writeSettings(AppOpsManager.MODE_ERRORED);
		// Empty arrays, as the system sends when a request is interrupted, are treated like a
		// denial.
		activity.onRequestPermissionsResult(100, new String[0], new int[0]);
		assertEquals("您取消了授权！！！", ShadowToast.getTextOfLatestToast());
	}
}
