package com.zx.vlearning;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zx.vlearning.activitys.asks.AskAnswersView;
import com.zx.vlearning.activitys.asks.models.AskAnswerModel;

@RunWith(RobolectricTestRunner.class)
public class AsksTest {

	private final AppHost host = new AppHost();

	@Test
	public void browseNewAndHotQuestionsPagedAndSearch() throws Exception {
		AppHost.Peer admin = new AppHost.Peer("admin", "admin123");
		AppHost.Peer other = AppHost.member("13900000002", "secret1");
		String first = ask(admin, "怎样背单词", 10, "");
		for (int i = 2; i <= 11; i++) {
			ask(admin, "问题" + i, 10, "");
		}
		answer(other, first, "多读多写");
		AppHost.member("13900000001", "secret1");
		host.enterCircle("13900000001", "secret1", "童学圈");
		host.tab(1);
		assertEquals(10, contents(pages().get(0)).size());
		assertEquals("问题11", contents(pages().get(0)).get(0));
		more(pages().get(0));
		assertEquals(11, contents(pages().get(0)).size());
		assertEquals("怎样背单词", contents(pages().get(0)).get(10));
		host.clickText("最热");
		assertEquals("怎样背单词", contents(pages().get(1)).get(0));
		host.clickText("最新");
		search("单词");
		assertEquals(Arrays.asList("怎样背单词"), contents(pages().get(0)));
	}

	/** Asks a question in the circle 童学圈 as the peer does through the ask endpoint; gives its id. */
	static String ask(AppHost.Peer peer, String content, int point, String atIds) throws Exception {
		return peer.post("/problem/problemService.jws?ask", "studyCircle=1&imgCount=0&content=" + enc(content) + "&point="
				+ point + "&userIdStr=" + atIds).getJSONObject("obj").getString("id");
	}

	static JSONObject answer(AppHost.Peer peer, String problemId, String content) throws Exception {
		return peer.post("/problem/problemService.jws?reply", "studyCircle=1&id=" + problemId + "&content=" + enc(content));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Types a keyword into the asks tab's search box and presses enter. */
	private void search(String keyword) {
		EditText box = (EditText) asksTab().findViewById(R.id.et_search);
		box.setText(keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.settle();
	}

	/** Taps the "更多" footer at the end of a list, as a user who has read to the end does. */
	private void more(ListView list) {
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		host.settle();
	}

	/** The asks tab's activity inside MainActivityGroup (its views sit in a nested window). */
	private Activity asksTab() {
		return ((ActivityGroup) host.top()).getLocalActivityManager().getCurrentActivity();
	}

	/** The question lists of the asks tab in page order (最新, 最热). */
	private List<AskAnswersView> pages() {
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

	/** The questions a list shows, top to bottom. */
	private static List<String> contents(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof AskAnswerModel) {
				out.add(((AskAnswerModel) item).getContent());
			}
		}
		return out;
	}
}
