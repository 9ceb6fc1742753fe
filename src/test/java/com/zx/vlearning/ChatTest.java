/*
 * Robolectric tests of group chats and private chats, driven through the app's screens after
 * seeding the server with posts made by AppHost.Peer objects. Each test logs in with
 * host.enterCircle, walks to a chat screen, types and taps, and then checks the server store or
 * what another peer reads back from the message endpoints. Helpers find list rows by their shown
 * text (inRow, row, find), read the chat's messages from its adapter (messages), fake camera
 * results (camera) and pull lists to load older items (pullDown). The nested MediaScan provider
 * stands in for the media store the camera path queries, and is registered in the test before the
 * camera button is used.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.utils.FileUtils;
import com.zx.vlearning.activitys.community.group.AddMemberActivity;
import com.zx.vlearning.activitys.community.group.CreatChatRoomActivity;
import com.zx.vlearning.activitys.community.group.CreatChatSuccessActivity;
import com.zx.vlearning.activitys.community.group.InviteFriendActivity;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.community.group.MessageWebActivity;
import com.zx.vlearning.activitys.community.model.GroupMembersModel;
import com.zx.vlearning.activitys.community.model.MessageDetailModel;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.user.PrivateChatActivity;
import com.zx.vlearning.activitys.user.model.PrivateChatListModel;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * A new host per test instance; every helper drives the screen currently on top of it.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void ownerCreatesAGroupInvitesAFollowAndRenamesIt() throws Exception {
		AppHost.Peer friend = AppHost.member("13900000002", "secret1");
		AppHost.member("13900000001", "secret1").post("/sns/snsService.jws?follow&&userId=" + friend.id
				+ "&studyCircle=1&action=1", "");
		for (int i = 1; i <= 10; i++) {
			friend.post("/friendGroup/friendGroupService.jws?group", "id=&memberIds=&studyCircle=1&groupRule=r&groupName=" + enc("小组" + i));
		}
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.clickText("群聊");
		assertTrue(host.shows("小组10"));
		// The group list is the second page of the chat view pager.
		ListView groups = (ListView) ((ViewGroup) host.view(R.id.view_pager)).getChildAt(1);
		// Row 10 is past the ten listed groups (rows 0..9), so selecting it brings the "更多" footer
		// on screen.
		groups.setSelection(10);
		host.settle();
		assertTrue(host.shows("更多"));
		groups.setSelection(0);
		host.click(R.id.btnRight);
		host.waitFor(CreatChatRoomActivity.class, 5000);
		host.type(R.id.et_create_chat_room_name, "读书会");
		host.type(R.id.et_create_chat_room_rule, "每周一本");
		host.click(R.id.btnRight);
		host.waitFor(CreatChatSuccessActivity.class, 5000);
		host.clickText("邀请好友");
		host.waitFor(InviteFriendActivity.class, 5000);
		// Inviting the followed member and going back must show them on the success screen.
		host.clickText("13900000002");
		host.click(R.id.ibtnLeft);
		assertTrue(host.waitFor(CreatChatSuccessActivity.class, 5000) != null && host.shows("13900000002"));
		host.click(R.id.ibtnLeft);
		assertTrue(host.shows("读书会"));

		host.clickText("读书会");
		host.waitFor(MessageDetailsActivity.class, 5000);
		// The chat menu's add entry lists both members in order.
		popup(R.id.tv_message_pop_add);
		host.waitFor(AddMemberActivity.class, 5000);
		assertEquals("[13900000001, 13900000002]", names(R.id.listview).toString());
		host.click(R.id.ibtnLeft);
		// The edit entry reopens the create screen; saving the new name must update the chat
		// title.
		popup(R.id.tv_message_pop_edit);
		host.waitFor(CreatChatRoomActivity.class, 5000);
		host.type(R.id.et_create_chat_room_name, "读书会二组");
		host.click(R.id.btnRight);
		host.waitFor(MessageDetailsActivity.class, 5000);
		assertEquals("读书会二组", ((TextView) host.view(R.id.tvTopTitle)).getText().toString());
		host.type(R.id.et_content, "大家好");
		host.click(R.id.btn_send);
		// The friend reads the group's messages (targetType 2, the group id) and must get back the
		// text just sent.
		String group = AppHost.server().store().find("friendGroup", "groupName", "读书会二组").getString("id");
		assertEquals("大家好", friend.post("/message/messageService.jws?list&&page_size=20&next=1&msgId=&page_no=1&targetType=2&targetId="
				+ group, "").getJSONObject("obj").getJSONArray("list").getJSONObject(0).getString("content"));
	}

	@Test
	public void privateChatCarriesFacesPhotosAndLinksAndPagesBackwards() throws Exception {
		AppHost.Peer friend = AppHost.member("13900000002", "secret1");
		AppHost.Peer me = AppHost.member("13900000001", "secret1");
		String post = friend.post("/sns/snsService.jws?add", "studyCircle=1&content=" + enc("周末一起读书")).getString("obj");
		for (int i = 1; i <= 21; i++) {
			send(friend, me.id, "第" + i + "条");
		}
		host.enterCircle("13900000001", "secret1", "童学圈");
		// Tapping the author icon of the friend's post opens their page, whose chat button opens
		// the private chat.
		inRow("周末一起读书", R.id.iv_item_square_view_icon).performClick();
		host.waitFor(OthersIndexActivity.class, 5000);
		host.click(R.id.btn_other_index_user_chat);
		MessageDetailsActivity chat = host.waitFor(MessageDetailsActivity.class, 5000);
		assertEquals("第2条", messages().get(0));

		host.type(R.id.et_content, "你好");
		host.click(R.id.ibtn_exp);
		// The face cell tagged 0 adds a bracketed marker, so the stored content must hold both the
		// typed text and a "[...]" part.
		host.view(R.id.face_view).findViewWithTag(Integer.valueOf(0)).performClick();
		host.click(R.id.btn_send);
		JSONObject sent = AppHost.server().store().find("message", "userId", me.id);
		assertTrue(sent.getString("content").matches(".*你好.*") && sent.getString("content").matches(".*\\[.+\\].*"));

		// MediaScan is registered under the media store authority before the camera is started.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		host.click(R.id.ibtn_add);
		host.click(R.id.ibtn_camera);
		// A cancelled capture sends nothing: me still has only the one text message.
		camera(chat, Activity.RESULT_CANCELED);
		assertEquals(1, AppHost.server().store().count("message", "userId", me.id));
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The picture is written to the app image path as "pic.png" before an OK result is
		// delivered; the resulting message has msgType 2 and a mediaFile under "/upload/".
		picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(FileUtils.getAppImageFilePath(chat) + "pic.png"));
		host.click(R.id.ibtn_camera);
		camera(chat, Activity.RESULT_OK);
		assertTrue(AppHost.server().store().find("message", "userId", me.id, "msgType", "2").getString("mediaFile").startsWith("/upload/"));

		// A link to the friend's post, as a share sends it.
		String link = "http://www.service.example/shareDetail?type=5&entityId=" + post; // a shared post, as SharetoChatActivity sends it
		send(friend, me.id, link);
		// The friend's message only arrives through the chat's poll, so the test waits; the list
		// is then scrolled to its end so the link row is on screen.
		waitForMessage(link);
		((ListView) host.view(R.id.list_view)).setSelection(messages().size());
		host.settle();
		host.clickText(link);
		// The web screen gets the link as its "url" extra, and the page it loads must contain the
		// post's text.
		assertEquals(link, host.waitFor(MessageWebActivity.class, 5000).getIntent().getStringExtra("url"));
		java.io.InputStream page = new java.net.URL(shadowOf((android.webkit.WebView) host.top().findViewById(R.id.wv_agreement))
				.getLastLoadedUrl()).openStream();
		assertTrue(new java.util.Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("周末一起读书"));
		page.close();
		host.click(R.id.ibtnLeft);

		// Pulling at the top loads the older page, bringing "第1条" to the head; a message that
		// arrives later must not move it.
		pullDown((RefreshListView) host.view(R.id.list_view));
		assertEquals("第1条", messages().get(0));
		send(friend, me.id, "还在吗");
		waitForMessage("还在吗");
		assertEquals("第1条", messages().get(0));

		((ListView) host.view(R.id.list_view)).setSelection(messages().size());
		host.settle();
		// The avatar in a received row opens the sender's page with their userId.
		inRow("还在吗", R.id.iv_item_msg_txt_receive_userhead).performClick();
		assertEquals(friend.id, host.waitFor(OthersIndexActivity.class, 5000).getIntent().getStringExtra("userId"));
	}

	@Test
	public void myPrivateMessagesListTheLatestFromEachPersonAndOpenTheChat() throws Exception {
		AppHost.Peer friend = AppHost.member("13900000002", "secret1");
		AppHost.Peer other = AppHost.member("13900000003", "secret1");
		AppHost.Peer me = AppHost.member("13900000001", "secret1");
		for (int i = 0; i < 12; i++) {
			send(AppHost.member("139000001" + (10 + i), "secret1"), me.id, "你好" + i);
		}
		send(friend, me.id, "在吗");
		send(friend, me.id, "明天见");
		send(other, me.id, "收到");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.tab(4);
		host.clickText("我的私信");
		host.waitFor(PrivateChatActivity.class, 5000);
		// The next page is loaded so all fourteen rows are present, one per distinct user.
		host.more((ListView) host.view(R.id.list_view));
		ListAdapter rows = ((ListView) host.view(R.id.list_view)).getAdapter();
		List<String> people = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof PrivateChatListModel) {
				people.add(((PrivateChatListModel) rows.getItem(i)).getUserId());
			}
		}
		assertEquals(14, people.size());
		assertEquals(14, new java.util.HashSet<String>(people).size());
		// Each person's row shows only their latest message, so "明天见" shows and "在吗" does not.
		assertTrue(host.shows("明天见") && host.shows("收到") && !host.shows("在吗"));
		inRow("明天见", R.id.btn_privatechat_reply).performClick();
		host.waitFor(MessageDetailsActivity.class, 5000);
		assertEquals("13900000002", ((TextView) host.view(R.id.tvTopTitle)).getText().toString());
		// Replying opens the chat titled with the friend's mobile, holding both messages oldest
		// first.
		assertEquals("[在吗, 明天见]", messages().toString());
	}

	@Test
	public void anEmptyMessageCannotBeSent() throws Exception {
		AppHost.Peer friend = AppHost.member("13900000002", "secret1");
		AppHost.Peer me = AppHost.member("13900000001", "secret1");
		send(friend, me.id, "在吗");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.tab(4);
		host.clickText("我的私信");
		inRow("在吗", R.id.btn_privatechat_reply).performClick();
		host.waitFor(MessageDetailsActivity.class, 5000);
		// Whitespace-only text must leave the send button disabled and send nothing.
		host.type(R.id.et_content, "   ");
		assertFalse(host.view(R.id.btn_send).isEnabled());
		assertEquals(0, AppHost.server().store().count("message", "userId", me.id));
	}

	@Test
	public void anEmptyGroupNameIsRefusedAndNothingIsSent() throws Exception {
		AppHost.member("13900000001", "secret1");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.clickText("群聊");
		host.click(R.id.btnRight);
		host.waitFor(CreatChatRoomActivity.class, 5000);
		host.type(R.id.et_create_chat_room_rule, "每周一本");
		host.click(R.id.btnRight);
		assertEquals("群名称不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, AppHost.server().store().count("friendGroup"));
	}

	/** Opens the chat's menu (the title's right button) and taps one of its entries. */
	private void popup(int id) {
		host.click(R.id.btnRight);
		// The menu's entries live in the latest popup window shown by the application.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		host.settle();
	}

	/** The user names a member list shows, in order. */
	private List<String> names(int listId) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((ListView) host.view(listId)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only member models are read; any other item is skipped.
			if (adapter.getItem(i) instanceof GroupMembersModel) {
				names.add(((GroupMembersModel) adapter.getItem(i)).getUserName());
			}
		}
		return names;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The other user sends a private text message through the chat's endpoint. */
	private static void send(AppHost.Peer from, String toUserId, String text) throws Exception {
		// msgType 1 is a text message, and targetType 1 addresses a single user by id.
		from.post("/message/messageService.jws?send", "msgType=1&mediaFile=&studyCircle=1&targetType=1&targetId="
				+ toUserId + "&content=" + enc(text));
	}

	/** The contents of the messages the chat lists, oldest first. */
	private List<String> messages() {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = ((ListView) host.view(R.id.list_view)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only message models are read; any other item is skipped.
			if (adapter.getItem(i) instanceof MessageDetailModel) {
				texts.add(((MessageDetailModel) adapter.getItem(i)).getContent());
			}
		}
		return texts;
	}

	/** Lets the chat's 5-second poll run until the message shows. */
	private void waitForMessage(String text) {
		// Settles repeatedly for up to 12 seconds of wall time, enough for more than two of the
		// chat's 5-second polls, then asserts the message arrived.
		long end = System.currentTimeMillis() + 12000;
		while (!messages().contains(text) && System.currentTimeMillis() < end) {
			host.settle();
		}
		assertTrue(messages().contains(text));
	}

	/** The camera hands back its answer (the picture, when taken, is in the file the chat named). */
	private void camera(Activity chat, int resultCode) {
		// The result answers an ACTION_IMAGE_CAPTURE intent with no data; the picture, when taken,
		// is read from the file the chat named.
		shadowOf(chat).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), resultCode, null);
		host.settle();
	}

	/** Scrolls the list to its top and drags it down, as a user pulls to load more. */
	private void pullDown(RefreshListView list) {
		// Scrolls up half a list height at a time, at most 100 times, until the first row is at
		// position 0 with its top not above the list.
		for (int i = 0; i < 100 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		host.settle();
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to 600 in 10 ms steps, then release at 600.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
		host.settle();
	}

	/** The view with the id in the shown list row that holds the text. */
	private View inRow(String text, int id) {
		// Searches the whole window of the top screen and fails with the text if no shown row
		// holds it.
		View row = row(host.top().getWindow().getDecorView(), text);
		assertTrue("no row with " + text, row != null);
		return row.findViewById(id);
	}

	private static View row(View v, String text) {
		// A row is a direct child of a ListView that is shown and holds a shown TextView with
		// exactly this text.
		if (v.getParent() instanceof ListView && v.isShown() && find(v, text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = row(((ViewGroup) v).getChildAt(i), text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	private static boolean find(View v, String text) {
		// Matches only shown TextViews whose whole text equals the given text.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The phone's media store as far as starting the camera needs it: it answers the scan of the picture's file. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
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
	}
}
