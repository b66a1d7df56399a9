/*
 * Bean describing one recommended user: identity, location and login details, interests in several
 * forms, shared-interest data, pictures, a StateInfo and a like flag. It is Parcelable, and
 * writeToParcel and CREATOR's createFromParcel mirror each other field for field. Only thirteen
 * string fields and the interests list take part in parceling. The remaining fields are filled
 * through setters and stay null on an instance rebuilt from a parcel.
 */
package com.solrobex.heartbeat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecommandNewInfo implements Parcelable {

    /**
     * 推荐的人的资料
     */
    private String activated;

    private String user_id;

    private String name;

    private String location;

    private String be_liked;

    private String gender;

    private String weibo_id;

    private String avatar_url;

    private String latitude;

    private String longitude;

    private String age;

    private String last_login;

    private String time_and_location;

    /**
     * Typed as RecommandInterestInfo, unlike the RecommandInterestDataInfo used by someinterests
     * and sharedinterests. Only this list goes through the parcel.
     */
    private List<RecommandInterestInfo> interests;
    
    private String isshared;
    
    /**
     * Stored as a string even though it holds a count, and nothing here parses or checks it.
     */
    private String sharedinterestcnt;
    
    public String getSharedinterestcnt() {
		return sharedinterestcnt;
	}

	public void setSharedinterestcnt(String sharedinterestcnt) {
		this.sharedinterestcnt = sharedinterestcnt;
	}

	public String getInterestsstr() {
		return interestsstr;
	}

	public void setInterestsstr(String interestsstr) {
		this.interestsstr = interestsstr;
	}

	/**
	 * A boxed Boolean, so it can be null as well as true or false. Unboxing it directly in a
	 * condition throws when it is unset.
	 */
	private Boolean isLike;
    
    private String interestsstr;
    
    public Boolean getIsLike() {
		return isLike;
	}

	public void setIsLike(Boolean isLike) {
		this.isLike = isLike;
	}

	public List<ProfilePicturesInfo> getPictures() {
		return pictures;
	}

	public void setPictures(List<ProfilePicturesInfo> pictures) {
		this.pictures = pictures;
	}

	public StateInfo getStat() {
		return stat;
	}

	public void setStat(StateInfo stat) {
		this.stat = stat;
	}

	private StateInfo stat;
    
    private List<ProfilePicturesInfo> pictures;
    
    private String cateinterests;
    
    public String getCateinterests() {
		return cateinterests;
	}

	public void setCateinterests(String cateinterests) {
		this.cateinterests = cateinterests;
	}

	public List<RecommandInterestDataInfo> getSomeinterests() {
		return someinterests;
	}

	public void setSomeinterests(List<RecommandInterestDataInfo> someinterests) {
		this.someinterests = someinterests;
	}

	public List<RecommandInterestDataInfo> getSharedinterests() {
		return sharedinterests;
	}

	public void setSharedinterests(List<RecommandInterestDataInfo> sharedinterests) {
		this.sharedinterests = sharedinterests;
	}

	private List<RecommandInterestDataInfo> someinterests;
    
    private List<RecommandInterestDataInfo> sharedinterests;

    private String intro;
    
    private String likes;
    
    private String time;
    
    public String getActivated() {
        return activated;
    }

    public void setActivated(String activated) {
        this.activated = activated;
    }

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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBe_liked() {
        return be_liked;
    }
    
    public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}
	
	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setBe_liked(String be_liked) {
        this.be_liked = be_liked;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public List<RecommandInterestInfo> getInterests() {
        return interests;
    }

    public void setInterests(List<RecommandInterestInfo> interests) {
        this.interests = interests;
    }

    public String getIsshared() {
		return isshared;
	}

	public void setIsshared(String isshared) {
		this.isshared = isshared;
	}

	 @Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}
	
	 @Override
	public void writeToParcel(Parcel out, int flags) {
		// The order written here is exactly the order createFromParcel reads back, from activated
		// first to interests last. Moving or adding a field requires the same change in both
		// methods.
		out.writeString(activated);
		out.writeString(user_id);
		out.writeString(name);
		out.writeString(location);
		out.writeString(be_liked);
		out.writeString(gender);
		out.writeString(weibo_id);
		out.writeString(avatar_url);
		out.writeString(latitude);
		out.writeString(longitude);
		out.writeString(age);
		out.writeString(last_login);
		out.writeString(time_and_location);
		// Written as a length followed by each element, and rebuilt with
		// RecommandInterestInfo.CREATOR on the receiving side.
		out.writeTypedList(interests);
	}
	 
	 /**
	  * Android finds this public static field by name when unparceling, so it must keep its name
	  * and modifiers.
	  */
	 public static final Parcelable.Creator<RecommandNewInfo> CREATOR   
     = new Creator<RecommandNewInfo>() {   
         
         public RecommandNewInfo[] newArray(int size) {   
             return new RecommandNewInfo[size];   
         }   
              
         public RecommandNewInfo createFromParcel(Parcel in) {   
        	 // A new instance comes from the default constructor, so every field outside the
        	 // thirteen strings and interests stays null, including isLike, stat and pictures.
        	 RecommandNewInfo mBook = new RecommandNewInfo();   
              mBook.activated = in.readString();
              mBook.user_id = in.readString();
              mBook.name = in.readString();
              mBook.location = in.readString();
              mBook.be_liked = in.readString();
              mBook.gender = in.readString();
              mBook.weibo_id = in.readString();
              mBook.avatar_url = in.readString();
              mBook.latitude = in.readString();
              mBook.longitude = in.readString();
              mBook.age = in.readString();
              mBook.last_login = in.readString();
              mBook.time_and_location = in.readString();
              // readTypedList fills the list it is given, so an empty ArrayList is supplied first.
              // This also means interests is non-null after unparceling.
              mBook.interests = new ArrayList<RecommandInterestInfo>();
              in.readTypedList(mBook.interests, RecommandInterestInfo.CREATOR);
              return mBook;   
         }   
     }; 
}
