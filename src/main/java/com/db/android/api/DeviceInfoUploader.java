/*
 * Runnable that ApiManager posts five seconds after init. It collects the common parameters plus
 * the SDK level, MAC, CPU, memory and storage values and posts them to the device-info URL, with
 * DeviceInfoCallback handling the result.
 */
package com.db.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.db.android.api.base.util.IdentityUtil;
import com.db.android.api.base.util.JsonUtil;
import com.db.android.api.constant.ApiUrls;
import com.db.android.api.util.SdkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * uploads the device hardware info
 */
final class DeviceInfoUploader implements Runnable {
    private ApiManager outerManager;
    private Context context;
    final SharedPreferences preferences;


    DeviceInfoUploader(ApiManager outerManager, Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        Map<String, String> body = new HashMap<String, String>();
        ApiManager.getInstance(context).fillCommonParams(body);
        // "model" carries the numeric API level, for example "28" on Android 9, not the device
        // model.
        int sysModel = Build.VERSION.SDK_INT;
        body.put("model", sysModel + "");
        String mac = IdentityUtil.getMacAddress(context);
        body.put("mac", mac);
        String cpu = SdkUtil.getCpuInfo();
        body.put("cpu", cpu);
        // Reads the static SdkUtil.memory field as it stands when the runnable runs.
        String men = SdkUtil.memory;
        body.put("men", men);
        String storage = SdkUtil.getStorage(context);
        body.put("storage", storage);
        // postRequest may end at once with onFail(10001) when offline or outside the main process,
        // and then no upload is made.
        ApiManager.getInstance(context).postRequest(ApiUrls.DEVICE_INFO_URL, JsonUtil.toRequestParams(body), new DeviceInfoCallback(this));
    }
}
