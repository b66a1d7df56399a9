/*
 * Carries one chat partner, with its last message and local unread count, between components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must treat the seven fields in the same
 * order, six strings and then count, because a Parcel is read back by position, not by name.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat partner: the "data" of user/info, or a row of the chat-friend and last-message tables.
 * count (unread messages) is local.
 */
public class MessageUserInfo implements Parcelable {

	private String user_id;

	private String name;

	private String avatar_url;

	private String gender;

	private String last_message;

	private String time;

	private int count;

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLast_message() {
		return last_message;
	}

	public void setLast_message(String last_message) {
		this.last_message = last_message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the wire format: a field added here must be read at the same spot in
		// createFromParcel, or every later value lands in the wrong field.
		out.writeString(user_id);
		out.writeString(name);
		out.writeString(avatar_url);
		out.writeString(gender);
		out.writeString(last_message);
		out.writeString(time);
		// The only int, written last, so it must also be read last.
		out.writeInt(count);
	}

	public static final Parcelable.Creator<MessageUserInfo> CREATOR = new Creator<MessageUserInfo>() {
		public MessageUserInfo[] newArray(int size) {
			return new MessageUserInfo[size];
		}

		public MessageUserInfo createFromParcel(Parcel in) {
			MessageUserInfo info = new MessageUserInfo();
			// Reads straight into the private fields of a fresh instance; a null written by
			// writeString comes back as null.
			info.user_id = in.readString();
			info.name = in.readString();
			info.avatar_url = in.readString();
			info.gender = in.readString();
			info.last_message = in.readString();
			info.time = in.readString();
			info.count = in.readInt();
			return info;
		}
	};
}
