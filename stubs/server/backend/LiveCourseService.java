// course/liveCourseService of the backend replacement: live courses, their applicants, states, slides, reports and prize draw.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCourseService implements Service {

	private static final Random RANDOM = new Random();
	/** The prize tiers as secondStepApplyForCourse sends them (prizeName0..2) and as liveCourseDraw answers them. */
	private static final String[] TIERS = { "first", "second", "three" };

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		case "listLiveCourcePage": {
			// userId: the courses that user teaches; flag 1: all courses; type 0: the courses of studyCircle; type 1: of the circles I have not joined
			String owner = r.param("userId", ""), circle = r.param("studyCircle", ""), type = r.param("type", "");
			String text = r.param("teacherOrCno", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : published(s)) {
				String cc = c.optString("studyCircle");
				boolean member = s.find("circleMember", "studyCircle", cc, "userId", me) != null;
				if (owner.length() > 0 ? !owner.equals(c.optString("ownerId"))
						: "1".equals(r.param("flag")) ? false
								: "0".equals(type) ? !cc.equals(circle) : "1".equals(type) && member) {
					continue;
				}
				if (text.length() > 0 && c.optString("name").indexOf(text) < 0 && c.optString("teacher").indexOf(text) < 0
						&& !text.equals(c.optString("id"))) {
					continue;
				}
				rows.add(courseJson(s, c, me));
			}
			return Request.ok(r.page(rows));
		}
		case "listMyApplyLiveCourse": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : published(s)) {
				if (s.find("liveApply", "liveCourse", c.getString("id"), "userId", r.param("userId", me)) != null) {
					rows.add(courseJson(s, c, me));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "detailLiveCourse": {
			JSONObject c = s.get("liveCourse", r.param("id", ""));
			return c == null ? Request.fail("课程不存在") : Request.ok(courseJson(s, c, me));
		}
		case "firstStepApplyForCourse": {
			JSONObject circle = s.get("studyCircle", r.param("studyCircle", ""));
			if (r.param("name", "").trim().length() == 0) {
				return Request.fail("课程标题不能为空");
			} else if (circle == null || s.find("circleMember", "studyCircle", circle.getString("id"), "userId", me) == null) {
				return Request.fail("您还没有加入该圈");
			}
			JSONObject u = r.user();
			JSONObject c = s.insert("liveCourse", Request.json("name", r.param("name"), "introduction",
					r.param("introduction", ""), "studyCircle", circle.getString("id"), "ownerId", me, "teacher",
					u.optString("fullName"), "state", "0", "startTime", "", "endTime", ""));
			String id = c.getString("id");
			// the slides are served as pptFile + n + ".PNG", n from 1, in the order the teacher arranged them
			String prefix = "/upload/live" + id + "/slide";
			int count = 0;
			for (int i = 1; i <= r.intParam("imgCount", 0); i++) {
				byte[] data = s.file(r.param("imgFile" + i, ""));
				if (data != null) {
					s.putFile(prefix + (++count) + ".PNG", data);
				}
			}
			c.put("pptFile", prefix);
			c.put("fileCount", String.valueOf(count));
			c.put("easemobGroupId", "live" + id);
			return Request.ok(id);
		}
		case "secondStepApplyForCourse": {
			JSONObject c = s.get("liveCourse", r.param("id", ""));
			if (c == null || !me.equals(c.optString("ownerId"))) {
				return Request.fail("课程不存在");
			} else if (r.param("startTime", "").compareTo(r.param("endTime", "")) > 0) {
				return Request.fail("课程开始时间不能比课程结束小");
			}
			JSONArray prizes = new JSONArray();
			for (int i = 0; i < TIERS.length && r.param("prizeName" + i) != null; i++) {
				prizes.put(Request.json("name", r.param("prizeName" + i), "quantity", r.intParam("quantity" + i, 0)));
			}
			c.put("startTime", r.param("startTime", "")).put("endTime", r.param("endTime", ""));
			c.put("point", r.param("point", "0")).put("exams", r.param("exams", "")).put("prizes", prizes);
			c.put("prizeContent", r.param("prizeContent", "")).put("mustSign", r.param("mustSign", "false"));
			return Request.ok(id(c), "申请成功");
		}
		case "changeCourseState": {
			JSONObject c = s.get("liveCourse", r.param("courseId", ""));
			if (c == null || !me.equals(c.optString("ownerId"))) {
				return Request.fail("只有讲师可以更改课程状态");
			}
			int state = Integer.parseInt(c.optString("state", "0"));
			if (state >= 3) {
				return Request.fail("课程已结束");
			}
			c.put("state", String.valueOf(state + 1));
			return Request.ok(c.getString("state"));
		}
		case "applyLiveCounrse": {
			JSONObject c = s.get("liveCourse", r.param("id", ""));
			if (c == null) {
				return Request.fail("课程不存在");
			} else if (Integer.parseInt(c.optString("state")) >= 3) {
				return Request.fail("课程已结束");
			} else if (s.find("circleMember", "studyCircle", c.optString("studyCircle"), "userId", me) == null) {
				return Request.ok(2);
			} else if (s.find("liveApply", "liveCourse", id(c), "userId", me) != null) {
				return Request.fail("您已报名该课程");
			}
			s.insert("liveApply", Request.json("liveCourse", id(c), "userId", me));
			return Request.ok(1);
		}
		case "reportLiveCourse": {
			JSONObject c = s.get("liveCourse", r.param("id", ""));
			if (c == null) {
				return Request.fail("课程不存在");
			}
			s.insert("liveReport", Request.json("liveCourse", id(c), "userId", me, "type", r.param("type", "0")));
			return Request.ok(null, "举报成功");
		}
		case "liveCourseDraw": {
			JSONObject c = s.get("liveCourse", r.param("liveCourseId", ""));
			if (c == null) {
				return Request.fail("课程不存在");
			} else if (!"3".equals(c.optString("state"))) {
				return Request.fail("课程结束后才能抽奖");
			}
			JSONArray prizes = c.optJSONArray("prizes");
			if (prizes == null || prizes.length() == 0) {
				return Request.ok(null, "没有抽奖");
			}
			if (!c.has("draw")) {
				// each tier draws its quantity of winners from the students who signed in, nobody twice
				List<String> pool = new ArrayList<String>();
				for (JSONObject sign : s.findAll("record", "recordType", "Sign", "entityType", "5", "entityId", id(c))) {
					pool.add(sign.optString("userId"));
				}
				Collections.shuffle(pool, RANDOM);
				JSONObject draw = new JSONObject();
				for (int i = 0; i < prizes.length(); i++) {
					JSONObject p = prizes.getJSONObject(i);
					JSONArray names = new JSONArray();
					for (int n = 0; n < p.optInt("quantity") && !pool.isEmpty(); n++) {
						names.put(s.get("user", pool.remove(0)).optString("fullName"));
					}
					draw.put(TIERS[i] + "Size", String.valueOf(p.optInt("quantity"))).put(TIERS[i] + "PrizeName",
							p.optString("name")).put(TIERS[i] + "UserName", names);
				}
				c.put("draw", draw);
			}
			return Request.ok(c.getJSONObject("draw"));
		}
		default:
			return null;
		}
	}

	/** commonService record, recordType Sign on a live course (entityType 5): an applicant signs in while the course is in 签到. */
	static JSONObject sign(Request r) throws JSONException {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		JSONObject c = s.get("liveCourse", r.param("entityId", ""));
		if (c == null) {
			return Request.fail("课程不存在");
		} else if (!"1".equals(c.optString("state"))) {
			return Request.fail("现在不能签到");
		} else if (s.find("liveApply", "liveCourse", id(c), "userId", me) == null) {
			return Request.fail("您还未报名该课程，请先报名！");
		} else if (s.find("record", "recordType", "Sign", "entityType", "5", "entityId", id(c), "userId", me) != null) {
			return Request.fail("您已签到");
		}
		s.insert("record", Request.json("recordType", "Sign", "entityType", "5", "entityId", id(c), "userId", me));
		return Request.ok(null, "签到成功");
	}

	/** The courses whose second step is done, newest first. */
	private static List<JSONObject> published(Store s) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : s.table("liveCourse")) {
			if (c.optString("startTime").length() > 0) {
				rows.add(0, c);
			}
		}
		return rows;
	}

	private static String id(JSONObject c) {
		return c.optString("id");
	}

	/** A course as the app reads it (LiveCircleModel), seen by the user me. */
	static JSONObject courseJson(Store s, JSONObject c, String me) throws JSONException {
		JSONObject o = Request.copy(c, "draw", "prizes");
		JSONObject owner = s.get("user", c.optString("ownerId"));
		JSONObject circle = s.get("studyCircle", c.optString("studyCircle"));
		int applies = s.count("liveApply", "liveCourse", id(c));
		o.put("publisher", c.optString("ownerId"));
		o.put("avatar", owner == null ? "" : owner.optString("avatar"));
		o.put("studyCircleName", circle == null ? "" : circle.optString("name"));
		o.put("applyList", String.valueOf(applies));
		o.put("hot", String.valueOf(applies >= 10));
		o.put("isApply", s.find("liveApply", "liveCourse", id(c), "userId", me) != null ? "1" : "0");
		o.put("circleMemberState", s.find("circleMember", "studyCircle", c.optString("studyCircle"), "userId", me) != null ? "1" : "3");
		return o;
	}
}
