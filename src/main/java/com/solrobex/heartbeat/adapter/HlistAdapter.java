/*
 * Shows interest entries as rows with an image and a name, and logs each entry as it is bound. The
 * list passed to the constructor is read live by getCount, getItem and getView, and image options
 * are fetched once up front. getView reuses a recycled row and its ViewHolder tag when one is
 * supplied, and otherwise inflates the row layout and stores a new holder on it before binding.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.util.Log;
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

public class HlistAdapter extends BaseAdapter{
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	private LayoutInflater mInflater;
	private Context context;
	private List<RecommandInterestDataInfo> someinterests;
	
	private DisplayImageOptions options;
	
	public HlistAdapter(Context context,List<RecommandInterestDataInfo> someinterests) {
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
		// Ids are plain positions, so an entry's id changes if the list is reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final RecommandInterestDataInfo someinterestsInfo=someinterests.get(position);
		// Runs on every bind, including each time scrolling brings a row back, so the log repeats
		// for the same entry.
		Log.i("tag", "---------------"+someinterestsInfo.getUrl()+"----"+someinterestsInfo.getName());
		ViewHolder holder;
		// Inflating only on a null convertView keeps one layout per visible row; the holder tag
		// saves repeated id lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.fg_interest_item_new, null);
			holder.img_interest_item = (RoundAngleImageView) convertView.findViewById(R.id.img_interest_item);
			holder.tv_interest_item = (TextView) convertView.findViewById(R.id.tv_interest_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		
			// The image and name are rebound unconditionally, which overwrites whatever a recycled
			// row last showed.
			imageLoader.displayImage(someinterestsInfo.getUrl(), holder.img_interest_item, options);
			holder.tv_interest_item.setText(someinterestsInfo.getName());

		
		return convertView;

	}
	
	public class ViewHolder {
		
		public RoundAngleImageView img_interest_item;
		public TextView tv_interest_item;
	}

}
