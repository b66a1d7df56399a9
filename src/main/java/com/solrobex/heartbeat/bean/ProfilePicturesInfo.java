/*
 * Carries one profile picture URL as a Parcelable; that single string is the whole parcel, written
 * by writeToParcel and read back by createFromParcel.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a profile.
 */
public class ProfilePicturesInfo implements Parcelable {

	private String url;

	public String getUrl() {
		return url;
	}

	/**
	 * Unlike most of these beans, the url can be replaced after construction.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
	}

	public static final Parcelable.Creator<ProfilePicturesInfo> CREATOR = new Creator<ProfilePicturesInfo>() {
		public ProfilePicturesInfo[] newArray(int size) {
			return new ProfilePicturesInfo[size];
		}

		public ProfilePicturesInfo createFromParcel(Parcel in) {
			ProfilePicturesInfo info = new ProfilePicturesInfo();
			info.url = in.readString();
			return info;
		}
	};
}
