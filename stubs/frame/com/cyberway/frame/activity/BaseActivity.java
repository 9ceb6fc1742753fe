// Replaces the missing com.cyberway.frame library: base of the app's activities (paging fields, toasts, finishAll).
package com.cyberway.frame.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class BaseActivity extends Activity {

	private static final List<Activity> OPEN_ACTIVITIES = new ArrayList<Activity>();

	/** Current page of a paged list, from 1. */
	protected int pageIndex = 1;
	/** Rows asked for per page. */
	protected int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (OPEN_ACTIVITIES) {
			OPEN_ACTIVITIES.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (OPEN_ACTIVITIES) {
			OPEN_ACTIVITIES.remove(this);
		}
		super.onDestroy();
	}

	/** Finishes every open BaseActivity, and the activity group hosting any of them. */
	public void finishAll() {
		List<Activity> open;
		synchronized (OPEN_ACTIVITIES) {
			open = new ArrayList<Activity>(OPEN_ACTIVITIES);
		}
		for (Activity activity : open) {
			Activity parent = activity.getParent();
			if (parent != null && !parent.isFinishing()) {
				parent.finish();
			}
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Loads the screen's data; screens that page through a list override it. */
	public void execTask() {
	}

	public void showToastShort(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
