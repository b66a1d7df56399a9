package com.solrobex.heartbeat.utils;

import android.util.Log;

/**
 * Error log that takes null messages.
 */
public class UtilLog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
