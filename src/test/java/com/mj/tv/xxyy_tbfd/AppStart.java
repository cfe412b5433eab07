/*
 * Walks the app from its launcher through every screen it starts, under Robolectric with native
 * graphics at a 960x540 landscape mdpi size. start builds each activity from the intent the
 * previous one started and stops when none follows. next answers the consent dialog and any
 * permission request before it waits for that intent. save renders each view to a PNG, and the
 * shots counter numbers the files in the order they were visited.
 */
package com.mj.tv.xxyy_tbfd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.mj.sdk.stub.OttServer;
import com.mj.tv.xxyy_tbfd.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The app's start, not a test (README "Starts"): `mvn -q test -Dtest=AppStart`. It starts the OTT stand-in,
 * launches the launcher, answers the system's permission request and the consent dialog as a user who agrees,
 * follows each screen the app starts, prints the chain and saves a screenshot of each screen (and dialog) under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {

	/**
	 * The action of the intent Robolectric records when an activity requests permissions; next
	 * treats it as a request to answer, not as a screen.
	 */
	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	/**
	 * Incremented for each saved image, so the file names sort in the order the screens were
	 * visited.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		OttServer.shared();
		System.out.println("OTT stand-in at " + System.getProperty("ott.server"));
		// The device id the app signs in with; SJDsdkManagerTest signs in with this same value as
		// its user whose uCode is 10001.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "00:00:00:00:00:01");
		Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		while (activity != null) {
			System.out.println("screen: " + activity.getClass().getName());
			save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
			Intent next = next(activity);
			// The class named in the started intent is built with that intent, so its extras reach
			// the next screen; a null intent ends the loop.
			activity = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/** The next screen the activity starts, after the user grants what it asks and agrees to its dialog. */
	private Intent next(Activity activity) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog that has the cb_agree view counts as the consent dialog; any other
		// dialog is left as it is.
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.cb_agree) != null) {
			System.out.println("dialog: consent, agreed");
			// Saved before agreeing so the screenshot shows the dialog in its unticked state.
			save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-consent");
			((CheckBox) dialog.findViewById(R.id.cb_agree)).setChecked(true);
			dialog.findViewById(R.id.btn_confirm).performClick();
		}
		// Waits up to 10 s, idling the main looper every 50 ms so work from background threads can
		// start the next screen.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadow.getNextStartedActivity();
			if (intent != null && REQUEST_PERMISSIONS.equals(intent.getAction())) {
				ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
				System.out.println("permissions granted: " + Arrays.toString(request.requestedPermissions));
				// Grants the permissions in the shadow application first, so later permission
				// checks pass, then reports every result as granted, as the system would after the
				// user allows them.
				shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			} else if (intent != null) {
				return intent;
			} else if (activity.isFinishing()) {
				return null;
			}
		}
		// Running out of time without an intent also ends the chain.
		return null;
	}

	private void save(View view, String name) throws Exception {
		// A view that has never been laid out has width 0, so it is measured and laid out at
		// 960x540, which is the configured 960dp by 540dp at mdpi's scale of 1.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 960, 540);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Example: the third image, taken on MainActivity, becomes
		// target/screens/3-MainActivity.png.
		File file = new File("target/screens", ++shots + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot " + file);
	}
}
