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
	/** Simple names of the activities the app went through, in order. */
	public final List<String> passed = new ArrayList<String>();

	public AppHost() {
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

	/** Clicks a view of the top activity (or of the window a child activity shows in it) and follows the app. */
	public Activity click(int id) {
		View view = top().findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + top());
		}
		view.performClick();
		return settle();
	}

	/** Swipes a pager to its last page, as a user leafing through it does, and follows the app. */
	public Activity swipeToLastPage(View pager) {
		ViewPager viewPager = (ViewPager) pager;
		viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
		return settle();
	}

	/** Clicks the view of the top activity that shows the given text (as a user reads it) and follows the app. */
	public Activity clickText(String text) {
		View view = findText(top().getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + top());
		}
		view.performClick();
		return settle();
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the app's background tasks (AsyncTask's pool: server calls, image loads, downloads) are still running. */
	private static boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	/** One round: runs what is due on the main looper, builds started activities, removes finished ones. */
	private boolean step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		boolean changed = false;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		while ((next = app.getNextStartedActivity()) != null) {
			if (!stack.isEmpty()) {
				ShadowActivity.IntentForResult r;
				while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
					forResult.add(r.intent);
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
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			for (Intent requested : forResult) {
				if (requested.filterEquals(intent)) {
					forResult.remove(requested);
					ShadowActivity finished = shadowOf(controller.get());
					shadowOf(below.get()).receiveResult(requested, finished.getResultCode(), finished.getResultIntent());
					break;
				}
			}
			below.restart().resume();
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
