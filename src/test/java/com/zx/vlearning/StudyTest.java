/*
 * Robolectric tests for knowledge-bank jobs. Each test seeds members and content by posting
 * straight to the test server as AppHost.Peer users, drives the app's screens through AppHost, and
 * then checks both the screen and the server's Store rows. The helpers below either build request
 * bodies (publish, recommend, question, enc) or find and operate views by text or id across the
 * activity window and popup windows (rowView, inWindows, find, pickTime, choose). Many steps call
 * host.settle after a click so that queued work has finished before the store is read.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import com.zx.vlearning.activitys.knowledgebank.AddNoteActivity;
import com.zx.vlearning.activitys.knowledgebank.AddTestActivity;
import com.zx.vlearning.activitys.knowledgebank.KBActivityDetailActivity;
import com.zx.vlearning.activitys.knowledgebank.KBAlarmClockActivity;
import com.zx.vlearning.activitys.knowledgebank.KBNoteActivity;
import com.zx.vlearning.activitys.knowledgebank.KBRecommendActivity;
import com.zx.vlearning.activitys.knowledgebank.KBStatisticsActivity;
import com.zx.vlearning.activitys.knowledgebank.KBStudyActivity;
import com.zx.vlearning.activitys.knowledgebank.KBTestActivity;
import com.zx.vlearning.activitys.knowledgebank.KBTestResultActivity;
import com.zx.vlearning.activitys.knowledgebank.KBFeekBackActivity;
import com.zx.vlearning.activitys.knowledgebank.KBMyTestActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCAddMemberActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCSearchMemberResultActivity;
import com.zx.vlearning.components.wheel.WheelView;
import com.zx.vlearning.services.AppService;

/** Knowledge-bank study jobs: sign-up, recommendations, study lists, alarms and reminders, notes, tests, feedback, statistics. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh host; the store is
	 * read through the static server accessor.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Reads of server-side rows in the assertions go through this Store.
	 */
	private final Store store = AppHost.server().store();

	@Test
	public void publishAndDeleteMyTest() throws Exception {
		AppHost.member("13900000001", "secret1");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.tab(2);
		host.click(R.id.btn_tab_me);
		host.clickText("测评");
		host.waitFor(KBMyTestActivity.class, 5000);
		host.click(R.id.btnRight);
		// With right=2, writeTest checks the box on answer row 2, which holds the answer "2".
		writeTest("加法测评", new String[] { "1+1=?", "1", "2", "3", "4" }, 2);
		host.waitFor(KBMyTestActivity.class, 5000);
		assertTrue(host.shows("加法测评"));
		// The second option (index 1), the answer "2", must be stored with correct "1", which
		// matches the box checked by writeTest.
		assertEquals("1", store.find("exam", "title", "加法测评").getJSONArray("questions").getJSONObject(0)
				.getJSONArray("options").getJSONObject(1).getString("correct"));
		ListView list = (ListView) host.top().findViewById(R.id.list_view);
		// The child index equals the header count, which picks the first data row; the long press
		// opens the delete dialog that is confirmed below.
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0, store.count("exam"));
		assertFalse(host.shows("加法测评"));
	}

	@Test
	public void pricedActivitySignUpPaysItsPointsOnce() throws Exception {
		AppHost.Peer owner = AppHost.member("13900000002", "secret2");
		// The activity costs 10 points (free=0), and the test sets it up before the member who
		// signs up exists.
		String activity = publish(owner, 3, "读书会", "point=10&free=0&organazation=书社&teacher=王老师&address=图书馆&sign=0");
		AppHost.Peer me = AppHost.member("13900000001", "secret1");
		// With 30 points the member can pay the 10-point price, which leaves 30 - 10 = 20 as
		// asserted below.
		givePoints(me, 30);
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.tab(2);
		host.clickText("活动");
		host.clickText("读书会");
		host.waitFor(KBActivityDetailActivity.class, 5000);
		host.click(R.id.btn_apply);
		// The confirm dialog must state the price before any points move.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("10积分"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		// The payer goes from 30 to 20, and the owner's total reads 10, so the points reached the
		// owner.
		assertEquals("20", store.get("user", me.id).getString("totalPoint"));
		assertEquals("10", store.get("user", owner.id).getString("totalPoint"));
		host.click(R.id.ibtnLeft);
		host.clickText("读书会");
		// After going back and reopening the activity, the sign-up button is hidden.
		assertFalse(host.top().findViewById(R.id.btn_apply).isShown());
		// Exactly one application row exists for the activity, so the member paid only once.
		assertEquals(1, store.count("courseApply", "courseId", activity));
	}

	@Test
	public void recommendActivityToAFollowedMember() throws Exception {
		AppHost.Peer friend = AppHost.member("13900000003", "secret3");
		AppHost.Peer owner = AppHost.member("13900000002", "secret2");
		publish(owner, 3, "读书会", "point=0&free=1&organazation=书社&teacher=王老师&address=图书馆&sign=0");
		// The friend posts in circle 1 before the member logs in, and the 加关注 tap below then
		// follows from the circle screen.
		friend.post("/sns/snsService.jws?add", "studyCircle=1&content=" + enc("你好"));
		AppHost.member("13900000001", "secret1");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.clickText("加关注");
		host.tab(2);
		host.clickText("活动");
		host.clickText("读书会");
		host.waitFor(KBActivityDetailActivity.class, 5000);
		host.click(R.id.btnRight);
		// The recommend button lives in a popup, so it is found across all windows instead of in
		// the activity.
		inWindows(R.id.btn_recom, null).performClick();
		host.settle();
		// An id of 0 makes inWindows search by text, which here finds the friend's mobile in the
		// chooser.
		inWindows(0, "13900000003").performClick();
		((EditText) inWindows(R.id.et_content, null)).setText("一起去");
		inWindows(R.id.btn_ok, null).performClick();
		host.settle();
		assertEquals("推荐成功！", ShadowToast.getTextOfLatestToast());
		// The friend reads their own recommendations of activity courses (courseType=3), and the
		// newest row must carry the course and the memo.
		JSONObject row = friend.post("/bankCourse/courseService.jws?recommendList", "studyCircle=1&courseType=3")
				.getJSONObject("obj").getJSONArray("list").getJSONObject(0);
		assertEquals("读书会", row.getJSONObject("courseDTO").getString("courseName"));
		assertEquals("一起去", row.getString("memo"));
	}

	@Test
	public void acceptIgnoreAndTimeRecommendedCourses() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret2");
		AppHost.Peer me = AppHost.member("13900000001", "secret1");
		String kept = publish(teacher, 1, "语文课", "point=0");
		String dropped = publish(teacher, 1, "数学课", "point=0");
		recommend(teacher, kept, me);
		recommend(teacher, dropped, me);
		openRecommended("13900000001", "secret1");
		clickInRow("数学课", R.id.btn_ignore);
		assertEquals("忽略成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(host.shows("数学课"));
		clickInRow("语文课", R.id.btn_accept);
		// The accepted recommendation reads state 1 and the ignored one state 2, as seen from the
		// recommender's side.
		assertEquals("1", myRecommendation(teacher, "语文课").getString("state"));
		assertEquals("2", myRecommendation(teacher, "数学课").getString("state"));
		clickInRow("语文课", R.id.btn_study_time);
		// Next year is typed so that the chosen end time lies in the future.
		String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		((EditText) inWindows(R.id.et_year, null)).setText(nextYear);
		pickTime(8, 0);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		// The stored end time must be in the typed year at 08:00:00, the time picked on the
		// wheels.
		assertTrue(store.find("recommend", "courseId", kept).getString("endTime").matches(nextYear + "-.* 08:00:00"));
		host.click(R.id.ibtnLeft);
		host.clickText("推荐学习");
		// Reopening the list must show the end time, with the text ending in 结束学习.
		assertTrue(((TextView) rowView("语文课", R.id.tv_study_time)).getText().toString().endsWith("结束学习"));
	}

	@Test
	public void studyAlarmsAreSetListedAndDeleted() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret2");
		recommend(teacher, publish(teacher, 1, "语文课", "point=0"), AppHost.member("13900000001", "secret1"));
		openRecommended("13900000001", "secret1");
		clickInRow("语文课", R.id.btn_alarm_clock);
		host.waitFor(KBAlarmClockActivity.class, 5000);
		host.click(R.id.btnRight);
		pickTime(7, 30);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.shows("07:30"));
		// The alarm is stored as today's date in yyyy-MM-dd form followed by " 07:30", so exactly
		// one such row must exist.
		assertEquals(1, store.count("clock", "alarmTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 07:30"));
		host.click(R.id.btn_del);
		assertEquals(0, store.count("clock"));
		assertFalse(host.shows("07:30"));
	}

	@Test
	public void dueAlarmRaisesTheBackgroundReminder() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret2");
		recommend(teacher, publish(teacher, 1, "语文课", "point=0"), AppHost.member("13900000001", "secret1"));
		openRecommended("13900000001", "secret1");
		clickInRow("语文课", R.id.btn_alarm_clock);
		host.waitFor(KBAlarmClockActivity.class, 5000);
		host.click(R.id.btnRight);
		Calendar now = Calendar.getInstance();
		// Setting the alarm to the current hour and minute makes it due at once.
		pickTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// The app's request to start a service is taken from the shadow application and must name
		// AppService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built from that
		// same intent, created and given a start command (flags 0, start id 1).
		ServiceController<AppService> service = Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
		try {
			// The loop waits up to 5 seconds of wall time, settling each time, until the newest
			// dialog mentions 课程提醒; the exact text is then checked.
			long end = System.currentTimeMillis() + 5000;
			while (!shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("课程提醒")
					&& System.currentTimeMillis() < end) {
				host.settle();
			}
			assertEquals("您有1课程提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The clock row must be flagged reminded, so that the same alarm is marked as handled.
			assertEquals("1", store.find("clock").getString("reminded"));
		} finally {
			// Destroying the service in finally stops it even when an assertion fails.
			service.destroy();
		}
	}

	@Test
	public void notesAreAddedListedAndDeleted() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret2");
		recommend(teacher, publish(teacher, 1, "语文课", "point=0"), AppHost.member("13900000001", "secret1"));
		openRecommended("13900000001", "secret1");
		clickInRow("语文课", R.id.btn_note);
		host.waitFor(KBNoteActivity.class, 5000);
		host.click(R.id.btnRight);
		host.waitFor(AddNoteActivity.class, 5000);
		host.click(R.id.btnRight);
		// Saving an empty note only shows the alert and stores nothing.
		assertEquals("笔记内容不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, store.count("courseNote"));
		host.type(R.id.et_content, "第一课要背诵");
		host.click(R.id.btnRight);
		host.waitFor(KBNoteActivity.class, 5000);
		// The note list is pulled to refresh before the new note is looked for.
		pullDown((ListView) host.top().findViewById(R.id.list_view));
		assertTrue(host.shows("第一课要背诵"));
		ListView list = (ListView) host.top().findViewById(R.id.list_view);
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0, store.count("courseNote"));
		assertFalse(host.shows("第一课要背诵"));
	}

	@Test
	public void recommendedCourseTestIsScoredFromTheStoredAnswers() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret2");
		// Question 1 has 2 answers with the second correct; question 2 has 5 answers with the
		// first correct.
		String exam = teacher.post("/bankCourse/testService.jws?publishNormalTest", "title=" + enc("语文测评") + "&questionNum=2"
				+ question(1, "床前明月光的下一句", 2, "疑是地上霜", "低头思故乡") + question(2, "作者是谁", 1, "李白", "杜甫", "王维", "白居易", "苏轼"))
				.getJSONObject("obj").getString("id");
		recommend(teacher, publish(teacher, 1, "语文课", "point=0&exams=" + exam), AppHost.member("13900000001", "secret1"));
		openRecommended("13900000001", "secret1");
		clickInRow("语文课", R.id.btn_accept);
		clickInRow("语文课", R.id.btn_test);
		KBTestActivity test = host.waitFor(KBTestActivity.class, 5000);
		LinearLayout questions = (LinearLayout) test.findViewById(R.id.ll_content);
		// Seeing E and 苏轼 shows that the fifth answer of question 2 is rendered.
		assertTrue(host.shows("E") && host.shows("苏轼"));
		// Option 1 of question 0 is 疑是地上霜, the correct answer.
		choose(questions, 0, 1);
		host.click(R.id.btnRight);
		// Submitting with question 2 unanswered names it in an alert and stores no result.
		assertEquals("请选择问题2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, store.count("userTest"));
		// Option 1 of question 2 is 杜甫, a wrong answer, so 1 of 2 answers is correct and the score
		// is 50.
		choose(questions, 1, 1);
		host.click(R.id.btnRight);
		host.waitFor(KBTestResultActivity.class, 5000);
		String shown = ((TextView) host.top().findViewById(R.id.tv_content)).getText().toString();
		assertTrue(shown, shown.contains("问题总数：2") && shown.contains("问题正确数：1") && shown.contains("分数：50"));
		// Deleting the exam on the server makes the next attempt find nothing to load.
		teacher.post("/bankCourse/testService.jws?delete&id=" + exam, "");
		host.click(R.id.btn_finish);
		clickInRow("语文课", R.id.btn_test);
		host.waitFor(KBTestActivity.class, 5000);
		assertEquals("测评不存在", ShadowToast.getTextOfLatestToast());
		host.click(R.id.btnRight); // submitting a test that could not load sends nothing
		assertEquals(1, store.count("userTest"));
	}

	@Test
	public void feedbackThreadBetweenRecommenderAndMember() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret2");
		recommend(teacher, publish(teacher, 1, "语文课", "point=0"), AppHost.member("13900000001", "secret1"));
		// The recommender's comment thread for this recommendation, read through the listMyComment
		// endpoint.
		String thread = "/common/commonService.jws?listMyComment&userId=" + teacher.id + "&entityId="
				+ store.find("recommend").getString("id") + "&page_no=1&page_size=10";
		// The teacher opens the thread with a comment of entityType 6 on the recommendation row.
		teacher.post("/common/commonService.jws?comment", "studyCircle=1&entityType=6&parentId=&location=&level=2&entityId="
				+ store.find("recommend").getString("id") + "&content=" + enc("学得怎么样"));
		openRecommended("13900000001", "secret1");
		clickInRow("语文课", R.id.btn_accept);
		clickInRow("语文课", R.id.btn_feek_back);
		host.waitFor(KBFeekBackActivity.class, 5000);
		assertTrue(host.shows("学得怎么样") && host.shows("13900000002"));
		host.type(R.id.et_content, "学完了");
		host.click(R.id.btn_send);
		assertTrue(host.shows("学完了"));
		JSONArray seen = teacher.post(thread, "").getJSONObject("obj").getJSONArray("list");
		// The thread must hold the teacher's comment plus the member's reply, two entries in all.
		assertEquals(2, seen.length());
		assertTrue(seen.toString().contains("学完了"));
	}

	@Test
	public void recommendationManagementShowsRecipientsNotesAndScores() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret2");
		AppHost.Peer pupil = AppHost.member("13900000003", "secret3");
		AppHost.member("13900000001", "secret1");
		String exam = teacher.post("/bankCourse/testService.jws?publishNormalTest", "title=" + enc("语文测评") + "&questionNum=1"
				+ question(1, "作者是谁", 1, "李白", "杜甫")).getJSONObject("obj").getString("id");
		String course = publish(teacher, 1, "语文课", "point=0&exams=" + exam);
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.tab(2);
		host.clickText("文档");
		host.clickText("语文课");
		host.click(R.id.btnRight);
		inWindows(R.id.btn_recom, null).performClick();
		host.waitFor(SCAddMemberActivity.class, 5000);
		host.click(R.id.rl_sc_add_member_cirlce);
		host.clickText("童学圈");
		host.click(R.id.btn_select_label_save);
		host.click(R.id.btn_sc_add_member_search);
		host.waitFor(SCSearchMemberResultActivity.class, 5000);
		host.clickText("13900000003");
		host.click(R.id.btnInvite);
		((EditText) inWindows(R.id.et_custom_dialog, null)).setText("请学习");
		inWindows(R.id.btn_custom_dialog_positive, null).performClick();
		host.click(R.id.btnAdd);
		assertEquals("推荐成功！", ShadowToast.getTextOfLatestToast());
		String recommendation = pupil.post("/bankCourse/courseService.jws?recommendList", "studyCircle=1&courseType=1")
				.getJSONObject("obj").getJSONArray("list").getJSONObject(0).getString("id");
		pupil.post("/bankCourse/courseService.jws?updRecommandState&recommandId=" + recommendation + "&state=1", "");
		pupil.post("/bankCourse/bankCourseService.jws?addCourseNote", "courseId=" + course + "&courseType=1&content=" + enc("李白是诗仙"));
		// questionOptionId1=1-1 selects answer 1 of question 1, 李白, which is the correct one, so
		// the stored score is 100.
		pupil.post("/bankCourse/testService.jws?submitTest", "courseId=" + course + "&courseType=1&examId=" + exam
				+ "&testType=1&questionNum=1&questionId1=1&questionOptionId1=1-1");
		// Presses the title bar's back button four times before the study tab is opened.
		for (int i = 0; i < 4; i++) {
			host.click(R.id.ibtnLeft);
		}
		host.click(R.id.btn_tab_study);
		host.clickText("推荐管理");
		host.waitFor(KBRecommendActivity.class, 5000);
		host.click(R.id.ibtn_item_recommond_more);
		// Expanding the row shows the recipient and the memo typed in the dialog.
		assertTrue(host.shows("13900000003") && host.shows("简介: 请学习"));
		host.click(R.id.ll_item_recommod_note);
		host.waitFor(KBNoteActivity.class, 5000);
		assertTrue(host.shows("李白是诗仙") && host.shows("13900000003"));
		host.click(R.id.ibtnLeft);
		host.click(R.id.ll_item_recommod_test);
		host.waitFor(KBTestResultActivity.class, 5000);
		assertTrue(((TextView) host.top().findViewById(R.id.tv_content)).getText().toString().contains("分数：100"));
		host.click(R.id.btn_finish);
		host.click(R.id.btn_item_recommond_count);
		host.waitFor(KBStatisticsActivity.class, 5000);
		assertTrue(host.shows("13900000003") && host.shows("100分"));
	}

	/** A course published by a member through the knowledge bank's publishing endpoint (type 1 document, 3 activity); gives its id. */
	private static String publish(AppHost.Peer who, int type, String name, String more) throws Exception {
		// Type 1 gives a document and type 2 a video; any other value publishes an activity.
		String action = type == 1 ? "publishDocCourse" : type == 2 ? "publishVideoCourse" : "publishActivityCourse";
		// The name is reused for the introduction and the content, and extra fields in more are
		// appended as raw, already-encoded form pairs.
		return who.post("/bankCourse/bankCourseService.jws?" + action, "studyCircle=1&name=" + enc(name) + "&introduction="
				+ enc(name + "简介") + "&content=" + enc(name + "内容") + "&" + more).getJSONObject("obj").getString("id");
	}

	/** The member recommends the course to another member, as SCSearchMemberResultActivity sends it. */
	private static void recommend(AppHost.Peer who, String courseId, AppHost.Peer to) throws Exception {
		// The course type is read from the stored course so that the request matches the course.
		String type = AppHost.server().store().get("course", courseId).getString("courseType");
		who.post("/bankCourse/courseService.jws?recommendCourse", "studyCircle=1&courseId=" + courseId + "&courseType=" + type
				+ "&userIds=" + to.id + "&memo=" + enc("好好学") + "&payType=0");
	}

	/** The recipient row of the recommender's 推荐管理 for the named course (as KBRecommendView reads it). */
	private static JSONObject myRecommendation(AppHost.Peer who, String courseName) throws Exception {
		// Only document courses (courseType=1) are searched, and the first user of the matching
		// course is returned.
		JSONArray courses = who.post("/bankCourse/courseService.jws?myRecommendListCourse", "studyCircle=1&courseType=1")
				.getJSONObject("obj").getJSONArray("list");
		for (int i = 0; i < courses.length(); i++) {
			if (courses.getJSONObject(i).getString("name").equals(courseName)) {
				return courses.getJSONObject(i).getJSONArray("users").getJSONObject(0);
			}
		}
		throw new AssertionError("no recommendation of " + courseName);
	}

	/** The system admin gives the member points with a gift on the member's post (the way points enter the system). */
	private static void givePoints(AppHost.Peer who, int points) throws Exception {
		// The new post's id comes back as obj and becomes the entity that the gift is recorded on.
		String post = who.post("/sns/snsService.jws?add", "studyCircle=1&content=" + enc("大家好")).getString("obj");
		// The points travel as the gift content; for example, 30 gives the member 30 points.
		new AppHost.Peer("admin", "admin123").post("/common/commonService.jws?record", "entityType=1&entityId=" + post
				+ "&recordType=Gift&content=" + points + "&num=");
	}

	/**
	 * Builds one question's form fields; for example, question(1, "作者是谁", 1, "李白", "杜甫") gives
	 * questionContent1, optionNum1=2, then question1OptionContent1/OptionCorrect1=1 and
	 * question1OptionContent2/OptionCorrect2=0.
	 */
	private static String question(int i, String content, int right, String... answers) throws Exception {
		StringBuilder b = new StringBuilder("&questionContent" + i + "=" + enc(content) + "&optionNum" + i + "=" + answers.length);
		// Answers are numbered from 1, so the right argument is 1-based as well.
		for (int j = 1; j <= answers.length; j++) {
			b.append("&question" + i + "OptionContent" + j + "=" + enc(answers[j - 1]) + "&question" + i + "OptionCorrect" + j + "="
					+ (j == right ? 1 : 0));
		}
		return b.toString();
	}

	private static String enc(String s) throws Exception {
		// UTF-8 form encoding turns Chinese text into percent-escaped bytes and spaces into plus
		// signs.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Logs in, opens the knowledge bank's 学习 page and its 推荐学习 tile (KBStudyActivity on the documents tab). */
	private void openRecommended(String mobile, String password) {
		host.enterCircle(mobile, password, "童学圈");
		host.tab(2);
		host.click(R.id.btn_tab_study);
		host.clickText("推荐学习");
		host.waitFor(KBStudyActivity.class, 5000);
	}

	/** The view of the given id in the shown list row that holds the text. */
	private View rowView(String text, int id) {
		List<View> found = new ArrayList<View>();
		// Collects every shown TextView whose text matches exactly.
		find(host.top().getWindow().getDecorView(), text, found);
		for (View v : found) {
			// Climbs from each match until its parent is a ListView, so that row is a direct child
			// of the list; matches outside any list are passed over.
			for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
				if (row.getParent() instanceof ListView) {
					return row.findViewById(id);
				}
			}
		}
		// Thrown when no match sits in a list row.
		throw new AssertionError("no row with " + text);
	}

	private void clickInRow(String text, int id) {
		rowView(text, id).performClick();
		// Settling lets the effects of the click finish before the caller asserts.
		host.settle();
	}

	/** Picks today at the given time in the TimeView popup and confirms it. */
	private void pickTime(int hour, int minute) {
		((WheelView) inWindows(R.id.wv_hour, null)).setCurrentItem(hour);
		((WheelView) inWindows(R.id.wv_min, null)).setCurrentItem(minute);
		inWindows(R.id.btn_ok, null).performClick();
		host.settle();
	}

	/** Ticks option (0-based) of question (0-based) on KBTestActivity, as a tap on its box does. */
	private static void choose(LinearLayout questions, int question, int option) {
		// Each question block holds option rows at child 3, 5, 7 and so on (option*2+3), with the
		// CheckBox at child 2; option 1, for example, is child 5.
		LinearLayout block = (LinearLayout) questions.getChildAt(question);
		((CheckBox) ((LinearLayout) block.getChildAt(option * 2 + 3)).getChildAt(2)).setChecked(true);
	}

	/** A shown view in any window on screen (popups included), the newest window first: by id, or else by its text. */
	private static View inWindows(int id, String text) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		// Window roots are searched from the last name back to the first, and the first shown
		// match is returned.
		for (int i = names.length - 1; i >= 0; i--) {
			List<View> found = new ArrayList<View>();
			// When an id is given, no text is passed, so this collects nothing and the id lookup
			// below does the work.
			find(windows.getRootView(names[i]), id == 0 ? text : null, found);
			for (View v : found) {
				if (v.isShown() && (id == 0 || v.getId() == id)) {
					return v;
				}
			}
			View v = id == 0 ? null : windows.getRootView(names[i]).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		// Thrown when no window shows a match.
		throw new AssertionError("no window shows " + (id == 0 ? text : String.valueOf(id)));
	}

	private static void find(View v, String text, List<View> found) {
		// A match needs exact text and a shown view; with null text the tree is still walked but
		// nothing is collected.
		if (text != null && v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			// Depth-first over all children, so matches come out in tree order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), text, found);
			}
		}
	}

	/** Pulls a list down from its top and lets go, as a user refreshing it does. */
	private void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Touch down at y=10, then move events at y=50, 150, up to 650 (seven moves), then lift at
		// 650: a 640-pixel downward drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 650; y += 100) {
			// Event times are offset by y, so the events arrive spaced in time as a real drag
			// would.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
		host.settle();
	}

	/** On AddTestActivity: types the title and one question block per array (question, answers A-D), checks the right answer (1-4) of each, submits. */
	private void writeTest(String title, String[] question, int right) {
		AddTestActivity add = host.waitFor(AddTestActivity.class, 5000);
		host.type(R.id.et_title, title);
		// Only the first question block of the form is filled.
		LinearLayout block = (LinearLayout) ((LinearLayout) add.findViewById(R.id.ll_test)).getChildAt(0);
		for (int j = 0; j < 5; j++) {
			// Row j of the block is child j*2+1; row 0 takes the question and rows 1 to 4 take the
			// answers, with the EditText at child 1 and the CheckBox at child 2.
			LinearLayout row = (LinearLayout) block.getChildAt(j * 2 + 1);
			((EditText) row.getChildAt(1)).setText(question[j]);
			// right is compared with the row index, so a value from 1 to 4 checks that answer's
			// box.
			if (j == right) {
				((CheckBox) row.getChildAt(2)).setChecked(true);
			}
		}
		host.click(R.id.btnRight);
	}
}
