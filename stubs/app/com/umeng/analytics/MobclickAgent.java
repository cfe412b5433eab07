package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (an outside statistics service): it logs the secret it
 * is given; nothing is sent.
 */
public class MobclickAgent {

	public static void setSecret(Context context, String secret) {
		Log.i("MobclickAgent", "setSecret " + secret);
	}
}
