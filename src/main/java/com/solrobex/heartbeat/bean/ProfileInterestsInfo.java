/*
 * Carries one interest category and its list of interests as a Parcelable; the nested interests
 * are written with writeTypedList and rebuilt through ProfileInterestsDataInfo.CREATOR, so that
 * class's field order governs the inner entries.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One interest category of a profile with the interests of the user in it.
 */
public class ProfileInterestsInfo implements Parcelable {

	private String name;

	private String url;

	private List<ProfileInterestsDataInfo> data;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public List<ProfileInterestsDataInfo> getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(url);
		// Written after the two strings, so it must also be read after them.
		out.writeTypedList(data);
	}

	public static final Parcelable.Creator<ProfileInterestsInfo> CREATOR = new Creator<ProfileInterestsInfo>() {
		public ProfileInterestsInfo[] newArray(int size) {
			return new ProfileInterestsInfo[size];
		}

		public ProfileInterestsInfo createFromParcel(Parcel in) {
			ProfileInterestsInfo info = new ProfileInterestsInfo();
			info.name = in.readString();
			info.url = in.readString();
			// readTypedList fills a list it is given rather than creating one, so an empty list
			// has to exist first.
			info.data = new ArrayList<ProfileInterestsDataInfo>();
			in.readTypedList(info.data, ProfileInterestsDataInfo.CREATOR);
			return info;
		}
	};
}
