package com.zx.vlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import com.zx.vlearning.activitys.knowledgebank.AddTestActivity;
import com.zx.vlearning.activitys.knowledgebank.KBMyTestActivity;

/** Knowledge-bank study jobs: sign-up, recommendations, study lists, alarms and reminders, notes, tests, feedback, statistics. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	private final AppHost host = new AppHost();
	private final Store store = AppHost.server().store();

	@Test
	public void publishAndDeleteMyTest() throws Exception {
		AppHost.member("13900000001", "secret1");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.tab(2);
		tabClick(R.id.btn_tab_me);
		host.clickText("测评");
		host.waitFor(KBMyTestActivity.class, 5000);
		host.click(R.id.btnRight);
		writeTest("加法测评", new String[] { "1+1=?", "1", "2", "3", "4" }, 2);
		host.waitFor(KBMyTestActivity.class, 5000);
		assertTrue(host.shows("加法测评"));
		assertEquals("1", store.find("exam", "title", "加法测评").getJSONArray("questions").getJSONObject(0)
				.getJSONArray("options").getJSONObject(1).getString("correct"));
		ListView list = (ListView) host.top().findViewById(R.id.list_view);
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(0, store.count("exam"));
		assertFalse(host.shows("加法测评"));
	}

	/** Clicks a view of the tab activity MainActivityGroup shows (its window is a root namespace of its own) and follows the app. */
	private void tabClick(int id) {
		((android.app.ActivityGroup) host.top()).getLocalActivityManager().getCurrentActivity().findViewById(id).performClick();
		host.settle();
	}

	/** On AddTestActivity: types the title and one question block per array (question, answers A-D), checks the right answer (1-4) of each, submits. */
	private void writeTest(String title, String[] question, int right) {
		AddTestActivity add = host.waitFor(AddTestActivity.class, 5000);
		host.type(R.id.et_title, title);
		LinearLayout block = (LinearLayout) ((LinearLayout) add.findViewById(R.id.ll_test)).getChildAt(0);
		for (int j = 0; j < 5; j++) {
			LinearLayout row = (LinearLayout) block.getChildAt(j * 2 + 1);
			((EditText) row.getChildAt(1)).setText(question[j]);
			if (j == right) {
				((CheckBox) row.getChildAt(2)).setChecked(true);
			}
		}
		host.click(R.id.btnRight);
	}
}
