/*
 * Shows the signed-in user's own profile page: a header with a swipeable photo pager and indicator
 * dots, like and view counts, an unread-apply badge, the intro and a tag total, above a list of
 * interest groups. onCreateView builds the view once, and init fills profile from a JSON copy
 * cached in shared preferences. lazyLoad then calls getProfile, whose response reaches pHandler,
 * which stores the profile both here and in AppApplication.profile and calls initData to redraw.
 * Each onResume fetches the unread count through cHandler. When the application's addSugs list is
 * non-empty, onResume also refetches the profile through lHandler, which refreshes only the
 * interest list and tag total.
 */
package com.solrobex.heartbeat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.AddTagActivity;
import com.solrobex.heartbeat.EditArchivesActivity;
import com.solrobex.heartbeat.FriendApplyActivity;
import com.solrobex.heartbeat.ProfileActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.adapter.ImageViewPagerAdapter;
import com.solrobex.heartbeat.adapter.ProfileInterestsAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsInfo;
import com.solrobex.heartbeat.bean.ProfilePicturesInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.MyViewPager;
import com.solrobex.heartbeat.view.PicShowDialog;
import com.solrobex.heartbeat.view.RoundAngleImageView;
import com.solrobex.heartbeat.view.ShareBottomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click listener for the header buttons, the apply row and the add-tags link. lazyLoad is the
 * entry point the lazy base class uses to start the first network load.
 */
public class FgProfile extends FgLazy implements View.OnClickListener {

	private static final String TAG = FgProfile.class.getSimpleName();

	private Activity activity;

	/**
	 * Static, so the badge view from the most recent init is shared by every instance; initData
	 * and cHandler both write it.
	 */
	public static TextView remind;

	private TokenInfo info;

	private ListView listView;

	private ProfileInfo profile;
	
	private ProfileInterestsAdapter adapter;
	private List<ProfileInterestsInfo> interests;

	private View view;
	
	private View header;
	private LayoutInflater inflater;

	private MyViewPager mViewpager;

	private List<View> views;

	private ImageViewPagerAdapter imgAdapter;

	private RadioGroup radioGroup;
	private RadioButton radioBtn;

	private Button btn_edit;

	private Button btn_share;

	private ShareBottomDialog shareBottomDialog;

	private RelativeLayout rel_apply;

	private TextView tv_like_count, tv_look_count;
	private TextView tv_intro, tv_liketags;

	private PicShowDialog pDialog;

	private TextView add_tags;
	
	/**
	 * Request code for the add-tag screen; onActivityResult takes no action for it.
	 */
	private static final int SHOW_ADD_TAG = 0x03;

	private IWXAPI wxApi;

	/**
	 * Image URLs in pager order, rebuilt by each initData; page click handlers look up their index
	 * here.
	 */
	private ArrayList<String> urls;

	private static final String FILE_NAME = "/share_pic.jpg";

	/**
	 * Path of the share image prepared by initImagePath; set to null if preparing it threw.
	 */
	public static String TEST_IMAGE;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	/**
	 * Request code 0 for the edit screen; a RESULT_OK reply to it refetches the profile.
	 */
	private final int RELOAD = 0;

	private boolean isPrepared;

	private boolean mHasLoadedOnce;

	/**
	 * Stays -1 when the fragment was created without arguments.
	 */
	private int mCurIndex = -1;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * The index is stored under "fragment_index", the key onCreateView reads back.
	 */
	public static FgProfile newInstance(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_index", index);
		FgProfile fragment = new FgProfile();
		fragment.setArguments(bundle);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilLog.e(TAG, "onCreateView");
		// The inflated tree is kept in a field, so init, initImagePath and the first lazyLoad run
		// only on the first onCreateView; later calls reuse the same views.
		if (view == null) {
			view = inflater.inflate(R.layout.profile, container, false);
			Bundle bundle = getArguments();
			if (bundle != null) {
				mCurIndex = bundle.getInt("fragment_index");
			}
			init();
			initImagePath();
			isPrepared = true;
			lazyLoad();
		}
		// A View can have only one parent, so the cached tree is detached from its old container
		// before it is returned; re-adding it while attached throws IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	protected void lazyLoad() {
		// Loads only once the views exist, the page is visible and no load has yet happened.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		// Without a connection no request is made; a dialog is shown instead.
		if (NetworkDetector.detect(activity)) {
			getProfile();
		} else {
			NetworkDetector.dialog(activity);
			return;
		}
	}

	@Override
	protected String getChildTag() {
		return TAG;
	}

	protected void init() {

		// Registers the app id with the WeChat API object that wechatShare uses.
		wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");

		options = Options.getOptions();

		// Reads the profile JSON cached under "profileInfo". If parsing yields no object, profile
		// stays null and interests stays unset until a server response arrives.
		Gson gson = new Gson();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"sharefile", Context.MODE_PRIVATE);
		String str = preferences.getString("profileInfo", "");
		profile = gson.fromJson(str, ProfileInfo.class);
		info = AppApplication.info;
		// Publishes the cached profile app-wide before any fresh copy is fetched.
		AppApplication.profile = profile;

		if (profile != null) {
			interests = profile.getInterests();
		}

		inflater = LayoutInflater.from(activity);
		listView = (ListView) view.findViewById(R.id.hots_list);
		header = inflater.inflate(R.layout.profile_top, null);

		mViewpager = (MyViewPager) header.findViewById(R.id.myViewPager);
		MyViewPager.mPager = mViewpager;
		radioGroup = (RadioGroup) header.findViewById(R.id.radioGroup_pager);

		tv_like_count = (TextView) header.findViewById(R.id.like_count);
		remind = (TextView) header.findViewById(R.id.remind);
		tv_look_count = (TextView) header.findViewById(R.id.look_count);

		tv_intro = (TextView) header.findViewById(R.id.p_intro);
		add_tags = (TextView) header.findViewById(R.id.add_tags);
		tv_liketags = (TextView) header.findViewById(R.id.tv_liketags);
		btn_edit = (Button) header.findViewById(R.id.btn_edit);
		btn_share = (Button) header.findViewById(R.id.btn_share);
		rel_apply = (RelativeLayout) header.findViewById(R.id.rel_apply);

		btn_edit.setOnClickListener(this);
		btn_share.setOnClickListener(this);

		rel_apply.setOnClickListener(this);
		// The header is added as a non-selectable list row before any adapter is set; on older
		// Android versions addHeaderView after setAdapter throws.
		listView.addHeaderView(header, null, false);
		

		add_tags.setOnClickListener(this);

	}

	/**
	 * Builds one pager page for a URL, loads the image into it asynchronously and lazily creates
	 * the single picture dialog that every page shares.
	 */
	private View setView(final String url) {
		View view = inflater.inflate(R.layout.rec_top_img, null);
		RoundAngleImageView img = (RoundAngleImageView) view
				.findViewById(R.id.rec_img);
		UtilLog.e(TAG, "-------------img----------" + url);
		imageLoader.displayImage(url, img, options);

		if (pDialog == null) {
			pDialog = new PicShowDialog(activity, R.style.PicDialog);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loop keeps the last matching index. For urls [a, b, a], tapping either page
				// showing a opens the dialog at position 2.
				int pos = 0;
				for (int i = 0; i < urls.size(); i++) {
					if (urls.get(i).equals(url)) {
						pos = i;
					}
				}

				pDialog.setUrls(urls);
				pDialog.setPos(pos);
				pDialog.show();
				pDialog.setFullScreen();

			}
		});

		return view;
	}

	/**
	 * Redraws the header and interest list from profile, which must be non-null. Both callers,
	 * pHandler, check this first.
	 */
	private void initData() {

		// Uses the profile pictures when there are any, otherwise the avatar alone. With three
		// pictures this gives three pages and three dots, with the first dot checked. With none it
		// gives one avatar page and hides the dots.
		urls = new ArrayList<String>();
		if (profile.getPictures().size() > 0) {
			for (int i = 0; i < profile.getPictures().size(); i++) {
				urls.add(profile.getPictures().get(i).getUrl());
			}
		} else {
			urls.add(profile.getAvatar_url());
		}

		views = new ArrayList<View>();
		for (int i = 0; i < urls.size(); i++) {
			views.add(setView(urls.get(i)));
		}
		
		imgAdapter = new ImageViewPagerAdapter(
				activity.getApplicationContext(), views);
		mViewpager.setAdapter(imgAdapter);

		// Clears the previous dots so that repeated calls do not add more of them.
		radioGroup.removeAllViewsInLayout();
		int n = urls.size();
		if (n > 1) {
			radioGroup.setVisibility(View.VISIBLE);
			for (int i = 0; i < n; i++) {
				radioBtn = new RadioButton(activity.getApplicationContext());
				radioBtn.setButtonDrawable(R.drawable.img_page_indicator);
				radioBtn.setPadding(10, 0, 0, 0);
				radioGroup.addView(radioBtn, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Checks the first dot to match page 0, which the new adapter shows first.
			radioGroup.check(radioGroup.getChildAt(0).getId());
		} else {
			radioGroup.setVisibility(View.GONE);
		}

		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page position maps directly to a child index, because exactly one button was
				// added per URL.
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Counts are set only when non-empty, so otherwise the text already in the views stays.
		String likeCount = profile.getApplycnt();
		if (likeCount != null && !"".equals(likeCount)) {
			tv_like_count.setText(likeCount);
		}
		String lookCount = profile.getViews();
		if (lookCount != null && !"".equals(lookCount)) {
			tv_look_count.setText(lookCount);
		}

		String applyCount = profile.getApplycnt_noread();
		if (applyCount != null && !"".equals(applyCount)) {
			// The unread count must be an integer string; a positive value shows the badge with
			// that number, and zero or less hides it.
			if (Integer.parseInt(applyCount) > 0) {
				remind.setVisibility(View.VISIBLE);
				remind.setText(applyCount);
			} else {
				remind.setVisibility(View.GONE);
			}
		} else {
			remind.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(profile.getIntro())) {
			tv_intro.setText(profile.getIntro());
		}
		
		// Sums the tags across all groups; groups holding 2 and 3 tags give 5, which is formatted
		// into the p_tags string.
		int num = 0;
		for (int i = 0; i < interests.size(); i++){
			num += interests.get(i).getData().size();
		}
		String txt_tags = activity.getApplicationContext().getResources()
				.getString(R.string.p_tags);
		String show_txt = String.format(txt_tags, num);
		tv_liketags.setText(show_txt);
		
		// The first call creates the adapter; later calls hand it the new list.
		if (adapter == null){
			adapter = new ProfileInterestsAdapter(activity.getApplicationContext(), interests);
		} else {
			adapter.setInterests(interests);
		}
		
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top so the redrawn header is in view.
		listView.setSelectionFromTop(0, 0);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_back:
			activity.finish();
			break;
		case R.id.btn_share:
			// Nothing to share or edit while no profile is held (its request failed).
			if (profile == null) break;
			UtilLog.e(TAG, "click btn_share dialog show");
			// Captures the whole window as a bitmap through the root view's drawing cache.
			View view = v.getRootView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			// Saves under external storage when it is mounted, otherwise under the app's files
			// directory. The path goes into ProfileActivity.TEST_IMAGE, not this class's
			// TEST_IMAGE.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				ProfileActivity.TEST_IMAGE = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/.FlashAPPSICON" + FILE_NAME;
			} else {
				ProfileActivity.TEST_IMAGE = activity
						.getApplicationContext().getFilesDir()
						.getAbsolutePath()
						+ "/.FlashAPPSICON" + FILE_NAME;
			}
			// Write errors are only printed; the share dialog still opens.
			if (bitmap != null) {
				try {
					File file = new File(ProfileActivity.TEST_IMAGE);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();// 创建文件夹
					}
					FileOutputStream out = new FileOutputStream(
							ProfileActivity.TEST_IMAGE);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Frees the cached bitmap and turns caching back off after the copy has been written.
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(false);
			// A new dialog is built on each click and given the current profile and token.
			shareBottomDialog = new ShareBottomDialog(activity,
					R.style.BottomDialog);
			shareBottomDialog.setProfileInfo(profile);
			shareBottomDialog.setInfo(info);
			shareBottomDialog.show();
			break;
		case R.id.btn_edit:
			intent = new Intent(activity, EditArchivesActivity.class);
			// Takes the app-wide profile first, so any change stored there by another screen is
			// used; with none, the edit screen is not opened.
			profile = AppApplication.profile;
			if (profile == null) break;
			UtilLog.e(TAG, "edit profile.getAge = " + profile.getAge());
			// Launched with RELOAD, so returning with RESULT_OK refetches the profile.
			startActivityForResult(intent, RELOAD);
			break;
		case R.id.rel_apply:
			Intent applyIntent = new Intent(activity, FriendApplyActivity.class);
			startActivity(applyIntent);
			break;
		case R.id.add_tags:
			Intent intent2 = new Intent(activity, AddTagActivity.class);
			// The add-tag screen is opened with both "addtag" and "search" set to "1".
			intent2.putExtra("addtag", "1");
			intent2.putExtra("search", "1");
			startActivityForResult(intent2, SHOW_ADD_TAG);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes sure share_pic.jpg exists by writing the splash drawable to it once as a JPEG; an
	 * existing file is left unchanged. Any Throwable leaves TEST_IMAGE null.
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/share_pic.jpg";
			} else {
				TEST_IMAGE = activity.getApplication().getFilesDir()
						.getAbsolutePath()
						+ "/share_pic.jpg";
			}
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				// The empty file is created first, then filled through the stream.
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.splash);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}

		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to RELOAD triggers a refetch; cancelled replies and other request
		// codes fall through to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RELOAD:
				getProfile();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests the signed-in user's own profile, passing the user id as both target and requester
	 * along with the token; the reply goes to pHandler.
	 */
	private void getProfile() {
		String url = CommonConstant.userProfile + "?target_user_id="
				+ info.getUserId() + "&token=" + info.getToken() + "&user_id="
				+ info.getUserId() + "&platform=2&v=3.2";
		UtilLog.e(TAG, "url = " + CommonConstant.userProfile);
		// As the handlers below read it, what 0 carries an error message and what 1 carries the
		// response body.
		GetData pro = new GetData(url, pHandler);
		pro.getDataInfo();
	}

	Handler pHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				UtilLog.e(TAG, "onActivityResult getProfile");
				String data = msg.obj.toString();
				Gson gson = new Gson();
				// The parsed reply replaces the profile here and app-wide, together with its
				// interest list.
				ProfileInfo temp = gson.fromJson(data, ProfileInfo.class);
				AppApplication.profile = temp;
				profile = temp;
				interests = profile.getInterests();
			}

			// initData() runs for every message, including what == 0, so after a failed request
			// the page is redrawn from the profile already held, if one is held.
			if (profile != null) {
				initData();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Asks only for the unread apply count; cHandler uses it to update the badge and nothing else.
	 */
	private void getApplyCnt() {
		String url = CommonConstant.applycnt + "?token=" + info.getToken()
				+ "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
		UtilLog.e(TAG, "url = " + CommonConstant.applycnt);
		GetData pro = new GetData(url, cHandler);
		pro.getDataInfo();
	}

	Handler cHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				UtilLog.e(TAG, "getApplyCnt success ");
				String data = msg.obj.toString();
				UtilLog.e(TAG, "message = " + data);
				JSONObject obj;
				try {
					obj = new JSONObject(data);
					// Reads "applycnt" as a string and shows the badge only for a positive count;
					// JSON errors are logged and leave the badge as it was.
					String s = (String) obj.get("applycnt");
					UtilLog.e(TAG, "no read apply cnt  = " + s);
					int cnt = Integer.parseInt(s);
					if (cnt > 0) {
						UtilLog.e(TAG, "applyCnt > 0");
						remind.setVisibility(View.VISIBLE);
						remind.setText(s);
					} else {
						UtilLog.e(TAG, "applyCnt <= 0");
						remind.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UtilLog.e(TAG, e.getMessage());
				}

			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onPause() {
		((AppApplication) activity.getApplication()).isShow = false;
		MobclickAgent.onPause(activity);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		UtilLog.e(TAG, "onResume");
		((AppApplication) activity.getApplication()).isShow = true;
		MobclickAgent.onResume(activity);// 友盟统计
		// The badge is refreshed on every resume, separately from the profile load.
		getApplyCnt();

		List<HashMap<String, String>> list = ((AppApplication) activity
				.getApplication()).addSugs;
		// A non-empty addSugs list triggers a profile refetch whose reply updates only the tags,
		// not the header pager or counts.
		if (list != null && list.size() > 0) {
			UtilLog.e(TAG, "onResume getProfile");
			String url = CommonConstant.userProfile + "?target_user_id="
					+ info.getUserId() + "&token=" + info.getToken()
					+ "&user_id=" + info.getUserId() + "&platform=2&v=3.2";
			GetData pro = new GetData(url, lHandler);

			pro.getDataInfo();
		}
	}

	Handler lHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String data = msg.obj.toString();
				Gson gson = new Gson();
				// Replaces the profile here and app-wide.
				profile = gson.fromJson(data, ProfileInfo.class);
				AppApplication.profile = profile;
				
				// Empties the old list before the field points to the new one.
				if (interests != null){
					interests.clear();
				}
				interests = profile.getInterests();
				int num = 0;
				for (int i = 0; i < interests.size(); i++){
					num += interests.get(i).getData().size();
				}
				
				// The label is built here from a fixed string rather than from the p_tags resource
				// that initData uses.
				tv_liketags.setText("兴趣标签  (共" + num + "个)");
				
				// A new adapter is attached only when none exists; otherwise the existing one is
				// given the new list and notified.
				if (adapter == null) {
					adapter = new ProfileInterestsAdapter(activity
							.getApplicationContext(), interests);
					listView.setAdapter(adapter);
				} else {
					adapter.setInterests(interests);
					adapter.notifyDataSetChanged();
					
				}

				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		UtilLog.e(TAG, "onDestroy");
		removeAllHandler();
		super.onDestroy();
	}

	/**
	 * Drops all pending messages and callbacks on the three handlers so that replies arriving
	 * after onDestroy do not touch the views.
	 */
	private void removeAllHandler() {
		if (lHandler != null)
			lHandler.removeCallbacksAndMessages(null);
		if (pHandler != null)
			pHandler.removeCallbacksAndMessages(null);
		if (cHandler != null)
			cHandler.removeCallbacksAndMessages(null);
	}

	@SuppressWarnings("unused")
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.app-share.example/";

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "心跳社交，给你想要的！" + profile.getName()
				+ "的资料,下载地址：\"+\"http://app-share.example/";
		msg.description = "心跳社交，给你想要的！\"+profile.getName()+\"的资料,下载地址：\"+\"http://app-share.example/";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

}
