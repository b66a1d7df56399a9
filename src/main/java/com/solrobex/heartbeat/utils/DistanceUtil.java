package com.solrobex.heartbeat.utils;

/**
 * Distance on the earth between two points, in km rounded to one decimal, e.g. 3.2.
 */
public class DistanceUtil {
	private static final double EARTH_RADIUS = 6371.0;

	public static Double getDistance(Double lon1, Double lat1, Double lon2, Double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
		double s = 2 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
		return Math.round(s * EARTH_RADIUS * 10) / 10.0;
	}
}
