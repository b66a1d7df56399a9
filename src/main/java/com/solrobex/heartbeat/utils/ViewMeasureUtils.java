package com.solrobex.heartbeat.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates here are "yyyy-MM-dd", as the date picker gives them.
 */
public class ViewMeasureUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * The date as a timestamp in seconds.
	 */
	public static String parseToStemp(String date) throws ParseException {
		return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
	}
}
