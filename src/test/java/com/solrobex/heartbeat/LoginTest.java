/*
 * Tests login entered from the wizard's login link. loginFromTheWizard waits for the wizard's tag
 * grid, follows the link, fills account and password and presses login. The tests check that a
 * right password stores the token and profile, registers a device token, keeps the password out of
 * the recorded requests and lets a later splash go straight to the main screen; that a wrong
 * password shows the server's message and stores no login; and that empty fields are marked red
 * while nothing is sent.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.db.CacheTokenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: log in from the wizard's link to the main screen; a wrong password shows the server's error; an empty field sends nothing. */
public class LoginTest extends AppTestCase {

	private NewLoginActivity loginFromTheWizard(String account, String password) throws Exception {
		final SetArchivesActivity wizard = Robolectric.buildActivity(SetArchivesActivity.class).setup().get();
		// Waits for the tag grid's adapter so the wizard has finished loading before the link is
		// clicked.
		waitFor(() -> ((GridView) wizard.findViewById(R.id.tag_cloud)).getAdapter() != null);
		wizard.findViewById(R.id.tv_login).performClick();
		NewLoginActivity login = next(wizard, NewLoginActivity.class);
		((EditText) login.findViewById(R.id.ed_name)).setText(account);
		((EditText) login.findViewById(R.id.ed_psd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void aStoredAccountLogsInAndTheNextLaunchGoesStraightToTheMainScreen() throws Exception {
		final NewLoginActivity login = loginFromTheWizard("13800000002", "123456");
		waitFor(() -> login.isFinishing());
		next(login, MainActivity.class);
		// The stored token must be user 2's, and the shared profile must be user 2's.
		assertEquals("token-2", CacheTokenHelper.getInstance(RuntimeEnvironment.getApplication()).selectTable().getToken());
		assertEquals("2", AppApplication.profile.getUser_id());
		// A device token must reach the server for user 2 after login.
		waitFor(() -> !backend.user("2").devicetoken.isEmpty());
		// The whole request log, as a string, must not contain the word password.
		assertFalse(backend.requests.toString(), backend.requests.toString().contains("password"));

		// A new splash with the stored token must finish straight to the main screen, without the
		// wizard.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		next(welcome, MainActivity.class);
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndNoMainScreen() throws Exception {
		final NewLoginActivity login = loginFromTheWizard("13800000002", "654321");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login must leave no stored login status.
		assertEquals("", CacheTokenHelper.getInstance(RuntimeEnvironment.getApplication()).selectStatus());
	}

	@Test
	public void anEmptyAccountOrPasswordIsMarkedAndNothingIsSent() throws Exception {
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		int red = login.getResources().getColor(R.color.red), gray = login.getResources().getColor(R.color.gray);
		// Pressing login with both fields empty marks only the account field: its hint shows and
		// its divider turns red, while the password hint stays hidden.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.pls_input_account).getVisibility());
		assertEquals(red, backgroundColor(login.findViewById(R.id.input_account_divider)));
		assertEquals(View.INVISIBLE, login.findViewById(R.id.pls_input_pwd).getVisibility());

		((EditText) login.findViewById(R.id.ed_name)).setText("13800000002");
		assertEquals(View.INVISIBLE, login.findViewById(R.id.pls_input_account).getVisibility());
		assertEquals(gray, backgroundColor(login.findViewById(R.id.input_account_divider)));
		EditText password = (EditText) login.findViewById(R.id.ed_psd);
		// Enter in the password field runs the same check, now marking the empty password.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.VISIBLE, login.findViewById(R.id.pls_input_pwd).getVisibility());
		assertEquals(red, backgroundColor(login.findViewById(R.id.input_pwd_divider)));
		password.setText("123456");
		assertEquals(View.INVISIBLE, login.findViewById(R.id.pls_input_pwd).getVisibility());
		assertEquals(gray, backgroundColor(login.findViewById(R.id.input_pwd_divider)));

		// After half a second no dialog, toast or finish may appear, since nothing was sent.
		settle(500);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
