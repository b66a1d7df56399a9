package com.solrobex.heartbeat.bean;

/**
 * An interest of a tag-cloud user (someinterests of user_tmp/getinterests).
 */
public class TagCloudUserInterModel {

	private String name;

	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
