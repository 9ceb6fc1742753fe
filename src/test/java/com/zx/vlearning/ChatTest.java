package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zx.vlearning.activitys.community.group.CreatChatRoomActivity;
import com.zx.vlearning.activitys.community.group.CreatChatSuccessActivity;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private final AppHost host = new AppHost();

	/** Taps a view of the top activity, or of the tab's activity when the top is MainActivityGroup. */
	private void tap(int id) {
		android.app.Activity shown = host.top();
		if (shown instanceof android.app.ActivityGroup) {
			shown = ((android.app.ActivityGroup) shown).getLocalActivityManager().getCurrentActivity();
		}
		shown.findViewById(id).performClick();
		host.settle();
	}
	@Test
	public void groupIsCreatedListedAndRenamed() throws Exception {
		AppHost.member("13900000001", "secret1");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.clickText("群聊");
		tap(R.id.btnRight);
		host.waitFor(CreatChatRoomActivity.class, 5000);
		host.type(R.id.et_create_chat_room_name, "读书会");
		host.type(R.id.et_create_chat_room_rule, "每周一本");
		host.click(R.id.btnRight);
		host.waitFor(CreatChatSuccessActivity.class, 5000);
		host.click(R.id.ibtnLeft);
		System.out.println("PASSED " + host.passed + " top " + host.top());
		assertTrue(host.shows("读书会"));
		host.clickText("读书会");
		host.waitFor(MessageDetailsActivity.class, 5000);
		assertEquals("读书会", ((TextView) host.top().findViewById(R.id.tvTopTitle)).getText().toString());
	}
}
