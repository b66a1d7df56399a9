/*
 * Shows the profile of one recommended user, passed in the launching intent under "rec", and lets
 * the current user like, pass on or report that user. init binds the views and listeners, then
 * initData shows a progress dialog and requests the target's full profile. uHandler parses the
 * reply, builds one image page and one indicator button per picture, fills the header text with
 * the person's details and location or distance, and gives a one-item list to the list adapter.
 * like and pass send requests whose replies reach lHandler and pHandler; a successful reply
 * broadcasts the target's user id with a like or dislike flag, then closes the screen or, on a
 * match, opens a chat screen. Every request uses the user id and token held in the application's
 * shared info.
 */
package com.solrobex.heartbeat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.adapter.ImageViewPagerAdapter;
import com.solrobex.heartbeat.adapter.RecomendOldAdpter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsInfo;
import com.solrobex.heartbeat.bean.ProfilePicturesInfo;
import com.solrobex.heartbeat.bean.RecommandNewInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheRecGuideHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DistanceUtil;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.Progress;
import com.solrobex.heartbeat.view.BounceListView;
import com.solrobex.heartbeat.view.ChatReportDialog;
import com.solrobex.heartbeat.view.JazzyViewPager;
import com.solrobex.heartbeat.view.MyViewPager;
import com.solrobex.heartbeat.view.PicShowDialog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity {
	private static final int REFRESH = 0;
	private BounceListView listView;
	private JazzyViewPager mJazzy;
	private RecomendOldAdpter adapter;
	private RecommandNewInfo rec;
	private ProfileInfo profile, currentInfo;
	private List<ProfileInterestsInfo> interests;
	/**
	 * Handed to the adapter through setIndex; nothing in this class changes it from 0.
	 */
	private int index = 0;
	private int imgIndex = 1;
	private AlertDialog dlg;
	private Bundle bundle;
	/**
	 * Rebuilt on every profile reply, so it holds exactly one entry: the target's parsed profile.
	 */
	private ArrayList<ProfileInfo> news;
	private Button btn_like, btn_pass;
	private ImageView img_back;
	private TextView tv_title;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private MyViewPager mViewpager;
	private RadioGroup radioGroup;
	private RadioButton radioBtn;
	private Button btn_report;
	/**
	 * Picture URLs in reply order; each page's click handler searches this list to find which
	 * picture to open first.
	 */
	private ArrayList<String> urls;
	private List<View> views;
	private ImageViewPagerAdapter imgAdapter;
	private TokenInfo info;
	private View header;
	/**
	 * Raw JSON of the signed-in user's profile as saved in "sharefile"; parsed into profile in
	 * init.
	 */
	private String p;
	private SharedPreferences sharedPreferences;
	private TextView recDes, recDis;
	/**
	 * Stays null until both the target's and the device's coordinates are known; once set it
	 * decides whether the distance is shown.
	 */
	private String distance;
	private Double lon, lat;
	private FrameLayout guideLayout;
	private ImageView guideImg;
	private CacheRecGuideHelper recHelper;
	private PicShowDialog pDialog;
	private Progress mDialog;
	private ChatReportDialog reportDialog;
	private View footView;
	private LayoutInflater layoutInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_list);
		init();
	}

	/**
	 * Window in milliseconds used by the one-argument isFastDoubleClick.
	 */
	private long DIFF = 600;
	private List<View> viewsPager = null;

	/**
	 * 初始化页面
	 */
	private void init() {
		layoutInflater = LayoutInflater.from(this);
		recHelper = CacheRecGuideHelper.getInstance(this);
		AppApplication application = (AppApplication) getApplication();
		info = application.info;
		sharedPreferences = getSharedPreferences("sharefile", Context.MODE_PRIVATE);
		p = sharedPreferences.getString("profileInfo", "");
		options = Options.getOptionsSmallcacheInMemory();
		// Needs extras carrying a parcelable "rec"; the report dialog and all three requests read
		// the target's id from it.
		rec = getIntent().getExtras().getParcelable("rec");
		Gson gson = new Gson();
		profile = gson.fromJson(p, ProfileInfo.class);
		listView = (BounceListView) findViewById(R.id.rec_list);
		header = layoutInflater.inflate(
				R.layout.recommand_top, null);
		footView = layoutInflater.inflate(
				R.layout.profile_footview, null);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.rec_title));
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_like = (Button) findViewById(R.id.btn_like);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_report = (Button) findViewById(R.id.btn_report);
		radioGroup = (RadioGroup) header.findViewById(R.id.radioGroup_pager);
		recDes = (TextView) header.findViewById(R.id.rec_des);
		recDis = (TextView) header.findViewById(R.id.rec_distance);
		mViewpager = (MyViewPager) header.findViewById(R.id.myViewPager);
		// Passing false makes the header not selectable, so taps on it fire no item click. On
		// older Android versions headers must be added before setAdapter, which here only runs
		// later in uHandler.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footView);
		// Dereferences the profile parsed above, so a profile must have been saved under
		// "profileInfo" first.
		interests = profile.getInterests();
		// The report dialog is set up once with the target's id and name and only shown by the
		// report button.
		reportDialog = new ChatReportDialog(this,R.style.FriendReportDialog,false);
		reportDialog.setUserId(rec.getUser_id());
		reportDialog.setUserName(rec.getName());
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RecommendActivity.this, "recommeduseinfoLike");
				like();
			}
		});
		btn_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RecommendActivity.this, "recommeduseinfoDisLike");
				pass();
			}
		});		
		btn_report.setVisibility(View.VISIBLE);
		btn_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportDialog.show();
			}
		});
		// Runs last because uHandler writes into the header views bound above.
		initData();
	}

	/**
	 * "喜欢"方法
	 */
	private void like() {
		// The reply is delivered to lHandler.
		String url = CommonConstant.apply + "?user_id=" + info.getUserId()
				+ "&token=" + info.getToken() + "&target_user_id="
				+ rec.getUser_id() + "&platform=2&v=3.2";
		GetData get = new GetData(url, lHandler);
		get.getDataInfo();
	}
	/**
	 * Handles only what == 1 with a non-null body. The broadcast goes out before the match check,
	 * so both outcomes report the like. A "matched" value of "0" just closes the screen; any other
	 * value sends a friend refresh broadcast, vibrates, opens StartChartActivity with the same rec
	 * and closes.
	 */
	Handler lHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (msg.obj != null) {
						JSONObject json;
						json = new JSONObject(msg.obj.toString());
						// getString throws JSONException when "matched" is absent; the catch only
						// prints it, so no broadcast is sent and the screen stays open.
						String matched = json.getString("matched");
						Intent intentRefreshCard = new Intent("com.solrobex.heartbeat.REFRESHMINERECOMMEDAGAIN");
						intentRefreshCard.putExtra("userId", rec.getUser_id());
						intentRefreshCard.putExtra("like", "like");
						getApplicationContext().sendBroadcast(intentRefreshCard);
						if(matched.equals("0")){
							finish();
						}else{
							// 配对广播
							Intent friendIntent = new Intent("com.solrobex.heartbeat.RefreshFriend");
							sendBroadcast(friendIntent);
							// Vibrates for 500 ms as the match signal.
							AppApplication.getInstance().mVibrator.vibrate(500);
							Intent intent=new Intent(RecommendActivity.this,StartChartActivity.class);
							Bundle bd=new Bundle();
							bd.putParcelable("rec",rec);
							intent.putExtras(bd);
							startActivity(intent);
							finish();
						}
						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * "不喜欢"方法
	 */
	private void pass() {
		String url = CommonConstant.pass + "?target_user_id="
				+ rec.getUser_id() + "&token=" + info.getToken()
				+ "&user_id=" + info.getUserId() + "&platform=2&version=3.2";
		Log.i("tag", "----pass--target----" + rec.getUser_id());
		// The reply is delivered to pHandler.
		GetData get = new GetData(url, pHandler);
		get.getDataInfo();
	}
	/**
	 * finish only schedules closing, so the broadcast lines after it still run. what == 0 closes
	 * without broadcasting, so receivers never hear of a failed pass.
	 */
	Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				Intent intent = new Intent("com.solrobex.heartbeat.REFRESHMINERECOMMEDAGAIN");
				intent.putExtra("userId", rec.getUser_id());
				intent.putExtra("like", "dislike");
				getApplicationContext().sendBroadcast(intent);
				break;
			case 0:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 设置headerview的viewpager中的图片页
	 * 
	 * @param url
	 * @return
	 */
	private View setView(final String url) {
		// Inflates one pager page and loads the URL with a "_mid" suffix. The full-screen viewer
		// is created once and shared by all pages. A click scans urls for this page's URL; the
		// last equal entry wins, and 0 is used if none matches. Example: with urls [a, b, a],
		// tapping either "a" page opens the viewer at position 2.
		View view = layoutInflater.inflate(
				R.layout.rec_top_img, null);
		RoundAngleImageView  img = (RoundAngleImageView) view.findViewById(R.id.rec_img);
		imageLoader.displayImage(url + "_mid", img, options);
		if (pDialog == null) {
			pDialog = new PicShowDialog(RecommendActivity.this,
					R.style.PicDialog);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = 0;
				for (int i = 0; i < urls.size(); i++) {
					if (urls.get(i).equals(url)) {
						pos = i;
					}
				}
				pDialog.setUrls(urls);
				pDialog.setPos(pos);
				pDialog.show();
				// Resizes the viewer after show so it covers the whole display.
				setFullScreen();
			}
		});
		return view;
	}

	// 设置pDialog全屏
	private void setFullScreen() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = pDialog.getWindow()
				.getAttributes();
		// The attributes are changed in place and then written back with setAttributes so the
		// window picks up the new size.
		p.width = d.getWidth();
		p.height = d.getHeight();
		pDialog.getWindow().setAttributes(p);
	}

	/**
	 * 请求资料方法
	 */
	private void initData() {
		// The progress dialog is dismissed by uHandler on both success (1) and failure (0).
		mDialog = new Progress(this,getResources().getString(R.string.progress_tips));
		mDialog.showDialog();
		AppApplication application = (AppApplication) getApplication();
		info = application.info;
		String url = CommonConstant.applyuserinfo + "?user_id="
				+ info.getUserId() + "&token=" + info.getToken()
				+ "&target_user_id=" + rec.getUser_id() + "&platform=2&v=3.2";
		GetData pro = new GetData(url, uHandler);
		pro.getDataInfo();
	}
	Handler uHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.dismissDialog();
				// Unlike lHandler, a null body on success is not checked here.
				String data = msg.obj.toString();
				Gson gson = new Gson();
				// 每执行一个请求，都需要该news
				news = new ArrayList<ProfileInfo>();
				currentInfo = gson.fromJson(data, ProfileInfo.class);
				news.add(currentInfo);
				// viewPager处执行的动作，因为返回的东西较多，包含个人信息、图片等
				List<ProfilePicturesInfo> pictures = currentInfo.getPictures();
				urls = new ArrayList<String>();
				// 循环添加图片
				for (int i = 0; i < pictures.size(); i++) {
					urls.add(pictures.get(i).getUrl());
				}
				views = new ArrayList<View>();

				if (urls != null) {
					for (int i = 0; i < urls.size(); i++) {
						views.add(setView(urls.get(i)));
					}
				}
				// viewpager的adapter方法，传入的是viewlist集合
				imgAdapter = new ImageViewPagerAdapter(RecommendActivity.this, views);
				mViewpager.setAdapter(imgAdapter);
				// Clears indicator buttons left from any earlier reply before new ones are added.
				radioGroup.removeAllViewsInLayout();// 删除所有的radiobutton
				MyViewPager.mPager = mViewpager;
				if (urls != null) {
					int size = urls.size();
					// Example: 3 pictures give 3 buttons with the first checked; a single picture
					// hides the group.
					if (size > 1) {
						radioGroup.setVisibility(View.VISIBLE);
						for (int i = 0; i < size; i++) {// 根据urls来确定button个数
							radioBtn = new RadioButton(RecommendActivity.this);
							radioBtn.setButtonDrawable(R.drawable.img_page_indicator);
							radioBtn.setPadding(10, 0, 0, 0);
							radioGroup.addView(radioBtn,
									RadioGroup.LayoutParams.WRAP_CONTENT,
									RadioGroup.LayoutParams.WRAP_CONTENT);
						}
						radioGroup.check(radioGroup.getChildAt(0).getId());
					} else {
						radioGroup.setVisibility(View.GONE);
					}
				}
				mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// One button was added per URL in page order, so the page position doubles
						// as the child index.
						radioGroup.check(radioGroup.getChildAt(position).getId());
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				// 居住地和距离
				String sex = null;
				if (currentInfo.getGender().equals("0")) {
					sex = getResources().getString(R.string.female);
				} else if(currentInfo.getGender().equals("1")){
					sex = getResources().getString(R.string.male);
				}
				recDes.setText(currentInfo.getName() + ","
						+ currentInfo.getAge() + "," + sex + ","
						+ currentInfo.getConstellation());
				// A distance is computed only when the target has both coordinates and the
				// application holds both of the device's own. Double.valueOf throws
				// NumberFormatException on a malformed string. The target's longitude and latitude
				// come first in the call, then the device's.
				if(!TextUtils.isEmpty(currentInfo.getLatitude())&&!TextUtils.isEmpty(currentInfo.getLongitude())){
					lon = ((AppApplication)getApplication()).lon;
					lat = ((AppApplication)getApplication()).lat;
					if(lon!=null&&lat!=null){
						Double matchLon = Double.valueOf(currentInfo.getLongitude());
						Double matchLat = Double.valueOf(currentInfo.getLatitude());
						Double dis = DistanceUtil.getDistance(matchLon, matchLat, lon, lat);
						distance = Double.toString(dis);
					}
				}
				// Example: with distance "3.2" the text becomes the time and location followed by
				// " | 3.2km".
				if(TextUtils.isEmpty(distance)){
					recDis.setText(currentInfo.getTime_and_location());
				}else{
					recDis.setText(currentInfo.getTime_and_location() + " | " + distance + "km");
				}
				// 如果adapter为空，则new一个
				if (adapter == null) {
					adapter = new RecomendOldAdpter(RecommendActivity.this,
							news);
				}
				adapter.setIndex(index);
				listView.setAdapter(adapter);
				break;
			case 0:
				mDialog.dismissDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 显示tipdialog
	private void showNoticeDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.show_addtag_dialog);
		Button ok = (Button) window.findViewById(R.id.btn_addother_tags);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Button tips = (Button) window.findViewById(R.id.btn_info_page);
		profile.getAvatar_url();
		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("profile", profile);
				intent.putExtras(bundle);
				startActivity(intent);
				dlg.dismiss();
			}
		});
	}

	/**
	 * lastButtonId 记录一下上次点击的 Button ID
	 */
	private int lastButtonId = -1;

	private boolean isFastDoubleClick(int buttonId) {
		return isFastDoubleClick(buttonId, DIFF);
	}

	private long lastClickTime = 0;

	/**
	 * A click counts as a repeat only for the same button within diff ms of the last recorded
	 * click; a repeat does not update the record. Example with diff 600: clicks at 1000 and 1400
	 * give 400 < 600, so true; a third click at 1700 is still compared with 1000, and 700 gives
	 * false.
	 */
	private boolean isFastDoubleClick(int buttonId, long diff) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff) {
			return true;
		}
		lastClickTime = time;
		lastButtonId = buttonId;
		return false;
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
		// Replaces the profile parsed in init with the application's copy on every resume, so
		// application.profile must be set by then.
		AppApplication application = (AppApplication) getApplication();
		profile = application.profile;
		interests = profile.getInterests();
		super.onResume();
	}

}
