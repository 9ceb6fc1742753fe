// common/commonService of the backend replacement: app version, red-dot tips, image code.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService implements Service {

	/** tipList count keys by the tab ("type" 1..5) the app clicks; a click marks that tab's tips read. */
	static final String[][] TAB_TIPS = { {}, { "blogGiftNum", "blogCommentNum" }, { "problemAtNum", "unReadNum" },
			{ "knowledgeCount" }, { "liveGiftNum" }, { "privateChatCount" } };

	/** entityType -> {table, its owner's field, the owner's red-dot kind for a gift}: whose thing a record is on; one line per area. */
	static final Map<String, String[]> ENTITY_OWNER = new HashMap<String, String[]>();
	static {
		ENTITY_OWNER.put("1", new String[] { "blog", "userId", "blogGiftNum" }); // a square post
		ENTITY_OWNER.put("6", new String[] { "recommend", "userId" }); // feedback on a recommended course
		ENTITY_OWNER.put("2", new String[] { "course", "userId", "knowledgeCount" }); // a document
		ENTITY_OWNER.put("3", new String[] { "course", "userId", "knowledgeCount" }); // a video or an activity
		ENTITY_OWNER.put("4", new String[] { "course", "userId", "knowledgeCount" }); // an activity
		ENTITY_OWNER.put("5", new String[] { "liveCourse", "ownerId", "liveGiftNum" }); // a live course
	}

	/** subjectList's counts of what a user published: key -> {table, its author field, then field/value pairs}; one line per area. */
	static final Map<String, String[]> SUBJECTS = new HashMap<String, String[]>();
	static {
		SUBJECTS.put("blogNum", new String[] { "blog", "userId" });
		SUBJECTS.put("problemNum", new String[] { "problem", "userId" });
		SUBJECTS.put("liveNum", new String[] { "liveCourse", "ownerId" });
		SUBJECTS.put("docNum", new String[] { "course", "userId", "courseType", "1" });
		SUBJECTS.put("videoNum", new String[] { "course", "userId", "courseType", "2" });
		SUBJECTS.put("activityNum", new String[] { "course", "userId", "courseType", "3" });
	}

	/** Points of the preset gifts (SendGiftActivity's grid). */
	static final Map<String, Integer> GIFT_POINTS = new HashMap<String, Integer>();
	static {
		GIFT_POINTS.put("flower", 10);
		GIFT_POINTS.put("basket", 100);
		GIFT_POINTS.put("diamond", 1000);
	}

	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random RANDOM = new Random();

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		switch (action) {
		case "version": {
			JSONObject v = s.find("appVersion", "osType", r.param("osType", "Android"));
			return v == null ? Request.fail("暂无版本信息") : Request.ok(Request.copy(v));
		}
		case "tipList": {
			String me = r.userId() == null ? "" : r.userId();
			int type = r.intParam("type", 0);
			if (type > 0 && type < TAB_TIPS.length) {
				for (String kind : TAB_TIPS[type]) {
					for (JSONObject t : s.findAll("tip", "toUserId", me, "kind", kind, "read", "0")) {
						t.put("read", "1");
					}
				}
			}
			JSONObject counts = new JSONObject();
			for (String[] kinds : TAB_TIPS) {
				for (String kind : kinds) {
					counts.put(kind, s.count("tip", "toUserId", me, "kind", kind, "read", "0"));
				}
			}
			counts.put("blogCommentNum", counts.getInt("blogCommentNum") + newPosts(s, me, type == 1));
			// since dateStr: others' comments on my live courses, and the points I received
			String since = r.param("dateStr", "");
			int liveComments = 0, points = 0;
			for (JSONObject c : s.findAll("comment", "entityType", "5")) {
				JSONObject live = s.get("liveCourse", c.optString("entityId"));
				if (live != null && me.equals(live.optString("ownerId")) && !me.equals(c.optString("userId"))
						&& c.optString("createdDate").compareTo(since) >= 0) {
					liveComments++;
				}
			}
			for (JSONObject p : s.findAll("pointRecord", "userId", me)) {
				if (p.optInt("point") > 0 && p.optString("createdDate").compareTo(since) >= 0) {
					points++;
				}
			}
			counts.put("liveCommentNum", liveComments);
			counts.put("pointNum", points);
			JSONObject v = s.find("appVersion", "osType", "Android");
			counts.put("androidVersion", v == null ? "" : v.optString("androidVersion"));
			return Request.ok(Request.json("sysDate", Store.now(), "list", counts));
		}
		case "code": {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
			}
			return Request.ok(code.toString());
		}
		// square: records on things and comments
		case "record":
			return record(r, s);
		case "comment":
		case "deleteComment":
		case "listComment":
		case "listMyComment":
		case "listCommentByUser":
		case "listMyGoodsByType":
		case "listMyGoods":
		case "listMyCommentArticle":
		case "listMyArticle":
		case "listMyGift":
		case "subjectList":
			return square(r, s);
		// the user centre: feedback, invitation SMS, activity sign-ins
		case "suggestion": {
			if (r.param("content", "").trim().length() == 0) {
				return Request.fail("意见不能为空");
			}
			s.insert("suggestion", Request.json("userId", r.userId() == null ? "" : r.userId(), "content", r.param("content")));
			return Request.ok(null, "发送成功");
		}
		case "sendSMS": {
			int sent = 0;
			for (String mobile : r.param("mobile", "").split(",")) {
				if (mobile.trim().length() > 0) {
					s.insert("sms", Request.json("userId", r.userId() == null ? "" : r.userId(), "mobile", mobile.trim(),
							"content", r.param("content", "")));
					System.out.println("SMS to " + mobile.trim() + ": " + r.param("content", ""));
					sent++;
				}
			}
			return sent == 0 ? Request.fail("请选择联系人") : Request.ok("已向" + sent + "位好友发送邀请短信");
		}
		case "listSign": {
			// who signed in to an activity: the first and (when signed more than once) the last sign-in
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String activity = r.param("entityId", "");
			for (String userId : AtCourseService.signers(s, activity)) {
				JSONObject u = s.get("user", userId);
				List<JSONObject> signs = s.findAll("record", "recordType", "Sign", "entityId", activity, "userId", userId);
				String last = signs.size() > 1 ? signs.get(signs.size() - 1).optString("createdDate") : "";
				rows.add(Request.json("id", signs.get(0).optString("id"), "userId", userId, "userFullName",
						u == null ? "" : u.optString("fullName"), "userAlias", u == null ? "" : u.optString("alias"),
						"userAvatar", u == null ? "" : u.optString("avatar"), "vip", u == null ? "0" : u.optString("vip", "0"),
						"entityId", activity, "entityType", signs.get(0).optString("entityType"), "startDate",
						signs.get(0).optString("createdDate"), "endDate", last));
			}
			return Request.ok(r.page(rows));
		}
		default:
			return null;
		}
	}

	/** The square's comments and its "my ..." lists. */
	private static JSONObject square(Request r, Store s) throws JSONException {
		String me = r.userId() == null ? "" : r.userId();
		switch (r.action()) {
		case "comment": {
			String[] owner = ENTITY_OWNER.get(r.param("entityType", "1"));
			JSONObject entity = owner == null ? null : s.get(owner[0], r.param("entityId", ""));
			JSONObject parent = s.get("comment", r.param("parentId", ""));
			if (entity == null) {
				return Request.fail("内容不存在");
			} else if (r.param("content", "").trim().length() == 0) {
				return Request.fail("请输入内容");
			}
			s.insert("comment", Request.json("userId", me, "studyCircle", r.param("studyCircle", ""), "entityType",
					r.param("entityType", "1"), "entityId", entity.getString("id"), "content", r.param("content"),
					"parentId", parent == null ? "" : parent.getString("id"), "level", parent == null ? "1" : "2",
					"replyUserId", parent == null ? "" : parent.optString("userId")));
			String to = parent == null ? entity.optString(owner[1]) : parent.optString("userId");
			if (!to.equals(me) && "1".equals(r.param("entityType", "1"))) {
				tip(s, to, "blogCommentNum");
			}
			return Request.ok(null, "评论成功");
		}
		case "deleteComment": {
			JSONObject c = s.get("comment", r.param("id", ""));
			if (c == null || !me.equals(c.optString("userId"))) {
				return Request.fail("只能删除自己的评论");
			}
			s.delete("comment", c.getString("id"));
			s.deleteAll("comment", "parentId", c.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "listComment":
		case "listMyComment":
		case "listCommentByUser": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.table("comment")) {
				if (("listCommentByUser".equals(r.action()) ? c.optString("userId").equals(r.param("userId", me))
						&& c.optString("studyCircle").equals(r.param("studyCircle", c.optString("studyCircle")))
						: c.optString("entityId").equals(r.param("entityId")))
						&& c.optString("entityType").equals(r.param("entityType", c.optString("entityType")))) {
					rows.add(commentJson(s, c));
				}
			}
			Collections.reverse(rows);
			return Request.ok(r.page(rows));
		}
		case "listMyGoodsByType":
		case "listMyGoods": {
			// what userId favourited (or where he was @-mentioned), with the post
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String who = r.param("userId", me), kind = r.param("recordType", "Favorite");
			for (JSONObject rec : s.findAll("record", "entityType", r.param("entityType", "1"), "recordType", kind,
					"At".equals(kind) ? "toUserId" : "userId", who)) {
				JSONObject post = s.get("blog", rec.optString("entityId"));
				if (post != null) {
					JSONObject row = recordJson(s, rec);
					row.put("blog", SnsService.postJson(s, post, me));
					rows.add(row);
				}
			}
			Collections.reverse(rows);
			return Request.ok(r.page(rows));
		}
		case "listMyCommentArticle":
		case "listMyArticle": {
			// userId's posts that have comments (or records of recordType), newest first
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String who = r.param("userId", me), type = r.param("entityType", "1"), kind = r.param("recordType", "");
			JSONObject u = s.get("user", who);
			for (JSONObject post : s.findAll("blog", "userId", who)) {
				String id = post.getString("id");
				if ("listMyArticle".equals(r.action()) ? s.count("record", "entityType", type, "entityId", id, "recordType",
						kind) > 0 : s.count("comment", "entityType", type, "entityId", id) > 0) {
					rows.add(Request.json("id", id, "entityId", id, "recordType", kind, "userId", who, "userName",
							u == null ? "" : u.optString("fullName"), "userAvatar", u == null ? "" : u.optString("avatar"),
							"vip", u == null ? "0" : u.optString("vip", "0"), "blog", SnsService.postJson(s, post, me)));
				}
			}
			Collections.reverse(rows);
			return Request.ok(r.page(rows));
		}
		case "listMyGift": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject rec : s.findAll("record", "entityId", r.param("entityId", ""), "entityType",
					r.param("entityType", "1"), "recordType", r.param("recordType", "Gift"))) {
				rows.add(recordJson(s, rec));
			}
			Collections.reverse(rows);
			return Request.ok(r.page(rows));
		}
		case "subjectList": {
			JSONObject counts = new JSONObject();
			for (Map.Entry<String, String[]> e : SUBJECTS.entrySet()) {
				String[] q = e.getValue();
				String[] pairs = new String[q.length];
				pairs[0] = q[1];
				pairs[1] = r.param("userId", me);
				System.arraycopy(q, 2, pairs, 2, q.length - 2);
				counts.put(e.getKey(), String.valueOf(s.count(q[0], pairs)));
			}
			for (String k : new String[] { "docNum", "videoNum", "activityNum", "liveNum", "problemNum", "blogNum" }) {
				if (!counts.has(k)) {
					counts.put(k, "0");
				}
			}
			return Request.ok(counts);
		}
		default:
			return null;
		}
	}

	/** A comment as CommentListModel and PraiseModel read it. */
	static JSONObject commentJson(Store s, JSONObject c) throws JSONException {
		JSONObject u = s.get("user", c.optString("userId")), ru = s.get("user", c.optString("replyUserId"));
		JSONObject o = Request.copy(c);
		o.put("commentId", c.getString("id"));
		o.put("userName", u == null ? "" : u.optString("fullName"));
		o.put("userPhoto", u == null ? "" : u.optString("avatar"));
		o.put("vip", u == null ? "0" : u.optString("vip", "0"));
		o.put("replyUserFullName", ru == null ? "" : ru.optString("fullName"));
		o.put("replyUserVip", ru == null ? "0" : ru.optString("vip", "0"));
		JSONObject parent = s.get("comment", c.optString("parentId"));
		o.put("replyContent", parent == null ? "" : parent.optString("content"));
		return o;
	}

	/** A record (praise, gift, favourite, at) with its giver as PraiseModel reads it. */
	static JSONObject recordJson(Store s, JSONObject rec) throws JSONException {
		JSONObject u = s.get("user", rec.optString("userId"));
		JSONObject o = Request.copy(rec);
		o.put("userName", u == null ? "" : u.optString("fullName"));
		o.put("userPhoto", u == null ? "" : u.optString("avatar"));
		o.put("userAvatar", u == null ? "" : u.optString("avatar"));
		o.put("vip", u == null ? "0" : u.optString("vip", "0"));
		return o;
	}

	/** Praise / Favorite (type 1 adds, 2 takes back), At, Gift (moves points from the giver to the thing's owner). */
	private static JSONObject record(Request r, Store s) throws JSONException {
		String me = r.userId() == null ? "" : r.userId();
		String entityType = r.param("entityType", ""), entityId = r.param("entityId", ""), kind = r.param("recordType", "");
		if ("Sign".equals(kind) && "5".equals(entityType)) {
			return LiveCourseService.sign(r);
		}
		String[] owner = ENTITY_OWNER.get(entityType);
		JSONObject entity = owner == null ? null : s.get(owner[0], entityId);
		if (entity == null || kind.length() == 0) {
			return Request.fail("内容不存在");
		}
		String ownerId = entity.optString(owner[1]);
		if (!"Gift".equals(kind)) {
			s.deleteAll("record", "userId", me, "entityType", entityType, "entityId", entityId, "recordType", kind);
			if ("2".equals(r.param("type"))) {
				return Request.ok(null, "取消成功");
			}
			s.insert("record", Request.json("userId", me, "entityType", entityType, "entityId", entityId, "recordType",
					kind, "toUserId", ownerId, "content", r.param("content", ""), "num", r.param("num", "")));
			return Request.ok(null, "操作成功");
		}
		String content = r.param("content", "");
		Integer each = GIFT_POINTS.get(content);
		int points;
		try {
			points = each == null ? Integer.parseInt(content) : each.intValue() * Integer.parseInt(r.param("num", "1"));
		} catch (NumberFormatException e) {
			return Request.fail("赠送积分有误");
		}
		JSONObject giver = r.user(), receiver = s.get("user", ownerId);
		if (giver == null || receiver == null || points <= 0) {
			return Request.fail("赠送积分有误");
		}
		if (!PointService.change(s, me, -points, "赠送礼物", receiver.optString("fullName"))) {
			return Request.fail("积分不足");
		}
		PointService.change(s, ownerId, points, "收到礼物", giver.optString("fullName"));
		s.insert("record", Request.json("userId", me, "entityType", entityType, "entityId", entityId, "recordType",
				"Gift", "toUserId", ownerId, "content", content, "num", r.param("num", ""), "point", String.valueOf(points)));
		if (owner.length > 2) {
			tip(s, ownerId, owner[2]);
		}
		return Request.ok(null, "赠送成功");
	}

	/**
	 * The square's share of the dot: posts by other members of my circles since I last opened the square (the
	 * last post id seen is kept per user in tipSeen); opening the square (seen) marks them read.
	 */
	private static int newPosts(Store s, String me, boolean seen) throws JSONException {
		JSONObject mark = s.find("tipSeen", "userId", me);
		if (mark == null) {
			mark = s.insert("tipSeen", Request.json("userId", me, "blog", "0"));
		}
		int last = Integer.parseInt(mark.getString("blog")), newest = last, count = 0;
		for (JSONObject p : s.table("blog")) {
			int id = Integer.parseInt(p.getString("id"));
			newest = Math.max(newest, id);
			if (id > last && !me.equals(p.optString("userId"))
					&& s.find("circleMember", "studyCircle", p.optString("studyCircle"), "userId", me) != null) {
				count++;
			}
		}
		if (seen) {
			mark.put("blog", String.valueOf(newest));
			return 0;
		}
		return count;
	}

	/** Records something new for a user's red dot; kind is a tipList key, e.g. "blogCommentNum". */
	public static void tip(Store s, String toUserId, String kind) throws JSONException {
		s.insert("tip", Request.json("toUserId", toUserId, "kind", kind, "read", "0"));
	}
}
