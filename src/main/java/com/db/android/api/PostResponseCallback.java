/*
 * Same JSON check as JsonResponseCallback for POST replies, but with fixed error codes.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.callback.FileDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * check server response of a post request, if specified field is exist, return succeed, or not fail.
 */
final class PostResponseCallback extends FileDownloadListener {


    private ApiManager outerManager;
    private FileDownloadListener callback;

    PostResponseCallback(ApiManager outerManager, FileDownloadListener whoCall) {
        this.callback = whoCall;
    }

    /**
     * An empty response notifies nobody. A nonzero "code" becomes onFail(10002, msg), so the
     * server's own code is not passed on. A parse error becomes 10003 with "JSON_ERROR".
     */
    @Override
    public final void onSuccess(String url, String response) {
        if(TextUtils.isEmpty(response)){
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code");
            String msg = json.optString("msg");
            if (code != 0) {
                callback.onFail(10002, msg);
                return;
            }
            callback.onSuccess(url, response);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(10003, "JSON_ERROR");
        }
    }

    /**
     * A transport failure is forwarded as 10001 with the original message.
     */
    @Override
    public final void onFail(int errorCode, String errorMsg) {
        callback.onFail(10001, errorMsg);
    }
}
