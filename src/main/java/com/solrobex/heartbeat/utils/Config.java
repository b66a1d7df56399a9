/*
 * Process-wide static settings that any code may read or reassign; only the two notification flags
 * are final, and SERVER, myChannels, myName and udid start as null.
 */
package com.solrobex.heartbeat.utils;

import java.util.Set;

public class Config {
	public static String SERVER ;
	public static final boolean NOTIFICATION_NEED_SOUND=true;// 是否需要声音通知
	public static final boolean NOTIFICATION_NEED_VIBRATE=true;// 是否需要震动通知
	public static Set<String> myChannels;
	public static String myName;
	public static boolean IS_TEST_MODE = true;
	public static String VERSION = "1.1.3";
	public static String udid;
	public static String WEB_JS_MODULE = "pushtalk";
	public static boolean isBackground = true;
}
