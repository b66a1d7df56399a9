/*
 * Entry screen that offers two ways to sign in and links to the agreement. Both sign-in buttons
 * log an analytics event, require a network connection and a ticked agreement box, and store an
 * empty "weixininfo" before continuing. The app's own login opens SetArchivesActivity. The WeChat
 * login sends an authorization request through the IWXAPI created and registered in init, or shows
 * a toast when the WeChat app is missing. Any failed check shows a toast and leaves the user on
 * this screen.
 */
package com.solrobex.heartbeat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	private ImageView img_xintiao,img_weixin;
	private CheckBox checkBox;
	private TextView tv_agree;
	private ImageView img_bg;
	/** IWXAPI 是第三方app和微信通信的openApi接口 */
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		init();
	}
	private void init(){
		// The API object must be created and registered before any click can send a request, which
		// is why init runs from onCreate.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		img_xintiao = (ImageView) findViewById(R.id.xintiao_login);
		img_weixin = (ImageView) findViewById(R.id.weixin_login);
		img_xintiao.setOnClickListener(this);
		img_weixin.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.cb_agree);
		tv_agree = (TextView) findViewById(R.id.agreement);
		// The background animation starts once here and is not restarted in onResume.
		Animation move = AnimationUtils.loadAnimation(this, R.anim.bg_translate);
		img_bg = (ImageView) findViewById(R.id.bg);
		img_bg.startAnimation(move);
		tv_agree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the app's own login case uses this shared intent; the other cases either build
		// their own or send nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.xintiao_login:			
			MobclickAgent.onEvent(GuideActivity.this, "xintiaologin");
			if (validateInternet()) {
				if(checkBox.isChecked()){
					// commit writes synchronously, so the cleared value is stored before the next
					// activity starts.
					SharedPreferences mySharedPreferences= getSharedPreferences("sharefile", MODE_PRIVATE); 
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("weixininfo", ""); 
					editor.commit(); 
					intent.setClass(getApplicationContext(), SetArchivesActivity.class);
					startActivity(intent);
				}else{
					// Shown whenever the agreement box is unticked, with no navigation.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.agreed), Toast.LENGTH_SHORT).show();;
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_error_tips), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.weixin_login:
			MobclickAgent.onEvent(GuideActivity.this, "weixinlogin");
			if (validateInternet()) {
				if(checkBox.isChecked()){
					SharedPreferences mySharedPreferences= getSharedPreferences("sharefile", MODE_PRIVATE); 
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("weixininfo", ""); 
					editor.commit();
					// Checked before building the request; without the WeChat app, only a toast is
					// shown.
					if(api.isWXAppInstalled()){
						//拉取微信应用授权
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						api.sendReq(req);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.wechatapp_uninstall), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.agreed), Toast.LENGTH_SHORT).show();;
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_error_tips), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.agreement:
			// Opening the agreement also needs a network connection, since AgreeActivity is
			// started only when validateInternet passes.
			if (validateInternet()) {
				Intent agrrementInfo = new Intent(getApplicationContext(),AgreeActivity.class);
				startActivity(agrrementInfo);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_error_tips), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity is finished explicitly and the key is then passed on to the default
			// handling as well.
			GuideActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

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
		super.onDestroy();
	}
	

	
}
