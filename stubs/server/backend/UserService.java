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
		default:
			return null;
		}
	}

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
