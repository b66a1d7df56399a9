/*
 * Shows a list of image URLs as swipeable pages with one radio-button indicator per page. Callers
 * set urls and pos before show(). onCreate looks up the pager and the indicator group once. Each
 * onStart rebuilds all pages and indicators from the current urls and selects pos, so a reused
 * dialog reflects the latest values.
 */
package com.solrobex.heartbeat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.adapter.ImageViewPagerAdapter;
import com.solrobex.heartbeat.utils.Options;

import java.util.ArrayList;
import java.util.List;

public class PicShowDialog extends Dialog {

	private Context mContext;
	private ArrayList<String> urls;
	private int pos;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<View> views;
	private ImageViewPagerAdapter imgAdapter;
	private RadioButton radioBtn;
	private RadioGroup radioGroup;
	private DisplayImageOptions options;
	private ViewPager mViewpager;
	private int width;
	private LayoutInflater inflater;

	public PicShowDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		options = Options.getOptions();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * pos must lie within 0..urls.size()-1 when the dialog starts, because showImage checks the
	 * indicator child at that index.
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}

	/**
	 * Must be non-null before show(), because showImage iterates it.
	 */
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_show);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		width = wm.getDefaultDisplay().getWidth();
		mViewpager = (ViewPager) findViewById(R.id.myViewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_pager);

	}

	private void showImage() {

		views = new ArrayList<View>();

		for (int i = 0; i < urls.size(); i++) {
			views.add(setView(urls.get(i)));
		}
		imgAdapter = new ImageViewPagerAdapter(mContext, views);
		mViewpager.setAdapter(imgAdapter);
		// Clears indicators left from a previous showing before adding one per URL.
		radioGroup.removeAllViewsInLayout();
		int size = urls.size();

		for (int i = 0; i < size; i++) {
			radioBtn = new RadioButton(mContext);
			radioBtn.setButtonDrawable(R.drawable.img_page_indicator);
			radioBtn.setPadding(10, 0, 0, 0);
			radioGroup.addView(radioBtn, RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
		}

		// Indicators are checked by their generated view ids. The page listener keeps the
		// indicator and the page in step after this initial selection.
		radioGroup.check(radioGroup.getChildAt(pos).getId());
		mViewpager.setCurrentItem(pos);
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

	}

	@Override
	protected void onStart() {
		// Runs before super.onStart, after onCreate has already found mViewpager and radioGroup.
		showImage();
		super.onStart();
	}

	/**
	 * Each page is a TouchImageView built on the application context and filled asynchronously by
	 * ImageLoader.
	 */
	private View setView(String url) {

		TouchImageView img = new TouchImageView(mContext.getApplicationContext());


		imageLoader.displayImage(url, img, options);
		return img;
	}

	/**
	 * Requires the dialog's context to be an Activity. Sizes the window to the display's width and
	 * height.
	 */
	public void setFullScreen() {
		WindowManager manager = ((Activity) mContext).getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		lp.height = display.getHeight();
		getWindow().setAttributes(lp);
	}

}
