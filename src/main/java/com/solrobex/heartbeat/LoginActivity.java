/*
 * Signs a user in: the account and password fields are checked for content and for a network
 * connection, then posted to the login endpoint, and the replies flow through two handlers in
 * turn. lHandler takes the token and user id from the login response, caches them, stores them on
 * the application object, starts the connect task and the location and app-status services, posts
 * any cached registration id, and then requests the profile. pHandler parses that profile, saves
 * it to shared preferences and the application, and opens the main screen, closing this one. The
 * progress dialog is shown before the login request and dismissed by each handler reply.
 */
package com.solrobex.heartbeat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.service.AppStatusService;
import com.solrobex.heartbeat.service.LocationService;
import com.solrobex.heartbeat.task.ConnectTask;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private Button btn_login,btn_regist;
	private ImageView img_back;
	private EditText ed_name,ed_psd;
	private TextView tv_title;
	private ProgressDialog mDialog;
	private CacheTokenHelper helper;
	private CacheRegIdHelper regHelper;
	/**
	 * Token and user id from the latest login reply; lHandler fills it in and setDeviceToken and
	 * getProfile read it, so those two can only run after a successful login.
	 */
	private TokenInfo info;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		((AppApplication)getApplication()).addActivity(this);
		init();
	}

	private void init(){
		// Creates the messaging SDK's API object and registers the app id with it before any view
		// setup.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
		api.registerApp("WX_APP_ID");
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在加载请稍后...");
		mDialog.setIndeterminate(true);
		// Cancelable, so the user can close it with Back while a request is pending; the handlers
		// still call dismiss when a reply arrives.
		mDialog.setCancelable(true);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.login));
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_regist = (Button)findViewById(R.id.btn_regist);
		img_back = (ImageView)findViewById(R.id.img_back);
		ed_name = (EditText)findViewById(R.id.ed_name);
		ed_psd = (EditText)findViewById(R.id.ed_psd);
		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		img_back.setOnClickListener(this);
		helper = CacheTokenHelper.getInstance(this);
		info = new TokenInfo();
		regHelper = CacheRegIdHelper.getInstance(this);
		// Lets the Enter key on the password field submit the form, with the same checks as the
		// login button.
		ed_psd.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The key event is consumed only when a request is actually sent; empty fields or
				// no network show a toast and leave the event unconsumed.
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&&
						event.getAction() == KeyEvent.ACTION_DOWN
						){
					if (TextUtils.isEmpty(ed_name.getText().toString())) {
						Toast.makeText(getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(ed_psd.getText().toString())){
						Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
					}else {
						if (NetworkDetector.detect(getApplicationContext())) {
							mDialog.show();
							login();
							ret = true;
						}else {
							Toast.makeText(getApplicationContext(), "网络貌似不给力吖？", Toast.LENGTH_SHORT).show();
						}
					}
				}
				return ret;
			}
		});
	}
	
	//登录接口
	private void login(){
		// Start empty so that a failed encoding still builds a URL, just with an empty account.
		String user = "";
		String password = "";
		try {
			// Only the account is URL-encoded because it goes into the query string, so a name
			// with a space is sent with '+'. The password stays raw since it travels as a form
			// parameter.
			user = URLEncoder.encode(ed_name.getText().toString(), "UTF-8");
			password = ed_psd.getText().toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = CommonConstant.login
				+"?account="+user
				+ "&platform=2&v=3.1.0";
		// The password goes in the POST body, never in the address.
		RequestParams params = new RequestParams();
		params.put("password", password);
		// The reply arrives on lHandler: what 1 carries the JSON body, what 0 an error text that
		// is shown as a toast.
		PostData post = new PostData(url, lHandler);
		post.postData(params);
	}
	
	Handler lHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.dismiss();
				JSONObject data;
				try {
					// Expects a JSON object with token and user_id strings; if either is missing,
					// the JSONException is printed and the login flow stops here, with the dialog
					// already dismissed.
					data = new JSONObject(msg.obj.toString());
					info.setToken(data.getString("token"));
					info.setUserId(data.getString("user_id"));

					// Saves the token pair through the cache helper before the services start.
					helper.insertTable(info, "0");
					
					AppApplication app = (AppApplication)getApplication();
					// Publishes the token on the application object, where other screens read it
					// (FgMessage takes it in onAttach).
					app.info = info;
					ConnectTask task = new ConnectTask(getApplicationContext(), info);
					task.execute();
					//启动定位服务
					startService(new Intent(getApplicationContext(), LocationService.class));
					//启动app状态监测
					startService(new Intent(getApplicationContext(), AppStatusService.class));
					
					// A device token is posted only when a registration id was cached earlier;
					// otherwise this step is skipped and login continues.
					if (regHelper.isHave()) {
						String regid = regHelper.selectTable();
						setDeviceToken(regid);
					}
					
					// The profile request is the last step; pHandler finishes the login.
					getProfile();
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 0:
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void setDeviceToken(String regid){
		// Token and user id go in the query string, and the registration id goes in the POST body.
		String tail = "?token="
				+ info.getToken()
				+ "&user_id="
				+ info.getUserId()
				+ "&platform=2&v=3.1.0";
		String url = CommonConstant.deviceToken+ tail;
		RequestParams params = new RequestParams();
		params.put("devicetoken", regid);
		// Null handler: the result of this request is not read.
		PostData task = new PostData(url, null);
		task.postData(params);
	}
	
	Handler pHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.dismiss();
				String result = msg.obj.toString();
				Gson gson = new Gson();
				// Gson maps the profile JSON straight onto ProfileInfo; the same raw string is
				// also saved below.
				ProfileInfo profile = gson.fromJson(result, ProfileInfo.class);
				UtilLog.e(TAG, "cid = "+profile.getCid());
				
				AppApplication app = (AppApplication)getApplication();
				app.profile = profile;

				SharedPreferences mySharedPreferences= getSharedPreferences("sharefile",Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("profileInfo", result);
				// The stored sex is the reverse of the gender: gender "0" saves "1", gender "1"
				// saves "0", and any other value leaves the key unchanged.
				if (profile.getGender().equals("0")) {
					editor.putString("sex", "1");
				}else if (profile.getGender().equals("1")) {
					editor.putString("sex", "0");
				}
				// commit writes synchronously, so the preferences are in place before MainActivity
				// starts.
				editor.commit();

				TalkingDataAppCpa.onLogin(profile.getUser_id());//登录
				
				Util.hideInputManager(LoginActivity.this);//隐藏键盘
				
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so Back from the main
				// screen does not return here.
				finish();
				break;
			case 0:
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	//获取用户信息
	private void getProfile() {
		// The user asks for their own profile: target_user_id and user_id are both the logged-in
		// id.
		String tail = "?target_user_id="
				+ info.getUserId()
				+ "&token="
				+ info.getToken()
				+ "&user_id="
				+ info.getUserId()
				+ "&platform=2&v=3.1.0";

		String url = CommonConstant.userProfile + tail;

		// The reply goes to pHandler.
		GetData pro = new GetData(url, pHandler);
		pro.getDataInfo();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_login:
			// Every tap on login is counted for analytics, even when the field checks below then
			// stop it.
			MobclickAgent.onEvent(this, "zhengchanglogin");//统计正常登录
			if (TextUtils.isEmpty(ed_name.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(ed_psd.getText().toString())){
				Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			}else {
				if (NetworkDetector.detect(getApplicationContext())) {
					mDialog.show();
					login();
				}else {
					Toast.makeText(getApplicationContext(), "网络貌似不给力吖？", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_regist:
			MobclickAgent.onEvent(this, "xintiaoregister");//统计心跳注册人数
			// Registration starts at SetArchivesActivity; this screen stays open beneath it.
			intent = new Intent(getApplicationContext(), SetArchivesActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		((AppApplication)getApplication()).isShow = false;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		((AppApplication)getApplication()).isShow = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
