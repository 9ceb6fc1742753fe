// bankCourse/courseService of the backend replacement: collecting, recommending, study time and alarms of courses.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		String circle = r.param("studyCircle", "");
		switch (action) {
		// collecting, paying for and watching courses (issue 14)
		case "collectCourse": {
			JSONObject c = s.get("course", r.param("courseId", ""));
			if (c == null) {
				return Request.fail("课程不存在");
			}
			if (s.find("collect", "courseId", c.getString("id"), "userId", me) == null) {
				s.insert("collect", Request.json("courseId", c.getString("id"), "userId", me, "studyCircle",
						c.optString("studyCircle"), "courseType", c.optString("courseType")));
			}
			return Request.ok(null, "收藏成功");
		}
		case "collectDelete":
			s.deleteAll("collect", "courseId", r.param("id", ""), "userId", me);
			return Request.ok(null, "取消收藏成功");
		case "collectList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<JSONObject> mine = s.findAll("collect", "userId", me, "studyCircle", circle, "courseType",
					r.param("courseType", "1"));
			for (int i = mine.size() - 1; i >= 0; i--) {
				JSONObject c = s.get("course", mine.get(i).optString("courseId"));
				if (c != null) {
					JSONObject dto = Request.json("courseId", c.getString("id"), "courseName", c.optString("courseName"),
							"courseIntroduction", c.optString("courseIntroduction"), "examId", c.optString("examId"),
							"userExamId", "", "examType", "1");
					rows.add(Request.json("id", mine.get(i).getString("id"), "userId", c.optString("userId"), "createTime",
							mine.get(i).optString("createdDate"), "state", "1", "hot", c.optString("hot"), "courseDTO", dto));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "collectCourseStatis":
			return Request.ok(Request.json("docCount", s.count("collect", "userId", me, "studyCircle", circle, "courseType", "1"),
					"videoCount", s.count("collect", "userId", me, "studyCircle", circle, "courseType", "2"),
					"activityCount", s.count("collect", "userId", me, "studyCircle", circle, "courseType", "3")));
		case "courseExchange": {
			JSONObject c = s.get("course", r.param("courseId", ""));
			JSONObject u = r.user();
			if (c == null || u == null) {
				return Request.fail("课程不存在");
			}
			if (s.find("coursePay", "courseId", c.getString("id"), "userId", me) != null) {
				return Request.ok(null, "已支付");
			}
			int price = Integer.parseInt(c.optString("point", "0")), have = Integer.parseInt(u.optString("totalPoint", "0"));
			if (have < price) {
				return Request.fail("积分不够，请去充值！");
			}
			JSONObject publisher = s.get("user", c.optString("userId"));
			u.put("totalPoint", String.valueOf(have - price));
			if (publisher != null) {
				publisher.put("totalPoint", String.valueOf(Integer.parseInt(publisher.optString("totalPoint", "0")) + price));
			}
			s.insert("coursePay", Request.json("courseId", c.getString("id"), "userId", me, "point", String.valueOf(price)));
			return Request.ok(null, "支付成功");
		}
		case "videoClick":
			s.insert("videoClick", Request.json("courseId", r.param("courseId", ""), "userId", me));
			return Request.ok(Request.json("videoClickCount", s.count("videoClick", "courseId", r.param("courseId", ""), "userId", me)));
		default:
			return null;
		}
	}
}
