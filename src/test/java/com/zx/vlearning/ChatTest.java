package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zx.vlearning.activitys.community.group.AddMemberActivity;
import com.zx.vlearning.activitys.community.group.CreatChatRoomActivity;
import com.zx.vlearning.activitys.community.group.CreatChatSuccessActivity;
import com.zx.vlearning.activitys.community.group.InviteFriendActivity;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.community.model.GroupMembersModel;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private final AppHost host = new AppHost();

	@Test
	public void ownerCreatesAGroupInvitesAFollowAndRenamesIt() throws Exception {
		AppHost.Peer friend = AppHost.member("13900000002", "secret1");
		AppHost.member("13900000001", "secret1").post("/sns/snsService.jws?follow&&userId=" + friend.id
				+ "&studyCircle=1&action=1", "");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.clickText("群聊");
		host.click(R.id.btnRight);
		host.waitFor(CreatChatRoomActivity.class, 5000);
		host.type(R.id.et_create_chat_room_name, "读书会");
		host.type(R.id.et_create_chat_room_rule, "每周一本");
		host.click(R.id.btnRight);
		host.waitFor(CreatChatSuccessActivity.class, 5000);
		host.clickText("邀请好友");
		host.waitFor(InviteFriendActivity.class, 5000);
		host.clickText("13900000002");
		host.click(R.id.ibtnLeft);
		assertTrue(host.waitFor(CreatChatSuccessActivity.class, 5000) != null && host.shows("13900000002"));
		host.click(R.id.ibtnLeft);
		assertTrue(host.shows("读书会"));

		host.clickText("读书会");
		host.waitFor(MessageDetailsActivity.class, 5000);
		popup(R.id.tv_message_pop_add);
		host.waitFor(AddMemberActivity.class, 5000);
		assertEquals("[13900000001, 13900000002]", names(R.id.listview).toString());
		host.click(R.id.ibtnLeft);
		popup(R.id.tv_message_pop_edit);
		host.waitFor(CreatChatRoomActivity.class, 5000);
		host.type(R.id.et_create_chat_room_name, "读书会二组");
		host.click(R.id.btnRight);
		host.waitFor(MessageDetailsActivity.class, 5000);
		assertEquals("读书会二组", ((TextView) host.view(R.id.tvTopTitle)).getText().toString());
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
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		host.settle();
	}

	/** The user names a member list shows, in order. */
	private List<String> names(int listId) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((ListView) host.view(listId)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof GroupMembersModel) {
				names.add(((GroupMembersModel) adapter.getItem(i)).getUserName());
			}
		}
		return names;
	}
}
