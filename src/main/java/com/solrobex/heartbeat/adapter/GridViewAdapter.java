/*
 * Fills a grid of interests from a list of parcelables that must be InterestHotInfo objects. Each
 * cell shows the interest's name and either its image from the image loader or, when its
 * interest_id matches one stored by CacheInterestInfoHelper, the checked_on drawable. The stored
 * list is read again on every bind, so a change to it shows once the grid redraws.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.InterestHotInfo;
import com.solrobex.heartbeat.db.CacheInterestInfoHelper;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

	private ArrayList<Parcelable> hots;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private Context context;
	private CacheInterestInfoHelper cacheInterestInfo;
	/**
	 * Last result of the stored-interest query; overwritten in each getView.
	 */
	private ArrayList<Parcelable> addHots;

	public GridViewAdapter(Context context, ArrayList<Parcelable> hots) {
		this.context = context;
		this.hots = hots;
		mInflater = LayoutInflater.from(context);
		options = Options.getOptions();
		cacheInterestInfo = CacheInterestInfoHelper.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return hots == null ? 0 : hots.size();
	}

	@Override
	public Object getItem(int position) {
		return (hots != null && hots.size() != 0) ? hots.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast throws ClassCastException if an element is not an InterestHotInfo.
		InterestHotInfo hot = (InterestHotInfo) hots.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fg_interest_item, null);
			holder.img = (RoundAngleImageView) convertView.findViewById(R.id.img_interest_item);
			holder.text = (TextView) convertView.findViewById(R.id.tv_interest_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(hot.getName());
		// One query per cell bound; for example, a full redraw with 12 visible cells runs 12
		// queries.
		addHots = cacheInterestInfo.selectTable();
		if (addHots.size() > 0) {
			boolean isCheck = false;
			for (int i = 0; i < addHots.size(); i++) {
				// Matching is by equality of the interest_id strings, and the loop stops at the
				// first match.
				if (((InterestHotInfo) addHots.get(i)).getInterest_id().equals(hot.getInterest_id())) {
					isCheck = true;
					break;
				}
			}
			if (isCheck) {
				holder.img.setImageResource(R.drawable.checked_on);
			} else {
				imageLoader.displayImage(hot.getUrl(), holder.img, options);
			}
		} else {
			// With nothing stored no cell can be checked, so the image is loaded directly.
			imageLoader.displayImage(hot.getUrl(), holder.img, options);
		}
		return convertView;
	}

	private ViewHolder holder = null;

	static class ViewHolder {
		private RoundAngleImageView img;
		private TextView text;
	}
}
