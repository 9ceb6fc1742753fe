/*
 * Robolectric tests that drive the asks tab of a circle through the app's own screens, while
 * seeding and checking data through the same server the app talks to. Each test first seeds
 * questions, answers and points with HTTP posts made by AppHost.Peer objects (ask, answer,
 * withPoints). It then calls enterAsks to log in and open tab 1, and walks the screens with view
 * helpers (row, find, tap, pages, contents) that locate list rows by the text they show.
 * Assertions compare toasts, alert messages, list contents of the AskAnswersView pages, and
 * records read straight from the shared Store. pages() walks the current top activity's window, so
 * it is called again after every navigation instead of being kept.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import com.zx.vlearning.activitys.asks.AddAskActivity;
import com.zx.vlearning.activitys.asks.AllAnswerActivity;
import com.zx.vlearning.activitys.asks.AnswerActivity;
import com.zx.vlearning.activitys.asks.AskAnswersView;
import com.zx.vlearning.activitys.asks.MyAskAnswerActivity;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;
import com.zx.vlearning.utils.Properties;

@RunWith(RobolectricTestRunner.class)
public class AsksTest {

	/**
	 * Shared password for every member made through AppHost.member; enterAsks always logs in with
	 * it, so any peer passed there must have been created with this value.
	 */
	private static final String PWD = "secret1";

	private final AppHost host = new AppHost();
	/**
	 * Record store of the server returned by AppHost.server(); tests read it to check what the
	 * app's requests changed, and look up a peer's mobile in it by id.
	 */
	private final Store store = AppHost.server().store();

	@Test
	public void browseNewAndHotQuestionsPagedAndSearch() throws Exception {
		AppHost.Peer admin = new AppHost.Peer("admin", "admin123");
		String first = ask(admin, "怎样背单词", 10, "");
		for (int i = 2; i <= 11; i++) {
			ask(admin, "问题" + i, 10, "");
		}
		// This single answer is what lifts the first question to the top of the 最热 page at the
		// assertion below.
		answer(AppHost.member("13900000002", PWD), first, "多读多写");
		enterAsks(AppHost.member("13900000001", PWD));
		// The first page holds ten of the eleven questions, newest first, so index 0 is the last
		// one asked ("问题11").
		assertEquals(10, contents(pages().get(0)).size());
		assertEquals("问题11", contents(pages().get(0)).get(0));
		// Loading the next page appends the one remaining question: the size goes from 10 to 11
		// and the oldest question lands at index 10.
		host.more(pages().get(0));
		assertEquals(11, contents(pages().get(0)).size());
		assertEquals("怎样背单词", contents(pages().get(0)).get(10));
		host.clickText("最热");
		assertEquals("怎样背单词", contents(pages().get(1)).get(0));
		// Switching back to 最新 first makes page 0 the list the search result is read from.
		host.clickText("最新");
		search("单词");
		assertEquals(Arrays.asList("怎样背单词"), contents(pages().get(0)));
	}

	@Test
	public void askWithFaceMentionsPhotoAndRewardShowsFirstAndTakesThePoints() throws Exception {
		AppHost.Peer me = withPoints("13900000001", 50);
		AppHost.Peer friend1 = AppHost.member("13900000002", PWD), friend2 = AppHost.member("13900000003", PWD);
		me.post("/sns/snsService.jws?follow&&userId=" + friend1.id + "&action=1", "");
		me.post("/sns/snsService.jws?follow&&userId=" + friend2.id + "&action=1", "");
		// An older question by another user is already listed, so index 0 at the assertion below
		// shows the new question sorts above it.
		ask(new AppHost.Peer("admin", "admin123"), "旧问题", 10, "");
		enterAsks(me);
		host.click(R.id.btnRight);
		write(R.id.et_content, "这道题怎么做");
		host.click(R.id.ibtn_face);
		// The face cell is found by its Integer tag 0; its marker "[0]" appears right after the
		// typed text in the expected content.
		tap(find(host.view(R.id.face_view), null, Integer.valueOf(0)));
		host.click(R.id.ibtn_at);
		View picker = latestPopup().getContentView();
		// Each mention is picked by tapping the row's text; tap climbs to the clickable row, and
		// btn_ok then closes the picker.
		tap(find(row((ListView) picker.findViewById(R.id.list_view), "13900000002"), "13900000002", null));
		tap(find(row((ListView) picker.findViewById(R.id.list_view), "13900000003"), "13900000003", null));
		tap(picker.findViewById(R.id.btn_ok));
		pickPhoto();
		host.type(R.id.et_score, "20");
		host.click(R.id.btnRight);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		// Publishing is expected to leave the shared selected-photo list empty, so a later ask
		// does not carry this photo over.
		assertTrue(Properties.photoInfos.isEmpty());
		// The list is refreshed by a pull-down gesture before the new question is looked for.
		pullDown(pages().get(0));
		assertEquals("这道题怎么做[0]@13900000002 @13900000003", contents(pages().get(0)).get(0));
		assertEquals(View.VISIBLE, row(pages().get(0), "这道题怎么做[0]@13900000002 @13900000003").findViewById(R.id.ll_img)
				.getVisibility());
		// The stored problem's first image entry names the uploaded file, and the store must hold
		// non-empty bytes for it.
		String photo = store.find("problem", "userId", me.id).getJSONArray("images").getJSONObject(0).getString("imgUrl");
		assertTrue(store.file(photo).length > 0);
		assertEquals("30", store.get("user", me.id).optString("totalPoint"));
		// Each mentioned friend's relevanceMe list in the circle holds exactly this one question.
		for (AppHost.Peer friend : Arrays.asList(friend1, friend2)) {
			assertEquals(1, friend.post("/problem/problemService.jws?relevanceMe&studyCircle=1", "").getJSONObject("obj")
					.getJSONArray("list").length());
		}
	}

	@Test
	public void answerListAcceptAndDelete() throws Exception {
		AppHost.Peer me = withPoints("13900000001", 30);
		AppHost.Peer answerer = AppHost.member("13900000002", PWD);
		String other = ask(new AppHost.Peer("admin", "admin123"), "别人的问题", 10, "");
		String mine = ask(me, "我的问题", 20, "");
		answer(answerer, mine, "答案一");
		enterAsks(me);
		// "我来回答" in the other user's row opens the answer screen; the face with tag 1 adds "[1]"
		// to the stored reply.
		tap(find(row(pages().get(0), "别人的问题"), "我来回答", null));
		write(R.id.et_content, "我的答案");
		host.click(R.id.ibtn_face);
		tap(find(host.view(R.id.face_view), null, Integer.valueOf(1)));
		host.click(R.id.btnRight);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("我的答案[1]", store.find("problemReply", "problemId", other).optString("content"));
		// The row's ll_item_ask_answer_01 area opens AllAnswerActivity for that question, awaited
		// below for up to 5000 ms.
		tap(row(pages().get(0), "我的问题").findViewById(R.id.ll_item_ask_answer_01));
		AllAnswerActivity answers = host.waitFor(AllAnswerActivity.class, 5000);
		tap(find(row((ListView) answers.findViewById(R.id.list_view), "答案一"), "采纳", null));
		assertEquals("1", store.get("problem", mine).optString("state"));
		assertEquals("20", store.get("user", answerer.id).optString("totalPoint"));
		// Going back and refreshing must show the accepted state on the asks list.
		host.click(R.id.ibtnLeft);
		pullDown(pages().get(0));
		assertTrue(host.shows("已采纳答案"));
		tap(row(pages().get(0), "别人的问题").findViewById(R.id.ll_item_ask_answer_01));
		// host.top() is now the answers screen of the other user's question, where my own reply
		// offers "删除".
		tap(find(row((ListView) host.top().findViewById(R.id.list_view), "我的答案[1]"), "删除", null));
		assertEquals(0, store.count("problemReply", "problemId", other));
		host.click(R.id.ibtnLeft);
		// Deleting my question removes the record and leaves only the other user's question in the
		// list.
		tap(find(row(pages().get(0), "我的问题"), "删除", null));
		assertEquals(null, store.get("problem", mine));
		assertEquals(Arrays.asList("别人的问题"), contents(pages().get(0)));
	}

	@Test
	public void myQuestionsMyAnswersMentionsAndUnreadAnswers() throws Exception {
		AppHost.Peer me = withPoints("13900000001", 20);
		AppHost.Peer admin = new AppHost.Peer("admin", "admin123");
		String mine = ask(me, "我的问题", 10, "");
		answer(AppHost.member("13900000002", PWD), mine, "答一");
		answer(me, ask(admin, "管理员的问题", 10, ""), "我答的");
		for (int i = 1; i <= 10; i++) {
			ask(admin, "看看" + i, 10, me.id);
		}
		ask(admin, "请你看看", 10, me.id);
		enterAsks(me);
		host.clickText("我的");
		host.clickText("我的提问");
		MyAskAnswerActivity asks = host.waitFor(MyAskAnswerActivity.class, 5000);
		// The all-asks counter reads "1" because me asked exactly one question.
		assertEquals("1", ((TextView) asks.findViewById(R.id.tv_all_ask_num)).getText().toString());
		tap(row((ListView) asks.findViewById(R.id.list_view), "我的问题"));
		assertTrue(host.waitFor(AllAnswerActivity.class, 5000).findViewById(R.id.btnRight).isShown());
		assertTrue(host.shows("答一"));
		// Two back presses return from the answers screen through my question list to the 我的 tab.
		host.click(R.id.ibtnLeft);
		host.click(R.id.ibtnLeft);
		host.clickText("我的回答");
		host.waitFor(MyAskAnswerActivity.class, 5000);
		assertTrue(host.shows("我答的"));
		host.click(R.id.ibtnLeft);
		host.clickText("@我的问题");
		ListView atMe = (ListView) host.waitFor(MyAskAnswerActivity.class, 5000).findViewById(R.id.list_view);
		assertTrue(host.shows("请你看看"));
		// The @ list first shows ten of the eleven mentions, newest first; the next page brings
		// eleven distinct entries with the oldest, "看看1", at index 10.
		host.more(atMe);
		assertEquals(11, new java.util.HashSet<String>(contents(atMe)).size());
		assertEquals("看看1", contents(atMe).get(10));
		host.click(R.id.ibtnLeft);
		host.clickText("未阅读的回答");
		host.waitFor(AllAnswerActivity.class, 5000);
		assertTrue(host.shows("答一"));
		// Opening the unread answers must mark every reply on my question as read, so none is left
		// with read "0".
		assertEquals(0, store.count("problemReply", "problemId", mine, "read", "0"));
	}

	@Test
	public void askChecksContentAndReward() throws Exception {
		enterAsks(AppHost.member("13900000001", PWD));
		// The first tap opens the ask screen from the asks tab; the second submits the empty form.
		host.click(R.id.btnRight);
		host.click(R.id.btnRight);
		assertEquals("问题内容不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.type(R.id.et_content, "一个问题");
		host.type(R.id.et_score, "5");
		host.click(R.id.btnRight);
		assertEquals("悬赏金额不能少于10分！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.type(R.id.et_score, "10");
		host.click(R.id.btnRight);
		assertEquals("您的积分不足！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(host.top() instanceof AddAskActivity);
		assertEquals(0, store.count("problem"));
	}

	@Test
	public void emptyAnswerIsRefused() throws Exception {
		// A question by another user gives the list a row with "我来回答" to tap.
		ask(new AppHost.Peer("admin", "admin123"), "别人的问题", 10, "");
		enterAsks(AppHost.member("13900000001", PWD));
		tap(find(row(pages().get(0), "别人的问题"), "我来回答", null));
		// Submitting with no text shows the failure toast, keeps AnswerActivity on top and stores
		// no reply.
		host.click(R.id.btnRight);
		assertEquals("提交失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof AnswerActivity);
		assertEquals(0, store.count("problemReply"));
	}

	/** A member of 童学圈 who has points: the system admin gives them as a gift on the member's post. */
	private static AppHost.Peer withPoints(String mobile, int points) throws Exception {
		// The member posts in circle 1 and the returned "obj" is the post's id; the admin's Gift
		// record on that post (entityType 1) carries the points in content.
		AppHost.Peer peer = AppHost.member(mobile, PWD);
		String post = peer.post("/sns/snsService.jws?add", "studyCircle=1&content=" + enc("大家好")).getString("obj");
		new AppHost.Peer("admin", "admin123").post("/common/commonService.jws?record",
				"recordType=Gift&entityType=1&entityId=" + post + "&content=" + points + "&num=");
		return peer;
	}

	/** Asks a question in 童学圈 as the peer does through the ask endpoint; gives its id. */
	private static String ask(AppHost.Peer peer, String content, int point, String atIds) throws Exception {
		// userIdStr carries the ids of mentioned users and is empty for none; imgCount=0 posts no
		// images. The new question's id is read from obj.id.
		return peer.post("/problem/problemService.jws?ask", "studyCircle=1&imgCount=0&content=" + enc(content) + "&point="
				+ point + "&userIdStr=" + atIds).getJSONObject("obj").getString("id");
	}

	private static JSONObject answer(AppHost.Peer peer, String problemId, String content) throws Exception {
		// Returns the server's JSON reply; callers here ignore it.
		return peer.post("/problem/problemService.jws?reply", "studyCircle=1&id=" + problemId + "&content=" + enc(content));
	}

	private static String enc(String s) throws Exception {
		// Form values are URL-encoded as UTF-8 so the Chinese content survives the request body.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Logs the peer's user in through the app, picks 童学圈 and opens the asks tab. */
	private void enterAsks(AppHost.Peer peer) {
		// The peer's mobile is read from the store by id, so the peer must already exist on the
		// server.
		host.enterCircle(store.get("user", peer.id).optString("mobile"), PWD, "童学圈");
		// Tab index 1 of the circle is the asks tab.
		host.tab(1);
	}

	/** Picks the phone's one picture through the album button of AddAskActivity. */
	private void pickPhoto() throws Exception {
		// Writes a 40×40 PNG into the app cache and registers its path with AppHost.pictures as
		// the one picture the album lists.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AppHost.pictures(file.getAbsolutePath());
		host.click(R.id.ibtn_photo);
		GridView grid = (GridView) host.waitFor(SelectPhotoActivity.class, 5000).findViewById(R.id.gv_select_photo);
		// Clicks the grid's first item through a freshly built item view; btnRight then confirms
		// the choice and returns to the ask screen.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		host.click(R.id.btnRight);
	}

	/** Types into a field of the top screen, leaving the cursor at the end as typing does. */
	private void write(int id, String text) {
		// The cursor is put at the end so the face and mentions added afterwards follow the typed
		// text, as the stored contents asserted above expect.
		host.type(id, text);
		((EditText) host.view(id)).setSelection(text.length());
	}

	/** Types a keyword into the asks tab's search box and presses enter. */
	private void search(String keyword) {
		host.type(R.id.et_search, keyword);
		View box = host.view(R.id.et_search);
		// Sends a full enter press (down, then up) to the search box.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.settle();
	}

	/** Pulls a list down past its header and lets go, as a user refreshing it does. */
	private void pullDown(ListView list) {
		// Each event is stamped 50 ms after the last and moves from y 10 down to 600, a drag of
		// 590 px, before release; each event is recycled once dispatched.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 40, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 20, ys[i], 0);
			list.onTouchEvent(e);
			e.recycle();
		}
		host.settle();
	}

	/** Taps a view (or the nearest of its parents that takes the tap) and follows the app. */
	private void tap(View view) {
		// Climbs to the first ancestor with a click listener; if none has one, the topmost view
		// reached is clicked.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		host.settle();
	}

	/** The row of a list that shows the text, as the list's adapter draws it. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built fresh through the adapter, so rows scrolled out of view are found
			// too; the view returned is a new one, not the one on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text, null) != null) {
				return row;
			}
		}
		// Fails the test with the list's current contents, making a missing row easy to read in
		// the report.
		throw new AssertionError("no row \"" + text + "\" in " + contents(list));
	}

	/** The visible view under root that shows the text (or, with text null, carries the tag). */
	private static View find(View root, String text, Object tag) {
		// Hidden subtrees are skipped entirely; with text null, tag must be non-null, since it is
		// compared with equals.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (text == null ? tag.equals(root.getTag())
				: root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text, tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The question lists of the asks tab in page order (最新, 最热). */
	private List<AskAnswersView> pages() {
		// Views are collected depth-first, which gives page 0 as 最新 and page 1 as 最热.
		List<AskAnswersView> found = new ArrayList<AskAnswersView>();
		collect(host.top().getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, List<AskAnswersView> found) {
		if (view instanceof AskAnswersView) {
			found.add((AskAnswersView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The questions (or answers) a list shows, top to bottom. */
	private static List<String> contents(ListView list) {
		// Only question and answer models are read; any other item the list holds yields nothing.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.zx.vlearning.activitys.asks.models.AskAnswerModel) {
				out.add(((com.zx.vlearning.activitys.asks.models.AskAnswerModel) item).getContent());
			} else if (item instanceof com.zx.vlearning.activitys.asks.models.AnswerModel) {
				out.add(((com.zx.vlearning.activitys.asks.models.AnswerModel) item).getContent());
			}
		}
		return out;
	}
}
