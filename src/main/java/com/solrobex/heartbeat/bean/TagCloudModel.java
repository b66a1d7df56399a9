/*
 * Pairs one InterestHotInfo with one TagCloudUserModel as a plain holder with getters and setters.
 */
package com.solrobex.heartbeat.bean;

public class TagCloudModel {
	
	private InterestHotInfo interest;
	
	private TagCloudUserModel user;

	public InterestHotInfo getInterest() {
		return interest;
	}

	public void setInterest(InterestHotInfo interest) {
		this.interest = interest;
	}

	public TagCloudUserModel getUser() {
		return user;
	}

	public void setUser(TagCloudUserModel user) {
		this.user = user;
	}
}
