/*
 * A single shared instance is installed by init as the default uncaught-exception handler. It
 * keeps whichever handler was set before, and after logging each crash it passes the crash on to
 * that handler.
 */
package com.solrobex.heartbeat.utils;

import android.content.Context;
import android.util.Log;

/**
 * The process's uncaught-exception handler: logs the crash, then hands it to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would save this instance as its own predecessor, and
		// uncaughtException would then call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		UtilLog.e(TAG, "uncaught in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		// With no earlier handler, the crash is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
