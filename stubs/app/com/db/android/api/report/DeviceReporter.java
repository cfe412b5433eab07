// Stand-in for the DangBei ad SDK's internal device-list reporter: posts one device name with the common fields to the
// ad host (which never resolves here); the result is only logged.
package com.db.android.api.report;

import android.content.Context;

import com.db.android.api.ApiManager;
import com.db.android.api.base.util.JsonUtil;
import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.FileDownloadListener;
import com.db.android.api.constant.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public final class DeviceReporter {

    public static void report(Context context, String item) {
        Map<String, String> body = new HashMap<String, String>();
        ApiManager.getInstance(context).fillCommonParams(body);
        body.put("device", item);
        ApiManager.getInstance(context).postRequest(ApiUrls.DEVICE_INFO_URL, JsonUtil.toRequestParams(body),
                new FileDownloadListener() {
                    @Override
                    public void onFail(int code, String message) {
                        LogUtil.log("report device fail " + code + ": " + message);
                    }
                });
    }
}
