/*
 * Common base for the app's screens. It registers each activity with the application singleton on
 * create and removes it on destroy, sets the application's isShow flag and reports pause and
 * resume to the analytics agent. It also offers shared helpers: one copies cached chat-friend
 * details into a chat conversation's extension field as JSON, and one tests whether a chat message
 * is marked as coming from the native client.
 */
package com.solrobex.heartbeat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.db.CacheChatFriendsHelper;
import com.solrobex.heartbeat.utils.NetworkDetector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements
        IBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isShow follows the latest pause or resume of any subclass; when one screen replaces
        // another, the pause comes first and the resume sets it back to true.
        AppApplication.getInstance().isShow = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.getInstance().isShow = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean validateInternet() {
        // Network checks and the warning dialog are delegated to NetworkDetector.
        return NetworkDetector.detect(this);
    }

    @Override
    public void showNetWorkDialog() {
        NetworkDetector.dialog(BaseActivity.this);
    }

    @Override
    public void back() {
        finish();
    }


    @Override
    public void isExit() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void removeHandler() {

    }
    public LayoutInflater getInflater() {
        return getLayoutInflater();
    }
    /**
     * Returns without change when no cached friend row exists for user_id or the conversation
     * already has an extension field, so an existing field is never overwritten; otherwise it
     * stores a JSON object with keys user_id, name, avatar_url and gender. A JSONException is only
     * logged, leaving the field unset.
     */
    public void setConExtFiled(EMConversation conversation ,String user_id, Context context ){
        MessageUserInfo messageUserInfo = getChatFriendMsgInfo(context,user_id);
        if(messageUserInfo == null || conversation.getExtField() != null) {
            return;
        }
        String id = messageUserInfo.getUser_id();
        String name = messageUserInfo.getName();
        String url = messageUserInfo.getAvatar_url();
        String gender = messageUserInfo.getGender();
        JSONObject js = new JSONObject();
        try {
            js.put("user_id", id);
            js.put("name", name);
            js.put("avatar_url", url);
            js.put("gender", gender);
            String userInfo = js.toString();
            conversation.setExtField(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads the friend by user id from the local chat-friends cache.
     */
    public MessageUserInfo getChatFriendMsgInfo(Context context,String user_id){
        return CacheChatFriendsHelper.getInstance(context).selectTableById(user_id);
    }

    /**
     * Returns true only when the message's "source" attribute equals "native"; if reading the
     * attribute throws, the exception is logged and false is returned.
     */
    public boolean JudgeMsg(EMMessage emMessage) {
        boolean ret = false;
        String source;
        try {
            source = emMessage.getStringAttribute("source");
            if (!TextUtils.isEmpty(source) && "native".equals(source)) {
                ret = true;
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
