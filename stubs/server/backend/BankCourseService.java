// bankCourse/bankCourseService of the backend replacement: the knowledge bank's courses, notes and members.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BankCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		// notes and activity sign-up (issue 15)
		case "courseNoteList": {
			String userId = r.param("userId", me);
			JSONObject u = s.get("user", userId);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : s.findAll("courseNote", "userId", userId, "courseId", r.param("courseId", ""))) {
				rows.add(0, Request.json("id", n.getString("id"), "userId", userId, "userName", u == null ? "" : u.optString("fullName"),
						"content", n.getString("content"), "createdDate", n.getString("createdDate")));
			}
			return Request.ok(r.page(rows));
		}
		case "addCourseNote": {
			if (r.param("content", "").trim().length() == 0) {
				return Request.fail("笔记内容不能为空");
			} else if (CourseService.course(s, r.param("courseId", "")) == null) {
				return Request.fail("课程不存在");
			}
			s.insert("courseNote", Request.json("userId", me, "courseId", r.param("courseId"), "courseType", r.param("courseType", ""),
					"content", r.param("content").trim()));
			return Request.ok(null, "提交成功");
		}
		case "deleteCourseNote": {
			JSONObject n = s.get("courseNote", r.param("noteId", ""));
			if (n == null || !me.equals(n.getString("userId"))) {
				return Request.fail("只能删除自己的笔记");
			}
			s.delete("courseNote", n.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "courseApply": {
			JSONObject c = CourseService.course(s, r.param("courseId", ""));
			JSONObject u = r.user();
			if (c == null || u == null) {
				return Request.fail("活动不存在");
			} else if (s.find("courseApply", "courseId", c.getString("id"), "userId", me) != null) {
				return Request.fail("您已报名该活动");
			}
			int price = me.equals(c.optString("userId")) ? 0 : Math.max(0, c.optInt("point", 0));
			if (u.optInt("totalPoint", 0) < price) {
				return Request.fail("积分不够，请去充值！");
			}
			JSONObject owner = s.get("user", c.optString("userId"));
			u.put("totalPoint", String.valueOf(u.optInt("totalPoint", 0) - price));
			if (owner != null) {
				owner.put("totalPoint", String.valueOf(owner.optInt("totalPoint", 0) + price));
			}
			s.insert("courseApply", Request.json("courseId", c.getString("id"), "userId", me, "point", String.valueOf(price)));
			return Request.ok(null, "报名成功");
		}
		default:
			return null;
		}
	}
}
