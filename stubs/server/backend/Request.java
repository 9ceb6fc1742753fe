// One request to the backend replacement: its action, parameters and session, plus the answer envelope helpers.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class Request {

	private final Store store;
	private final String action;
	private final Map<String, String> params = new HashMap<String, String>();
	private String sessionId;
	String setCookie;

	Request(Store store, HttpExchange ex) throws IOException {
		this.store = store;
		String query = ex.getRequestURI().getRawQuery();
		String act = "";
		if (query != null) {
			int end = 0;
			while (end < query.length() && query.charAt(end) != '&' && query.charAt(end) != '=') {
				end++;
			}
			boolean named = end == query.length() || query.charAt(end) == '&'; // "?type=5&..." names no action
			act = named ? decode(query.substring(0, end)) : "";
			parseForm(named ? query.substring(end) : query);
		}
		action = act;
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				c = c.trim();
				if (c.startsWith("JSESSIONID=")) {
					sessionId = c.substring(11);
				}
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type);
			} else {
				parseForm(new String(body, "UTF-8"));
			}
		}
	}

	public String action() {
		return action;
	}

	public Store store() {
		return store;
	}

	/** The parameter's value, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter's value, or def when it was not sent or is empty. */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.length() == 0 ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Map<String, String> params() {
		return params;
	}

	/** The id of the user logged in on this session, or null. */
	public String userId() {
		return store.sessionUser(sessionId);
	}

	/** The logged-in user's record, or null. */
	public JSONObject user() {
		String id = userId();
		return id == null ? null : store.get("user", id);
	}

	/** Starts a session for the user; the answer sets its cookie. */
	public void login(String userId) {
		store.endSession(sessionId);
		sessionId = store.newSession(userId);
		setCookie = "JSESSIONID=" + sessionId + "; Path=/";
	}

	public void logout() {
		store.endSession(sessionId);
	}

	/** One page of rows as {"list":[...]}, by page_no (1-based) and page_size (default 10). */
	public JSONObject page(List<JSONObject> rows) throws JSONException {
		int no = Math.max(1, intParam("page_no", 1));
		int size = Math.max(1, intParam("page_size", 10));
		JSONArray list = new JSONArray();
		for (int i = (no - 1) * size; i < rows.size() && i < no * size; i++) {
			list.put(rows.get(i));
		}
		return json("list", list);
	}

	public static JSONObject ok(Object obj) throws JSONException {
		return envelope(true, "", obj);
	}

	public static JSONObject ok(Object obj, String msg) throws JSONException {
		return envelope(true, msg, obj);
	}

	public static JSONObject fail(String msg) throws JSONException {
		return envelope(false, msg, null);
	}

	/** {"success":..,"msg":..,"obj":..,"error":{"err_code":0|2,"err_msg":msg}} (CheckVersion reads error.err_code). */
	public static JSONObject envelope(boolean success, String msg, Object obj) throws JSONException {
		return json("success", success, "msg", msg, "obj", obj == null ? JSONObject.NULL : obj,
				"error", json("err_code", success ? 0 : 2, "err_msg", msg));
	}

	/** A JSON object from key/value pairs: json("id", "1", "name", "x"). */
	public static JSONObject json(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		}
		return o;
	}

	/** A copy of a record without the given keys. */
	public static JSONObject copy(JSONObject rec, String... without) throws JSONException {
		JSONObject o = new JSONObject(rec.toString());
		for (String k : without) {
			o.remove(k);
		}
		return o;
	}

	private void parseForm(String s) {
		for (String piece : s.split("&")) {
			if (piece.length() == 0) {
				continue;
			}
			int eq = piece.indexOf('=');
			if (eq < 0) {
				putParam(decode(piece), "");
			} else {
				putParam(decode(piece.substring(0, eq)), decode(piece.substring(eq + 1)));
			}
		}
	}

	// a bare or empty piece ("page_no", "userId=") does not hide a value given elsewhere
	private void putParam(String name, String value) {
		if (value.length() > 0 || !params.containsKey(name)) {
			params.put(name, value);
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private void parseMultipart(byte[] body, String type) throws IOException {
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		if (boundary.indexOf(';') >= 0) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		String all = new String(body, "ISO-8859-1");
		String delim = "--" + boundary.trim();
		int pos = all.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf(delim, start);
			if (next < 0) {
				break;
			}
			int head = all.indexOf("\r\n\r\n", start);
			if (head > 0 && head < next) {
				String headers = all.substring(start, head);
				int end = next;
				if (end >= 2 && all.startsWith("\r\n", end - 2)) {
					end -= 2;
				}
				byte[] content = new byte[Math.max(0, end - head - 4)];
				System.arraycopy(body, head + 4, content, 0, content.length);
				addPart(headers, content);
			}
			pos = next;
		}
	}

	private void addPart(String headers, byte[] content) throws IOException {
		String disposition = "", partType = "";
		for (String h : headers.split("\r\n")) {
			String lower = h.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				disposition = h.substring(20);
			} else if (lower.startsWith("content-type:")) {
				partType = lower.substring(13).trim();
			}
		}
		Matcher n = NAME.matcher(disposition);
		if (!n.find()) {
			return;
		}
		String name = new String(n.group(1).getBytes("ISO-8859-1"), "UTF-8");
		Matcher f = FILENAME.matcher(disposition);
		if (f.find()) {
			String fileName = f.group(1);
			String ext = fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase()
					: partType.startsWith("image/png") ? "png" : partType.startsWith("image/jp") ? "jpg"
							: partType.startsWith("audio/amr") ? "amr" : "bin";
			params.put(name, store.saveFile(ext, content));
		} else {
			putParam(name, new String(content, "UTF-8"));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
