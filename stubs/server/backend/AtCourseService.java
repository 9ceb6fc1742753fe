// bankCourse/atCourse of the backend replacement: activity sign-ins and their management.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		case "listSign": {
			// my activities (knowledge bank courses of type 3), newest first, with their prizes and sign-in counts
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.findAll("course", "courseType", "3", "userId", me)) {
				JSONArray prizes = new JSONArray();
				JSONArray given = c.optJSONArray("prizes");
				for (int i = 0; given != null && i < given.length(); i++) {
					prizes.put(Request.json("id", String.valueOf(i + 1), "name", given.getJSONObject(i).optString("name"),
							"quantity", given.getJSONObject(i).optString("quantity", "0")));
				}
				rows.add(0, Request.json("id", c.getString("id"), "name", c.optString("courseName"), "picPath",
						c.optString("picPath"), "publisheTime", c.optString("createdDate"), "startDate", c.optString("startDate"),
						"mustSign", String.valueOf("1".equals(c.optString("sign"))), "signTimes", c.optString("signTimes"),
						"listSignCount", String.valueOf(signers(s, c.getString("id")).size()), "prizeList", prizes));
			}
			return Request.ok(r.page(rows));
		}
		case "singToSweepstakes": {
			// each prize gets as many places as its quantity, drawn among those who signed in; places nobody wins stay empty
			JSONObject c = s.get("course", r.param("entityId", ""));
			if (c == null || !me.equals(c.optString("userId"))) {
				return Request.fail("只能为自己发布的活动抽奖");
			}
			List<String> pool = signers(s, c.getString("id"));
			Collections.shuffle(pool);
			JSONArray prizes = new JSONArray();
			JSONArray given = c.optJSONArray("prizes");
			for (int i = 0; given != null && i < given.length(); i++) {
				JSONArray persons = new JSONArray();
				for (int n = given.getJSONObject(i).optInt("quantity", 0); n > 0; n--) {
					JSONObject u = pool.isEmpty() ? null : s.get("user", pool.remove(0));
					persons.put(Request.json("userId", u == null ? "" : u.getString("id"), "fullName",
							u == null ? "" : u.optString("fullName"), "alias", u == null ? "" : u.optString("alias")));
				}
				prizes.put(Request.json("prizeId", String.valueOf(i + 1), "prizeName", given.getJSONObject(i).optString("name"),
						"persons", persons));
			}
			return Request.ok(Request.json("entityId", c.getString("id"), "prizes", prizes), "抽奖成功");
		}
		default:
			return null;
		}
	}

	/** The users who signed in to the activity (records of type Sign, sent by commonService record), in order. */
	static List<String> signers(Store s, String activityId) throws JSONException {
		List<String> users = new ArrayList<String>();
		for (JSONObject rec : s.findAll("record", "recordType", "Sign", "entityId", activityId)) {
			if (!"5".equals(rec.optString("entityType")) && !users.contains(rec.optString("userId"))) {
				users.add(rec.optString("userId"));
			}
		}
		return users;
	}
}
