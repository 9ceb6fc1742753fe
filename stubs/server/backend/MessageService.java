// message/messageService of the backend replacement: private and group messages.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		String targetId = r.param("targetId", "");
		String targetType = r.param("targetType", "1");
		switch (action) {
		case "send": {
			String content = r.param("content", "");
			String media = r.param("mediaFile", "");
			if (content.trim().length() == 0 && media.length() == 0) {
				return Request.fail("消息不能为空");
			} else if (s.get("2".equals(targetType) ? "friendGroup" : "user", targetId) == null) {
				return Request.fail("2".equals(targetType) ? "群不存在" : "用户不存在");
			}
			JSONObject m = s.insert("message", Request.json("userId", me, "targetId", targetId, "targetType",
					targetType, "content", content, "mediaFile", media, "msgType", r.param("msgType", "1"),
					"studyCircle", r.param("studyCircle", "")));
			if ("1".equals(targetType)) {
				CommonService.tip(s, targetId, "privateChatCount");
			}
			return Request.ok(m.getString("id"), "发送成功");
		}
		case "list": {
			// next=1: from msgId on, or the newest page when there is none; next=0 (the chat after a pull-down, which
			// replaces its list with the answer and keeps polling so): the page before msgId with every later message
			List<JSONObject> chat = conversation(s, me, targetId, targetType);
			int size = Math.max(1, r.intParam("page_size", 20));
			long msgId = r.intParam("msgId", -1);
			int from = chat.size(), to = chat.size();
			for (int i = chat.size() - 1; i >= 0 && msgId >= 0 && id(chat.get(i)) >= msgId; i--) {
				from = i;
			}
			if ("0".equals(r.param("next"))) {
				from = Math.max(0, from - size);
			} else if (msgId < 0) {
				from = Math.max(0, to - size);
			}
			JSONArray list = new JSONArray();
			for (JSONObject m : chat.subList(from, to)) {
				list.put(messageJson(s, m, m.getString("userId")));
			}
			return Request.ok(Request.json("list", list));
		}
		case "delete": {
			JSONObject m = s.get("message", r.param("msgId", ""));
			if (m == null || !me.equals(m.optString("userId"))) {
				return Request.fail("只能删除自己发送的消息");
			}
			s.delete("message", m.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "lastestList": {
			// the latest private message with each person, newest first
			Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
			for (JSONObject m : s.findAll("message", "targetType", "1")) {
				String other = me.equals(m.optString("userId")) ? m.optString("targetId")
						: me.equals(m.optString("targetId")) ? m.optString("userId") : null;
				if (other != null) {
					latest.remove(other);
					latest.put(other, m);
				}
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONObject> e : latest.entrySet()) {
				rows.add(0, messageJson(s, e.getValue(), e.getKey()));
			}
			return Request.ok(r.page(rows));
		}
		default:
			return null;
		}
	}

	/** The messages of a private chat between me and the other user, or of a group, oldest first. */
	private static List<JSONObject> conversation(Store s, String me, String targetId, String targetType) {
		if ("2".equals(targetType)) {
			return s.findAll("message", "targetType", "2", "targetId", targetId);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : s.findAll("message", "targetType", "1")) {
			String from = m.optString("userId"), to = m.optString("targetId");
			if (from.equals(me) && to.equals(targetId) || from.equals(targetId) && to.equals(me)) {
				out.add(m);
			}
		}
		return out;
	}

	private static long id(JSONObject m) {
		return Long.parseLong(m.optString("id", "0"));
	}

	/** A message as the chat (MessageDetailModel) and the private list (PrivateChatListModel) read it, naming the given user. */
	private static JSONObject messageJson(Store s, JSONObject m, String userId) throws JSONException {
		JSONObject o = Request.copy(m);
		JSONObject u = s.get("user", userId);
		JSONObject circle = s.get("studyCircle", m.optString("studyCircle"));
		o.put("userId", userId);
		o.put("userName", u == null ? "" : u.optString("fullName"));
		o.put("userAlias", u == null ? "" : u.optString("alias"));
		o.put("userPhoto", u == null ? "" : u.optString("avatar"));
		o.put("vip", u == null ? "0" : u.optString("vip", "0"));
		o.put("circleName", circle == null ? "" : circle.optString("name"));
		return o;
	}
}
