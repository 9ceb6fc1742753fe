// In-memory store of the backend replacement: tables of JSON records, sessions, SMS codes and uploaded files.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private int nextId = 1;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextFile = 1;

	/** Empties everything and loads the seed: {"table":[record, ...], ...}. */
	public synchronized void reset(JSONObject seed) throws JSONException {
		tables.clear();
		nextId = 1;
		sessions.clear();
		captchas.clear();
		files.clear();
		nextFile = 1;
		Iterator<?> it = seed.keys();
		while (it.hasNext()) {
			String name = (String) it.next();
			JSONArray rows = seed.optJSONArray(name);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				insert(name, new JSONObject(rows.getJSONObject(i).toString()));
			}
		}
	}

	/** The live list of a table (created when absent). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds a record; gives it the next id, unique across all tables (unless it has one), and createdDate (unless set). */
	public synchronized JSONObject insert(String name, JSONObject rec) {
		try {
			if (!rec.has("id")) {
				rec.put("id", String.valueOf(nextId));
			}
			if (!rec.has("createdDate")) {
				rec.put("createdDate", now());
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		try {
			nextId = Math.max(nextId, Integer.parseInt(rec.optString("id")) + 1);
		} catch (NumberFormatException e) {
		}
		table(name).add(rec);
		return rec;
	}

	public synchronized JSONObject get(String name, String id) {
		return find(name, "id", id);
	}

	/** First record whose fields equal the given values: find("user", "mobile", m, ...). */
	public synchronized JSONObject find(String name, String... fieldValues) {
		List<JSONObject> l = findAll(name, fieldValues);
		return l.isEmpty() ? null : l.get(0);
	}

	/** All records (in insertion order) whose fields equal the given field/value pairs. */
	public synchronized List<JSONObject> findAll(String name, String... fieldValues) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : table(name)) {
			if (matches(r, fieldValues)) {
				out.add(r);
			}
		}
		return out;
	}

	public synchronized int count(String name, String... fieldValues) {
		return findAll(name, fieldValues).size();
	}

	/** Records matching the pairs whose createdDate is not before since ("yyyy-MM-dd HH:mm:ss"). */
	public synchronized int countSince(String name, String since, String... fieldValues) {
		int n = 0;
		for (JSONObject r : findAll(name, fieldValues)) {
			if (r.optString("createdDate").compareTo(since) >= 0) {
				n++;
			}
		}
		return n;
	}

	public synchronized boolean delete(String name, String id) {
		return table(name).remove(get(name, id));
	}

	/** Removes every record matching the pairs; gives how many went. */
	public synchronized int deleteAll(String name, String... fieldValues) {
		List<JSONObject> l = findAll(name, fieldValues);
		table(name).removeAll(l);
		return l.size();
	}

	private static boolean matches(JSONObject r, String[] fv) {
		for (int i = 0; i + 1 < fv.length; i += 2) {
			if (!fv[i + 1].equals(r.optString(fv[i], null))) {
				return false;
			}
		}
		return true;
	}

	public synchronized String captcha(String mobile) {
		return captchas.get(mobile);
	}

	public synchronized void setCaptcha(String mobile, String code) {
		if (code == null) {
			captchas.remove(mobile);
		} else {
			captchas.put(mobile, code);
		}
	}

	/** Opens a session for the user; gives the session id (the JSESSIONID cookie value). */
	public synchronized String newSession(String userId) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(sid, userId);
		return sid;
	}

	public synchronized String sessionUser(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	public synchronized void endSession(String sid) {
		sessions.remove(sid);
	}

	/** Keeps an uploaded file; gives its relative URL /upload/<n>.<ext>. */
	public synchronized String saveFile(String ext, byte[] data) {
		String url = "/upload/" + (nextFile++) + "." + ext;
		files.put(url, data);
		return url;
	}

	public synchronized byte[] file(String url) {
		return files.get(url);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Keeps a file under the given URL (/upload/...), e.g. a copy of an upload under a name the app builds. */
	public synchronized void putFile(String url, byte[] data) {
		files.put(url, data);
	}
}
