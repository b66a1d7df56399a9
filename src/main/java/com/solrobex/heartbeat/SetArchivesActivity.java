/*
 * Walks a new user through a registration wizard of full-screen step views stacked inside a
 * PageScrollView and moved page by page by animating its scroll offset. On create it shows a
 * progress dialog, builds the step views, and, when online, fetches a temporary user id and token.
 * It then uses them to load a tag list that fills the tag step. Each step view gets this activity
 * through initLayout and reports progress back through getToNextStep, which copies the avatar,
 * nick, sex and age collected in the shared user object onto later steps before scrolling forward
 * one screen. Photos picked or taken from the first step are shrunk by decodeUriAsBitmap and sent
 * on to CropArchivesActivity.
 */
package com.solrobex.heartbeat;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solrobex.heartbeat.bean.TagCloudModel;
import com.solrobex.heartbeat.bean.UserInfo;
import com.solrobex.heartbeat.db.CacheInterestInfoHelper;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.registerui.FirstStep;
import com.solrobex.heartbeat.registerui.LastStep;
import com.solrobex.heartbeat.registerui.SecondStep;
import com.solrobex.heartbeat.registerui.TagStep;
import com.solrobex.heartbeat.registerui.ThirdStep;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.PageScrollView;
import com.solrobex.heartbeat.view.ResizeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetArchivesActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = SetArchivesActivity.class.getSimpleName();

	/**
	 * Step views looked up in initUI; each receives this activity so it can write into user and
	 * call getToNextStep.
	 */
	private FirstStep first_step;
	private SecondStep second_step;
	private ThirdStep third_step;
	private LastStep last_step;
	private TagStep tag_step;
	private PageScrollView scroll_container;
	public ArrayList<TagCloudModel> tagList;

	/**
	 * Filled from the first request's JSON reply and passed into the tag request; they stay null
	 * until that reply arrives.
	 */
	public String tempUserId, tempToken;
	public String sex;
	public String age;

	public DisplayImageOptions options;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	private ResizeLayout layout;
	/**
	 * Shared record the steps fill in; getToNextStep reads nick, sex and age from it, and onResume
	 * stores the avatar path in it.
	 */
	public UserInfo user;

	private int screenHeight;
	private int screenWidth;

	public ProgressDialog mDialog;

	public Bitmap avatarBitmap;
	/**
	 * Current vertical scroll offset of scroll_container in pixels, always a multiple of
	 * screenHeight: getToNextStep adds one screen and prePage subtracts one.
	 */
	private int animationStartValue;
	public CacheRegIdHelper regHelper;
	public CacheTokenHelper tokenHelper;
	public CacheInterestInfoHelper interestHelper;
	
	public Uri imageUri;
	/**
	 * Static, so another screen can set it without a reference to this activity; onResume reloads
	 * the avatar from disk when it is true and then clears it.
	 */
	public static boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cache helpers are created before the layout so the step views can use them during
		// initLayout.
		regHelper = CacheRegIdHelper.getInstance(this);
		tokenHelper = CacheTokenHelper.getInstance(this);
		interestHelper = CacheInterestInfoHelper.getInstance(this);

		setContentView(R.layout.set_archives);

		initUI();

		initData();

	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void initUI() {

		mDialog = new ProgressDialog(SetArchivesActivity.this);
		mDialog.setMessage(getResources()
				.getString(R.string.progress_tips));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);

		// The dialog stays up until tagHandler receives a message with what 0 or 1; if the network
		// check or the first reply fails it is never dismissed here, but it is cancelable.
		mDialog.show();

		// Must run before the layout params below: screenHeight starts at 0, and without this call
		// every step would be given zero height.
		getScreenHeight(SetArchivesActivity.this.getApplicationContext());

		user = new UserInfo();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friend_off)
				.showImageForEmptyUri(R.drawable.friend_off)
				.showImageOnFail(R.drawable.friend_off).cacheInMemory(true)
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.delayBeforeLoading(0).resetViewBeforeLoading(true)
				.build();

		layout = (ResizeLayout) findViewById(R.id.root_layout);
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				UtilLog.e(TAG, "w = " + w + "h = " + h + "oldw = " + oldw + "oldh = " + oldh);

			}

		});

		scroll_container = (PageScrollView) findViewById(R.id.scroll_container);
		tag_step = (TagStep) findViewById(R.id.tag_step);
		tag_step.initLayout(this);
		first_step = (FirstStep) findViewById(R.id.first_step);
		first_step.initLayout(this);
		second_step = (SecondStep) findViewById(R.id.second_step);
		second_step.initLayout(this);
		third_step = (ThirdStep) findViewById(R.id.third_step);
		third_step.initLayout(this);
		last_step = (LastStep) findViewById(R.id.last_step);
		last_step.initLayout(this);
		
		// Every step is exactly one screen tall, so scrolling by screenHeight moves exactly one
		// step.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
		tag_step.setLayoutParams(params1);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
		first_step.setLayoutParams(params2);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
		second_step.setLayoutParams(params3);
		
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
		third_step.setLayoutParams(params4);
		
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
		last_step.setLayoutParams(params5);

		scroll_container.setPageScrollViewTouchCallBack(new PageScrollView.PageScrollViewTouchCallBack() {

			@Override
			public void nextPage() {

			}

			@Override
			public void prePage() {
				Util.hideInputManager(SetArchivesActivity.this);
				// Scrolls back one screen; with screenHeight 1920 and an offset of 3840, this
				// animates from 3840 to 1920 and stores 1920.
				topperPanelAnimation(scroll_container,
						animationStartValue,
						animationStartValue - screenHeight);
				animationStartValue = animationStartValue - screenHeight;
			}

		});

		scroll_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}


	/**
	 * When offline, only the network dialog appears and no request is made.
	 */
	private void initData() {
		UtilLog.e(TAG, "initData");
		if (validateInternet()) {
			getTempUserAndToken();
		} else {
			showNetWorkDialog();
		}

	}

	/**
	 * A message with what 1 has its obj parsed as JSON with user_id and token, which then start
	 * the tag request; any other what, or a JSON error, stops the chain here.
	 */
	Handler tempHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String data = msg.obj.toString();
				JSONObject tmpObject;
				try {
					tmpObject = new JSONObject(data);
					tempUserId = tmpObject.getString("user_id");
					tempToken = tmpObject.getString("token");
					getTagCloud(tempUserId, tempToken);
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

	public void getTempUserAndToken() {

		String url = CommonConstant.getuid + "?platform=2&v=3.2";

		UtilLog.e(TAG, "url = " + url);

		GetData friend = new GetData(url, tempHandler);
		friend.getDataInfo();
	}

	public void getTagCloud(final String tempUserId, final String tempToken) {

		// The token travels in the query string; the log line below prints only the base URL.
		String url = CommonConstant.getinterests + "?user_id=" + tempUserId
				+ "&token=" + tempToken + "&beg=0&num=16&platform=2&v=3.2";

		UtilLog.e(TAG, "url = " + CommonConstant.getinterests);

		GetData friend = new GetData(url, tagHandler);
		friend.getDataInfo();
	}

	/**
	 * Either outcome, what 0 or 1, closes the progress dialog; only what 1 is parsed by Gson into
	 * a TagCloudModel list and handed to the tag step. A parse failure leaves tagList unchanged.
	 */
	Handler tagHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissDialog();
				break;
			case 1:
				dismissDialog();
				String data = msg.obj.toString();

				UtilLog.e(TAG, data.toString());
				try {
					Gson gson = new Gson();

					tagList = gson.fromJson(data,
							new TypeToken<List<TagCloudModel>>() {
							}.getType());
					if (tag_step != null) {
						tag_step.setAdapter(tagList);
					}

				} catch (Exception e) {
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
	 * The switch only copies data gathered so far onto later steps; an unmatched id copies
	 * nothing, yet every call still scrolls forward one screen.
	 */
	public void getToNextStep(int resId) {

		switch (resId) {

		// Leaving the first step copies the avatar and nick onto both the second and third steps;
		// a null avatar or nick leaves the earlier content in place.
		case R.id.ll_first_step:
			if (second_step != null) {
				if (avatarBitmap != null) {
					second_step.step2_img_avatar
							.setImageBitmap(avatarBitmap);
				}

				if (user.getNick() != null) {
					second_step.step2_name.setText(user.getNick());
				}
			}

			if (third_step != null) {
				if (avatarBitmap != null) {
					third_step.step3_img_avatar
							.setImageBitmap(avatarBitmap);
				}

				if (user.getNick() != null) {
					third_step.step3_name.setText(user.getNick());
				}
			}
			break;

		case R.id.btn_first_step:
			if (second_step != null) {
				if (avatarBitmap != null) {
					second_step.step2_img_avatar
							.setImageBitmap(avatarBitmap);
				}

				if (user.getNick() != null) {
					second_step.step2_name.setText(user.getNick());
				}
			}

			if (third_step != null) {
				if (avatarBitmap != null) {
					third_step.step3_img_avatar
							.setImageBitmap(avatarBitmap);
				}

				if (user.getNick() != null) {
					third_step.step3_name.setText(user.getNick());
				}
			}
			break;
		// Sex "1" shows the male icon and "0" the female icon, any other non-null value hides the
		// icon, and null leaves it as it was.
		case R.id.ll_second_step:
			if (third_step != null && user != null) {
				sex = user.getSex();
				
				if (sex != null) {
					if ("1".equals(sex)) {
						third_step.step3_img_sex
								.setBackgroundResource(R.drawable.male_icon);
					} else if ("0".equals(sex)) {
						third_step.step3_img_sex
								.setBackgroundResource(R.drawable.female_icon);
					}else{
						third_step.step3_img_sex
						.setVisibility(View.GONE);
					}
				}

				age = user.getAge();
				if (age != null) {
					third_step.step3_age.setText(age);
				}
			}

			break;
		case R.id.btn_second_step:
			if (third_step != null && user != null) {
				sex = user.getSex();
				if (sex != null) {
					if ("1".equals(sex)) {
						third_step.step3_img_sex
								.setBackgroundResource(R.drawable.male_icon);
					} else if ("0".equals(sex)) {
						third_step.step3_img_sex
								.setBackgroundResource(R.drawable.female_icon);
					}else{
						third_step.step3_img_sex
						.setVisibility(View.GONE);
					}
				}

				age = user.getAge();
				if (age != null) {
					third_step.step3_age.setText(age);
				}
			}

			break;
		default:
			break;
		}

		// Moves the offset first, then animates from the old value to the new one; with
		// screenHeight 1920 and offset 0, it animates 0 to 1920.
		animationStartValue = animationStartValue + screenHeight;
		topperPanelAnimation(scroll_container, animationStartValue
				- screenHeight, animationStartValue);
	}

	/* 顶层的面板动画 */
	public void topperPanelAnimation(final View target, int startValue,
			int endvalue) {
		target.getTranslationY();
		// Animates the scroll position, not the translation: each frame calls scrollTo with the
		// integer value over 300 ms, speeding up toward the end.
		ValueAnimator animator = ValueAnimator.ofInt(startValue, endvalue);
		animator.setTarget(target);
		animator.setDuration(300);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				int result = (Integer) (animation.getAnimatedValue());
				target.scrollTo(0, result);
			}
		});
		animator.start();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either branch re-encodes the reduced bitmap as full-quality JPEG bytes and opens the
		// crop screen with request code 2; a cancelled result, a missing URI or a failed decode
		// opens nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FirstStep.REQUEST_TAKE_PHOTO:
				// For a taken photo the URI comes from the imageUri field, set before the camera
				// started; for a chosen picture it comes from the returned intent.
				if (imageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] datas = baos.toByteArray();
						Intent intent = new Intent(this, CropArchivesActivity.class);
						intent.putExtra("bitmap", datas);
						startActivityForResult(intent, 2);
					}
				}
				break;
			case FirstStep.REQUEST_CHOOSE_PIC:
				if (data != null && data.getData() != null) {
					imageUri = data.getData();
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] datas = baos.toByteArray();
						Intent intent = new Intent(this, CropArchivesActivity.class);
						intent.putExtra("bitmap", datas);
						startActivityForResult(intent, 2);
					}
				}
				break;

			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns a bitmap reduced in pixels and in JPEG size, or null when the URI can't be opened or
	 * read.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// This first pass reads only the bounds, outHeight and outWidth. The stream is
			// consumed, so the second decode below opens the URI again.
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// outHeight and outWidth hold the full image size after the bounds-only pass.
			int height = options.outHeight;
			int width = options.outWidth;
			int reqWidth = 480;
			int reqHeight = 800;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {
				// Example: a 1080x1920 image gives heightRatio round(2.4)=2 and widthRatio
				// round(2.25)=2, so it decodes at 540x960.
				final int heightRatio = Math.round((float) height/ (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Choose the smallest ratio as inSampleSize value, this will guarantee
                // a final image with both dimensions larger than or equal to the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                
			}
			 options.inSampleSize = inSampleSize;
             options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// First encodes at quality 60; if that is over the limit, it re-encodes at 95, 90, 85
			// and so on until it fits, and the final bytes are decoded again so the returned
			// bitmap carries the compression loss.
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				int quality = 100;
				// Integer division: the loop continues while the size is at least 101 KB, 103424
				// bytes; 102400 bytes gives 100 and stops.
				while (baos.toByteArray().length / 1024 > 100) { // 判断如果图片大于100k,继续压缩
					quality -= 5;
					baos.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				}
				ByteArrayInputStream isBm = new ByteArrayInputStream(
						baos.toByteArray());
				bitmap = BitmapFactory.decodeStream(isBm, null, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Stores the display height in screenHeight as well as returning it; the step layout and every
	 * scroll step depend on that field.
	 */
	public int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		return screenHeight;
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
		// first_step was set in onCreate, which runs before any onResume, so it is already
		// non-null here.
		if (isRefresh) {
			// Loads the saved avatar from the CommonConstant.myhead path; if reading fails the
			// bitmap is null and the photo view is cleared.
			avatarBitmap = getLoacalBitmap(CommonConstant.myhead);
			first_step.img_photo.setImageBitmap(avatarBitmap);
			user.setImg(CommonConstant.myhead);
			isRefresh = false;
		}
		
		first_step.refresh();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only records the cancelled result; the default handling that follows still closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}
	  /** 
	     * 将sd卡中的头像文件名，通过文件输入流，转化成bitmap 
	     * @param url 
	     * @return 
	     */  
	    public static Bitmap getLoacalBitmap(String url) {  
	         // Returns null when the file can't be opened or read.
	         try {  
	              FileInputStream fis = new FileInputStream(url);  
	              Bitmap bitmap = BitmapFactory.decodeStream(fis);
	              fis.close();
	              return bitmap;
	         } catch (IOException e) {  
	              e.printStackTrace();  
	              return null;  
	         }  
	    }  



}
