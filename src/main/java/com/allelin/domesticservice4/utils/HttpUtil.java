package com.allelin.domesticservice4.utils;

import com.allelin.domesticservice4.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one request message to the server and returns its reply text.
 */
public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * POSTs body as UTF-8 JSON and returns the reply body. A null url means the service of the
	 * city chosen in SetCityActivity (the saved protocol://authority plus Constant.SERVICE_URL).
	 * headers may be null. A failed connection or an HTTP error status throws.
	 */
	public static String post(String url, String body, Map<String, String> headers) throws Exception {
		if (url == null) {
			url = MyApplication.getInstance().getProtocalAndAuthority() + Constant.SERVICE_URL;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			byte[] data = body.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
