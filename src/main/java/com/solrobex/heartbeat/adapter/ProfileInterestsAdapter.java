/*
 * Shows interest groups, one row per group, with a header giving the group name and item count and
 * a strip of image-and-label cells. getView reuses rows through a ViewHolder tag, clears the strip
 * and rebuilds it on every bind. addChildView appends one cell to the strip held in the shared
 * mHolder field, so it depends on getView assigning mHolder first. getItem returns null and
 * getItemId returns 0 for every position.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.ProfileInterestsInfo;
import com.solrobex.heartbeat.utils.DensityUtil;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.List;

public class ProfileInterestsAdapter extends BaseAdapter {
	
	private Context context;
	private List<ProfileInterestsInfo> interests;
	private LayoutInflater inflater = null;
	/**
	 * This single field holds the holder of the row being bound; addChildView reads it instead of
	 * taking the layout as a parameter.
	 */
	private ViewHolder mHolder;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public ProfileInterestsAdapter(Context context,List<ProfileInterestsInfo> interests) {
		this.context = context;
		this.interests = interests;
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
	}
	
	public void setInterests(List<ProfileInterestsInfo> interests) {
		this.interests = interests;
	}
	
	@Override
	public int getCount() {
		return interests.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot get a group back from the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.personal_item, null);
			mHolder.layout = (LinearLayout) convertView.findViewById(R.id.hots_layout);
			mHolder.type = (TextView) convertView.findViewById(R.id.per_type);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows still hold the previous group's cells, so they are removed before the new
		// cells are added.
		mHolder.layout.removeAllViews();
		final int interestDataLen = interests.get(position).getData().size();
		// A group named Music with three items shows "Music(共3个)".
		mHolder.type.setText(interests.get(position).getName()+"(共"+interestDataLen+"个)");
		// The group's own image comes first with an empty label, so a group with N items shows N +
		// 1 cells.
		addChildView(interests.get(position).getUrl(), "");
		for (int j = 0; j < interestDataLen; j++) {
			addChildView(interests.get(position).getData().get(j).getUrl(),
					interests.get(position).getData().get(j).getName());
		}
		return convertView;
	}

	private void addChildView(String imgPath, String name) {
		LinearLayout vLayout = new LinearLayout(context);
		// Each cell is a 90 dp square that holds a 65 dp image above its label, with dp turned
		// into pixels by DensityUtil.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 90), DensityUtil.dip2px(context, 90));
		vLayout.setOrientation(LinearLayout.VERTICAL);
		vLayout.setGravity(Gravity.CENTER);
		mHolder.layout.addView(vLayout,params);
		RoundAngleImageView img = new RoundAngleImageView(context);
		// A non-empty path gets "_small" appended, so "a.jpg" is requested as "a.jpg_small"; a
		// null or empty path shows default_icon.
		if (!TextUtils.isEmpty(imgPath)) {
			imageLoader.displayImage(imgPath+"_small", img, options);
		} else {
			img.setBackgroundResource(R.drawable.default_icon);
		}
		LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 65), DensityUtil.dip2px(context, 65));
		imgLayout.gravity = Gravity.CENTER_HORIZONTAL;
		vLayout.addView(img,imgLayout);
		TextView text = new TextView(context);
		text.setText(name);
		// setPadding takes raw pixels, so the 10-pixel gap above the label varies with screen
		// density, while setTextSize(14) is in sp.
		text.setPadding(0, 10, 0, 0);
		text.setTextSize(14);
		text.setTextColor(context.getResources().getColor(R.color.login_txt));
		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		vLayout.addView(text,textLayout);
	}
	
	private class ViewHolder {
		LinearLayout layout;
		TextView type;
	}

}
