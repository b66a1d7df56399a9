/*
 * Drives the chat flow across two accounts. logIn runs the splash with a stored token until chat
 * reports logged in, openChatFromProfile reaches a ChatActivity through another user's profile,
 * send types text and presses send, and shows waits until the message list holds given texts.
 * HistoryMsg's shared instance is cleared before each test, and logOut drops the stored token, the
 * chat login and the event listener, so one test can switch accounts in sequence. The tests check
 * the receiving account's list and cache table, vibration or notification by foreground state, a
 * back press during loading, reports, and the older list adapter.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.solrobex.heartbeat.adapter.ChatListAdapter;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.db.SqliteHelper;
import com.solrobex.heartbeat.huanxin.DemoHXSDKHelper;
import com.solrobex.heartbeat.huanxin.HistoryMsg;
import com.solrobex.heartbeat.xmpp.MessageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 10: chat through the Easemob replacement, as the app logs in to it (HistoryMsg from the splash). */
public class ChatTest extends AppTestCase {

	@Before
	public void forgetChatLogin() {
		// Clearing the shared HistoryMsg instance makes each test's splash do a fresh chat login
		// instead of reusing the previous test's account.
		HistoryMsg.clearInstance();
	}

	/** The splash with a stored login: HistoryMsg logs the account in to chat, then the main screen opens. */
	private static void logIn(String userId) throws Exception {
		storeLogin(userId, "token-" + userId);
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Both conditions are needed: the splash finishing alone does not show that the chat login
		// is done, and later sends need a logged-in sender.
		waitFor(() -> welcome.isFinishing() && EMChat.getInstance().isLoggedIn());
		// Confirms the splash handed off to another screen; that intent is only inspected here,
		// not built into an activity.
		assertNotNull(shadowOf(welcome).getNextStartedActivity());
	}

	/** What the settings tab's exit does for the token table and chat. */
	private static void logOut() {
		// Clears the stored token, ends the chat session and unregisters the event listener, so a
		// following logIn as another account starts with no login in place.
		CacheTokenHelper.getInstance(RuntimeEnvironment.getApplication()).deleteTable();
		HistoryMsg.LoginOutHuanXin();
		DemoHXSDKHelper.unRegisterEventListener();
	}

	private static ChatActivity openChatFromProfile(String userId) throws Exception {
		Intent intent = new Intent().putExtra("userId", userId);
		final OtherProfileActivity profile = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
		// The click is repeated inside waitFor until the profile starts something; peek leaves the
		// started intent in place for next to take.
		waitFor(() -> {
			profile.findViewById(R.id.img_chat).performClick();
			return shadowOf(profile).peekNextStartedActivity() != null;
		});
		return next(profile, ChatActivity.class);
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static void shows(ChatActivity chat, String... lines) throws Exception {
		// containsAll ignores order and extra rows, so other texts in the list do not fail the
		// check.
		waitFor(() -> texts(chat.findViewById(R.id.list)).containsAll(List.of(lines)));
	}

	@Test
	public void messagesFromAProfileChatReachTheOtherAccountsList() throws Exception {
		// Account 2 sends two messages to account 3 and sees them in its own chat before logging
		// out.
		logIn("2");
		ChatActivity chat = openChatFromProfile("3");
		send(chat, "你好");
		send(chat, "周末有空吗");
		shows(chat, "你好", "周末有空吗");
		logOut();

		// The second half runs as the receiver, account 3, in the same test.
		logIn("3");
		final MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.message_list);
		// At least two children are awaited because the conversation is clicked as child and
		// position 1 below.
		waitFor(() -> listView.getChildCount() > 1 && texts(listView).contains("小雨"));
		// The row must show the sender's name from the server, the last message and the sender's
		// id.
		assertTrue(texts(listView).containsAll(List.of("小雨", "周末有空吗", "2")));
		// the account's own cache of chat partners
		Cursor cached = new SqliteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT user_id FROM chat_friends_3", null);
		// The table name carries the account id, so account 3's partners are in chat_friends_3,
		// and its first row must be sender 2.
		assertTrue(cached.moveToFirst());
		assertEquals("2", cached.getString(0));

		// Opening the conversation from the list must mark it read, so its unread count is 0
		// afterwards.
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		ChatActivity opened = next(list, ChatActivity.class);
		shows(opened, "你好", "周末有空吗");
		EMConversation conv = EMChatManager.getInstance().getConversation("2");
		assertEquals(0, conv.getUnreadMsgCount());
		// On finish the chat returns the clicked row's position, 1, as its result.
		opened.finish();
		assertEquals(1, shadowOf(opened).getResultIntent().getIntExtra("position", -1));
	}

	@Test
	public void aMessageInFrontVibratesAndBehindRaisesANotificationWithTheSendersName() throws Exception {
		logIn("3");
		ActivityController<MessageActivity> front = Robolectric.buildActivity(MessageActivity.class).setup();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final android.os.Vibrator vibrator = (android.os.Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Sent while the list is resumed: the app must vibrate and post no notification.
		EMChatServer.sendText("2", "3", "你好");
		waitFor(() -> shadowOf(vibrator).isVibrating());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// Pausing and stopping puts the list behind, so the next message must become a
		// notification whose ticker is the sender's server name followed by the text.
		front.pause().stop();
		EMChatServer.sendText("2", "3", "在吗");
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小雨对你说: 在吗", n.tickerText.toString());
	}

	@Test
	public void offlineMessagesBehindRaiseANotificationAndTheProfileLookupEnds() throws Exception {
		// Queued before account 3 logs in, so it reaches the app as an offline message on login.
		EMChatServer.sendText("2", "3", "在吗");
		storeLogin("3", "token-3");
		synchronized (backend) { // the user leaves before the server answers the splash
			// The splash is paused and stopped while the backend lock is held, so its login
			// finishes only once the app is in the background.
			Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop();
		}
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("小雨对你说: 在吗", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		// The `$` prefix matches every nested and anonymous class of DemoHXSDKHelper; the wait
		// passes once no thread is running in one, so the background profile lookup must end.
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(DemoHXSDKHelper.class.getName() + "$")));
	}

	@Test
	public void theListSurvivesBackWhileLoadingAndAProfileTheServerRefuses() throws Exception {
		logIn("3");
		EMChatServer.sendText("2", "3", "你好");
		EMChatServer.sendText("4", "3", "在吗");
		// Senders 2 and 4 have profiles on the server; 99 does not.
		EMChatServer.sendText("99", "3", "我是谁"); // a sender the server has no profile of
		synchronized (backend) { // the server holds the profile lookups
			MessageActivity leaving = Robolectric.buildActivity(MessageActivity.class).setup().get();
			Thread.sleep(1000); // its load waits for the first profile
			// offline messages come in, then the user goes back
			leaving.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, new ArrayList<EMMessage>()));
			shadowOf(Looper.getMainLooper()).idle(); // a second load is queued behind it
			// back runs while the lock still holds the lookups, so both loads resume only after
			// the activity is leaving.
			leaving.back(null);
		}
		// settle lets the held loads finish; a crash in them would be logged under the
		// CrashHandler tag, which must stay empty.
		settle(1000);
		assertTrue(ShadowLog.getLogsForTag("CrashHandler").isEmpty());

		final MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.message_list);
		// A new list must show the names of senders 2 and 4 and, for sender 99 with no profile,
		// its message text.
		waitFor(() -> texts(listView).containsAll(List.of("小雨", "晓晓", "我是谁")));
	}

	@Test
	public void aReportFromTheChatReachesTheServerAndAnEmptyMessageIsNotSent() throws Exception {
		logIn("2");
		ChatActivity chat = openChatFromProfile("3");
		// Whitespace-only text must not be sent, so the conversation with 3 stays empty.
		send(chat, "   ");
		assertTrue(EMChatManager.getInstance().getConversation("3").getAllMessages().isEmpty());

		chat.findViewById(R.id.iv_jubao).performClick();
		// The report icon opens a dialog, and its btn_harass button sends the report to the
		// server.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_harass).performClick();
		waitFor(() -> !backend.reports.isEmpty());
		// The first recorded report must name the reporting account, 2, as user_id and the chat
		// partner, 3, as target_user_id.
		Map<String, String> report = backend.reports.get(0);
		assertEquals("2", report.get("user_id"));
		assertEquals("3", report.get("target_user_id"));
	}

	@Test
	public void theOlderChatListShowsAMessageFromTheOtherUser() throws Exception {
		// A message from user 3 viewed by user 2 is a received one; its content must still show in
		// tv_msg.
		MessageInfo received = new MessageInfo();
		received.setFromUserId("3");
		received.setContent("你好");
		ChatListAdapter adapter = new ChatListAdapter(RuntimeEnvironment.getApplication(), List.of(received));
		adapter.setUserId("2");
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("你好", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
	}
}
