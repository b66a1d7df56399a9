/*
 * Converts between epoch values and text in two patterns, full date-time and date only, using the
 * default time zone. convert and convert2 take seconds and multiply by 1000, convert3(Long) takes
 * milliseconds, and convert3(String) and convert4 parse back to milliseconds. getDate and toLocal
 * store a fresh formatter in the shared static formatBuilder before formatting.
 */
package com.solrobex.heartbeat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRender {
	private static SimpleDateFormat formatBuilder;
	private static String rule = "yyyy-MM-dd HH:mm:ss";
	private static String rule2 = "yyyy-MM-dd";

	public static String getDate(String pattern) {
		formatBuilder = new SimpleDateFormat(pattern);
		return formatBuilder.format(new Date());
	}

	public static String getDate() {
		return getDate(rule);
	}

	public static String convert(Long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(rule);
		// Example: 86400 becomes 86400000 ms, one day after the epoch, shown in local time.
		String date = sdf.format(new java.util.Date(timestamp * 1000l));
		return date;
	}
	//年月日
	public static String convert2(Long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(rule2);
		String date = sdf.format(new java.util.Date(timestamp * 1000l));
		return date;
	}

	public static String convert3(Long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(rule);
		String date = sdf.format(new java.util.Date(timestamp));
		return date;
	}
	
	public static Long convert3(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat(rule2);
		// Stays 0 if parsing fails, so a bad string reads as the epoch.
		long longDate = 0l;
		try {
			Date date2 = sdf.parse(data);
			longDate = date2.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longDate;
	}
	
	public static Long convert4(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat(rule);
		long longDate = 0l;
		try {
			Date date2 = sdf.parse(data);
			longDate = date2.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longDate;
	}
	
	public static String toLocal(Date date){
		formatBuilder = new SimpleDateFormat(rule);
		return formatBuilder.format(date);
	}
}
