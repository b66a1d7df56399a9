/*
 * Shows conversation rows with an avatar, a name, the last message, a time and an unread badge.
 * The constructor keeps the list and image options, and setMsgs swaps the list that getCount,
 * getItem and getView read. getView reuses recycled rows through a ViewHolder tag, then loads the
 * avatar and converts the last message's emoji into a SpannableString for display. The badge
 * appears only when the unread count is positive.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.utils.EmojiParser;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.ParseEmojiMsgUtil;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	
	private ArrayList<MessageUserInfo> msgs;
	DisplayImageOptions options;

	public MessageListAdapter (Context context, ArrayList<MessageUserInfo> msgs){
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
		this.context = context;
		this.msgs = msgs;
	}
	/**
	 * Only replaces the reference; the caller still has to call notifyDataSetChanged for the list
	 * to redraw with the new data.
	 */
	public void setMsgs(ArrayList<MessageUserInfo> msgs){
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageUserInfo map = msgs.get(position);
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_item, null);
			mHolder.img = (RoundAngleImageView) convertView.findViewById(R.id.img_icon);
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_msg = (TextView) convertView.findViewById(R.id.last_msg);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.time);
			mHolder.tv_count = (TextView) convertView.findViewById(R.id.remind);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The avatar is requested on every bind, so a recycled row gets the image for its new
		// position.
		imageLoader.displayImage(map.getAvatar_url(), mHolder.img, options);
		
		//把最后一条消息中的表情转化为unicode，再转为表情图片
		String unicode = EmojiParser.getInstance(context).parseEmoji(map.getLast_message());
		
		// The parser's output is handed straight to ParseEmojiMsgUtil, which builds the styled
		// text set on the message view below.
		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, unicode);
		mHolder.tv_name.setText(map.getName());
		mHolder.tv_msg.setText(spannableString);
		mHolder.tv_time.setText(map.getTime());
		
		// A count of 3 shows the badge with "3"; zero or a negative count hides it with GONE, so
		// it takes no layout space.
		int count = map.getCount();
		if (count > 0) {
			mHolder.tv_count.setVisibility(View.VISIBLE);
			mHolder.tv_count.setText(""+count);
		} else {
			mHolder.tv_count.setVisibility(View.GONE);
		}

		return convertView;

	}
	
	class ViewHolder {
		RoundAngleImageView img;
		TextView tv_name;
		TextView tv_msg;
		TextView tv_time;
		TextView tv_count;
	}

}
