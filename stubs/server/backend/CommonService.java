// common/commonService of the backend replacement: app version, red-dot tips, image code.
package backend;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService implements Service {

	/** tipList count keys by the tab ("type" 1..5) the app clicks; a click marks that tab's tips read. */
	static final String[][] TAB_TIPS = { {}, { "blogGiftNum", "blogCommentNum" }, { "problemAtNum", "unReadNum" },
			{ "knowledgeCount" }, { "liveGiftNum", "liveCommentNum" }, { "pointNum", "privateChatCount" } };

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
		// the user centre: feedback, invitation SMS, activity sign-ins
		case "suggestion": {
			if (r.param("content", "").trim().length() == 0) {
				return Request.fail("意见不能为空");
			}
			s.insert("suggestion", Request.json("userId", r.userId() == null ? "" : r.userId(), "content", r.param("content")));
			return Request.ok(null, "发送成功");
		}
		default:
			return null;
		}
	}

	/** Records something new for a user's red dot; kind is a tipList key, e.g. "blogCommentNum". */
	public static void tip(Store s, String toUserId, String kind) throws JSONException {
		s.insert("tip", Request.json("toUserId", toUserId, "kind", kind, "read", "0"));
	}
}
