/*
 * Sends a POST with no body and the given headers, and returns a 2xx reply decoded with the given
 * charset. The connection is closed in every case.
 */
package com.mj.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClientUtils {

	public static String post(String url, String charset, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Null header values are left out rather than sent.
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					if (e.getValue() != null) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
			}
			conn.setDoOutput(true);
			// Opening and closing the output stream sends an empty body; getResponseCode then
			// performs the request.
			conn.getOutputStream().close();
			int status = conn.getResponseCode();
			// Any status outside 200–299 becomes an IOException naming the status and the URL, and
			// the reply body is not read.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), charset);
		} finally {
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}
}
