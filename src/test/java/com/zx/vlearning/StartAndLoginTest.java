/*
 * Robolectric tests drive the app through an AppHost. One follows a fresh launch past the
 * swipeable guide to the login screen. Two log in with accounts seeded by AppHost.register, and
 * one signs up a new number using the SMS code held in the test server's store. The login and
 * sign-up tests check the result against that store by comparing the stored user's id with the one
 * CustomApplication holds.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zx.vlearning.activitys.LaunchGuideViewActivity;
import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.activitys.RegisterActivity;
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import com.zx.vlearning.components.CustomApplication;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own AppHost and its
	 * own record of visited screens.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void launcherReachesLoginOnFreshInstall() {
		host.launch();
		// Swipes the guide pager to its end and then taps the 立即体验 text to leave the guide.
		host.swipeToLastPage(host.waitFor(LaunchGuideViewActivity.class, 5000).findViewById(R.id.vp_launch_guide));
		host.clickText("立即体验");
		host.waitFor(LoginActivity.class, 15000);
		// This passes when FlashScreenActivity was recorded after LaunchGuideViewActivity; an
		// unrecorded flash screen gives -1 and fails.
		assertTrue(host.passed.indexOf("FlashScreenActivity") > host.passed.indexOf("LaunchGuideViewActivity"));
	}

	@Test
	public void loginWithGoodPasswordOpensStudyCircles() throws Exception {
		AppHost.register("13912345678", "secret1");
		// LoginActivity is started directly, so these login tests skip the launcher, the guide and
		// the flash screen.
		LoginActivity login = (LoginActivity) host.start(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.et_login_phone, "13912345678");
		type(login, R.id.et_login_password, "secret1");
		host.click(R.id.btn_login_submit);
		host.waitFor(StudyCircleHomeActivity.class, 10000);
		CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
		// The user the app holds after login must have the same id as the stored user row for that
		// mobile.
		assertEquals(AppHost.server().store().find("user", "mobile", "13912345678").optString("id"), app.getUserModel().getId());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		AppHost.register("13912345679", "secret1");
		LoginActivity login = (LoginActivity) host.start(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.et_login_phone, "13912345679");
		type(login, R.id.et_login_password, "wrong-pass");
		host.click(R.id.btn_login_submit);
		// The toast carries the server's rejection text, and LoginActivity staying on top shows
		// that no screen was opened.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void registerWithSmsCodeLogsTheNewUserIn() {
		host.start(new android.content.Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		type(host.top(), R.id.et_register_phone, "13912340000");
		((CheckBox) host.top().findViewById(R.id.cb_register_agree)).setChecked(true);
		host.click(R.id.btn_register_captche);
		// The test types the code that the server's store holds for this number, so no SMS needs
		// to arrive.
		type(host.top(), R.id.et_register_capche, AppHost.server().store().captcha("13912340000"));
		host.click(R.id.btn_register_submit_captche);
		type(host.top(), R.id.et_register_pwd1, "secret1");
		type(host.top(), R.id.et_register_pwd2, "secret1");
		host.click(R.id.btn_register_login);
		host.waitFor(StudyCircleHomeActivity.class, 10000);
		assertEquals(AppHost.server().store().find("user", "mobile", "13912340000").optString("id"),
				((CustomApplication) RuntimeEnvironment.getApplication()).getUserModel().getId());
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
