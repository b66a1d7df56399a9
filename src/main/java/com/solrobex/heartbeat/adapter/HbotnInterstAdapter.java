/*
 * Shows a list of interest entries as rows, each with an image and a name. The constructor keeps
 * the caller's list and reads the small in-memory image options once. getCount and getItem read
 * that list directly, so changes to it appear only after the host view refreshes. getView inflates
 * the row layout only when no recycled view is given, keeps its image and text views in a
 * ViewHolder tag, and then binds the entry at that position.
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
import com.solrobex.heartbeat.bean.RecommandInterestDataInfo;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.List;

/**
 * 描述：显示标签
 */
public class HbotnInterstAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	private LayoutInflater mInflater;
	private Context context;
	private List<RecommandInterestDataInfo> someinterests;
	private DisplayImageOptions options;
	
	public HbotnInterstAdapter(Context context,List<RecommandInterestDataInfo> someinterests) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.someinterests=someinterests;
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
		// The position doubles as the id, so ids follow the row's place in the list rather than
		// the entry.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final RecommandInterestDataInfo someinterestsInfo=someinterests.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.fg_interest_item_new, null);
			holder.img_interest_item = (RoundAngleImageView) convertView.findViewById(R.id.img_interest_item);
			holder.tv_interest_item = (TextView) convertView.findViewById(R.id.tv_interest_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		
			// Both views are set on every call, including recycled rows, so nothing from the row's
			// previous position stays on screen.
			imageLoader.displayImage(someinterestsInfo.getUrl(), holder.img_interest_item, options);
			holder.tv_interest_item.setText(someinterestsInfo.getName());

		
		return convertView;

	}
	
	public class ViewHolder {
		
		public RoundAngleImageView img_interest_item;
		public TextView tv_interest_item;
	}

}
