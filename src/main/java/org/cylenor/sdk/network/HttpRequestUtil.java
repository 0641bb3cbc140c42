package org.cylenor.sdk.network;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Opens GET and POST requests: the parameters go URL-encoded (UTF-8) into the query or the form
 * body, the properties become request headers, and the timeouts are the last ones set. The
 * returned connection is not read yet: getResponseCode sends the request. A null parameter value
 * is left out.
 */
public class HttpRequestUtil {
	private static int connectTimeout = 30 * 1000;
	private static int readTimeout = 30 * 1000;

	public static void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public static void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	public static URLConnection sendGetRequest(String url, Map<String, String> params, Map<String, String> properties)
			throws IOException {
		String query = buildQuery(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = open(url, "GET", properties);
		return conn;
	}

	public static URLConnection sendPostRequest(String url, Map<String, String> params, Map<String, String> properties)
			throws IOException {
		HttpURLConnection conn = open(url, "POST", properties);
		byte[] body = buildQuery(params).getBytes("UTF-8");
		conn.setDoOutput(true);
		if (conn.getRequestProperty("Content-Type") == null) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			out.close();
		}
		return conn;
	}

	/**
	 * As sendGetRequest, for an https url; the server's certificate is checked as usual.
	 */
	public static URLConnection sendHttpsGetRequest(String url, Map<String, String> params,
			Map<String, String> properties) throws IOException {
		return sendGetRequest(url, params, properties);
	}

	/**
	 * As sendPostRequest, for an https url; the server's certificate is checked as usual.
	 */
	public static URLConnection sendHttpsPostRequest(String url, Map<String, String> params,
			Map<String, String> properties) throws IOException {
		return sendPostRequest(url, params, properties);
	}

	private static HttpURLConnection open(String url, String method, Map<String, String> properties)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		if (properties != null) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		}
		return conn;
	}

	private static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
