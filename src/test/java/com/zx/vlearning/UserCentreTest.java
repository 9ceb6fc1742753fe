/*
 * Robolectric tests drive the app's user-centre screens through a shared AppHost helper. They
 * check each result both on screen and in the server's store. Each test creates members with their
 * own mobile numbers, logs in, enters the circle and opens a tab. It then taps texts, types into
 * fields and answers outside-activity requests, settling after each action so queued work finishes
 * before any assertion. Other members act directly through Peer.post requests. Helpers find list
 * rows by their visible text, a fake contacts provider supplies the address book, and zxing reads
 * QR images.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyberway.frame.httpUtils.HttpUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.activitys.knowledgebank.AddActivityActivity;
import com.zx.vlearning.activitys.user.AboutMeActivity;
import com.zx.vlearning.activitys.user.AttendManageActivity;
import com.zx.vlearning.activitys.user.BlackListActivity;
import com.zx.vlearning.activitys.user.DowLoadListActivity;
import com.zx.vlearning.activitys.user.FeedbackActivity;
import com.zx.vlearning.activitys.user.IntegralMallActivity;
import com.zx.vlearning.activitys.user.CircleListActivity;
import com.zx.vlearning.activitys.user.InterativeActivity;
import com.zx.vlearning.activitys.user.LotteryActivity;
import com.zx.vlearning.activitys.user.MyZxingCodeActivity;
import com.zx.vlearning.activitys.user.PrivateChatActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralMeActivity;
import com.zx.vlearning.activitys.user.personal.MyConcernActivity;
import com.zx.vlearning.activitys.user.personal.MyFansActivity;
import com.zx.vlearning.activitys.user.personal.UserInfoActivity;
import com.zx.vlearning.activitys.user.personal.UserInfoChangeActivity;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	/**
	 * JUnit creates a new test instance for each test method, so every test gets its own host and
	 * starts from a fresh screen stack.
	 */
	private final AppHost host = new AppHost();

	/** Logs the member in, enters 童学圈 and opens the fifth tab, the user centre. */
	private Activity userCentre(String mobile) throws Exception {
		// The account must exist before enterCircle logs in with the same mobile and password. The
		// returned Peer is not needed here.
		AppHost.member(mobile, "secret1");
		host.enterCircle(mobile, "secret1", "童学圈");
		// Index 4 is the fifth tab, so tab indexes count from zero.
		return host.tab(4);
	}

	/** Goes back from the top screen, as the back button does. */
	private void back() {
		// Finishing the top activity and then settling lets the screen below come back before the
		// next lookup by text.
		host.top().finish();
		host.settle();
	}

	/** Answers the top screen's request for an outside activity (album, camera, crop) with the given data. */
	private void answer(Intent requested, Intent data) {
		// The requested intent must match one that the top activity started for a result, since
		// Robolectric finds the request code that way. Settling afterwards runs any follow-up
		// work, such as an upload.
		shadowOf(host.top()).receiveResult(requested, Activity.RESULT_OK, data);
		host.settle();
	}

	/** A small picture file, as the album hands one over. */
	private static Uri picture() throws Exception {
		// A real 40x40 PNG is written to disk, so code that opens the returned file URI gets an
		// image it can decode.
		File f = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** The list row (of the top screen) that shows the text. */
	private View row(String text) {
		// The text must be shown on the top screen; find returns null otherwise.
		View v = find(host.top().getWindow().getDecorView(), text);
		// Climbs from the text view until its parent is an AdapterView, so the returned view is
		// the list item itself, whose position the list can report.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the button showing buttonText in the list row that shows rowText. */
	private void clickInRow(String rowText, String buttonText) {
		View v = find(row(rowText), buttonText);
		// The matched label is often a child of the clickable view, so the climb stops at the
		// nearest ancestor that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.settle();
	}

	/** Long-presses the list row that shows the text and confirms the dialog it opens. */
	private void longPressAndConfirm(String text) {
		View r = row(text);
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		int position = list.getPositionForView(r);
		// Calls the list's long-click listener directly with the row's position and id, as a real
		// long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, r, position, list.getItemIdAtPosition(position));
		// The long press is expected to open an alert; pressing its positive button confirms the
		// action.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	private static View find(View v, String text) {
		// The text must match exactly, not as a substring, and only shown views count. Hidden
		// views with the same label are therefore skipped.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		// The instanceof test in the loop condition also guards the casts: a view that is not a
		// group visits no children and returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The other user names himself, as his profile editor does. */
	private static void named(AppHost.Peer peer, String name) throws Exception {
		// The name is URL-encoded because it goes into a form-encoded body as non-ASCII text.
		peer.post("/user/userService.jws?update", "itemName=fullName&itemValue=" + java.net.URLEncoder.encode(name, "UTF-8"));
	}

	private static JSONObject user(String mobile) {
		// Looks the user up in the store by mobile. Tests then read id, avatar, gender or password
		// from the returned record.
		return AppHost.server().store().find("user", "mobile", mobile);
	}

	@Test
	public void hubShowsMeAndOpensEachRow() throws Exception {
		userCentre("13911110001");
		assertTrue(host.shows("13911110001"));
		assertTrue(host.shows("积分：0"));
		// Row labels and the screens they open are paired by index, so both arrays must keep the
		// same order and length.
		String[] rows = { "我的档案", "我的关注", "我的粉丝", "黑名单", "我的私信", "人脉互动记录", "积分管理", "积分商城", "我的二维码",
				"下载列表", "意见反馈", "关于我们" };
		Class<?>[] screens = { UserInfoActivity.class, MyConcernActivity.class, MyFansActivity.class, BlackListActivity.class,
				PrivateChatActivity.class, InterativeActivity.class, IntegralMallActivity.class, IntegralMeActivity.class,
				MyZxingCodeActivity.class, DowLoadListActivity.class, FeedbackActivity.class, AboutMeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.clickText(rows[i]);
			assertEquals(screens[i], host.top().getClass());
			// Going back after each row means every click starts from the hub again.
			back();
		}
	}

	@Test
	public void profileEditsAreStoredAndShowWhenItOpensAgain() throws Exception {
		userCentre("13911110002");
		host.clickText("我的档案");
		// The leading "| " is part of the button's text, and find compares whole strings, so it
		// has to stay.
		host.clickText("| 编辑");
		host.click(R.id.layout_change_name);
		host.type(R.id.et_userInfo, "张小明");
		host.clickText("| 确定");
		host.click(R.id.layout_change_sex);
		((RadioButton) host.top().findViewById(R.id.usersex_woman)).setChecked(true);
		host.clickText("| 确定");
		assertTrue(host.shows("张小明"));
		host.click(R.id.layout_change_img);
		// The choice of picture source sits in a popup window, not a dialog, so it is reached
		// through the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_from_gallery).performClick();
		Uri album = picture();
		// The album pick is answered with the temp file, after which the app asks to crop that
		// same URI. The crop answer carries a 134x134 bitmap in its "data" extra.
		answer(new Intent(Intent.ACTION_PICK).setType("image/*"), new Intent().setData(album));
		answer(new Intent("com.android.camera.action.CROP").setDataAndType(album, "image/*"),
				new Intent().putExtra("data", Bitmap.createBitmap(134, 134, Bitmap.Config.ARGB_8888)));
		// An avatar path under /upload/ shows that the cropped image reached the server.
		assertTrue(user("13911110002").optString("avatar").startsWith("/upload/"));
		back();
		host.clickText("我的档案");
		assertTrue(host.top() instanceof UserInfoActivity);
		assertTrue(host.shows("张小明"));
		// The screen shows 女 while the store keeps gender as "0", so the woman radio button maps
		// to "0".
		assertEquals("女", ((TextView) host.top().findViewById(R.id.contents_sex)).getText().toString());
		assertEquals("0", user("13911110002").optString("gender"));
	}

	@Test
	public void newPhoneWithSmsCodeAsksForLoginWithIt() throws Exception {
		userCentre("13911110003");
		host.clickText("我的档案");
		host.clickText("| 编辑");
		host.click(R.id.layout_change_phone);
		// Focusing the number field first makes the later move to the code field a real focus
		// change.
		host.view(R.id.et_user_phone_phonenum).requestFocus();
		host.type(R.id.et_user_phone_phonenum, "13911119999");
		// moving on to the code field shows the number masked; the code is still asked for the number itself
		host.view(R.id.et_user_phone_checknum).requestFocus();
		host.click(R.id.btn_user_phone_send_checknum);
		// The store keeps the code it issued for each number, so the test types back exactly what
		// the server generated.
		host.type(R.id.et_user_phone_checknum, AppHost.server().store().captcha("13911119999"));
		host.click(R.id.btn_bound_phone);
		// Binding the new phone is expected to end at the login screen within five seconds.
		host.waitFor(LoginActivity.class, 5000);
		// The member is found by fullName, which the lookup expects to still hold the old mobile,
		// while tel holds the new one.
		assertEquals("13911119999", AppHost.server().store().find("user", "fullName", "13911110003").optString("tel"));
		// A Peer is created with the new number and the unchanged password, so that number is used
		// for a login.
		new AppHost.Peer("13911119999", "secret1");
	}

	@Test
	public void newPasswordAsksForLoginWithIt() throws Exception {
		userCentre("13911110004");
		host.clickText("我的档案");
		host.clickText("| 编辑");
		host.click(R.id.layout_change_password);
		host.type(R.id.et_before_psw, "secret1");
		host.type(R.id.et_new_psw, "secret2");
		host.type(R.id.et_confirm_psw, "secret2");
		host.click(R.id.btn_modifyPsw);
		host.waitFor(LoginActivity.class, 5000);
		// The store holds the password as typed, so the new value is compared directly.
		assertEquals("secret2", user("13911110004").optString("password"));
	}

	@Test
	public void uploadDataSendsTheChosenImages() throws Exception {
		userCentre("13911110005");
		host.clickText("我的档案");
		host.clickText("| 编辑");
		host.click(R.id.ll_upload_data);
		host.clickText("| 保存");
		// Saving with no image chosen is refused with this toast.
		assertEquals("请至少上传一张图片", ShadowToast.getTextOfLatestToast());
		// Two picks, each through the photo button and an answered gallery request, so that two
		// stored rows are expected below.
		for (int i = 0; i < 2; i++) {
			host.click(R.id.ibtn_photo);
			answer(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					new Intent().setData(picture()));
		}
		host.clickText("| 保存");
		assertTrue(host.top() instanceof UserInfoChangeActivity);
		// Stored rows are counted by the user's id, one row per chosen image.
		assertEquals(2, AppHost.server().store().count("userData", "userId", user("13911110005").optString("id")));
	}

	@Test
	public void followsFansAndBlacklistChangeWithEachOther() throws Exception {
		// All three members are created up front so the other two can follow this one before it
		// logs in.
		String me = AppHost.member("13911110008", "secret1").id;
		AppHost.Peer b = AppHost.member("13922220001", "secret1"), c = AppHost.member("13922220002", "secret1");
		named(b, "李雷");
		named(c, "韩梅梅");
		// Each other member follows this one with action=1, so both appear in its fans list.
		b.post("/sns/snsService.jws?follow&&userId=" + me + "&action=1", "");
		c.post("/sns/snsService.jws?follow&&userId=" + me + "&action=1", "");
		host.enterCircle("13911110008", "secret1", "童学圈");
		host.tab(4);
		host.clickText("我的粉丝");
		// Follows each fan back from the fans list, which changes the row button to the followed
		// label.
		clickInRow("李雷", "+ 关注");
		clickInRow("韩梅梅", "+ 关注");
		assertTrue(host.shows("已关注"));
		back();
		// From the other member's side, the first entry of its type=2 follow list is this member,
		// whose user name is still the mobile.
		assertEquals("13911110008", b.post("/sns/snsService.jws?listFollow&&userId=" + b.id + "&type=2", "")
				.getJSONObject("obj").getJSONArray("list").getJSONObject(0).getString("userName"));
		host.clickText("我的关注");
		assertTrue(host.shows("李雷") && host.shows("韩梅梅"));
		// The search box filters the list, and settling lets the filtered rows show.
		host.type(R.id.et_myconcern_find, "韩");
		host.settle();
		assertTrue(host.shows("韩梅梅") && !host.shows("李雷"));
		clickInRow("韩梅梅", "取消关注");
		// Clearing the search brings back the full list, from which the unfollowed member is now
		// gone.
		host.type(R.id.et_myconcern_find, "");
		host.settle();
		assertTrue(host.shows("李雷") && !host.shows("韩梅梅"));
		// Long-pressing and confirming removes the last follow. The blacklist check below shows it
		// also blacklists that member.
		longPressAndConfirm("李雷");
		// No follow rows remain on the server for this member.
		assertEquals(0, AppHost.server().store().count("follow", "userId", me));
		back();
		host.clickText("黑名单");
		assertTrue(host.shows("李雷"));
		clickInRow("李雷", "取消");
		assertTrue(!host.shows("李雷"));
		// Cancelling from the blacklist removes the row from the screen and the record from the
		// store.
		assertEquals(0, AppHost.server().store().count("black", "userId", me));
	}

	@Test
	public void interactionsListThePeopleAndTheLogWithEach() throws Exception {
		AppHost.Peer b = AppHost.member("13922220003", "secret1");
		named(b, "李雷");
		// The other member posts in circle 1; this member then likes the post from the circle's
		// first screen.
		b.post("/sns/snsService.jws?add", "studyCircle=1&content=" + java.net.URLEncoder.encode("周末一起读书", "UTF-8"));
		AppHost.member("13911110009", "secret1");
		host.enterCircle("13911110009", "secret1", "童学圈");
		// The like button is looked up inside the row that shows the post text.
		row("周末一起读书").findViewById(R.id.ll_item_square_view_good).performClick();
		host.settle();
		host.tab(4);
		host.clickText("人脉互动记录");
		host.clickText("李雷");
		// The log names this member by mobile, because it never set a name.
		assertTrue(host.shows("13911110009赞了李雷的动态"));
	}

	@Test
	public void inviteFriendsSendsTheChosenContactsTheSms() throws Exception {
		// Registers the fake address book under the contacts authority before the app reads any
		// contacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		userCentre("13911110010");
		host.clickText("我的粉丝");
		host.clickText("邀请好友");
		host.clickText("确定");
		// Confirming with nobody checked gives this toast.
		assertEquals("至少选择一个联系人", ShadowToast.getTextOfLatestToast());
		host.clickText("张三");
		host.type(R.id.query, "李"); // the check stays with 张三 while the search shows 李四 alone
		host.settle();
		host.clickText("确定");
		assertEquals("已向1位好友发送邀请短信", ShadowToast.getTextOfLatestToast());
		JSONObject sms = AppHost.server().store().find("sms", "mobile", "13700000001");
		assertTrue(sms.optString("content").contains("您的好友13911110010邀请您"));
		// Only one SMS exists in the whole store. The contact shown by the search was not
		// messaged, while the earlier checked one was.
		assertEquals(1, AppHost.server().store().count("sms"));
	}

	/** The phone's address book as the contacts provider gives it: 张三 and 李四 with their mobile numbers. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Each entry holds a contact id, display name and mobile number. The id ties a contact row
		 * to its phone query.
		 */
		private static final String[][] PEOPLE = { { "1", "张三", "13700000001" }, { "2", "李四", "13700000002" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Contact-list queries return id and name for every person. Any other URI is treated
			// as a phone lookup.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				for (String[] p : PEOPLE) {
					c.addRow(new Object[] { p[0], p[1] });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DATA1, Phone.DATA2 });
			for (String[] p : PEOPLE) {
				// A phone lookup is matched by the selection's ending. For example, a selection
				// ending in "=2" returns only the second person's number, typed as mobile.
				if (selection.endsWith("=" + p[0])) {
					c.addRow(new Object[] { p[2], Phone.TYPE_MOBILE });
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void signInsOfMyActivityShowWithTheirRecordsAndPrizeDraw() throws Exception {
		AppHost.Peer b = AppHost.member("13922220005", "secret1"), c = AppHost.member("13922220006", "secret1");
		named(b, "李雷");
		named(c, "韩梅梅");
		AppHost.member("13911110011", "secret1");
		host.enterCircle("13911110011", "secret1", "童学圈");
		publishFromBank("春游签到");
		// The id is read back from the course table so that sign-in records and the QR code can
		// refer to it.
		String id = AppHost.server().store().find("course", "courseName", "春游签到").getString("id");
		// Both other members sign in directly through the server (entityType=3, recordType=Sign),
		// giving two records.
		b.post("/common/commonService.jws?record", "entityId=" + id + "&entityType=3&recordType=Sign");
		c.post("/common/commonService.jws?record", "entityId=" + id + "&entityType=3&recordType=Sign");
		attendManage("春游签到");
		assertTrue(host.shows("报名：2人"));
		clickInRow("春游签到", "生成二维码");
		// The generated QR image in the row decodes back to the activity's id.
		assertEquals(id, decode((ImageView) row("春游签到").findViewById(R.id.img_attend_zxingcode)));
		clickInRow("春游签到", "签到记录");
		assertTrue(host.shows("李雷") && host.shows("韩梅梅"));
		back();
		clickInRow("春游签到", "抽奖");
		host.clickText("一次抽取");
		// A single draw lists both signed-in members.
		assertTrue(host.shows("李雷") && host.shows("韩梅梅"));
		assertEquals("抽奖成功", ShadowToast.getTextOfLatestToast());
		host.clickText("学员抽奖");
		assertTrue(host.top() instanceof LotteryActivity);
	}

	@Test
	public void launchingAnActivityGoesThroughMyChosenCircles() throws Exception {
		AppHost.Peer me = AppHost.member("13911110012", "secret1");
		// Joins circle 2 before logging in so that circle can be chosen when launching.
		me.post("/studyCircle/studyCircleService.jws?join&&id=2&action=1", "");
		host.enterCircle("13911110012", "secret1", "童学圈");
		publishFromBank("读书会");
		attendManage("读书会");
		host.clickText("| 发起活动");
		host.clickText("| 确定");
		// Confirming with no circle chosen keeps the circle list open and shows this alert.
		assertEquals("请至少选择一个童学圈！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(host.top() instanceof CircleListActivity);
		// The alert is dismissed so the following text lookups reach the list.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		host.clickText("童学圈");
		host.clickText("英语角");
		host.clickText("| 确定");
		assertTrue(host.top() instanceof AddActivityActivity);
		publishActivity("亲子运动会");
		// The activity is listed in the bank of both circle 1 and circle 2.
		for (String circle : new String[] { "1", "2" }) {
			assertTrue(me.post("/bankCourse/bankCourseService.jws?list&studyCircle=" + circle + "&courseType=3", "").toString()
					.contains("亲子运动会"));
		}
		AppHost.Peer other = AppHost.member("13911110013", "secret1");
		host.enterCircle("13911110013", "secret1", "童学圈");
		openBankActivities();
		host.clickText("亲子运动会");
		host.click(R.id.btnRight);
		// The collect button is in a popup that btnRight opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_collect).performClick();
		host.settle();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// The collected activity shows up in the other member's collect list for circle 1.
		assertTrue(other.post("/bankCourse/courseService.jws?collectList&studyCircle=1&courseType=3", "").toString().contains("亲子运动会"));
	}

	/** Opens the knowledge bank's tab, then its activities. */
	private void openBankActivities() {
		host.tab(2);
		((android.app.ActivityGroup) host.top()).getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_3).performClick();
		host.settle();
	}

	/** In the knowledge bank's activities: publishes an activity with a prize draw. */
	private void publishFromBank(String title) {
		openBankActivities();
		host.click(R.id.btnRight);
		// btnRight first opens an alert; its positive button leads on to the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		publishActivity(title);
	}

	/** Opens my activity from the knowledge bank's list, then its 签到管理. */
	private void attendManage(String title) {
		host.clickText(title);
		host.clickText("签到管理");
		assertTrue(host.top() instanceof AttendManageActivity);
	}

	/** Fills AddActivityActivity's form (sign-in draw on: one first, one second and one third prize) and publishes. */
	private void publishActivity(String title) {
		host.type(R.id.et_title, title);
		host.type(R.id.et_organization, "童学圈");
		host.type(R.id.et_teacher, "王老师");
		host.type(R.id.et_address, "公园南门");
		host.type(R.id.et_desc, "一起出游");
		((CheckBox) host.top().findViewById(R.id.ck_extract)).setChecked(true);
		host.type(R.id.et_num_1, "1");
		host.type(R.id.et_num_2, "1");
		host.type(R.id.et_num_3, "1");
		// The date is set through the picker dialog's positive button, which accepts the date it
		// shows.
		host.click(R.id.tvDate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.click(R.id.btnRight);
	}

	/** The text of the QR code an ImageView shows, read with zxing. */
	private static String decode(ImageView view) throws Exception {
		// The view's drawable must be a BitmapDrawable for this cast to hold.
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Copies the ARGB pixels row by row with a stride equal to the width. A 200x200 code, for
		// example, fills 40000 ints.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// HybridBinarizer turns luminance into black and white before QRCodeReader decodes it.
		// decode throws when no code is found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}

	@Test
	public void qrCodeShowsMyIdAndDecodesBack() throws Exception {
		userCentre("13911110006");
		host.clickText("我的二维码");
		assertTrue(host.shows("13911110006"));
		// The QR code on my code screen decodes to the user's id from the store.
		assertEquals(user("13911110006").optString("id"), decode((ImageView) host.top().findViewById(R.id.zxing_code_img)));
	}

	@Test
	public void feedbackIsStoredAndAboutPageIsServed() throws Exception {
		userCentre("13911110007");
		host.clickText("意见反馈");
		host.clickText("| 发送");
		assertEquals("意见不能为空...", ShadowToast.getTextOfLatestToast());
		// The empty send stored nothing.
		assertEquals(0, AppHost.server().store().count("suggestion"));
		host.type(R.id.et_feedback, "希望增加夜间模式");
		host.clickText("| 发送");
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", AppHost.server().store().find("suggestion", "userId", user("13911110007").optString("id"))
				.optString("content"));
		host.clickText("关于我们");
		// The about page's address is the URL the WebView last loaded. It is passed through
		// HttpUtil.targetUrl before being fetched directly.
		String url = shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		InputStream in = new URL(HttpUtil.targetUrl(url)).openStream();
		// The \A delimiter makes the Scanner return the whole stream as one token.
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("关于我们"));
		in.close();
	}
}
