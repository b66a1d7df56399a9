/*
 * Finds each "[e]hex[/e]" code in a text and lays a 20 dp square ImageSpan of the matching
 * drawable over the whole code. The code text stays in the string but is drawn as the picture.
 * Codes with no drawable stay as plain text.
 */
package com.solrobex.heartbeat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji codes "[e]1f604[/e]" of EmojiParser as their pictures.
 */
public class ParseEmojiMsgUtil {
	/**
	 * Only lowercase hex matches, which is the form Integer.toHexString gives in EmojiParser.
	 */
	private static final Pattern EMOJI = Pattern.compile("\\[e\\]([0-9a-f]+)\\[/e\\]");

	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString span = new SpannableString(text);
		Matcher m = EMOJI.matcher(text);
		int size = DensityUtil.dip2px(context, 20);
		while (m.find()) {
			int res = getEmojiRes(context, m.group(1));
			if (res != 0) {
				Drawable d = context.getResources().getDrawable(res);
				d.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name; EmojiParser uses this same lookup,
	 * so it only writes codes this class can draw.
	 */
	static int getEmojiRes(Context context, String hex) {
		return context.getResources().getIdentifier("emoji_" + hex, "drawable", context.getPackageName());
	}
}
