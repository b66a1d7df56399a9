/*
 * Drives the settings screen: push-notification switches, a male/female filter pair, local vibrate
 * and voice switches, WeChat binding, help, about, a contact row and logout. On the first
 * onCreateView, init reads the cached token and the "profileInfo" JSON from shared preferences to
 * fill the header. lazyLoad then fetches the server settings once; uHandler stores them as
 * preferences and calls initView, which sets the toggles and only then attaches listeners. After
 * that, each toggle change goes through onCheckedChanged, which writes the local preference and
 * posts all four server settings through setUserSetting. The three Handlers receive
 * GetData/PostData results, reading what 0 as a text to toast and what 1 as a response body, and
 * are cleared in onDestroy.
 */
package com.solrobex.heartbeat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrobex.heartbeat.AboutActivity;
import com.solrobex.heartbeat.ChatActivity;
import com.solrobex.heartbeat.GuideActivity;
import com.solrobex.heartbeat.HelpActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.huanxin.DemoHXSDKHelper;
import com.solrobex.heartbeat.huanxin.HistoryMsg;
import com.solrobex.heartbeat.service.AppStatusService;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses isVisible and the lazyLoad hook from FgLazy to gate the one-time settings fetch, and
 * listens both to row clicks and to toggle changes.
 */
public class FgSetting extends FgLazy implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = FgSetting.class.getSimpleName();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private View view;
	private RelativeLayout helpLayout, aboutLayout, connectlayout;
	private ToggleButton femaleToggle, maleToggle, eachToggle, msgToggle,
			likeToggle, vibrateToggle, voiceToggle;
	private Button btn_logout;
	private CacheTokenHelper helper;
	private TokenInfo info;
	/**
	 * These fields hold the server codes: "1"/"0" for the three push flags and "0", "1" or "2" for
	 * sex orientation. uHandler, onCheckedChanged and setUserSetting all share them, and every
	 * save sends all four, so any field uHandler has not filled yet is still null.
	 */
	private String pushChat, pushMatch, pushLike, sexOri;
	private DisplayImageOptions options;
	private ProgressDialog mDialog;
	private AlertDialog dlg;
	private RoundAngleImageView icon;
	private TextView account, bind_weixin_name;
	/**
	 * Raw profileInfo JSON, read with a default of "", so getString never returns null here.
	 */
	private String p;
	private String accountstring;
	/**
	 * Static flag that other code can raise; the next onResume rereads profileInfo to refresh the
	 * WeChat binding row and then lowers it, and init also resets it to false.
	 */
	public static boolean isRefrsh;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	private IWXAPI wxApi;
	private RelativeLayout set_filter_layout;
	
	private Activity activity;
	private static final String FILE_NAME = "/share_pic.jpg";
	public static String TEST_IMAGE;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Taken from the "fragment_index" argument; stays -1 when the fragment was created without
	 * arguments.
	 */
	private int mCurIndex = -1;

	/**
	 * The index goes into the arguments Bundle rather than a field, so it is still there when the
	 * framework recreates the fragment.
	 */
	public static FgSetting newInstance(int num) {
		Bundle args = new Bundle();
		args.putInt("fragment_index", num);
		FgSetting fragment = new FgSetting();
		fragment.setArguments(args);
		return fragment;
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilLog.e(TAG, "onCreateView");
		// The inflated view is cached in a field, so inflation, init and the first lazyLoad run
		// only once; later calls return the same view tree.
		if (view == null) {
			view = inflater.inflate(R.layout.fg_setting, container, false);
			Bundle args = getArguments();
			if (args != null) {
				mCurIndex = args.getInt("fragment_index");
			}
			init();
			// isPrepared must be set before lazyLoad, which otherwise returns at once.
			isPrepared = true;
			lazyLoad();
		}
		// A reused view can still belong to its previous container, and returning it while it has
		// a parent makes the framework throw, so it is detached first.
		ViewGroup parents = (ViewGroup) view.getParent();
		if (parents != null) {
			parents.removeView(view);
		}
		return view;
	}

	/**
	 * Each push flag is on only for "1". For sex, "2" checks both toggles, "1" male only and "0"
	 * female only; any other value leaves both as they were. Example: chat "1", sex "0", match
	 * "0", like "1" gives message on, each off, like on, female on, male off.
	 */
	private void initView(String chat, String sex, String match, String like) {
		if (chat.equals("1")) {
			msgToggle.setChecked(true);
		} else {
			msgToggle.setChecked(false);
		}
		if (match.equals("1")) {
			eachToggle.setChecked(true);
		} else {
			eachToggle.setChecked(false);
		}

		if (like.equals("1")) {
			likeToggle.setChecked(true);
		} else {
			likeToggle.setChecked(false);
		}

		if (sex.equals("2")) {
			femaleToggle.setChecked(true);
			maleToggle.setChecked(true);
		} else if (sex.equals("1")) {
			maleToggle.setChecked(true);
			femaleToggle.setChecked(false);
		} else if (sex.equals("0")) {
			femaleToggle.setChecked(true);
			maleToggle.setChecked(false);
		}

		// Listeners are attached after all setChecked calls, so filling the toggles fires no
		// onCheckedChanged and posts nothing; without an attached activity the toggles get no
		// listeners.
		if (getActivity() != null) {
			vibrateToggle.setChecked(Util.getVibratePreference(activity));
			voiceToggle.setChecked(Util.getVoicePreference(activity));

			femaleToggle.setOnCheckedChangeListener(this);
			maleToggle.setOnCheckedChangeListener(this);
			eachToggle.setOnCheckedChangeListener(this);
			msgToggle.setOnCheckedChangeListener(this);
			likeToggle.setOnCheckedChangeListener(this);
			vibrateToggle.setOnCheckedChangeListener(this);
			voiceToggle.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onPause() {
		// The logout dialog is dismissed on pause so its window does not outlive the visible
		// fragment.
		if (dlg != null) {
			dlg.dismiss();		}
		super.onPause();
	}
 
	@Override
	public void onResume() {
		UtilLog.e(TAG, "interestHotInfo.getInterest_id() = ---onResume");
		// Same binding-row logic as in init: a non-empty weixin_id shows wx_nickname and makes
		// both binding views unclickable; otherwise "绑定" is shown and they stay clickable. A
		// missing key throws JSONException and leaves the row unchanged.
		if (isRefrsh) {
			mySharedPreferences = activity.getSharedPreferences("sharefile",
					activity.MODE_PRIVATE);
			p = mySharedPreferences.getString("profileInfo", "");
			if (p != null) {
				try {
					JSONObject json = new JSONObject(p);
					String weixin_id = json.getString("weixin_id");
					if (!TextUtils.isEmpty(weixin_id)) {
						bind_weixin_name.setText(json.getString("wx_nickname"));
						bind_weixin_name.setClickable(false);
						set_filter_layout.setClickable(false);
					} else {
						bind_weixin_name.setClickable(true);
						set_filter_layout.setClickable(true);
						bind_weixin_name.setText("绑定");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isRefrsh = false;
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// This row and bind_weixin_name send the same WeChat auth request. The response does not
		// come back through this fragment; the state string travels with the request and returns
		// with the auth result.
		case R.id.set_filter_layout:
			if (wxApi.isWXAppInstalled()) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_bind";
				wxApi.sendReq(req);
			} else {
				Toast.makeText(activity, "我们发现您的手机还没有安装微信客户端，请安装后再试一下？",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bind_weixin_name:
			if (wxApi.isWXAppInstalled()) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_bind";
				wxApi.sendReq(req);
			} else {
				Toast.makeText(activity, "我们发现您的手机还没有安装微信客户端，请安装后再试一下？",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.help_layout:
			intent = new Intent(activity, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.about_layout:
			intent = new Intent(activity, AboutActivity.class);
			startActivity(intent);
			break;
		// Without a network this row does nothing. Otherwise the progress dialog stays up until
		// myHandler dismisses it in either case.
		case R.id.connect_layout:
			if (NetworkDetector.detect(activity)) {
				mDialog.show();
				getUserInfo();
			}
			break;
		case R.id.btn_logout:
			showNoticeDialog();
			break;
		}
	}

	/**
	 * show() comes first so the dialog's window exists before its content is replaced with the
	 * custom exit layout.
	 */
	private void showNoticeDialog() {
		dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.shrew_exit_dialog);
		Button ok = (Button) window.findViewById(R.id.exit);
		TextView tips = (TextView) window.findViewById(R.id.tips);
		// accountstring comes from profileInfo in init and stays null if that JSON lacked
		// "account".
		tips.setText("退出当前帐号（" + accountstring + ")");
		
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout runs in this order: drop the cached token table, flag the application,
				// clear the server device token, log out and unregister chat, stop
				// AppStatusService, clear AppApplication.info, remove profileInfo, exit, then open
				// GuideActivity. setDeviceToken still works after deleteTable because it uses the
				// TokenInfo already held in the info field.
				helper.deleteTable();
				//修改在声牵心跳的判断字段
				((AppApplication) activity.getApplication()).isShowHeart = true;
				// 设备标识注销
				setDeviceToken("");
				
				//注销环信
				HistoryMsg.LoginOutHuanXin();
				//取消监听
				DemoHXSDKHelper.unRegisterEventListener();
				
				activity.stopService(new Intent(activity,AppStatusService.class));
				AppApplication.info = null;
				((AppApplication) activity.getApplication()).isLogout = true;
				
				mySharedPreferences = activity.getSharedPreferences("sharefile",
						activity.MODE_PRIVATE);
				editor = mySharedPreferences.edit();
				editor.remove("profileInfo");
				// commit() writes synchronously, so profileInfo is gone before exit() runs.
				editor.commit();
				((AppApplication)activity.getApplication()).exit();
				// CLEAR_TOP drops any activities above GuideActivity if it is already in the task.
				Intent intent = new Intent(activity, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				activity.finish();
				
			}
		});
		Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Token, user id, platform and version go in the query string and the device token goes in the
	 * form body. A null Handler means the response is not handled; logout passes "" to clear the
	 * stored value.
	 */
	private void setDeviceToken(String deviceToken) {
		String args = "?token=" + info.getToken() + "&user_id="
				+ info.getUserId() + "&platform=2" + "&v=3.2";
		String getUrl = CommonConstant.deviceToken + args;
		RequestParams params = new RequestParams();
		params.put("devicetoken", deviceToken);
		new PostData(getUrl, null).postData(params);
	}

	/**
	 * Always asks for the profile of target_user_id 1; myHandler then opens a chat with whichever
	 * user the response names.
	 */
	private void getUserInfo() {
		String args = "?target_user_id=1" + "&token=" + info.getToken()
				+ "&user_id=" + info.getUserId() + "&platform=2" + "&v=3.2";
		String url = CommonConstant.userInfo + args;
		new GetData(url, myHandler).getDataInfo();
	}

	/**
	 * On what 1 the response is mapped with Gson to MessageUserInfo. ChatActivity gets its user id
	 * plus an "ext_field" JSON string of name, avatar_url and gender, which stays null if building
	 * that JSON throws.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.dismiss();
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				mDialog.dismiss();

				String result = msg.obj.toString();
				Gson gson = new Gson();
				MessageUserInfo userInfo = gson.fromJson(result,
						MessageUserInfo.class);
				Intent intent = new Intent(activity, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", userInfo.getUser_id());
				String extField = null;
				try {
					JSONObject extJson = new JSONObject();
					extJson.put("name", userInfo.getName());
					extJson.put("avatar_url", userInfo.getAvatar_url());
					extJson.put("gender", userInfo.getGender());
					extField = extJson.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bundle.putString("ext_field", extField);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles setUserSetting results; on success it writes sexOri to preferences again, matching
	 * what was just saved on the server.
	 */
	Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
				Util.setSexPreference(activity, sexOri);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The female/male pair keeps at least one checked. Unchecking one while the other is off
	 * forces the other on, and that setChecked fires this listener again for the other button.
	 * Example: male off, female on, user unchecks female; male is set on, the nested call computes
	 * "1" and posts, then the outer call also computes "1" and posts.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.e("test", "isChecked = " + isChecked);
		switch (buttonView.getId()) {
		case R.id.tb_female:
			if (!isChecked) {
				if (!maleToggle.isChecked()) {
					maleToggle.setChecked(true);
				}
			}
			sexOri = getSex();
			break;
		case R.id.tb_male:
			if (!isChecked) {
				if (!femaleToggle.isChecked()) {
					femaleToggle.setChecked(true);
				}
			}
			sexOri = getSex();
			break;
		case R.id.tb_each:
			pushMatch = isChecked ? "1" : "0";
			if (pushMatch.equals("1")) {
				Util.setMatchNotifyPreference(activity, "1");
			} else {
				Util.setMatchNotifyPreference(activity, "0");
			}
			break;
		case R.id.tb_message:
			pushChat = isChecked ? "1" : "0";
			if (pushChat.equals("1")) {
				Util.setTakeMessagePreference(activity, "1");
			} else {
				Util.setTakeMessagePreference(activity, "0");
			}
			break;
		case R.id.tb_like:
			pushLike = isChecked ? "1" : "0";
			if (pushLike.equals("1")) {
				Util.setLikeNotifyPreference(activity, "1");
			} else {
				Util.setLikeNotifyPreference(activity, "0");
			}
			break;
		case R.id.tb_vibrate:
			if (isChecked) {
				Util.setVibratePreference(activity, true);
			} else {
				Util.setVibratePreference(activity, false);
			}
			break;
		case R.id.tb_voice:
			if (isChecked) {
				Util.setVoicePreference(activity, true);
			} else {
				Util.setVoicePreference(activity, false);
			}
			break;
		}
		// Every branch falls through to here, so even vibrate or voice, which are local only, post
		// all four server settings.
		setUserSetting(pushChat, pushMatch, sexOri, pushLike);
	}

	private void setUserSetting(String chat, String match,
			String sex, String like) {
		// Unlike the GET requests, token and user_id go in the form body; only platform and
		// version stay in the query.
		String url = CommonConstant.saveSetting + "?platform=2&v=3.2";
		RequestParams params = new RequestParams();
		params.put("token", info.getToken());
		params.put("user_id", info.getUserId());
		params.put("push_chat", chat);
		params.put("push_match", match);
		params.put("sex_orientation", sex);
		params.put("push_apply", like);
		new PostData(url, sHandler).postData(params);
	}

	// Sex orientation code: "1" male only, "0" female only, "2" both
	private String getSex() {
		// When both toggles are off, sex stays null and is written to preferences as null. The
		// preference write is a side effect of each call.
		String sex = null;
		if (maleToggle.isChecked() && !femaleToggle.isChecked()) {
			sex = "1";
		} else if (!maleToggle.isChecked() && femaleToggle.isChecked()) {
			sex = "0";
		} else if (maleToggle.isChecked() && femaleToggle.isChecked()) {
			sex = "2";
		}
		Util.setSexPreference(activity, sex);
		return sex;
	}

	/**
	 * Handles the settings fetch. mHasLoadedOnce is set only on what 1, so a failed request lets
	 * lazyLoad try again. It is set before parsing, though, so a response missing any of the four
	 * keys throws, skips initView, and still counts as loaded.
	 */
	Handler uHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				mHasLoadedOnce = true;
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					UtilLog.e(TAG, result.toString());
					pushChat = result.getString("push_chat");
					sexOri = result.getString("sex_orientation");
					pushMatch = result.getString("push_match");
					pushLike = result.getString("push_apply");

					Util.setSexPreference(activity, sexOri);
					Util.setMatchNotifyPreference(activity, pushMatch);
					Util.setTakeMessagePreference(activity, pushChat);
					Util.setLikeNotifyPreference(activity, pushLike);

					initView(pushChat, sexOri, pushMatch, pushLike);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * isPrepared becomes true once init has run; mHasLoadedOnce becomes true after the first
	 * successful settings response.
	 */
	private boolean mHasLoadedOnce, isPrepared;

	private void getUserSetting() {
		String getUrl = CommonConstant.userSetting + "?token=" + info.getToken()
				+ "&user_id=" + info.getUserId() + "&platform=2" + "&v=3.2";
		new GetData(getUrl, uHandler).getDataInfo();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		UtilLog.e(TAG, "onDestroy");
		removeAllHandler();
		super.onDestroy();
	}
	
	/**
	 * Drops pending messages from all three Handlers so results posted after destruction are not
	 * shown against a finished activity.
	 */
	private void removeAllHandler() {
		if(myHandler !=null){
			myHandler.removeCallbacksAndMessages(null);
		}
		if(uHandler !=null){
			uHandler.removeCallbacksAndMessages(null);
		}
		if(sHandler !=null){
			sHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void lazyLoad() {
		// Loads only after the view exists, while the fragment is visible, and before a successful
		// fetch. All three conditions are checked on every call.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (NetworkDetector.detect(activity)) {
			getUserSetting();
		} else {
			// Without a network only the dialog is shown and no flag changes, so the next visible
			// lazyLoad tries again.
			NetworkDetector.dialog(activity);
		}

	}

	@Override
	protected String getChildTag() {
		return FgSetting.TAG;
	}

	@Override
	protected void init() {
		// info supplies the token and user id for every request here, and selectTable is read only
		// once, so later token changes are not picked up until init runs again.
		helper = CacheTokenHelper.getInstance(activity);
		info = helper.selectTable();

		options = Options.getOptionsSmallcacheInMemory();
		isRefrsh = false;
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage("正在加载请稍后...");
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);

		helpLayout = (RelativeLayout) view.findViewById(R.id.help_layout);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
		connectlayout = (RelativeLayout) view.findViewById(R.id.connect_layout);
		femaleToggle = (ToggleButton) view.findViewById(R.id.tb_female);
		maleToggle = (ToggleButton) view.findViewById(R.id.tb_male);
		eachToggle = (ToggleButton) view.findViewById(R.id.tb_each);
		msgToggle = (ToggleButton) view.findViewById(R.id.tb_message);
		likeToggle = (ToggleButton) view.findViewById(R.id.tb_like);
		vibrateToggle = (ToggleButton) view.findViewById(R.id.tb_vibrate);
		voiceToggle = (ToggleButton) view.findViewById(R.id.tb_voice);

		btn_logout = (Button) view.findViewById(R.id.btn_logout);

		icon = (RoundAngleImageView) view.findViewById(R.id.account_img);
		account = (TextView) view.findViewById(R.id.user_name);
		bind_weixin_name = (TextView) view.findViewById(R.id.bind_weixin_name);
		set_filter_layout = (RelativeLayout) view
				.findViewById(R.id.set_filter_layout);

		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		connectlayout.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		bind_weixin_name.setOnClickListener(this);
		set_filter_layout.setOnClickListener(this);

		 // The API object is created and registered with the same app id before any auth request
		 // can be sent from onClick.
		 wxApi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
		 wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		 
		mySharedPreferences = activity.getSharedPreferences("sharefile",
				activity.MODE_PRIVATE);
		// An empty profileInfo makes new JSONObject throw, so the header and binding row keep
		// their layout defaults.
		p = mySharedPreferences.getString("profileInfo", "");
		Log.i("tag", "----DisplayImageOptions------------------" + p);
		if (p != null) {
			try {
				JSONObject json = new JSONObject(p);
				// getString throws on a missing key, so any absent field skips every step after
				// it. For example, a missing weixin_id leaves the binding row untouched even
				// though the avatar was already requested.
				String avatar_icon = json.getString("avatar_url");
				accountstring = json.getString("account");
				String weixin_id = json.getString("weixin_id");
				if (!TextUtils.isEmpty(avatar_icon)) {
					imageLoader.displayImage(avatar_icon, icon, options);
				}
				account.setText(accountstring);

				if (!TextUtils.isEmpty(weixin_id)) {
					bind_weixin_name.setText(json.getString("wx_nickname"));
					bind_weixin_name.setClickable(false);
					set_filter_layout.setClickable(false);
				} else {
					bind_weixin_name.setClickable(true);
					set_filter_layout.setClickable(true);
					bind_weixin_name.setText("绑定");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
