/*
 * Holds one interest group of friends, with getters only. count is the String as received and is
 * not converted to a number.
 */
package com.solrobex.heartbeat.bean;

/**
 * Friends grouped by one interest (user_friends/taglist).
 */
public class FriendsInfo {

	private String interest_id;

	private String name;

	private String cname;

	private String url;

	private String count;

	public String getInterest_id() {
		return interest_id;
	}

	public String getName() {
		return name;
	}

	public String getCname() {
		return cname;
	}

	public String getUrl() {
		return url;
	}

	public String getCount() {
		return count;
	}
}
