// common/commonService of the backend replacement: app version, red-dot tips, image code.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService implements Service {

	/** tipList count keys by the tab ("type" 1..5) the app clicks; a click marks that tab's tips read. */
	static final String[][] TAB_TIPS = { {}, { "blogGiftNum", "blogCommentNum" }, { "problemAtNum", "unReadNum" },
			{ "knowledgeCount" }, { "liveGiftNum", "liveCommentNum" }, { "pointNum", "privateChatCount" } };

	/** entityType -> {table, its owner's field, the owner's red-dot kind for a gift}: whose thing a record is on; one line per area. */
	static final Map<String, String[]> ENTITY_OWNER = new HashMap<String, String[]>();
	static {
		ENTITY_OWNER.put("1", new String[] { "blog", "userId", "blogGiftNum" }); // a square post
		ENTITY_OWNER.put("5", new String[] { "liveCourse", "ownerId", "liveGiftNum" }); // a live course
		ENTITY_OWNER.put("3", new String[] { "course", "userId" }); // an activity (KBActivityDetailActivity), a video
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
		// square (issue 11): records on things and comments
		case "record":
			return record(r, s);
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
