/*
 * Runs the final step of sign-up: it checks the account name and password the user typed, then
 * walks a chain of network calls whose replies come back through three Handlers. If the typed
 * account differs from the one in the application's token info, the name is first checked with the
 * server (mHandler). Otherwise, or once the name is free, the profile is uploaded (uHandler).
 * After that the full profile is fetched and stored (gHandler), and MainActivity opens. The shared
 * state is the application's token info, the query suffix built from it, and the three cache
 * helpers, all of which init() sets up.
 */
package com.solrobex.heartbeat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.bean.UserInfo;
import com.solrobex.heartbeat.db.CacheInterestInfoHelper;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.huanxin.HistoryMsg;
import com.solrobex.heartbeat.service.AppStatusService;
import com.solrobex.heartbeat.service.LocationService;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.Verify;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击开始按钮，跳入主界面
 */
public class BeginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BeginActivity.class.getSimpleName();

    private Button btn_start;

    /**
     * Sign-up data passed in the "USER" intent extra; its sex and nick are sent by
     * uploadBasicInfo().
     */
    private UserInfo user;

    private EditText ed_id, ed_psd;
    private TextView tv_id;
    /**
     * Token info taken from AppApplication in init(); it supplies the account, token and user id
     * used by every request here.
     */
    private TokenInfo info;
    private ProgressDialog mDialog;
    private CacheRegIdHelper regHelper;
    private CacheTokenHelper tokenHelper;
    private CacheInterestInfoHelper interestHelper;
    /**
     * Query string "?token=…&user_id=…&platform=2&v=3.2" built once in init() and appended to the
     * exists and update URLs.
     */
    private String suffix;
    /**
     * Handles the reply to exists(): what 0 carries text to toast, and what 1 carries a JSON body
     * with an "exists" field.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mDialog.dismiss();
                    Toast.makeText(getApplicationContext(), msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (msg.obj!=null) {
                        mDialog.dismiss();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(msg.obj.toString());
                            String exists = jsonObject.getString("exists");
                            // "1" means the name is taken, so the flow stops at the toast and the
                            // user can edit the account and try again.
                            if (exists.equals("1")) {
                                Toast.makeText(BeginActivity.this, getResources().getString(R.string.account_exeit), Toast.LENGTH_SHORT).show();
                            }else {
                                // Marks the cached token status as "2" before the upload; uHandler
                                // sets it to "0" once the upload succeeds.
                                tokenHelper.updateStatus("2");
                                if (validateInternet()) {
                                    uploadBasicInfo();
                                }else {
                                    mDialog.dismiss();
                                    showNetWorkDialog();
                                }
                            } 
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Handles the profile fetched by getProfile(); on what 1 it is the last step before
     * MainActivity opens.
     */
    Handler gHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mDialog.dismiss();
                    Toast.makeText(getApplicationContext(), msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    mDialog.dismiss();
                    String data = msg.obj.toString();
                    Gson gson = new Gson();
                    ProfileInfo p = gson.fromJson(data, ProfileInfo.class);
                    SharedPreferences mySharedPreferences = getSharedPreferences(
                            "sharefile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    // The raw profile JSON is kept whole under "profileInfo" in the "sharefile"
                    // preferences, next to a separate "sex" key.
                    editor.putString("profileInfo", data);
                    // The stored "sex" is the opposite of the server gender: gender "0" stores sex
                    // "1", and gender "1" stores sex "0"; any other value writes no "sex" key.
                    if (p.getGender().equals("0")) {
                        editor.putString("sex", "1");
                    } else if (p.getGender().equals("1")) {
                        editor.putString("sex", "0");
                    }
                    editor.commit();
                    AppApplication app = ((AppApplication) getApplication());
                    app.profile = p;
                    // Reports the finished registration to TalkingData under the new user id.
                    TalkingDataAppCpa.onRegister(p.getUser_id());
                    // CLEAR_TOP together with finish() keeps this screen from staying in the back
                    // stack behind MainActivity.
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Handles the reply to uploadBasicInfo(); on what 1 it sets up the signed-in session and then
     * asks for the profile.
     */
    Handler uHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mDialog.dismiss();
                    Toast.makeText(BeginActivity.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                        if (validateInternet()) {
                            HistoryMsg.getInstance(info, BeginActivity.this).getHistoryMsg();
                        }
                    // Status "0" replaces the "2" set in mHandler, and the cached interest table
                    // is emptied.
                    tokenHelper.updateStatus("0");
                    interestHelper.deleteTable();
                    // Location and app-status services start whether or not the network check
                    // below passes.
                    startService(new Intent(getApplicationContext(),LocationService.class));
                    startService(new Intent(getApplicationContext(),AppStatusService.class));
                    if (validateInternet()) {
                        getProfile();
                    }
                    else {
                        mDialog.dismiss();
                        showNetWorkDialog();
                    }
                    // The cached push registration id is sent to the server even when the profile
                    // fetch was skipped for lack of network.
                    String id = regHelper.selectTable();
                    setDeviceToken(id);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /*
     * 设置设备号
     */
    private void setDeviceToken(String id) {
        // Builds the same query string as the suffix field, using a local variable of the same
        // name.
        String suffix = "?token=" + info.getToken() + "&user_id="
                + info.getUserId() + "&platform=2&v=3.2";
        String dToken = CommonConstant.deviceToken + suffix;
        RequestParams params = new RequestParams();
        params.put("devicetoken", id);
        // A null handler is passed, so nothing here reacts to the device-token reply.
        PostData post=new PostData(dToken,null);
        post.postData(params);
    }
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.begin);
		init();
	}

	private void init() {
        mDialog=new ProgressDialog(this);
        mDialog.setMessage(getResources().getString(R.string.progress_tips));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        regHelper=CacheRegIdHelper.getInstance(this);
        tokenHelper=CacheTokenHelper.getInstance(this);
        interestHelper=CacheInterestInfoHelper.getInstance(this);
        // May be null if the extra is missing; uploadBasicInfo() then reads it without a check.
        user = getIntent().getParcelableExtra("USER");
        btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		tv_id=(TextView)findViewById(R.id.begin_des);
		ed_id=(EditText)findViewById(R.id.ed_id);
		ed_psd=(EditText)findViewById(R.id.ed_psd);
		AppApplication app=((AppApplication)getApplication());
        info=app.info;
		// Appends the current account and a hint to the layout's own description text.
		tv_id.setText(tv_id.getText().toString()+info.getAccount()+"，"+getString(R.string.begin_hint));
		ed_id.setText(info.getAccount());
		suffix="?token="+info.getToken()+"&user_id="+info.getUserId()+"&platform=2&v=3.2";
		// Pressing Enter in the password field runs the same checks and branching as the start
		// button in onClick().
		ed_psd.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so a single Enter press does not send the request
				// twice.
				if (keyCode == KeyEvent.KEYCODE_ENTER&&event.getAction() == KeyEvent.ACTION_DOWN) {
					String account=ed_id.getText().toString();
					if (TextUtils.isEmpty(account)) {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.pls_set_account),Toast.LENGTH_SHORT).show();
						return false;
					}
					if (!Verify.verifyAccount(account)) {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.account_set_error),Toast.LENGTH_SHORT).show();
						return false;
					}
					if (TextUtils.isEmpty(ed_psd.getText().toString())) {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.set_psd),Toast.LENGTH_SHORT).show();
						return false;
					}
					mDialog.show();
					// A changed account name must be checked with the server first; the unchanged
					// one goes straight to upload.
					if (!info.getAccount().equals(account)) {
						if (validateInternet()) {
							exists();
						}
						else {
							mDialog.dismiss();
							showNetWorkDialog();
						}
					}else {
						if (validateInternet()) {
							uploadBasicInfo();
						}
						else {
							mDialog.dismiss();
							showNetWorkDialog();
						}
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * POSTs the typed account as "name" to the exists endpoint; mHandler receives the reply.
	 */
	private void exists(){
		String account=ed_id.getText().toString();
		String eUrl=CommonConstant.exists+suffix;
		RequestParams params = new RequestParams();
		params.put("name", account);
        PostData post=new PostData(eUrl,mHandler);
        post.postData(params);
	}
	
    /*
     * 上传个人基本信息
     */
    private void uploadBasicInfo() {
        // POSTs the account, gender, nick, token, password and head photo to the update endpoint;
        // uHandler receives the reply.
        String uUrl = CommonConstant.update + suffix;
        RequestParams params = new RequestParams();
        params.put("account", ed_id.getText().toString());
        // Gender is "1" only when the user's sex matches the male string resource, and "0"
        // otherwise.
        String gender="0";
        if (user.getSex().equals(getResources().getString(R.string.male))) {
            gender="1";
        }
        params.put("gender", gender);
        params.put("name", user.getNick());
        params.put("token", info.getToken());
        params.put("password", ed_psd.getText().toString());
        // This is the file CropArchivesActivity writes to; if put throws, the error is only
        // printed and the request is sent without the photo.
        File f = new File(CommonConstant.myhead);
        try {
            params.put("file", f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        PostData post=new PostData(uUrl,uHandler);
        post.postData(params);
    }

    /**
     * Asks for the user's own profile: target_user_id and user_id are the same id.
     */
    private void getProfile() {
        String url = CommonConstant.userProfile + "?target_user_id="
                + info.getUserId() + "&token=" + info.getToken() + "&user_id="
                + info.getUserId() + "&platform=2&v=3.2";
        GetData pro = new GetData(url, gHandler);
        pro.getDataInfo();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:

			String account=ed_id.getText().toString();
            // The analytics event is sent on every tap, before any check, and is named "register"
            // followed by the channel from app metadata.
            String channel=Util.getAppMetaData(this,"UMENG_CHANNEL");
            MobclickAgent.onEvent(this, "register"+channel);
            Log.i("register","----------------register"+channel);
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.pls_set_account),Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Verify.verifyAccount(account)) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.account_set_error),Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(ed_psd.getText().toString())) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.set_psd),Toast.LENGTH_SHORT).show();
				return;
			}
			mDialog.show();
			// Same branching as the Enter-key listener: a changed account goes to exists(), an
			// unchanged one goes to uploadBasicInfo(), and with no network a dialog is shown
			// instead.
			if (!info.getAccount().equals(account)) {
				if (validateInternet()) {
					exists();
				}
				else {
					mDialog.dismiss();
					showNetWorkDialog();
				}
			}else {
				if (validateInternet()) {
					uploadBasicInfo();
				}
				else {
					mDialog.dismiss();
					showNetWorkDialog();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	
}
