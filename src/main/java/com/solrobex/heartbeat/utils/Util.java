/*
 * Wraps one private SharedPreferences file. Each getter reads a key with its default, and each
 * setter writes the key at once with commit. Settings written through setIndicatesAll are read
 * back by the separate sex, label, SID and age getters. The file also holds small helpers for
 * metadata, the soft keyboard and a raw resource.
 */
package com.solrobex.heartbeat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrobex.heartbeat.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The settings kept in the "sharefile" preferences, plus small app helpers. Switches are "1" on and
 * "0" off; the wanted sex ("sex") is "0" women, "1" men, "2" both; the label is "0" shared
 * interests, "1" popular, "2" a chosen interest; SID is CommonConstant.SAMECITY or DIFFCITY; the
 * age indices are ages.
 */
public class Util {
	private static final String TAG = "Util";

	private static SharedPreferences prefs(Context context) {
		// Every access must use this same file name and mode, so that the keys written here are
		// read back.
		return context.getSharedPreferences("sharefile", Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	private static void put(Context context, String key, String value) {
		// commit writes synchronously on the calling thread.
		prefs(context).edit().putString(key, value).commit();
	}

	private static boolean is(Context context, String key) {
		// Absent boolean keys read as true, so every flag stored this way starts on until it is
		// set false; a fresh install sees vibrate, voice and first_load_friends as true.
		return prefs(context).getBoolean(key, true);
	}

	private static void put(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getSexPreference(Context context) {
		// With nothing stored, "2" (both sexes) is used.
		return get(context, "sex", "2");
	}

	public static void setSexPreference(Context context, String sex) {
		put(context, "sex", sex);
	}

	public static String getLabelPreference(Context context) {
		// With nothing stored, "0" (shared interests) is used.
		return get(context, "label", "0");
	}

	public static void setLabelPreference(Context context, String label) {
		put(context, "label", label);
	}

	public static String getLabelNamePreference(Context context) {
		// The name, url and interest id all read as "" until they are set.
		return get(context, "label_name", "");
	}

	public static void setLabelNamePreference(Context context, String name) {
		put(context, "label_name", name);
	}

	public static String getLabelNameUrlPreference(Context context) {
		return get(context, "label_url", "");
	}

	public static void setLabelNameUrlPreference(Context context, String url) {
		put(context, "label_url", url);
	}

	public static String getSecletInterestIdPreference(Context context) {
		return get(context, "interest_id", "");
	}

	public static void setSecletInterestIdPreference(Context context, String id) {
		put(context, "interest_id", id);
	}

	public static String getChoiceLabelPreference(Context context) {
		return get(context, "popular", "0");
	}

	public static void setChoiceLabelPreference(Context context, String value) {
		put(context, "popular", value);
	}

	public static int getSIDPreference(Context context) {
		// getInt throws ClassCastException if the key holds a non-int, so "sid" and the age keys
		// must only be written as ints, as setIndicatesAll does.
		return prefs(context).getInt("sid", CommonConstant.DIFFCITY);
	}

	public static int getLeftIndexPreference(Context context) {
		// With nothing stored, the age range is 18 to 100.
		return prefs(context).getInt("age_left", 18);
	}

	public static int getRightIndexPreference(Context context) {
		return prefs(context).getInt("age_right", 100);
	}

	public static void setIndicatesAll(Context context, String label, int sid, String sex, int leftIndex,
			int rightIndex) {
		// All five keys go into one editor, so a single commit stores them together; "label" and
		// "sex" are the same keys the single setters write.
		prefs(context).edit().putString("label", label).putInt("sid", sid).putString("sex", sex)
				.putInt("age_left", leftIndex).putInt("age_right", rightIndex).commit();
	}

	public static String getTakeMessagePreference(Context context) {
		// The three push switches read "1" (on) until set.
		return get(context, "push_chat", "1");
	}

	public static void setTakeMessagePreference(Context context, String value) {
		put(context, "push_chat", value);
	}

	public static String getMatchNotifyPreference(Context context) {
		return get(context, "push_match", "1");
	}

	public static void setMatchNotifyPreference(Context context, String value) {
		put(context, "push_match", value);
	}

	public static String getLikeNotifyPreference(Context context) {
		return get(context, "push_apply", "1");
	}

	public static void setLikeNotifyPreference(Context context, String value) {
		put(context, "push_apply", value);
	}

	public static boolean getVibratePreference(Context context) {
		return is(context, "vibrate");
	}

	public static void setVibratePreference(Context context, boolean on) {
		put(context, "vibrate", on);
	}

	public static boolean getVoicePreference(Context context) {
		return is(context, "voice");
	}

	public static void setVoicePreference(Context context, boolean on) {
		put(context, "voice", on);
	}

	public static String getIsFirstStatus(Context context) {
		// "recommend_guide" reads "0" until set.
		return get(context, "recommend_guide", "0");
	}

	public static void setIsFirstStatus(Context context, String value) {
		put(context, "recommend_guide", value);
	}

	public static boolean getFirstLoadFriends(Context context) {
		return is(context, "first_load_friends");
	}

	public static void setFirstLoadFriends(Context context, boolean value) {
		put(context, "first_load_friends", value);
	}

	public static String getUpdateFriendsPf(Context context) {
		// The default is null rather than "", so a caller can tell that no timestamp was stored.
		return get(context, "friends_timestamp", null);
	}

	public static void setUpdateFriendsPf(Context context, String timestamp) {
		put(context, "friends_timestamp", timestamp);
	}

	public static boolean getNeedImportMessagePreference(Context context) {
		return is(context, "import_message");
	}

	public static void setNeedImportMessagePreference(Context context, boolean value) {
		put(context, "import_message", value);
	}

	public static boolean getNeedInvokeBackGroundInterPreference(Context context) {
		return is(context, "offline_message");
	}

	public static void setNeedInvokeBackGroundInterPreference(Context context, boolean value) {
		put(context, "offline_message", value);
	}

	/**
	 * Pixel height of a popup window dp high.
	 */
	public static int setStyledPopupWindowHeight(Context context, int dp) {
		// This only converts dp to pixels; nothing is stored.
		return DensityUtil.dip2px(context, dp);
	}

	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Gives null when the manifest has no metadata or has no string under the key.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			UtilLog.e(TAG, e.getMessage());
			return null;
		}
	}

	public static void hideInputManager(Activity activity) {
		// With no focused view there is no window token to pass, so nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The country codes of raw/countries, a JSON array of {"code","name"}.
	 */
	public static String readRawFile(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.countries);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			// read returns -1 at the end of the stream, which ends the loop; each pass copies only
			// the n bytes actually read.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 so that non-ASCII country names come through intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			UtilLog.e(TAG, e.getMessage());
			// On a read error, an empty JSON array is returned so that callers parsing it get no
			// entries.
			return "[]";
		}
	}
}
