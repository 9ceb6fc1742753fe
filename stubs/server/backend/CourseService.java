// bankCourse/courseService of the backend replacement: collecting, recommending, study time and alarms of courses.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		String circle = r.param("studyCircle", "");
		switch (action) {
		// collecting, paying for and watching courses
		case "collectCourse": {
			JSONObject c = s.get("course", r.param("courseId", ""));
			if (c == null) {
				return Request.fail("课程不存在");
			}
			if (s.find("collect", "courseId", c.getString("id"), "userId", me) == null) {
				s.insert("collect", Request.json("courseId", c.getString("id"), "userId", me, "studyCircle",
						circle.length() > 0 ? circle : c.optString("studyCircle"), "courseType", c.optString("courseType")));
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
					rows.add(Request.json("id", mine.get(i).getString("id"), "userId", c.optString("userId"), "createTime",
							mine.get(i).optString("createdDate"), "state", "1", "hot", c.optString("hot"), "courseDTO", courseDTO(s, c, me)));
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
			int price = Integer.parseInt(c.optString("point", "0"));
			if (!PointService.change(s, me, -price, "购买课程", c.optString("courseName"))) {
				return Request.fail("积分不够，请去充值！");
			}
			PointService.change(s, c.optString("userId"), price, "课程收入", c.optString("courseName"));
			s.insert("coursePay", Request.json("courseId", c.getString("id"), "userId", me, "point", String.valueOf(price)));
			return Request.ok(null, "支付成功");
		}
		case "videoClick":
			s.insert("videoClick", Request.json("courseId", r.param("courseId", ""), "userId", me));
			return Request.ok(Request.json("videoClickCount", s.count("videoClick", "courseId", r.param("courseId", ""), "userId", me)));
		// recommendations, study time and alarms
		case "recommendCourse": {
			JSONObject c = course(s, r.param("courseId", ""));
			if (c == null) {
				return Request.fail("课程不存在");
			}
			int n = 0;
			for (String uid : r.param("userIds", "").split(",")) {
				if (uid.length() > 0 && s.get("user", uid) != null && !uid.equals(me)
						&& s.find("recommend", "courseId", c.getString("id"), "userId", me, "acceptUserId", uid) == null) {
					s.insert("recommend", Request.json("studyCircle", r.param("studyCircle", c.optString("studyCircle")),
							"courseId", c.getString("id"), "courseType", r.param("courseType", c.optString("courseType")), "userId", me,
							"acceptUserId", uid, "memo", r.param("memo", ""), "payType", r.param("payType", "0"), "state", "0", "endTime", ""));
					CommonService.tip(s, uid, "knowledgeCount");
					n++;
				}
			}
			return n == 0 ? Request.fail("请选择要推荐的成员") : Request.ok(null, "推荐成功");
		}
		case "recommendList":
		case "myRecommendList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject rec : s.findAll("recommend", "recommendList".equals(action) ? "acceptUserId" : "userId", me,
					"studyCircle", r.param("studyCircle", ""), "courseType", r.param("courseType", ""))) {
				if (!"2".equals(rec.optString("state"))) {
					rows.add(0, studyRow(s, rec, rec.getString("userId"), rec.getString("acceptUserId")));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "recommendCourseStatis":
		case "myRecommendStatis": {
			int[] counts = new int[4];
			for (JSONObject rec : s.findAll("recommend", "recommendCourseStatis".equals(action) ? "acceptUserId" : "userId", me,
					"studyCircle", r.param("studyCircle", ""))) {
				if (!"2".equals(rec.optString("state"))) {
					counts[Math.max(0, Math.min(3, rec.optInt("courseType")))]++;
				}
			}
			return Request.ok(Request.json("docCount", counts[1], "videoCount", counts[2], "activityCount", counts[3]));
		}
		case "myRecommendListCourse": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<String> seen = new ArrayList<String>();
			for (JSONObject rec : s.findAll("recommend", "userId", me, "studyCircle", r.param("studyCircle", ""), "courseType",
					r.param("courseType", ""))) {
				JSONObject c = course(s, rec.getString("courseId"));
				if (c == null || seen.contains(c.getString("id"))) {
					continue;
				}
				seen.add(c.getString("id"));
				JSONArray users = new JSONArray();
				for (JSONObject to : s.findAll("recommend", "userId", me, "courseId", c.getString("id"))) {
					JSONObject u = s.get("user", to.getString("acceptUserId"));
					users.put(Request.json("id", to.getString("id"), "userId", u.getString("id"), "acceptUserId", u.getString("id"),
							"brUserName", u.optString("fullName"), "userFullName", u.optString("fullName"), "brPic", u.optString("avatar"),
							"avatar", u.optString("avatar"), "bVip", u.optString("vip", "0"), "userAlia", u.optString("alias"),
							"memo", to.optString("memo"), "state", to.optString("state"), "createTime", to.getString("createdDate"),
							"beginTime", to.getString("createdDate"), "endTime", to.optString("endTime"), "userExamId",
							TestService.userExamId(s, u.getString("id"), c.getString("id"))));
				}
				rows.add(0, Request.json("id", c.getString("id"), "name", c.optString("courseName"), "intro",
						c.optString("courseIntroduction"), "date", c.optString("createdDate"), "examId", examId(c), "examType",
						"1", "users", users));
			}
			return Request.ok(r.page(rows));
		}
		case "updRecommandState": {
			JSONObject rec = s.get("recommend", r.param("recommandId", ""));
			String state = r.param("state", "");
			if (rec == null || !me.equals(rec.getString("acceptUserId"))) {
				return Request.fail("推荐不存在");
			} else if (!"1".equals(state) && !"2".equals(state)) {
				return Request.fail("状态错误");
			}
			rec.put("state", state);
			return Request.ok(null, "1".equals(state) ? "开始学习成功" : "忽略成功");
		}
		case "setStudyTime": {
			JSONObject rec = "2".equals(r.param("studyType")) ? s.get("recommend", r.param("id", ""))
					: s.get("collect", r.param("id", ""));
			String owner = rec == null ? "" : "2".equals(r.param("studyType")) ? rec.optString("acceptUserId") : rec.optString("userId");
			if (rec == null || !me.equals(owner)) {
				return Request.fail("课程不存在");
			} else if (millis(r.param("endTime", "")) == 0) {
				return Request.fail("时间格式错误");
			}
			rec.put("endTime", r.param("endTime"));
			return Request.ok(null, "设置成功");
		}
		case "setClock": {
			String time = r.param("time", "").trim();
			if (course(s, r.param("courseId", "")) == null) {
				return Request.fail("课程不存在");
			} else if (millis(time + ":00") == 0) {
				return Request.fail("时间格式错误");
			}
			s.insert("clock", Request.json("userId", me, "studyCircle", r.param("studyCircle", ""), "courseId", r.param("courseId"),
					"courseType", r.param("courseType", ""), "alarmTime", time, "reminded", "0"));
			return Request.ok(null, "设置成功");
		}
		case "clockList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.findAll("clock", "userId", me, "courseId", r.param("courseId", ""))) {
				rows.add(Request.json("id", c.getString("id"), "alarmTime", c.getString("alarmTime")));
			}
			return Request.ok(r.page(rows));
		}
		case "deleteClock": {
			JSONObject c = s.get("clock", r.param("clockId", ""));
			if (c == null || !me.equals(c.getString("userId"))) {
				return Request.fail("闹钟不存在");
			}
			s.delete("clock", c.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "getClock": {
			// AppService reads this list at the top level of the answer
			JSONArray due = new JSONArray();
			for (JSONObject c : s.findAll("clock", "userId", r.param("userId", me), "reminded", "0")) {
				if (millis(c.getString("alarmTime") + ":00") <= System.currentTimeMillis()) {
					c.put("reminded", "1");
					JSONObject row = Request.json("id", c.getString("id"), "userId", c.getString("userId"), "endTime",
							c.getString("alarmTime"), "courseDTO", courseDTO(s, course(s, c.getString("courseId")), c.getString("userId")));
					due.put(row);
				}
			}
			return Request.ok(null).put("list", due);
		}
		// square: the feed's banner of what the circle's knowledge bank published since the last look
		case "lastestCourse":
			return Request.ok(Request.json("count", s.countSince("course", r.param("timeLong", ""), "studyCircle",
					r.param("studyCircle", "")), "endTime", Store.now()));
		default:
			return null;
		}
	}

	/** A course of the knowledge bank by id. */
	static JSONObject course(Store s, String id) {
		return s.get("course", id);
	}

	static String examId(JSONObject c) {
		return c.optString("examId", c.optString("exams"));
	}

	/** The course as KBStudyModel.courseDTO reads it, with the user's latest handed-in test. */
	static JSONObject courseDTO(Store s, JSONObject c, String userId) throws JSONException {
		if (c == null) {
			return new JSONObject();
		}
		return Request.json("courseId", c.getString("id"), "courseName", c.optString("courseName"), "courseIntroduction",
				c.optString("courseIntroduction"), "examId", examId(c), "examType", "1", "userExamId",
				TestService.userExamId(s, userId, c.getString("id")));
	}

	/** A row of the study lists (KBStudyModel): who recommended (user*), to whom (br*), the course and the study time. */
	static JSONObject studyRow(Store s, JSONObject rec, String fromId, String toId) throws JSONException {
		JSONObject from = s.get("user", fromId), to = s.get("user", toId);
		String end = rec.optString("endTime");
		return Request.json("id", rec.getString("id"), "userId", fromId, "acceptUserId", toId, "memo", rec.optString("memo"),
				"state", rec.optString("state"), "createTime", rec.getString("createdDate"), "endTime", end, "timeDiff",
				end.length() == 0 ? "" : String.valueOf(millis(end) - System.currentTimeMillis()), "userFullName",
				from.optString("fullName"), "userAlia", from.optString("alias"), "userAvatar", from.optString("avatar"), "vip",
				from.optString("vip", "0"), "brUserName", to.optString("fullName"), "brpic", to.optString("avatar"), "bvip",
				to.optString("vip", "0"), "courseDTO", courseDTO(s, course(s, rec.getString("courseId")), toId));
	}

	/** "yyyy-MM-dd HH:mm:ss" as milliseconds, or 0 when it is not such a time. */
	static long millis(String time) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setLenient(false);
			return f.parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
