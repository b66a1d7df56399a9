package com.solrobex.heartbeat.utils;

import android.content.Context;

/**
 * Turns the emoji characters of a text that have a picture (drawable emoji_<code point>) into
 * codes "[e]1f604[/e]", which ParseEmojiMsgUtil shows as pictures.
 */
public class EmojiParser {
	private static EmojiParser instance;
	private Context mContext;

	private EmojiParser(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser(context);
		}
		return instance;
	}

	/**
	 * Null gives "".
	 */
	public String parseEmoji(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int cp = text.codePointAt(i);
			boolean emoji = cp == 0xa9 || cp == 0xae || (cp >= 0x2100 && cp < 0x3300) || cp >= 0x1f000;
			String hex = Integer.toHexString(cp);
			if (emoji && ParseEmojiMsgUtil.getEmojiRes(mContext, hex) != 0) {
				sb.append("[e]").append(hex).append("[/e]");
			} else {
				sb.appendCodePoint(cp);
			}
		}
		return sb.toString();
	}
}
