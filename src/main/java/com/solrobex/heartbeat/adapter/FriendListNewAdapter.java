/*
 * Lists matched friends with avatar and name, a line built from the match time, the last login
 * time, and the distance from the current user when both positions are known. The current
 * longitude and latitude are copied from the application object once in the constructor. A later
 * location update is therefore not reflected until a new adapter is made. remove() deletes a row
 * from the list passed in and redraws.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.FriendNewInfo;
import com.solrobex.heartbeat.utils.DistanceUtil;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.TimeRender;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.List;

public class FriendListNewAdapter extends BaseAdapter {

	public FriendListNewAdapter(Context context, List<FriendNewInfo> friends) {
		mContext = context;
		this.friends = friends;
		inflater = LayoutInflater.from(context);
		lon = ((AppApplication) mContext.getApplicationContext()).lon;
		lat = ((AppApplication) mContext.getApplicationContext()).lat;
		options = Options.getOptionsSmallcacheInMemory();
	}

	/**
	 * Changes the caller's list, not a copy; position must lie within it.
	 */
	public void remove(int position) {
		friends.remove(position);
		notifyDataSetChanged();
	}

	private static final String TAG = FriendListNewAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	private List<FriendNewInfo> friends;
	private ViewHolder mHolder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Context mContext;
	// 当前的经纬度
	private Double lon;
	/**
	 * A null value means the user's own position is unknown, and every row then hides the
	 * distance.
	 */
	private Double lat;

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FriendNewInfo friend = friends.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fg_friend_list_item, null);
			mHolder.friend_avatar = (RoundAngleImageView) convertView.findViewById(R.id.friend_new_icon);
			mHolder.friend_name = (TextView) convertView.findViewById(R.id.friend_new_name);
			mHolder.friend_state = (TextView) convertView.findViewById(R.id.friend_state);
			mHolder.friend_online_time = (TextView) convertView.findViewById(R.id.friend_online_time);
			mHolder.friend_distance = (TextView) convertView.findViewById(R.id.friend_new_distance);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(friend.getAvatar_url(), mHolder.friend_avatar, options);

		mHolder.friend_name.setText(friend.getName());
		// match_time must hold a long in decimal, or parseLong throws NumberFormatException.
		String data = TimeRender.convert2(Long.parseLong(friend.getMatch_time()));
		mHolder.friend_online_time.setText(data);
		mHolder.friend_state.setText("相识于 " + data);
		mHolder.friend_online_time.setText(friend.getLastlogin());

		UtilLog.e(TAG, "lon = " + lon + "lat = " + lat + "friend.getLatitude() = " + friend.getLatitude()
				+ " friend.getLongitude() = " + friend.getLongitude());
		// Both friend coordinates have to be non-empty here, and must also parse as doubles for
		// Double.valueOf below.
		if (!TextUtils.isEmpty(friend.getLatitude()) && !TextUtils.isEmpty(friend.getLongitude())) {
			if (lon != null && lat != null) {
				Double matchLon = Double.valueOf(friend.getLongitude());
				Double matchLat = Double.valueOf(friend.getLatitude());
				// Arguments go longitude before latitude, the friend's position first and then the
				// user's.
				Double dis = DistanceUtil.getDistance(matchLon, matchLat, lon, lat);
				// No rounding is done: the double is printed in full, then "km" is appended.
				String distance = Double.toString(dis);
				// Set to VISIBLE explicitly because a recycled row may have been hidden by an
				// earlier bind.
				mHolder.friend_distance.setVisibility(View.VISIBLE);
				mHolder.friend_distance.setText(distance + "km");
			} else {
				// INVISIBLE rather than GONE keeps the view's space in the row layout.
				mHolder.friend_distance.setVisibility(View.INVISIBLE);
			}

		} else {
			mHolder.friend_distance.setVisibility(View.INVISIBLE);
			// The text is set while the view stays invisible, so it does not show in this state.
			mHolder.friend_distance.setText("定位失败");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView friend_name;
		TextView friend_online_time;
		TextView friend_state;
		TextView friend_distance;
		Button friend_follow;
		RoundAngleImageView friend_avatar;
	}

}
