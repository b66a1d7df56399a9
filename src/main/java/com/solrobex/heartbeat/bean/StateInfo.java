package com.solrobex.heartbeat.bean;

/**
 * State between me and a recommended person; likedid is the id of the user who liked, if any.
 */
public class StateInfo {

	private String likedid;

	public String getLikedid() {
		return likedid;
	}
}
