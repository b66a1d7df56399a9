/*
 * Builds the detail view for one recommended person: a ListView whose non-selectable header holds
 * a photo pager with page indicators, a name, age and gender line, and a time, location and
 * distance line. createView inflates the layout, stores its arguments, then runs initViews before
 * initData, which needs the header views found there. Tapping a photo opens one shared
 * PicShowDialog at that photo's index, sized to the full display.
 */
package com.solrobex.heartbeat.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.adapter.ImageViewPagerAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.RecommandNewInfo;
import com.solrobex.heartbeat.utils.DistanceUtil;
import com.solrobex.heartbeat.utils.Options;

import java.util.ArrayList;
import java.util.List;

public class RecommedView {

	private LayoutInflater layoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private View recommedView;
	private DisplayImageOptions options;
	private ListView listView;
	private MyViewPager mViewpager;
	private RadioGroup radioGroup;
	private RadioButton radioBtn;
	private TextView recDes;
	private TextView recDis;
	private Activity context;
	private ImageViewPagerAdapter imgAdapter;
	private RecommandNewInfo currentInfo;
	private ArrayList<String> urls;
	private ArrayList<RecommandNewInfo> news;
	private List<View> views;
	private PicShowDialog pDialog;
	private int index = 0;

	/**
	 * Kept across createView calls and overwritten only when a distance can be computed. Otherwise
	 * an earlier value stays shown.
	 */
	private String distance;

	private Double lon;
	private Double lat;

	private View header;

	public View createView(Activity context, RecommandNewInfo currentInfo,
			ArrayList<String> urls, ArrayList<RecommandNewInfo> news, int index) {
		layoutInflater = LayoutInflater.from(context);
		recommedView = layoutInflater.inflate(R.layout.recommend_l_list, null);
		this.context = context;
		this.currentInfo = currentInfo;
		this.urls = urls;
		this.news = news;
		this.index = index;
		options = Options.getOptions();
		initViews();
		initData();
		return recommedView;
	}

	public void initViews() {
		views = new ArrayList<View>();
        listView = (ListView) recommedView.findViewById(R.id.rec_list);
        header = layoutInflater.inflate(R.layout.recommand_top, null);
		listView.addHeaderView(header,null,false);
		
		mViewpager = (MyViewPager) header.findViewById(R.id.myViewPager);
		// Publishes this pager through a static field of MyViewPager, so a later createView
		// replaces it there.
		MyViewPager.mPager = mViewpager;
		radioGroup = (RadioGroup) header.findViewById(R.id.radioGroup_pager);
		recDes = (TextView) header.findViewById(R.id.rec_des);
		recDis = (TextView) header.findViewById(R.id.rec_distance);
	}

	public void initData() {
		views = new ArrayList<View>();

		if (urls != null) {
			for (int i = 0; i < urls.size(); i++) {
				views.add(setView(urls.get(i)));
			}
		}

		imgAdapter = new ImageViewPagerAdapter(
				context.getApplicationContext(), views);
		mViewpager.setAdapter(imgAdapter);
		radioGroup.removeAllViewsInLayout();
		if (urls != null) {

			int size = urls.size();

			// Indicators appear only for two or more photos, and a single photo hides the group.
			// With urls null, the group is emptied but its visibility is left as it was.
			if (size > 1) {
				radioGroup.setVisibility(View.VISIBLE);
				for (int i = 0; i < (size); i++) {
					radioBtn = new RadioButton(
							context.getApplicationContext());
					radioBtn.setButtonDrawable(R.drawable.img_page_indicator);
					radioBtn.setPadding(10, 0, 0, 0);
					radioGroup.addView(radioBtn,
							RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);
				}

				// Checks by generated child id. The listener below does the same when the page
				// changes.
				radioGroup.check(radioGroup.getChildAt(0).getId());
			} else {
				radioGroup.setVisibility(View.GONE);
			}

		}

		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		String sex = null;
		// Gender "0" maps to 女 and "1" to 男. Any other value leaves sex null, which the
		// concatenation prints as "null".
		if (currentInfo.getGender().equals("0")) {
			sex = "女";
		} else if (currentInfo.getGender().equals("1")) {
			sex = "男";
		}

		recDes.setText(currentInfo.getName() + "," + currentInfo.getAge() + ","
				+ sex);

		// A distance needs the person's coordinates as non-empty strings and the app's current lon
		// and lat. Double.valueOf throws on non-numeric coordinates. DistanceUtil receives the
		// person's longitude and latitude first, then the app's.
		if (!TextUtils.isEmpty(currentInfo.getLatitude())
				&& !TextUtils.isEmpty(currentInfo.getLongitude())) {
			this.lon = ((AppApplication) context.getApplication()).lon;
			this.lat = ((AppApplication) context.getApplication()).lat;
			if (lon != null && lat != null) {
				Double matchLon = Double.valueOf(currentInfo.getLongitude());
				Double matchLat = Double.valueOf(currentInfo.getLatitude());
				Double dis = DistanceUtil.getDistance(matchLon, matchLat,
						lon, lat);
				distance = Double.toString(dis);
			}
		}
		if (TextUtils.isEmpty(distance)) {

			recDis.setText(currentInfo.getTime_and_location());
		} else {
			// For example, a location text "X" with a distance of 2.5 shows "X | 2.5km".
			recDis.setText((currentInfo.getTime_and_location() + " | "
					+ distance + "km"));
		}
		
		// Scrolls the list back to the header.
		listView.setSelectionFromTop(0, 0);

	}

	private View setView(final String url) {
		View view = layoutInflater.inflate(R.layout.rec_top_img, null);

		RoundAngleImageView img = (RoundAngleImageView) view
				.findViewById(R.id.rec_img);
		// The thumbnail URL gets the "_mid" suffix, while the dialog receives the plain urls.
		imageLoader.displayImage(url + "_mid",
				img, options);
		// One dialog per RecommedView: it is created for the first photo and reused by every
		// photo.
		if (pDialog == null) {
			pDialog = new PicShowDialog(context, R.style.PicDialog);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = 0;
				// Finds the tapped photo's index. With duplicate URLs the last match wins, and 0
				// is the default.
				for (int i = 0; i < urls.size(); i++) {
					if (urls.get(i).equals(url)) {
						pos = i;
					}
				}
				
				pDialog.setUrls(urls);
				pDialog.setPos(pos);
				pDialog.show();
				// Sizing follows show(), so each opening resets the dialog window to the display's
				// width and height.
				setFullScreen();
			}
		});

		return view;
	}

	private void setFullScreen() {
		WindowManager manager = context.getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = pDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		lp.height = display.getHeight();
		pDialog.getWindow().setAttributes(lp);
	}
}
