// Stand-in for the DangBei ad SDK's internal fire-and-forget request: one empty POST to the URL, the result only logged.
package com.db.android.api;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.network.RequestManager;

import java.io.ByteArrayOutputStream;

final class AsyncPoster implements Runnable {

    private final String urlString;

    AsyncPoster(String urlString) {
        this.urlString = urlString;
    }

    @Override
    public void run() {
        try {
            RequestManager.fetch(urlString, "", new ByteArrayOutputStream());
        } catch (Exception e) {
            LogUtil.log("post fail " + urlString + ": " + e);
        }
    }
}
