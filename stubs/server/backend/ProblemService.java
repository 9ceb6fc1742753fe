// problem/problemService of the backend replacement: questions and answers, rewards paid in points.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		String circle = r.param("studyCircle", "");
		switch (action) {
		case "list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String search = r.param("searcherStr", "");
			// userId (another user's page): his questions in every circle
			String asker = r.param("userId", "");
			for (JSONObject p : asker.length() > 0 ? s.findAll("problem", "userId", asker) : s.findAll("problem", "studyCircle", circle)) {
				if (p.optString("content").contains(search)) {
					rows.add(0, problemJson(s, p));
				}
			}
			if ("2".equals(r.param("type"))) {
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("replyCount") - a.optInt("replyCount");
					}
				});
			}
			return Request.ok(r.page(rows));
		}
		case "ask": {
			String content = r.param("content", "").trim();
			int point = r.intParam("point", 0);
			if (content.length() == 0) {
				return Request.fail("问题内容不能为空");
			} else if (point < 10) {
				return Request.fail("悬赏金额不能少于10分");
			} else if (!PointService.change(s, me, -point, "提问悬赏", content)) {
				return Request.fail("您的积分不足");
			}
			JSONArray images = new JSONArray();
			for (int i = 1; i <= r.intParam("imgCount", 0); i++) {
				if (r.param("imgFile" + i, "").startsWith("/upload/")) {
					images.put(Request.json("imgUrl", r.param("imgFile" + i)));
				}
			}
			JSONObject p = s.insert("problem", Request.json("studyCircle", circle, "userId", me, "content", content,
					"point", String.valueOf(point), "state", "0", "images", images, "atUserIds", r.param("userIdStr", "")));
			for (String at : atUsers(p)) {
				CommonService.tip(s, at, "problemAtNum");
			}
			return Request.ok(problemJson(s, p), "发布成功");
		}
		case "reply": {
			JSONObject p = s.get("problem", r.param("id", ""));
			String content = r.param("content", "").trim();
			if (p == null) {
				return Request.fail("问题不存在");
			} else if (content.length() == 0) {
				return Request.fail("回答内容不能为空");
			}
			JSONObject a = s.insert("problemReply", Request.json("problemId", p.getString("id"), "studyCircle",
					p.optString("studyCircle"), "userId", me, "content", content, "state", "0", "read", "0"));
			CommonService.tip(s, p.optString("userId"), "unReadNum");
			return Request.ok(replyJson(s, a), "提交成功");
		}
		case "listReply": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : s.findAll("problemReply", "problemId", r.param("id", ""))) {
				rows.add(replyJson(s, a));
			}
			return Request.ok(r.page(rows));
		}
		case "accept": {
			JSONObject p = s.get("problem", r.param("problemId", ""));
			JSONObject a = s.get("problemReply", r.param("problemReplyId", ""));
			if (p == null || a == null || !p.getString("id").equals(a.optString("problemId"))) {
				return Request.fail("回答不存在");
			} else if (!me.equals(p.optString("userId"))) {
				return Request.fail("只有提问者可以采纳答案");
			} else if (!"0".equals(p.optString("state"))) {
				return Request.fail("该问题已采纳答案");
			}
			p.put("state", "1");
			a.put("state", "1");
			PointService.change(s, a.optString("userId"), p.optInt("point"), "回答被采纳", p.optString("content"));
			return Request.ok(null, "采纳成功");
		}
		case "delete": {
			boolean question = "1".equals(r.param("type"));
			JSONObject o = s.get(question ? "problem" : "problemReply", r.param("id", ""));
			if (o == null) {
				return Request.fail("内容不存在");
			} else if (!me.equals(o.optString("userId"))) {
				return Request.fail("只能删除自己的内容");
			} else if (!question && "1".equals(o.optString("state"))) {
				return Request.fail("已采纳的回答不能删除");
			}
			if (question) {
				if ("0".equals(o.optString("state"))) {
					PointService.change(s, me, o.optInt("point"), "删除提问退还悬赏", o.optString("content"));
				}
				s.deleteAll("problemReply", "problemId", o.getString("id"));
			}
			s.delete(question ? "problem" : "problemReply", o.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "statistics": {
			String table = "1".equals(r.param("type")) ? "problem" : "problemReply";
			return Request.ok(Request.json("totalCount", s.count(table, "studyCircle", circle, "userId", me),
					"acceptedCount", s.count(table, "studyCircle", circle, "userId", me, "state", "1"),
					"unacceptedCount", s.count(table, "studyCircle", circle, "userId", me, "state", "0")));
		}
		case "listUserProblem": {
			boolean asks = "1".equals(r.param("type"));
			String state = r.param("problemState", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : s.findAll(asks ? "problem" : "problemReply", "studyCircle", circle, "userId", me)) {
				if (state.length() == 0 || state.equals(o.optString("state"))) {
					rows.add(0, asks ? problemJson(s, o) : replyJson(s, o));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "relevanceMe": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : s.findAll("problem", "studyCircle", circle)) {
				if (atUsers(p).contains(me)) {
					rows.add(0, problemJson(s, p));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "unReadProblemReply": {
			List<JSONObject> unread = new ArrayList<JSONObject>();
			for (JSONObject a : s.findAll("problemReply", "studyCircle", circle, "read", "0")) {
				JSONObject p = s.get("problem", a.optString("problemId"));
				if (p != null && me.equals(p.optString("userId")) && !me.equals(a.optString("userId"))) {
					unread.add(0, a);
				}
			}
			JSONObject page = r.page(unread);
			JSONArray list = page.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				list.getJSONObject(i).put("read", "1");
				list.put(i, replyJson(s, list.getJSONObject(i)));
			}
			return Request.ok(page);
		}
		default:
			return null;
		}
	}

	private static List<String> atUsers(JSONObject p) {
		return Arrays.asList(p.optString("atUserIds").split(","));
	}

	/** A question as the app reads it (AskAnswerModel): author, reply count, the accepted reply first, images. */
	static JSONObject problemJson(Store s, JSONObject p) throws JSONException {
		JSONObject o = Request.copy(p, "atUserIds");
		JSONObject u = s.get("user", p.optString("userId"));
		o.put("createDate", p.optString("createdDate"));
		o.put("fullName", u == null ? "" : u.optString("fullName"));
		o.put("avatarSrc", u == null ? "" : u.optString("avatar"));
		o.put("vip", u == null ? "0" : u.optString("vip", "0"));
		o.put("recommend", "false");
		List<JSONObject> replies = s.findAll("problemReply", "problemId", p.optString("id"));
		o.put("replyCount", String.valueOf(replies.size()));
		JSONArray accepted = new JSONArray();
		for (JSONObject a : replies) {
			if ("1".equals(a.optString("state"))) {
				accepted.put(replyJson(s, a));
			}
		}
		o.put("replys", accepted);
		return o;
	}

	/** An answer as the app reads it (AnswerModel): its author under the names the answer screens read. */
	static JSONObject replyJson(Store s, JSONObject a) throws JSONException {
		JSONObject o = Request.copy(a);
		JSONObject u = s.get("user", a.optString("userId"));
		String name = u == null ? "" : u.optString("fullName");
		String avatar = u == null ? "" : u.optString("avatar");
		o.put("createDate", a.optString("createdDate"));
		o.put("vip", u == null ? "0" : u.optString("vip", "0"));
		o.put("fullName", name);
		o.put("userFullName", name);
		o.put("userAlias", name);
		o.put("avatarSrc", avatar);
		o.put("userPhoto", avatar);
		return o;
	}
}
