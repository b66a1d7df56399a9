/*
 * Shows a match screen between the current user and a recommended user passed in the launch intent
 * under "rec", with both avatars and the two buttons sliding in. Avatars are loaded synchronously
 * on background threads and then set on the UI thread. On creation it also imports an unread "been
 * friends" text message from the match into the local chat store. Every exit, whether starting a
 * chat, continuing or pressing back, finishes with RESULT_OK; only the start button also opens
 * ChatActivity, with the match's id and profile fields.
 */
package com.solrobex.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.bean.RecommandNewInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class StartChartActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = StartChartActivity.class.getSimpleName();
	private RoundAngleImageView my_icon;
	private RoundAngleImageView match_icon;
	private TextView tv_match;
	private Button btn_chart,btn_continue;
	private RecommandNewInfo rec;
	private CacheTokenHelper helper;
	/**
	 * Cached own token record; setBeFriend uses its user id as the message recipient.
	 */
	private TokenInfo info;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;
	private SharedPreferences sharedPreferences;
	private String profileInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_chart);
		init();
	}
	
	private void init(){
		// The launch intent must carry extras with "rec"; without them getExtras or the later rec
		// calls would throw.
		rec = getIntent().getExtras().getParcelable("rec");
		helper = CacheTokenHelper.getInstance(this);
		info = helper.selectTable();
		
		options = Options.getOptionsSmallcacheInMemory();
		btn_chart = (Button) findViewById(R.id.btn_start);
		btn_continue = (Button) findViewById(R.id.btn_continue);
		my_icon  = (RoundAngleImageView) findViewById(R.id.my_icon);
		match_icon  = (RoundAngleImageView) findViewById(R.id.match_icon);
		tv_match  = (TextView) findViewById(R.id.tv_match);
		btn_chart.setOnClickListener(this);
		btn_continue.setOnClickListener(this);
		
		Animation animationchart = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		btn_chart.startAnimation(animationchart);
		Animation animationbtn_continue = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		btn_continue.startAnimation(animationbtn_continue);
		
		sharedPreferences = getSharedPreferences("sharefile",
				Context.MODE_PRIVATE);
		
		// Defaults to an empty string, so it is never null; an empty or malformed value throws
		// JSONException, which is caught and leaves my_icon unchanged.
		profileInfo = sharedPreferences.getString("profileInfo",
				"");
		
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.slideinright);
		my_icon.startAnimation(animation);
		if (profileInfo != null) {
			try {
				JSONObject jo = new JSONObject(profileInfo);
				final String url = jo.getString("avatar_url");
				
				// An empty avatar_url shows the default icon at once instead of starting a load.
				if(!TextUtils.isEmpty(url))
				{
					new Thread(){
						public void run() {
							final Bitmap bitmap = imageLoader.loadImageSync(url,options);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									my_icon.setImageBitmap(bitmap);
								}
							});
							}
						}.start();
				}
				else
				{
					my_icon.setImageResource(R.drawable.default_icon);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Animation animation_icon = AnimationUtils.loadAnimation(this,R.anim.slideinleft);
		match_icon.startAnimation(animation_icon);
		new Thread(){
			public void run() {
				// Unlike the own avatar, the match avatar is loaded without an empty check on its
				// URL.
				final Bitmap bitmap = imageLoader.loadImageSync(rec.getAvatar_url(),options);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						match_icon.setImageBitmap(bitmap);
					}
				});
				}
			}.start();
		setBeFriend(rec);
	}
	
	/**
	 * 向本地会话导入一条“已成为好友”的消息
	 * @param match
	 */
	private void setBeFriend(RecommandNewInfo match) {
		// Built as a received message, from the match to the current user, so the imported text
		// appears as if the match had sent it.
		String userId = match.getUser_id();
		String currentMsg = getResources().getString(R.string.been_friends);
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setFrom(userId);
		msg.setTo(info.getUserId());
		TextMessageBody msgBody = new TextMessageBody(currentMsg);
		msg.addBody(msgBody);
		msg.setUnread(true);
		try {
			EMChatManager.getInstance().importMessage(msg, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_start:
			MobclickAgent.onEvent(this, "startChat");
			intent = new Intent(StartChartActivity.this, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", rec.getUser_id());
			String name = rec.getName();
			String avatar_url = rec.getAvatar_url();
			JSONObject jo = null;
			String ext_field = null;
			// If building the JSON fails, ext_field stays null and is passed on as null.
			try {
				jo = new JSONObject();
				jo.put("name", name);
				jo.put("avatar_url", avatar_url);
				jo.put("gender", rec.getGender());
				ext_field = jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			bundle.putString("ext_field", ext_field);
			intent.putExtras(bundle);
			startActivity(intent);
			// The same intent that started the chat is also returned as the result, so the caller
			// gets the userId and ext_field extras.
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		case R.id.btn_continue:
			// 继续滑卡片
			MobclickAgent.onEvent(this, "continueSwipeCard");
			// This intent is never started; it only carries the RESULT_OK back to the caller,
			// without extras.
			Intent cIntent = new Intent(StartChartActivity.this, ChatActivity.class);
			setResult(RESULT_OK, cIntent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent cIntent = new Intent(StartChartActivity.this, ChatActivity.class);
			setResult(RESULT_OK, cIntent);
			finish();
			// Returning true consumes the back key, so only this result and finish apply.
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
