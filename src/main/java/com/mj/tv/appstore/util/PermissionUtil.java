package com.mj.tv.appstore.util;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {

	/** True when any of the permissions is not granted. */
	public static boolean lacksPermissions(Activity activity, String[] permissions) {
		// An empty array gives false, and the loop stops at the first missing permission.
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}
}
