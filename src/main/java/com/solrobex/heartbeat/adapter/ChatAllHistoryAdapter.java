/*
 * Binds one row_chat_history row per EMConversation. The name and avatar come from the
 * conversation's ext field, and the user name is the fallback. The last message's digest and time
 * come from getDigest and TimeRender.convert3. The unread badge shows only when the count is
 * positive. Every field is set on each bind, so recycled rows keep nothing from an earlier
 * conversation.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.TimeRender;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 会话列表：对方的头像和名字（取自会话的 ext_field），最后一条消息、时间和未读数。
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
		}
		EMConversation conversation = getItem(position);
		String name = conversation.getUserName();
		String avatarUrl = null;
		if (conversation.getExtField() != null) {
			try {
				JSONObject ext = new JSONObject(conversation.getExtField());
				// The conversation's user name is kept when the ext field has no "name" key.
				name = ext.optString("name", name);
				// With no "avatar_url", null goes to displayImage, which is still called so the
				// row's image is reassigned on every bind.
				avatarUrl = ext.optString("avatar_url", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		((TextView) convertView.findViewById(R.id.name)).setText(name);
		imageLoader.displayImage(avatarUrl, (ImageView) convertView.findViewById(R.id.avatar), options);

		TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
		int count = conversation.getUnreadMsgCount();
		unread.setText(String.valueOf(count));
		// INVISIBLE rather than GONE keeps the badge's space in the row. For example, a count of 0
		// hides it and 3 shows "3".
		unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

		EMMessage last = conversation.getLastMessage();
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		if (last != null) {
			message.setText(getDigest(last));
			time.setText(TimeRender.convert3(last.getMsgTime()));
		} else {
			// A conversation with no messages gets blank text, which clears anything a recycled
			// row showed.
			message.setText("");
			time.setText("");
		}
		return convertView;
	}

	/**
	 * A message whose "type" attribute is "img" shows as [图片]. Otherwise a text body shows its
	 * text, and any other body shows "".
	 */
	private String getDigest(EMMessage message) {
		try {
			if ("img".equals(message.getStringAttribute("type"))) {
				return "[图片]";
			}
		} catch (EaseMobException e) {
			// no type attribute: a plain text message
		}
		if (message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "";
	}
}
