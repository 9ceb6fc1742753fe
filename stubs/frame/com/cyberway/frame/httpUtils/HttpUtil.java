// Replaces the missing com.cyberway.frame library: connections, the shared session cookies and the vlearning.server setting.
package com.cyberway.frame.httpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;

public class HttpUtil {

	public static final int TIMEOUT = 15000;

	/** The process-wide cookie store, installed as the default CookieHandler once. */
	public static synchronized CookieManager getCookieManager() {
		CookieHandler handler = CookieHandler.getDefault();
		if (handler instanceof CookieManager) {
			return (CookieManager) handler;
		}
		CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(manager);
		return manager;
	}

	/** The address actually used: with the system property vlearning.server set, its host with the url's path and query. */
	public static String targetUrl(String url) {
		String server = System.getProperty("vlearning.server");
		String result = url;
		if (server != null && server.length() > 0) {
			int start = url.indexOf("://");
			int slash = start < 0 ? url.indexOf('/') : url.indexOf('/', start + 3);
			String file = slash < 0 ? "/" : url.substring(slash);
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			result = server + file;
		}
		return encodeUnsafe(result);
	}

	private static String encodeUnsafe(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 0x20 && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^' && c != '`'
					&& c != '{' && c != '|' && c != '}') {
				sb.append(c);
			} else {
				try {
					byte[] bytes = String.valueOf(c).getBytes("UTF-8");
					if (Character.isHighSurrogate(c) && i + 1 < url.length()) {
						bytes = url.substring(i, i + 2).getBytes("UTF-8");
						i++;
					}
					for (byte b : bytes) {
						sb.append('%').append(String.format("%02X", b & 0xff));
					}
				} catch (IOException e) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	public static HttpURLConnection openConnection(String url) throws IOException {
		getCookieManager();
		HttpURLConnection conn = (HttpURLConnection) new URL(targetUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** The session cookies as a Cookie header value ("name=value; ..."). */
	public static String getSessionId() {
		StringBuilder sb = new StringBuilder();
		String server = System.getProperty("vlearning.server");
		List<HttpCookie> cookies;
		try {
			cookies = server != null && server.length() > 0 ? getCookieManager().getCookieStore().get(new URI(server))
					: getCookieManager().getCookieStore().getCookies();
		} catch (Exception e) {
			cookies = getCookieManager().getCookieStore().getCookies();
		}
		for (HttpCookie cookie : cookies) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}
}
