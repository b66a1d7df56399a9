/*
 * Signs a user in with an account and password, using a country calling code chosen from a list,
 * or hands off to WeChat authorization instead. A password login runs as a chain of calls. login()
 * posts the credentials with lHandler as the handler. On success lHandler stores the returned
 * token and user id in the shared info object, starts background services, registers any cached
 * device id and calls getProfile(), whose reply goes to pHandler. pHandler saves the profile,
 * opens MainActivity and closes this screen. The progress dialog shown before login() stays up
 * across both requests and is dismissed only in pHandler or on a failure message.
 */
package com.solrobex.heartbeat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.adapter.CountryAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.CountryBeanInfo;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.huanxin.HistoryMsg;
import com.solrobex.heartbeat.service.AppStatusService;
import com.solrobex.heartbeat.service.LocationService;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.ToastUtil;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = NewLoginActivity.class.getSimpleName();

	private Button btn_login, btn_wx_login;
	private ImageView img_back, input_account_divider, input_pwd_divider;
	private EditText ed_name, ed_psd;

	private TextView tv_title, choose_country_code, pls_input_account,
			pls_input_pwd;

	/**
	 * Session credentials shared by the login chain: created empty in init(), filled by lHandler,
	 * then read by setDeviceToken() and getProfile() to build their query strings.
	 */
	private TokenInfo info;
	// 只做缓存，不用来判断是否在已经在聊天服务器登录并且连接成功
	private CacheTokenHelper helper;
	/**
	 * Holds a cached device registration id; lHandler sends it to the server after login only when
	 * one exists.
	 */
	private CacheRegIdHelper regHelper;

	private IWXAPI api;

	/**
	 * Created cancelable in init(), so the user can close it with the back key.
	 */
	private ProgressDialog mDialog;

	// 设备号为TokenDevice
	 private void setDeviceToken(String regId) {
		 // Reads token and user id from info, so it is only called from lHandler after both have
		 // been set; the regId itself travels in the POST body.
		 String url = CommonConstant.deviceToken + "?token="
		 + info.getToken() + "&user_id=" + info.getUserId()
		 + "&platform=2&v=3.2";
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("devicetoken", regId);
		
		 // No handler is passed, so nothing in this activity reacts to the outcome of the
		 // registration.
		 PostData post = new PostData(url, null);
		 post.postData(requestParams);
		
	 }

	// 直接从服务器获取自己的头像url和昵称等信息保存在本地
	Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取信息失败
			case 0: {
				// In both handlers, msg.obj carries the error text shown to the user when what is
				// 0.
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
				break;
			// 获取信息成功
			case 1: {
				mDialog.dismiss();
				String profile = msg.obj.toString();
				Gson gson = new Gson();
				// This local ProfileInfo shadows the TokenInfo field named info for the rest of
				// this case.
				ProfileInfo info = gson.fromJson(profile, ProfileInfo.class);
				
				UtilLog.e(TAG, "cid = "+info.getCid());
				

				// Kept in memory for other screens, and below as raw JSON in the sharefile
				// preferences so it outlasts the process.
				AppApplication.profile = info;

				SharedPreferences preferences = getSharedPreferences(
						"sharefile", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = preferences.edit();
				// 将profile保存在本地，为了给fragment使用
				editor.putString("profileInfo", profile);

				// 保存性别传入到聊天服务器中
				if (info.getGender().equals("0")) {

					// Gender is stored under the opposite code: profile gender 0 becomes sex 1 and
					// gender 1 becomes sex 0; any other value writes nothing, leaving whatever sex
					// was saved before.
					editor.putString("sex", "1");
				} else if (info.getGender().equals("1")) {

					editor.putString("sex", "0");
				}

				// commit() writes synchronously, so the saved profile is on disk before
				// MainActivity starts and reads it.
				editor.commit();

				TalkingDataAppCpa.onLogin(info.getUser_id());

				Util.hideInputManager(NewLoginActivity.this);

				Intent intent1 = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(intent1);
				// Finishing takes the login screen off the back stack, so pressing back in
				// MainActivity does not return here.
				NewLoginActivity.this.finish();

			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 接收服务器登录返回的token和user_id,去连接聊天服务器,如果初始化连接聊天服务器报错，则在这里做处理
	Handler lHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 1: {
				try {
					// A success reply is expected as a JSON object holding token and user_id
					// strings.
					JSONObject jo = new JSONObject(msg.obj.toString());
					String token = jo.getString("token");
					String user_id = jo.getString("user_id");

					info.setToken(token);
					info.setUserId(user_id);

					UtilLog.e(TAG, " user_id = " + user_id);

					// 缓存token
					helper.insertTable(info, "0");
					// 将info保存在Application中
					AppApplication.setTokenInfo(info);

					// 每次获取历史消息
					HistoryMsg.getInstance(info, NewLoginActivity.this)
							.getHistoryMsg();

					// Location and app-status services are started only once a session token
					// exists.
					Intent intent_location = new Intent(
							getApplicationContext(), LocationService.class);
					startService(intent_location);

					startService(new Intent(getApplicationContext(),
							AppStatusService.class));

					if (regHelper.isHave()) {
						String regId = regHelper.selectTable();
						setDeviceToken(regId);
					}

					// Last step here; the chain continues in pHandler, which also dismisses the
					// progress dialog still showing from login().
					getProfile();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_login);

		init();
	}

	/**
	 * Wires up views, listeners, the WeChat API and the cache helpers; runs once from onCreate().
	 */
	private void init() {

		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在登录，请稍后...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.login));

		choose_country_code = (TextView) findViewById(R.id.choose_country_code);
		choose_country_code.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_wx_login = (Button) findViewById(R.id.btn_wx_login);

		img_back = (ImageView) findViewById(R.id.img_back);
		ed_name = (EditText) findViewById(R.id.ed_name);
		// Typing undoes the error state set by validation: divider back to gray, hint hidden. The
		// hint and divider fields are assigned further down, which works because the callback
		// reads them only when text changes.
		ed_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {

					input_account_divider.setBackgroundColor(getResources()
							.getColor(R.color.gray));
					pls_input_account.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ed_psd = (EditText) findViewById(R.id.ed_psd);
		ed_psd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {

					input_pwd_divider.setBackgroundColor(getResources()
							.getColor(R.color.gray));
					pls_input_pwd.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pls_input_account = (TextView) findViewById(R.id.pls_input_account);
		pls_input_pwd = (TextView) findViewById(R.id.pls_input_pwd);

		input_account_divider = (ImageView) findViewById(R.id.input_account_divider);
		input_pwd_divider = (ImageView) findViewById(R.id.input_pwd_divider);

		btn_login.setOnClickListener(this);
		btn_wx_login.setOnClickListener(this);
		img_back.setOnClickListener(this);

		helper = CacheTokenHelper.getInstance(this);
		info = new TokenInfo();

		regHelper = CacheRegIdHelper.getInstance(this);

		// Pressing Enter in the password field runs the same checks as the login button, minus the
		// click debounce.
		ed_psd.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					// 判断输入不能为空
					boolean isValidate = false;

					if (TextUtils.isEmpty(ed_name.getText().toString())) {
						input_account_divider.setBackgroundColor(getResources()
								.getColor(R.color.red));
						pls_input_account.setVisibility(View.VISIBLE);
					} else if (TextUtils.isEmpty(ed_psd.getText().toString())) {
						input_pwd_divider.setBackgroundColor(getResources()
								.getColor(R.color.red));

						pls_input_pwd.setVisibility(View.VISIBLE);
					} else {
						boolean isValidateInternet = validateInternet();

						if (isValidateInternet) {
							mDialog.show();
							login();
							isValidate = true;

						} else {
							Toast.makeText(getApplicationContext(),
									getResources()
											.getString(R.string.net_error_tips),
									Toast.LENGTH_SHORT).show();
						}

					}
					// Returns true, consuming the Enter key, only when a login was started;
					// otherwise the EditText handles the key as usual.
					return isValidate;
				}
				return false;
			}
		});

	}

	/**
	 * Time of the last accepted click in milliseconds, used by onClick() to drop rapid repeats.
	 */
	long lastClick = 0;
	/**
	 * Country calling code sent as ccode; stays 86 until the user picks another country in the
	 * list dialog.
	 */
	private String code = "86";
	private String country;
	private AlertDialog dlg;

	private void login() {
		String name = "";
		String pwd = "";
		try {
			// The account is URL-encoded because it is concatenated into the query string; the
			// password is left raw since RequestParams carries it in the body.
			name = URLEncoder.encode(ed_name.getText().toString(), "UTF-8");
			pwd = ed_psd.getText().toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = CommonConstant.login + "?account=" + name
				+ "&ccode=" + code + "&platform=2&v=3.2";

		// Logs only the base address, so the account does not reach the log.
		UtilLog.e(TAG, "login Url = " + CommonConstant.login);
		// The password goes in the POST body, never in the address.
		RequestParams params = new RequestParams();
		params.put("password", pwd);
		PostData post = new PostData(url, lHandler);
		post.postData(params);
	}

	private void getProfile() {
		// The same user id is sent as target and as requester, so this fetches the signed-in
		// user's own profile.
		String urlInfo = CommonConstant.userProfile + "?target_user_id="
				+ info.getUserId() + "&token=" + info.getToken() + "&user_id="
				+ info.getUserId() + "&platform=2&v=3.2";
		GetData gData = new GetData(urlInfo, pHandler);
		gData.getDataInfo();
	}

	@Override
	public void onClick(View v) {
		// 解决快速重复点击生成多个Activity的问题
		if (System.currentTimeMillis() - lastClick > 1000) {// 在1s内点击两次 当做1次来处理
			lastClick = System.currentTimeMillis();

			switch (v.getId()) {
			case R.id.img_back:
				Util.hideInputManager(this);				
				finish();
				
				break;
			case R.id.btn_login:
				MobclickAgent.onEvent(NewLoginActivity.this, "zhengchanglogin");

				// The account is checked before the password, so with both empty only the account
				// field is flagged.
				if (TextUtils.isEmpty(ed_name.getText().toString())) {
					input_account_divider.setBackgroundColor(getResources()
							.getColor(R.color.red));
					pls_input_account.setVisibility(View.VISIBLE);
				} else if (TextUtils.isEmpty(ed_psd.getText().toString())) {
					input_pwd_divider.setBackgroundColor(getResources()
							.getColor(R.color.red));

					pls_input_pwd.setVisibility(View.VISIBLE);
				} else {

					if (validateInternet()) {
						mDialog.show();
						login();

					} else {
						ToastUtil.showMessage(getApplicationContext(),
								getResources()
										.getString(R.string.net_error_tips));
					}

				}

				break;
			case R.id.choose_country_code:
				String countryCodes = Util.readRawFile(NewLoginActivity.this);
				Gson gson = new Gson();

				// A TypeToken is needed because the element type of a generic List is erased at
				// runtime and Gson could not otherwise build CountryBeanInfo items.
				Type type1 = new TypeToken<List<CountryBeanInfo>>() {
				}.getType();
				List<CountryBeanInfo> countryCodeList = gson.fromJson(
						countryCodes, type1);

				showNoticeDialog(countryCodeList);

				break;
			case R.id.btn_wx_login:
				MobclickAgent.onEvent(NewLoginActivity.this, "weixinlogin");
				
				if (validateInternet()) {
					// The request goes out only when the WeChat app is present; nothing in this
					// class waits for its reply.
					if (api.isWXAppInstalled()) {
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						api.sendReq(req);
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.wechatapp_uninstall),
								Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_error_tips), Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}

		}
	}

	private void showNoticeDialog(List<CountryBeanInfo> list) {

		// show() comes before setContentView(), because AlertDialog builds its own layout on first
		// show and would replace a view set earlier.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();

		window.setContentView(R.layout.country_list);

		final ListView country_list = (ListView) window
				.findViewById(R.id.country_list);
		country_list.setDivider(null);

		CountryAdapter countryAdapter = new CountryAdapter(list, this);
		country_list.setAdapter(countryAdapter);

		country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Both the code and the name come from the tapped item, and the label shows them
				// as name, space, code, for example a name followed by " 86".
				code = ((CountryBeanInfo) country_list.getAdapter().getItem(
						position)).getCode();

				country = ((CountryBeanInfo) country_list.getAdapter().getItem(
						position)).getName();

				choose_country_code.setText(country + " " + code);

				dlg.dismiss();
			}
		});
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
		// Resumes Umeng session tracking for this screen before the base class resumes.
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
