// bankCourse/bankCourseService of the backend replacement: the knowledge bank's courses, notes and members.
package backend;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the knowledge bank actions by name against the shared Store: publishing and deleting
 * courses, lists and a per-type overview of a circle, course detail, members, collected and
 * recommended courses, notes, and paid activity sign-up. The static helpers shape the JSON:
 * courses selects a circle's courses newest first, row turns a course into a list row, and detail
 * adds the current user's view to a row. Document courses also get a generated PDF saved through
 * the store. An action not handled here gives null, which the server answers with a 404.
 */
public class BankCourseService implements Service {

	public JSONObject handle(String action, Request r) throws Exception {
		Store s = r.store();
		// With no signed-in user, me is empty, so the ownership checks below only pass for records
		// whose userId is also empty.
		String me = r.userId() == null ? "" : r.userId();
		String circle = r.param("studyCircle", "");
		switch (action) {
		// knowledge bank courses: publish, lists, overview, detail, delete, members
		case "publishDocCourse":
		case "publishVideoCourse":
		case "publishActivityCourse": {
			if (r.param("name", "").length() == 0) {
				return Request.fail("标题不能为空");
			}
			// The course type comes from the action: 1 document, 2 video, 3 activity.
			String type = action.equals("publishDocCourse") ? "1" : action.equals("publishVideoCourse") ? "2" : "3";
			// A negative point value is stored as "0"; free defaults to "0" when point is above
			// zero and to "1" otherwise, e.g. point=5 with no free param gives free "0".
			JSONObject c = Request.json("courseType", type, "studyCircle", circle, "userId", me,
					"courseName", r.param("name"), "courseIntroduction", r.param("introduction", ""),
					"courseContent", r.param("content", ""), "point", String.valueOf(Math.max(0, r.intParam("point", 0))),
					"free", r.param("free", r.intParam("point", 0) > 0 ? "0" : "1"), "examId", r.param("exams", ""),
					"hot", "0", "recommend", "false", "images", new JSONArray(), "picPath", "", "attachmentUri", "",
					"attachmentName", "", "convertUrl", "");
			if (type.equals("1")) {
				if (r.param("imgFile1", "").length() > 0) {
					c.put("images", new JSONArray().put(Request.json("imgUrl", r.param("imgFile1"))));
					c.put("picPath", r.param("imgFile1"));
				}
			} else if (type.equals("2")) {
				// videoFile is preferred over url, and attachmentName is the text after the last
				// slash, e.g. ".../v/a.mp4" gives "a.mp4" (the whole text when there is no slash).
				String video = r.param("videoFile", r.param("url", ""));
				c.put("attachmentUri", video);
				c.put("attachmentName", video.substring(video.lastIndexOf('/') + 1));
			} else {
				for (String k : new String[] { "organazation", "teacher", "address", "startDate", "sign", "signTimes", "memo" }) {
					c.put(k, r.param(k, ""));
				}
				JSONArray prizes = new JSONArray();
				// Prizes are read from prizeName1..prizeNameN and prizeNum1..prizeNumN with N from
				// prizeCount, a missing quantity being "0"; AtCourseService numbers these prizes
				// by their position when listing and drawing them.
				for (int i = 1; i <= r.intParam("prizeCount", 0); i++) {
					prizes.put(Request.json("name", r.param("prizeName" + i, ""), "quantity", r.param("prizeNum" + i, "0")));
				}
				c.put("prizes", prizes);
			}
			s.insert("course", c);
			// The id read here exists only after insert, which puts it on this same object.
			c.put("courseId", c.getString("id"));
			if (type.equals("1")) {
				// the document converted for reading: a PDF of its title and content
				String pdf = s.saveFile("pdf", pdf(c.getString("courseName"), c.getString("courseContent")));
				c.put("attachmentUri", pdf).put("convertUrl", pdf).put("attachmentName", c.getString("courseName") + ".pdf");
			}
			return Request.ok(Request.json("id", c.getString("id")), "发布成功");
		}
		case "list":
		case "myList": {
			String search = r.param("searchStr", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			// list covers every publisher; myList keeps one publisher, the userId param or else
			// the caller.
			List<JSONObject> all = action.equals("list") ? courses(s, circle, r.param("courseType", "1"), null)
					: courses(s, circle, r.param("courseType", "1"), r.param("userId", me));
			for (JSONObject c : all) {
				// An empty searchStr matches every course, since contains("") is always true.
				if (c.getString("courseName").contains(search) || c.optString("courseIntroduction").contains(search)) {
					rows.add(row(s, c));
				}
			}
			return Request.ok(r.page(rows));
		}
		case "all": {
			// Whether an absent userId comes back as null or empty, courses treats both as no
			// publisher filter.
			String user = r.param("userId");
			String since = since(r.param("timeLong", ""));
			JSONObject o = new JSONObject();
			String[] names = { "doc", "video", "activity" };
			for (int t = 1; t <= 3; t++) {
				List<JSONObject> list = courses(s, circle, String.valueOf(t), user);
				int latest = 0;
				JSONArray top = new JSONArray();
				for (JSONObject c : list) {
					// Dates are compared as text, which orders correctly for "yyyy-MM-dd HH:mm:ss"
					// values; with since empty every course counts as latest.
					if (c.optString("createdDate").compareTo(since) >= 0) {
						latest++;
					}
					// Keeps the first four of the newest-first list as that type's preview.
					if (top.length() < 4) {
						top.put(row(s, c));
					}
				}
				// Builds keys such as docNum, docNumLatest and docs for each of the three types.
				o.put(names[t - 1] + "Num", list.size()).put(names[t - 1] + "NumLatest", latest);
				o.put(names[t - 1] + "s", top);
			}
			o.put("userNum", s.count("circleMember", "studyCircle", circle));
			return Request.ok(o);
		}
		case "courseDetail": {
			JSONObject c = s.get("course", r.param("courseId", ""));
			return c == null ? Request.fail("课程不存在") : Request.ok(detail(s, c, me));
		}
		case "deleteCourse": {
			JSONObject c = s.get("course", r.param("courseId", ""));
			if (c == null || !me.equals(c.optString("userId"))) {
				return Request.fail("只能删除自己发布的课程");
			}
			s.delete("course", c.getString("id"));
			return Request.ok(null, "删除成功");
		}
		case "memberAll": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.findAll("circleMember", "studyCircle", circle)) {
				JSONObject u = s.get("user", m.optString("userId"));
				if (u != null) {
					JSONObject o = UserService.userJson(s, u);
					o.put("docTotal", String.valueOf(courses(s, circle, "1", u.getString("id")).size()));
					o.put("videoTotal", String.valueOf(courses(s, circle, "2", u.getString("id")).size()));
					o.put("activityTotal", String.valueOf(courses(s, circle, "3", u.getString("id")).size()));
					rows.add(o);
				}
			}
			return Request.ok(r.page(rows));
		}
		case "studyAll": {
			List<JSONObject> collects = new ArrayList<JSONObject>();
			for (JSONObject k : s.findAll("collect", "userId", me, "studyCircle", circle)) {
				JSONObject c = s.get("course", k.optString("courseId"));
				if (c != null) {
					collects.add(row(s, c));
				}
			}
			List<JSONObject> recommends = new ArrayList<JSONObject>();
			for (JSONObject k : s.findAll("recommend", "acceptUserId", me, "studyCircle", circle)) {
				JSONObject c = s.get("course", k.optString("courseId"));
				if (c != null) {
					recommends.add(row(s, c));
				}
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject k : s.findAll("recommend", "userId", me, "studyCircle", circle)) {
				JSONObject c = s.get("course", k.optString("courseId"));
				if (c != null) {
					mine.add(row(s, c));
				}
			}
			// The three counts are full sizes, while the three lists are each cut by the same
			// paging params.
			return Request.ok(Request.json("collectNum", collects.size(), "recommendNum", recommends.size(), "myNum",
					mine.size(), "collects", r.page(collects).get("list"), "recommends", r.page(recommends).get("list"),
					"myCours", r.page(mine).get("list")));
		}
		case "fileDownload": {
			JSONObject c = s.get("course", r.param("courseId", ""));
			if (c == null || c.optString("convertUrl").length() == 0) {
				return Request.fail("文档不存在");
			}
			return Request.ok(Request.json("filepath", c.getString("convertUrl")));
		}
		// notes and activity sign-up
		case "courseNoteList": {
			String userId = r.param("userId", me);
			JSONObject u = s.get("user", userId);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : s.findAll("courseNote", "userId", userId, "courseId", r.param("courseId", ""))) {
				// Inserting at index 0 reverses the order findAll gives.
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
			// The publisher signs up to his own activity for free; anyone else pays its point
			// value, never below zero.
			int price = me.equals(c.optString("userId")) ? 0 : Math.max(0, c.optInt("point", 0));
			// When change refuses the debit nothing is stored and the publisher is not credited;
			// otherwise, e.g. at 10 points, the caller loses 10 and the publisher gains 10.
			if (price > 0 && !PointService.change(s, me, -price, "参加活动", c.optString("courseName"))) {
				return Request.fail("积分不够，请去充值！");
			} else if (price > 0) {
				PointService.change(s, c.optString("userId"), price, "活动报名", u.optString("fullName"));
			}
			s.insert("courseApply", Request.json("courseId", c.getString("id"), "userId", me, "point", String.valueOf(price)));
			return Request.ok(null, "报名成功");
		}
		default:
			return null;
		}
	}

	/** The circle's courses of a type (newest first; one published for "1,2" is in both), of one publisher when userId is given. */
	static List<JSONObject> courses(Store s, String circle, String type, String userId) {
		boolean mine = userId != null && userId.length() > 0;
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : mine ? s.findAll("course", "courseType", type, "userId", userId) : s.findAll("course", "courseType", type)) {
			// his, in every circle, when no circle is given
			if (mine && circle.length() == 0 || java.util.Arrays.asList(c.optString("studyCircle").split(",")).contains(circle)) {
				// Inserting at index 0 reverses the order findAll gives.
				l.add(0, c);
			}
		}
		return l;
	}

	/** A course as a list row (KBAllModel): with its publisher's avatar and the sign-up count. */
	static JSONObject row(Store s, JSONObject c) throws JSONException {
		JSONObject o = Request.copy(c, "courseContent");
		JSONObject u = s.get("user", c.optString("userId"));
		o.put("avatarPic", u == null ? "" : u.optString("avatar"));
		o.put("userName", u == null ? "" : u.optString("fullName"));
		// signNumber is the count of courseApply records for the course.
		o.put("signNumber", String.valueOf(s.count("courseApply", "courseId", c.getString("id"))));
		return o;
	}

	/** A course as the detail screens read it (CourseModel), for the user me. */
	static JSONObject detail(Store s, JSONObject c, String me) throws JSONException {
		JSONObject o = row(s, c);
		String id = c.getString("id");
		JSONObject u = s.get("user", c.optString("userId"));
		o.put("courseContent", c.optString("courseContent"));
		o.put("publisherName", u == null ? "" : u.optString("fullName"));
		o.put("createDate", c.optString("createdDate"));
		o.put("admin", String.valueOf(u != null && "true".equals(u.optString("admin"))));
		o.put("collect", String.valueOf(s.find("collect", "courseId", id, "userId", me) != null));
		o.put("collectCount", String.valueOf(s.count("collect", "courseId", id)));
		// pay is true for a course costing no points, or when the user has a coursePay record for
		// it.
		o.put("pay", String.valueOf(c.optInt("point", 0) <= 0 || s.find("coursePay", "courseId", id, "userId", me) != null));
		o.put("videoClickCount", String.valueOf(s.count("videoClick", "courseId", id, "userId", me)));
		o.put("applyed", String.valueOf(s.find("courseApply", "courseId", id, "userId", me) != null));
		// Praise and gift records use the course type plus one, e.g. a video course "2" looks up
		// entityType "3"; a non-numeric courseType throws NumberFormatException here.
		String entityType = String.valueOf(Integer.parseInt(c.optString("courseType", "1")) + 1);
		o.put("praiseCount", String.valueOf(s.count("record", "entityType", entityType, "entityId", id, "recordType", "Praise")));
		o.put("praised", String.valueOf(s.find("record", "entityType", entityType, "entityId", id, "recordType", "Praise",
				"userId", me) != null));
		o.put("giftCount", String.valueOf(s.count("record", "entityType", entityType, "entityId", id, "recordType", "Gift")));
		o.put("gift", String.valueOf(s.find("record", "entityType", entityType, "entityId", id, "recordType", "Gift",
				"userId", me) != null));
		// Comments are counted across entity types 2, 3 and 4 whatever this course's type is.
		o.put("commentCount", String.valueOf(s.count("comment", "entityId", id, "entityType", "2")
				+ s.count("comment", "entityId", id, "entityType", "3") + s.count("comment", "entityId", id, "entityType", "4")));
		if ("2".equals(c.optString("courseType")) && c.optString("attachmentUri").length() > 0) {
			o.put("videoMap", Request.json("attachementList", new JSONArray().put(Request.json("name",
					c.getString("courseName"), "uri", c.getString("attachmentUri")))));
		}
		return o;
	}

	/** "" (everything is new), a date text, or milliseconds since the epoch, as a createdDate to compare with. */
	static String since(String timeLong) {
		// Nine or more digits are taken as epoch milliseconds and formatted in the default time
		// zone; any other text, "" included, is compared as given.
		if (timeLong.matches("\\d{9,}")) {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(timeLong)));
		}
		return timeLong;
	}

	/** A one-page PDF carrying the document's title and text (as UTF-16 strings of its info). */
	static byte[] pdf(String title, String text) throws Exception {
		// Four objects: the catalog, the page tree, one 595 by 842 point page, and the info
		// dictionary carrying title and subject as hex strings.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>",
				"<< /Title <" + utf16(title) + "> /Subject <" + utf16(text) + "> >>" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every written character is ASCII, the text being hex, so one byte per character keeps
		// out.size() equal to the byte offsets the xref needs.
		out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
		// "0 5" covers the free object 0 plus the four objects; each entry is the fixed 20-byte
		// form written below.
		StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// The offset is taken before object i+1 is written, so each entry points at its "N 0
			// obj" line.
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.write(((i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n").getBytes("ISO-8859-1"));
		}
		// startxref must give the byte offset of the xref keyword, which is the stream size before
		// that table is written.
		int start = out.size();
		out.write((xref + "trailer\n<< /Size 5 /Root 1 0 R /Info 4 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
				.getBytes("ISO-8859-1"));
		return out.toByteArray();
	}

	private static String utf16(String s) throws Exception {
		// FEFF is the byte order mark that marks a PDF text string as UTF-16BE, e.g. "A" becomes
		// "FEFF0041".
		StringBuilder hex = new StringBuilder("FEFF");
		for (byte b : s.getBytes("UTF-16BE")) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
