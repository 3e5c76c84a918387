/*
 * Opens an HttpURLConnection, copies the whole response into memory in 4 KB reads and decodes it
 * with the requested charset; the connection is disconnected whether or not reading fails.
 */
package net.peltevel.videoplatform.service.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.peltevel.videoplatform.service.HttpService;

/**
 * A plain GET. The JVM's http.proxyHost and http.proxyPort apply. An error status throws IOException.
 */
public class HttpServiceImpl implements HttpService {

	@Override
	public String httpGet(String url, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so callers see it the same way as a network error.
			return body.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
