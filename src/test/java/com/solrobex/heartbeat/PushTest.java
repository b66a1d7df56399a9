package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.view.NotificationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: push registration and pushes through TalkReceiver, location upload, the network toast. */
public class PushTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationIdIsStoredAndTheNextLoginSendsIt() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		final String regId = JPushInterface.getRegistrationID(app);
		assertEquals(regId, CacheRegIdHelper.getInstance(app).selectTable());
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_name)).setText("xiaoyu");
		((EditText) login.findViewById(R.id.ed_psd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> regId.equals(backend.user("2").devicetoken));
	}

	@Test
	public void pushesWhileBehindPostNotificationsOpeningTheirScreens() throws Exception {
		storeLogin("2", "token-2");
		push(null, "{\"type\":\"1\",\"userid\":\"3\"}");
		push("丽丽", "{\"type\":\"3\",\"totype\":\"6\",\"userid\":\"6\"}");
		Intent open = notificationIntent("心跳");
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("userId"));
		assertEquals("1", open.getStringExtra("type"));
		assertEquals("6", notificationIntent("丽丽").getStringExtra("userId"));
		assertEquals(app.getString(R.string.been_friends),
				((TextMessageBody) EMChatManager.getInstance().getConversation("3").getLastMessage().getBody()).getMessage());
		String address = backend.url() + "showme?target_user_id=3";
		push(null, "{\"type\":\"200\",\"avatarUrl\":\"" + address + "\"}");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, notificationIntent("心跳")).setup().get();
		assertEquals(address, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertNotNull("page 1 opens the friends tab", main.findViewById(R.id.friend_list));
	}

	@Test
	public void matchPushPostsNothingWithTheSwitchOffAndGoesIntoTheChatInFront() {
		storeLogin("2", "token-2");
		Util.setMatchNotifyPreference(app, "0");
		push(null, "{\"type\":\"1\",\"userid\":\"3\"}");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
		Util.setMatchNotifyPreference(app, "1");
		Robolectric.buildActivity(MainActivity.class).setup();
		push(null, "{\"type\":\"1\",\"userid\":\"3\"}");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertEquals(1, EMChatManager.getInstance().getConversation("3").getUnreadMsgCount());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.solrobex.heartbeat.RefreshFriend", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void loggedInLaunchUploadsTheDevicesLastKnownLocation() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.5);
		here.setLongitude(114.25);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		storeLogin("2", "token-2");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		runStartedServices();
		waitFor(() -> "30.5".equals(backend.user("2").latitude));
		assertEquals("114.25", backend.user("2").longitude);
	}

	@Test
	public void lostNetworkShowsTheToast() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("貌似网络不给力吖！", ShadowToast.getTextOfLatestToast());
	}

	/** A custom message as the push client broadcasts it; with no title the app uses its own. */
	private void push(String title, String extras) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "你有一条新消息");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The tap intent of the notification posted under that title. */
	private Intent notificationIntent(String title) {
		Notification n = shadowOf(notifications()).getNotification(NotificationHelper.getNofiticationID(title));
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Creates and starts the services started so far, as Android would. */
	@SuppressWarnings("unchecked")
	private void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
