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

import com.zx.vlearning.activitys.knowledgebank.AddActivityActivity;
import com.zx.vlearning.activitys.knowledgebank.AddWordOrVideoActivity;
import com.zx.vlearning.activitys.knowledgebank.KBAllActivity;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBankTest {

	private final AppHost host = new AppHost();
	private final Store store = AppHost.server().store();

	@Test
	public void publishesDocumentVideoAndActivityThatShowInTheLists() throws Exception {
		enterBank("13900000001");
		tap(R.id.ll_1);
		publishDocument("光合作用讲义", "植物如何利用阳光", "叶绿体吸收光能。");
		assertTrue(host.top() instanceof KBAllActivity && host.shows("光合作用讲义"));
		JSONObject doc = store.find("course", "courseName", "光合作用讲义");
		assertEquals("1", doc.getString("courseType"));
		assertTrue(store.file(doc.getJSONArray("images").getJSONObject(0).getString("imgUrl")).length > 0);
		host.click(R.id.ibtnLeft);

		tap(R.id.ll_2);
		publishVideo("细胞分裂", "有丝分裂全过程");
		assertTrue(host.shows("细胞分裂"));
		assertTrue(store.file(store.find("course", "courseName", "细胞分裂").getString("attachmentUri")).length > 0);
		host.click(R.id.ibtnLeft);

		tap(R.id.ll_3);
		publishActivity("春季植物园研学");
		assertTrue(host.shows("春季植物园研学"));
		JSONObject activity = store.find("course", "courseName", "春季植物园研学");
		assertEquals("3", activity.getString("courseType"));
		assertEquals("5", activity.getString("point"));
		assertEquals(3, activity.getJSONArray("prizes").length());
	}

	/** Logs a new member of 童学圈 in through the screens and opens the knowledge bank tab. */
	private void enterBank(String mobile) throws Exception {
		AppHost.member(mobile, "secret1");
		host.enterCircle(mobile, "secret1", "童学圈");
		host.tab(2);
	}

	/** Taps a view of the knowledge bank tab (the child activity MainActivityGroup shows). */
	private void tap(int id) {
		((android.app.ActivityGroup) host.top()).getLocalActivityManager().getCurrentActivity().findViewById(id).performClick();
		host.settle();
	}

	/** On a KBAllActivity of documents: the write button, the notice, the form with a picture from the album, publish. */
	private void publishDocument(String title, String desc, String content) throws Exception {
		openAddForm();
		host.type(R.id.et_title, title);
		host.type(R.id.et_desc, desc);
		host.type(R.id.et_content, content);
		host.click(R.id.btn_img);
		clickInPopup("相册");
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
		host.click(R.id.tvDate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.click(R.id.btnRight);
	}

	private void openAddForm() {
		host.click(R.id.btnRight);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.top() instanceof AddWordOrVideoActivity || host.top() instanceof AddActivityActivity);
	}

	private void clickInPopup(String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = find(popup.getContentView(), text);
		view.performClick();
		host.settle();
	}

	private static View find(View view, String text) {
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
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static byte[] png() {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
