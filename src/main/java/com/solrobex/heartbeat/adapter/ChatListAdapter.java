/*
 * Shows a conversation as chat bubbles. Each message is a right-hand row when its sender equals
 * userId and a left-hand row otherwise, with the peer's or own avatar loaded from the URL set
 * beforehand. A time header appears above a row when it is more than 5 units of
 * TimeHandler.timeDif after the row before it. Text passes through the emoji parsers before
 * display. setUserId, setUserImg and setMyImg must be called before the list binds rows.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.OtherProfileActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.utils.EmojiParser;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.ParseEmojiMsgUtil;
import com.solrobex.heartbeat.utils.TimeHandler;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.text.ParseException;
import java.util.List;

/**
 * 聊天记录适配器
 * 
 */
public class ChatListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<MessageInfo> messages;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private String userId;
	private String userImg;
	private String myImg;
	DisplayImageOptions options;

	public ChatListAdapter(Context context, List<MessageInfo> messages) {
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
	}

	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setMessages(List<MessageInfo> messages) {
		this.messages = messages;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public void setMyImg(String myImg) {
		this.myImg = myImg;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private static final int ITEMCOUNT = 2;

	/**
	 * The two view types keep the framework from passing a left-hand layout to a right-hand row or
	 * the other way round. IMVT_TO_MSG marks the user's own messages.
	 */
	@Override
	public int getItemViewType(int position) {
		MessageInfo msg = messages.get(position);
		if (msg.getFromUserId().equals((userId))) {
			return IMsgViewType.IMVT_TO_MSG;
		} else {
			return IMsgViewType.IMVT_COM_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final MessageInfo messageInfo = messages.get(position);
		boolean isToMsg;
		// Throws if userId was never set; the comparison matches getItemViewType, so the inflated
		// layout agrees with the view type.
		if (userId.equals(messageInfo.getFromUserId())) {
			isToMsg = true;
		} else {
			isToMsg = false;
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (isToMsg) {
				convertView = inflater.inflate(R.layout.chat_list_item_right,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.msg = (TextView) convertView
						.findViewById(R.id.tv_msg);
				viewHolder.myImg = (RoundAngleImageView) convertView
						.findViewById(R.id.my_img_icon);
			} else {
				convertView = inflater.inflate(R.layout.chat_list_item_left,
						null);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.img = (RoundAngleImageView) convertView
						.findViewById(R.id.img_icon);
				viewHolder.msg = (TextView) convertView
						.findViewById(R.id.tv_msg);
				viewHolder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        Intent intent = new Intent(context, OtherProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", messageInfo.getFromUserId());
                        intent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context passed
                        // in is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
					}
				});
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (!isToMsg) {
			imageLoader.displayImage(userImg, viewHolder.img, options);
			String bodyType = messageInfo.getBodyType();
			// For a "notText" body, the message's own content is overwritten with a fixed upgrade
			// notice shown in red; every other message is reset to black, so a recycled row does
			// not keep the red color.
			if (bodyType != null && bodyType.equals("notText")) {
				messageInfo.setContent("你的版本过低，好友发的消息无法显示！请及时升级！");
				viewHolder.msg.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				viewHolder.msg.setTextColor(context.getResources().getColor(R.color.black));
			}
		} else {
			imageLoader.displayImage(myImg, viewHolder.myImg, options);
		}
		// The first row skips this block, so its time view keeps the visibility from the layout or
		// from the recycled row.
		if (position > 0) {
			long timeDif = 0;
			try {
				// If either time is empty or cannot be parsed, timeDif stays 0 and the header is
				// hidden.
				if (!TextUtils.isEmpty(messages.get(position - 1).getTime())
						&& !TextUtils.isEmpty(messageInfo.getTime())) {
					timeDif = TimeHandler.timeDif(messages.get(position - 1)
							.getTime(), messageInfo.getTime());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (timeDif - 5 > 0) {
				String time = messages.get(position).getTime();
				// Turns "Y-M-D h:m:s" into "Y年M-D h:m:s" and then "Y年M月D h:m:s". The text up to
				// the first space plus "日" plus the time part up to the last colon then gives
				// "Y年M月D日 h:m". The time must contain a space and a colon.
				String show = time.replaceFirst("-", "年").replace("-", "月");
				show = show.substring(0, show.indexOf(" "))
						+ "日"
						+ time.substring(time.indexOf(" "), time
								.lastIndexOf(":"));
				viewHolder.time.setText(show);
				viewHolder.time.setVisibility(View.VISIBLE);
			} else {
				viewHolder.time.setVisibility(View.GONE);
			}
		}
		// Emoji codes are first turned into unicode characters, then into a span with expression
		// images.
		String unicode = EmojiParser.getInstance(context).parseEmoji(
				messageInfo.getContent());
		SpannableString spannableString = ParseEmojiMsgUtil
				.getExpressionString(context, unicode);
		viewHolder.msg.setText(spannableString);

		return convertView;
	}

	static class ViewHolder {
		public TextView time;
		public RoundAngleImageView img;
		public RoundAngleImageView myImg;
		public TextView msg;
	}

}
