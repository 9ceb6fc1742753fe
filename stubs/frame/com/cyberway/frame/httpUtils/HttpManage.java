// Replaces the missing com.cyberway.frame library: synchronous requests (GET query, POST form or multipart).
package com.cyberway.frame.httpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class HttpManage {

	private static final String TAG = "HttpManage";
	private static final String BOUNDARY = "----vlearningFormBoundary7d4a6d158c9";

	/** GET the url and return the body bytes, or null when the request fails. */
	public static byte[] doHttpData(Context context, String url) {
		HttpParam param = new HttpParam("GET");
		param.setUrl(url);
		try {
			return doHttp(param);
		} catch (IOException e) {
			Log.e(TAG, url + ": " + e);
			return null;
		}
	}

	/** Run the request and return the body as UTF-8 text, or null when the request fails. */
	public static String doHttpStr(Context context, HttpParam param) {
		try {
			return new String(doHttp(param), "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, param.getUrl() + ": " + e);
			return null;
		}
	}

	public static byte[] doHttp(HttpParam param) throws IOException {
		HttpURLConnection conn = connect(param);
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			return HttpUtil.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Opens the connection and sends the request; the caller reads the answer. */
	public static HttpURLConnection connect(HttpParam param) throws IOException {
		Map<String, Object> params = param.getParams();
		if (!"POST".equals(param.getType())) {
			String url = param.getUrl();
			if (!params.isEmpty()) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + encodeForm(params);
			}
			HttpURLConnection conn = HttpUtil.openConnection(url);
			conn.setRequestMethod("GET");
			return conn;
		}
		boolean multipart = false;
		for (Object value : params.values()) {
			if (isFile(value)) {
				multipart = true;
			}
		}
		HttpURLConnection conn = HttpUtil.openConnection(param.getUrl());
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		byte[] body;
		if (multipart) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			body = multipartBody(params);
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body = encodeForm(params).getBytes("UTF-8");
		}
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return conn;
	}

	private static boolean isFile(Object value) {
		return value instanceof Bitmap || value instanceof byte[] || value instanceof File;
	}

	private static String encodeForm(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (isFile(e.getValue())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipartBody(Map<String, Object> params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object value = e.getValue();
			String name = e.getKey();
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			if (isFile(value)) {
				byte[] data;
				String fileName = name + ".png";
				if (value instanceof Bitmap) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, png);
					data = png.toByteArray();
				} else if (value instanceof File) {
					fileName = ((File) value).getName();
					data = HttpUtil.readAll(new FileInputStream((File) value));
				} else {
					data = (byte[]) value;
				}
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(data);
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(String.valueOf(value).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
