/*
 * Once constructed, it becomes the process-wide handler for uncaught exceptions. It logs the
 * thread name and stack trace, then passes the exception on to whichever handler was installed
 * before it.
 */
package com.zx.vlearning.components;

import com.cyberway.frame.utils.LogUtil;

/**
 * 全局异常处理：记录未捕获的异常后交给原来的默认处理器
 */
public class GlobalException implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "GlobalException";
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	public GlobalException() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e(TAG, thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
