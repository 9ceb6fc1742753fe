// friendGroup/friendGroupService of the backend replacement: group chats.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGroupService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		JSONObject group = s.get("friendGroup", r.param("id", ""));
		switch (action) {
		case "listPageable": {
			String key = r.param("key", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : s.findAll("friendGroup", "studyCircle", r.param("studyCircle", ""))) {
				if (g.optString("groupName").contains(key)) {
					rows.add(groupJson(s, g, false));
				}
			}
			Collections.reverse(rows);
			return Request.ok(r.page(rows));
		}
		case "group": {
			String name = r.param("groupName", "").trim();
			if (name.length() == 0) {
				return Request.fail("群名称不能为空");
			}
			if (group == null) {
				group = s.insert("friendGroup", Request.json("groupName", name, "groupRule", r.param("groupRule", ""),
						"ownerId", me, "studyCircle", r.param("studyCircle", "")));
				String id = group.getString("id");
				s.insert("groupMember", Request.json("groupId", id, "userId", me));
				for (String u : r.param("memberIds", "").split(",")) {
					if (u.trim().length() > 0 && !u.trim().equals(me)) {
						s.insert("groupMember", Request.json("groupId", id, "userId", u.trim()));
					}
				}
				return Request.ok(id, "创建成功");
			}
			if (!me.equals(group.optString("ownerId"))) {
				return Request.fail("只有群主可以修改");
			}
			group.put("groupName", name);
			group.put("groupRule", r.param("groupRule", ""));
			return Request.ok(group.getString("id"), "修改成功");
		}
		case "get":
			return group == null ? Request.fail("群不存在") : Request.ok(groupJson(s, group, true));
		case "groupMember": {
			String user = r.param("userId", "");
			if (group == null || s.get("user", user) == null) {
				return Request.fail("群或用户不存在");
			}
			String id = group.getString("id");
			boolean member = s.find("groupMember", "groupId", id, "userId", user) != null;
			if ("1".equals(r.param("action"))) {
				if (s.find("groupMember", "groupId", id, "userId", me) == null) {
					return Request.fail("您不是该群成员");
				} else if (member) {
					return Request.fail("该用户已在群中");
				}
				s.insert("groupMember", Request.json("groupId", id, "userId", user));
				return Request.ok(null, "添加成功");
			}
			if (!user.equals(me) && !me.equals(group.optString("ownerId"))) {
				return Request.fail("只有群主可以移除成员");
			} else if (user.equals(group.optString("ownerId"))) {
				return Request.fail("群主不能退出，请解散该群");
			}
			s.deleteAll("groupMember", "groupId", id, "userId", user);
			return Request.ok(null, "移除成功");
		}
		case "delete": {
			if (group == null || !me.equals(group.optString("ownerId"))) {
				return Request.fail("只有群主可以解散该群");
			}
			String id = group.getString("id");
			s.deleteAll("groupMember", "groupId", id);
			s.deleteAll("message", "targetType", "2", "targetId", id);
			s.delete("friendGroup", id);
			return Request.ok(null, "已解散");
		}
		default:
			return null;
		}
	}

	/** A group as the app reads it (ChatModel): its member count and, when asked, its members (GroupMembersModel). */
	static JSONObject groupJson(Store s, JSONObject g, boolean withMembers) throws JSONException {
		JSONObject o = Request.copy(g);
		List<JSONObject> members = s.findAll("groupMember", "groupId", g.getString("id"));
		o.put("groupMenberNum", String.valueOf(members.size()));
		if (withMembers) {
			JSONArray list = new JSONArray();
			for (JSONObject m : members) {
				list.put(member(s, m.getString("userId")));
			}
			o.put("groupMembers", list);
		}
		return o;
	}

	/** A user as the group and follow lists show him: userId, userName, userPhoto, vip. */
	static JSONObject member(Store s, String userId) throws JSONException {
		JSONObject u = s.get("user", userId);
		return Request.json("userId", userId, "userName", u == null ? "" : u.optString("fullName"), "userPhoto",
				u == null ? "" : u.optString("avatar"), "vip", u == null ? "0" : u.optString("vip", "0"));
	}
}
