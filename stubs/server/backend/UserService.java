// user/userService of the backend replacement: SMS codes, register, login, password reset.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements Service {

	private static final Random RANDOM = new Random();

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String mobile = r.param("mobile", "");
		switch (action) {
		case "sendCaptcha": {
			String type = r.param("captchaType", "");
			boolean registered = s.find("user", "mobile", mobile) != null;
			if (mobile.length() == 0) {
				return Request.fail("请输入手机号");
			} else if ("resetPassword".equals(type) && !registered) {
				return Request.fail("该手机号未注册");
			} else if (("register".equals(type) || "changeMobile".equals(type)) && registered) {
				return Request.fail("该手机号已注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.setCaptcha(mobile, code);
			System.out.println("SMS to " + mobile + ": " + code);
			// the register and bound-phone screens take this answer as a failure carrying "发送成功", the reset screen as a success
			return "resetPassword".equals(type) ? Request.ok(null, "发送成功") : Request.fail("发送成功");
		}
		case "valCaptcha":
			return Request.ok(r.param("captcha", "").equals(s.captcha(mobile)) ? 1 : 0);
		case "register": {
			String password = r.param("password", "");
			if (!r.param("captcha", "").equals(s.captcha(mobile))) {
				return Request.fail("验证码错误");
			} else if (password.length() == 0 || !password.equals(r.param("confirmPassword"))) {
				return Request.fail("两次密码不一致");
			} else if (s.find("user", "mobile", mobile) != null) {
				return Request.fail("该手机号已注册");
			}
			JSONObject u = s.insert("user", Request.json("loginName", mobile, "mobile", mobile, "tel", mobile,
					"password", password, "fullName", mobile, "alias", "", "avatar", "", "gender", "", "intro", "",
					"email", "", "businessType", "会员", "unitName", "", "education", "", "employment", "",
					"address", "", "occupation", "", "industry", "", "achievement", "", "vip", "0", "totalPoint", "0",
					"key", Long.toHexString(RANDOM.nextLong())));
			s.setCaptcha(mobile, null);
			return Request.ok(userJson(s, u), "注册成功");
		}
		case "login": {
			String name = r.param("login_name", "");
			JSONObject u = s.find("user", "loginName", name);
			if (u == null) {
				u = s.find("user", "mobile", name);
			}
			if (u == null || !u.optString("password").equals(r.param("password"))) {
				return Request.fail("用户名或密码错误");
			}
			r.login(u.getString("id"));
			return Request.ok(userJson(s, u), "登录成功");
		}
		case "resetPassword": {
			JSONObject u = s.find("user", "mobile", mobile);
			String password = r.param("newPassword", "");
			if (u == null) {
				return Request.fail("该手机号未注册");
			} else if (!r.param("captcha", "").equals(s.captcha(mobile))) {
				return Request.fail("验证码错误");
			} else if (password.length() == 0 || !password.equals(r.param("confirmPassword"))) {
				return Request.fail("两次密码不一致");
			}
			u.put("password", password);
			s.setCaptcha(mobile, null);
			return Request.ok(null, "密码修改成功");
		}
		// the knowledge bank's owner and admin tiles
		case "findStudyCircleOwner": {
			JSONObject c = s.get("studyCircle", r.param("studyCircleId", ""));
			JSONObject u = c == null ? null : s.get("user", c.optString("ownerId"));
			return u == null ? Request.fail("圈子不存在") : Request.ok(userJson(s, u));
		}
		case "adminUserList": {
			JSONObject u = s.find("user", "admin", "true");
			return u == null ? Request.fail("暂无管理员") : Request.ok(userJson(s, u));
		}
		// the user centre: profile, bound phone, password, uploaded data, interactions
		case "get": {
			JSONObject u = s.get("user", r.param("id", r.userId() == null ? "" : r.userId()));
			return u == null ? Request.fail("用户不存在") : Request.ok(userJson(s, u));
		}
		case "update": {
			JSONObject u = r.user();
			String item = r.param("itemName", ""), value = r.param("itemValue", "");
			if (u == null) {
				return Request.fail("请先登录");
			} else if (!EDITABLE.contains("," + item + ",")) {
				return Request.fail("不能修改该项");
			} else if ("tel".equals(item)) {
				if (value.length() == 0 || !r.param("captcha", "").equals(s.captcha(value))) {
					return Request.fail("验证码错误");
				} else if (s.find("user", "mobile", value) != null) {
					return Request.fail("该手机号已注册");
				}
				if (u.optString("loginName").equals(u.optString("mobile"))) {
					u.put("loginName", value);
				}
				u.put("mobile", value);
				s.setCaptcha(value, null);
			}
			u.put(item, value);
			return Request.ok(value, "修改成功");
		}
		case "changePassword": {
			JSONObject u = r.user();
			String password = r.param("newPassword", "");
			if (u == null) {
				return Request.fail("请先登录");
			} else if (!u.optString("password").equals(r.param("oldPassword"))) {
				return Request.fail("原始密码不正确");
			} else if (password.length() == 0 || !password.equals(r.param("confirmPassword"))) {
				return Request.fail("两次密码不一致");
			}
			u.put("password", password);
			return Request.ok(null, "密码修改成功");
		}
		case "changeData": {
			if (r.userId() == null) {
				return Request.fail("请先登录");
			}
			org.json.JSONArray files = new org.json.JSONArray();
			for (int i = 1; i <= r.intParam("imgCount", 0); i++) {
				if (r.param("imgFile" + i) != null) {
					files.put(s.insert("userData", Request.json("userId", r.userId(), "path", r.param("imgFile" + i))));
				}
			}
			return files.length() == 0 ? Request.fail("请至少上传一张图片") : Request.ok(Request.json("list", files), "上传成功");
		}
		case "InteractUserList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<String> seen = new ArrayList<String>();
			for (JSONObject rec : interactions(s, r.userId(), null)) {
				String other = rec.optString(rec.optString("userId").equals(r.userId()) ? "toUserId" : "userId");
				if (!seen.contains(other) && s.get("user", other) != null) {
					seen.add(other);
					rows.add(userJson(s, s.get("user", other)));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "InteractContentList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject rec : interactions(s, r.userId(), r.param("userId", ""))) {
				JSONObject from = s.get("user", rec.optString("userId")), to = s.get("user", rec.optString("toUserId"));
				String verb = VERBS.containsKey(rec.optString("recordType")) ? VERBS.get(rec.optString("recordType")) : "互动了";
				String thing = THINGS.containsKey(rec.optString("entityType")) ? THINGS.get(rec.optString("entityType")) : "内容";
				rows.add(Request.json("id", rec.optString("id"), "createDate", rec.optString("createdDate"), "content",
						from.optString("fullName") + verb + to.optString("fullName") + "的" + thing));
			}
			return Request.ok(r.page(rows));
		}
		default:
			return null;
		}
	}

	/** What is said of each record kind and thing in the interaction log. */
	private static final Map<String, String> VERBS = new HashMap<String, String>(), THINGS = new HashMap<String, String>();
	static {
		VERBS.put("Praise", "赞了");
		VERBS.put("Favorite", "收藏了");
		VERBS.put("Gift", "赠送礼物给");
		VERBS.put("At", "@了");
		VERBS.put("Comment", "评论了");
		VERBS.put("Answer", "回答了");
		VERBS.put("Sign", "签到了");
		THINGS.put("1", "动态");
		THINGS.put("2", "课程");
		THINGS.put("3", "课程");
		THINGS.put("4", "课程");
		THINGS.put("5", "直播");
		THINGS.put("problem", "问题");
	}

	/** The records, comments and answers (userId -> toUserId) between me and another user (or anyone, when other is null), newest first. */
	private static List<JSONObject> interactions(Store s, String me, String other) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>(s.table("record"));
		for (JSONObject c : s.table("comment")) {
			String[] owner = CommonService.ENTITY_OWNER.get(c.optString("entityType"));
			JSONObject entity = owner == null ? null : s.get(owner[0], c.optString("entityId"));
			String to = c.optString("replyUserId").length() > 0 ? c.optString("replyUserId") : entity == null ? "" : entity.optString(owner[1]);
			all.add(Request.json("id", c.optString("id"), "userId", c.optString("userId"), "toUserId", to, "recordType",
					"Comment", "entityType", c.optString("entityType"), "createdDate", c.optString("createdDate")));
		}
		for (JSONObject a : s.table("problemReply")) {
			JSONObject p = s.get("problem", a.optString("problemId"));
			all.add(Request.json("id", a.optString("id"), "userId", a.optString("userId"), "toUserId", p == null ? "" : p.optString("userId"),
					"recordType", "Answer", "entityType", "problem", "createdDate", a.optString("createdDate")));
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject rec : all) {
			String from = rec.optString("userId"), to = rec.optString("toUserId");
			if (!from.equals(to) && (from.equals(me) && (other == null || to.equals(other))
					|| to.equals(me) && (other == null || from.equals(other)))) {
				out.add(rec);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createdDate").compareTo(a.optString("createdDate"));
			}
		});
		return out;
	}

	/** The profile fields that update may change (itemName). */
	private static final String EDITABLE = ",alias,fullName,intro,email,education,employment,address,occupation,industry,"
			+ "achievement,unitName,gender,businessType,avatar,tel,";

	/** A user record as the app reads it (UserModel): without the password, with userId, point and follow counts. */
	public static JSONObject userJson(Store s, JSONObject u) throws JSONException {
		JSONObject o = Request.copy(u, "password");
		String id = u.getString("id");
		o.put("userId", id);
		o.put("point", u.optString("totalPoint", "0"));
		o.put("followerNum", String.valueOf(s.count("follow", "followUserId", id)));
		o.put("followingNum", String.valueOf(s.count("follow", "userId", id)));
		return o;
	}
}
