package com.zx.vlearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.activitys.MainActivityGroup;
import com.zx.vlearning.activitys.studycirlce.StudyCircleHomeActivity;
import com.zx.vlearning.components.TabBar;

/**
 * Plays the Android host for the tests and the start example: runs the backend replacement (a fresh store for
 * each host), builds each activity the app starts, stops and destroys what it finishes, hands back results of
 * startActivityForResult, and lets the main looper and the app's background work run for a bounded time.
 */
public class AppHost {

	private static BackendServer server;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> startIntents = new ArrayList<Intent>();
	private final List<Intent> forResult = new ArrayList<Intent>();
	private final List<Activity> askedBy = new ArrayList<Activity>();
	private final java.util.Map<Intent, Object[]> fromChild = new java.util.HashMap<Intent, Object[]>();
	/** Simple names of the activities the app went through, in order. */
	public final List<String> passed = new ArrayList<String>();

	/** The host of the test before: its activities are destroyed so that their timers stop polling. */
	private static AppHost last;

	public AppHost() {
		if (last != null) {
			last.destroyAll();
		}
		last = this;
		if (server == null) {
			server = BackendServer.start(0);
		}
		server.reset();
		System.setProperty("vlearning.server", server.url());
	}

	public static BackendServer server() {
		return server;
	}

	/** Starts the manifest's launcher, as Android does when the user taps the app's icon. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		open(intent);
		return settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Follows the app until the top activity is of the given class (at most timeoutMs), then lets it settle. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end && !type.isInstance(top())) {
			step();
			pause(20);
		}
		if (!type.isInstance(top())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but the app shows " + passed);
		}
		settle();
		return (T) top();
	}

	/** Follows the app until nothing new has happened for half a second (at most ten seconds). */
	public Activity settle() {
		long end = System.currentTimeMillis() + 10000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
			if (step() || busy()) {
				quietSince = System.currentTimeMillis();
			}
			pause(20);
		}
		return top();
	}

	/** Clicks a view of the top activity (or of the child activity an ActivityGroup shows, see view) and follows the app. */
	public Activity click(int id) {
		View view = view(id);
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + top());
		}
		view.performClick();
		return settle();
	}

	/** Taps the "更多" footer at the end of a list, as a user who has read to the end does, and follows the app. */
	public Activity more(android.widget.ListView list) {
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		return settle();
	}

	/** Swipes a pager to its last page, as a user leafing through it does, and follows the app. */
	public Activity swipeToLastPage(View pager) {
		ViewPager viewPager = (ViewPager) pager;
		viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
		return settle();
	}

	/**
	 * Clicks the view of the top activity that shows the given text (as a user reads it), or the row or cell holding
	 * it that takes the click, and follows the app. Where the text shows more than once, a clickable one goes first.
	 */
	public Activity clickText(String text) {
		List<View> found = new ArrayList<View>();
		findText(top().getWindow().getDecorView(), text, found);
		if (found.isEmpty()) {
			throw new AssertionError("no \"" + text + "\" on " + top());
		}
		for (View view : found) {
			View target = view;
			while (!target.hasOnClickListeners() && target.getParent() instanceof View
					&& !(target.getParent() instanceof android.widget.AdapterView)) {
				target = (View) target.getParent();
			}
			if (target.hasOnClickListeners()) {
				target.performClick();
				return settle();
			}
			if (target.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				return settle();
			}
		}
		found.get(0).performClick();
		return settle();
	}

	/** Whether the top activity's window shows the text somewhere. */
	public boolean shows(String text) {
		List<View> found = new ArrayList<View>();
		findText(top().getWindow().getDecorView(), text, found);
		return !found.isEmpty();
	}

	/** Types into an EditText of the top activity. */
	public void type(int id, String text) {
		((android.widget.EditText) view(id)).setText(text);
	}

	/**
	 * The view with the id on the top activity or, where that is an ActivityGroup (MainActivityGroup), on the child
	 * activity it shows: findViewById does not look into a child activity's window.
	 */
	public View view(int id) {
		Activity activity = top();
		while (activity instanceof android.app.ActivityGroup
				&& ((android.app.ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			View view = ((android.app.ActivityGroup) activity).getLocalActivityManager().getCurrentActivity().findViewById(id);
			if (view != null) {
				return view;
			}
			activity = ((android.app.ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
		}
		return top().findViewById(id);
	}

	/**
	 * Logs in through LoginActivity, taps the circle of that name on StudyCircleHomeActivity and gives the
	 * MainActivityGroup it opens (on its first tab, the square).
	 */
	public MainActivityGroup enterCircle(String mobile, String password, String circleName) {
		start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(R.id.et_login_phone, mobile);
		type(R.id.et_login_password, password);
		click(R.id.btn_login_submit);
		waitFor(StudyCircleHomeActivity.class, 10000);
		clickText(circleName);
		return waitFor(MainActivityGroup.class, 10000);
	}

	/** Taps one of MainActivityGroup's five tabs (0 square .. 4 user centre) and follows the app. */
	public Activity tab(int index) {
		((TabBar) top().findViewById(R.id.footer_layout)).getChildAt(index * 2).performClick();
		return settle();
	}

	/** Registers a user on the backend replacement the way the register screen does (SMS code, then the account); gives his id. */
	public static String register(String mobile, String password) throws Exception {
		Peer anonymous = new Peer();
		anonymous.post("/user/userService.jws?sendCaptcha", "mobile=" + mobile + "&captchaType=register");
		String code = server.store().captcha(mobile);
		return anonymous.post("/user/userService.jws?register", "mobile=" + mobile + "&captcha=" + code + "&password="
				+ password + "&confirmPassword=" + password).getJSONObject("obj").getString("id");
	}

	/** A registered user who has joined the seeded circle 童学圈 (id 1) through the endpoints the app calls; gives his client. */
	public static Peer member(String mobile, String password) throws Exception {
		register(mobile, password);
		Peer peer = new Peer(mobile, password);
		peer.post("/studyCircle/studyCircleService.jws?join&&id=1&action=1", "");
		return peer;
	}

	/**
	 * Another user's client for what he does meanwhile: calls the backend with his own session, as his app would,
	 * apart from the app's cookie store.
	 */
	public static class Peer {
		private final java.net.http.HttpClient http = java.net.http.HttpClient.newHttpClient();
		private String cookie = "";
		public String id;

		Peer() {
		}

		/** Logs the user in. */
		public Peer(String mobile, String password) throws Exception {
			id = post("/user/userService.jws?login", "login_name=" + mobile + "&password=" + password)
					.getJSONObject("obj").getString("id");
		}

		/** POSTs the form (name=value&...; values URL-encoded by the caller when needed) and gives the answer. */
		public org.json.JSONObject post(String pathAndQuery, String form) throws Exception {
			java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(server.url() + pathAndQuery))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").header("Cookie", cookie)
					.POST(java.net.http.HttpRequest.BodyPublishers.ofString(form)).build();
			java.net.http.HttpResponse<String> answer = http.send(request, java.net.http.HttpResponse.BodyHandlers.ofString());
			for (String c : answer.headers().allValues("Set-Cookie")) {
				cookie = c.split(";")[0];
			}
			return new org.json.JSONObject(answer.body());
		}
	}

	private static void findText(View view, String text, List<View> found) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findText(group.getChildAt(i), text, found);
			}
		}
	}

	/** Whether the app's background tasks (AsyncTask's pool: server calls, image loads, downloads) are still running. */
	private static boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	/** One round: runs what is due on the main looper, builds started activities, removes finished ones. */
	private void destroyAll() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				if (i == stack.size() - 1) {
					stack.get(i).pause().stop();
				}
				stack.get(i).destroy();
			} catch (Throwable e) {
				// the test before is over: what its activities cannot finish any more is left to the garbage collector
			}
		}
		stack.clear();
	}

	private boolean step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		boolean changed = false;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		while ((next = app.getNextStartedActivity()) != null) {
			if (!stack.isEmpty()) {
				ShadowActivity.IntentForResult r;
				// a group (MainActivityGroup) asks for nothing itself: what it shows is its tab's activity asking
				Activity child = top() instanceof android.app.ActivityGroup
						? ((android.app.ActivityGroup) top()).getLocalActivityManager().getCurrentActivity() : null;
				while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
					forResult.add(r.intent);
					askedBy.add(top());
					if (child != null) {
						fromChild.put(r.intent, new Object[] { child, r.requestCode });
					}
				}
			}
			if (next.getComponent() != null) {
				open(next);
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				close(i);
				changed = true;
			}
		}
		return changed;
	}

	private void open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			startIntents.add(intent);
			passed.add(type.getSimpleName());
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void close(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		Intent intent = startIntents.remove(index);
		boolean wasTop = index == stack.size();
		if (wasTop) {
			controller.pause();
		}
		controller.stop().destroy();
		for (int k = 0; k < forResult.size(); k++) {
			if (forResult.get(k).filterEquals(intent)) {
				Intent requested = forResult.remove(k);
				Activity target = askedBy.remove(k);
				Object[] child = fromChild.remove(requested);
				ShadowActivity finished = shadowOf(controller.get());
				// the result goes to the activity that asked for it (a tab's activity asks through its group, which
				// hands the result on to it); Android drops it when the asker is gone
				if (child != null) {
					target = (Activity) child[0];
				}
				if (target.isDestroyed() || target.isFinishing()) {
					break;
				} else if (child != null) {
					shadowOf(target).callOnActivityResult((Integer) child[1], finished.getResultCode(), finished.getResultIntent());
				} else {
					shadowOf(target).receiveResult(requested, finished.getResultCode(), finished.getResultIntent());
				}
				break;
			}
		}
		if (wasTop && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Puts these picture files in the phone's picture library, as MediaStore answers SelectPhotoActivity. */
	public static void pictures(final String... paths) {
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY,
				new android.content.ContentProvider() {
					public boolean onCreate() {
						return true;
					}

					public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
							String[] args, String order) {
						android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {
								android.provider.MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.DATA });
						for (int i = 0; i < paths.length; i++) {
							cursor.addRow(new Object[] { Integer.valueOf(i + 1), paths[i] });
						}
						return cursor;
					}

					public String getType(android.net.Uri uri) {
						return "image/png";
					}

					public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
						return null;
					}

					public int delete(android.net.Uri uri, String selection, String[] args) {
						return 0;
					}

					public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
						return 0;
					}
				});
	}
}
