/*
 * Bean for a user profile that holds account, location, activity counters and message details as
 * strings, plus lists of interests and pictures. It implements Parcelable so it can be passed
 * between Android components. writeToParcel writes a fixed sequence of fields, and CREATOR's
 * createFromParcel reads them back in exactly that sequence into a fresh instance. AppApplication
 * declares a static profile field of this type.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfo implements Parcelable{

    private String user_id;

    private String weibo_id;

    private String avatar_url;

    private String account;

    private String name;

    private String gender;

    private String age;

    private String activated;

    /**
     * Coordinates are kept as strings, unlike the Double lat and lon in AppApplication, so callers
     * must parse them before doing any arithmetic.
     */
    private String latitude;

    private String longitude;

    private String last_login;

    private String time_and_location;

    private String location;

    private String intro;

    private String birthday;

    private String online;

    /**
     * Counters such as likes, views, unread_messages and photo_count are strings too, and nothing
     * here checks that they are numeric.
     */
    private String likes;

    private String views;

    private String latest_message;

    private String latest_message_date;

    /**
     * ProfileInterestsInfo and ProfilePicturesInfo must each be Parcelable with its own CREATOR,
     * because the parcel code writes and reads these lists as typed lists.
     */
    private List<ProfileInterestsInfo> interests;

    private List<ProfilePicturesInfo> pictures;

    private String unread_messages;

    private String match_date;

    private String photo_count;
    
    private String cid;
    
    private String constellation;
    
    private String applycnt;
    
    private String applycnt_noread;
    
    public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getApplycnt() {
		return applycnt;
	}

	public void setApplycnt(String applycnt) {
		this.applycnt = applycnt;
	}

	public String getApplycnt_noread() {
		return applycnt_noread;
	}

	public void setApplycnt_noread(String applycnt_noread) {
		this.applycnt_noread = applycnt_noread;
	}

	public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getWeibo_id() {
        return weibo_id;
    }

    public void setWeibo_id(String weibo_id) {
        this.weibo_id = weibo_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getActivated() {
        return activated;
    }

    public void setActivated(String activated) {
        this.activated = activated;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getTime_and_location() {
        return time_and_location;
    }

    public void setTime_and_location(String time_and_location) {
        this.time_and_location = time_and_location;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getLatest_message() {
        return latest_message;
    }

    public void setLatest_message(String latest_message) {
        this.latest_message = latest_message;
    }

    public String getLatest_message_date() {
        return latest_message_date;
    }

    public void setLatest_message_date(String latest_message_date) {
        this.latest_message_date = latest_message_date;
    }

    public String getUnread_messages() {
        return unread_messages;
    }

    public void setUnread_messages(String unread_messages) {
        this.unread_messages = unread_messages;
    }

    public String getMatch_date() {
        return match_date;
    }

    public void setMatch_date(String match_date) {
        this.match_date = match_date;
    }

    public String getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(String photo_count) {
        this.photo_count = photo_count;
    }

    public List<ProfileInterestsInfo> getInterests() {
        return interests;
    }

    public void setInterests(List<ProfileInterestsInfo> interests) {
        this.interests = interests;
    }

    public List<ProfilePicturesInfo> getPictures() {
        return pictures;
    }

    public void setPictures(List<ProfilePicturesInfo> pictures) {
        this.pictures = pictures;
    }

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor that the parcel would need to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This write order is the wire format, and createFromParcel must read the same fields in
		// the same sequence. Adding, removing or reordering a field means changing both places
		// together, and a field crosses the parcel only if it appears in both.
		out.writeString(user_id); 
		out.writeString(weibo_id);
		out.writeString(avatar_url);
		out.writeString(account);
		out.writeString(name);
		out.writeString(gender);
		out.writeString(age);
		out.writeString(activated);
		out.writeString(latitude);
		out.writeString(longitude);
		out.writeString(last_login);
		out.writeString(time_and_location);
		out.writeString(location);
		out.writeString(intro);
		out.writeString(birthday);
		out.writeString(online);
		out.writeString(likes);
		out.writeString(views); 
		out.writeString(latest_message);
		out.writeString(latest_message_date);
		out.writeString(unread_messages);
		out.writeString(match_date);
		out.writeString(photo_count);
		// Each list is written as its length followed by each element's own writeToParcel output.
		out.writeTypedList(interests);
		out.writeTypedList(pictures);
	}
	
	/**
	 * Android looks up this public static CREATOR field by name to rebuild instances, so its name
	 * and modifiers cannot change.
	 */
	public static final Parcelable.Creator<ProfileInfo> CREATOR   
    = new Creator<ProfileInfo>() {   
        // Used when an array of profiles is unparceled. It returns an array of nulls of the
        // requested size.
        public ProfileInfo[] newArray(int size) {   
        return new ProfileInfo[size];   
        }   
        public ProfileInfo createFromParcel(Parcel in) {   
        	// Starts from the no-argument constructor, so any field not read below keeps its
        	// default of null.
        	ProfileInfo mBook = new ProfileInfo();   
        	mBook.user_id = in.readString();
        	mBook.weibo_id = in.readString();
        	mBook.avatar_url = in.readString();
        	mBook.account = in.readString();
        	mBook.name = in.readString();
        	mBook.gender = in.readString();
        	mBook.age = in.readString();
        	mBook.activated = in.readString();
        	mBook.latitude = in.readString();
        	mBook.longitude = in.readString();
        	mBook.last_login = in.readString();
        	mBook.time_and_location= in.readString();
        	mBook.location = in.readString();
        	mBook.intro = in.readString();
        	mBook.birthday = in.readString();
        	mBook.online = in.readString();
        	mBook.likes = in.readString();
        	mBook.views = in.readString();
        	mBook.latest_message = in.readString();
        	mBook.latest_message_date = in.readString();
        	mBook.unread_messages = in.readString();
        	mBook.match_date = in.readString();
        	mBook.photo_count = in.readString();
        	// A fresh list is created first because readTypedList fills the list passed to it. As
        	// a result, interests and pictures are never null after unparceling, even if they were
        	// null when written.
        	mBook.interests = new ArrayList<ProfileInterestsInfo>();
        	in.readTypedList(mBook.interests, ProfileInterestsInfo.CREATOR);
        	mBook.pictures = new ArrayList<ProfilePicturesInfo>();
        	in.readTypedList(mBook.pictures, ProfilePicturesInfo.CREATOR);
        	return mBook;   
        }   
    };
	
	@Override 
	public String toString() 
	{ 
	      // Delegates to Object.toString, which gives the class name and hash code rather than any
	      // field values.
	      return super.toString(); 
	}
}
