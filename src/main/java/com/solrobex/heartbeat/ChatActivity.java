/*
 * Opens a text chat with the user in the "userId" extra. It fills the screen's title from the
 * conversation's ext field, lets the user send text messages and report the other user, and hands
 * the opening position back on finish. MessageAdapter reads the conversation's message list on
 * each call and keeps no copy, so notifyDataSetChanged is enough to show new messages. The
 * activity listens for new and offline messages from onResume to onStop.
 */
package com.solrobex.heartbeat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.utils.EmojiParser;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.utils.ParseEmojiMsgUtil;
import com.solrobex.heartbeat.utils.TimeRender;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.ChatReportDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面。对方的名字和头像来自"ext_field"（或旧的"userName"/"userUrl"），
 * 返回时把打开时的位置（"position"或"pos"）以"position"交给调用者
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
	private static final String TAG = ChatActivity.class.getSimpleName();
	private String userId, userName, userUrl;
	private int position;
	private EMConversation conversation;
	private ListView listView;
	private EditText et_sendmessage;
	private MessageAdapter adapter;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Bundle bundle = getIntent().getExtras();
		userId = bundle.getString("userId");
		// "position" takes precedence over "pos", and 0 is used if neither is present; for
		// example, extras holding only pos=3 give 3.
		position = bundle.getInt("position", bundle.getInt("pos"));
		conversation = EMChatManager.getInstance().getConversation(userId);
		String extField = bundle.getString("ext_field");
		try {
			// The legacy name/url extras are used only when no "ext_field" is passed. An ext field
			// that is already passed is written onto the conversation unchanged.
			if (extField == null && bundle.getString("userName") != null) {
				extField = new JSONObject().put("name", bundle.getString("userName"))
						.put("avatar_url", bundle.getString("userUrl")).toString();
			}
			if (extField != null) {
				conversation.setExtField(extField);
			} else {
				setConExtFiled(conversation, userId, this);
			}
			// optString returns "" for a missing key, so userName and userUrl stay null only when
			// there is no ext field or when it fails to parse.
			if (conversation.getExtField() != null) {
				JSONObject js = new JSONObject(conversation.getExtField());
				userName = js.optString("name");
				userUrl = js.optString("avatar_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		options = Options.getOptionsSmallcacheInMemory();
		((TextView) findViewById(R.id.tv_name)).setText(userName);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.iv_jubao).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The conversation is on screen, so its unread count is cleared. The refresh also shows
		// messages that arrived while the listener was unregistered.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// Registered here and unregistered in onStop, so the list refreshes from events only while
		// the screen is visible.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage });
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// The adapter must be notified on the UI thread, so the work is posted there. The event
		// itself is not inspected: any new or offline message clears this conversation's unread
		// count and redraws the list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				conversation.resetUnreadMsgCount();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.iv_jubao:
			ChatReportDialog reportDialog = new ChatReportDialog(this, R.style.FriendReportDialog, true);
			reportDialog.setUserId(userId);
			reportDialog.setUserName(userName);
			reportDialog.show();
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			// Input that is empty or only whitespace is ignored. Non-blank input is sent
			// untrimmed.
			if (TextUtils.isEmpty(content.trim())) {
				break;
			}
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(content));
			message.setTo(userId);
			// ChatAllHistoryAdapter shows an image placeholder only for type "img", so this "txt"
			// type makes the message show as its text.
			message.setAttribute("type", "txt");
			// No callback is passed, so a failed send is never reported. The list is refreshed
			// right away without waiting for the send result.
			EMChatManager.getInstance().sendMessage(message, null);
			UtilLog.e(TAG, "send to " + userId);
			et_sendmessage.setText("");
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Setting the result in finish covers both the back image and the system back key, because
		// both end in finish.
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		super.finish();
	}

	/**
	 * The conversation's messages, oldest first; a time line shows above the first one and after
	 * a gap of more than five minutes.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// There are two view types, so a recycled row is only reused for a message with the
			// same direction and its received or sent layout.
			return getItem(position).direct == EMMessage.Direct.RECEIVE ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean received = getItemViewType(position) == 1;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						received ? R.layout.row_received_message : R.layout.row_sent_message, parent, false);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// The gap is in milliseconds and the limit is 300000. For example, a message at
			// 10:06:00 after one at 10:00:00 (a gap of 360000) gets a time line, while one at
			// 10:04:59 does not.
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 5 * 60 * 1000) {
				timestamp.setText(TimeRender.convert3(message.getMsgTime()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
			// The body is cast to TextMessageBody. Its text passes through EmojiParser.parseEmoji,
			// and the result goes through ParseEmojiMsgUtil.getExpressionString before it is
			// displayed.
			String unicode = EmojiParser.getInstance(ChatActivity.this).parseEmoji(
					((TextMessageBody) message.getBody()).getMessage());
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			content.setText(ParseEmojiMsgUtil.getExpressionString(ChatActivity.this, unicode));
			// Only received rows get the other user's avatar. Sent rows keep whatever their layout
			// shows.
			if (received) {
				ImageLoader.getInstance().displayImage(userUrl,
						(ImageView) convertView.findViewById(R.id.iv_userhead), options);
			}
			return convertView;
		}
	}
}
