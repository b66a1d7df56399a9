/*
 * Holds an interest tag and passes it between components as a Parcelable. writeToParcel and
 * createFromParcel must use the same field order, because a Parcel is read back by position.
 * iconMark has no setter, so it is set only through the Parcel or by filling the fields directly.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An interest tag. getId and getInterest_id are the same id; iconMark is 1 for a marked icon.
 */
public class InterestHotInfo implements Parcelable {

	private String interest_id;

	private String name;

	private String url;

	/**
	 * An int, so it is 0 unless something sets it.
	 */
	private int iconMark;

	public String getId() {
		return interest_id;
	}

	public String getInterest_id() {
		return interest_id;
	}

	public void setInterest_id(String interest_id) {
		this.interest_id = interest_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIconMark() {
		return iconMark;
	}

	@Override
	public int describeContents() {
		// 0 means the Parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Written in the order interest_id, name, url, iconMark, which createFromParcel reads back
		// in exactly that order.
		out.writeString(interest_id);
		out.writeString(name);
		out.writeString(url);
		out.writeInt(iconMark);
	}

	public static final Parcelable.Creator<InterestHotInfo> CREATOR = new Creator<InterestHotInfo>() {
		public InterestHotInfo[] newArray(int size) {
			return new InterestHotInfo[size];
		}

		// Reads the values in the order they were written, straight into the private fields, which
		// also sets iconMark since it has no setter.
		public InterestHotInfo createFromParcel(Parcel in) {
			InterestHotInfo info = new InterestHotInfo();
			info.interest_id = in.readString();
			info.name = in.readString();
			info.url = in.readString();
			info.iconMark = in.readInt();
			return info;
		}
	};
}
