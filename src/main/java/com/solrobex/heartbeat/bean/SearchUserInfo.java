/*
 * Holds one user from a search result; all fields are read-only except the two relation flags,
 * which have setters so a result can be updated in place, for example after an application is
 * sent, without searching again.
 */
package com.solrobex.heartbeat.bean;

/**
 * A user found by user/searchUsers; isLike: I applied to them, isBothLike: we are friends.
 */
public class SearchUserInfo {

	private String user_id;

	private String name;

	private String avatar_url;

	private String gender;

	private String age;

	private String intro;

	private String latitude;

	private String longitude;

	/**
	 * Boolean fields, unlike the string flags of the other beans, so no text comparison is needed.
	 */
	private boolean isLike;

	private boolean isBothLike;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getIntro() {
		return intro;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isBothLike() {
		return isBothLike;
	}

	public void setIsBothLike(boolean isBothLike) {
		this.isBothLike = isBothLike;
	}
}
