/*
 * Offers two ways to register, each gated first on network access and then on the agreement
 * checkbox, with a toast for whichever check fails. The normal route overwrites the stored
 * "weixininfo" with an empty string and opens SetArchivesActivity. The WeChat route, if the WeChat
 * client is installed, sends an authorization request through the SDK handle created in onCreate.
 * The back arrow closes the screen and the agreement text opens AgreeActivity.
 */
package com.solrobex.heartbeat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_create;
	private Button btn_auth;
	private ImageView img_back;
	private TextView tv_title, tv_agree;
	private CheckBox checkBox;
	// 微信授权
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The app must be registered with the SDK before sendReq can reach WeChat.
		api.registerApp("YOUR_WECHAT_APP_ID");
		init();
	}

	/**
	 * 初始化页面
	 */
	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.regist));
		btn_create = (Button) findViewById(R.id.btn_create);
		btn_auth = (Button) findViewById(R.id.btn_auth);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_agree = (TextView) findViewById(R.id.agreement);
		checkBox = (CheckBox) findViewById(R.id.cb_agree);
		btn_create.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		btn_auth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.agreement://用户协议
			Intent intent = new Intent(getApplicationContext(),
					AgreeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_create://注册
			// The normal route logs its analytics event before the network check; the WeChat route
			// logs only after it passes.
			MobclickAgent.onEvent(this, "zhengchangregister");
			if (validateInternet()) {
				if (checkBox.isChecked()) {
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"sharefile", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					// Any earlier value is overwritten, and commit writes synchronously before
					// SetArchivesActivity starts.
					editor.putString("weixininfo", "");
					editor.commit();
					Intent intent1 = new Intent(getApplicationContext(),
							SetArchivesActivity.class);
					startActivity(intent1);
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.agreed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.net_error_tips),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_auth://第三方注册
			if (validateInternet()) {
				// 友盟注册点击事件
				MobclickAgent.onEvent(this, "weixinregister");
				if (checkBox.isChecked()) {
					// Without the client no request is sent and a toast explains why.
					if (api.isWXAppInstalled()) {
						final SendAuth.Req req = new SendAuth.Req();
						// This scope asks for the user's profile information.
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
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.agreed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.net_error_tips),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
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
