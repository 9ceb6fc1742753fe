// Replaces the missing com.cyberway.frame library: android.util.Log, switched by isDebug.
package com.cyberway.frame.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes to android.util.Log only while the static isDebug flag is true.
 */
public class LogUtil {

	public static boolean isDebug = true;
	private static Context context = null;

	public static void setContext(Context c) {
		context = c.getApplicationContext() == null ? c : c.getApplicationContext();
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isDebug) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}
}
