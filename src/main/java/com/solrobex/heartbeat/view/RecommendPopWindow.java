/*
 * Shows a full-width popup that lets the user pick a label source (hot, mine or search history) or
 * open the add-tag screen, and reports the outcome through FireCallBack. The constructor calls
 * init to inflate the layout, load the avatar and wire the click targets, then plays the enter
 * animation and sizes the window. Every dismissal runs the dismiss listener, which calls goBack
 * with recover. recover starts true and onClick sets it to false just before dismissing, so
 * goBack(false) follows a click and goBack(true) follows a touch outside the panel.
 */
package com.solrobex.heartbeat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.AddTagActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

public class RecommendPopWindow extends PopupWindow implements
		View.OnClickListener {
	private final static String TAG = RecommendPopWindow.class.getSimpleName();
	private static final int SHOW_ADD_TAG = 3;
	private View recommend_parent_view;
	private View parent_view;
	private RelativeLayout rel_recommend_hot;
	private RelativeLayout rel_recommend_mine;
	private RelativeLayout rel_recommend_search;
	private RoundAngleImageView img_avatar;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ProfileInfo profileInfo;
	private String mUrl;
	private Context mContext;
	/**
	 * True until onClick runs; the dismiss listener passes it to goBack to say whether the popup
	 * closed without a choice.
	 */
	private Boolean recover = true;
	private TextView tv_add_label;

	/**
	 * Receives the chosen label source and the dismissal result; a null callback would make
	 * onDismiss and onClick throw.
	 */
	private FireCallBack mFireCallBack;

	public RecommendPopWindow(FireCallBack fireCallBack, Context context) {
		this.mFireCallBack = fireCallBack;
		this.mContext = context;
		options = Options.getOptionsSmallcacheInMemory();
		// init must run before the next lines because it assigns parent_view and
		// recommend_parent_view, which the animation and setContentView use.
		init();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.popup_enter);
		recommend_parent_view.startAnimation(animation);
		setContentView(parent_view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(Util.setStyledPopupWindowHeight(mContext, 155));

		setFocusable(false);
		setOutsideTouchable(true);
		// A non-null background lets PopupWindow handle touches outside its bounds, which, with
		// setOutsideTouchable(true), closes it on an outside tap.
		setBackgroundDrawable(new BitmapDrawable());
		update();
		// Runs for every way the popup closes (outside tap, panel tap, item click), so goBack is
		// called exactly once per dismissal.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mFireCallBack.goBack(recover);
			}
		});
		// 点击内容区域以外时关闭弹窗
		this.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RecommendPopWindow.this.setFocusable(false);
				// Coordinates are relative to the content view, and the test compares them against
				// the inner panel's size, treating the panel as starting at the content view's
				// top-left; with a 720x300 panel, a press at y=350 falls outside and dismisses.
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& (x < 0 || x >= recommend_parent_view.getWidth()
								|| y < 0 || y >= recommend_parent_view
								.getHeight())) {
					dismiss();
				}
				// Returning true consumes every touch that reaches the content view itself,
				// whether or not it dismissed.
				return true;
			}
		});

	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parent_view = inflater.inflate(R.layout.pop_recommend, null, true);
		recommend_parent_view = parent_view
				.findViewById(R.id.recommend_parent_view);
		rel_recommend_hot = (RelativeLayout) parent_view
				.findViewById(R.id.rel_recommend_hot);
		rel_recommend_mine = (RelativeLayout) parent_view
				.findViewById(R.id.rel_recommend_mine);
		rel_recommend_search = (RelativeLayout) parent_view
				.findViewById(R.id.rel_recommend_search);
		tv_add_label = (TextView) parent_view
				.findViewById(R.id.tv_add_label);
		img_avatar = (RoundAngleImageView) parent_view
				.findViewById(R.id.img_avatar);

		// mContext must be an Activity, or this cast throws ClassCastException.
		final AppApplication application = (AppApplication) ((Activity) mContext)
				.getApplication();
		// The profile comes from the static AppApplication.profile; when it is null, mUrl stays
		// null and the avatar is requested with a null address.
		profileInfo = AppApplication.profile;
		if (profileInfo != null) {
			mUrl = profileInfo.getAvatar_url();
		}

		UtilLog.e(TAG, "muRL = " + mUrl);
		// 加载头像
		imageLoader.displayImage(mUrl,
				img_avatar, options);
		rel_recommend_hot.setOnClickListener(this);
		rel_recommend_mine.setOnClickListener(this);
		rel_recommend_search.setOnClickListener(this);
		tv_add_label.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The three list rows each pass a fixed source key to updateLabels; the add-label text
		// starts AddTagActivity with extra "addtag" = "1" and does not call the callback.
		switch (v.getId()) {
		case R.id.rel_recommend_hot:
			mFireCallBack.updateLabels("hot_label");
			break;
		case R.id.rel_recommend_mine:
			mFireCallBack.updateLabels("mine_label");
			break;
		case R.id.tv_add_label:
			Intent intent = new Intent(mContext,AddTagActivity.class);
			intent.putExtra("addtag", "1");
			mContext.startActivity(intent);
			break;
		case R.id.rel_recommend_search:
			mFireCallBack.updateLabels("search_history");
			break;

		default:
			break;
		}
		// Set before dismiss so that the dismiss listener, which runs inside dismiss, already sees
		// false and reports goBack(false).
		recover = false;
		dismiss();
	}

	/**
	 * 用于返回数据 更新字段
	 */
	public interface FireCallBack {
		/**
		 * Receives the source key: "hot_label", "mine_label" or "search_history".
		 */
		public void updateLabels(String source);

		/**
		 * flag is true when the popup closed without an item being clicked and false after a
		 * click.
		 */
		public void goBack(Boolean flag);
	}

}
