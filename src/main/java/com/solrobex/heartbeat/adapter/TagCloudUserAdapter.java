/*
 * Shows one user's interests in tag_cloud_item cells, each with the interest's picture (loaded
 * through ImageLoader with the small in-memory options) and its name. The list is held by
 * reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.TagCloudUserInterModel;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;

/**
 * 描述：标签页里一个用户的兴趣（图片和名称）
 */
public class TagCloudUserAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	private ArrayList<TagCloudUserInterModel> interests;
	private DisplayImageOptions options;

	public TagCloudUserAdapter(Context context, ArrayList<TagCloudUserInterModel> interests) {
		this.mInflater = LayoutInflater.from(context);
		this.interests = interests;
		options = Options.getOptionsSmallcacheInMemory();
	}

	@Override
	public int getCount() {
		return interests.size();
	}

	@Override
	public Object getItem(int position) {
		return interests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagCloudUserInterModel interest = interests.get(position);
		if (convertView == null) {
			// Inflated without a parent, so the layout_ attributes on the cell's root are not
			// applied. Cells are reused through convertView.
			convertView = mInflater.inflate(R.layout.tag_cloud_item, null);
		}
		// The image and text are set on every bind, so a reused cell always shows the current
		// interest.
		imageLoader.displayImage(interest.getUrl(),
				(RoundAngleImageView) convertView.findViewById(R.id.img_interest), options);
		((TextView) convertView.findViewById(R.id.text_interest)).setText(interest.getName());
		return convertView;
	}
}
