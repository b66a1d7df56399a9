/*
 * Holds one friend from the friends list as plain String fields with getters and setters. Every
 * value is kept as the String it arrives as, including age, latitude, longitude, lastlogin and
 * match_time, so callers parse or format them themselves. Nothing is checked or converted here.
 */
package com.solrobex.heartbeat.bean;

/**
 * A friend of the friends list (user_friends/timelist). id is local: the owner's user id.
 */
public class FriendNewInfo {

	private String id;

	/**
	 * The friend's own user id, unlike id, which holds the owner's.
	 */
	private String user_id;

	private String name;

	private String avatar_url;

	private String age;

	private String gender;

	private String location;

	private String lastlogin;

	/**
	 * Latitude and longitude are separate Strings and are never combined or validated here.
	 */
	private String latitude;

	private String longitude;

	private String match_time;

	private String account;

	private String mobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMatch_time() {
		return match_time;
	}

	public void setMatch_time(String match_time) {
		this.match_time = match_time;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
