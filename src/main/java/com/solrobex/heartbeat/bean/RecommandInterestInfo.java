package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An interest of a recommended person; nothing of it is read, so it carries no fields.
 */
public class RecommandInterestInfo implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}

	public static final Parcelable.Creator<RecommandInterestInfo> CREATOR = new Creator<RecommandInterestInfo>() {
		public RecommandInterestInfo[] newArray(int size) {
			return new RecommandInterestInfo[size];
		}

		public RecommandInterestInfo createFromParcel(Parcel in) {
			return new RecommandInterestInfo();
		}
	};
}
