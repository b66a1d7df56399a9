/*
 * Runs the login, registration and account-setting screens against a local XMPP server and the
 * fake backend inherited from AppTestCase. The xmpp and send helpers act as other users' phones,
 * and unread and lastFrom read the app's two chat cache tables back. Together they let one test
 * check delivery both while the app user was offline and while ChatService was running. The app's
 * static XmppConnection is closed after each test so every login opens a fresh session. The begin
 * helper stores a login for user 6, writes a small file to the head-picture path and submits
 * BeginActivity; the last two tests check what the backend then holds.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.UserInfo;
import com.solrobex.heartbeat.db.CacheChatMessageHelper;
import com.solrobex.heartbeat.db.CacheLastChatMessageHelper;
import com.solrobex.heartbeat.service.ChatService;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.xmpp.XmppConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the older screens LoginActivity (with XMPP on prosody, scripts/xmpp-server.sh), RegistActivity, BeginActivity. */
public class OlderScreensTest extends AppTestCase {
	/**
	 * Used both as the connection's service name and as the part after "@" in every recipient
	 * address, so senders and the app address the same domain.
	 */
	private static final String DOMAIN = "203.0.113.10";

	@After
	public void closeXmpp() {
		// Runs after every test so an XMPP session opened by the app in one test is not carried
		// into the next.
		XmppConnection.closeConnection();
	}

	/** Another phone: the account on the XMPP server with its token as password, as the backend makes it at login. */
	private static XMPPConnection xmpp(String userId) throws XMPPException {
		// Port 15222 is the same port the XMPP test puts in the heartbeat.xmpp.port property
		// before the app logs in.
		XMPPConnection con = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 15222, DOMAIN));
		con.connect();
		try {
			// createAccount throws when the account already exists, so the exception is swallowed
			// and the login below uses the existing account with the same password.
			new AccountManager(con).createAccount(userId, "token-" + userId);
		} catch (XMPPException e) {
			// made by an earlier run
		}
		con.login(userId, "token-" + userId);
		return con;
	}

	private static void send(XMPPConnection from, String to, String text) {
		// The bare id is turned into a full address, e.g. "2" becomes "2@" followed by DOMAIN,
		// with chat type so the app treats it as a chat message.
		Message msg = new Message(to + "@" + DOMAIN, Message.Type.chat);
		msg.setBody(text);
		from.sendPacket(msg);
	}

	/** ConnectTask's start of ChatService, which Robolectric records but does not run (it waits 5 s for more offline messages). */
	private static Intent chatService() {
		// Scans every service start recorded since the last clear and matches on the component's
		// class name.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (ChatService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		// Null means ChatService has not been started yet, which is what loginXiaoyu polls on.
		return null;
	}

	private static List<MessageInfo> unread(String from) {
		// Returns the cached messages from that sender id; the list stays empty until one arrives,
		// which the polling loop in the XMPP test relies on.
		return new CacheChatMessageHelper(RuntimeEnvironment.getApplication()).selectTableById(from);
	}

	private static String lastFrom(String userId) {
		for (MessageUserInfo u : new CacheLastChatMessageHelper(RuntimeEnvironment.getApplication()).selectTable()) {
			if (userId.equals(u.getUser_id())) {
				// Joins name and last message as "name:message" so one equals check covers both
				// columns.
				return u.getName() + ":" + u.getLast_message();
			}
		}
		// Null when the table has no row for that sender.
		return null;
	}

	/** Logs in as 小雨 on LoginActivity, up to its start of ChatService once XMPP is connected. */
	private static void loginXiaoyu() throws InterruptedException {
		// Without this clear, a second login would find the ChatService start recorded by the
		// first and return at once.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_name)).setText("xiaoyu");
		((EditText) login.findViewById(R.id.ed_psd)).setText("123456");
		// The loop then polls up to 30 s, settling 100 ms per round; on timeout it just returns
		// and the caller's assertions report the failure.
		login.findViewById(R.id.btn_login).performClick();
		long end = System.currentTimeMillis() + 30000;
		while (chatService() == null && System.currentTimeMillis() < end) {
			settle(100);
		}
	}

	@Test
	public void xmppMessagesReachTheChatTablesWhileOfflineAndLive() throws Exception {
		// Set before the first login; 15222 is also the port the helper connections in xmpp use.
		System.setProperty("heartbeat.xmpp.port", "15222");
		loginXiaoyu();
		assertTrue(XmppConnection.getConnection(RuntimeEnvironment.getApplication()).isAuthenticated());
		// The recorded backend requests must contain no "password" text, so the login is checked
		// not to send that field.
		assertFalse(backend.requests.toString(), backend.requests.toString().contains("password"));
		// Closing the app's session first means user 3's message to user 2 is sent while user 2 is
		// offline.
		XmppConnection.closeConnection();
		XMPPConnection ajie = xmpp("3");
		send(ajie, "2", "你还在吗");

		// The second login is what fetches the offline message; the two assertions then find it in
		// both cache tables.
		loginXiaoyu();
		assertEquals("你还在吗", unread("3").get(0).getContent());
		assertEquals("阿杰:你还在吗", lastFrom("3"));

		// Robolectric only records the service start, so the recorded intent is run by hand; from
		// here messages arrive live.
		Robolectric.buildService(ChatService.class, chatService()).create().startCommand(0, 1);
		XMPPConnection xiaoxiao = xmpp("4");
		XMPPConnection dawei = xmpp("5");
		send(xiaoxiao, "2", "认识一下");
		send(dawei, "2", "你好呀");
		// Waits up to 20 s for both senders' messages to reach the unread table.
		long end = System.currentTimeMillis() + 20000;
		while ((unread("4").isEmpty() || unread("5").isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(50); // both arrive before the service's handler asks for their profiles
		}
		// The last-chat rows carry the senders' names, so they are awaited separately after the
		// messages themselves.
		waitFor(() -> "晓晓:认识一下".equals(lastFrom("4")) && "大伟:你好呀".equals(lastFrom("5")));
		assertEquals("认识一下", unread("4").get(0).getContent());
		ajie.disconnect();
		xiaoxiao.disconnect();
		dawei.disconnect();
	}

	@Test
	public void createOpensTheWizardOnlyWithTheAgreementTicked() {
		// The first click succeeds without touching the checkbox, so the agreement starts out
		// ticked.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.btn_create).performClick();
		assertEquals(SetArchivesActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(false);
		// With the box unticked the click starts no activity and shows the agreed toast instead.
		regist.findViewById(R.id.btn_create).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(regist.getString(R.string.agreed), ShadowToast.getTextOfLatestToast());
	}

	private BeginActivity begin(String account) throws Exception {
		// Stores user 6 with the token-6 password form used throughout these tests.
		storeLogin("6", "token-6");
		// Puts a four-byte file at the head-picture path; the first begin test expects one more
		// picture on the backend afterwards.
		Files.write(new File(CommonConstant.myhead).toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		UserInfo user = new UserInfo();
		user.setNick("丽丽");
		user.setSex(RuntimeEnvironment.getApplication().getString(R.string.female));
		// The profile travels to BeginActivity as the "USER" extra.
		BeginActivity begin = Robolectric.buildActivity(BeginActivity.class, new Intent().putExtra("USER", user)).setup().get();
		((EditText) begin.findViewById(R.id.ed_id)).setText(account);
		((EditText) begin.findViewById(R.id.ed_psd)).setText("lili2024");
		begin.findViewById(R.id.btn_start).performClick();
		return begin;
	}

	@Test
	public void beginSetsAnAccountTheServerAcceptsAtLogin() throws Exception {
		// Counted before submitting so the assertion below can require exactly one new picture.
		int pictures = backend.user("6").pictures.size();
		final BeginActivity begin = begin("lili_new");
		// Finishing marks success, after which the next started activity must be MainActivity.
		waitFor(() -> begin.isFinishing());
		next(begin, MainActivity.class);
		assertEquals("lili_new", backend.user("6").account);
		assertEquals("lili2024", backend.user("6").password);
		assertEquals(pictures + 1, backend.user("6").pictures.size());
	}

	@Test
	public void beginRefusesAnAccountThatExists() throws Exception {
		// "xiaoyu" is the account loginXiaoyu already uses, so the backend reports it as taken.
		final BeginActivity begin = begin("xiaoyu");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(begin.getString(R.string.account_exeit), ShadowToast.getTextOfLatestToast());
		// User 6 keeps the account "lili" and the screen stays open after the refusal.
		assertEquals("lili", backend.user("6").account);
		assertFalse(begin.isFinishing());
	}
}
