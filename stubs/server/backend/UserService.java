// user/userService of the backend replacement: SMS codes, register, login, password reset.
package backend;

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
		// the user centre: profile, bound phone, password, uploaded data, interactions
		// the knowledge bank's owner and admin tiles (issue 14)
		case "findStudyCircleOwner": {
			JSONObject c = s.get("studyCircle", r.param("studyCircleId", ""));
			JSONObject u = c == null ? null : s.get("user", c.optString("ownerId"));
			return u == null ? Request.fail("圈子不存在") : Request.ok(userJson(s, u));
		}
		case "adminUserList": {
			JSONObject u = s.find("user", "admin", "true");
			return u == null ? Request.fail("暂无管理员") : Request.ok(userJson(s, u));
		}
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
		default:
			return null;
		}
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
