/*
 * Holds one user shown for a tag-cloud interest, read-only, with a few of that user's interests as
 * a list of name and url pairs.
 */
package com.solrobex.heartbeat.bean;

import java.util.ArrayList;

/**
 * A user who holds an interest of the register tag cloud (user_tmp/getinterests).
 */
public class TagCloudUserModel {

	private String name;

	private String avatar_url;

	private String age;

	private String gender;

	/**
	 * Location arrives as ready text, not as coordinates.
	 */
	private String location;

	private ArrayList<TagCloudUserInterModel> someinterests;

	public String getName() {
		return name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getAge() {
		return age;
	}

	public String getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	public ArrayList<TagCloudUserInterModel> getSomeinterests() {
		return someinterests;
	}
}
