// Stand-in for the DangBei ad SDK's internal synchronous downloader: the bytes at a URL, or null when the download fails.
package com.db.android.api.core.io;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.network.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HttpDownloader {

    /** options: none are used here (the caller passes null). */
    public byte[] download(String url, Object options) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            RequestManager.fetch(url, null, body);
            return body.toByteArray();
        } catch (IOException e) {
            LogUtil.log("download fail " + url + ": " + e);
            return null;
        }
    }
}
