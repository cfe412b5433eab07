package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat (not served): only requestPermissions, handed
 * on to the framework's Activity.requestPermissions (API 23+, the only callers' case).
 */
public class ActivityCompat {

	/**
	 * Unlike the support library, no API level check is made; the call goes straight to the
	 * framework.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
