package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.activitys.MainActivityGroup;
import com.zx.vlearning.activitys.live.CircleLiveShowActivity;
import com.zx.vlearning.activitys.live.MyApplyActivity;
import com.zx.vlearning.activitys.live.MyLiveActivity;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.activitys.live.view.CommentWindow;
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zx.vlearning.activitys.community.square.SendGiftActivity;
import com.zx.vlearning.activitys.live.ApplyCourseStart;
import com.zx.vlearning.activitys.live.ApplyStartCourseSeconde;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	private final AppHost host = new AppHost();

	/**
	 * A course another member teaches shows on the circle home and on the live tab's page of my circle (and
	 * is found by its teacher's name), one in a circle I have not joined on the page of other courses; the first
	 * row opens the classroom, where I apply; then it is under 我的报名.
	 */
	@Test
	public void liveListsShowCoursesAndOpenTheClassroom() throws Exception {
		AppHost.Peer teacher = AppHost.member("13700000001", "pw1");
		teacher.post("/studyCircle/studyCircleService.jws?join&&id=2&action=1", "");
		publish(teacher, "自然拼读", "2");
		publish(teacher, "英语口语", "1");
		AppHost.member("13700000002", "pw2");
		host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		host.type(R.id.et_login_phone, "13700000002");
		host.type(R.id.et_login_password, "pw2");
		host.click(R.id.btn_login_submit);
		ListView home = (ListView) host.waitFor(StudyCircleHomeActivity.class, 10000).findViewById(R.id.listview);
		assertEquals("英语口语", ((LiveCircleModel) home.getAdapter().getItem(home.getHeaderViewsCount())).getName());
		host.clickText("童学圈");
		host.waitFor(MainActivityGroup.class, 10000);
		host.tab(3);
		ViewPager pages = (ViewPager) host.view(R.id.view_pager);
		assertEquals("[英语口语]", names((ListView) pages.getChildAt(0)));
		assertEquals("[自然拼读]", names((ListView) pages.getChildAt(1)));
		assertTrue(host.shows("讲师.13700000001"));
		search("数学");
		assertEquals("[]", names((ListView) pages.getChildAt(0)));
		search("13700000001");
		assertEquals("[英语口语]", names((ListView) pages.getChildAt(0)));

		host.clickText("英语口语");
		host.waitFor(CircleLiveShowActivity.class, 5000);
		assertEquals("报名", ((TextView) host.top().findViewById(R.id.live_circle_show_iv_sign_in)).getText().toString());
		confirm(R.id.live_circle_show_iv_sign_in);
		assertEquals("未开始", ((TextView) host.top().findViewById(R.id.live_circle_show_iv_sign_in)).getText().toString());
		host.click(R.id.ibtnLeft);

		host.click(R.id.live_btn_tab_me);
		host.click(R.id.circle_live_my_applied);
		host.waitFor(MyApplyActivity.class, 5000);
		assertTrue(host.shows("英语口语"));
		assertTrue(host.shows("已报名:1人"));
	}

	/**
	 * Step 1 (agreement, title, introduction, two slides, the first dragged behind the second) and step 2
	 * (time, prizes) store a live course with its slides in that order; it
	 * shows under the teacher's 我的直播 and opens with its two slides.
	 */
	@Test
	public void teacherAppliesToTeachInTwoSteps() throws Exception {
		AppHost.member("13700000001", "pw1");
		host.enterCircle("13700000001", "pw1", "童学圈");
		openStepOne();
		host.type(R.id.apply_start_et_title, "英语口语");
		host.type(R.id.apply_start_et_desc, "英语口语的简介");
		pickPhotos(2);
		GridView grid = (GridView) host.view(R.id.dragGridView);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		View second = grid.getChildAt(1);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, second.getLeft() + second.getWidth() / 2,
				second.getTop() + second.getHeight() / 2, 0));
		host.settle();
		host.click(R.id.btnRight);
		host.waitFor(ApplyStartCourseSeconde.class, 5000);
		JSONObject course = stepTwo("0900");
		assertEquals("申请成功，系统会在一个工作日内审核完成", ShadowToast.getTextOfLatestToast());
		Set<Integer> first = colors(AppHost.server().store().file(course.optString("pptFile") + "1.PNG"));
		assertTrue(first.contains(Color.BLUE) && !first.contains(Color.RED));
		assertTrue(course.optString("startTime").endsWith(" 09:00"));

		host.waitFor(MainActivityGroup.class, 5000);
		host.click(R.id.live_btn_tab_me);
		host.click(R.id.circle_live_my_live);
		host.waitFor(MyLiveActivity.class, 5000);
		host.clickText("英语口语");
		host.waitFor(CircleLiveShowActivity.class, 5000);
		assertEquals(2, ((ViewPager) host.top().findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals("未开始", ((TextView) host.top().findViewById(R.id.live_circle_show_iv_sign_in)).getText().toString());
		host.click(R.id.ibtnLeft);
	}

	/**
	 * The student applies (the teacher's counter follows), the teacher opens the sign-in (the student's
	 * button follows), the student signs in, the teacher starts the lesson and turns a slide (the student's slides
	 * follow), ends it and draws the prize, which both sides see.
	 */
	@Test
	public void classroomFromApplyToPrizeDraw() throws Exception {
		AppHost.member("13700000001", "pw1");
		AppHost.member("13700000002", "pw2");
		host.enterCircle("13700000001", "pw1", "童学圈");
		stepOne("英语口语", 2);
		String live = stepTwo("0900").getString("id");
		host.waitFor(MainActivityGroup.class, 5000);
		Activity teacher = openMyLive();

		Activity student = openClassroom("13700000002", "pw2");
		confirm(R.id.live_circle_show_iv_sign_in);
		assertEquals("已报名:1人", text(teacher, R.id.live_circle_show_tv_online_person));
		String applied = text(student, R.id.live_circle_show_iv_sign_in);
		AppHost.member("13700000003", "pw3");
		openClassroom("13700000003", "pw3");
		confirm(R.id.live_circle_show_iv_sign_in);
		host.top().finish();
		host.settle();
		assertEquals("已报名:2人", text(teacher, R.id.live_circle_show_tv_online_person));
		assertEquals(applied, text(student, R.id.live_circle_show_iv_sign_in));

		host.enterCircle("13700000001", "pw1", "童学圈");
		teacher = openMyLive();
		confirm(R.id.live_circle_show_iv_sign_in);
		assertEquals("签到", text(teacher, R.id.live_circle_show_iv_sign_in));
		assertEquals("签到", text(student, R.id.live_circle_show_iv_sign_in));

		student = openClassroom("13700000002", "pw2");
		confirm(R.id.live_circle_show_iv_sign_in);
		assertEquals(1, AppHost.server().store().count("record", "recordType", "Sign", "entityId", live));

		host.enterCircle("13700000001", "pw1", "童学圈");
		teacher = openMyLive();
		confirm(R.id.live_circle_show_iv_sign_in);
		assertEquals("进行中", text(student, R.id.live_circle_show_iv_sign_in));
		((ViewPager) teacher.findViewById(R.id.view_pager)).setCurrentItem(1);
		host.settle();
		assertEquals(1, ((ViewPager) student.findViewById(R.id.view_pager)).getCurrentItem());

		confirm(R.id.live_circle_show_iv_sign_in);
		assertEquals("已结束", text(student, R.id.live_circle_show_iv_sign_in));
		int prizeWindows = 0; // prize windows showing the student as the winner
		List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews");
		for (View root : windows) {
			TextView prize = (TextView) root.findViewById(R.id.live_show_return);
			if (prize != null && prize.getText().toString().matches("(?s).*一等奖:\\s*13700000002.*")) {
				prizeWindows++;
			}
		}
		assertEquals(3, prizeWindows); // the teacher's screen and the student's two

		closeClassrooms();
	}

	/**
	 * The classroom's other actions: report the course, share it, give its teacher points, comment on it
	 * (the comment shows when the classroom next refreshes its comments).
	 */
	@Test
	public void classroomReportShareGiftAndComment() throws Exception {
		AppHost.Peer teacher = AppHost.member("13700000001", "pw1");
		String live = publish(teacher, "英语口语", "1");
		openClassroom("13800000000", "admin123");

		host.click(R.id.btnRight);
		popupClick(R.id.circle_live_show_pop_report);
		popupClick(R.id.circle_live_report_duty);
		assertEquals("0", AppHost.server().store().find("liveReport", "liveCourse", live).optString("type"));

		host.click(R.id.btnRight);
		popupClick(R.id.circle_live_show_pop_share);
		popupClick(R.id.tv_share_wechat);
		assertEquals("分享成功....", ShadowToast.getTextOfLatestToast());

		host.click(R.id.live_circle_show_gift);
		host.waitFor(SendGiftActivity.class, 5000);
		AdapterView<?> gifts = (AdapterView<?>) host.view(R.id.girdview_send_gift);
		gifts.performItemClick(null, 3, 3);
		host.type(R.id.et_send_gift, "30");
		host.click(R.id.btn_send_gift_ok);
		assertEquals("30", AppHost.server().store().get("user", teacher.id).optString("totalPoint"));

		host.click(R.id.live_circle_show_comment);
		host.waitFor(CommentWindow.class, 5000);
		host.type(R.id.et_content, "讲得真好");
		host.click(R.id.btnRight);
		host.waitFor(CircleLiveShowActivity.class, 5000);
		for (long end = System.currentTimeMillis() + 15000; !host.shows("讲得真好") && System.currentTimeMillis() < end;) {
			host.settle();
		}
		assertTrue(host.shows("讲得真好"));
		closeClassrooms();
	}

	/**
	 * A student outside the course's circle, who opens it from a share in his circle's square, is offered to join
	 * that circle when he applies; once in, he applies.
	 */
	@Test
	public void studentOutsideTheCircleJoinsItToApply() throws Exception {
		AppHost.Peer teacher = AppHost.member("13700000001", "pw1");
		teacher.post("/studyCircle/studyCircleService.jws?join&&id=2&action=1", "");
		String id = publish(teacher, "自然拼读", "2");
		teacher.post("/sns/snsService.jws?add", "studyCircle=1&original=false&targetType=4&targetId=" + id + "&content=x");
		String student = AppHost.member("13700000002", "pw2").id;
		host.enterCircle("13700000002", "pw2", "童学圈");
		host.clickText("自然拼读");
		host.waitFor(CircleLiveShowActivity.class, 5000);
		confirm(R.id.live_circle_show_iv_sign_in);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你尚未加入该童学圈\n是否加入？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertNotNull(AppHost.server().store().find("circleMember", "studyCircle", "2", "userId", student));
		confirm(R.id.live_circle_show_iv_sign_in);
		assertEquals("未开始", text(host.top(), R.id.live_circle_show_iv_sign_in));
		closeClassrooms();
	}

	/** Step 1 with an empty title, and step 2 with a wrongly formed time, show the screen's toast and send nothing. */
	@Test
	public void emptyTitleAndBadTimeAreRefused() throws Exception {
		AppHost.member("13700000001", "pw1");
		host.enterCircle("13700000001", "pw1", "童学圈");
		openStepOne();
		host.type(R.id.apply_start_et_desc, "简介");
		host.click(R.id.btnRight);
		assertEquals("课程标题不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppHost.server().store().count("liveCourse"));
		host.click(R.id.ibtnLeft);

		stepOne("英语口语", 0);
		JSONObject course = stepTwo("9点");
		assertEquals("课程的开始时间的格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof ApplyStartCourseSeconde);
		assertEquals("", course.optString("startTime"));
	}

	/** From the live tab's "me" page, 我的直播, the course's row: the teacher's classroom. */
	/** Logs in with the mobile, enters 童学圈 and opens 英语口语 from the live tab. */
	private Activity openClassroom(String mobile, String password) {
		host.enterCircle(mobile, password, "童学圈");
		host.tab(3);
		host.clickText("英语口语");
		return host.waitFor(CircleLiveShowActivity.class, 5000);
	}

	private Activity openMyLive() {
		host.tab(3);
		host.click(R.id.live_btn_tab_me);
		host.click(R.id.circle_live_my_live);
		host.waitFor(MyLiveActivity.class, 5000);
		host.clickText("英语口语");
		return host.waitFor(CircleLiveShowActivity.class, 5000);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a view of the popup window shown last and follows the app. */
	private void popupClick(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		host.settle();
	}

	/** Leaves every classroom still open (each refreshes its comments on a timer until it finishes). */
	private void closeClassrooms() {
		while (host.top() != null && !(host.top() instanceof LoginActivity)) {
			host.top().finish();
			host.settle();
		}
	}

	/** From the live tab: the write button, then the agreement window's 确定. */
	private void openStepOne() {
		host.tab(3);
		host.click(R.id.btnRight);
		host.waitFor(ApplyCourseStart.class, 5000);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.apply_note_window_sure)
				.performClick();
	}

	/** The teacher, in the circle, fills step 1 with that many slides and goes on to step 2. */
	private void stepOne(String title, int slides) throws Exception {
		openStepOne();
		host.type(R.id.apply_start_et_title, title);
		host.type(R.id.apply_start_et_desc, title + "的简介");
		if (slides > 0) {
			pickPhotos(slides);
		}
		host.click(R.id.btnRight);
		host.waitFor(ApplyStartCourseSeconde.class, 5000);
	}

	/** Step 2: tomorrow from the start time to 23:00, one first prize; gives the stored course. */
	private JSONObject stepTwo(String startTime) throws Exception {
		host.type(R.id.apply_course_second_date, new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L)));
		host.type(R.id.apply_course_second_start_time, startTime);
		host.type(R.id.apply_course_second_end_time, "2300");
		host.click(R.id.apply_course_second_return_check);
		host.type(R.id.apply_course_second_1, "1");
		host.click(R.id.btnRight);
		return AppHost.server().store().find("liveCourse", "name", "英语口语");
	}

	/** Another member opens a course in a circle of his through the two steps' endpoints (no slides); gives its id. */
	private static String publish(AppHost.Peer teacher, String title, String circle) throws Exception {
		String id = teacher.post("/course/liveCourseService.jws?firstStepApplyForCourse", "studyCircle=" + circle + "&imgCount=0&name="
				+ URLEncoder.encode(title, "UTF-8") + "&introduction=x").getString("obj");
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		teacher.post("/course/liveCourseService.jws?secondStepApplyForCourse", "id=" + id + "&startTime=" + day
				+ "+09:00&endTime=" + day + "+10:00&prizeName0=" + URLEncoder.encode("一等奖", "UTF-8") + "&quantity0=1");
		return id;
	}

	/** The colours of the pixels of a PNG. */
	private static Set<Integer> colors(byte[] png) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		Set<Integer> colors = new HashSet<Integer>();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				colors.add(bitmap.getPixel(x, y));
			}
		}
		return colors;
	}

	/** The names of the courses a list shows. */
	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((LiveCircleModel) list.getItemAtPosition(i)).getName());
		}
		return names.toString();
	}

	/** Types into the live tab's search box and presses enter. */
	private void search(String text) {
		EditText box = (EditText) host.view(R.id.live_search);
		box.setText(text);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.settle();
	}

	/** Taps a view of the top activity and answers 是 in the confirmation it asks. */
	private void confirm(int id) {
		host.click(id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** Puts that many pictures in the phone's gallery, taps the add cell, ticks them all on SelectPhotoActivity and taps 完成. */
	private void pickPhotos(int n) throws Exception {
		String[] paths = new String[n];
		for (int i = 0; i < n; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slide" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i % 2 == 0 ? Color.RED : Color.BLUE);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			paths[i] = file.getAbsolutePath();
		}
		AppHost.pictures(paths);
		GridView grid = (GridView) host.top().findViewById(R.id.dragGridView);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		host.waitFor(SelectPhotoActivity.class, 5000);
		AdapterView<?> photos = (AdapterView<?>) host.top().findViewById(R.id.gv_select_photo);
		for (int i = 0; i < n; i++) {
			photos.performItemClick(null, i, i);
		}
		host.click(R.id.btnRight);
		host.waitFor(ApplyCourseStart.class, 5000);
	}
}
