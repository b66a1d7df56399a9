/*
 * Tests the main screen's mine tab as user 2. mineTab runs the splash with a stored token, builds
 * the main screen from the intent the splash started, opens the mine tab and waits for the intro,
 * keeping the controller in mainController so tests can pause and resume the main screen. returnTo
 * hands a finished child's result code back to the main screen under the intent that started it,
 * which makes the tab reload. The tests cover the loaded profile, a refused token, editing nick,
 * intro and pictures, adding and removing tags, and sharing.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrobex.heartbeat.adapter.AddTagAdapter;
import com.solrobex.heartbeat.view.MyViewPager;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the mine tab (FgProfile), editing it, its tags, sharing it. */
public class MineTest extends AppTestCase {
	/**
	 * Set by mineTab, so only valid in a test that called it first.
	 */
	private ActivityController<MainActivity> mainController;

	/** Logged in as user 2: the splash, the main screen, the mine tab shown with the profile in. */
	private MainActivity mineTab() throws Exception {
		storeLogin("2", "token-2");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		// Building the main screen from the splash's own intent gives it whatever extras the
		// splash passed.
		mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		MainActivity main = mainController.get();
		main.findViewById(R.id.top_mine_layout).performClick();
		final TextView intro = (TextView) main.findViewById(R.id.p_intro);
		// A non-empty intro shows the profile has arrived from the server.
		waitFor(() -> intro.getText().length() > 0);
		return main;
	}

	/** The shown row of the list that holds the text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	private static int pages(MainActivity main) {
		// The picture pager's page count; the edit test expects it to grow from 1 to 2 after a
		// picture is added.
		return ((MyViewPager) main.findViewById(R.id.myViewPager)).getAdapter().getCount();
	}

	/** Hands the finished activity's result back to the main screen, which started it for a result. */
	private static void returnTo(MainActivity main, Activity done, Intent started) {
		assertTrue(done.isFinishing());
		// Passes the child's result code and no data under the original intent, as the system
		// would on return.
		shadowOf(main).receiveResult(started, shadowOf(done).getResultCode(), null);
	}

	@Test
	public void mineTabShowsMyProfileFromTheServer() throws Exception {
		MainActivity main = mineTab();
		assertEquals("喜欢篮球和火锅", ((TextView) main.findViewById(R.id.p_intro)).getText().toString());
		assertEquals(1, pages(main));
		// The tag list must hold the three tags, and the liked-tags label must mention 3.
		assertTrue(texts(main.findViewById(R.id.hots_list)).containsAll(java.util.Arrays.asList("篮球", "摇滚", "火锅")));
		assertTrue(((TextView) main.findViewById(R.id.tv_liketags)).getText().toString().contains("3"));
		assertEquals("1", ((TextView) main.findViewById(R.id.remind)).getText().toString());
	}

	@Test
	public void aRefusedProfileRequestWithNoProfileStoredShowsTheServersWordsAndOpensNoEditOrShare() throws Exception {
		// A token the server refuses, and no profile stored locally.
		storeLogin("2", "token-of-an-older-login");
		MainActivity main = FriendsTest.mainOn(R.id.top_mine_layout);
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// After settling, edit and share must do nothing: no activity started and no dialog shown.
		settle(1000);
		main.findViewById(R.id.btn_edit).performClick();
		main.findViewById(R.id.btn_share).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void editingTheIntroAndAddingAPictureChangeTheServerAndTheTab() throws Exception {
		MainActivity main = mineTab();
		main.findViewById(R.id.btn_edit).performClick();
		// The edit screen is built from the tab's started intent so returnTo can hand its result
		// back under it.
		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityController<EditArchivesActivity> editController = Robolectric.buildActivity(EditArchivesActivity.class, started).setup();
		EditArchivesActivity edit = editController.get();
		assertEquals("小雨", ((EditText) edit.findViewById(R.id.tv_nick)).getText().toString());

		GridView grid = (GridView) edit.findViewById(R.id.gridview);
		// The grid's last cell adds a picture; the dialog's first item starts a gallery pick.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		final Uri photo = Uri.parse("content://media/external/images/media/7");
		final byte[] png = Files.readAllBytes(Paths.get("stubs/backend/pics/u3.png"));
		// The picked content URI is mapped to a PNG's bytes read from disk, so the crop screen can
		// decode it.
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		CropArchivesActivity crop = next(edit, CropArchivesActivity.class);
		// The tv_location view confirms the crop; pausing and resuming the edit screen lets it
		// take the new picture, after which the server must hold 2.
		crop.findViewById(R.id.tv_location).performClick();
		editController.pause().resume();
		waitFor(() -> backend.user("2").pictures.size() == 2);

		EditText nick = (EditText) edit.findViewById(R.id.tv_nick);
		// An empty nick is refused locally with a toast; the screen stays open and the server
		// keeps the old name.
		nick.setText("");
		edit.findViewById(R.id.btn_ok).performClick();
		assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());
		settle(100);
		assertFalse(edit.isFinishing());
		assertEquals("小雨", backend.user("2").name);

		// With the nick restored and a new intro, saving must finish the screen and store the
		// intro on the server.
		nick.setText("小雨");
		((EditText) edit.findViewById(R.id.ed_introduce)).setText("周末打篮球");
		edit.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("周末打篮球", backend.user("2").intro);
		returnTo(main, edit, started);
		final TextView intro = (TextView) main.findViewById(R.id.p_intro);
		// After returning, the tab reloads: the new intro and two picture pages.
		waitFor(() -> intro.getText().toString().equals("周末打篮球"));
		assertEquals(2, pages(main));
	}

	@Test
	public void addingATagAndRemovingOneChangeTheTagsOnTheServer() throws Exception {
		final MainActivity main = mineTab();
		main.findViewById(R.id.add_tags).performClick();
		final AddTagActivity add = next(main, AddTagActivity.class);
		final ListView suggestions = (ListView) add.findViewById(R.id.tag_list);
		waitFor(() -> suggestions.getChildCount() > 0);
		// Tags user 2 already has show as added, with no add button.
		assertEquals(View.VISIBLE, row(suggestions, "篮球").findViewById(R.id.has_add).getVisibility());
		assertEquals(View.GONE, row(suggestions, "篮球").findViewById(R.id.add).getVisibility());
		row(suggestions, "跑步").findViewById(R.id.add).performClick();
		waitFor(() -> ((AddTagAdapter) suggestions.getAdapter()).getAddSugs().size() == 1);
		// The added row's tag has id 2 on the server.
		assertTrue(backend.user("2").tags.contains("2"));
		// Scrolls to the end to bring the last rows into view.
		suggestions.setSelection(suggestions.getCount() - 1);
		waitFor(() -> texts(suggestions).contains("R&B"));
		row(suggestions, "游泳").findViewById(R.id.add).performClick();
		row(suggestions, "R&B").findViewById(R.id.add).performClick();
		// Three tags added in all; the last two must be ids 3 and 9 on the server and show as
		// added.
		waitFor(() -> ((AddTagAdapter) suggestions.getAdapter()).getAddSugs().size() == 3);
		assertTrue(backend.user("2").tags.containsAll(java.util.Arrays.asList("3", "9")));
		assertEquals(View.VISIBLE, row(suggestions, "游泳").findViewById(R.id.has_add).getVisibility());
		assertEquals(View.VISIBLE, row(suggestions, "R&B").findViewById(R.id.has_add).getVisibility());
		add.findViewById(R.id.img_back).performClick();
		assertTrue(add.isFinishing());
		// Pausing and resuming the main screen makes the tab reload its tags.
		mainController.pause().resume();
		final ListView tags = (ListView) main.findViewById(R.id.hots_list);
		waitFor(() -> texts(tags).contains("跑步"));

		main.findViewById(R.id.btn_edit).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		EditArchivesActivity edit = Robolectric.buildActivity(EditArchivesActivity.class, started).setup().get();
		final ListView editTags = (ListView) edit.findViewById(R.id.sug_list);
		// Removing a tag in the edit screen drops it from the list and removes tag id 1 on the
		// server; after returning, the tab drops it too.
		row(editTags, "篮球").findViewById(R.id.btn_reduce).performClick();
		waitFor(() -> !texts(editTags).contains("篮球"));
		assertFalse(backend.user("2").tags.contains("1"));
		edit.findViewById(R.id.img_back).performClick();
		returnTo(main, edit, started);
		waitFor(() -> !texts(tags).contains("篮球"));
	}

	@Test
	public void shareAsksWeChatWhichIsNotInstalledAndWeiboOpensTheShareChooser() throws Exception {
		MainActivity main = mineTab();
		main.findViewById(R.id.btn_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// The first share target's app is absent, so the dialog closes and a toast asks the user
		// to install it.
		share.findViewById(R.id.btn_share_weixin).performClick();
		assertFalse(share.isShowing());
		assertEquals("我们发现您的手机还没有安装微信客户端，请安装后再试一下？", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_share).performClick();
		// The second target starts a chooser wrapping a SEND intent whose text names the profile's
		// owner.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_weibo).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("小雨的资料"));
	}
}
