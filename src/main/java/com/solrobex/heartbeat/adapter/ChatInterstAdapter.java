/*
 * Shows a row of interest avatars. Each item loads its image URL through the shared ImageLoader
 * and shows a triangular tip marker only when the item's icon mark is 1. The list can be swapped
 * through setList, which also redraws.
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
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.List;

/**
 * chat界面左右换的兴趣头像的adapter
 */
public class ChatInterstAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Held by reference, so changes the caller makes show only after a notifyDataSetChanged.
	 */
	private List<InterestHotInfo> someinterests;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

    public ChatInterstAdapter(Context context, List<InterestHotInfo> someinterests) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
		this.someinterests = someinterests;
		options = Options.getOptionsSmallcacheInMemory();
    }
	@Override
	public int getCount() {
		return someinterests.size();
	}

	@Override
	public Object getItem(int position) {
		return someinterests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Replaces the backing list and redraws straight away; the list must not be null, since
	 * getCount calls size on it.
	 */
	public void setList(List<InterestHotInfo> someinterests){
		this.someinterests = someinterests;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final InterestHotInfo someinterestsInfo=someinterests.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item, null);
			viewHolder.img_interest_item = (RoundAngleImageView) convertView.findViewById(R.id.img_interest_item);
			viewHolder.v_tips = (TextView) convertView.findViewById(R.id.v_tips);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The tip background is set again on every bind.
		viewHolder.v_tips.setBackgroundResource(R.drawable.bg_sanjiao_tips);
		if(someinterestsInfo.getIconMark()==1){
			viewHolder.v_tips.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE, so the tip keeps its space and items with and without a
			// marker line up.
			viewHolder.v_tips.setVisibility(View.INVISIBLE);
		}
		imageLoader.displayImage(someinterestsInfo.getUrl(), viewHolder.img_interest_item, options);
		return convertView;
	}

	static class ViewHolder {
		public RoundAngleImageView img_interest_item;
		public TextView v_tips;
	}

	
}
