// Stand-in for the DangBei ad SDK's internal logger: writes to logcat while AdSystem.setDebug(true) is on.
package com.db.android.api.base.util;

import android.util.Log;

import com.db.android.api.ApiConfig;

public final class LogUtil {

    public static void log(String msg) {
        if (ApiConfig.debugMode) {
            Log.d("AdSystem", msg);
        }
    }
}
