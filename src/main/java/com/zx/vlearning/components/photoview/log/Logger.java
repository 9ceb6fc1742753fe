/*
 * Logging abstraction with verbose, debug, info, warn and error levels. Each level takes a tag and
 * message, plus an optional Throwable, and returns an int, matching the shape of
 * android.util.Log's methods.
 */
package com.zx.vlearning.components.photoview.log;

public interface Logger {

	public int v(String loggerTag, String string);

	public int v(String loggerTag, String string, Throwable thr);

	public int d(String loggerTag, String string);

	public int d(String loggerTag, String string, Throwable thr);

	public int i(String loggerTag, String string);

	public int i(String loggerTag, String string, Throwable thr);

	public int w(String loggerTag, String string);

	public int w(String loggerTag, String string, Throwable thr);

	public int e(String loggerTag, String string);

	public int e(String loggerTag, String string, Throwable thr);



}
