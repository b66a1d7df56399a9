/*
 * Handles JPush broadcasts. A registration id is stored through CacheRegIdHelper. A custom message
 * goes to processCustomMessage, which parses its JSON extras and acts on whether the app is live
 * and showing: in the background it posts notifications gated by user preferences, and in the
 * foreground it may import a local "became friends" chat message and broadcast a friend-list
 * refresh. The NotificationManager is cached in a field that some branches reset to null, so the
 * next broadcast fetches it again.
 */
package com.solrobex.heartbeat.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.view.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Fetched lazily in onReceive. Branches that suppress a notification set it back to null,
	 * which forces a fresh getSystemService call on the next broadcast.
	 */
	private NotificationManager nm;
	private CacheRegIdHelper helper;
	private MessageInfo msgInfo;
	private TokenInfo info;

	@Override
	public void onReceive(Context context, Intent intent) {
		UtilLog.e(TAG, "TalkReceive create tabel");

		// Re-read on every broadcast; processCustomMessage uses its user id as the recipient of
		// imported chat messages.
		info = AppApplication.info;
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		UtilLog.e(TAG, "[TalkReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));
		// Only the registration and custom-message actions do work; the notification, rich-push
		// and connection actions are no-ops, and any other action is only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			UtilLog.e(TAG, " intent.getAction() = ACTION_REGISTRATION_ID");
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
					UtilLog.e(TAG, "[PushReceiver] 接收Registration Id : "
					+ regId);
			helper = CacheRegIdHelper.getInstance(context);
			helper.insertTable(regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			UtilLog.e(TAG, " intent.getAction() = ACTION_MESSAGE_RECEIVED");

			UtilLog.e(TAG, "[TalkReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {

		} else {
			UtilLog.e(TAG, "[TalkReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds one debug line per extra. The notification id is read as an int and the connection
	 * flag as a boolean, because those keys hold non-string values; every other key is read as a
	 * string.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 发送消息到通知栏上
	private void processCustomMessage(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String from = "";

		// 打印参数值
		UtilLog.e(TAG,
				"[processCustomMessage]msg_content: "
						+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
		UtilLog.e(TAG,
				"[processCustomMessage]content_type: "
						+ bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
		UtilLog.e(TAG,
				"[processCustomMessage]extras: "
						+ bundle.getString(JPushInterface.EXTRA_EXTRA));
		UtilLog.e(TAG,
				"[processCustomMessage]title: "
						+ bundle.getString(JPushInterface.EXTRA_TITLE));
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		// A missing or empty push title falls back to the app's default title.
		if (title == null || "".equals(title)) {
			title = "心跳";
		}
		// If extras is not a JSON object, or the "type" key is absent, getString throws and the
		// catch below logs the error and drops the message.
		try {
			JSONObject js = new JSONObject(extras);

			boolean islive = ((AppApplication) context.getApplicationContext())
					.isLive();
			boolean isShow = ((AppApplication) context.getApplicationContext()).isShow;

			// In the background, each type needs its own preference to be "1". Type 3 with totype
			// 6 needs both the message and like settings, type 1 needs the match setting, and type
			// 200 is always shown. Any other type posts nothing. For example, type 3 with totype
			// 6, messages on and likes off posts nothing.
			if (!islive || !isShow) {
				UtilLog.e(TAG, "app isNotLive or app isNotShowing");
				String isTakeMessage = Util.getTakeMessagePreference(context); // 获得是否接收消息通知
				String isMatchNotify = Util.getMatchNotifyPreference(context); // 心动匹配成功通知

				if (js.getString("type").equals("3")) {
					if (isTakeMessage.equals("1")) {
						UtilLog.e(TAG, "type = 3(聊天) && isTakeMessage");

						// optString returns an empty string for a missing totype, so type 3
						// messages without totype 6 post no notification.
						if (js.optString("totype") != null
								&& js.optString("totype").equals("6")) {
							String isLikeNotify = Util
									.getLikeNotifyPreference(context);
							if ("1".equals(isLikeNotify)) {
								UtilLog.e(TAG, " type = 6 show 给我点赞");
								// 收到的是对方给我点赞
								NotificationHelper.showMessageNotification(
										context, nm, title, message, extras);
								
							} else {
								nm = null;
							}
						}
					} else {
						UtilLog.e(TAG, "type = 3(聊天) && isNotTakeMessage no notification");
						nm = null;
					}
				} else if (js.getString("type").equals("1")) {
					if (isMatchNotify.equals("1")) {
						UtilLog.e(TAG, " type = 1 show 匹配notification");
						NotificationHelper.showMessageNotification(context, nm,
								title, message, extras);

					} else {
						nm = null;
					}

				}

				else if (js.getString("type").equals("200")) {
					UtilLog.e(TAG, "升级提示。。");
					// 升级提示消息，还是要发的
					NotificationHelper.showMessageNotification(context, nm,
							title, message, extras);
					
				} 
			} else {
				// In the foreground nothing is posted. Totype 6 is tested first, so a type 1
				// message with totype 6 and likes enabled is only logged and never reaches the
				// match branch.
				UtilLog.e(TAG, "app isLive && isShow");
				nm = null;
				if (js.optString("totype") != null
						&& js.optString("totype").equals("6")
						&& "1".equals(Util
							.getLikeNotifyPreference(context))) {
					UtilLog.e(TAG, " type = 6 应用启动状态 sendBroadCast");
				} else if (js.getString("type").equals("1")
						&& "1".equals(Util.getMatchNotifyPreference(context))) {
					// The matched user's id becomes the sender of an unread incoming text message
					// holding the been_friends string, addressed to the current user.
					from = js.getString("userid");
					message = context.getResources().getString(
							R.string.been_friends); // 刚开始本地插入信息
					EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
					emMessage.setFrom(from); // 发送者
					emMessage.setTo(info.getUserId());
					TextMessageBody txtBody = new TextMessageBody(message);
					emMessage.addBody(txtBody);
					emMessage.setUnread(true);
					// An import failure is logged and swallowed, so the friend-list refresh
					// broadcast below is still sent.
					try {
						EMChatManager.getInstance()
								.importMessage(emMessage, true);
					} catch (Exception e1) {
						UtilLog.e(TAG, e1.getMessage());
						e1.printStackTrace();
					}

					UtilLog.e(TAG,
							"发送广播通知好友列表更新 BROADCAST_REFRESH_FRIENDLIST_ACTION");

					// Lets receivers registered for this action reload the friend list so the new
					// match appears.
					Intent intetnt = new Intent(
							"com.solrobex.heartbeat.RefreshFriend");
					context.sendBroadcast(intetnt);
				}
			}

		} catch (JSONException e) {
			UtilLog.e(TAG, "JSONException message = " + e.getMessage());
			e.printStackTrace();
		}

	}

}
