/*
 * Carries one interest of a profile between components as a Parcelable; writeToParcel and
 * createFromParcel both go id, name, url, shared, and must keep that order since the Parcel is
 * read by position.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One interest of a profile; shared is "1" when the viewer holds it too.
 */
public class ProfileInterestsDataInfo implements Parcelable {

	private String id;

	private String name;

	private String url;

	private String shared;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getShared() {
		return shared;
	}

	/**
	 * The only setter, so shared is the one field a caller can change after the object is built,
	 * e.g. to "1" to mark the interest as held by the viewer.
	 */
	public void setShared(String shared) {
		this.shared = shared;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(url);
		out.writeString(shared);
	}

	public static final Parcelable.Creator<ProfileInterestsDataInfo> CREATOR = new Creator<ProfileInterestsDataInfo>() {
		public ProfileInterestsDataInfo[] newArray(int size) {
			return new ProfileInterestsDataInfo[size];
		}

		public ProfileInterestsDataInfo createFromParcel(Parcel in) {
			ProfileInterestsDataInfo info = new ProfileInterestsDataInfo();
			info.id = in.readString();
			info.name = in.readString();
			info.url = in.readString();
			info.shared = in.readString();
			return info;
		}
	};
}
