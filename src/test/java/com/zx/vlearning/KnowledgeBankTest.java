/*
 * Robolectric tests that drive the knowledge-bank screens end to end against an in-process
 * backend. Each test seeds users and courses by posting form data through AppHost peers, steers
 * the app through host (click, type, settle, tab), and then checks both what the screen shows and
 * what the backend store holds. The private helpers wrap multi-step flows and expect a given
 * starting screen: openAddForm and the publish* helpers need a bank list whose right button raises
 * a notice dialog. enterBank or openCourse must run first, since they create the login and reach
 * the bank tab.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.vudroid.pdfdroid.codec.PdfViewerActivity;

import com.zx.vlearning.activitys.community.model.CommentListModel;
import com.zx.vlearning.activitys.knowledgebank.AddActivityActivity;
import com.zx.vlearning.activitys.knowledgebank.AddWordOrVideoActivity;
import com.zx.vlearning.activitys.knowledgebank.KBAllActivity;
import com.zx.vlearning.activitys.knowledgebank.KBMeView;
import com.zx.vlearning.activitys.knowledgebank.video.VideoPlayer;
import com.zx.vlearning.components.CustomApplication;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBankTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own host.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Assertions read this backend store directly to confirm what the UI actually sent, not only
	 * what it displays.
	 */
	private final Store store = AppHost.server().store();

	@Test
	public void publishesDocumentVideoAndActivityThatShowInTheLists() throws Exception {
		// A test is published through the service first so that the activity form's test picker
		// can offer 植物小测 later; its id is compared with the activity's examId at the end.
		String test = enterBank("13900000001").post("/bankCourse/testService.jws?publishNormalTest", "title=" + enc("植物小测")
				+ "&questionNum=1&questionContent1=" + enc("光合作用需要光吗") + "&optionNum1=2&question1OptionContent1=" + enc("需要")
				+ "&question1OptionCorrect1=1&question1OptionContent2=" + enc("不需要") + "&question1OptionCorrect2=0")
				.getJSONObject("obj").getString("id");
		// ll_1, ll_2 and ll_3 open the document, video and activity lists, each of which is then
		// published into and left with ibtnLeft.
		host.click(R.id.ll_1);
		publishDocument("光合作用讲义", "植物如何利用阳光", "叶绿体吸收光能。");
		assertTrue(host.top() instanceof KBAllActivity && host.shows("光合作用讲义"));
		JSONObject doc = store.find("course", "courseName", "光合作用讲义");
		// Documents are stored with courseType "1" and activities with "3".
		assertEquals("1", doc.getString("courseType"));
		// The album cover picked in publishDocument must arrive as a non-empty stored file under
		// the first image's imgUrl.
		assertTrue(store.file(doc.getJSONArray("images").getJSONObject(0).getString("imgUrl")).length > 0);
		host.click(R.id.ibtnLeft);

		host.click(R.id.ll_2);
		publishVideo("细胞分裂", "有丝分裂全过程");
		assertTrue(host.shows("细胞分裂"));
		assertTrue(store.file(store.find("course", "courseName", "细胞分裂").getString("attachmentUri")).length > 0);
		host.click(R.id.ibtnLeft);

		host.click(R.id.ll_3);
		publishActivity("春季植物园研学");
		assertTrue(host.shows("春季植物园研学"));
		JSONObject activity = store.find("course", "courseName", "春季植物园研学");
		assertEquals("3", activity.getString("courseType"));
		// The points come from the et_score field filled in publishActivity.
		assertEquals("5", activity.getString("point"));
		assertEquals(3, activity.getJSONArray("prizes").length());
		assertEquals(test, activity.getString("examId"));
	}

	@Test
	public void overviewShowsCountsTitlesTheAdminsPageAndTheMembersAccounts() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000002", "secret1");
		publish(teacher, "publishDocCourse", "细胞结构", "");
		publish(teacher, "publishVideoCourse", "显微镜使用", "");
		// The admin peer is built directly rather than through member(), so the admin's
		// publication can be told apart on the system page.
		publish(new AppHost.Peer("admin", "admin123"), "publishDocCourse", "管理员的讲义", "");
		enterBank("13900000003");
		// Counts: the teacher's and the admin's documents make 2, the single video makes 1, and
		// the footer's total ends in 3.
		assertEquals("2", text(R.id.tv_item_num_1));
		assertEquals("1", text(R.id.tv_item_num_2));
		assertTrue(host.shows("细胞结构") && host.shows("管理员的讲义") && host.shows("显微镜使用"));
		assertTrue(text(R.id.tv_bottom).endsWith("3"));

		// The system page lists only the admin's publications, so its counts drop to 1 document
		// and 0 videos.
		host.click(R.id.bank_system_layout);
		assertTrue(host.shows("管理员的讲义") && !host.shows("细胞结构"));
		assertEquals("1", text(R.id.tv_item_num_1));
		assertEquals("0", text(R.id.tv_item_num_2));
		host.click(R.id.ibtnLeft);

		// The members page lists each author's account with a per-kind count such as 视频 1.
		host.click(R.id.bank_more_layout);
		assertTrue(host.shows("13900000002") && host.shows("视频 1"));
	}

	@Test
	public void browsesSearchesAndDeletesMyOwnPublication() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000004", "secret1");
		publish(teacher, "publishDocCourse", "电路基础", "");
		publish(teacher, "publishDocCourse", "电磁感应", "");
		enterBank("13900000005");
		host.click(R.id.ll_1);
		assertTrue(host.shows("电路基础") && host.shows("电磁感应"));
		// Searching for 电路 keeps only 电路基础; the field is cleared afterwards so the list is no
		// longer filtered by it.
		host.type(R.id.et_kb_search, "电路");
		host.click(R.id.ibtn_kball_search);
		assertTrue(host.shows("电路基础") && !host.shows("电磁感应"));
		host.type(R.id.et_kb_search, "");
		publishDocument("我的实验记录", "串联与并联", "两灯串联。");
		host.click(R.id.ibtnLeft);

		host.click(R.id.btn_tab_me);
		// Menu item tagged 1 on the 我的 page lists only the signed-in user's own documents.
		myMenu(1).performClick();
		host.settle();
		assertTrue(host.shows("我的实验记录") && !host.shows("电路基础"));
		longPress("我的实验记录");
		// Confirming the long-press dialog must remove the row from the screen and the course from
		// the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(!host.shows("我的实验记录"));
		assertEquals(null, store.find("course", "courseName", "我的实验记录"));
	}

	@Test
	public void courseDetailPraisesCollectsSharesGivesAndTakesComments() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000006", "secret1");
		// A square post (entityType 1) with its own comment is seeded so the course comment list
		// can be shown not to mix it in.
		String post = teacher.post("/sns/snsService.jws?add", "studyCircle=1&content=" + enc("广场帖子")).getString("obj");
		teacher.post("/common/commonService.jws?comment", "entityType=1&entityId=" + post + "&content=" + enc("广场上的评论"));
		String id = publish(teacher, "publishDocCourse", "牛顿定律", "");
		// Ten earlier comments push the list past its first page; after two new ones and host.more
		// the list must hold 12 distinct contents including 早评1.
		for (int i = 1; i <= 10; i++) {
			teacher.post("/common/commonService.jws?comment", "entityType=2&entityId=" + id + "&content=" + enc("早评" + i));
		}
		// This login is the admin account stored as user "1", which is the id the collect and
		// payment checks use.
		openCourse("13800000000", "admin123", "牛顿定律");
		host.click(R.id.btn_kbdoc_detail_down); // a free document downloads without asking for points
		waitForDownload();
		assertEquals("打开附件", text(R.id.btn_kbdoc_detail_down));
		// A free document must not create any coursePay row.
		assertEquals(0, store.count("coursePay"));
		host.click(R.id.ll_item_square_view_good);
		assertEquals("1", text(R.id.tv_item_square_view_good));
		assertEquals(1, store.count("record", "entityId", id, "entityType", "2", "recordType", "Praise"));

		host.click(R.id.btnRight);
		popup().getContentView().findViewById(R.id.btn_collect).performClick();
		host.settle();
		assertEquals(1, store.count("collect", "courseId", id, "userId", "1"));

		host.click(R.id.ll_item_square_view_share);
		popup().getContentView().findViewById(R.id.tv_share_wechat).performClick();
		host.settle();
		assertEquals("分享成功....", ShadowToast.getTextOfLatestToast());

		host.click(R.id.ll_item_square_view_send);
		host.type(R.id.et_send_gift, "1");
		host.click(R.id.btn_send_gift_ok);
		assertEquals("1", text(R.id.tv_item_square_view_send));
		// The gift is credited to the author's own user record, looked up by teacher.id.
		assertEquals("10", store.get("user", teacher.id).getString("totalPoint"));

		host.click(R.id.ll_item_square_view_comment);
		host.click(R.id.btnRight);
		host.type(R.id.et_reply_coment_content, "讲得很清楚");
		host.click(R.id.btnRight);
		assertTrue(host.shows("讲得很清楚"));
		host.click(R.id.btn_item_comment_more_reply);
		host.type(R.id.et_reply_coment_content, "谢谢老师");
		host.click(R.id.btnRight);
		// A reply is rendered as "name 回复  name: original", and the admin's display name is 系统管理员.
		assertTrue(host.shows("谢谢老师") && host.shows("系统管理员 回复  系统管理员: 讲得很清楚"));
		assertTrue(!host.shows("广场上的评论"));
		assertEquals(2, store.count("comment", "entityId", id, "userId", "1"));
		android.widget.ListView comments = (android.widget.ListView) host.view(R.id.list_view);
		host.more(comments);
		java.util.Set<String> shown = new java.util.HashSet<String>();
		for (int i = 0; i < comments.getCount(); i++) {
			if (comments.getItemAtPosition(i) instanceof CommentListModel) {
				shown.add(((CommentListModel) comments.getItemAtPosition(i)).getContent());
			}
		}
		assertTrue(shown.toString(), shown.size() == 12 && shown.contains("早评1"));
		// Three back presses leave the comment list, the detail and the document list before the
		// study tab is checked.
		host.click(R.id.ibtnLeft);
		host.click(R.id.ibtnLeft);
		host.click(R.id.ibtnLeft);

		host.click(R.id.btn_tab_study);
		assertEquals("1", text(R.id.tv_item_num_1));
		assertTrue(host.shows("牛顿定律"));
	}

	@Test
	public void payingForAPricedDocumentDownloadsItAndOpensThePdf() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000007", "secret1");
		// The extra "&point=5" prices the document at 5 points.
		String id = publish(teacher, "publishDocCourse", "化学实验手册", "&point=5");
		openCourse("13800000000", "admin123", "化学实验手册");
		host.click(R.id.btn_kbdoc_detail_down);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		// The payer goes from 100000 to 99995, the author is credited 5, and the in-app user model
		// must show the new balance as well as the store.
		assertEquals("99995", store.get("user", "1").getString("totalPoint"));
		assertEquals("5", store.get("user", teacher.id).getString("totalPoint"));
		assertEquals("99995", ((CustomApplication) RuntimeEnvironment.getApplication()).getUserModel().getTotalPoint());
		waitForDownload();
		// Once downloaded, the same button opens the file in PdfViewerActivity, whose screen shows
		// the file's name.
		host.click(R.id.btn_kbdoc_detail_down);
		assertTrue(host.top() instanceof PdfViewerActivity && host.shows(new java.io.File(
				((PdfViewerActivity) host.top()).getIntent().getData().getPath()).getName()));
		assertEquals(1, store.count("coursePay", "courseId", id));
		host.top().finish();
		host.settle();
		host.click(R.id.ibtnLeft);
		host.click(R.id.ibtnLeft);
		host.tab(4);
		host.click(R.id.tv_user_center_download);
		// The user centre's download list names each entry as "title - file name".
		assertTrue(host.shows("化学实验手册 - 化学实验手册.pdf"));
	}

	@Test
	public void tooFewPointsForAPricedDocumentShowsTheWarningAndPaysNothing() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000008", "secret1");
		publish(teacher, "publishDocCourse", "高阶习题集", "&point=5");
		AppHost.member("13900000009", "secret1");
		// A fresh member's balance is below the 5-point price, so confirming payment yields the
		// warning dialog and no coursePay row.
		openCourse("13900000009", "secret1", "高阶习题集");
		host.click(R.id.btn_kbdoc_detail_down);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("积分不够，请去充值！5积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, store.count("coursePay"));
	}

	@Test
	public void playsAPublishedVideoAndWarnsOfOneWithoutAFile() throws Exception {
		AppHost.Peer teacher = AppHost.member("13900000010", "secret1");
		publish(teacher, "publishVideoCourse", "无文件的视频", "");
		enterBank("13900000011");
		host.click(R.id.ll_2);
		publishVideo("细胞分裂", "有丝分裂全过程");
		host.clickText("细胞分裂");
		// The second click targets the title as shown with two leading spaces, which differs from
		// the list entry clicked just before.
		host.clickText("  细胞分裂");
		assertTrue(host.top() instanceof VideoPlayer);
		assertEquals("细胞分裂", text(R.id.tvTopTitle));
		host.click(R.id.ibtnLeft);
		host.click(R.id.ibtnLeft);

		host.clickText("无文件的视频");
		host.click(R.id.btn_kbdoc_detail_down);
		// A course published without a file must warn on download instead of opening a player.
		assertEquals("视频不存在！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void publishingWithoutATitleShowsTheWarningAndSendsNothing() throws Exception {
		enterBank("13900000012");
		host.click(R.id.ll_1);
		openAddForm();
		host.type(R.id.et_desc, "简介");
		host.type(R.id.et_content, "内容");
		host.click(R.id.btnRight);
		// Without a title the form must stop at the warning and create no course at all.
		assertEquals("文档标题不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, store.count("course"));
	}

	/** Logs a new member of 童学圈 in through the screens and opens the knowledge bank tab. */
	private AppHost.Peer enterBank(String mobile) throws Exception {
		// The backend account is created first so the UI login with the same password succeeds;
		// tab 2 is the knowledge bank.
		AppHost.Peer me = AppHost.member(mobile, "secret1");
		host.enterCircle(mobile, "secret1", "童学圈");
		host.tab(2);
		return me;
	}

	/** On a KBAllActivity of documents: the write button, the notice, the form with a picture from the album, publish. */
	private void publishDocument(String title, String desc, String content) throws Exception {
		openAddForm();
		host.type(R.id.et_title, title);
		host.type(R.id.et_desc, desc);
		host.type(R.id.et_content, content);
		host.click(R.id.btn_img);
		// The picture button opens a popup; choosing 相册 starts the album pick whose result is
		// answered next.
		clickInPopup("相册");
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Robolectric answers a result only for a started intent equal to pick, so the action and
		// URI must match what the form launched.
		shadowOf(host.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("cover.png", png()))));
		host.click(R.id.btnRight);
	}

	private void publishVideo(String title, String desc) throws Exception {
		openAddForm();
		host.type(R.id.et_title, title);
		host.type(R.id.et_desc, desc);
		host.click(R.id.btn_img);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
		shadowOf(host.top()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file("lesson.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }))));
		host.click(R.id.btnRight);
	}

	private void publishActivity(String title) {
		openAddForm();
		assertTrue(host.top() instanceof AddActivityActivity);
		host.type(R.id.et_title, title);
		host.type(R.id.et_organization, "童学圈");
		host.type(R.id.et_teacher, "王老师");
		host.type(R.id.et_address, "植物园东门");
		host.type(R.id.et_desc, "观察春季花卉");
		host.type(R.id.et_score, "5");
		host.type(R.id.et_num_1, "1");
		host.click(R.id.btn_test);
		clickInPopup("植物小测");
		host.click(R.id.tvDate);
		// The date field opens a dialog; confirming it accepts the preset date.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.click(R.id.btnRight);
	}

	private void openAddForm() {
		// The list's right button raises a notice whose positive button opens the add form; settle
		// lets the new activity come to the top.
		host.click(R.id.btnRight);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.top() instanceof AddWordOrVideoActivity || host.top() instanceof AddActivityActivity);
	}

	/** Another user publishes a course as his app does (a form without files); gives its id. */
	private static String publish(AppHost.Peer peer, String action, String name, String more) throws Exception {
		// more is appended unencoded, so it must start with '&' and be encoded already; the new
		// course's id is read from obj.id.
		return peer.post("/bankCourse/bankCourseService.jws?" + action, "studyCircle=1&name=" + enc(name)
				+ "&introduction=" + enc(name + "简介") + "&content=" + enc(name + "正文") + more).getJSONObject("obj").getString("id");
	}

	/** Logs the user in, opens the documents of the bank and the one with the title. */
	private void openCourse(String login, String password, String title) {
		host.enterCircle(login, password, "童学圈");
		host.tab(2);
		host.click(R.id.ll_1);
		host.clickText(title);
	}

	/** Follows the detail's download until its button offers to open the file (at most 50 rounds). */
	private void waitForDownload() {
		// It gives up silently after 50 settles; a download that never finishes shows up in the
		// caller's next assertion.
		for (int i = 0; i < 50 && !"打开附件".equals(text(R.id.btn_kbdoc_detail_down)); i++) {
			host.settle();
		}
	}

	private String text(int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) host.view(id)).getText().toString();
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The item of the 我的 page's menu with the tag (1 documents .. 4 tests). */
	private View myMenu(int tag) {
		// The 我的 page is located among the view pager's children by its KBMeView type rather than
		// by position.
		ViewGroup pager = (ViewGroup) host.view(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof KBMeView) {
				// The tag is an Integer, so a view tagged with the String "1" would not match.
				return pager.getChildAt(i).findViewWithTag(Integer.valueOf(tag));
			}
		}
		throw new AssertionError("no 我的 page");
	}

	private void longPress(String text) {
		View view = find(host.top().getWindow().getDecorView(), text);
		// The matched TextView usually isn't long-clickable itself, so the loop climbs to the
		// enclosing row that is; find returning null fails here with a NullPointerException.
		while (!view.isLongClickable()) {
			view = (View) view.getParent();
		}
		view.performLongClick();
		host.settle();
	}

	private void clickInPopup(String text) {
		// The popup must already be showing, or getLatestPopupWindow gives nothing to search.
		View view = find(popup().getContentView(), text);
		view.performClick();
		host.settle();
	}

	private static View find(View view, String text) {
		// Depth-first search returning the first view whose whole text equals the argument, or
		// null when none does.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static File file(String name, byte[] data) throws Exception {
		// Files go into the app's cache directory; an existing file with the same name is
		// overwritten.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static byte[] png() {
		// An 8×8 bitmap compressed to PNG gives the album pick a real, decodable image.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static String enc(String s) throws Exception {
		// Form values are UTF-8 percent-encoded, so Chinese titles survive the POST body and
		// spaces become '+'.
		return URLEncoder.encode(s, "UTF-8");
	}
}
