package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's configuration (an outside statistics service): it logs
 * what it is given; nothing is sent.
 */
public class UMConfigure {

	public static void preInit(Context context, String appKey, String channel) {
		Log.i("UMConfigure", "preInit " + appKey + " " + channel);
	}

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
		Log.i("UMConfigure", "init " + appKey + " " + channel + " deviceType " + deviceType);
	}

	/**
	 * Empty here, unlike Umeng's setLogEnabled, which switches its SDK log output.
	 */
	public static void setLogEnabled(boolean enabled) {
	}

	public static void setEncryptEnabled(boolean enabled) {
	}
}
