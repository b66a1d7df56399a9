/*
 * Shows another user's profile: reads the target user id and flags from the intent extras, picks
 * which endpoint to ask, and fetches the profile through GetData, which answers on myHandler. When
 * the reply arrives, the code fills a picture pager with indicator dots, a name/age/gender line, a
 * location and distance line, and an interest list that puts shared interests first. The "added"
 * flag decides which controls show: friends get chat and the more menu, while others get report
 * and an apply or accept button. Apply and accept each send their own request and handle the reply
 * in their own handler; on a match, the screen switches to the friend controls and broadcasts a
 * refresh. profile stays null until the first reply, so click handling checks it before use.
 */
package com.solrobex.heartbeat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.adapter.ImageViewPagerAdapter;
import com.solrobex.heartbeat.adapter.OtherProfileListAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsDataInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DistanceUtil;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.BottomDialog;
import com.solrobex.heartbeat.view.ChatReportDialog;
import com.solrobex.heartbeat.view.MyViewPager;
import com.solrobex.heartbeat.view.PicShowDialog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for all five buttons and dispatches on view id in onClick.
 */
public class OtherProfileActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = OtherProfileActivity.class
			.getSimpleName();
	private ImageView img_back, img_more, imgChat;
	private ListView listView;
	private MyViewPager mViewpager;

	private ProfileInfo profile;

	private OtherProfileListAdapter adapter;
	private LayoutInflater inflater;
	private View header, footView;
	private List<View> views;
	private ArrayList<String> urls;
	private ImageViewPagerAdapter imgAdapter;
	private DisplayImageOptions options;
	private Button btnApprove, btn_report;
	private BottomDialog bottomDialog;
	private String userId;
	private RadioButton radioBtn;
	private RadioGroup radioGroup;
	private TokenInfo info;
	private PicShowDialog pDialog;
	private TextView tv_des, tv_address;
	/**
	 * True when the viewed user is already a friend; it defaults to true when the extra is
	 * missing, and applyHandler sets it after a match.
	 */
	private Boolean isAdded;
	private ChatReportDialog reportDialog;
	private TextView tv_title;
	private Double lon, lat;
	/**
	 * Stays null unless both sets of coordinates are known, in which case initData fills it.
	 */
	private String distance;
	/**
	 * Only the exact value "apply" makes the non-friend button send a friend request; any other
	 * value, null included, makes it accept one.
	 */
	private String applyOrapprove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_profile);
		init();
	}

	private void init() {

		Bundle bundle = getIntent().getExtras();
		userId = bundle.getString("userId");
		// get() is checked first so that a missing "added" key counts as a friend, rather than the
		// false that getBoolean would give for it.
		if (bundle.get("added") != null) {
			isAdded = bundle.getBoolean("added");
		} else {
			isAdded = true;
		}

		applyOrapprove = bundle.getString("apply");

		inflater = LayoutInflater.from(this);
		options = Options.getOptionsNoCache();
		adapter = new OtherProfileListAdapter(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_more = (ImageView) findViewById(R.id.img_more);
		btn_report = (Button) findViewById(R.id.btn_report);
		img_more.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.tag_list);
		footView = inflater.inflate(R.layout.profile_footview, null);
		imgChat = (ImageView) findViewById(R.id.img_chat);
		btnApprove = (Button) findViewById(R.id.btn_approve);
		img_back.setOnClickListener(this);
		img_more.setOnClickListener(this);
		imgChat.setOnClickListener(this);
		btnApprove.setOnClickListener(this);
		btn_report.setOnClickListener(this);

		// Non-friends get report and apply/accept and no chat; the title shows only in apply mode,
		// with the button reading apply_friend instead of accept.
		if (!isAdded) {
			img_more.setVisibility(View.GONE);
			btn_report.setVisibility(View.VISIBLE);
			btnApprove.setVisibility(View.VISIBLE);
			if (applyOrapprove != null && applyOrapprove.equals("apply")) {
				tv_title.setVisibility(View.VISIBLE);
				btnApprove.setText(getResources().getString(
						R.string.apply_friend));
			} else {
				btnApprove
						.setText(getResources().getString(R.string.accept));
			}
			imgChat.setClickable(false);
			imgChat.setVisibility(View.GONE);
		} else {
			btn_report.setVisibility(View.GONE);
			img_more.setVisibility(View.VISIBLE);
			imgChat.setVisibility(View.VISIBLE);
			btnApprove.setVisibility(View.GONE);
		}

		// Built up front so img_more can show it straight away; the user name is only added to it
		// once profile has loaded.
		bottomDialog = new BottomDialog(OtherProfileActivity.this,
				R.style.BottomDialog);
		bottomDialog.setUserIdAndFrom(userId, "1");

		header = inflater.inflate(R.layout.other_p_top, null);
		mViewpager = (MyViewPager) header.findViewById(R.id.myViewPager);

		// mPager is static, so it always holds the pager of the most recently created profile
		// screen, until onDestroy lets it go.
		MyViewPager.mPager = mViewpager;
		// ViewPager raises any limit below 1 to 1, so the pages next to the current one stay
		// loaded.
		mViewpager.setOffscreenPageLimit(0);
		radioGroup = (RadioGroup) header.findViewById(R.id.radioGroup_pager);
		tv_des = (TextView) header.findViewById(R.id.p_des);
		tv_address = (TextView) header.findViewById(R.id.p_address);
		// Added as a non-selectable header so the pager scrolls with the interest list; the header
		// and footer go in here, before setAdapter, which only runs once the profile arrives.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footView);

		getProfile();
	}

	private void getProfile() {
		info = AppApplication.info;
		String url;
		// Friends are read from the profile endpoint and others from the apply-info endpoint; both
		// take the same query parameters.
		if (isAdded) {
			url = CommonConstant.userProfile + "?" + "target_user_id="
					+ userId + "&" + "token=" + info.getToken()
					+ "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
		} else {
			url = CommonConstant.applyUserInfo + "?" + "target_user_id="
					+ userId + "&" + "token=" + info.getToken()
					+ "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
		}
		// the token is left out of the log
		Log.e(TAG, "url = " + url.split("&token=")[0]);
		// myHandler treats what 0 as failure and what 1 as success, with the JSON text in obj.
		GetData pro = new GetData(url, myHandler);
		pro.getDataInfo();
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed load closes the screen, as it has nothing to show.
			case 0:
				Toast.makeText(OtherProfileActivity.this.getApplicationContext(),
						OtherProfileActivity.this.getResources().getString(R.string.error_tips), Toast.LENGTH_SHORT)
						.show();
				OtherProfileActivity.this.finish();
				break;
			case 1:
				String data = msg.obj.toString();
				Gson gson = new Gson();
				profile = gson.fromJson(data, ProfileInfo.class);
				// shared interests first, then the others
				List<ProfileInterestsDataInfo> listSame = new ArrayList<ProfileInterestsDataInfo>();
				List<ProfileInterestsDataInfo> listAdd = new ArrayList<ProfileInterestsDataInfo>();
				List<ProfileInterestsDataInfo> sortList = new ArrayList<ProfileInterestsDataInfo>();
				// For groups [A shared, B not] and [C shared], sortList is A, C, B; within each
				// part, the order follows the response.
				if (profile.getInterests() != null && profile.getInterests().size() > 0) {
					for (int i = 0; i < profile.getInterests().size(); i++) {
						for (int j = 0; j < profile.getInterests().get(i).getData().size(); j++) {
							if (profile.getInterests().get(i).getData().get(j).getShared().equals("1")) {
								listSame.add(profile.getInterests().get(i).getData().get(j));
							} else {
								listAdd.add(profile.getInterests().get(i).getData().get(j));
							}
						}
					}
				}
				sortList.addAll(listSame);
				sortList.addAll(listAdd);
				adapter.setInterests(sortList);
				// The adapter is set only now, so the list shows just the header-less empty state
				// until the data is in.
				listView.setAdapter(adapter);
				// initData reads profile, so it must run after the parse above.
				initData();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initData() {
		tv_title.setText(profile.getName());
		urls = new ArrayList<String>();

		for (int i = 0; i < profile.getPictures().size(); i++) {
			urls.add(profile.getPictures().get(i).getUrl());
		}

		views = new ArrayList<View>();
		for (int i = 0; i < urls.size(); i++) {
			views.add(setView(urls.get(i)));
		}
		imgAdapter = new ImageViewPagerAdapter(getApplicationContext(), views);
		mViewpager.setAdapter(imgAdapter);
		// Cleared first so that building again does not stack a second row of dots.
		radioGroup.removeAllViewsInLayout();
		int size = urls.size();
		// A single picture gets no dots; with three, three buttons are added and the first is
		// checked.
		if (size > 1) {
			radioGroup.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				radioBtn = new RadioButton(getApplicationContext());
				radioBtn.setButtonDrawable(R.drawable.img_page_indicator);
				radioBtn.setPadding(10, 0, 0, 0);
				radioGroup.addView(radioBtn, RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
			}
			// getId works here because RadioGroup gives each child added without an id one of its
			// own.
			radioGroup.check(radioGroup.getChildAt(0).getId());
		} else {
			radioGroup.setVisibility(View.GONE);
		}

		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page positions match child indexes, since the dots were added in url order.
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		String sex = "";
		// "0" gives female and "1" male; any other value leaves sex empty, so the line reads
		// "Ann,25" instead of "Ann,25,female".
		if (profile.getGender().equals("0")) {
			sex = getResources().getString(R.string.female);
		} else if (profile.getGender().equals("1")) {
			sex = getResources().getString(R.string.male);
		}

		if (sex != null && !"".equals(sex)) {
			tv_des.setText(profile.getName() + "," + profile.getAge() + ","
					+ sex);
		} else {
			tv_des.setText(profile.getName() + "," + profile.getAge());
		}

		if (!TextUtils.isEmpty(profile.getLatitude()) && !TextUtils.isEmpty(profile.getLongitude())) {
			// The device position comes from the application object and may not be known yet, in
			// which case no distance is shown.
			lon = ((AppApplication) this.getApplication()).lon;
			lat = ((AppApplication) this.getApplication()).lat;
			if (lon != null && lat != null) {
				Double matchLon = Double.valueOf(profile.getLongitude());
				Double matchLat = Double.valueOf(profile.getLatitude());
				// The profile's coordinates go first and the device's second; Double.toString adds
				// the result as it is, so 3.5 shows as "... | 3.5km".
				Double dis = DistanceUtil.getDistance(matchLon, matchLat,
						lon, lat);
				distance = Double.toString(dis);
			}
		}

		if (TextUtils.isEmpty(distance)) {
			tv_address.setText(profile.getTime_and_location());
		} else {
			tv_address.setText(profile.getTime_and_location() + " | " + distance
					+ "km");
		}
	}

	/**
	 * Shared ImageLoader singleton used by setView to load each page's picture into its view.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Builds one pager page for url; the first call also creates the single PicShowDialog that
	 * every page opens.
	 */
	private View setView(final String url) {
		View view = inflater.inflate(R.layout.rec_top_img, null);
		RoundAngleImageView img = (RoundAngleImageView) view
				.findViewById(R.id.rec_img);
		imageLoader.displayImage(url, img, options);
		if (pDialog == null) {
			pDialog = new PicShowDialog(OtherProfileActivity.this,
					R.style.PicDialog);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped page's index is found by matching its url; if the same url appears
				// twice, pos ends on the later index.
				int pos = 0;
				for (int i = 0; i < urls.size(); i++) {
					if (urls.get(i).equals(url)) {
						pos = i;
					}
				}
				pDialog.setUrls(urls);
				pDialog.setPos(pos);
				pDialog.show();
				setFullScreen();
			}
		});
		return view;
	}

	/**
	 * Stretches the picture dialog's window to the full display width and height in pixels; it is
	 * called each time after show().
	 */
	private void setFullScreen() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = pDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();
		pDialog.getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image closes with a slide transition, unlike the hardware back key in
		// onKeyDown.
		case R.id.img_back:
			finish();
			overridePendingTransition(R.anim.outrighttoleft,
					R.anim.outlefttoright);
			break;
		case R.id.btn_report:
			if (profile != null) {
				reportDialog = new ChatReportDialog(this, R.style.FriendReportDialog, true);
				reportDialog.setUserId(profile.getUser_id());
				reportDialog.setUserName(profile.getName());
				reportDialog.show();
			}
			break;
		case R.id.btn_approve:
			// Apply mode sends like() and otherwise approve(); both need profile, so a tap before
			// loading does nothing.
			if (profile != null) {
				if (applyOrapprove != null && applyOrapprove.equals("apply")) {
					like(profile.getUser_id());
				} else {
					approve(profile.getUser_id());
				}
			}
			break;
		case R.id.img_chat:
			if (null != profile) {
				Intent intent = new Intent(getApplicationContext(),
						ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", profile.getUser_id());
				String name = profile.getName();
				String avatar_url = profile.getAvatar_url();
				String ext_field = null;
				// If building the JSON fails, ext_field stays null and ChatActivity still starts
				// without it.
				try {
					JSONObject jo = new JSONObject();
					jo.put("name", name);
					jo.put("avatar_url", avatar_url);
					jo.put("gender", profile.getGender());
					ext_field = jo.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				bundle.putString("ext_field", ext_field);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.img_more:
			// The menu opens even before the profile loads; only then is the name set on it.
			bottomDialog.show();
			if (profile != null) {
				bottomDialog.setUserName(profile.getName());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a friend request for userId, with info as set by getProfile; the reply goes to
	 * likeHandler.
	 */
	private void like(String userId) {
		String url = CommonConstant.apply
				+ "?" + "user_id=" + info.getUserId() + "&" + "token="
				+ info.getToken() + "&" + "target_user_id=" + userId
				+ "&platform=2&v=3.2";
		GetData get = new GetData(url, likeHandler);
		get.getDataInfo();
	}

	/**
	 * Only what 1 is handled, and the search-list broadcast goes out for every parsed reply. A
	 * matched value of "0" only shows the apply-success toast; any other value refreshes friends,
	 * vibrates for 500 ms and switches to the chat controls.
	 */
	Handler likeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (msg.obj != null) {
						JSONObject jo = new JSONObject(msg.obj.toString());
						String matched = jo.getString("matched");
						// 刷新like列表的标志
						Intent intent = new Intent(
								"com.solrobex.heartbeat.search.user");
						intent.putExtra("userId", profile.getUser_id());
						OtherProfileActivity.this.sendBroadcast(intent);
						if (matched.equals("0")) {
							Toast.makeText(OtherProfileActivity.this,
									getResources().getString(R.string.apply_success), Toast.LENGTH_SHORT).show();
						} else {
							// 刷新friend列表的标志
							Intent friendIntent = new Intent(
									"com.solrobex.heartbeat.RefreshFriend");
							OtherProfileActivity.this.sendBroadcast(friendIntent);
							AppApplication.getInstance().mVibrator.vibrate(500);
							
							imgChat.setVisibility(View.VISIBLE);
							btnApprove.setVisibility(View.GONE);
							imgChat.setClickable(true);
						}
					}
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
	 * Accepts a pending request using the same query layout as like(); the reply goes to
	 * applyHandler.
	 */
	private void approve(String target_user_id) {
		String url = CommonConstant.apply
				+ "?" + "user_id=" + info.getUserId() + "&" + "token="
				+ info.getToken() + "&" + "target_user_id=" + target_user_id
				+ "&platform=2&v=3.2";
		// the token is left out of the log
		UtilLog.e(TAG, "URL = " + url.split("&token=")[0]);
		GetData get = new GetData(url, applyHandler);
		get.getDataInfo();
	}

	/**
	 * Unlike likeHandler, this reads matched as a number, acts only on 1 and also sets isAdded; on
	 * failure it shows the text from obj.
	 */
	Handler applyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(OtherProfileActivity.this.getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Parse errors are caught and printed, which leaves the buttons as they were.
				if (msg != null && msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject jo = new JSONObject(data);
						int matched = jo.getInt("matched");
						if (matched == 1) {
							isAdded = true;
							btnApprove.setVisibility(View.GONE);
							imgChat.setVisibility(View.VISIBLE);
							imgChat.setClickable(true);
							Intent intent = new Intent("com.solrobex.heartbeat.RefreshFriend");
							intent.putExtra("friendId", profile.getUser_id());
							OtherProfileActivity.this.sendBroadcast(intent);
						}
					} catch (Exception e) {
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Lets go of this screen's pager unless a newer profile screen has taken its place.
		if (MyViewPager.mPager == mViewpager) {
			MyViewPager.mPager = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes without the slide transition that img_back uses, and returns true so the
		// key goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
