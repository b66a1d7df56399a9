/*
 * Turns a pushed message into a status-bar notification whose tap target is chosen from a JSON
 * extras string. showMessageNotification picks the activity and extras from the "type" field. For
 * type 1 it also imports a friend message into the chat store and broadcasts a friend-list
 * refresh. It then hands the notification to showMessageNotificationLocal, which adds lights,
 * sound and vibration and posts it. getNofiticationID derives one id from the title, so a later
 * message with the same title replaces the earlier entry.
 */
package com.solrobex.heartbeat.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solrobex.heartbeat.MainActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.WebViewActivity;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.xmpp.MessageActivity;

import java.util.zip.Adler32;

import org.json.JSONObject;

/**
 * Notification helper
 * 
 */
public class NotificationHelper {

	private final static String TAG = "NotificationHelper";

	/**
	 * Builds the tap intent from the JSON in extras and posts a notification keyed by title. If
	 * parsing throws, the error is only logged and the notification is still posted.
	 */
	public static void showMessageNotification(Context mContext,
			NotificationManager notificationManager, String title,
			String msgContent, String extras) {
		UtilLog.e(TAG, "NotificationHelper");

		Intent intent = null;
		try {

			JSONObject js = new JSONObject(extras);
			// getString throws when "type" is absent, which jumps to the catch with intent still
			// null.
			if (!js.getString("type").equals("200"))

			{

				intent = new Intent(mContext, MainActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Type 3 with totype 6 keeps the MainActivity intent and adds page 3. Any other
				// totype (optString gives "" when the key is absent) swaps in a MessageActivity
				// intent with page 1.
				if (js.getString("type").equals("3")) {
					UtilLog.e(TAG, "type = 3 direct to  MainActivity");
					if (js.optString("totype").equals("6")) {
						UtilLog.e(TAG,
								"totype = 6  page = 3 direct to  MainActivity");
						Bundle bd = new Bundle();
						bd.putString("userId", js.getString("userid"));
						bd.putString("type", js.getString("type"));
						bd.putString("page", "3");
						intent.putExtras(bd);
					} else {
						UtilLog.e(TAG,
								"no totype   page = 1 direct to  MainActivity");
						Bundle bd = new Bundle();
						bd.putString("userId", js.getString("userid"));
						bd.putString("type", js.getString("type"));
						bd.putString("page", "1");
						intent = new Intent(mContext, MessageActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bd);
					}
				}

				// Type 1 opens MainActivity on page 1 and records the friendship locally. A
				// received, unread text message from userid to the logged-in user is imported into
				// the chat store, then the RefreshFriend broadcast is sent. If userid is missing,
				// getString throws first and the MainActivity intent keeps no extras.
				if (js.getString("type").equals("1")) {
					UtilLog.e(TAG, "type = 1 direct to  MainActivity");

					Bundle bd = new Bundle();
					bd.putString("userId", js.getString("userid"));
					bd.putString("type", js.getString("type"));
					bd.putString("page", "1");
					intent.putExtras(bd);

					String userId = js.getString("userid");
					String currentMsg = mContext.getResources().getString(
							R.string.been_friends);

					EMMessage message = EMMessage
							.createReceiveMessage(EMMessage.Type.TXT);
					message.setFrom(userId);
					message.setTo(AppApplication.getInstance().info.getUserId());
					TextMessageBody txtBody = new TextMessageBody(currentMsg);
					message.addBody(txtBody);
					message.setUnread(true);
					EMChatManager.getInstance().importMessage(message, true);

					UtilLog.e(TAG,
							"发送广播通知好友列表更新 BROADCAST_REFRESH_FRIENDLIST_ACTION");
					Intent matchIntent = new Intent("com.solrobex.heartbeat.RefreshFriend");
					mContext.sendBroadcast(matchIntent);
				}

			} else if (js.optString("type").equals("200")) {
				UtilLog.e(TAG, "type = 1 direct200tivity");
				Bundle bd = new Bundle();
				bd.putString("avatarUrl", js.getString("avatarUrl"));
				UtilLog.e(TAG,
						"type = 1 direct200tivity-----------"
								+ js.getString("avatarUrl"));
				intent = new Intent(mContext, WebViewActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.putExtras(bd);
			}

		} catch (Exception e) {
			UtilLog.e(TAG, "Unexpected: extras is not a valid json", e);

		}
		// A payload that built no intent (not JSON, no type, no address) opens the main screen.
		if (intent == null) {
			intent = new Intent(mContext, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		UtilLog.e(TAG, "new Notification");

		// msgContent serves both as ticker text and, below, as the body text.
		Notification notification = new Notification(R.drawable.ic_launcher,
				msgContent, System.currentTimeMillis());

		// The same id is used as the PendingIntent request code. With FLAG_UPDATE_CURRENT, a
		// repeated title reuses that pending intent with the new extras, and notify with the same
		// id replaces the shown entry.
		int notificationId = getNofiticationID(title);
		UtilLog.e(TAG, "notificationId = " + notificationId);

		// 设置通知的消息
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, title, msgContent,
				contentIntent);

		showMessageNotificationLocal(mContext, notificationManager,
				notification, notificationId);
	}

	private static void showMessageNotificationLocal(Context mContext,
			NotificationManager notificationManager, Notification notification,
			int notificationId) {

		// 设置通知的震动，声音，灯光
		notification.ledARGB = Color.GREEN;
		// The green LED blinks 300 ms on and 1000 ms off. Auto-cancel removes the entry once it is
		// tapped.
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		boolean needSound = Util.getVoicePreference(mContext);
		boolean needVibrate = Util.getVibratePreference(mContext);

		// Sound and vibration follow the user's preferences, and DEFAULT_ALL also turns on the
		// default lights. With both preferences off, defaults is left as constructed.
		if (needSound && needVibrate) {
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (needSound) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (needVibrate) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 根据字符串的Adler32校验值来得到notificationId
	 * 
	 * @param title
	 * @return
	 */
	public static int getNofiticationID(String title) {

		// An empty or null title gives 0. Adler32 yields an unsigned 32-bit value held in a long.
		// Casting to int turns values at or above 2^31 negative, and abs flips them back:
		// 0xFFFFFFFF becomes -1, then 1.
		int nId = 0;
		if (TextUtils.isEmpty(title)) {
			nId = 0;
		} else {
			Adler32 adler32 = new Adler32();
			// Encodes with the platform default charset, so for non-ASCII titles the id depends on
			// that charset.
			byte[] bytes = title.getBytes();
			adler32.update(bytes);
			nId = (int) adler32.getValue();
			if (nId < 0) {
				nId = Math.abs(nId);
			}
		}

		return nId;
	}
}
