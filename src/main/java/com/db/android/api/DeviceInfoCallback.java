/*
 * Marks device info as uploaded in the owner's preferences once the server replies with a
 * parseable JSON object; failures are only logged.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.FileDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoCallback extends FileDownloadListener {

	private DeviceInfoUploader owner;

	DeviceInfoCallback(DeviceInfoUploader owner) {
		this.owner = owner;
	}

	@Override
	public final void onFail(int code, String message) {
		LogUtil.log("postDeviceInfo failcode:" + code + ",msg:" + message);
	}

	@Override
	public final void onSuccess(String key, String result) {
		// An empty response leaves the upload flag unset and skips the success log.
		if (TextUtils.isEmpty(result))
			return;
		

		try {
			// only mark as uploaded when the response is valid JSON
			new JSONObject(result);
			owner.preferences.edit().putBoolean("isUploadDeviceInfos", true)
					.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.log("postDeviceInfo success" + result);
	}

}
