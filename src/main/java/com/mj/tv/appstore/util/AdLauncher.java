package com.mj.tv.appstore.util;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.db.android.api.AdSystem;
import com.mj.tv.appstore.manager.prefs.PrefsStorage;

/** Starts the DangBei ("dalsaria") ad SDK for the stored channel, then lets the start go on. */
public class AdLauncher {

	public static void launch(Handler handler, Application application, Activity activity,
			String adAppKey, String adAppSecret) {
		// An unset "channel_type" passes null as the channel.
		AdSystem.getInstance(application).init(adAppKey, adAppSecret,
				(String) PrefsStorage.get(application, "channel_type"));
		// Message 2 prepares the data and opens the home screen.
		handler.obtainMessage(2).sendToTarget();
	}
}
