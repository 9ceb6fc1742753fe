// classmate/classmateService of the backend replacement: the alumni book's units, tags and members.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassmateService implements Service {

	private static final Random RANDOM = new Random();

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		case "list": {
			JSONArray list = new JSONArray();
			for (JSONObject m : s.findAll("circleMember", "userId", r.param("userId", me))) {
				JSONObject c = s.get("studyCircle", m.optString("studyCircle"));
				if (c != null) {
					list.put(Request.json("studyCircle", c.getString("id"), "circleName", c.optString("name"), "circleNum",
							s.count("circleMember", "studyCircle", c.getString("id")), "circleMaster",
							me.equals(c.optString("ownerId"))));
				}
			}
			return Request.ok(Request.json("list", list));
		}
		case "unitList": {
			String type = r.param("type", "4"), circle = circle(r.param("studyCircle", ""));
			JSONArray list = new JSONArray();
			for (JSONObject u : s.findAll("unit", "studyCircle", circle)) {
				boolean tag = "3".equals(u.optString("type"));
				if (tag ? "3".equals(type) && me.equals(u.optString("userId"))
						: "4".equals(type) || type.equals(u.optString("type"))) {
					list.put(Request.json("objId", u.getString("id"), "objName", u.optString("name"), "objType",
							u.optInt("type"), "objNum", String.valueOf(s.count("unitUser", "unitId", u.getString("id"))),
							"msgCount", 0, "groupId", u.optString("group"), "memo", u.optString("memo")));
				}
			}
			return Request.ok(Request.json("list", list));
		}
		case "addUnit": {
			String name = r.param("name", "").trim(), type = r.param("type", ""), circle = circle(r.param("studyCircle", ""));
			JSONObject c = s.get("studyCircle", circle);
			if (name.length() == 0) {
				return Request.fail("名称不能为空！");
			} else if ("1".equals(type) && (c == null || !me.equals(c.optString("ownerId")))) {
				return Request.fail("只有圈主可以新建组织");
			}
			for (JSONObject u : s.findAll("unit", "studyCircle", circle, "type", type, "name", name)) {
				if (!"3".equals(type) || me.equals(u.optString("userId"))) {
					return Request.fail("名称已存在！");
				}
			}
			String group = "";
			if ("2".equals(type)) {
				group = s.insert("friendGroup", Request.json("groupName", name, "groupRule", "", "ownerId", me,
						"studyCircle", circle)).getString("id");
				s.insert("groupMember", Request.json("groupId", group, "userId", me));
			}
			JSONObject u = s.insert("unit", Request.json("studyCircle", circle, "name", name, "type", type, "memo",
					r.param("memo", ""), "userId", me, "group", group));
			s.insert("unitUser", Request.json("unitId", u.getString("id"), "userId", me, "memo", ""));
			return Request.ok(Request.json("id", u.getString("id"), "group", group), "新建成功");
		}
		case "topUserList": {
			Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
			String name = r.param("name", "");
			for (JSONObject mine : s.findAll("circleMember", "userId", me)) {
				for (JSONObject m : s.findAll("circleMember", "studyCircle", mine.optString("studyCircle"))) {
					JSONObject u = s.get("user", m.optString("userId"));
					if (u != null && !rows.containsKey(u.getString("id")) && u.optString("fullName").contains(name)) {
						rows.put(u.getString("id"), contact(s, u, m.optString("studyCircle")));
					}
				}
			}
			return Request.ok(Request.json("allNum", rows.size(), "list", new JSONArray(rows.values())));
		}
		case "searchList": {
			String circle = r.param("studyCircle", ""), unitId = r.param("unitId", ""), labelId = r.param("labelId", "");
			String mobile = r.param("mobile", "");
			JSONObject unit = s.get("unit", unitId.length() > 0 ? unitId : labelId);
			// with no circle, unit or tag: the users of that mobile
			boolean byMobile = unit == null && circle.length() == 0;
			List<JSONObject> members = unit != null ? s.findAll("unitUser", "unitId", unit.getString("id"))
					: byMobile ? s.findAll("user", "mobile", mobile) : s.findAll("circleMember", "studyCircle", circle);
			if (unit != null && circle.length() == 0) {
				circle = unit.optString("studyCircle");
			}
			JSONArray list = new JSONArray();
			for (JSONObject m : members) {
				JSONObject u = byMobile ? m : s.get("user", m.optString("userId"));
				if (u != null && u.optString("mobile").contains(mobile)) {
					list.put(contact(s, u, circle));
				}
			}
			JSONObject c = s.get("studyCircle", circle);
			String owner = c != null ? c.optString("ownerId") : unit != null ? unit.optString("userId") : "";
			return Request.ok(Request.json("list", list, "circleOnwerId", owner));
		}
		case "addUnitUser": {
			JSONObject unit = s.get("unit", r.param("unitId", ""));
			if (unit == null) {
				return Request.fail("该分组不存在");
			}
			for (String id : r.param("userId", "").split(",")) {
				if (s.get("user", id.trim()) != null) {
					join(s, unit, id.trim(), r.param("memo", ""));
				}
			}
			return Request.ok(null, "添加成功");
		}
		case "invite": {
			String mobile = r.param("mobile", ""), circle = r.param("studyCircle", "");
			JSONObject u = s.find("user", "mobile", mobile);
			if (u == null) {
				u = s.insert("user", Request.json("loginName", mobile, "mobile", mobile, "tel", mobile, "password",
						String.format("%06d", RANDOM.nextInt(1000000)), "fullName", r.param("name", mobile), "avatar", "",
						"totalPoint", "0", "virtual", "true"));
			}
			String id = u.getString("id");
			if (s.get("studyCircle", circle) != null && s.find("circleMember", "studyCircle", circle, "userId", id) == null) {
				s.insert("circleMember", Request.json("studyCircle", circle, "userId", id, "role", "member"));
			}
			JSONObject unit = s.get("unit", r.param("unitId", ""));
			if (unit != null) {
				join(s, unit, id, "");
			}
			return Request.ok(null, "邀请成功");
		}
		case "sendPwd": {
			JSONObject u = s.get("user", r.param("userId", ""));
			if (u == null || u.optString("mobile").length() == 0) {
				return Request.ok(0);
			}
			System.out.println("SMS to " + u.optString("mobile") + ": 您的童学圈登录密码是 " + u.optString("password"));
			return Request.ok(1);
		}
		// square: a label and memo for another user, from his page; the labels picker lists it with the memo
		case "addLabelUser": {
			String name = r.param("labelName", "").trim(), memo = r.param("memo", "");
			JSONObject unit = s.get("unit", r.param("labelId", ""));
			if (unit == null) {
				unit = s.find("unit", "studyCircle", "", "type", "3", "userId", me, "name", name);
			}
			if (s.get("user", r.param("userId", "")) == null || (unit == null && name.length() == 0)) {
				return Request.fail("请输入标签或选择标签");
			} else if (unit == null) {
				unit = s.insert("unit", Request.json("studyCircle", "", "name", name, "type", "3", "memo", memo, "userId", me,
						"group", ""));
			}
			unit.put("memo", memo);
			join(s, unit, r.param("userId"), memo);
			return Request.ok(null, "添加成功");
		}
		default:
			return null;
		}
	}

	/** Tags are sent with studyCircle "" or "null": both are kept as "". */
	private static String circle(String id) {
		return "null".equals(id) ? "" : id;
	}

	/** Adds the user to the unit (and to its discussion group's chat) unless he is in it already. */
	private static void join(Store s, JSONObject unit, String userId, String memo) throws JSONException {
		String unitId = unit.getString("id");
		if (s.find("unitUser", "unitId", unitId, "userId", userId) == null) {
			s.insert("unitUser", Request.json("unitId", unitId, "userId", userId, "memo", memo));
			if (unit.optString("group").length() > 0) {
				s.insert("groupMember", Request.json("groupId", unit.optString("group"), "userId", userId));
			}
		}
	}

	/** A member row as the alumni book reads it (Contact): isVirtual "0" for a member who has not registered yet. */
	private static JSONObject contact(Store s, JSONObject u, String circle) throws JSONException {
		JSONObject c = s.get("studyCircle", circle);
		return Request.json("id", u.getString("id"), "userId", u.getString("id"), "name", u.optString("fullName"),
				"mobile", u.optString("mobile"), "avatar", u.optString("avatar"), "circleName",
				c == null ? "" : c.optString("name"), "isAdmin", String.valueOf("true".equals(u.optString("admin"))),
				"circleMaster", c != null && u.getString("id").equals(c.optString("ownerId")) ? "1" : "0", "isVirtual",
				"true".equals(u.optString("virtual")) ? "0" : "1");
	}
}
