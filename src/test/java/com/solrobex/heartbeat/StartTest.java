/*
 * Checks how the splash routes on start: a fresh install goes to the guide, and a stored login
 * goes to the main screen once the profile arrives, or after a refusal toast when the server
 * rejects the token. The guide starts registration only while its agreement box is ticked, and it
 * can show the agreement page. On the main screen each tab swaps in its own layout, and an upgrade
 * prompt appears only when the backend serves a newer version. That prompt's download saves the
 * package and starts the installer, unless an empty package gets an error toast instead.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the splash routes by the stored login state; the guide; the main screen's tabs and upgrade prompt. */
public class StartTest extends AppTestCase {

	@Test
	public void freshInstallShowsTheGuide() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		GuideActivity guide = next(welcome, GuideActivity.class);
		assertTrue(welcome.isFinishing());
		assertNotNull(guide.findViewById(R.id.xintiao_login));
	}

	@Test
	public void storedLoginOpensTheMainScreenOnceTheProfileArrives() throws Exception {
		storeLogin("2", "token-2");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals("小雨", com.solrobex.heartbeat.app.AppApplication.profile.getName());
		assertNotNull(main.findViewById(R.id.frame));
	}

	@Test
	public void storedLoginOpensTheMainScreenWhenTheServerRefusesTheProfile() throws Exception {
		storeLogin("2", "token-2");
		// Changing the backend's token leaves the stored token invalid, so the profile request is
		// refused.
		backend.user("2").token = "token-new";
		final WelcomeActivity refused = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> refused.isFinishing());
		assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
		next(refused, MainActivity.class);
	}

	@Test
	public void guideStartsRegistrationOnlyWithTheAgreementTickedAndShowsTheAgreement() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		CheckBox agree = (CheckBox) guide.findViewById(R.id.cb_agree);
		// With the box clear, nothing starts and a toast asks for agreement.
		agree.setChecked(false);
		guide.findViewById(R.id.xintiao_login).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals(guide.getString(R.string.agreed), ShadowToast.getTextOfLatestToast());
		agree.setChecked(true);
		guide.findViewById(R.id.xintiao_login).performClick();
		next(guide, SetArchivesActivity.class);
		guide.findViewById(R.id.agreement).performClick();
		AgreeActivity page = next(guide, AgreeActivity.class);
		assertEquals(CommonConstant.agree, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void eachTabShowsItsFragment() throws Exception {
		storeLogin("2", "token-2");
		MainActivity main = launchMain();
		// Parallel arrays: tab i's layout holds root view roots[i].
		int[] tabs = { R.id.top_recommend_layout, R.id.top_friend_layout, R.id.top_mine_layout, R.id.top_setting_layout };
		int[] roots = { R.id.linear_parent, R.id.friend_list, R.id.hots_list, R.id.set_filter_layout };
		final View container = main.findViewById(R.id.frame_main_container);
		assertNotNull(container.findViewById(roots[0]));
		// Tabs are clicked from last to first, so the default tab 0 is checked again after leaving
		// it.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < roots.length; j++) {
				// After each click exactly one root is found: the root of the tab just clicked.
				assertEquals("tab " + i + " shows layout of tab " + j, i == j, container.findViewById(roots[j]) != null);
			}
			if (i == 1) {
				// The friends tab fills its list from a request, so its rows are awaited before
				// the next click.
				waitFor(() -> texts(container).contains("阿杰"));
			}
		}
	}

	@Test
	public void upgradePromptShowsOnlyForANewerVersionAndCancelClosesIt() throws Exception {
		storeLogin("2", "token-2");
		assertEquals(View.GONE, launchMain().findViewById(R.id.mainLayoutView).getVisibility());
		// With the default version no prompt shows; serving version 19 shows it, with the upgrade
		// text followed by 19.
		backend.version = "19";
		MainActivity main = launchMain();
		View prompt = main.findViewById(R.id.mainLayoutView);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertTrue(texts(prompt).contains(main.getString(R.string.upgrade) + "19"));
		main.findViewById(R.id.btncancel).performClick();
		assertEquals(View.GONE, prompt.getVisibility());
	}

	@Test
	public void upgradeDownloadsTheServedPackageAndStartsTheInstaller() throws Exception {
		storeLogin("2", "token-2");
		backend.version = "19";
		final MainActivity main = launchMain();
		// Confirming downloads the package, closes the progress dialog and starts a view intent on
		// the saved file.
		main.findViewById(R.id.btnok).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(StringUtils.APK_FILE_ROOT, "heartbeat_19.apk"), apk);
		// The file on disk holds exactly the bytes the backend served for version 19.
		assertEquals("Heartbeat 19", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aPackageServedWithNoLengthIsRefusedAndNotInstalled() throws Exception {
		storeLogin("2", "token-2");
		backend.version = "19";
		// A zero-length package gets the parse-error toast, no installer and a closed dialog.
		backend.setPackage("19", new byte[0]);
		final MainActivity main = launchMain();
		main.findViewById(R.id.btnok).performClick();
		waitFor(() -> "解析包出现错误！".equals(ShadowToast.getTextOfLatestToast()));
		// The extra settle lets any late start appear before the test asserts that none happened.
		settle(300);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A launch with the stored login, once the splash has opened the main screen and stored the version reply. */
	private static MainActivity launchMain() throws Exception {
		final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharefile", 0);
		// Removing the stored upgrade entry first makes the wait below end only once this launch's
		// version reply is stored.
		prefs.edit().remove("upgrade").commit();
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing() && prefs.contains("upgrade"));
		// Builds the main screen from the splash's started intent and makes it visible, so the
		// prompt's visibility reflects a shown window.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
