package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (an outside statistics service): it keeps the secret it
 * is given and logs it; nothing is sent.
 */
public class MobclickAgent {

	public static String secret;

	public static void setSecret(Context context, String secret) {
		MobclickAgent.secret = secret;
		Log.i("MobclickAgent", "setSecret " + secret);
	}
}
