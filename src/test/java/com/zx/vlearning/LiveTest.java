package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Color;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.zx.vlearning.activitys.live.ApplyCourseStart;
import com.zx.vlearning.activitys.live.ApplyStartCourseSeconde;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	private final AppHost host = new AppHost();

	/** Job 40: step 1 (agreement, title, introduction, two slides) and step 2 (time, prizes) store a live course with its slides. */
	@Test
	public void teacherAppliesToTeachInTwoSteps() throws Exception {
		AppHost.member("13700000001", "pw1");
		host.enterCircle("13700000001", "pw1", "童学圈");
		JSONObject course = applyCourse("英语口语", 2);
		assertEquals("2", course.optString("fileCount"));
		assertNotNull(AppHost.server().store().file(course.optString("pptFile") + "2.PNG"));
		assertTrue(course.optString("startTime").endsWith(" 09:00"));
		assertEquals("一等奖", course.getJSONArray("prizes").getJSONObject(0).optString("name"));
	}

	/** Step 1 with an empty title shows the screen's toast and sends nothing. */
	@Test
	public void emptyTitleIsRefused() throws Exception {
		AppHost.member("13700000001", "pw1");
		host.enterCircle("13700000001", "pw1", "童学圈");
		openStepOne();
		host.type(R.id.apply_start_et_desc, "简介");
		host.click(R.id.btnRight);
		assertEquals("课程标题不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof ApplyCourseStart);
		assertEquals(0, AppHost.server().store().count("liveCourse"));
	}

	/** From the live tab: the write button, then the agreement window's 确定. */
	private void openStepOne() {
		host.tab(3);
		tap(R.id.btnRight);
		host.waitFor(ApplyCourseStart.class, 5000);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.apply_note_window_sure)
				.performClick();
	}

	/** The teacher, in the circle, applies for a course through both steps with the given number of slides; gives the stored course. */
	private JSONObject applyCourse(String title, int slides) throws Exception {
		openStepOne();
		host.type(R.id.apply_start_et_title, title);
		host.type(R.id.apply_start_et_desc, title + "的简介");
		pickPhotos(slides);
		host.click(R.id.btnRight);
		host.waitFor(ApplyStartCourseSeconde.class, 5000);
		host.type(R.id.apply_course_second_date, new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L)));
		host.type(R.id.apply_course_second_start_time, "0900");
		host.type(R.id.apply_course_second_end_time, "1000");
		host.click(R.id.apply_course_second_return_check);
		host.type(R.id.apply_course_second_1, "1");
		host.click(R.id.btnRight);
		assertEquals("申请成功，系统会在一个工作日内审核完成", ShadowToast.getTextOfLatestToast());
		return AppHost.server().store().find("liveCourse", "name", title);
	}

	/** The live tab's activity, inside MainActivityGroup. */
	private Activity live() {
		return ((ActivityGroup) host.top()).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a view of the live tab (whose window sits inside MainActivityGroup's) and follows the app. */
	private void tap(int id) {
		live().findViewById(id).performClick();
		host.settle();
	}

	/** Puts that many pictures in the phone's gallery, taps the add cell, ticks them all on SelectPhotoActivity and taps 完成. */
	private void pickPhotos(int n) throws Exception {
		final MatrixCursor gallery = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
		for (int i = 0; i < n; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slide" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i % 2 == 0 ? Color.RED : Color.BLUE);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			gallery.addRow(new Object[] { Integer.valueOf(i + 1), file.getAbsolutePath() });
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				return gallery;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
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
