/*
 * Settings screen for the signed-in user. onCreate reads the cached token record and fetches the
 * server-side settings through GetData. uHandler stores those settings in local preferences and
 * sets the toggles. Only after that does it attach the toggle listeners, so each later toggle
 * change posts all four values back through setUserSetting, and sHandler reports the result. The
 * cached profile JSON under the "profileInfo" key of the "sharefile" preferences fills in the
 * avatar, account name and WeChat binding label. Other rows open help and about, open a chat with
 * a fetched user, send a WeChat auth request for binding, or show a logout confirmation that
 * clears local and session state.
 */
package com.solrobex.heartbeat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and toggle listener, so onClick and onCheckedChanged both dispatch
 * on the view id.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = ProfileActivity.class.getSimpleName();
	private ImageView img_back;
	private TextView tv_title;
	private RelativeLayout helpLayout, aboutLayout, connectlayout;
	private ToggleButton maleToggle,femaleToggle,eachToggle,msgToggle,likeToggle;
	/**
	 * Account name from the cached profile JSON, shown in the header and in the logout
	 * confirmation text.
	 */
	private String accountstring;
	private ProgressDialog mDialog;

	private Button btn_logout;
	private RoundAngleImageView icon;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Raw profile JSON string; it is the empty string when the "profileInfo" key is absent,
	 * because that is the default passed to getString.
	 */
	private String p;
	private TextView account, bind_weixin_name;
	private CacheTokenHelper helper;
	/**
	 * Token record read once in onCreate; every request below dereferences it for token and
	 * user_id, so the screen expects a cached token to exist.
	 */
	private TokenInfo info;
	public static String TEST_IMAGE;
	private AlertDialog dlg;
    /**
     * When true, the next onResume re-reads the WeChat binding from the cached profile and then
     * clears the flag.
     */
    public static boolean isRefrsh;
    private RelativeLayout set_filter_layout;
    private IWXAPI wxApi;
	/**
	 * Last known setting values as strings: the three push flags are "1" or "0", and sex
	 * orientation is "0", "1" or "2". They are shared by the fetch handler, the toggle callback
	 * and the save request.
	 */
	private String pushChat,sexOri,pushMatch,pushLike;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public static final String FILE_NAME = "/share_pic.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_setting);
		helper=CacheTokenHelper.getInstance(this);
		info=helper.selectTable();
		options =Options.getOptionsSmallcacheInMemory();
		// Cleared here so that a true value left by an earlier instance does not trigger a reload
		// on this first onResume; the binding label is filled below anyway.
		isRefrsh=false;
		mDialog=new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.progress_tips));
		mDialog.setIndeterminate(true);
		// The dialog is shown only for the contact request, and myHandler dismisses it on either
		// outcome.
		mDialog.setCancelable(true);

		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.set));

		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		helpLayout=(RelativeLayout)findViewById(R.id.help_layout);
		aboutLayout=(RelativeLayout)findViewById(R.id.about_layout);
		connectlayout=(RelativeLayout)findViewById(R.id.connect_layout);
		femaleToggle=(ToggleButton)findViewById(R.id.tb_female);
		maleToggle=(ToggleButton)findViewById(R.id.tb_male);
		eachToggle=(ToggleButton)findViewById(R.id.tb_each);
		msgToggle=(ToggleButton)findViewById(R.id.tb_message);
		likeToggle=(ToggleButton)findViewById(R.id.tb_like);
		btn_logout=(Button)findViewById(R.id.btn_logout);
		icon = (RoundAngleImageView)findViewById(R.id.account_img);
		account=(TextView)findViewById(R.id.user_name);
		bind_weixin_name = (TextView) findViewById(R.id.bind_weixin_name);
    	set_filter_layout = (RelativeLayout)findViewById(R.id.set_filter_layout);
		
		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		connectlayout.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		bind_weixin_name.setOnClickListener(this);
    	set_filter_layout.setOnClickListener(this);
		
		// If this check fails, uHandler never runs initView, so the toggles keep their layout
		// states and get no listeners; changes to them are then not posted.
		if(validateInternet())
		{
			getUserSetting();
		}
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        
		mySharedPreferences = getSharedPreferences("sharefile", MODE_PRIVATE);
		p=mySharedPreferences.getString("profileInfo","");
		Log.i("tag","----DisplayImageOptions------------------"+p);
		
		// new JSONObject("") throws, so an absent profile fills nothing. getString also throws
		// when avatar_url, account or weixin_id is missing. Because all three are read before any
		// view is set, a missing weixin_id leaves even the account name blank.
		if(p!=null){
			try {
				JSONObject json = new JSONObject(p);
				String url = json.getString("avatar_url");
				accountstring = json.getString("account");
				String weixin_id = json.getString("weixin_id");
				if(!TextUtils.isEmpty(url)){
					imageLoader.displayImage(url, icon,options);
				}
				
				account.setText(accountstring);
				// A bound account shows its nickname and disables both binding entry points; an
				// unbound one re-enables them and shows the bind prompt.
				if(!TextUtils.isEmpty(weixin_id)){
					bind_weixin_name.setText(json.getString("wx_nickname"));
        			bind_weixin_name.setClickable(false);
        			set_filter_layout.setClickable(false);
				}else{
					bind_weixin_name.setClickable(true);
	    			set_filter_layout.setClickable(true);
					bind_weixin_name.setText(getResources().getString(R.string.bind));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Receives the getUserSetting result: what 0 carries an error text to toast, and what 1
	 * carries the settings JSON.
	 */
	Handler uHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ProfileActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					JSONObject result=new JSONObject(msg.obj.toString());
					UtilLog.e(TAG, result.toString());
					// The four values go into the fields and into preferences before initView, so
					// the toggle callback later starts from the server's values. If any key is
					// missing, getString throws and nothing is stored or attached.
					pushChat= result.getString("push_chat");
					sexOri=result.getString("sex_orientation");
					pushMatch=result.getString("push_match");
					pushLike=result.getString("push_apply");
					Util.setSexPreference(ProfileActivity.this, sexOri);//设置性别条件
					Util.setMatchNotifyPreference(ProfileActivity.this, pushMatch);//配对成功开关
					Util.setTakeMessagePreference(ProfileActivity.this, pushChat);	//接受消息开关
					Util.setLikeNotifyPreference(ProfileActivity.this, pushLike);//喜欢开关
					initView(pushChat,sexOri,pushMatch,pushLike);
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
	
	/**
	 * Each push flag checks its toggle only for exactly "1". For sex, "2" checks both toggles, "1"
	 * male only and "0" female only; any other value leaves both gender toggles as they were.
	 */
	private void initView(String pushChat,String sex,String pushMatch,String pushLike){
	
		if(pushChat.equals("1")){
			msgToggle.setChecked(true);
		}else{
			msgToggle.setChecked(false);
		}
		if(pushMatch.equals("1")){
			eachToggle.setChecked(true);
		}else{
			eachToggle.setChecked(false);
		}
		if(pushLike.equals("1")){
			likeToggle.setChecked(true);
		}else{
			likeToggle.setChecked(false);
		}
		if(sex.equals("2")){
			femaleToggle.setChecked(true);
			maleToggle.setChecked(true);
		}else if(sex.equals("1")){
			maleToggle.setChecked(true);
			femaleToggle.setChecked(false);
		}else if(sex.equals("0")){
			femaleToggle.setChecked(true);
			maleToggle.setChecked(false);
		}

		// Listeners are attached after the setChecked calls above, so filling in the server state
		// does not fire onCheckedChanged and post the same settings straight back.
		femaleToggle.setOnCheckedChangeListener(this);
		maleToggle.setOnCheckedChangeListener(this);
		eachToggle.setOnCheckedChangeListener(this);
		msgToggle.setOnCheckedChangeListener(this);
		likeToggle.setOnCheckedChangeListener(this);

	}
	
	
	/**
	 * Handles the setUserSetting result. On success it stores the current sexOri again; the push
	 * toggles already wrote their preferences locally before posting.
	 */
	Handler sHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ProfileActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ProfileActivity.this,"设置成功", Toast.LENGTH_SHORT).show();
				Util.setSexPreference(ProfileActivity.this, sexOri);//设置性别条件
				break;
			default:
				break;
			}
		super.handleMessage(msg);
		}
	};
	
	@Override
    public void onResume() {
    	// Only the binding label is reloaded here; the avatar and account name keep what onCreate
    	// set.
    	if (isRefrsh) {
    		mySharedPreferences = getSharedPreferences("sharefile", MODE_PRIVATE);
    		p=mySharedPreferences.getString("profileInfo","");
    		if(p!=null){
    			try {
    				JSONObject json = new JSONObject(p);
    				String weixin_id = json.getString("weixin_id");
    				if(!TextUtils.isEmpty(weixin_id)){
    					bind_weixin_name.setText(json.getString("wx_nickname"));
            			bind_weixin_name.setClickable(false);
            			set_filter_layout.setClickable(false);
    				}else{
    					bind_weixin_name.setClickable(true);
    					set_filter_layout.setClickable(true);
    					bind_weixin_name.setText(getResources().getString(R.string.bind));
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
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				// Applied right after finish so the closing uses the slide animation.
				overridePendingTransition(R.anim.outrighttoleft, R.anim.outlefttoright);
				break;
			// The filter row and the binding label send the same auth request. The state tag
			// "wechat_bind" comes back with the authorization response. Both views are made
			// unclickable once an account is bound, so in practice this runs for unbound accounts.
			case R.id.set_filter_layout:// 更改绑定的微信
	            if (wxApi.isWXAppInstalled()) {
	                SendAuth.Req req = new SendAuth.Req();
	                req.scope = "snsapi_userinfo";
	                req.state = "wechat_bind";
	                wxApi.sendReq(req);
	            } else {
	                Toast.makeText(this, getResources().getString(R.string.wechatapp_uninstall), Toast.LENGTH_SHORT).show();
	            }
				break;
			case R.id.bind_weixin_name:// 更改绑定的微信
	            if (wxApi.isWXAppInstalled()) {
	                SendAuth.Req req = new SendAuth.Req();
	                req.scope = "snsapi_userinfo";
	                req.state = "wechat_bind";
	                wxApi.sendReq(req);
	            } else {
	                Toast.makeText(this, getResources().getString(R.string.wechatapp_uninstall), Toast.LENGTH_SHORT).show();
	            }
				break;
			case R.id.help_layout:// 帮助
				Intent intent =new Intent(this,HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.about_layout:// 关于
				Intent intent2 =new Intent(this,AboutActivity.class);
				startActivity(intent2);
				break;
			case R.id.connect_layout:// 联系我们
				// A progress dialog is shown only when online; myHandler then opens the chat with
				// the fetched user.
				if(validateInternet()){
					mDialog.show();
					getUserInfo();
				}
				break;
			case R.id.btn_logout:// 注销
				showNoticeDialog();
				break;
			default:
				break;
		}
	}
	
	/**
	 * The custom layout is set on the window after show(), so it replaces the dialog's default
	 * content; dlg is kept so onPause can dismiss it.
	 */
	private void showNoticeDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.shrew_exit_dialog);
	    Button ok=(Button)window.findViewById(R.id.exit);
	    TextView tips=(TextView)window.findViewById(R.id.tips);
	    tips.setText("退出当前帐号（"+accountstring+")");
	    ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The cached token table is deleted first, but setDeviceToken still reads the
            	// in-memory info loaded in onCreate, so its request keeps working.
            	helper.deleteTable();
    			((AppApplication) ProfileActivity.this.getApplication()).isShowHeart=true;
    			// Posts an empty device token for this user. The null handler means the result is
    			// ignored and logout continues at once.
    			setDeviceToken("");

				//	logout环信
				HistoryMsg.LoginOutHuanXin();
				DemoHXSDKHelper.unRegisterEventListener();
    			stopService(new Intent(ProfileActivity.this, AppStatusService.class));
    			
    			AppApplication.info = null;
    			((AppApplication) getApplication()).isLogout=true;

				mySharedPreferences = getSharedPreferences("sharefile", MODE_PRIVATE);
				editor = mySharedPreferences.edit();
				// Only the profile key is removed; other keys in "sharefile" stay. commit writes
				// synchronously, so the removal is stored before the app exits below.
				editor.remove("profileInfo");
				editor.commit();

    			((AppApplication) ProfileActivity.this.getApplication()).exit();
    		    // CLEAR_TOP plus finish keeps this screen from remaining behind the guide screen.
    		    Intent  intent = new Intent(ProfileActivity.this, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                startActivity(intent);
                ProfileActivity.this.finish();
            }
        });
	    Button cancel=(Button)window.findViewById(R.id.cancel);
	    cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	 /**
     * 注销退出时，修改设备token.
     * @param token
     */
    private void setDeviceToken(String token) {
    	// Token and user_id travel in the query string and the new device token in the POST body;
    	// the null handler means no callback.
    	String url=CommonConstant.deviceToken+"?token="+info.getToken()+"&user_id="+info.getUserId()+"&platform=2&v=3.2";
		RequestParams params = new RequestParams();
		params.put("devicetoken", token);
		PostData post=new PostData(url, null);
		post.postData(params);
    }

    private void getUserInfo(){
    	// Requests the profile of target user 1, a fixed value for the contact row, with the same
    	// token, user_id, platform and v parameters as the other requests.
    	String url=CommonConstant.userInfo+"?target_user_id=1&token="+info.getToken()+"&user_id="+info.getUserId()+"&platform=2&v=3.2";
		GetData user=new GetData(url, myHandler);
		user.getDataInfo();
    }
    
    /**
     * Dismisses the progress dialog on both outcomes. On success it parses the JSON into
     * MessageUserInfo with Gson and passes the avatar url, id and name to ChatActivity under
     * userUrl, userId and userName.
     */
    Handler myHandler =new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			switch(msg.what)
			{
			case 0:
				mDialog.dismiss();
				Toast.makeText(ProfileActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mDialog.dismiss();
				String data = msg.obj.toString();
				Gson gson = new Gson();
				MessageUserInfo contact = gson.fromJson(data, MessageUserInfo.class);
				String url=contact.getAvatar_url();
				String userId=contact.getUser_id();
				String name= contact.getName();
				Intent intent = new Intent(ProfileActivity.this,ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userUrl", url);
				bundle.putString("userId", userId);
				bundle.putString("userName", name);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The gender toggles keep at least one checked, and the forced setChecked re-enters this
	 * method. For example, with male off and female on, unchecking female turns male on. The
	 * nested call computes "1" and posts, then the outer call computes "1" again and posts a
	 * second time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		Log.e("test", "isChecked = " + isChecked);
		switch (view.getId()) {
		case R.id.tb_female:
			if (!isChecked && !maleToggle.isChecked()) {
				maleToggle.setChecked(true);
			}
			sexOri=getSex();
			break;
		case R.id.tb_male:
			if (!isChecked && !femaleToggle.isChecked()) {
				femaleToggle.setChecked(true);
			}
			sexOri=getSex();
			break;
		case R.id.tb_each:
			// Each push toggle updates its field and local preference before the post below, so
			// local state changes even if the server rejects it.
			if(isChecked){
				pushMatch="1";
				Util.setMatchNotifyPreference(this, "1");//配对成功开关
			}else{
				pushMatch="0";
				Util.setMatchNotifyPreference(this, "0");//配对成功开关
			}
			break;
		case R.id.tb_message:
			if(isChecked){
				pushChat="1";
				Util.setTakeMessagePreference(this, "1");//接受消息开关
			}else{
				pushChat="0";
				Util.setTakeMessagePreference(this, "0");//接受消息开关
			}
			break;
		case R.id.tb_like:
			if(isChecked){
				pushLike="1";
				Util.setLikeNotifyPreference(ProfileActivity.this, "1");//喜欢开关
			}else{
				pushLike="0";
				Util.setLikeNotifyPreference(ProfileActivity.this, "0");//喜欢开关
			}
			break;
		default:
			break;
		}
		// All four values are sent on every change. This relies on the listeners being attached
		// only after uHandler has filled every field.
		setUserSetting(pushChat,pushMatch,sexOri,pushLike);
	}

	/**
	 * Unlike the GET requests, token and user_id go in the POST body here. sHandler receives the
	 * outcome.
	 */
	private void setUserSetting(String pushChat, String pushMatch,String sexOri, String pushLike) {
		String url=CommonConstant.saveSetting+"?platform=2&v=3.2";
		RequestParams params = new RequestParams();
		params.put("token", info.getToken());
		params.put("user_id", info.getUserId());
		params.put("push_chat", pushChat);
		params.put("push_match", pushMatch);
		params.put("sex_orientation", sexOri);
		params.put("push_apply", pushLike);
		PostData post=new PostData(url, sHandler);
		post.postData(params);
	};
	
	 @Override
    public void onPause() {
    	super.onPause();
    	// dlg is null until logout is first tapped. Dismissing it on pause keeps the dialog window
    	// from outliving the activity.
    	if(dlg!=null)
    	{
    		dlg.dismiss();
    	}
    }


	private void getUserSetting() 
	{
		// GET with token and user_id in the query string; uHandler applies the result.
		String url=CommonConstant.userSetting+"?token="+info.getToken()+"&user_id="+info.getUserId()+"&platform=2&v=3.2";
		GetData get=new GetData(url, uHandler);
		get.getDataInfo();
	}

	/**
	 * 获取选择的性别条件并保存
	 */
	private String getSex() {
		
		// Maps the toggles to the sex code: male only gives "1", female only gives "0", and both
		// give "2". If neither is checked, sex stays null.
		String sex = null;
		// 只选择男
		if (maleToggle.isChecked() && !femaleToggle.isChecked()) {
			sex = "1";
		// 只选择女
		} else if (!maleToggle.isChecked() && femaleToggle.isChecked()) {
			sex = "0";
		// 都选中
		} else if (maleToggle.isChecked() && femaleToggle.isChecked()) {
			sex = "2";
		}
		
		// The preference is written before the server confirms, and is written even when the
		// result is null.
		Util.setSexPreference(ProfileActivity.this, sex);
		return sex;
	}


}
