/*
 * Launches as user 2 through the splash to the main screen's settings tab and waits until one
 * wanted-sex switch is on, which shows the settings have loaded. The sex switches are saved to the
 * backend as a sex_orientation code and read back on the next launch. Help and about open their
 * screens, contact-us opens a chat with account "1", and logging out from either the settings tab
 * or ProfileActivity goes back to the guide. After a log-out, a different user's launch must
 * receive chats through a single listener.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the settings tab (FgSetting) and the older ProfileActivity. */
public class SettingsTest extends AppTestCase {

	/** Logged in as user 2: the splash, then the main screen, the settings tab shown and its settings loaded. */
	private MainActivity settingsTab() throws Exception {
		storeLogin("2", "token-2");
		return launch();
	}

	/** A launch up to the settings tab, once its settings are in (a wanted-sex switch is on). */
	private MainActivity launch() throws Exception {
		// The splash finishes only once it has routed; the main screen is the activity it started.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		MainActivity main = next(welcome, MainActivity.class);
		main.findViewById(R.id.top_setting_layout).performClick();
		final ToggleButton female = (ToggleButton) main.findViewById(R.id.tb_female);
		final ToggleButton male = (ToggleButton) main.findViewById(R.id.tb_male);
		// Neither switch is on before the settings reply arrives, so one checked switch marks the
		// load as done.
		waitFor(() -> female.isChecked() || male.isChecked());
		return main;
	}

	@Test
	public void theOtherSexIsWantedUntilTheFemaleSwitchIsSavedAndReadBackOnTheNextLaunch() throws Exception {
		MainActivity main = settingsTab();
		// With only the male switch on, turning female on is saved as "2", and both switches come
		// back on at the next launch.
		assertFalse(((ToggleButton) main.findViewById(R.id.tb_female)).isChecked());
		main.findViewById(R.id.tb_female).performClick();
		waitFor(() -> "2".equals(backend.user("2").settings.get("sex_orientation")));

		MainActivity again = launch();
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_female)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_male)).isChecked());
	}

	@Test
	public void switchingOffTheOnlyWantedSexTurnsTheOtherOn() throws Exception {
		MainActivity main = settingsTab();
		// Turning off male while it is the only switch on stores "0" and turns female on in its
		// place.
		main.findViewById(R.id.tb_male).performClick();
		waitFor(() -> "0".equals(backend.user("2").settings.get("sex_orientation")));
		assertTrue(((ToggleButton) main.findViewById(R.id.tb_female)).isChecked());
	}

	@Test
	public void helpAndAboutOpenTheirScreens() throws Exception {
		MainActivity main = settingsTab();
		main.findViewById(R.id.help_layout).performClick();
		HelpActivity help = next(main, HelpActivity.class);
		assertEquals(com.solrobex.heartbeat.utils.CommonConstant.help,
				shadowOf((android.webkit.WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		main.findViewById(R.id.about_layout).performClick();
		AboutActivity about = next(main, AboutActivity.class);
		// The about screen's version text contains 3.2, the same version the requests send.
		assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().contains("3.2"));
	}

	@Test
	public void contactUsOpensAChatWithTheServiceAccount() throws Exception {
		final MainActivity main = settingsTab();
		main.findViewById(R.id.connect_layout).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ChatActivity chat = next(main, ChatActivity.class);
		assertEquals("1", chat.getIntent().getStringExtra("userId"));
		assertEquals("心跳小助手", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void logOutFromTheSettingsTab() throws Exception {
		MainActivity main = settingsTab();
		logOut(main);
	}

	@Test
	public void logOutFromProfileActivityLeavesTheChatToTheNextUser() throws Exception {
		settingsTab();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		logOut(profile);

		// A different user then logs in; a message sent to them must open a conversation with the
		// sender.
		storeLogin("6", "token-6");
		launch();
		waitFor(() -> EMChat.getInstance().isLoggedIn());
		EMChatServer.sendText("3", "6", "你好");
		assertTrue(EMChatManager.getInstance().getAllConversations().containsKey("3"));
		// Reads the chat manager's private listeners map by reflection; exactly one entry shows
		// that logging out and in again did not leave a second listener.
		Field listeners = EMChatManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		assertEquals(1, ((Map<?, ?>) listeners.get(EMChatManager.getInstance())).size());
	}

	/** Confirms the log-out dialog: the guide shows, the chat is logged out, and so is the next launch. */
	private void logOut(Activity from) throws Exception {
		// A known device token lets the test see the log-out clear it on the backend.
		backend.user("2").devicetoken = "device-2";
		waitFor(() -> EMChat.getInstance().isLoggedIn());
		from.findViewById(R.id.btn_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.exit).performClick();
		next(from, GuideActivity.class);
		assertTrue(from.isFinishing());
		assertFalse(EMChat.getInstance().isLoggedIn());
		waitFor(() -> backend.user("2").devicetoken.isEmpty());

		// The next splash goes to the guide, so the log-out also cleared the stored login.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(welcome, GuideActivity.class);
	}
}
