// bankCourse/testService of the backend replacement: the knowledge bank's tests, the answers users hand in and their scores.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		String me = r.userId() == null ? "" : r.userId();
		switch (action) {
		case "publishNormalTest": {
			int n = r.intParam("questionNum", 0);
			if (r.param("title", "").trim().length() == 0 || n < 1) {
				return Request.fail("测评标题和问题不能为空");
			}
			JSONArray questions = new JSONArray();
			for (int i = 1; i <= n; i++) {
				JSONArray options = new JSONArray();
				for (int j = 1; j <= r.intParam("optionNum" + i, 0); j++) {
					options.put(Request.json("optionId", i + "-" + j, "optionContent", r.param("question" + i + "OptionContent" + j, ""),
							"correct", r.param("question" + i + "OptionCorrect" + j, "0")));
				}
				questions.put(Request.json("questionId", String.valueOf(i), "questionCode", r.param("questionCode" + i, ""),
						"questionContent", r.param("questionContent" + i, ""), "options", options));
			}
			JSONObject exam = s.insert("exam", Request.json("userId", me, "title", r.param("title").trim(), "examType", "1",
					"questions", questions));
			exam.put("createTime", exam.getString("createdDate"));
			return Request.ok(Request.json("id", exam.getString("id")), "提交成功");
		}
		case "testList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject e : s.findAll("exam", "userId", r.param("userId", me))) {
				rows.add(0, Request.json("id", e.getString("id"), "title", e.getString("title"), "createTime", e.getString("createTime")));
			}
			return Request.ok(r.page(rows));
		}
		case "delete": {
			JSONObject e = s.get("exam", r.param("id", ""));
			if (e == null || !me.equals(e.getString("userId"))) {
				return Request.fail("只能删除自己的测评");
			}
			s.delete("exam", e.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "getTest": {
			JSONObject e = s.get("exam", r.param("id", ""));
			if (e == null) {
				return Request.fail("测评不存在");
			}
			JSONObject o = Request.copy(e);
			o.put("examId", e.getString("id"));
			for (int i = 0; i < o.getJSONArray("questions").length(); i++) {
				JSONArray options = o.getJSONArray("questions").getJSONObject(i).getJSONArray("options");
				for (int j = 0; j < options.length(); j++) {
					options.getJSONObject(j).remove("correct");
				}
			}
			return Request.ok(o);
		}
		case "submitTest": {
			JSONObject e = s.get("exam", r.param("examId", ""));
			if (e == null) {
				return Request.fail("测评不存在");
			}
			JSONArray questions = e.getJSONArray("questions");
			JSONArray answers = new JSONArray();
			int correct = 0;
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				String chosen = null;
				for (int k = 1; k <= r.intParam("questionNum", 0); k++) {
					if (q.getString("questionId").equals(r.param("questionId" + k))) {
						chosen = r.param("questionOptionId" + k, null);
					}
				}
				if (chosen == null) {
					return Request.fail("请选择问题" + (i + 1));
				}
				JSONArray options = q.getJSONArray("options");
				for (int j = 0; j < options.length(); j++) {
					JSONObject o = options.getJSONObject(j);
					if (o.getString("optionId").equals(chosen)) {
						boolean right = "1".equals(o.getString("correct"));
						correct += right ? 1 : 0;
						answers.put(Request.json("questionContent", q.getString("questionContent"), "optionContent",
								o.getString("optionContent"), "correct", right ? "1" : "0"));
					}
				}
			}
			JSONObject t = s.insert("userTest", Request.json("userId", me, "examId", e.getString("id"), "courseId",
					r.param("courseId", ""), "courseType", r.param("courseType", ""), "totalNum", questions.length(),
					"correctNum", correct, "score", questions.length() == 0 ? 0 : correct * 100 / questions.length(), "answers", answers));
			return Request.ok(Request.json("userTestId", t.getString("id")), "提交成功");
		}
		case "getTestResult": {
			JSONObject t = s.get("userTest", r.param("userTestId", ""));
			return t == null ? Request.fail("暂无测评结果") : Request.ok(Request.copy(t));
		}
		case "getUserTestList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : s.findAll("userTest", "courseId", r.param("courseId", ""))) {
				JSONObject u = s.get("user", t.getString("userId"));
				rows.add(Request.json("id", t.getString("id"), "userId", t.getString("userId"), "userFullName",
						u.optString("fullName"), "userIntro", u.optString("intro"), "score", String.valueOf(t.getInt("score"))));
			}
			int no = Math.max(1, r.intParam("pageNo", 1)), size = Math.max(1, r.intParam("pageSize", 10));
			return Request.ok(Request.json("list", new JSONArray(rows.subList(Math.min(rows.size(), (no - 1) * size),
					Math.min(rows.size(), no * size)))));
		}
		default:
			return null;
		}
	}

	/** The id of the user's latest handed-in test of a course, or "". */
	static String userExamId(Store s, String userId, String courseId) {
		List<JSONObject> l = s.findAll("userTest", "userId", userId, "courseId", courseId);
		return l.isEmpty() ? "" : l.get(l.size() - 1).optString("id");
	}
}
