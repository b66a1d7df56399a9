/*
 * Tests the recommendation card stack on MainActivity against the fake backend: swipes, like
 * buttons, the match screen, paging, the filter popup and the RecommendActivity detail screen.
 * mainAs logs in through WelcomeActivity and dismisses the guide. cards waits for either the stack
 * or the empty view and reads names top card first. swipe feeds a five-event drag and advances the
 * looper clock so the fling completes. Tests that need requests left unanswered hold the backend's
 * monitor while acting, so replies come only after the synchronized block ends.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.backend.Backend;
import com.solrobex.heartbeat.bean.RecommandNewInfo;
import com.solrobex.heartbeat.view.SwipeFlingAdapterView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the recommend tab, like and pass, the match screen, the filter popup and a person's detail. */
public class RecommendTest extends AppTestCase {

	/** Logs in as the user and opens the main screen as the splash does; the guide overlay is dismissed. */
	private MainActivity mainAs(String userId) throws Exception {
		// Same token-<id> password form as storeLogin elsewhere.
		storeLogin(userId, "token-" + userId);
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		MainActivity main = next(welcome, MainActivity.class);
		View guide = main.findViewById(R.id.guide_layout);
		// The guide is shown on the first main screen and hidden by its btn_konw button.
		assertEquals(View.VISIBLE, guide.getVisibility());
		main.findViewById(R.id.btn_konw).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		return main;
	}

	/** The names on the cards the stack shows, once the recommendations have arrived. */
	private static List<String> cards(MainActivity main) throws Exception {
		final SwipeFlingAdapterView stack = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		final View empty = main.findViewById(R.id.no_recommend);
		// Waiting on either condition lets the helper return for users with no recommendations
		// too.
		waitFor(() -> stack.getChildCount() > 0 || empty.getVisibility() == View.VISIBLE);
		List<String> names = new ArrayList<String>();
		// Children are read from last to first because the last child is drawn on top, so the
		// first name is the top card.
		for (int i = stack.getChildCount() - 1; i >= 0; i--) {
			names.add(((TextView) stack.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	/** Drags the top card sideways as a finger would and lets it fly out. */
	private static void swipe(MainActivity main, boolean left) {
		SwipeFlingAdapterView stack = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		View card = stack.getSelectedView();
		// The drag starts at the card's centre.
		float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
		// Each step is a sixth of the stack width and four steps follow the down event, e.g. width
		// 600 gives step 100 and the finger lifts 400 to the side.
		float step = (left ? -1 : 1) * stack.getWidth() / 6f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 5; i++) {
			// Event 0 is the press, event 4 the release and 1 to 3 moves, 20 ms apart.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x + i * step, y, 0);
			stack.dispatchTouchEvent(e);
			e.recycle();
		}
		// Advancing the clock 500 ms runs the fling animation and the callbacks it posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Adds people of user 6's tag 民谣, named 路人1 and on, whom user 6 is recommended after 阿杰. */
	private void addPassersBy(int count) {
		for (int i = 1; i <= count; i++) {
			Backend.Account a = new Backend.Account();
			a.name = "路人" + i;
			// Age 30 and tag "6" put every passer-by into user 6's recommendations.
			a.age = 30;
			a.tags.add("6");
			backend.add(a);
		}
	}

	@Test
	public void theNextPageShowsThePeopleNotYetShown() throws Exception {
		// 12 passers-by plus user 3 give 13 candidates for user 6.
		addPassersBy(12);
		MainActivity main = mainAs("6");
		cards(main);
		final SwipeFlingAdapterView stack = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		// The first page holds 10 of the 13.
		assertEquals(10, stack.getAdapter().getCount());
		// Seven swipes leave 3 cards of the first page; the next page adds the last 3, so the
		// count reaches 6 and item 5 is the twelfth passer-by.
		for (int i = 0; i < 7; i++) {
			swipe(main, true);
		}
		waitFor(() -> stack.getAdapter().getCount() == 6);
		assertEquals("路人12", ((RecommandNewInfo) stack.getAdapter().getItem(5)).getName());
		// a change from one network to another while connected (wifi to mobile) reloads no page
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Two connectivity broadcasts while connected must leave the adapter at 6.
		main.sendBroadcast(change);
		main.sendBroadcast(change);
		settle(500);
		assertEquals(6, stack.getAdapter().getCount());
	}

	@Test
	public void aPageThatArrivesAfterTheLastCardIsGoneIsShown() throws Exception {
		addPassersBy(12);
		MainActivity main = mainAs("6");
		cards(main);
		final SwipeFlingAdapterView stack = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		synchronized (backend) { // the server answers nothing until the last card is swiped away
			for (int i = 0; i < 10; i++) {
				swipe(main, true);
			}
		}
		// All 10 cards are gone before the page arrives; the 3 remaining candidates must then
		// appear.
		waitFor(() -> stack.getAdapter().getCount() == 3);
		// The empty view stays hidden once the late page has filled the stack.
		assertEquals(View.GONE, main.findViewById(R.id.no_recommend).getVisibility());
	}

	@Test
	public void twoQuickLikesOpenTheMatchScreenWithTheOneWhoMatched() throws Exception {
		// User 3 already liked user 6, with a time in seconds, so user 6 liking user 3 is a match.
		backend.user("3").liked.put("6", System.currentTimeMillis() / 1000);
		addPassersBy(1);
		final MainActivity main = mainAs("6");
		assertEquals(Arrays.asList("阿杰", "路人1"), cards(main));
		synchronized (backend) { // the server answers neither like before both are made
			swipe(main, false);
			swipe(main, false);
		}
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		StartChartActivity match = next(main, StartChartActivity.class);
		// The match screen shows the person who matched, the first card, not the one liked last.
		assertEquals("阿杰", ((RecommandNewInfo) match.getIntent().getParcelableExtra("rec")).getName());
	}

	@Test
	public void swipingLeftPassesTheUser() throws Exception {
		MainActivity main = mainAs("2");
		cards(main);
		swipe(main, true);
		// User 2's only card is user 5; after the pass a fresh MainActivity also shows no cards,
		// so the pass is kept on the server.
		waitFor(() -> backend.user("2").passed.contains("5"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_recommend).getVisibility());
		assertTrue(cards(Robolectric.buildActivity(MainActivity.class).setup().get()).isEmpty());
	}

	@Test
	public void likingOneWhoLikedYouOpensTheMatchScreen() throws Exception {
		MainActivity main = mainAs("2");
		cards(main);
		// Swiping right likes user 5, and the assertions below show this makes them friends.
		swipe(main, false);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		StartChartActivity match = next(main, StartChartActivity.class);
		assertTrue(backend.friends("2").contains("5"));
		match.findViewById(R.id.btn_start).performClick();
		// The match screen's start button opens ChatActivity for user 5.
		Intent chat = shadowOf(match).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("5", chat.getStringExtra("userId"));
	}

	@Test
	public void theLikeButtonLikesOneWhoDidNotLikeYouWithoutAMatch() throws Exception {
		final MainActivity main = mainAs("6");
		cards(main);
		SwipeFlingAdapterView stack = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		stack.getSelectedView().findViewById(R.id.btn_like).performClick();
		waitFor(() -> backend.user("6").liked.containsKey("3"));
		// The short settle gives a wrongly started match screen time to show up before asserting
		// none.
		settle(100);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(backend.friends("6").contains("3"));
		// The liked card leaves the adapter even without a match.
		assertEquals(0, stack.getAdapter().getCount());
	}

	@Test
	public void aMatchOnTheFirstOfTwoQuickLikesOpensTheMatchScreenWithThatPerson() throws Exception {
		Backend.Account a = new Backend.Account();
		a.name = "路人";
		a.age = 30;
		// Tag "1" puts this person into user 2's stack after user 5, as the assertion below shows.
		a.tags.add("1");
		backend.add(a);
		MainActivity main = mainAs("2");
		assertEquals(Arrays.asList("大伟", "路人"), cards(main));
		SwipeFlingAdapterView stack = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		// Picks whichever child is not the selected card, i.e. the card beneath it.
		View second = stack.getChildAt(0) == stack.getSelectedView() ? stack.getChildAt(1) : stack.getChildAt(0);
		stack.getSelectedView().findViewById(R.id.btn_like).performClick();
		Thread.sleep(600); // a second tap on a like button within 500 ms is ignored
		second.findViewById(R.id.btn_like).performClick();
		// The second like is awaited first so the match screen checked next reflects both likes;
		// it must still show user 5.
		waitFor(() -> backend.user("2").liked.containsKey(a.user_id));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		RecommandNewInfo rec = shadowOf(main).getNextStartedActivity().getParcelableExtra("rec");
		assertEquals("5", rec.getUser_id());
	}

	@Test
	public void withTheAgeUnknownThePopupSetsTheBirthday() throws Exception {
		// An empty birthday and age 0 leave the age range bar disabled and offer the prompt to set
		// a birthday.
		backend.user("6").birthday = "";
		backend.user("6").age = 0;
		MainActivity main = mainAs("6");
		cards(main);
		main.findViewById(R.id.btn_select).performClick();
		View content = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		assertFalse(content.findViewById(R.id.range_bar).isEnabled());
		content.findViewById(R.id.btn_prompt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The backend age becomes positive once the dialog's positive button is handled.
		waitFor(() -> backend.user("6").age > 0);
		settle(50);
		assertEquals("生日设置成功", ShadowToast.getTextOfLatestToast());
		// The app's cached profile must carry the same age as the backend.
		assertEquals(String.valueOf(backend.user("6").age), AppApplication.profile.getAge());
	}

	@Test
	public void withNoProfileLoadedThePopupStillSetsTheBirthday() throws Exception {
		AppApplication.profile = null; // as after a splash that went on offline
		storeLogin("6", "token-6");
		// Built directly instead of through WelcomeActivity, so no profile gets loaded.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_select).performClick();
		View content = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(R.id.btn_prompt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "生日设置成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theFilterSexIsSavedAndReloads() throws Exception {
		MainActivity main = mainAs("6");
		assertEquals(Arrays.asList("阿杰"), cards(main));
		main.findViewById(R.id.btn_select).performClick();
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing female and confirming closes the popup, reloads the cards and saves
		// sex_orientation as "0".
		popup.getContentView().findViewById(R.id.radio_female).performClick();
		popup.getContentView().findViewById(R.id.sure).performClick();
		assertFalse(popup.isShowing());
		assertEquals(Arrays.asList("晓晓"), cards(main));
		waitFor(() -> "0".equals(backend.user("6").settings.get("sex_orientation")));
	}

	@Test
	public void theDetailScreenAddsOneOfTheirTags() throws Exception {
		// User 5 gains tag 9, which the second half of the test adds to user 2.
		backend.user("5").tags.add("9");
		MainActivity main = mainAs("2");
		cards(main);
		SwipeFlingAdapterView stack = (SwipeFlingAdapterView) main.findViewById(R.id.frame);
		View card = stack.getSelectedView();
		float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Press and release at one point 50 ms apart make a tap, which opens the detail screen
		// instead of swiping.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, y, 0);
			stack.dispatchTouchEvent(e);
			e.recycle();
		}
		RecommendActivity detail = next(main, RecommendActivity.class);
		final ListView list = (ListView) detail.findViewById(R.id.rec_list);
		// The detail list has 5 rows once loaded.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 5);
		assertTrue(((TextView) list.findViewById(R.id.rec_des)).getText().toString().endsWith(",男,天蝎座"));
		// Scrolling to row 3 lays out that row's tiles so the caption can be found.
		list.setSelection(3);
		waitFor(() -> texts(list).contains("跑步"));
		View tile = tile(list, "跑步");
		tile.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the tile adds tag "2" to user 2 on the backend.
		waitFor(() -> backend.user("2").tags.contains("2"));
		settle(50);
		assertEquals("添加标签成功！", ShadowToast.getTextOfLatestToast());
		// A second tap on the same tile is refused locally with a toast.
		tile.performClick();
		assertEquals("已是你的标签，不能重复添加！", ShadowToast.getTextOfLatestToast());

		// Row 2 holds the tag 9 added to user 5 at the start.
		list.setSelection(2);
		waitFor(() -> texts(list).contains("R&B"));
		tile(list, "R&B").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> backend.user("2").tags.contains("9"));
	}

	@Test
	public void withoutTagsASwipeOffersTheirPageWhosePassLeavesTheNextCard() throws Exception {
		// Without tags, the first swipe shows a dialog instead of passing.
		backend.user("6").tags.clear();
		MainActivity main = mainAs("6");
		assertEquals(Arrays.asList("阿杰", "大伟"), cards(main));
		swipe(main, true);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btn_addother_tags).performClick();
		final RecommendActivity detail = next(main, RecommendActivity.class);
		final ListView list = (ListView) detail.findViewById(R.id.rec_list);
		waitFor(() -> list.getAdapter() != null);
		// Passing on the detail screen finishes it, records the pass of user 3 and leaves user 5
		// as the only card.
		detail.findViewById(R.id.btn_pass).performClick();
		waitFor(() -> detail.isFinishing());
		assertTrue(backend.user("6").passed.contains("3"));
		settle(100);
		assertEquals(Arrays.asList("大伟"), cards(main));
	}

	/** The picture of the interest tile captioned with the name. */
	private static View tile(View root, String name) {
		// Depth-first search: when a TextView child of a group has the name, the group's first
		// child, the picture, is returned; null means no caption matched.
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (c instanceof TextView && name.equals(((TextView) c).getText().toString())) {
					return g.getChildAt(0);
				}
				View found = tile(c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
