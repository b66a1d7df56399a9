/*
 * Process-wide Android Application that, in onCreate, sets up analytics, image loading, push, the
 * cached login token, Baidu location, sharing, crash handling and the chat helper, then acts as a
 * shared holder of state for the rest of the app. Location fixes reach MyLocationListener, which
 * copies city, address and coordinates into public fields, starts CommitLocationInfoService when a
 * token is present, and stops LocationService. A lazily created stack of activities lets callers
 * finish every open screen through exit or ask for the top one. The static token is read from
 * CacheTokenHelper at startup and can be replaced through setTokenInfo.
 */
package com.solrobex.heartbeat.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.huanxin.DemoHXSDKHelper;
import com.solrobex.heartbeat.huanxin.HistoryMsg;
import com.solrobex.heartbeat.service.CommitLocationInfoService;
import com.solrobex.heartbeat.service.LocationService;
import com.solrobex.heartbeat.utils.CrashHandler;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class AppApplication extends Application {
    public static Context applicationContext;
    /**
     * Set in onCreate, so getInstance returns null if it is called before the framework has run
     * onCreate.
     */
    private static AppApplication instance;
    public LocationClient mLocationClient;
    public GeofenceClient mGeofenceClient;
    public MyLocationListener mMyLocationListener;
    public List<HashMap<String, String>> addSugs;
    public static final String TAG = AppApplication.class
            .getSimpleName();
    private CacheTokenHelper helper;
    public static TokenInfo info;
    public static ProfileInfo profile;

    /**
     * Boxed so they stay null until a network-based fix arrives, because GPS fixes never write
     * them.
     */
    public Double lat;// 纬度
    public Double lon;// 经度

    /**
     * These start as empty strings rather than null, so readers can concatenate or compare them
     * before any fix has come in.
     */
    public String locCity = "";
    public String locAddress = "";
    public String locProvince = "";

    public boolean isShow = true;
    public boolean isLogout = false;
    public boolean isShowHeart = true;
    public Vibrator mVibrator;

    public static AppApplication getInstance() {
        return instance;
    }
    /**
     * Created when the class loads, but initialised with onInit only at the end of onCreate, after
     * instance has been set.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    @Override
    public void onCreate() {
        super.onCreate();
        // TalkingData
        String channelID = Util.getAppMetaData(getApplicationContext(),
                "UMENG_CHANNEL");
        TalkingDataAppCpa.init(getApplicationContext(),
                "YOUR_TALKINGDATA_APP_ID", channelID);
        // Assigned before the remaining setup so that later steps, including hxSDKHelper.onInit,
        // see a non-null instance.
        instance = this;
        // 图片加载库
        initImageLoader(getApplicationContext());

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        helper = CacheTokenHelper
                .getInstance(getApplicationContext());
        // Loads any token cached by an earlier session. Null here means there is no stored login,
        // and the location upload in the listener is then skipped.
        info = helper.selectTable();
        // 百度定位
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        // Registering the listener only routes results to it. No fix arrives until the client is
        // started, and onCreate does not start it.
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
        mGeofenceClient = new GeofenceClient(getApplicationContext());
        // 如果用到震动
        mVibrator = (Vibrator) getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);

        ShareSDK.initSDK(this);
        // 全局异常
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        hxSDKHelper.onInit(instance);
    }

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		if (HistoryMsg.historyMsg != null) {
			// Releases the static history holder only when one exists. Android calls onTerminate
			// only in emulated process environments, so this cleanup cannot be relied on for real
			// devices.
			HistoryMsg.clearInstance();
		}
		super.onTerminate();
	}

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fix types update fields. Any other type leaves them unchanged
            // but still reaches the upload and stop steps below.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // A GPS fix refreshes only city and address, so lat, lon and locProvince keep
                // their previous values.
                locCity = location.getCity();
                locAddress = location.getAddrStr();
				UtilLog.e(TAG,
						"TypeGpsLocation" + "locCity = " + locCity
								+ "locAddress = " + locAddress);
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                lat = location.getLatitude();
                lon = location.getLongitude();
                locCity = location.getCity();
                locAddress = location.getAddrStr();
                locProvince = location.getProvince();
				UtilLog.e(TAG,
						"TypeNetWorkLocation" + "locCity = " + locCity
								+ "locAddress = " + locAddress + " locProvince "
								+ " = " + locProvince);
            }
            // 启动上传地理位置服务
            if (info != null) {
				UtilLog.e(TAG, "start upload location service");
                // The upload runs only for a logged-in user, judged by the static token read at
                // startup or set through setTokenInfo.
                startService(new Intent(getApplicationContext(),
                        CommitLocationInfoService.class));
            }
            // 仅仅上传一次后删除掉定位服务
            getApplicationContext().stopService(
                    new Intent(getApplicationContext(), LocationService.class));
        }
    }

    /**
     * Static so it can be called with any Context. onCreate calls it before JPush and the location
     * setup.
     */
    public static void initImageLoader(Context context) {
        // Creates or reuses a "heartbeat" directory under the app's own cache location.
        // UnlimitedDiscCache never evicts files, so this directory has no size limit.
        File cacheDir = StorageUtils
                .getOwnCacheDirectory(context, "heartbeat");
        Log.d("cacheDir", cacheDir.getPath());
        // Three loader threads run at priority NORM_PRIORITY - 1, that is 5 - 1 = 4. Cache file
        // names are MD5 hashes of the image URI, and the memory cache keeps only one decoded size
        // per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Null until the first addActivity call, so every method below checks for null first. The most
     * recently pushed activity is the top of the stack.
     */
    private Stack<Activity> activities;

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public void exit() {
        if (activities != null && activities.size() > 0) {
            int size = activities.size();
            // Size is read once before the loop, and activities are finished in push order, oldest
            // first. The clear that follows empties the stack whatever finish did.
            for (int i = 0; i < size; i++) {
                if (activities.get(i) != null) {
                    activities.get(i).finish();
                }
            }
            activities.clear();
        }
    }

    public boolean isLive() {
        if (activities != null && activities.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the most recently added activity still in the stack, or null when none are
     * registered.
     */
    public Activity currentActivity() {
        if (activities == null || activities.size() <= 0) {
            return null;
        } else {
            return activities.lastElement();
        }
    }

    public static TokenInfo getTokenInfo() {
        return info;
    }
    
    /**
     * Replaces the shared token returned by getTokenInfo and checked by the listener before
     * uploading. Passing null makes later fixes skip the upload.
     */
    public static void setTokenInfo(final TokenInfo info){
    	AppApplication.info = info;
    }
    
}
