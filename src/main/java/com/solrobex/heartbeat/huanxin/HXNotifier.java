/*
 * Turns new chat messages into one status-bar notification plus optional vibration and sound.
 * Texts, icon and launch intent come from the injected HXNotificationInfoProvider; the on/off
 * switches are read from the global HXSDKHelper model on each call. Every notification shares one
 * id, so a new one replaces the last.
 */
package com.solrobex.heartbeat.huanxin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.utils.UtilLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新消息提示：viberateAndPlayTone响铃、振动；onNewMsg/onNewMesg在通知栏显示发送者和内容。声音、振动按用户设置
 */
public class HXNotifier {
	private static final String TAG = HXNotifier.class.getSimpleName();
	private static final int NOTIFY_ID = 341;
	private Context appContext;
	private HXNotificationInfoProvider provider;

	public HXNotifier(Context context, HXNotificationInfoProvider provider) {
		appContext = context;
		this.provider = provider;
	}

	public void viberateAndPlayTone(EMMessage message) {
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		// Master switch: when off, neither vibration nor sound happens, whatever their own
		// settings.
		if (!model.getSettingMsgNotification()) {
			return;
		}
		if (model.getSettingMsgVibrate()) {
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern is off 0 ms, on 180 ms, off 80 ms, on 120 ms, two short pulses; -1 plays it
			// once without repeating.
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		if (model.getSettingMsgSound()) {
			// A failure to load or play the tone is caught and logged, so it never aborts the
			// caller.
			try {
				RingtoneManager.getRingtone(appContext,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
			} catch (Exception e) {
				UtilLog.e(TAG, "play tone failed", e);
			}
		}
	}

	public void onNewMsg(EMMessage message, MessageUserInfo info) {
		sendNotification(message, info, 1, 1);
	}

	public void onNewMesg(List<EMMessage> messages, MessageUserInfo info) {
		// Counts distinct senders: messages from A, B, A give fromUsersNum 2, messageNum 3, and
		// the last one is shown. An empty list makes get(size - 1) throw.
		Set<String> senders = new HashSet<String>();
		for (EMMessage message : messages) {
			senders.add(message.getFrom());
		}
		sendNotification(messages.get(messages.size() - 1), info, senders.size(), messages.size());
	}

	private void sendNotification(EMMessage message, MessageUserInfo info, int fromUsersNum, int messageNum) {
		if (!HXSDKHelper.getInstance().getModel().getSettingMsgNotification()) {
			return;
		}
		String text = provider.getDisplayedText(message, info == null ? null : info.getName());
		String latest = provider.getLatestText(message, fromUsersNum, messageNum);
		int icon = provider.getSmallIcon(message);
		// Request code NOTIFY_ID with FLAG_UPDATE_CURRENT keeps a single pending intent whose
		// extras are replaced by the latest launch intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID,
				provider.getLaunchIntent(message), PendingIntent.FLAG_UPDATE_CURRENT);
		// A provider icon of 0 falls back to the app launcher icon, and a null latest text falls
		// back to the displayed text.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(icon == 0 ? R.drawable.ic_launcher : icon)
				.setContentTitle(provider.getTitle(message))
				.setTicker(text)
				.setContentText(latest == null ? text : latest)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, builder.build());
		// Checks the notification switch again before vibrating or playing.
		viberateAndPlayTone(message);
	}

	public interface HXNotificationInfoProvider {
		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		String getDisplayedText(EMMessage message, String userName);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		Intent getLaunchIntent(EMMessage message);
	}
}
