/*
 * Shows user search results, each row with avatar, gender icon, name, age, optional distance,
 * intro, and either a like button or a "已发送" label. Distance comes from the row's coordinates and
 * the app location read once in the constructor. A tap on the like button, when a network is
 * detected, sends an apply request. likeHandler parses its reply, marks the row liked, and on a
 * mutual match refreshes friends, vibrates, imports a greeting message and opens MessageActivity.
 * The fields index and searchUserInfo carry the row and user from like to likeHandler, and the
 * per-request handler in like resets them.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.SearchUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DistanceUtil;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.StringUtils;
import com.solrobex.heartbeat.view.RoundAngleImageView;
import com.solrobex.heartbeat.xmpp.MessageActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<SearchUserInfo> users;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ViewHolder mHolder;
	/**
	 * Position of the row whose like reply is being handled; likeHandler updates users at this
	 * position.
	 */
	private int index;
	/**
	 * Copied once from the application, so later location updates do not reach this adapter;
	 * either being null hides every distance.
	 */
	private Double lon, lat;
	private TokenInfo info;
	/**
	 * User of the current like reply; likeHandler passes it to setBeFriend on a match.
	 */
	private SearchUserInfo searchUserInfo;

	public SearchUserAdapter(Context context, ArrayList<SearchUserInfo> users, TokenInfo info) {
		this.context = context;
		this.users = users;
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
		lon = ((AppApplication) context.getApplicationContext()).lon;
		lat = ((AppApplication) context.getApplicationContext()).lat;
		this.info = info;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listener set below likes this row's user.
		final SearchUserInfo searchUserInfo = users.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_user_item, null);
			mHolder.img = (RoundAngleImageView) convertView.findViewById(R.id.img);
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_sex = (ImageView) convertView.findViewById(R.id.tv_sex);
			mHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			mHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			mHolder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
			mHolder.add = (ImageView) convertView.findViewById(R.id.add);
			mHolder.tv_islike = (TextView) convertView.findViewById(R.id.tv_islike);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(searchUserInfo.getAvatar_url(), mHolder.img, options);
		// A gender of "0" shows the woman icon; any other value shows the man icon.
		if (searchUserInfo.getGender().equals("0")) {
			mHolder.tv_sex.setImageResource(R.drawable.gender_woman);
		} else {
			mHolder.tv_sex.setImageResource(R.drawable.gender_man);
		}
		String distance = null;
		// Distance is computed only when the row has both coordinates and the app location is
		// known; otherwise it stays null and the view is hidden below.
		if (!TextUtils.isEmpty(searchUserInfo.getLatitude()) && !TextUtils.isEmpty(searchUserInfo.getLongitude())
				&& lon != null && lat != null) {
			// Non-numeric coordinate strings would throw NumberFormatException here.
			Double matchLon = Double.valueOf(searchUserInfo.getLongitude());
			Double matchLat = Double.valueOf(searchUserInfo.getLatitude());
			Double dis = DistanceUtil.getDistance(matchLon, matchLat, lon, lat);
			// The value is shown unrounded, so 1.2345 becomes "1.2345km".
			distance = Double.toString(dis);
		}
		mHolder.tv_name.setText(searchUserInfo.getName());
		mHolder.tv_age.setText(searchUserInfo.getAge());
		if (!StringUtils.isEmpty(distance)) {
			mHolder.tv_distance.setVisibility(View.VISIBLE);
			mHolder.tv_distance.setText(distance + "km");
		} else {
			mHolder.tv_distance.setVisibility(View.GONE);
		}
		mHolder.tv_introduce.setText(searchUserInfo.getIntro());

		// Set again on every bind, so a recycled view's button always acts on the row it now
		// shows.
		mHolder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkDetector.detect(context)) {
					// The tapped position goes into a field that the response handler reads later.
					// like() sets it back to this row when this row's reply arrives.
					index = position;
					like(searchUserInfo);
				} else {
					Toast.makeText(context, "貌似网络不给力吖！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Liked users get the "已发送" label in place of the button, so they cannot be liked twice
		// from this list.
		if (searchUserInfo.isLike()) {
			mHolder.add.setVisibility(View.GONE);
			mHolder.tv_islike.setVisibility(View.VISIBLE);
			mHolder.tv_islike.setText("已发送");
		} else {
			mHolder.add.setVisibility(View.VISIBLE);
			mHolder.tv_islike.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Sends the apply request for one target user with the current user's id and token; platform 2
	 * and version 3.2 are fixed.
	 */
	private void like(SearchUserInfo searchUserInfo) {
		this.searchUserInfo = searchUserInfo;
		String url = CommonConstant.apply + "?user_id=" + info.getUserId() + "&token=" + info.getToken() + "&target_user_id="
				+ searchUserInfo.getUser_id() + "&platform=" + 2 + "&v=" + "3.2";
		// Captured at send time so the reply updates the tapped row even after other rows are
		// tapped.
		final int row = index;
		GetData get = new GetData(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// this reply's row and user, whichever row was tapped since
				index = row;
				SearchUserAdapter.this.searchUserInfo = searchUserInfo;
				likeHandler.handleMessage(msg);
			}
		});
		get.getDataInfo();
	}

	/**
	 * Only what 1 with a non-null body is handled; other codes and empty replies change nothing.
	 */
	Handler likeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (msg.obj != null) {
						JSONObject object = new JSONObject(msg.obj.toString());
						// A reply without "matched" throws JSONException, which is printed and
						// leaves the row unchanged.
						String matched = object.getString("matched");
						users.get(index).setIsLike(true);
						// The list is refreshed right after isLike is set, so the button becomes
						// the "已发送" label.
						notifyDataSetChanged();
						// "0" means the target has not liked back; any other value is a mutual
						// match.
						if (matched.equals("0")) {
							users.get(index).setIsBothLike(false);
						} else {
							users.get(index).setIsBothLike(true);
							Intent friendIntent = new Intent("com.solrobex.heartbeat.RefreshFriend");
							context.sendBroadcast(friendIntent);
							// Vibrates for 500 ms to signal the match.
							AppApplication.getInstance().mVibrator.vibrate(500);
							setBeFriend(searchUserInfo);
							Intent intent = new Intent(context, MessageActivity.class);
							context.startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	static class ViewHolder {
		RoundAngleImageView img;
		TextView tv_name, tv_age, tv_distance, tv_introduce;
		TextView tv_islike;
		ImageView tv_sex;
		ImageView add;
	}

	/**
	 * Creates a received, unread text message from the matched user to the current user and
	 * imports it into the local chat store, so a greeting appears without a network send. Failures
	 * are printed and ignored.
	 */
	private void setBeFriend(SearchUserInfo user) {
		String userId = user.getUser_id();
		StringBuilder messageInterInfo = new StringBuilder();
		messageInterInfo.append("我们已经成为好友啦！");
		messageInterInfo.append("一起聊聊呗!");
		String currentMsg = messageInterInfo.toString();

		EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		emMessage.setFrom(userId);
		emMessage.setTo(info.getUserId());
		TextMessageBody textMessageBody = new TextMessageBody(currentMsg);
		emMessage.addBody(textMessageBody);
		emMessage.setUnread(true);

		try {
			EMChatManager.getInstance().importMessage(emMessage, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
