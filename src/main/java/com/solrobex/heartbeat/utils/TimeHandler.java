package com.solrobex.heartbeat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeHandler {

	/**
	 * Minutes from one "yyyy-MM-dd HH:mm:ss" time to a later one.
	 */
	public static long timeDif(String from, String to) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return (format.parse(to).getTime() - format.parse(from).getTime()) / (60 * 1000);
	}
}
