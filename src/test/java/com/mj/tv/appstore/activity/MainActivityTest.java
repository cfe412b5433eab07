/*
 * Drives the store's MainActivity under Robolectric, using the intent extras a launcher passes,
 * against the shared OttServer. The store does its work on worker threads and reports back through
 * its handler. The tests wait by idling the main looper until it starts the next screen, or they
 * post handler messages 100 and 4 themselves to test how a reply is handled. PrefsStorage persists
 * across starts within a test, so "agree" and the values written at start decide what a later
 * start shows.
 */
package com.mj.tv.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.db.android.api.ApiConfig;
import com.mj.sdk.config.IntentKey;
import com.mj.sdk.stub.OttServer;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.prefs.PrefsStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		OttServer.shared();
		// The device id the store signs in with; the u_code check looks up the server's user
		// record under this same id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "store-test-device");
	}

	private MainActivity start(String channelType, String apkType) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("channelType", channelType)
				.putExtra("apkType", apkType).putExtra("isFree", false).putExtra("packageName", "pkg")
				.putExtra("dalsaria_ad_appkey", "k").putExtra("dalsaria_ad_appsecret", "s")
				.putExtra("dalsaria_update_appkey", "u");
		// setup() runs the activity through create, start and resume, so the consent dialog or the
		// sign-in has already begun when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The screen the store opens, waiting for its worker threads; null when none opens. */
	private static Intent next(MainActivity activity, long millis) throws InterruptedException {
		// Polls every 20 ms until the deadline, idling the main looper on each pass so results
		// posted from worker threads get handled before it checks for a started activity. It
		// returns the first intent it finds and returns null once the time runs out.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling after the click lets posted work, such as toasts and new dialogs, run before the
		// asserts read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFirstStartAsksForConsentALaterOneSkipsIt() throws Exception {
		MainActivity activity = start("HuanW", "xxyy_tbfd");
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());

		// Confirming without ticking the box only shows a toast; the dialog stays open and "agree"
		// stays unset.
		click(consent, R.id.btn_confirm);
		assertEquals("请勾选同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
		assertTrue(consent.isShowing());
		assertNull(PrefsStorage.get(activity, "agree"));

		// Both links open a second dialog that shows its text in the same TextView id, so the
		// latest dialog is read after each click.
		click(consent, R.id.tv_privacy_policy);
		assertEquals(app.getString(R.string.privacy_policy_text),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_prolicy_text)).getText().toString());
		click(consent, R.id.tv_user_agreement);
		assertEquals(app.getString(R.string.user_agreement_text),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_prolicy_text)).getText().toString());

		((CheckBox) consent.findViewById(R.id.cb_agree)).setChecked(true);
		// With the box ticked, confirm closes the dialog, stores agree as TRUE and lets the start
		// go on to ActivityActivity.
		click(consent, R.id.btn_confirm);
		assertFalse(consent.isShowing());
		assertEquals(Boolean.TRUE, PrefsStorage.get(activity, "agree"));
		assertEquals(ActivityActivity.class.getName(), screen(next(activity, 10000)));

		// Once agree is stored, a second start shows no new dialog, so the latest dialog is still
		// the same object.
		Dialog last = ShadowDialog.getLatestDialog();
		MainActivity later = start("HuanW", "xxyy_tbfd");
		assertSame(last, ShadowDialog.getLatestDialog());
		assertEquals(ActivityActivity.class.getName(), screen(next(later, 10000)));
	}

	@Test
	public void theStartSignsInRunsTheAdWhereSwitchedOnAndOpensTheHomeOnce() throws Exception {
		// Stored beforehand so no consent dialog holds the start back.
		PrefsStorage.put(app, "agree", true);
		// ApiConfig.channel is static and keeps its value between starts, so it is cleared to show
		// that only the DalsaRia start sets it and the HuanW start leaves it null.
		ApiConfig.channel = null;
		MainActivity activity = start("DalsaRia", "xxyy_tbfd");
		assertEquals("DalsaRia", PrefsStorage.get(app, "channel_type"));
		assertEquals("xxyy_tbfd", PrefsStorage.get(app, "apk_type"));
		assertEquals(Boolean.FALSE, PrefsStorage.get(app, "isFree"));
		assertEquals("pkg", PrefsStorage.get(app, "packageName"));
		// The pattern expects an "Android_" prefix, then four more '#'-separated fields, the
		// fourth of which is "1.0".
		assertTrue(((String) PrefsStorage.get(app, "DEVICEMESSAGE")).matches("Android_[^#]*#[^#]*#[^#]*#1\\.0#.*"));

		Intent home = next(activity, 10000);
		assertEquals("DalsaRia", ApiConfig.channel);
		assertEquals(ActivityActivity.class.getName(), screen(home));
		assertEquals("u", home.getStringExtra("dalsaria_update_appkey"));
		// u_code comes from the server's user record, and days is 0 because this test sets no
		// pEndTime for that user.
		assertEquals(OttServer.shared().user("store-test-device").getString("uCode"), PrefsStorage.get(app, "u_code"));
		assertEquals(0, PrefsStorage.get(app, "days"));
		// The store finishes itself after opening the home, and no second screen follows within a
		// second, so the home opens only once.
		assertTrue(activity.isFinishing());
		assertNull(next(activity, 1000));

		ApiConfig.channel = null;
		assertEquals(ActivityActivity.class.getName(), screen(next(start("HuanW", "xxyy_tbfd"), 10000)));
		assertNull(ApiConfig.channel);
	}

	@Test
	public void showResultWithoutTheKeyStopsAnEmptyReplyGoesOn() throws Exception {
		MainActivity activity = start("HuanW", "xxyy_tbfd");
		// A reply of "{}" has no showResult key, so the store opens nothing and hides the loading
		// view; an empty reply is passed over and the start goes on.
		activity.handler.obtainMessage(100, "{}").sendToTarget();
		assertNull(next(activity, 1000));
		assertEquals(View.GONE, activity.findViewById(R.id.tv_main_loading).getVisibility());

		activity.handler.obtainMessage(100, "").sendToTarget();
		assertEquals(ActivityActivity.class.getName(), screen(next(activity, 10000)));
	}

	@Test
	public void daysAreCountedToPEndTime() throws Exception {
		MainActivity activity = start("HuanW", "xxyy_tbfd");
		// Midnight of the day ten days from now; the store is expected to count this as 10 days,
		// and an unparseable date such as "soon" as 0.
		String in10Days = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date(System.currentTimeMillis() + 10 * 86400000L));
		activity.handler.obtainMessage(4, "{\"pEndTime\":\"" + in10Days + "\",\"uCode\":\"U7\"}").sendToTarget();
		assertEquals(ActivityActivity.class.getName(), screen(next(activity, 1000)));
		assertEquals(10, PrefsStorage.get(app, "days"));
		assertEquals("U7", PrefsStorage.get(app, "u_code"));

		activity.handler.obtainMessage(4, "{\"pEndTime\":\"soon\",\"uCode\":\"U8\"}").sendToTarget();
		next(activity, 1000);
		assertEquals(0, PrefsStorage.get(app, "days"));
	}

	@Test
	public void theHomeScreenFollowsTheApkType() throws Exception {
		MainActivity swAs = start("HuanW", "xx_sw_as");
		// An empty reply to message 4 still opens a home; for xx_sw_as that is Home_V5_Activity.
		swAs.handler.obtainMessage(4, "").sendToTarget();
		assertEquals(Home_V5_Activity.class.getName(), screen(next(swAs, 1000)));

		String[][] homes = {{"xxyy_tbfd", HomeActivity.class.getName()}, {"xx_tb_yy", Home_V2_Activity.class.getName()},
				{"xx_tb_3in1", Home_V3_Activity.class.getName()}};
		for (String[] home : homes) {
			MainActivity activity = start("HuanW", home[0]);
			// This result code makes the store open the home synchronously, so the started intent
			// is read at once without polling.
			activity.onActivityResult(IntentKey.APPOPS_REQUEST, 0, null);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(home[1], screen(intent));
			assertEquals("u", intent.getStringExtra("dalsaria_update_appkey"));
		}
	}
}
