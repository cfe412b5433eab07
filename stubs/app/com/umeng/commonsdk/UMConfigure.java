package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's configuration (an outside statistics service): it keeps
 * what it is given and logs it; nothing is sent.
 */
public class UMConfigure {

	public static String appKey;
	public static String channel;
	public static int deviceType;
	public static boolean logEnabled;
	public static boolean encryptEnabled;

	public static void preInit(Context context, String appKey, String channel) {
		UMConfigure.appKey = appKey;
		UMConfigure.channel = channel;
		Log.i("UMConfigure", "preInit " + appKey + " " + channel);
	}

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
		UMConfigure.appKey = appKey;
		UMConfigure.channel = channel;
		UMConfigure.deviceType = deviceType;
		Log.i("UMConfigure", "init " + appKey + " " + channel + " deviceType " + deviceType);
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setEncryptEnabled(boolean enabled) {
		encryptEnabled = enabled;
	}
}
