package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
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
import com.zx.vlearning.activitys.user.AboutMeActivity;
import com.zx.vlearning.activitys.user.BlackListActivity;
import com.zx.vlearning.activitys.user.FeedbackActivity;
import com.zx.vlearning.activitys.user.InterativeActivity;
import com.zx.vlearning.activitys.user.MyZxingCodeActivity;
import com.zx.vlearning.activitys.user.UploadDataActivity;
import com.zx.vlearning.activitys.user.personal.MyConcernActivity;
import com.zx.vlearning.activitys.user.personal.MyFansActivity;
import com.zx.vlearning.activitys.user.personal.UserInfoActivity;
import com.zx.vlearning.activitys.user.personal.UserInfoChangeActivity;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	private final AppHost host = new AppHost();

	/** Logs the member in, enters 童学圈 and opens the fifth tab, the user centre. */
	private Activity userCentre(String mobile) throws Exception {
		AppHost.member(mobile, "secret1");
		host.enterCircle(mobile, "secret1", "童学圈");
		return host.tab(4);
	}

	/** Goes back from the top screen, as the back button does. */
	private void back() {
		host.top().finish();
		host.settle();
	}

	/** Answers the top screen's request for an outside activity (album, camera, crop) with the given data. */
	private void answer(Intent requested, Intent data) {
		shadowOf(host.top()).receiveResult(requested, Activity.RESULT_OK, data);
		host.settle();
	}

	/** A small picture file, as the album hands one over. */
	private static Uri picture() throws Exception {
		File f = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** The list row (of the top screen) that shows the text. */
	private View row(String text) {
		View v = find(host.top().getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the button showing buttonText in the list row that shows rowText. */
	private void clickInRow(String rowText, String buttonText) {
		View v = find(row(rowText), buttonText);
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
		list.getOnItemLongClickListener().onItemLongClick(list, r, position, list.getItemIdAtPosition(position));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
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
		peer.post("/user/userService.jws?update", "itemName=fullName&itemValue=" + java.net.URLEncoder.encode(name, "UTF-8"));
	}

	private static JSONObject user(String mobile) {
		return AppHost.server().store().find("user", "mobile", mobile);
	}

	@Test
	public void hubShowsMeAndOpensEachRow() throws Exception {
		userCentre("13911110001");
		assertTrue(host.shows("13911110001"));
		assertTrue(host.shows("积分：0"));
		String[] rows = { "我的档案", "我的关注", "我的粉丝", "黑名单", "人脉互动记录", "我的二维码", "意见反馈", "关于我们" };
		Class<?>[] screens = { UserInfoActivity.class, MyConcernActivity.class, MyFansActivity.class, BlackListActivity.class,
				InterativeActivity.class, MyZxingCodeActivity.class, FeedbackActivity.class, AboutMeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.clickText(rows[i]);
			assertEquals(screens[i], host.top().getClass());
			back();
		}
	}

	@Test
	public void profileEditsAreStoredAndShowWhenItOpensAgain() throws Exception {
		userCentre("13911110002");
		host.clickText("我的档案");
		host.clickText("| 编辑");
		host.click(R.id.layout_change_name);
		host.type(R.id.et_userInfo, "张小明");
		host.clickText("| 确定");
		host.click(R.id.layout_change_sex);
		((RadioButton) host.top().findViewById(R.id.usersex_woman)).setChecked(true);
		host.clickText("| 确定");
		assertTrue(host.shows("张小明"));
		host.click(R.id.layout_change_img);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_from_gallery).performClick();
		Uri album = picture();
		answer(new Intent(Intent.ACTION_PICK).setType("image/*"), new Intent().setData(album));
		answer(new Intent("com.android.camera.action.CROP").setDataAndType(album, "image/*"),
				new Intent().putExtra("data", Bitmap.createBitmap(134, 134, Bitmap.Config.ARGB_8888)));
		assertTrue(user("13911110002").optString("avatar").startsWith("/upload/"));
		back();
		host.clickText("我的档案");
		assertTrue(host.top() instanceof UserInfoActivity);
		assertTrue(host.shows("张小明"));
		assertTrue(host.shows("女"));
		assertEquals("0", user("13911110002").optString("gender"));
	}

	@Test
	public void newPhoneWithSmsCodeAsksForLoginWithIt() throws Exception {
		userCentre("13911110003");
		host.clickText("我的档案");
		host.clickText("| 编辑");
		host.click(R.id.layout_change_phone);
		host.type(R.id.et_user_phone_phonenum, "13911119999");
		host.click(R.id.btn_user_phone_send_checknum);
		host.type(R.id.et_user_phone_checknum, AppHost.server().store().captcha("13911119999"));
		host.click(R.id.btn_bound_phone);
		host.waitFor(LoginActivity.class, 5000);
		assertEquals("13911119999", AppHost.server().store().find("user", "fullName", "13911110003").optString("tel"));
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
		assertEquals("secret2", user("13911110004").optString("password"));
	}

	@Test
	public void uploadDataSendsTheChosenImages() throws Exception {
		userCentre("13911110005");
		host.clickText("我的档案");
		host.clickText("| 编辑");
		host.click(R.id.ll_upload_data);
		host.clickText("| 保存");
		assertEquals("请至少上传一张图片", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			host.click(R.id.ibtn_photo);
			answer(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					new Intent().setData(picture()));
		}
		host.clickText("| 保存");
		assertTrue(host.top() instanceof UserInfoChangeActivity);
		assertEquals(2, AppHost.server().store().count("userData", "userId", user("13911110005").optString("id")));
	}

	@Test
	public void followsFansAndBlacklistChangeWithEachOther() throws Exception {
		String me = AppHost.member("13911110008", "secret1").id;
		AppHost.Peer b = AppHost.member("13922220001", "secret1"), c = AppHost.member("13922220002", "secret1");
		named(b, "李雷");
		named(c, "韩梅梅");
		b.post("/sns/snsService.jws?follow&&userId=" + me + "&action=1", "");
		c.post("/sns/snsService.jws?follow&&userId=" + me + "&action=1", "");
		host.enterCircle("13911110008", "secret1", "童学圈");
		host.tab(4);
		host.clickText("我的粉丝");
		clickInRow("李雷", "+ 关注");
		clickInRow("韩梅梅", "+ 关注");
		assertTrue(host.shows("已关注"));
		back();
		assertEquals("13911110008", b.post("/sns/snsService.jws?listFollow&&userId=" + b.id + "&type=2", "")
				.getJSONObject("obj").getJSONArray("list").getJSONObject(0).getString("userName"));
		host.clickText("我的关注");
		assertTrue(host.shows("李雷") && host.shows("韩梅梅"));
		host.type(R.id.et_myconcern_find, "韩");
		host.settle();
		assertTrue(host.shows("韩梅梅") && !host.shows("李雷"));
		clickInRow("韩梅梅", "取消关注");
		host.type(R.id.et_myconcern_find, "");
		host.settle();
		assertTrue(host.shows("李雷") && !host.shows("韩梅梅"));
		longPressAndConfirm("李雷");
		assertEquals(0, AppHost.server().store().count("follow", "userId", me));
		back();
		host.clickText("黑名单");
		assertTrue(host.shows("李雷"));
		clickInRow("李雷", "取消");
		assertTrue(!host.shows("李雷"));
		assertEquals(0, AppHost.server().store().count("black", "userId", me));
	}

	@Test
	public void qrCodeShowsMyIdAndDecodesBack() throws Exception {
		userCentre("13911110006");
		host.clickText("我的二维码");
		assertTrue(host.shows("13911110006"));
		Bitmap qr = ((BitmapDrawable) ((ImageView) host.top().findViewById(R.id.zxing_code_img)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(user("13911110006").optString("id"), text);
	}

	@Test
	public void feedbackIsStoredAndAboutPageIsServed() throws Exception {
		userCentre("13911110007");
		host.clickText("意见反馈");
		host.clickText("| 发送");
		assertEquals("意见不能为空...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppHost.server().store().count("suggestion"));
		host.type(R.id.et_feedback, "希望增加夜间模式");
		host.clickText("| 发送");
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", AppHost.server().store().find("suggestion", "userId", user("13911110007").optString("id"))
				.optString("content"));
		host.clickText("关于我们");
		String url = shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		InputStream in = new URL(HttpUtil.targetUrl(url)).openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("关于我们"));
		in.close();
	}
}
