/*
 * Splash screen that routes on the login status stored by CacheTokenHelper. With status "0" it
 * loads the saved token into AppApplication, starts the location and app-status services, and,
 * when online, fetches history messages and the profile, whose reply in pHandler opens
 * MainActivity. An empty status or any other value wipes the table and opens GuideActivity. On the
 * logged-in path it also sends version and user-setting requests; uHandler and kHandler only store
 * those replies and never navigate. Each reply arrives as a Handler message whose what code picks
 * the branch.
 */
package com.solrobex.heartbeat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.huanxin.HistoryMsg;
import com.solrobex.heartbeat.service.AppStatusService;
import com.solrobex.heartbeat.service.LocationService;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Saved token record, set in redirectTo before any request is sent; getProfile, getUpdate and
     * getUserSetting all build their URLs from its token and user id.
     */
    private TokenInfo info;
    /**
     * 保存token，登陆状态等的数据库帮助类
     */
    private CacheTokenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        init();
    }

    private void init() {
        helper = CacheTokenHelper.getInstance(this);
        // Push is set up before redirectTo, because redirectTo may call finish() straight away.
        JPushInterface.init(getApplicationContext());
        redirectTo();
    }


    /**
     * 根据登录状态跳转：登录过则进入主界面，<br/>
     * 否则清除登录数据并启动引导画面
     */
    private void redirectTo() {

        UtilLog.e(TAG, "helper.selectStatus() = " + helper.selectStatus());
        // An empty or null status and any value other than "0" end the same way: the table is
        // cleared and GuideActivity opens.
        if (!TextUtils.isEmpty(helper.selectStatus())) {
            if (helper.selectStatus().equals("0")) {// 0登录过
                UtilLog.e(TAG, "setInfo");
                // This must run before the requests below, since each URL builder reads info;
                // reading it later would leave a null record.
                info = helper.selectTable();
                AppApplication.info = info;
                startService(new Intent(getApplicationContext(),
                        LocationService.class));// 开启定位服务
                startService(new Intent(getApplicationContext(),
                        AppStatusService.class));// 开启APP状态服务
                // With a network, the move to MainActivity waits for the profile reply in pHandler
                // (success or not). Without a network, the move happens at once.
                if (validateInternet()) {
                    // Only the profile reply, not the history fetch, decides when MainActivity
                    // opens.
                    HistoryMsg.getInstance(info, WelcomeActivity.this).getHistoryMsg();
                    getProfile();
                } else { //无网络
                    //直接跳转到主界面
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                // Sent on both the online and offline branches, so offline these requests go out
                // after finish(); their replies are only stored.
                getUpdate();
                getUserSetting();
            } else {// 签退登陆，跳转到马上登录界面
                helper.deleteTable();
                Intent intent = new Intent(getApplicationContext(),
                        GuideActivity.class);
                startActivity(intent);
                finish();
            }
        } else { //从未登录过
            helper.deleteTable();
            Intent intent = new Intent(getApplicationContext(),
                    GuideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void getUserSetting() {
        String url;
        // Uses the same fixed platform and v values as getProfile; the reply goes to kHandler.
        url = CommonConstant.userSetting + "?token=" + info.getToken() + "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
        GetData get = new GetData(url, kHandler);
        get.getDataInfo();
    }

    private void getProfile() {
        String url;
        // The same user id fills both target_user_id and user_id, so the request asks for the
        // logged-in user's own profile.
        url = CommonConstant.userProfile + "?target_user_id="
                + info.getUserId() + "&token=" + info.getToken()
                + "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
        GetData pro = new GetData(url, pHandler);
        pro.getDataInfo();
    }

    private void getUpdate() {
        String url;
        String ver = "";
        PackageManager manager;
        // This local PackageInfo hides the TokenInfo field of the same name, which is why the URL
        // uses this.info for the user id.
        PackageInfo info = null;
        try {
            manager = this.getPackageManager();
            info = manager.getPackageInfo(this.getPackageName(), 0);
            // Unlike the other two requests, v here carries the installed versionName rather than
            // a fixed value.
            ver = info.versionName;
            url = CommonConstant.getversion + "?user_id=" + this.info.getUserId() + "&platform=2&v=" + ver;
            GetData pro = new GetData(url, uHandler);
            pro.getDataInfo();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @SuppressLint("HandlerLeak")
    Handler pHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // what 0 shows the server message, 1 carries the profile JSON and 3 is a network
            // error. All three move on to MainActivity; 0 and 3 as the offline start does.
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(),
                            msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    break;
                case 1:
                    String data = msg.obj.toString();
                    Gson gson = new Gson();
                    // Gson maps the raw reply onto ProfileInfo. The object is kept on
                    // AppApplication, and the raw JSON is also saved as profileInfo in the
                    // sharefile preferences.
                    ProfileInfo profile = gson.fromJson(data,
                            ProfileInfo.class);
                    AppApplication.profile = profile;
                    SharedPreferences mySharedPreferences = getSharedPreferences(
                            "sharefile", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("profileInfo", data);
                    // The stored sex is the opposite code of gender: gender "0" stores "1" and
                    // gender "1" stores "0". Any other gender leaves the earlier sex value in
                    // place.
                    if (profile.getGender().equals("0")) {
                        editor.putString("sex", "1");
                    } else if (profile.getGender().equals("1")) {
                        editor.putString("sex", "0");
                    }
                    UtilLog.e(TAG, "cid = " + profile.getCid());
                    // commit writes synchronously, so these values are on disk before MainActivity
                    // is started.
                    editor.commit();
                    // 跳转到主界面
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    startActivity(intent);
                    // The fade transition applies only on this success path; cases 0 and 3 use the
                    // default transition.
                    WelcomeActivity.this.overridePendingTransition(
                            R.anim.alpha, R.anim.alpha_out);
                    finish();
                    break;

                case 3:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_error_tips), Toast.LENGTH_SHORT).show();// 网络异常
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles the user-setting reply and never navigates. what 0 shows the server message; any
     * other code, such as 3, is ignored.
     */
    Handler kHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(WelcomeActivity.this,
                            msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1:
                    try {
                        JSONObject result = new JSONObject(msg.obj.toString());
                        // A reply without sex_orientation throws JSONException, which is printed
                        // and leaves the preference unchanged.
                        Util.setSexPreference(WelcomeActivity.this, result.getString("sex_orientation"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    @SuppressLint("HandlerLeak")
    Handler uHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(),
                            msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String data = msg.obj.toString();
                    Log.i("String", "-------------" + data);
                    SharedPreferences mySharedPreferences = getSharedPreferences(
                            "sharefile", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("upgrade", data);
                    editor.commit();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        UtilLog.e(TAG, "onDestroy");
        super.onDestroy();
    }
}
