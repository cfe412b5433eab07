/*
 * Handles the app status response. It logs the time elapsed since startTime, stores the server's
 * nextTime under dbtime in the preferences, and forwards the outcome to the wrapped listener
 * according to the JSON code field.
 */
package com.db.android.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.FileDownloadListener;

import org.json.JSONObject;

final class AppStatusCallback extends FileDownloadListener {

	private long startTime;
	private FileDownloadListener callback;

	@SuppressWarnings("unused")
	private ApiManager outerManager;

	private SharedPreferences prefs;

	AppStatusCallback(ApiManager outerManager, long startTime, SharedPreferences prefs,
			FileDownloadListener callback) {
		this.startTime = startTime;
		this.prefs = prefs;
		this.callback = callback;
	}

	@Override
	public final void onFail(int code, String message) {
		LogUtil.log("ctime getAjax:" + (System.currentTimeMillis() - startTime));
		callback.onFail(code, message);
		LogUtil.log("getAppStatus failcode:" + code + ",msg:" + message);
	}

	@Override
	public final void onSuccess(String key, String result) {

		LogUtil.log("ctime getAjax:" + (System.currentTimeMillis() - startTime));
		// An empty response returns without notifying callback, so the caller gets neither success
		// nor failure.
		if (TextUtils.isEmpty(result))
			return;
		try {
			JSONObject resultJsonObject = new JSONObject(result);

			int code = resultJsonObject.optInt("code");
			String msg = resultJsonObject.optString("msg");
			// nextTime is saved before code is checked, so it is kept even when code is nonzero; a
			// missing field stores 0.
			prefs.edit()
					.putLong("dbtime", resultJsonObject.optLong("nextTime"))
					.commit();

			if (code == 0)
				callback.onSuccess(key, result);
			else
				callback.onFail(code, msg);

		} catch (Exception e) {
			// A response that is not valid JSON is reported as code 1 with an empty message.
			callback.onFail(1, "");
			e.printStackTrace();
		}
		LogUtil.log("getAppStatus success" + result);
	}

}
