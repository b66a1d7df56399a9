package com.solrobex.heartbeat.bean;

/**
 * One interest shown on a recommended person's card.
 */
public class RecommandInterestDataInfo {

	private String name;

	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
