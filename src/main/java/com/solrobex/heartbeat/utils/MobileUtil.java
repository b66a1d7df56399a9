package com.solrobex.heartbeat.utils;

import java.util.regex.Pattern;

/**
 * The input rules of register and login. Mobile: 11 digits, 1 then 3-9. Nickname: 1 to 12
 * Chinese characters, letters, digits or "_". Password: 6 to 16 letters or digits.
 */
public class MobileUtil {
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9_]{1,12}");
	private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");
	private static final Pattern NUMERIC = Pattern.compile("\\d+");

	public static boolean isMobileNO(CharSequence s) {
		return MOBILE.matcher(s).matches();
	}

	public static boolean isName(CharSequence s) {
		return NAME.matcher(s).matches();
	}

	public static boolean isPassword(CharSequence s) {
		return PASSWORD.matcher(s).matches();
	}

	public static boolean isNumeric(CharSequence s) {
		return NUMERIC.matcher(s).matches();
	}

	/**
	 * A chat message that is a picture: "[img]" url "[/img]".
	 */
	public static boolean isURLFormat(String s) {
		return s != null && s.startsWith("[img]") && s.endsWith("[/img]");
	}
}
