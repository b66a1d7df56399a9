/*
 * Shared constants for the app: protocol strings, response status codes, city-relation codes,
 * broadcast action names, relative server endpoint paths, two absolute page addresses and a fixed
 * path for a stored head image. Most endpoint fields are non-final statics, so any code can
 * reassign them at runtime. getvison is the one method, and it reads the installed version name
 * from the package manager.
 */
package com.solrobex.heartbeat.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

public class CommonConstant {
	public static final String PLATFORM = "2";
	public static final String VERSION = "3.2";
	public static final String SOURCE = "source";
	public static final String SOURCE_2 = "2";
	public static final String SOURCE_3 = "3";
	/**
	 * Response status codes are distinct values 0 to 3, so a caller can switch on them without
	 * overlap.
	 */
	public static final int RESPONSE_ERROR = 0;
	public static final int RESPONSE_SUCCESS = 1;
	public static final int RESPONSE_PROGRESS = 2;
	public static final int RESPONSE_NETWORK_ERROR = 3;
	/**
	 * DIFFCITY and SAMECITY differ, while SCITY carries the same value as SAMECITY, so either name
	 * matches the same input.
	 */
	public static final int DIFFCITY = 2;
	public static final int SAMECITY = 1;
	public static final int SCITY=1;
	public static final String BROADCAST_RECOMMEND_ACTION = "com.solrobex.heartbeat.LoadRecommend";
	public static final String BROADCAST_REFRESH_FRIENDLIST_ACTION = "com.solrobex.heartbeat.RefreshFriend";
	public static final String BROADCAST_REFRESH_POP_ACTION = "com.solrobex.heartbeat.RefreshPop";
	public static final String BROADCAST_REFRESH_CHAT_ACTION = "com.solrobex.heartbeat.RefreshChat";
	public static final String BROADCAST_ADDHOTS_ACTION = "com.solrobex.heartbeat.AddHotsAction";
	public static final String BROADCAST_REFRESH_SEARCH_USER_ACTION = "com.solrobex.heartbeat.search.user";
	public static final String BROADCAST_REFRESH_MINE_LABEL = "com.solrobex.heartbeat.REFRESHMINELABEL";
	public static final String BROADCAST_REFRESH_RECOMMED = "com.solrobex.heartbeat.REFRESHMINERECOMMEDAGAIN";//邻居推荐
	/**
	 * Unlike the app-specific actions above, this is the platform's connectivity-change action, so
	 * a receiver filtering on it hears system network changes.
	 */
	public static final String NET_BROADCAST_REFRESH_RECOMMED = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * From here on the endpoint values are relative paths with no host, kept as mutable statics
	 * rather than final constants.
	 */
	public static String interestHot = "interests/hots";
	public static String register = "user/register";
	public static String exists = "user/exists";
	public static String update = "user/ad_update";
	public static String recommend = "user_recommendation/recommend";
	public static String newrecommend = "user_recommendation/recommend_sky";
	public static String newrecommend2 = "user_info/getuinfo";
	public static String login = "user/login";
	public static String like = "user/like";
	public static String pass = "user/pass";
	public static String userPictures = "user_pictures";
	public static String userProfile = "user/profile";
	public static String userLoginProfile = "user_info/getchatuserinfo";
	/**
	 * applyuserinfo and applyUserInfo below share a name apart from case, but they point at
	 * different path prefixes, user_v3 and user.
	 */
	public static String applyuserinfo = "user_v3/applyuserinfo";
	public static String userFriends = "user_friends/taglist";
	public static String userFriendsTimeList = "user_friends/timelist";
	public static String userFriendsTimeStampList = "user_friends/getfriendsintimestamp";
	public static String tagdetail = "user_friends/tagdetail";
	public static String location = "user/location";
	public static String add = "user_interests/add";
	public static String remove = "user_interests/remove";
	public static String friendRemove = "user_friends/remove";
	public static String userInfo = "user/info";
	public static String sendMsg = "user_chat/sendmsg";
	public static String deviceToken = "user/devicetoken";
	public static String userSetting = "user_settings";
	public static String saveSetting = "user_settings/save";
	public static String report = "user_chat/report";
	public static String suggestion = "interests/suggestion";
	public static String userEdit = "user/edit";
	/**
	 * getUpdate and getversion hold the same path.
	 */
	public static String getUpdate = "settings/getversion";
	public static String weixinLogin = "user/tags4wx";
	public static String search = "interests/search";
	public static String wxwbbind = "user/wxwbbind";
	public static String friendApply = "user/getapplylist";
	public static String apply = "user/apply";
	public static String applycnt = "user/getapplycnt";
	public static String deleteApply = "user/deluserapply";
	public static String applyUserInfo = "user/applyuserinfo";
	public static String hot_interest = "user_info/interest";//获取热门标签
	public static String getuid = "user_tmp/getuid";//手机号注册
	public static String getinterests = "user_tmp/getinterests";//手机号注册-标签
	public static String checktel = "user_tmp/checktel";//检测号码
	public static String checkcaptcha = "user_tmp/checkcaptcha";//检测验证码
	public static String register_v3 = "user_v3/register";//注册
	public static String getoffmsg = "user_v3/getoffmsg";//获取离线消息
	public static String searchUsers = "user/searchUsers";//搜索用户
	/**
	 * help and agree are full absolute addresses, unlike the relative paths around them, so they
	 * are used as they stand.
	 */
	public static String help = "http://www.app-site.example/help/index.html";//帮助
	public static String agree = "http://www.app-site.example/agreement/agreement";//用户协议
	public static String getversion = "settings/getversion";//版本更新
	public static String getuserinfo = "user_info";//获取用户
	public static String getShareUrllHTML5 = "user_v3/getshowmeurl";// 分享网页
	/**
	 * Built once when the class loads, from the external storage directory, so it keeps that value
	 * for the life of the process.
	 */
	public static final String myhead= Environment.getExternalStorageDirectory()+"/heartbeat/myhead_img.jpg"; 

	/**
	 * Looks up this app's own package with flags 0 and returns its versionName; if the lookup
	 * throws, the trace is printed and null is returned, so callers must handle null.
	 */
	public static String getvison(Context context){
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}//获取版本号
		return versionName;
	}
}
