/*
 * Gives the number of whole years between two dates parsed with one fixed pattern. Unparseable
 * text throws ParseException to the caller, and a to date before from gives a negative count.
 */
package com.solrobex.heartbeat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateHandler {

	/**
	 * Whole years from one "yyyy-MM-dd" date to another (an age), or "" without a date.
	 */
	public static String remainDateToString(String from, String to) throws ParseException {
		if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar begin = Calendar.getInstance();
		begin.setTime(format.parse(from));
		Calendar end = Calendar.getInstance();
		end.setTime(format.parse(to));
		int years = end.get(Calendar.YEAR) - begin.get(Calendar.YEAR);
		// The year is not yet complete if the end month is earlier, or if the month is the same
		// and the end day is earlier. Example: a raw difference of 24 years, same month, end day
		// 19 and begin day 20, gives 23.
		if (end.get(Calendar.MONTH) < begin.get(Calendar.MONTH) || end.get(Calendar.MONTH) == begin.get(Calendar.MONTH)
				&& end.get(Calendar.DAY_OF_MONTH) < begin.get(Calendar.DAY_OF_MONTH)) {
			years--;
		}
		return String.valueOf(years);
	}
}
