/*
 * Shows a grid of people, each cell an avatar loaded by the image loader and a name. Tapping an
 * avatar opens OtherProfileActivity for that person's user id. The number of cells is capped by
 * count, which starts at 0, so nothing shows until setCount is called.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.OtherProfileActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.FriendsTagdetailInfo;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;

public class FriendItemGridViewAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private Context context;
	private ArrayList<FriendsTagdetailInfo> tags;
	private int count;

	/**
	 * getCount returns this value, but never more than tags.size(), because getView indexes tags
	 * directly.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Does not redraw; call notifyDataSetChanged() after it. Avatar clicks read tags at tap time,
	 * so they use the new list.
	 */
	public void setTags(ArrayList<FriendsTagdetailInfo> tags) {
		this.tags = tags;
	}

	public FriendItemGridViewAdapter(Context context, ArrayList<FriendsTagdetailInfo> tags) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
		this.tags = tags;
	}

	@Override
	public int getCount() {
		// Example: count 5 with 8 tags gives 5 cells; count 5 with 3 tags gives 3.
		return Math.min(count, tags.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list rather than indexing it; otherwise position must
		// lie within tags.
		return (tags != null && tags.size() != 0) ? tags.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.interest_item, null);
			holder.img = (RoundAngleImageView) convertView.findViewById(R.id.img_interest_item);
			holder.text = (TextView) convertView.findViewById(R.id.tv_interest_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(tags.get(position).getAvatar_url(), holder.img, options);
		holder.text.setText(tags.get(position).getName());
		// The listener is replaced on every bind, so a recycled cell opens the profile for the
		// position it now shows.
		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherProfileActivity.class);
				Bundle bundle = new Bundle();
				// Sent under the key "userId", the key the receiving activity has to read.
				bundle.putString("userId", tags.get(position).getUser_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Scratch holder for the cell being bound; all calls share it, so it only has meaning inside
	 * one getView.
	 */
	private ViewHolder holder = null;

	private class ViewHolder {
		private RoundAngleImageView img;
		private TextView text;
	};
}
