/*
 * Robolectric tests of the app from launch to the circle screens: splash advert, version update,
 * remembered and refused logins, password reset, the agreement page, the circle home, joining,
 * applying to and leaving circles, opening a new circle, and the five circle tabs with their news
 * dots. Most tests go through startApp, which passes the first-run guide, then loginFromStart or
 * openForgetPassword; login can also restart LoginActivity on its own. Server data is seeded with
 * AppHost.register, AppHost.member and peer posts, and results are checked against the shared
 * Store, toasts, alert dialogs and views found by their shown text. The view helpers findAll,
 * find, inRow and cellOf search the top screen's views depth-first and match only text that is
 * shown.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import com.cyberway.frame.utils.FileUtils;
import com.zx.vlearning.activitys.FlashScreenActivity;
import com.zx.vlearning.activitys.ForgetPasswordActivity;
import com.zx.vlearning.activitys.LaunchGuideViewActivity;
import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.activitys.MainActivityGroup;
import com.zx.vlearning.activitys.RegisterActivity;
import com.zx.vlearning.activitys.VAgreementWebView;
import com.zx.vlearning.activitys.asks.AskAnswersActivity;
import com.zx.vlearning.activitys.community.square.SquareActivity;
import com.zx.vlearning.activitys.knowledgebank.KnowLedgeBankActivity;
import com.zx.vlearning.activitys.live.LiveActivity;
import com.zx.vlearning.activitys.live.model.LiveCircleModel;
import com.zx.vlearning.activitys.studycirlce.ApplyForCircleActivity;
import com.zx.vlearning.activitys.studycirlce.CircleAddMoreActivity;
import com.zx.vlearning.activitys.studycirlce.IconChooseActivity;
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.TabBar;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private final AppHost host = new AppHost();
	/**
	 * The server's record store; tests seed it directly (e.g. the app version record) and check
	 * what the app's requests left in it.
	 */
	private final Store store = AppHost.server().store();

	// the advert is fetched and stored, then shown on the next start; the same version shows no dialog
	@Test
	public void splashStoresAdvertAndShowsItOnNextStart() {
		// The first start downloads the advert and records its file name under advImgName in the
		// app's preferences; with the same version on the server no alert dialog appears.
		startApp();
		host.waitFor(LoginActivity.class, 15000);
		String name = prefs().getString("advImgName", "");
		File stored = new File(FileUtils.getAppImageFilePath(RuntimeEnvironment.getApplication()) + "/" + name);
		assertTrue(name, stored.length() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		host.launch();
		ImageView advert = null;
		// Polls for up to 8 seconds, settling each round, until the splash screen's content is an
		// ImageView.
		for (long end = System.currentTimeMillis() + 8000; advert == null && System.currentTimeMillis() < end; host.settle()) {
			View content = ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
			if (host.top() instanceof FlashScreenActivity && content instanceof ImageView) {
				advert = (ImageView) content;
			}
		}
		assertNotNull("the advert never showed", advert);
		// The shown bitmap must have the same width as the stored file once decoded.
		assertEquals(BitmapFactory.decodeFile(stored.getPath()).getWidth(),
				((BitmapDrawable) advert.getDrawable()).getBitmap().getWidth());
		host.waitFor(LoginActivity.class, 10000);
	}

	// a newer version on the server offers the update and downloads the file its record names
	@Test
	public void newerVersionOffersUpdateAndDownloadsIt() throws Exception {
		// Raising the server's Android version above the app's makes the start offer an update.
		store.find("appVersion", "osType", "Android").put("appVersion", "1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startApp();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's maximum must equal the length of the package file the server
		// serves.
		assertEquals(new File("stubs/server/pages/ZXVLearning.apk").length(), progress.getMax());
		// the file is not a package signed as this app, so the app's own check refuses to install it
		assertEquals("版本更新异常，请检测网络后重试！", ShadowToast.getTextOfLatestToast());
	}

	// after a login with 记住密码 the next start goes to the circles without the login screen
	@Test
	public void rememberedLoginSkipsLoginScreenOnNextStart() throws Exception {
		AppHost.register("13900000003", "secret1");
		loginFromStart("13900000003", "secret1", true);
		// Activities passed before the relaunch are cut off, so only the second start's screens
		// are checked.
		int before = host.passed.size();
		host.launch();
		host.waitFor(StudyCircleHomeActivity.class, 15000);
		List<String> second = host.passed.subList(before, host.passed.size());
		assertTrue(second.toString(), second.contains("FlashScreenActivity") && !second.contains("LoginActivity"));
	}

	// a password changed on the server since stops the auto-login with the server's message
	@Test
	public void changedPasswordSendsAutoLoginToLoginScreen() throws Exception {
		AppHost.register("13900000004", "secret1");
		loginFromStart("13900000004", "secret1", true);
		AppHost.Peer phone = new AppHost.Peer("13900000004", "secret1");
		// The password is reset on the server through the captcha endpoints, with the captcha read
		// straight from the store.
		phone.post("/user/userService.jws?sendCaptcha", "mobile=13900000004&captchaType=resetPassword");
		phone.post("/user/userService.jws?resetPassword", "mobile=13900000004&captcha=" + store.captcha("13900000004")
				+ "&newPassword=newpass1&confirmPassword=newpass1");
		host.launch();
		host.waitFor(LoginActivity.class, 15000);
		// The stored password no longer matches, so the relaunch lands on the login screen with
		// the server's message.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	// reset the password with the image code and the SMS code; the new one logs in, the old one is refused
	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		AppHost.register("13900000006", "secret1");
		openForgetPassword("13900000006");
		// The SMS code is read from the store.
		host.type(R.id.et_forget_pwd_auth_code, store.captcha("13900000006"));
		host.click(R.id.btn_forget_pwd_auth_code);
		host.type(R.id.et_forget_pwd_password, "newpass1");
		host.type(R.id.et_forget_pwd_password2, "newpass1");
		host.click(R.id.btn_forget_pwd_submit);
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
		// The old password is refused with a toast; the new one reaches the circle home.
		login("13900000006", "secret1", false);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		login("13900000006", "newpass1", false);
		host.waitFor(StudyCircleHomeActivity.class, 10000);
	}

	// a wrong SMS code is refused by the server and the password stays
	@Test
	public void resetPasswordWithWrongSmsCodeIsRefused() throws Exception {
		AppHost.register("13900000016", "secret1");
		openForgetPassword("13900000016");
		// Chooses a code that cannot match: if the stored code is "000000" it sends "111111",
		// otherwise "000000".
		host.type(R.id.et_forget_pwd_auth_code, "000000".equals(store.captcha("13900000016")) ? "111111" : "000000");
		host.click(R.id.btn_forget_pwd_auth_code);
		host.type(R.id.et_forget_pwd_password, "newpass1");
		host.type(R.id.et_forget_pwd_password2, "newpass1");
		host.click(R.id.btn_forget_pwd_submit);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof ForgetPasswordActivity);
		// The user's stored password is unchanged after the refused reset.
		assertEquals("secret1", store.find("user", "mobile", "13900000016").getString("password"));
	}

	// the image code is checked on the device before anything is sent
	@Test
	public void resetPasswordWithWrongImageCodeStaysOnFirstStep() {
		startApp();
		host.waitFor(LoginActivity.class, 15000);
		host.click(R.id.tv_login_forget_pwd);
		host.type(R.id.et_forget_pwd_phone, "13900000026");
		// A code that does not match the image code is refused on the device, so no captcha is
		// ever stored for the number.
		host.type(R.id.et_forget_pwd_authcode, "####");
		host.click(R.id.btn_forget_pwd_next);
		assertEquals("验证码输入不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(store.captcha("13900000026"));
	}

	// the agreement link on the register screen shows the agreement page served by the server
	@Test
	public void agreementLinkShowsServedAgreement() throws Exception {
		startApp();
		host.waitFor(LoginActivity.class, 15000);
		host.click(R.id.tv_login_register);
		host.waitFor(RegisterActivity.class, 5000);
		host.click(R.id.tv_agreement);
		VAgreementWebView page = host.waitFor(VAgreementWebView.class, 5000);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_agreement)).getLastLoadedUrl();
		// The agreement view loads a page under the server's "/resource/" path, and its body must
		// contain "用户协议".
		assertTrue(url, url.startsWith(AppHost.server().url() + "/resource/"));
		java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(in.next().contains("用户协议"));
	}

	// the home grid shows my circles (count, icon, badge), the live courses under it, searched by the box; pull-down reloads
	@Test
	public void circleHomeShowsMyCirclesAndReloadsOnPullDown() throws Exception {
		// A member applies for a live course in two steps; the first step returns the course id
		// used by the second.
		AppHost.Peer teacher = AppHost.member("13900000019", "secret1");
		String id = teacher.post("/course/liveCourseService.jws?firstStepApplyForCourse",
				"studyCircle=1&imgCount=0&introduction=x&name=" + java.net.URLEncoder.encode("英语口语", "UTF-8")).getString("obj");
		teacher.post("/course/liveCourseService.jws?secondStepApplyForCourse", "id=" + id
				+ "&startTime=2030-01-01+09:00&endTime=2030-01-01+10:00&prizeName0=x&quantity0=1");
		AppHost.member("13900000009", "secret1");
		loginFromStart("13900000009", "secret1", false);
		View cell = cellOf("童学圈");
		// The 童学圈 cell shows a member count of 3, the served circle icon (same width as the stub
		// file) and a visible badge; the user is not yet in 英语角.
		assertEquals("3人", ((TextView) cell.findViewById(R.id.tv_item_circle_home_count)).getText().toString());
		assertEquals(BitmapFactory.decodeFile("stubs/server/pages/circle.png").getWidth(), ((BitmapDrawable) ((ImageView) cell
				.findViewById(R.id.iv_item_circle_home_icon)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_item_circle_home_recom).getVisibility());
		assertNull(cellOf("英语角"));
		assertEquals("[英语口语]", liveCourses().toString());
		// Searching "数学" matches no live course, so the list under the grid empties.
		host.type(R.id.et_study_home_header_search, "数学");
		host.click(R.id.ibtn_study_home_header_search);
		assertTrue(liveCourses().isEmpty());

		// Joining circle 2 on the server, clearing the search and pulling down must bring in 英语角
		// and the course again.
		new AppHost.Peer("13900000009", "secret1").post("/studyCircle/studyCircleService.jws?join&&id=2&action=1", "");
		host.type(R.id.et_study_home_header_search, "");
		pullDown(host.top().findViewById(R.id.listview));
		assertNotNull(cellOf("英语角"));
		assertEquals("[英语口语]", liveCourses().toString());
	}

	// join an open circle, apply to an invite-only one, find by name, leave on 我的
	@Test
	public void findJoinApplyAndLeaveCircles() throws Exception {
		AppHost.member("13900000010", "secret1");
		loginFromStart("13900000010", "secret1", false);
		host.click(R.id.btn_study_home_header_add);
		host.waitFor(CircleAddMoreActivity.class, 5000);
		// The open circle joins at once; the invite-only one only shows "已申请" and leaves a
		// circleApply record for circle 3.
		clickInRow("英语角", "加入");
		assertEquals("加入成功!", ShadowToast.getTextOfLatestToast());
		clickInRow("奥数特训营", "申请加入");
		assertNotNull(inRow("奥数特训营", "已申请"));
		String me = store.find("user", "mobile", "13900000010").getString("id");
		assertNotNull(store.find("circleApply", "studyCircle", "3", "userId", me));
		// The search box narrows the list to names containing "英语".
		host.type(R.id.et_circle_add_more_search, "英语");
		host.click(R.id.ibtn_circle_add_more);
		assertTrue(host.shows("英语角") && !host.shows("童学圈"));
		host.click(R.id.ibtnLeft);
		host.waitFor(StudyCircleHomeActivity.class, 5000);
		assertNotNull(cellOf("英语角"));

		host.click(R.id.btn_study_home_header_add);
		host.waitFor(CircleAddMoreActivity.class, 5000);
		host.click(R.id.tv_circle_add_me);
		// Leaving asks for confirmation; after it the membership of circle 2 is gone.
		clickInRow("英语角", "退出该圈");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("已退出童学圈", ShadowToast.getTextOfLatestToast());
		assertNull(store.find("circleMember", "studyCircle", "2", "userId", me));
	}

	// apply to open a circle with an icon; the server keeps it, and a second try shows the code's alert
	@Test
	public void applyToOpenCircleWithIcon() throws Exception {
		AppHost.register("13900000011", "secret1");
		loginFromStart("13900000011", "secret1", false);
		// The icon is the first cell of the icon grid; the application is saved as a closed
		// circle.
		openApply();
		host.click(R.id.iv_apply_circle_icon);
		GridView icons = (GridView) host.waitFor(IconChooseActivity.class, 5000).findViewById(R.id.girdview_icon_choose);
		icons.getChildAt(0).performClick();
		host.waitFor(ApplyForCircleActivity.class, 5000);
		host.type(R.id.et_apply_circle_name, "书法小组");
		host.click(R.id.rb_apply_circle_close);
		host.type(R.id.et_apply_circle_password, "123456");
		host.type(R.id.et_apply_circle_owner_backgroud, "书法老师");
		host.type(R.id.et_apply_circle_reason, "一起练字");
		host.type(R.id.et_apply_circle_mobile, "13900000011");
		host.type(R.id.et_apply_circle_intro, "每周练字");
		host.click(R.id.btn_apply_circle_submit);
		host.waitFor(StudyCircleHomeActivity.class, 5000);
		JSONObject applied = store.find("circleApplication", "name", "书法小组");
		assertEquals("close", applied.getString("circleType"));
		assertEquals("13900000011", applied.getString("mobile"));
		// The stored icon bytes must decode as an image.
		byte[] icon = store.file(applied.getString("icon"));
		assertNotNull(BitmapFactory.decodeByteArray(icon, 0, icon.length));

		login("13900000011", "secret1", false);
		host.waitFor(StudyCircleHomeActivity.class, 10000);
		// Trying to open a second circle shows the limit alert and stays on the home screen.
		host.click(R.id.btn_study_home_header_edit);
		assertEquals("您已创建过童学圈，每个账户只能创建一个童学圈",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(host.top() instanceof StudyCircleHomeActivity);
	}

	// an empty circle name shows the code's alert and sends nothing
	@Test
	public void applyWithEmptyNameIsStopped() throws Exception {
		AppHost.register("13900000021", "secret1");
		loginFromStart("13900000021", "secret1", false);
		openApply();
		// Submitting an empty form shows the name alert, and the application table stays empty.
		host.click(R.id.btn_apply_circle_submit);
		assertEquals("请输入童学圈名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(store.table("circleApplication").isEmpty());
	}

	// tapping a circle opens the five tabs, each on its screen; another member's post lights the square's dot
	@Test
	public void enterCircleOpensTheFiveTabsAndLightsNews() throws Exception {
		AppHost.Peer other = AppHost.member("13900000022", "secret1");
		AppHost.Peer mine = AppHost.member("13900000012", "secret1");
		// mine owns a live course and a post, so comments and gifts on them reach mine's tabs.
		String live = mine.post("/course/liveCourseService.jws?firstStepApplyForCourse", "studyCircle=1&imgCount=0&name=live&introduction=x")
				.getString("obj");
		String post = mine.post("/sns/snsService.jws?add", "studyCircle=1&content=mine").getString("obj");
		MainActivityGroup main = host.enterCircle("13900000012", "secret1", "童学圈");
		Class<?>[] screens = { SquareActivity.class, AskAnswersActivity.class, KnowLedgeBankActivity.class,
				LiveActivity.class, UserCenterActivity.class };
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SquareActivity);
		assertEquals(View.GONE, dot(main, 0).getVisibility());
		// Tabs 1..4 are opened in turn; while on tab 1 another member posts, and on tab 3 the live
		// course gets a comment and the post a gift.
		for (int i = 1; i < screens.length; i++) {
			host.tab(i);
			assertTrue(i + ": " + main.getLocalActivityManager().getCurrentActivity(),
					screens[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
			if (i == 1) {
				other.post("/sns/snsService.jws?add", "studyCircle=1&content=hello");
			} else if (i == 3) { // a comment on my live course, points given to me
				other.post("/common/commonService.jws?comment", "entityType=5&entityId=" + live + "&content=hi");
				new AppHost.Peer("13800000000", "admin123").post("/common/commonService.jws?record", "entityType=1&entityId="
						+ post + "&recordType=Gift&content=10");
			}
		}
		// Square, live and user centre dots are lit; returning to the square clears its dot, and
		// the server then reports zero unseen blog comments.
		assertEquals(View.VISIBLE, dot(main, 0).getVisibility());
		assertEquals(View.VISIBLE, dot(main, 3).getVisibility());
		assertEquals(View.VISIBLE, dot(main, 4).getVisibility());
		host.tab(0);
		assertEquals(View.GONE, dot(main, 0).getVisibility());
		AppHost.Peer me = new AppHost.Peer("13900000012", "secret1");
		assertEquals(0, me.post("/common/commonService.jws?tipList", "type=").getJSONObject("obj").getJSONObject("list")
				.getInt("blogCommentNum"));
	}

	/** The red dot of a tab (0 square .. 4 user centre). */
	private static View dot(MainActivityGroup main, int tab) {
		// Tab cells sit at even indices of the tab bar and the dot is each cell's second child:
		// tab 3 is child 6.
		return ((ViewGroup) ((TabBar) main.findViewById(R.id.footer_layout)).getChildAt(tab * 2)).getChildAt(1);
	}

	/** Launches the app as its icon does, passing the first-run guide when it shows. */
	private void startApp() {
		host.launch();
		// When the launch does not go straight to the splash screen, the guide is up: swipe to its
		// last page and tap "立即体验".
		if (!(host.top() instanceof FlashScreenActivity)) {
			host.swipeToLastPage(host.waitFor(LaunchGuideViewActivity.class, 5000).findViewById(R.id.vp_launch_guide));
			host.clickText("立即体验");
		}
	}

	/** From the app's start to the circles, logging in on the login screen. */
	private void loginFromStart(String mobile, String password, boolean remember) {
		startApp();
		host.waitFor(LoginActivity.class, 15000);
		login(mobile, password, remember);
		host.waitFor(StudyCircleHomeActivity.class, 10000);
	}

	private void login(String mobile, String password, boolean remember) {
		// Starts LoginActivity when another screen is on top, and sets the remember box explicitly
		// so each login chooses its own behaviour.
		if (!(host.top() instanceof LoginActivity)) {
			host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		}
		host.type(R.id.et_login_phone, mobile);
		host.type(R.id.et_login_password, password);
		((CheckBox) host.top().findViewById(R.id.cb_remember_pwd)).setChecked(remember);
		host.click(R.id.btn_login_submit);
	}

	/** From the app's start to the second step of the reset screen: phone, image code, SMS code sent. */
	private void openForgetPassword(String mobile) {
		startApp();
		host.waitFor(LoginActivity.class, 15000);
		host.click(R.id.tv_login_forget_pwd);
		host.waitFor(ForgetPasswordActivity.class, 5000);
		host.type(R.id.et_forget_pwd_phone, mobile);
		// The image code is shown as text in a TextView, so it is copied from there into the
		// field.
		host.type(R.id.et_forget_pwd_authcode,
				((TextView) host.top().findViewById(R.id.iv_forget_pwd_authcode)).getText().toString());
		host.click(R.id.btn_forget_pwd_next);
		host.click(R.id.btn_forget_pwd_send_code);
		// Sending the SMS code must leave a captcha for the number in the store.
		assertNotNull(store.captcha(mobile));
	}

	/** From the circles to the apply screen, agreeing in its agreement dialog. */
	private void openApply() {
		host.click(R.id.btn_study_home_header_edit);
		host.waitFor(ApplyForCircleActivity.class, 5000);
		// Opening the apply screen shows the agreement dialog, which must close when its submit
		// button is tapped.
		Dialog agreement = ShadowDialog.getLatestDialog();
		agreement.findViewById(R.id.btn_view_agreement_submit).performClick();
		host.settle();
		assertFalse(agreement.isShowing());
	}

	private static android.content.SharedPreferences prefs() {
		// The app's private preferences file, where the splash advert's file name is kept.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ZXVLearning", Context.MODE_PRIVATE);
	}

	/** The grid cell of the home screen that shows the circle's name, or null. */
	private View cellOf(String name) {
		// Searches only inside the home view pager and climbs to the direct child of the GridView;
		// null when the name is not shown.
		View text = find(host.top().findViewById(R.id.viewPager), name);
		while (text != null && !(text.getParent() instanceof GridView)) {
			text = (View) text.getParent();
		}
		return text;
	}

	/** Names of the live courses listed under the home grid. */
	private List<String> liveCourses() {
		ListView list = (ListView) host.top().findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		// Header and footer rows are skipped: with one header and one footer around one course, a
		// count of 3 reads only index 1.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((LiveCircleModel) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** The view showing the text in the list row of the named circle (in the list on screen), or null. */
	private View inRow(String name, String text) {
		List<View> names = new ArrayList<View>();
		// Every shown view with the circle's name is tried; each climbs to its adapter row, and
		// the first row that also shows the text wins.
		findAll(host.top().getWindow().getDecorView(), name, names);
		for (View row : names) {
			while (!(row.getParent() instanceof AdapterView)) {
				row = (View) row.getParent();
			}
			View found = find(row, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view showing the text in the list row of the named circle. */
	private void clickInRow(String name, String text) {
		inRow(name, text).performClick();
		host.settle();
	}

	private static View find(View view, String text) {
		List<View> found = new ArrayList<View>();
		findAll(view, text, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void findAll(View view, String text, List<View> found) {
		// Exact whole-text match on shown TextViews, collected in depth-first order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findAll(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	private void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// Events 50 ms apart move from y 10 to 400, then release at 400; each event is recycled
		// after dispatch.
		int[] ys = { 10, 40, 60, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			list.onTouchEvent(e);
			e.recycle();
		}
		host.settle();
	}
}
