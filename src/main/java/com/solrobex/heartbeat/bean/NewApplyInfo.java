/*
 * Holds one friend application as received from the server; every field is read-only except state,
 * which callers can overwrite locally, e.g. set to "1" after accepting, without fetching the list
 * again.
 */
package com.solrobex.heartbeat.bean;

/**
 * A friend application (user/getapplylist). state "0" pending, "1" accepted; interest holds the
 * interests shared with the applicant.
 */
public class NewApplyInfo {

	private String applyuserid;

	private String name;

	private String avatar_url;

	private String gender;

	private String age;

	/**
	 * Coordinates come as strings and must be parsed before any distance is computed from them.
	 */
	private String latitude;

	private String longitude;

	private String addtime;

	private String intereststr;

	private String[] interest;

	private String state;

	public String getApplyuserid() {
		return applyuserid;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() {
		return avatar_url;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getIntereststr() {
		return intereststr;
	}

	public String[] getInterest() {
		return interest;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
