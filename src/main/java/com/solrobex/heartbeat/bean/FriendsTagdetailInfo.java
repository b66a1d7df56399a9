package com.solrobex.heartbeat.bean;

/**
 * A friend who holds a given interest (user_friends/tagdetail).
 */
public class FriendsTagdetailInfo {

	private String user_id;

	private String name;

	private String avatar_url;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
