// Stand-in for the DangBei ad SDK's internal HTTP client: asynchronous GET, POST (form) and file download through
// HttpURLConnection, each on its own thread, the result handed to the FileDownloadListener on the main thread.
package com.db.android.api.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.db.android.api.base.util.LogUtil;
import com.db.android.api.callback.FileDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class RequestManager {

    private static RequestManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void get(String url, FileDownloadListener listener) {
        request(url, null, null, listener);
    }

    public void post(String url, Map<String, String> params, FileDownloadListener listener) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        request(url, form.toString(), null, listener);
    }

    public void download(String url, String savePath, FileDownloadListener listener) {
        request(url, null, savePath, listener);
    }

    private void request(final String url, final String form, final String savePath,
            final FileDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (savePath == null) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        fetch(url, form, body);
                        final String text = body.toString("UTF-8");
                        deliver(new Runnable() {
                            public void run() {
                                listener.onSuccess(url, text);
                            }
                        });
                    } else {
                        final File file = new File(savePath);
                        OutputStream out = new FileOutputStream(file);
                        try {
                            fetch(url, null, out);
                        } finally {
                            out.close();
                        }
                        deliver(new Runnable() {
                            public void run() {
                                listener.onDownloaded(url, file);
                            }
                        });
                    }
                } catch (final IOException e) {
                    LogUtil.log("request fail " + url + ": " + e);
                    if (savePath != null) {
                        new File(savePath).delete();
                    }
                    deliver(new Runnable() {
                        public void run() {
                            listener.onFail(10001, "NET_ERROR " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void deliver(Runnable result) {
        mainHandler.post(result);
    }

    /** One HTTP exchange: a POST when form is not null, else a GET; a status other than 2xx throws. */
    public static void fetch(String url, String form, OutputStream sink) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                sink.write(buffer, 0, n);
            }
            in.close();
        } finally {
            conn.disconnect();
        }
    }
}
