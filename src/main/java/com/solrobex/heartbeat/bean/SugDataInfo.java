/*
 * Carries one found interest with its category name as a Parcelable; writeToParcel and
 * createFromParcel both use the order id, name, cname, url, and a change to one must be mirrored
 * in the other because the Parcel is read by position.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An interest found by interests/suggestion or interests/search, with its category name.
 */
public class SugDataInfo implements Parcelable {

	private String id;

	private String name;

	/**
	 * Name of the interest's category, kept beside the interest's own name.
	 */
	private String cname;

	private String url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCname() {
		return cname;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(cname);
		out.writeString(url);
	}

	public static final Parcelable.Creator<SugDataInfo> CREATOR = new Creator<SugDataInfo>() {
		public SugDataInfo[] newArray(int size) {
			return new SugDataInfo[size];
		}

		public SugDataInfo createFromParcel(Parcel in) {
			SugDataInfo info = new SugDataInfo();
			info.id = in.readString();
			info.name = in.readString();
			info.cname = in.readString();
			info.url = in.readString();
			return info;
		}
	};
}
