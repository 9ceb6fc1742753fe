// studyCircle/studyCircleService of the backend replacement: the circles, their members, joining and leaving.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyCircleService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		case "indexList": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : s.findAll("circleMember", "userId", me)) {
				JSONObject c = s.get("studyCircle", m.optString("studyCircle"));
				if (c != null) {
					mine.add(circleJson(s, c, me));
				}
			}
			return Request.ok(Request.json("list", new org.json.JSONArray(mine)));
		}
		case "join": {
			JSONObject c = s.get("studyCircle", r.param("id", ""));
			if (c == null) {
				return Request.fail("圈子不存在");
			}
			if ("0".equals(r.param("action"))) {
				s.deleteAll("circleMember", "studyCircle", c.getString("id"), "userId", me);
				s.deleteAll("circleApply", "studyCircle", c.getString("id"), "userId", me);
				return Request.ok(null, "已退出该圈");
			}
			if (s.find("circleMember", "studyCircle", c.getString("id"), "userId", me) != null) {
				return Request.fail("您已加入该圈");
			}
			if ("open".equals(c.optString("circleType"))) {
				s.insert("circleMember", Request.json("studyCircle", c.getString("id"), "userId", me, "role", "member"));
				return Request.ok(null, "加入成功");
			}
			if (s.find("circleApply", "studyCircle", c.getString("id"), "userId", me) == null) {
				s.insert("circleApply", Request.json("studyCircle", c.getString("id"), "userId", me));
			}
			return Request.ok(null, "申请已提交");
		}
		case "checkCreated": {
			boolean created = s.find("studyCircle", "ownerId", me) != null || s.find("circleApplication", "userId", me) != null;
			return Request.ok(created ? 0 : 1);
		}
		case "list": {
			int type = r.intParam("type", 1);
			String word = r.param("searchStr", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.table("studyCircle")) {
				boolean mine = s.find("circleMember", "studyCircle", c.getString("id"), "userId", me) != null;
				if (c.optString("name").contains(word) && (type != 3 || mine)) {
					rows.add(circleJson(s, c, me));
				}
			}
			Collections.reverse(rows);
			if (type == 2) {
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Integer.parseInt(b.optString("memberCount")) - Integer.parseInt(a.optString("memberCount"));
					}
				});
			}
			return Request.ok(r.page(rows));
		}
		case "apply": {
			if (r.param("name", "").length() == 0 || r.param("icon", "").length() == 0) {
				return Request.fail("请填写童学圈名称并选择图标");
			}
			if (s.find("circleApplication", "userId", me) != null || s.find("studyCircle", "ownerId", me) != null) {
				return Request.fail("您已创建过童学圈，每个账户只能创建一个童学圈");
			}
			JSONObject a = Request.json("userId", me, "state", "0");
			for (String k : new String[] { "name", "circleType", "ownerBackground", "reason", "icon", "mobile", "password", "intro" }) {
				a.put(k, r.param(k, ""));
			}
			s.insert("circleApplication", a);
			return Request.ok(null, "提交成功");
		}
		default:
			return null;
		}
	}

	/** A circle as the app reads it (CircleListModel): with its member count and this user's joined / applied state. */
	static JSONObject circleJson(Store s, JSONObject c, String me) throws JSONException {
		JSONObject o = Request.copy(c, "password");
		String id = c.getString("id");
		o.put("memberCount", String.valueOf(s.count("circleMember", "studyCircle", id)));
		o.put("joined", String.valueOf(s.find("circleMember", "studyCircle", id, "userId", me) != null));
		o.put("applyed", String.valueOf(s.find("circleApply", "studyCircle", id, "userId", me) != null));
		return o;
	}
}
