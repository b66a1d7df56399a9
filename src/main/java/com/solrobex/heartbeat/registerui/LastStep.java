/*
 * Final registration step, whose single start image finishes sign-up. A click shows the activity's
 * loading dialog and starts two background services. When the network is up it also fetches
 * history messages and the user's profile, and it posts the stored push registration id in either
 * case. The profile response arrives on profileHandler, which saves the profile, records the
 * registration and replaces this screen with MainActivity. The step has no input of its own, so
 * its next-step methods are empty and isNext returns false.
 */
package com.solrobex.heartbeat.registerui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.solrobex.heartbeat.MainActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SetArchivesActivity;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.huanxin.HistoryMsg;
import com.solrobex.heartbeat.service.AppStatusService;
import com.solrobex.heartbeat.service.LocationService;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.ToastUtil;

public class LastStep extends BaseLinearLayout implements View.OnClickListener {
    private static final String TAG = LastStep.class.getSimpleName();
    private ImageView new_start;
    /**
     * Login token and user id, taken from AppApplication on click; getProfile, setDeviceToken and
     * the handler all read it, so it must be set before they run.
     */
    private TokenInfo info;

    public LastStep(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflateLayout();
    }

    @Override
    public void inflateLayout() {
        layoutInflater.inflate(R.layout.last_step, this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes Enter key-down events; all other keys are left to default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    @Override
    public void initLayout(SetArchivesActivity activity) {
        mActivity = activity;
        new_start = (ImageView) findViewById(R.id.new_start);
        new_start.setOnClickListener(this);
    }

    @Override
    public void setNextUnEnabled() {

    }

    @Override
    public void setNextEnabled() {

    }

    @Override
    public boolean isNext() {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_start:
                mActivity.mDialog.setMessage("拼命加载中...");
                mActivity.mDialog.show();
                // Assigned before any network call because every request below reads it.
                info = AppApplication.info;
                if(NetworkDetector.detect(mContext)) {
                    HistoryMsg.getInstance(info,mActivity).getHistoryMsg();
                }
                // Both services start whether or not a network is available.
                mContext.startService(new Intent(
                        mContext.getApplicationContext(), LocationService.class));
                mContext.startService(new Intent(
                        mContext.getApplicationContext(), AppStatusService.class));

                // 获取用户信息
                if (NetworkDetector.detect(mContext)) {
                    getProfile();
                } else {
                    // Without a network getProfile never runs, so no handler message will come to
                    // close the dialog; it is closed here instead.
                    mActivity.dismissDialog();
                    NetworkDetector.dialog(mContext);
                }

                // The push id is read and posted on every click, whatever the network state.
                String id = mActivity.regHelper.selectTable();
                setDeviceToken(id);
                break;

        }
    }

    // 获取用户信息
    private void getProfile() {
        // The target and the requesting user are the same id, so this asks for the user's own
        // profile; for example user 42 with token abc gives
        // ?target_user_id=42&token=abc&user_id=42&platform=2&v=3.2.
        String url = CommonConstant.userProfile + "?target_user_id="
                + info.getUserId() + "&token=" + info.getToken() + "&user_id="
                + info.getUserId() + "&platform=2&v=3.2";
        GetData pro = new GetData(url, profileHandler);
        pro.getDataInfo();
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the view. Messages are read with what as a CommonConstant response code and obj as the error
     * text or the JSON body.
     */
    Handler profileHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case CommonConstant.RESPONSE_NETWORK_ERROR:
                case CommonConstant.RESPONSE_ERROR:
                    // Both error kinds close the dialog and show obj as a toast, which leaves the
                    // user on this step.
                    mActivity.dismissDialog();
                    ToastUtil.showMessage(mContext, m.obj.toString());
                    break;
                case CommonConstant.RESPONSE_SUCCESS:
                    mActivity.dismissDialog();
                    String data = m.obj.toString();
                    Gson gson = new Gson();
                    // The token is saved with a flag of 0, and old interests are cleared before
                    // the new profile is stored.
                    mActivity.tokenHelper.insertTable(info, "0");

                    //先清除
                    mActivity.interestHelper.deleteTable();

                    ProfileInfo profile = gson.fromJson(data, ProfileInfo.class);
                    SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
                            "sharefile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("profileInfo", data);
                    // Gender is inverted into the saved sex value: gender 0 stores sex 1 and
                    // gender 1 stores sex 0; any other value leaves sex as it was.
                    if (profile.getGender().equals("0")) {
                        editor.putString("sex", "1");
                    } else if (profile.getGender().equals("1")) {
                        editor.putString("sex", "0");
                    }
                    // commit writes synchronously, so the stored profile is written before
                    // MainActivity starts.
                    editor.commit();
                    AppApplication.profile = profile;

                    TalkingDataAppCpa.onRegister(profile.getUser_id());
                    Intent mainIntent = new Intent(mActivity, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // finish() below removes this registration screen once MainActivity has been
                    // started.
                    mActivity.startActivity(mainIntent);
                    mActivity.finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(m);
        }
    };

    // 设备推送token
    private void setDeviceToken(String registrationId) {
        String stringURL = "?token=" + info.getToken() + "&user_id="
                + info.getUserId() + "&platform=2&v=3.2";
        String url = CommonConstant.deviceToken + stringURL;

        RequestParams params = new RequestParams();
        params.put("devicetoken", registrationId);

        // With a null handler, the response to this post is not handled here.
        PostData post = new PostData(url, null);
        post.postData(params);
    }
}
