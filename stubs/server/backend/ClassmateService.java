// classmate/classmateService of the backend replacement: the alumni book's units, tags and members.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassmateService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		// the circle picker and member search that recommending a course passes through (issue 15)
		case "list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.findAll("circleMember", "userId", r.param("userId", me))) {
				JSONObject c = s.get("studyCircle", m.optString("studyCircle"));
				if (c != null) {
					rows.add(Request.json("studyCircle", c.getString("id"), "circleName", c.optString("name"), "circleNum",
							String.valueOf(s.count("circleMember", "studyCircle", c.getString("id"))), "circleMaster", c.optString("ownerId")));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "searchList": {
			String mobile = r.param("mobile", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.findAll("circleMember", "studyCircle", r.param("studyCircle", ""))) {
				JSONObject u = s.get("user", m.optString("userId"));
				if (u != null && !u.getString("id").equals(me) && u.optString("mobile").contains(mobile)) {
					rows.add(Request.json("id", u.getString("id"), "name", u.optString("fullName"), "mobile", u.optString("mobile"),
							"avatar", u.optString("avatar")));
				}
			}
			return Request.ok(Request.json("list", new org.json.JSONArray(rows)));
		}
		default:
			return null;
		}
	}
}
