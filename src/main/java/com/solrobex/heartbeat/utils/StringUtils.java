package com.solrobex.heartbeat.utils;

import android.os.Build;
import android.os.Environment;

import java.util.Locale;
import java.util.UUID;

public class StringUtils {
	/**
	 * Where a downloaded upgrade package is saved; ends with "/".
	 */
	public static final String APK_FILE_ROOT = Environment.getExternalStorageDirectory() + "/heartbeat/apk/";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The device brand in lower case, e.g. "meizu".
	 */
	public static String getBrand() {
		return String.valueOf(Build.BRAND).toLowerCase(Locale.ENGLISH);
	}
}
