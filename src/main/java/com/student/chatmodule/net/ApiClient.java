/*
 * Every request goes through call, which opens a new HttpURLConnection, writes the body, reads the
 * whole reply and returns the status and text as a two-element array, or null on any exception.
 * post and fetch only reduce that array to a status or to the body of a 200 reply.
 */
package com.student.chatmodule.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The chat server's HTTP API: each call is a POST of a JSON body to {url}/{action}?id={idOrToken}.
 */
public class ApiClient {

    /** Returns the HTTP status, or -1 when the server cannot be reached. */
    public int post(String url, String action, String idOrToken, String content) {
        Object[] reply = call(url, action, idOrToken, content);
        return reply == null ? -1 : (Integer) reply[0];
    }

    /** Returns the reply body of a 200 answer, else null. */
    public String fetch(String url, String action, String idOrToken, String content) {
        Object[] reply = call(url, action, idOrToken, content);
        return reply != null && (Integer) reply[0] == 200 ? (String) reply[1] : null;
    }

    private static Object[] call(String url, String action, String id, String content) {
        HttpURLConnection conn = null;
        try {
            // A null id becomes an empty parameter, so action "grades" with id null gives
            // {url}/grades?id=, and a null content sends an empty body.
            conn = (HttpURLConnection) new URL(url + "/" + action + "?id=" + URLEncoder.encode(id == null ? "" : id, "UTF-8")).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so their body is still
            // returned; when that stream is null the body is "".
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            // Element 0 is the boxed status and element 1 is the UTF-8 text that post and fetch
            // unpack.
            return new Object[]{status, new String(body.toByteArray(), "UTF-8")};
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including after an exception, so no connection is left open.
                conn.disconnect();
            }
        }
    }
}
