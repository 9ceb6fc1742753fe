/*
 * Robolectric UI tests of the alumni book, driven through AppHost: each test logs in as the seeded
 * master, opens the book from the circle home, and clicks through the screens a user would. The
 * results are checked both on screen (text, toasts, the intents that were started) and in the
 * backend replacement's store. Helpers find views by id or by exact text in the top activity's
 * window, so the tests depend on layout ids and on the exact strings the app shows.
 */
package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.activitys.MainActivityGroup;
import com.zx.vlearning.activitys.alumnibook.AlumniBookAllListActivity;
import com.zx.vlearning.activitys.alumnibook.AlumniBookGrouplistActivity;
import com.zx.vlearning.activitys.alumnibook.AlumniBookMainActivity;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCAddMemberActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCInviteMemberActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCSearchMemberResultActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCSelectLabelActivity;

/**
 * Robolectric runs the Android framework on the JVM, so activities, dialogs and toasts can be
 * inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AlumniBookTest {

	/**
	 * JUnit builds a new test instance for each test, so each test gets a new AppHost. Its
	 * constructor resets the backend store and destroys the previous test's activities, which
	 * keeps the tests independent.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void homeShowsCirclesUnitsAndTagsAndTheMasterAddsThem() throws Exception {
		// This member joins the seeded circle before the master logs in, so the master and this
		// member account for the count of 2 checked below.
		AppHost.member("13922220001", "secret1");
		openBookAsMaster();
		assertEquals("2", text(R.id.textV_allList_count));
		// Group 0 takes an organisation unit and group 1 a discussion unit; the store checks below
		// show how each is saved.
		addUnit(0, "一班");
		addUnit(1, "读书会");
		assertTrue(host.shows("一班") && host.shows("读书会"));
		JSONObject discussion = AppHost.server().store().find("unit", "name", "读书会");
		// A discussion unit is stored with type "2" and is linked through its group field to a
		// friendGroup record of the same name.
		assertEquals("2", discussion.optString("type"));
		assertEquals("读书会", AppHost.server().store().get("friendGroup", discussion.optString("group")).optString("groupName"));
		// This dialog has a name field and a second field whose text is saved as the unit's memo,
		// with type "3".
		host.click(R.id.imageV_addView);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_nameText)).setText("好友");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_phoneText)).setText("老同学");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		host.settle();
		assertTrue(host.shows("好友"));
		assertEquals("老同学", AppHost.server().store().find("unit", "name", "好友", "type", "3").optString("memo"));
		// Index 1 counts only the shown icons, in layout order; the assertion below shows it opens
		// the chat of the discussion's group.
		views(R.id.moveToDiscuss_ImageV).get(1).performClick();
		host.waitFor(MessageDetailsActivity.class, 5000);
		assertEquals(discussion.optString("group"), host.top().getIntent().getStringExtra("targetId"));
		// Finishing the chat is handled by the host, which removes it and resumes the book
		// underneath.
		host.top().finish();
		host.waitFor(AlumniBookMainActivity.class, 5000);
		host.click(R.id.moveToCircle_ImageV);
		// The circle screen gets a longer wait, as it is the heaviest screen to load.
		host.waitFor(MainActivityGroup.class, 10000);
	}

	@Test
	public void emptyOrRepeatedNamesAreRefused() throws Exception {
		openBookAsMaster();
		// An empty name is refused with a toast and never reaches the store.
		addUnit(0, "");
		assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
		addUnit(0, "一班");
		addUnit(0, "一班");
		assertEquals("名称已存在！", ShadowToast.getTextOfLatestToast());
		// The count proves that the second "一班" was refused rather than saved twice.
		assertEquals(1, AppHost.server().store().count("unit", "name", "一班"));
		host.clickText("一班");
		host.waitFor(AlumniBookGrouplistActivity.class, 5000);
		host.click(R.id.btnInvite);
		host.waitFor(SCInviteMemberActivity.class, 5000);
		host.type(R.id.et_sc_invite_member_name, "李四");
		// With a five-digit mobile number the invite stays on its screen, and no user is created.
		host.type(R.id.et_sc_invite_member_phone, "12345");
		host.click(R.id.btn_sc_invite_member_search);
		assertTrue(host.top() instanceof SCInviteMemberActivity);
		assertEquals(null, AppHost.server().store().find("user", "fullName", "李四"));
	}

	@Test
	public void memberListsChatOrRemindBySms() throws Exception {
		AppHost.Peer member = AppHost.member("13922220002", "secret1");
		openBookAsMaster();
		addUnit(0, "一班");
		// 张三 is only invited here, never registered, which shapes what his row's icon does below.
		inviteIntoUnit("一班", "张三", "13922229999");
		host.top().finish();
		host.waitFor(AlumniBookMainActivity.class, 5000);
		host.click(R.id.contactlist_Relayout);
		host.waitFor(AlumniBookAllListActivity.class, 5000);
		// The full list shows the master, then the invitee, then the registered member listed
		// under his mobile number.
		assertEquals("[系统管理员, 张三, 13922220002]", names().toString());
		host.top().finish();
		host.waitFor(AlumniBookMainActivity.class, 5000);
		host.clickText("一班");
		host.waitFor(AlumniBookGrouplistActivity.class, 5000);
		// For the invited-only 张三 the icon asks whether to send an SMS; the positive button
		// confirms, and the toast reports success.
		rightIcon("张三").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
		host.top().finish();
		host.waitFor(AlumniBookMainActivity.class, 5000);
		// A ten-digit prefix is enough: the search matches the member whose mobile number starts
		// with it.
		host.type(R.id.editText_search_content, "1392222000");
		host.click(R.id.imageB_search_execute);
		host.waitFor(AlumniBookGrouplistActivity.class, 5000);
		// The registered member's icon opens a chat instead, addressed to his user id.
		rightIcon("13922220002").performClick();
		host.waitFor(MessageDetailsActivity.class, 5000);
		assertEquals(member.id, host.top().getIntent().getStringExtra("targetId"));
	}

	@Test
	public void studentContactsAreFoundAddedAndInvited() throws Exception {
		AppHost.Peer member = AppHost.member("13922220003", "secret1");
		// outsider is registered but is not in the circle, so only the search by mobile number can
		// find him.
		String outsider = AppHost.register("13922220004", "secret1");
		openBookAsMaster();
		addUnit(0, "一班");
		host.clickText("一班");
		host.waitFor(AlumniBookGrouplistActivity.class, 5000);
		host.click(R.id.btnAdd);
		host.waitFor(SCAddMemberActivity.class, 5000);
		host.type(R.id.et_sc_add_member_phone, "13922220004"); // by phone number alone
		host.click(R.id.btn_sc_add_member_search);
		host.waitFor(SCSearchMemberResultActivity.class, 5000);
		host.clickText("13922220004");
		host.click(R.id.btnAdd);
		host.waitFor(SCAddMemberActivity.class, 5000);
		// The phone field is cleared so the next search goes by the chosen circle alone and finds
		// its members.
		host.type(R.id.et_sc_add_member_phone, "");
		host.click(R.id.rl_sc_add_member_cirlce);
		host.waitFor(SCSelectLabelActivity.class, 5000);
		host.clickText("童学圈");
		host.click(R.id.btn_select_label_save);
		host.waitFor(SCAddMemberActivity.class, 5000);
		host.click(R.id.btn_sc_add_member_search);
		host.waitFor(SCSearchMemberResultActivity.class, 5000);
		host.clickText("13922220003");
		host.click(R.id.btnAdd);
		// The expected toast contains a tab character and must match exactly.
		assertEquals("添加成功\t！", ShadowToast.getTextOfLatestToast());
		JSONObject unit = AppHost.server().store().find("unit", "name", "一班");
		// Both additions must appear as unitUser rows linking the unit id to each user id.
		assertTrue(AppHost.server().store().find("unitUser", "unitId", unit.optString("id"), "userId", member.id) != null);
		assertTrue(AppHost.server().store().find("unitUser", "unitId", unit.optString("id"), "userId", outsider) != null);

		// Backing out and reopening the unit reloads its member list from the server.
		host.waitFor(SCAddMemberActivity.class, 5000).finish();
		host.waitFor(AlumniBookGrouplistActivity.class, 5000).finish();
		host.waitFor(AlumniBookMainActivity.class, 5000);
		host.clickText("一班");
		host.waitFor(AlumniBookGrouplistActivity.class, 5000);
		assertTrue(names().contains("13922220003"));
	}

	/** Logs in as the seeded circle master and opens the alumni book from the circle home. */
	private void openBookAsMaster() {
		host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		host.type(R.id.et_login_phone, "13800000000");
		host.type(R.id.et_login_password, "admin123");
		host.click(R.id.btn_login_submit);
		host.waitFor(StudyCircleHomeActivity.class, 10000);
		// The header button of the circle home leads to the alumni book.
		host.click(R.id.btn_study_home_header_sc);
		host.waitFor(AlumniBookMainActivity.class, 5000);
	}

	/** The add icon of the circle's organisation (0) or discussion (1) groups, then the name in its dialog. */
	private void addUnit(int group, String name) {
		// views keeps only shown icons, in layout order, so group selects the nth add icon on the
		// screen.
		views(R.id.addgroupchild_imageView).get(group).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_custom_dialog)).setText(name);
		dialog.findViewById(R.id.btn_custom_dialog_positive).performClick();
		// settle waits for the save request and the list refresh before the caller asserts.
		host.settle();
	}

	/** Opens the unit's list and invites a new member into it by name and mobile. */
	private void inviteIntoUnit(String unit, String name, String mobile) {
		host.clickText(unit);
		host.waitFor(AlumniBookGrouplistActivity.class, 5000);
		host.click(R.id.btnInvite);
		host.waitFor(SCInviteMemberActivity.class, 5000);
		host.type(R.id.et_sc_invite_member_name, name);
		host.type(R.id.et_sc_invite_member_phone, mobile);
		host.click(R.id.btn_sc_invite_member_search);
		// The toast can be checked right away because click has already waited for the app to go
		// quiet.
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		host.waitFor(AlumniBookGrouplistActivity.class, 5000);
	}

	/** The names in the member list, in the order it shows them. */
	private List<String> names() {
		android.widget.ListAdapter adapter = ((android.widget.ListView) host.view(R.id.contacts_list_view)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only Contact items count; adapter items of any other type are skipped.
			if (adapter.getItem(i) instanceof com.zx.vlearning.activitys.alumnibook.model.Contact) {
				names.add(((com.zx.vlearning.activitys.alumnibook.model.Contact) adapter.getItem(i)).getName());
			}
		}
		return names;
	}

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The right icon (chat or SMS) of the member row that shows the name. */
	private View rightIcon(String name) {
		for (View icon : views(R.id.contact_right_imageView)) {
			View row = icon;
			// Climbs from the icon until its parent is the list, which makes row the whole list
			// item.
			while (!(row.getParent() instanceof android.widget.AdapterView)) {
				row = (View) row.getParent();
			}
			List<View> names = new ArrayList<View>();
			// An id of -1 with a non-null text switches collect to exact-text matching inside this
			// row.
			collect(row, -1, names, name);
			if (!names.isEmpty()) {
				return icon;
			}
		}
		// No row shows the name, so the test fails with an AssertionError.
		throw new AssertionError("no member row " + name);
	}

	private List<View> views(int id) {
		List<View> found = new ArrayList<View>();
		// This searches only the top activity's window, so it does not reach views inside a child
		// activity of an ActivityGroup.
		collect(host.top().getWindow().getDecorView(), id, found, null);
		return found;
	}

	private static void collect(View view, int id, List<View> found, String text) {
		// With text null, views match by id and must be shown; otherwise any TextView with exactly
		// that text matches, shown or not.
		if (text == null ? view.getId() == id && view.isShown()
				: view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add(view);
		}
		// The search is depth-first over the children, which keeps the found views in layout
		// order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, found, text);
		}
	}
}
