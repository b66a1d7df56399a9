/*
 * Shows a list of suggested interest tags, marks the ones already in the user's profile, and lets
 * the user add tags or, in select mode, pick one tag and hand it back through a static callback.
 * When started with "addtag" equal to "1", it first requests suggestions from the server (parsed
 * in mHandler) and then requests the profile; otherwise it takes the suggestions from the
 * launching intent and requests only the profile. pHandler merges both results into row maps for
 * AddTagAdapter. Leaving by the back image or the back key stores the adapter's added suggestions
 * on the application object before finishing. Tapping the search bar slides the layout up and
 * opens SearchActivity.
 */
package com.solrobex.heartbeat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrobex.heartbeat.adapter.AddTagAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.SugDataInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.interfaces.CallBackForTest;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.UtilLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddTagActivity extends BaseActivity implements OnClickListener {
	private LinearLayout rl_activity;
	private ListView listView;
	private AddTagAdapter adapter;
	private TextView tv_title;
	private ArrayList<SugDataInfo> sugs;
	private ProfileInfo profile;
	/**
	 * One map per suggestion with keys "id", "name", "url" and "cname", plus "has" set to "1" when
	 * the profile already holds that tag; list positions match ListView positions, which the item
	 * click relies on.
	 */
	private List<HashMap<String, String>> maps;

	private static final String TAG = AddTagActivity.class.getSimpleName();
	private TokenInfo info;
	private InterestHotInfo interestHotInfo;
	private ImageView img_back;
	private RelativeLayout rl_search;
	/**
	 * Sent as the source query parameter: "3" in add mode, "2" in select mode, and left null when
	 * search is neither value.
	 */
	private String source;
	private String addTagStr;
	private ProgressDialog mDialog;
    /**
     * "1" is add mode and "2" is select mode; init overwrites this initial value from the intent,
     * which can leave it null.
     */
    private String search = "1";
	/**
	 * Distance the layout was slid up when opening search, kept so onActivityResult can slide it
	 * back by the same amount.
	 */
	private float y;
	/**
	 * Static, so setCallBack must be called before a select-mode row is tapped; the reference
	 * stays set after this activity finishes.
	 */
	static CallBackForTest callBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_tag);

		init();

	}


	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void init() {
		AppApplication appApplication = (AppApplication) getApplication();
		info = appApplication.info;
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		listView = (ListView) findViewById(R.id.tag_list);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_activity =(LinearLayout) findViewById(R.id.rl_activity);
		
		img_back.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		maps = new ArrayList<HashMap<String, String>>();
		addTagStr = getIntent().getStringExtra("addtag");
		search = getIntent().getStringExtra("search");
		UtilLog.e(TAG, addTagStr + " " + search);
		// With addtag "1" the suggestions come from the server and the title and source follow the
		// search mode; any other value uses the suggestions passed in the intent.
		if (addTagStr != null && addTagStr.equals("1")) {
            if (search != null){
                if ("1".equals(search)){
                    tv_title.setText(getString(R.string.add_tags));
                    source= "3";
                }else if ("2".equals(search)){
                    source = "2";
                    tv_title.setText(getString(R.string.select_tags));
                }
            }
			getSuggestion();

		} else {
            // This path ignores the search extra, so add mode is forced for the adapter and the
            // search screen.
            search = "1";
			tv_title.setText(getString(R.string.add_tags));
			// The caller must supply a parcelable list under "sugs", because pHandler iterates it
			// once the profile arrives.
			sugs = getIntent().getExtras().getParcelableArrayList("sugs");
			getProfile();
		}

	}
	
	/**
	 * 获取推荐标签
	 */
	private void getSuggestion() {
		// Without a user id and token no request is sent, so the list stays empty.
		if (info == null || info.getToken() == null || info.getUserId() == null)
			return;
		// For example, user 42 in add mode requests
		// suggestion?user_id=42&token=...&source=3&platform=2&v=3.2.
		String url = CommonConstant.suggestion
				+ "?user_id=" + info.getUserId()
				+ "&token=" + info.getToken()
				+ "&source=" + source
				+ "&platform=2&v=3.2";
		// GetData posts to mHandler: what 0 carries an error text, what 1 the JSON body.
		GetData sug = new GetData(url, mHandler);
		sug.getDataInfo();
	}

	/**
	 * 获取用户信息
	 */
	private void getProfile() {

		// The dialog is only created while the activity is not finishing, which is why both
		// handler branches check mDialog for null.
		if (!isFinishing()) {
			mDialog = new ProgressDialog(AddTagActivity.this);
			mDialog.setMessage(getString(R.string.progress_tips));
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
			mDialog.show();
		}
		// The profile is fetched for the current user, who is both target and requester.
		String url = CommonConstant.userProfile
				+ "?target_user_id=" + info.getUserId()
				+ "&token=" + info.getToken()
				+ "&user_id=" + info.getUserId()
				+ "&platform=2&v=3.2";
		GetData pro = new GetData(url, pHandler);
		pro.getDataInfo();
	}



	Handler pHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (null != mDialog)
					mDialog.dismiss();
				Toast.makeText(AddTagActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (null != mDialog)
					mDialog.dismiss();
				String data = msg.obj.toString();
				Gson gson = new Gson();
				profile = gson.fromJson(data, ProfileInfo.class);
				// For each suggestion every interest group is scanned; break leaves only the inner
				// loop, so later groups are still checked, but "has" is only ever set to "1".
				// Example: suggestion id "7" found in group 2 gives "has"="1"; if it is not found,
				// the map has no "has" key.
				for (int i = 0; i < sugs.size(); i++) {
					String sugId = sugs.get(i).getId();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", sugs.get(i).getId());
					map.put("name", sugs.get(i).getName());
					map.put("url", sugs.get(i).getUrl());
					map.put("cname",sugs.get(i).getCname());
					for (int j = 0; j < profile.getInterests().size(); j++) {
						for (int k = 0; k < profile.getInterests().get(j)
								.getData().size(); k++) {
							String dataId = profile.getInterests().get(j)
									.getData().get(k).getId();
							if (sugId.equals(dataId)) {
								map.put("has", "1");
								break;
							}
						}
					}
					maps.add(map);
				}
				// The adapter gets the mode so it can render rows for adding or for selecting.
				adapter = new AddTagAdapter(AddTagActivity.this, maps,search);
				listView.setAdapter(adapter);
				// In select mode a tap builds an InterestHotInfo from the row's name, id and url,
				// passes it to callBack and closes this screen.
				if ("2".equals(search)){
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							interestHotInfo = new InterestHotInfo();
							HashMap<String ,String> map = maps.get(position);
							interestHotInfo.setName(map.get("name"));
							interestHotInfo.setInterest_id(map.get("id"));
							interestHotInfo.setUrl(map.get("url"));
							callBack.getInterLabel(interestHotInfo);
							AddTagActivity.this.finish();

						}
					});
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * On success the JSON array is parsed into SugDataInfo objects and getProfile is chained, so
	 * the profile request always follows a loaded suggestion list; on failure only the error text
	 * is shown.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AddTagActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String data = msg.obj.toString();
				Gson gson = new Gson();
				sugs = gson.fromJson(data,
						new TypeToken<List<SugDataInfo>>() {
						}.getType());
				getProfile();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			    Intent intent = new Intent();
                // adapter stays null until the profile response arrives, in which case addSugs on
                // the application is left unchanged.
                if (adapter != null){
                    ((AppApplication)getApplication()).addSugs = adapter.getAddSugs();
                }
			    // The result intent has no extras; the added suggestions are handed over through
			    // the application object.
			    setResult(RESULT_OK,intent);
				finish();
			break;
		case R.id.rl_search:

            // Sliding by -y lifts the layout so the search bar reaches the top; with y = 120 px
            // the layout moves up 120 px over 500 ms, and fillAfter keeps it there.
            y = rl_search.getY();
            TranslateAnimation animation = new TranslateAnimation(0,0,0,-y);
            animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// SearchActivity receives the loaded profile, which is null if the profile has
					// not arrived yet, and the current mode; this screen then finishes right after
					// launching it.
					Intent intentsearch = new Intent();
					intentsearch.setClass(getApplicationContext(), SearchActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("profile", profile);
					bundle.putString("search",search);
					intentsearch.putExtras(bundle);
					startActivityForResult(intentsearch, 100);
					overridePendingTransition(R.anim.animation_2, R.anim.animation_1);
					finish();
				}
			});
			rl_activity.startAnimation(animation);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reverses the slide, moving the layout from -y back to 0 in 50 ms.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -y, 0);
		anim.setDuration(50);
		anim.setFillAfter(true);
		rl_activity.startAnimation(anim);

		super.onActivityResult(requestCode, resultCode, data);
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Mirrors the back image: store added suggestions, set RESULT_OK and finish; the key event
		// is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if (adapter != null){
                ((AppApplication)getApplication()).addSugs = adapter.getAddSugs();
            }
            setResult(RESULT_OK,intent);
            finish();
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

	public static void setCallBack(CallBackForTest call) {
		callBack = call;
	}
}
