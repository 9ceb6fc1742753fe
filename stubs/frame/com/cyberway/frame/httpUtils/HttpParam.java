// Replaces the missing com.cyberway.frame library: one HTTP request (method, url, parameters).
package com.cyberway.frame.httpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParam {

	private String type = "GET";
	private String url = null;
	private Map<String, Object> params = new LinkedHashMap<String, Object>();

	public HttpParam() {
	}

	public HttpParam(String type) {
		setType(type);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type == null ? "GET" : type.toUpperCase();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * String values (and anything else, as text) are form fields; Bitmap, byte[] and File values are file parts.
	 */
	public void setParam(String name, Object value) {
		params.put(name, value);
	}
}
