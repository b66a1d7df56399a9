/*
 * Horizontal top tab bar with four tabs (recommend, friend, mine, setting). The constructor only
 * inflates panel_topper into this layout. The owning MainActivity must call initiateFooterPanel
 * before any click or setChoice, because that method looks up the child views, stores the activity
 * and registers the click listeners. A tab click goes through setChoice: all tabs are reset to
 * gray, the chosen one is highlighted, an analytics event is logged and its index is reported to
 * onTopperPanelClicked.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrobex.heartbeat.MainActivity;
import com.solrobex.heartbeat.R;

public class TopperNavigationPanel extends LinearLayout implements android.view.View.OnClickListener {
	private RelativeLayout recommend_layout;
	private RelativeLayout friend_layout;
	private RelativeLayout mine_layout;
	private RelativeLayout setting_layout;
	private ImageView recommend_img;
	private ImageView friend_img;
	private ImageView mine_img;
	private ImageView setting_img;
	private TextView recommend_tv;
	private TextView friend_tv;
	private TextView mine_tv;
	private TextView setting_tv;
	/**
	 * ARGB colour for unselected tab text.
	 */
	private int Gray =  0xFF999999;
	/**
	 * ARGB colour for the selected tab's text.
	 */
	private int Red= 0xFFE30000;
	private MainActivity mActivity;
	private Context mContext;
	
	public TopperNavigationPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		inflateTopperPanelLayout(context);
	}

	private void inflateTopperPanelLayout(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the tab views directly to the panel, so
		// findViewById on the panel finds them.
		layoutInflater.inflate(R.layout.panel_topper, this);
	}

	public void initiateFooterPanel(MainActivity activity) {
		mActivity = activity;
		recommend_layout = (RelativeLayout) findViewById(R.id.top_recommend_layout);
		friend_layout = (RelativeLayout) findViewById(R.id.top_friend_layout);
		mine_layout = (RelativeLayout) findViewById(R.id.top_mine_layout);
		setting_layout = (RelativeLayout) findViewById(R.id.top_setting_layout);

		recommend_img = (ImageView) findViewById(R.id.top_recommend_img);
		friend_img = (ImageView) findViewById(R.id.top_friend_img);
		mine_img = (ImageView) findViewById(R.id.top_mine_img);
		setting_img = (ImageView) findViewById(R.id.top_setting_img);

		recommend_tv = (TextView) findViewById(R.id.top_recommend_tv);
		friend_tv = (TextView) findViewById(R.id.top_friend_tv);
		mine_tv = (TextView) findViewById(R.id.top_mine_tv);
		setting_tv = (TextView) findViewById(R.id.top_setting_tv);

		// initChoice clears all four tabs and initState then highlights recommend; the activity is
		// not notified of this starting selection.
		initChoice();
		initState();
		addButtonListeners();
	}

	public void addButtonListeners() {
		recommend_layout.setOnClickListener(this);
		friend_layout.setOnClickListener(this);
		mine_layout.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		setChoice(view.getId());
	}

	public void setChoice(int viewId) {
		// An id matching no tab leaves indicate at -1 and all tabs gray, and the activity is still
		// called with -1.
		int indicate = -1;
		// Resetting all tabs first leaves exactly one highlighted after a valid id; for example, a
		// friend click grays recommend and highlights friend with index 1.
		initChoice();
		switch (viewId) {
		case R.id.top_recommend_layout:
			MobclickAgent.onEvent(mContext, "recommendPage");
			indicate = 0; 	
			recommend_img.setImageResource(R.drawable.recommend_nav_selected);
			recommend_tv.setTextColor(Red);
			break;
		case R.id.top_friend_layout:
			MobclickAgent.onEvent(mContext, "friendsPage");
			indicate = 1; 
			friend_img.setImageResource(R.drawable.friend_nav_selected);
			friend_tv.setTextColor(Red);
			break;
		case R.id.top_mine_layout:
			MobclickAgent.onEvent(mContext, "minePage");
			indicate = 2; 		
			mine_img.setImageResource(R.drawable.mine_nav_selected);
			mine_tv.setTextColor(Red);
			break;

		case R.id.top_setting_layout:
			MobclickAgent.onEvent(mContext, "settingPage");
			indicate = 3; 
			setting_img.setImageResource(R.drawable.setting_nav_selected);
			setting_tv.setTextColor(Red);
			break;
		}
		// Called for every setChoice, including programmatic ones, so each call both reports the
		// index and logs an event.
		mActivity.onTopperPanelClicked(indicate);
	}

	/**
	 * Public so callers can clear the highlight from all four tabs; it does not notify the
	 * activity.
	 */
	public void initChoice() {
		recommend_img.setImageResource(R.drawable.recommend_nav);
		recommend_tv.setTextColor(Gray);
		friend_img.setImageResource(R.drawable.friend_nav);
		friend_tv.setTextColor(Gray);
		mine_img.setImageResource(R.drawable.mine_nav);
		mine_tv.setTextColor(Gray);
		setting_img.setImageResource(R.drawable.setting_nav);
		setting_tv.setTextColor(Gray);
	}

	/**
	 * Marks only the recommend tab as selected, matching index 0, without calling the activity or
	 * logging an event.
	 */
	private void initState() {
		
		recommend_img.setImageResource(R.drawable.recommend_nav_selected);
		recommend_tv.setTextColor(Red);
	}
}
