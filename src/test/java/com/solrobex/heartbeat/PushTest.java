/*
 * Drives the push receiver, location upload and connectivity receiver through real broadcasts,
 * then checks the fake backend, the notification manager and the chat library's conversations.
 * push builds the custom-message broadcast and idles the main looper, so the receiver's work is
 * finished before any assertion. notificationIntent finds a notification by the ID
 * NotificationHelper derives from its title and returns the intent its tap would send. The
 * location test replaces Geocoder with KnownPlace, whose static answer is set before
 * WelcomeActivity starts the services that runStartedServices then creates and runs.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.solrobex.heartbeat.db.CacheRegIdHelper;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.view.NotificationHelper;
import com.solrobex.heartbeat.view.SwipeFlingAdapterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Job 11: push registration and pushes through TalkReceiver, location upload, the network toast. */
public class PushTest extends AppTestCase {
	/**
	 * The Robolectric application serves as the context for broadcasts, system services and
	 * shadows in every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationIdIsStoredAndTheNextLoginSendsIt() throws Exception {
		// Idling lets queued startup work run, so the registration ID is stored before the table
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		final String regId = CacheRegIdHelper.getInstance(app).selectTable();
		assertNotNull(regId);
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_name)).setText("xiaoyu");
		((EditText) login.findViewById(R.id.ed_psd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Passes once user 2's devicetoken on the backend equals the stored ID, showing the login
		// sent it.
		waitFor(() -> regId.equals(backend.user("2").devicetoken));
	}

	@Test
	public void pushesWhileBehindPostNotificationsOpeningTheirScreens() throws Exception {
		storeLogin("2", "token-2");
		// Posted with no title, so it lands under the app's own title "心跳", which the lookups
		// below use.
		push(null, "{\"type\":\"1\",\"userid\":\"3\"}");
		// Type 3 with a title is posted under that title, and its tap carries user 6.
		push("丽丽", "{\"type\":\"3\",\"totype\":\"6\",\"userid\":\"6\"}");
		Intent open = notificationIntent("心跳");
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("userId"));
		assertEquals("1", open.getStringExtra("type"));
		assertEquals("6", notificationIntent("丽丽").getStringExtra("userId"));
		// The type 1 push for user 3 also puts the been_friends text into the conversation with
		// user 3.
		assertEquals(app.getString(R.string.been_friends),
				((TextMessageBody) EMChatManager.getInstance().getConversation("3").getLastMessage().getBody()).getMessage());
		// Type 200 without avatarUrl opens MainActivity.
		push("新版本", "{\"type\":\"200\"}");
		assertEquals(MainActivity.class.getName(), notificationIntent("新版本").getComponent().getClassName());
		String address = backend.url() + "showme?target_user_id=3";
		// Same default title, hence the same notification ID, so this post replaces the type 1
		// one; its tap opens WebViewActivity on the given URL.
		push(null, "{\"type\":\"200\",\"avatarUrl\":\"" + address + "\"}");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, notificationIntent("心跳")).setup().get();
		assertEquals(address, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// Reuses the type 1 tap intent captured earlier, which must open the friends tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertNotNull("page 1 opens the friends tab", main.findViewById(R.id.friend_list));
	}

	@Test
	public void matchPushPostsNothingWithTheSwitchOffAndGoesIntoTheChatInFront() {
		storeLogin("2", "token-2");
		// With the switch at "0" a match push leaves no notification and no conversation at all.
		Util.setMatchNotifyPreference(app, "0");
		push(null, "{\"type\":\"1\",\"userid\":\"3\"}");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
		Util.setMatchNotifyPreference(app, "1");
		// With MainActivity in front, the same push posts nothing but adds one unread message and
		// broadcasts a friends refresh.
		Robolectric.buildActivity(MainActivity.class).setup();
		push(null, "{\"type\":\"1\",\"userid\":\"3\"}");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertEquals(1, EMChatManager.getInstance().getConversation("3").getUnreadMsgCount());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked because the list also holds the push broadcasts
		// themselves.
		assertEquals("com.solrobex.heartbeat.RefreshFriend", sent.get(sent.size() - 1).getAction());
	}

	/** The device's geocoder, which knows the place set here (Robolectric's own keeps its answer per Geocoder object). */
	@Implements(Geocoder.class)
	public static class KnownPlace {
		/**
		 * Static so the test can set the answer before the app creates its Geocoder; every
		 * instance returns the same list.
		 */
		static List<Address> place;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and count and returns whatever list was set, null if none.
			return place;
		}
	}

	@Test
	@Config(shadows = KnownPlace.class)
	public void loggedInLaunchUploadsTheDevicesLastKnownLocationWhoseCityTheSameCityFilterKeeps() throws Exception {
		// A network fix at 31.25, 121.5 stamped now, so the app sees a current last known
		// location.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address place = new Address(Locale.CHINA);
		place.setLocality("上海市");
		KnownPlace.place = Arrays.asList(place);
		storeLogin("6", "token-6");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// WelcomeActivity only records its service starts; running them is what performs the
		// upload.
		runStartedServices();
		// The backend keeps coordinates as strings, so 31.25 arrives as "31.25".
		waitFor(() -> "31.25".equals(backend.user("6").latitude));
		assertEquals("121.5", backend.user("6").longitude);
		assertEquals("上海市", backend.user("6").locality);
		waitFor(() -> welcome.isFinishing());
		MainActivity main = next(welcome, MainActivity.class);
		final SwipeFlingAdapterView cards = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		waitFor(() -> cards.getChildCount() > 0);
		main.findViewById(R.id.btn_select).performClick();
		View filter = shadowOf(app).getLatestPopupWindow().getContentView();
		// The same-city option is captioned with the locality the geocoder returned.
		assertEquals("上海市", ((TextView) filter.findViewById(R.id.radio_locale)).getText().toString());
		// Clicking all and then locale leaves the same-city filter on.
		filter.findViewById(R.id.radio_all).performClick();
		filter.findViewById(R.id.radio_locale).performClick();
		filter.findViewById(R.id.sure).performClick();
		// without 同城, both sexes bring 阿杰 (北京市) and 晓晓 (上海市)
		waitFor(() -> cards.getChildCount() == 1
				&& "晓晓".equals(((TextView) cards.getChildAt(0).findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void lostNetworkShowsTheToast() {
		// The first broadcast goes out with the default network present, so no toast is expected.
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// With no active network the same broadcast must produce the toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("貌似网络不给力吖！", ShadowToast.getTextOfLatestToast());
	}

	/** A custom message as the push client broadcasts it; with no title the app uses its own. */
	private void push(String title, String extras) {
		// Limiting the broadcast to this package delivers it to the app's own receivers.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "你有一条新消息");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		// Idling runs the receiver before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The tap intent of the notification posted under that title. */
	private Intent notificationIntent(String title) {
		// The ID comes from the title, so two pushes under one title share one notification.
		Notification n = shadowOf(notifications()).getNotification(NotificationHelper.getNofiticationID(title));
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Creates and starts the services started so far, as Android would. */
	@SuppressWarnings("unchecked")
	private void runStartedServices() throws Exception {
		Intent intent;
		// Polls until the queue is empty, so a service started by another service's startCommand
		// is run as well.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Loads the service class from the recorded component name; the cast is unchecked.
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
