/*
 * Lists friends in two row forms: a collapsed row with name, category and count, and an expanded
 * row whose grid is filled with tag details fetched from the server. isOpen holds one flag per
 * friend. Tapping a row's icon flips that flag through changeView and redraws, and getItemViewType
 * turns the flag into the layout choice. Each time an expanded row is bound, getTags requests that
 * friend's details. A reply with code "1200" becomes a FriendItemGridViewAdapter capped at the
 * friend's count, set on the row's grid.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.FriendsInfo;
import com.solrobex.heartbeat.bean.FriendsTagdetailInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.http.HeartBeatRestClient;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.MyGridView;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ViewHolder mHolder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One flag per friend, sized once in the constructor from friends.size(); true means expanded.
	 */
	private boolean[] isOpen;
	DisplayImageOptions options;
	private Context context;
	private ArrayList<FriendsInfo> friends;
	/**
	 * Holds the most recently parsed tag list; each successful reply replaces it.
	 */
	private ArrayList<FriendsTagdetailInfo> tags;
	private CacheTokenHelper helper;
	/**
	 * Token and user id, read once from the token cache at construction and reused in every
	 * request URL.
	 */
	private TokenInfo info;

	public interface ItemViewType {
		int OPEN = 0;
		int UN_OPEN = 1;
	}

	/**
	 * Must equal the number of ItemViewType values, since getItemViewType returns 0 or 1 and the
	 * list recycles views per type index.
	 */
	private static final int ITEMCOUNT = 2;

	public FriendListAdapter(Context context, ArrayList<FriendsInfo> friends) {
		this.context = context;
		this.friends = friends;
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
		helper = CacheTokenHelper.getInstance(context);
		info = helper.selectTable();
		if (isOpen == null) {
			isOpen = new boolean[friends.size()];
			for (int i = 0; i < friends.size(); i++) {
				isOpen[i] = false;
			}
		}
	}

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
	public int getItemViewType(int position) {
		// With two view types the list only hands back a convertView inflated for the same type,
		// so the holder fields for that type are present when getView reuses it.
		return isOpen[position] ? ItemViewType.OPEN : ItemViewType.UN_OPEN;
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FriendsInfo friend = friends.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Only the fields of the inflated layout are looked up; the other type's fields stay
			// null in this holder.
			switch (type) {
			case ItemViewType.OPEN:
				convertView = inflater.inflate(R.layout.friend_list_item_open, null);
				mHolder.img_icon = (RoundAngleImageView) convertView.findViewById(R.id.friend_icon);
				mHolder.friend_name_open = (TextView) convertView.findViewById(R.id.friend_name_open);
				mHolder.friend_type_count_open = (TextView) convertView.findViewById(R.id.friend_type_count_open);
				mHolder.gridView = (MyGridView) convertView.findViewById(R.id.friend_open_tag);
				break;
			case ItemViewType.UN_OPEN:
				convertView = inflater.inflate(R.layout.friend_list_item_unopen, null);
				mHolder.img_icon = (RoundAngleImageView) convertView.findViewById(R.id.friend_icon);
				mHolder.friend_type = (TextView) convertView.findViewById(R.id.friend_type);
				mHolder.friend_name_unopen = (TextView) convertView.findViewById(R.id.friend_name_unopen);
				mHolder.friend_type_count_unopen = (TextView) convertView.findViewById(R.id.friend_type_count_unopen);
				break;
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(friend.getUrl(), mHolder.img_icon, options);
		switch (type) {
		case ItemViewType.OPEN:
			mHolder.friend_name_open.setText(friend.getName());
			mHolder.friend_type_count_open.setText(friend.getCount());
			// Runs on every bind of an open row, including redraws after another row is toggled,
			// so each open row sends its request again.
			if (NetworkDetector.detect(context)) {
				getTags(friend.getInterest_id(), friend.getCount(), mHolder.gridView);
			} else {
				NetworkDetector.dialog(context);
			}
			break;
		case ItemViewType.UN_OPEN:
			mHolder.friend_name_unopen.setText(friend.getName());
			mHolder.friend_type.setText(friend.getCname());
			mHolder.friend_type_count_unopen.setText(friend.getCount());
			break;
		default:
			break;
		}
		mHolder.img_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the row's index at bind time; the listener is replaced on every
				// bind.
				changeView(position);
			}
		});
		return convertView;
	}

	/**
	 * Example: expanding row 2 of 3 turns isOpen {false,false,false} into {false,false,true}, and
	 * the redraw inflates the open layout for that row.
	 */
	public void changeView(int position) {
		isOpen[position] = !isOpen[position];
		notifyDataSetChanged();
	}

	private void getTags(String id, final String count, final MyGridView gridView) {
		String url = CommonConstant.tagdetail + "?token=" + info.getToken() + "&user_id=" + info.getUserId()
				+ "&interest_id=" + id + "&platform=2&v=3.2";
		// the grid's row now asks for this tag; a reply for a tag it asked for before is dropped
		gridView.setTag(id);
		HeartBeatRestClient.get(url, null, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!id.equals(gridView.getTag())) {
					return;
				}
				try {
					// The "error" key takes precedence: any non-null value is shown as a toast and
					// no grid is built.
					if (!response.isNull("error")) {
						Toast.makeText(context, response.getString("error"), Toast.LENGTH_SHORT).show();
					} else {
						// Any code other than "1200" leaves the grid as it was.
						if (response.getString("code").equals("1200")) {
							String data = response.getString("data");
							Gson gson = new Gson();
							tags = new ArrayList<FriendsTagdetailInfo>();
							// Gson reads data as a JSON array of tag details; this replaces the
							// empty list assigned just above.
							tags = gson.fromJson(data, new TypeToken<List<FriendsTagdetailInfo>>() {
							}.getType());
							ArrayList<FriendsTagdetailInfo> temp = tags;
							FriendItemGridViewAdapter adapter = new FriendItemGridViewAdapter(context, temp);
							// count is the friend's count string and must parse as an int, or
							// parseInt throws NumberFormatException; the grid then shows
							// min(count, tags.size()) cells.
							adapter.setCount(Integer.parseInt(count));
							// A fresh adapter per reply, so the grid never keeps cells from a
							// friend it showed before.
							gridView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	static class ViewHolder {
		// OPEN
		TextView friend_name_open;
		TextView friend_type_count_open;
		MyGridView gridView;
		// UN_OPEN
		TextView friend_name_unopen;
		TextView friend_type;
		TextView friend_type_count_unopen;
		// BOTH
		RoundAngleImageView img_icon;
	}
}
