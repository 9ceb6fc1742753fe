// sns/snsService of the backend replacement: the square's posts, follows and blacklist.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsService implements Service {

	/** A repost's targetType (what SharePopupwindow's callers send) -> {table, the card's label}; other areas add a line. */
	static final Map<String, String[]> SHARE_TARGETS = new HashMap<String, String[]>();
	static {
		SHARE_TARGETS.put("1", new String[] { "course", "文档课程" });
		SHARE_TARGETS.put("2", new String[] { "course", "视频课程" });
		SHARE_TARGETS.put("3", new String[] { "course", "活动课程" });
		SHARE_TARGETS.put("4", new String[] { "liveCourse", "直播课程" }); // a live course
	}

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		case "add": {
			String circle = r.param("studyCircle", "");
			if (s.get("studyCircle", circle) == null) {
				return Request.fail("请选择学习圈");
			}
			boolean original = !"false".equals(r.param("original"));
			JSONArray images = new JSONArray();
			for (int i = 1; i <= r.intParam("imgCount", 0); i++) {
				if (r.param("imgFile" + i, "").startsWith("/upload/")) {
					images.put(Request.json("imgUrl", r.param("imgFile" + i)));
				}
			}
			if (original && r.param("content", "").trim().length() == 0 && images.length() == 0) {
				return Request.fail("请输入内容");
			}
			JSONObject p = s.insert("blog", Request.json("userId", me, "studyCircle", circle, "content",
					r.param("content", ""), "images", images, "location", r.param("location", ""), "original",
					String.valueOf(original), "targetId", original ? "" : r.param("targetId", ""), "targetType",
					original ? "" : r.param("targetType", "")));
			for (String at : r.param("userIds", "").split(",")) {
				if (at.trim().length() > 0 && s.get("user", at.trim()) != null) {
					s.insert("record", Request.json("userId", me, "entityType", "1", "entityId", p.getString("id"),
							"recordType", "At", "toUserId", at.trim(), "content", "", "num", ""));
				}
			}
			return Request.ok(p.getString("id"), "发布成功");
		}
		case "list": {
			String wd = r.param("wd", "");
			String circle = r.param("studyCircle", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : s.table("blog")) {
				if ((circle.length() == 0 || circle.equals(p.optString("studyCircle")))
						&& (!"2".equals(r.param("type")) || p.optString("userId").equals(r.param("userId", me)))
						&& p.optString("content").contains(wd)) {
					rows.add(postJson(s, p, me));
				}
			}
			Collections.reverse(rows);
			return Request.ok(r.page(rows));
		}
		case "delete": {
			JSONObject p = s.get("blog", r.param("id", ""));
			if (p == null || !me.equals(p.optString("userId"))) {
				return Request.fail("只能删除自己的发布");
			}
			s.delete("blog", p.getString("id"));
			s.deleteAll("record", "entityType", "1", "entityId", p.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "follow": {
			String other = r.param("userId", "");
			if (s.get("user", other) == null || other.equals(me)) {
				return Request.fail("不能关注该用户");
			}
			s.deleteAll("follow", "userId", me, "followUserId", other);
			if (!"0".equals(r.param("action"))) {
				s.insert("follow", Request.json("userId", me, "followUserId", other));
				return Request.ok(null, "关注成功");
			}
			return Request.ok(null, "取消关注成功");
		}
		case "black": {
			String other = r.param("userId", "");
			s.deleteAll("black", "userId", me, "blackUserId", other);
			if ("1".equals(r.param("action"))) {
				s.deleteAll("follow", "userId", me, "followUserId", other);
				s.insert("black", Request.json("userId", me, "blackUserId", other));
			}
			return Request.ok(null, "操作成功");
		}
		case "listFollow": {
			// type 1: whom userId follows; 2: who follows him; 3: his blacklist
			String type = r.param("type", "1"), who = r.param("userId", me), name = r.param("userName", "");
			List<JSONObject> links = "2".equals(type) ? s.findAll("follow", "followUserId", who)
					: "3".equals(type) ? s.findAll("black", "userId", who) : s.findAll("follow", "userId", who);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : links) {
				JSONObject u = s.get("user", f.optString("2".equals(type) ? "userId" : "3".equals(type) ? "blackUserId"
						: "followUserId"));
				if (u != null && u.optString("fullName").contains(name)) {
					JSONObject row = userRow(s, u, me);
					row.put("id", f.getString("id"));
					rows.add(row);
				}
			}
			return Request.ok(r.page(rows));
		}
		case "listAttentionUser": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : s.findAll("follow", "userId", me)) {
				JSONObject u = s.get("user", f.optString("followUserId"));
				if (u != null) {
					rows.add(Request.json("id", u.getString("id"), "name", u.optString("fullName")));
				}
			}
			return Request.ok(r.page(rows));
		}
		default:
			return null;
		}
	}

	/** A user as the follow lists read him (ListFollowModel, GroupMembersModel). */
	static JSONObject userRow(Store s, JSONObject u, String me) throws JSONException {
		String id = u.getString("id");
		return Request.json("userId", id, "userName", u.optString("fullName"), "userAlias", u.optString("alias"),
				"userPhoto", u.optString("avatar"), "userTitle", "", "vip", u.optString("vip", "0"), "intro",
				u.optString("intro"), "userBusinessType", u.optString("businessType"), "followed",
				String.valueOf(s.find("follow", "userId", me, "followUserId", id) != null));
	}

	/** A post as the square reads it (SquareModel) for the user me, with its counts, states and reposted original. */
	static JSONObject postJson(Store s, JSONObject p, String me) throws JSONException {
		JSONObject o = Request.copy(p);
		String id = p.getString("id");
		JSONObject u = s.get("user", p.optString("userId"));
		JSONObject c = s.get("studyCircle", p.optString("studyCircle"));
		o.put("userName", u == null ? "" : u.optString("fullName"));
		o.put("userAlias", u == null ? "" : u.optString("alias"));
		o.put("userPhoto", u == null ? "" : u.optString("avatar"));
		o.put("vip", u == null ? "0" : u.optString("vip", "0"));
		o.put("studyCircleName", c == null ? "" : c.optString("name"));
		o.put("followed", String.valueOf(s.find("follow", "userId", me, "followUserId", p.optString("userId")) != null));
		o.put("praised", String.valueOf(s.find("record", "entityType", "1", "entityId", id, "recordType", "Praise",
				"userId", me) != null));
		o.put("collected", String.valueOf(s.find("record", "entityType", "1", "entityId", id, "recordType",
				"Favorite", "userId", me) != null));
		o.put("praiseNum", String.valueOf(s.count("record", "entityType", "1", "entityId", id, "recordType", "Praise")));
		o.put("giftNum", String.valueOf(s.count("record", "entityType", "1", "entityId", id, "recordType", "Gift")));
		o.put("commentNum", String.valueOf(s.count("comment", "entityType", "1", "entityId", id)));
		JSONArray comments = new JSONArray();
		for (JSONObject cm : s.findAll("comment", "entityType", "1", "entityId", id)) {
			JSONObject cu = s.get("user", cm.optString("userId"));
			JSONObject ru = s.get("user", cm.optString("replyUserId"));
			comments.put(Request.json("userFullName", cu == null ? "" : cu.optString("fullName"), "replyUserFullName",
					ru == null ? "" : ru.optString("fullName"), "content", cm.optString("content")));
		}
		o.put("comments", comments);
		if ("false".equals(p.optString("original"))) {
			String type = p.optString("targetType");
			JSONObject target = null;
			if ("5".equals(type)) {
				JSONObject orig = s.get("blog", p.optString("targetId"));
				target = orig == null ? null : postJson(s, orig, me);
				if (target != null) {
					target.put("targetType", "");
				}
			} else if (SHARE_TARGETS.containsKey(type)) {
				JSONObject t = s.get(SHARE_TARGETS.get(type)[0], p.optString("targetId"));
				if (t != null) {
					JSONObject tc = s.get("studyCircle", t.optString("studyCircle"));
					target = Request.json("id", t.getString("id"), "targetType", SHARE_TARGETS.get(type)[1], "name",
							t.optString("name", t.optString("courseName")), "introduction",
							t.optString("introduction", t.optString("courseIntroduction")), "createdDate",
							t.optString("createdDate"), "studyCircleName", tc == null ? "" : tc.optString("name"),
							"images", new JSONArray());
				}
			}
			if (target != null) {
				o.put("shareBlog", target);
			}
		}
		return o;
	}
}
