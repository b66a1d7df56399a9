/*
 * Shows a full-screen popup where the user picks a location scope (local or global) and a sex
 * filter (female, male or all). Each current choice is marked by a visible check image. init
 * inflates the layout, reads the starting choices from Util preferences and the city from
 * AppApplication, and polls every second while the city is still unknown. Clicks only change cID
 * and sID. Nothing is reported until dismissal, when polling stops and CallBack.getLocalAndSex
 * receives the final pair.
 */
package com.solrobex.heartbeat.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.utils.Util;

/**
 * 首页的城市及性别选择控件
 */
public class LocationPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private Context mContext;
	private View view_parent ;

	private RelativeLayout rel_locale, rel_global, rel_female, rel_male,
			rel_all;
	

	private TextView tv_location, tv_gps;

	private ImageView img_locale, img_global, img_male, img_female, img_all;

	private String city = "";

	private View contentView;

	private Handler mHandler = new Handler();
	
	private SharedPreferences sharedPreferences;

	private int cID;
	private String sID;
	
	private ProfileInfo info;

	/**
	 * The context must be an Activity whose application is an AppApplication, because init casts
	 * it that way. callBack is called on every dismissal.
	 */
	public LocationPopupWindow(Context context,final CallBack callBack) {
		this.mContext = context;
		// init must run first: it creates contentView and view_parent, which the following lines
		// use.
		init();
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_enter);
		view_parent.startAnimation(animation);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// With the popup neither focusable nor outside-touchable and sized to fill the parent,
		// touch dismissal comes only from the listener below.
		this.setFocusable(false);
		this.setOutsideTouchable(false);
		ColorDrawable cd = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(cd);
		this.update();

		// Touch coordinates are relative to the content view and are checked against view_parent's
		// size. For example, with view_parent 720 wide and 400 tall, a press at y=600 dismisses
		// and one at y=300 does not. Returning true consumes every touch that reaches the content
		// view.
		this.getContentView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				LocationPopupWindow.this.setFocusable(false);
				int x = (int) event.getX();
				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if ((x < 0) || (x >= view_parent.getWidth())
							|| (y < 0)
							|| (y >= view_parent.getHeight())) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Removes any pending city poll so run stops reposting once the popup is gone.
				mHandler.removeCallbacks(run);
				// cID and sID hold the last clicked choices, or the preference values if nothing
				// was clicked.
				callBack.getLocalAndSex(cID, sID);
			}
		});

	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_location, null, true);

		tv_location = (TextView) contentView.findViewById(R.id.location);
		tv_gps = (TextView) contentView.findViewById(R.id.gs);
		view_parent = contentView.findViewById(R.id.view_parent);

		img_locale = (ImageView) contentView.findViewById(R.id.img_locale);
		img_global = (ImageView) contentView.findViewById(R.id.img_global);
		img_male = (ImageView) contentView.findViewById(R.id.img_male);
		img_female = (ImageView) contentView.findViewById(R.id.img_female);
		img_all = (ImageView) contentView.findViewById(R.id.img_all);

		rel_locale = (RelativeLayout) contentView.findViewById(R.id.rel_locale);
		rel_global = (RelativeLayout) contentView.findViewById(R.id.rel_global);
		rel_female = (RelativeLayout) contentView.findViewById(R.id.rel_female);
		rel_male = (RelativeLayout) contentView.findViewById(R.id.rel_male);
		rel_all = (RelativeLayout) contentView.findViewById(R.id.rel_all);

		rel_locale.setOnClickListener(this);
		rel_global.setOnClickListener(this);
		rel_female.setOnClickListener(this);
		rel_male.setOnClickListener(this);
		rel_all.setOnClickListener(this);

		info = ((AppApplication) ((Activity) mContext).getApplication()).profile;

		city = ((AppApplication) ((Activity) mContext).getApplication()).locCity;
		// A null or empty city means no location yet. The first poll is scheduled one second later
		// and the status shows a locating message.
		if (city == null || "".equals(city)) {
			mHandler.postDelayed(run, 1 * 1000);
			tv_gps.setText("定位中");
		} else {
			tv_location.setText(city);
			tv_gps.setText("GPS 定位成功");
		}
		// A cID of 1 marks local and any other value shows global. sID "0", "1" and "2" mark
		// female, male and all; any other string leaves no sex marker visible.
		cID = Util.getSIDPreference(mContext);
		sID = Util.getSexPreference(mContext);
		Log.e("test", "sID = " + sID);

		// Hiding every marker first leaves exactly one location marker and at most one sex marker
		// shown.
		clearLocationSelected();
		clearSexSelected();

		// 初始状态本地,或者全部被选中
		if (cID == 1) {
			// 本地
			img_locale.setVisibility(View.VISIBLE);
		} else {
			// 全球
			img_global.setVisibility(View.VISIBLE);
		}

		if (sID.equals("0")) {
			// 女
			img_female.setVisibility(View.VISIBLE);
		} else if (sID.equals("1")) {
			// 男
			img_male.setVisibility(View.VISIBLE);
		} else if (sID.equals("2")) {
			// 全部
			img_all.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reposts itself every 1000 ms while locCity is null or empty, until the popup is dismissed.
	 * Once the city is in, it shows the city and the located status.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			city = ((AppApplication) ((Activity) mContext).getApplication()).locCity;
			if (city == null || "".equals(city)) {
				mHandler.postDelayed(run, 1 * 1000);
			} else {
				tv_location.setText(city);
				tv_gps.setText("GPS 定位成功");
			}
		}
	};
	

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Each group is single-choice: clearing and then showing keeps one marker per group. The
		// codes match those init reads: local 1, global 2; female "0", male "1", all "2".
		switch (id) {
		case R.id.rel_locale:
			clearLocationSelected();
			img_locale.setVisibility(View.VISIBLE);
			cID = 1;
			break;
		case R.id.rel_global:
			clearLocationSelected();
			img_global.setVisibility(View.VISIBLE);
			cID = 2;
			break;
		case R.id.rel_female:
			clearSexSelected();
			img_female.setVisibility(View.VISIBLE);
			sID = "0";
			break;
		case R.id.rel_male:
			clearSexSelected();
			img_male.setVisibility(View.VISIBLE);
			sID = "1";
			break;
		case R.id.rel_all:
			clearSexSelected();
			img_all.setVisibility(View.VISIBLE);
			sID = "2";
			break;

		}
	}

	/**
	 * 清空城市选择状态
	 */
	public void clearLocationSelected() {
		// Hides only the location markers and leaves cID unchanged; onClick sets the new value.
		img_locale.setVisibility(View.GONE);
		img_global.setVisibility(View.GONE);

	}

	/**
	 * 清空性别选择状态
	 */
	public void clearSexSelected() {
		// Hides all three sex markers and leaves sID unchanged.
		img_female.setVisibility(View.GONE);
		img_male.setVisibility(View.GONE);
		img_all.setVisibility(View.GONE);
	}
	
	
	
	
	/**
	 * PopupWindow的消失监听,回调本地和性别选择
	 */
	public interface CallBack{
		/**
		 * After a click, cID is 1 or 2 and sID is "0", "1" or "2". Without a click, both are the
		 * values read from preferences.
		 */
		public void getLocalAndSex(int cID,String sID);
	}

}
