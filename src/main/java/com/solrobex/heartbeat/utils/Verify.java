package com.solrobex.heartbeat.utils;

import java.util.regex.Pattern;

/**
 * An account name: 4 to 16 letters, digits or "_", beginning with a letter.
 */
public class Verify {
	private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z][A-Za-z0-9_]{3,15}");

	public static boolean verifyAccount(String account) {
		return account != null && ACCOUNT.matcher(account).matches();
	}
}
