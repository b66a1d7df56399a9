/*
 * Collects the register wizard's answers through setters and travels as a Parcelable;
 * writeToParcel and createFromParcel both run nick, img, sex, birthday, age, password, and must
 * stay in that order because the Parcel is read by position.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the register wizard collects. sex is "1" male, "0" female, "2" secret; birthday is a
 * timestamp in seconds.
 */
public class UserInfo implements Parcelable {

	private String nick;

	private String img;

	private String sex;

	private String birthday;

	/**
	 * Kept beside birthday and set on its own; nothing in this class derives one from the other,
	 * so a caller changing birthday must update age too.
	 */
	private String age;

	private String password;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(nick);
		out.writeString(img);
		out.writeString(sex);
		out.writeString(birthday);
		out.writeString(age);
		// Written last, so it is read last as well.
		out.writeString(password);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		public UserInfo createFromParcel(Parcel in) {
			UserInfo user = new UserInfo();
			user.nick = in.readString();
			user.img = in.readString();
			user.sex = in.readString();
			user.birthday = in.readString();
			user.age = in.readString();
			user.password = in.readString();
			return user;
		}
	};
}
