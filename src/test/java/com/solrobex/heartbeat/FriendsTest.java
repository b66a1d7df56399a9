/*
 * Checks the friends tab, friend applications and another user's profile against the backend's
 * per-user friends, liked and tags data and the local friend cache. swipeLeft fakes a leftward
 * finger drag on a list row to reveal its swipe menu, mainOn opens the main screen on a given tab
 * and is also used by MineTest, and row finds a shown row by its text. Each test seeds or reads
 * the backend, stores a login, drives a screen, then waits until both the server state and the
 * views agree.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrobex.heartbeat.backend.Backend;
import com.solrobex.heartbeat.db.CacheFriendInfoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the friends tab, friend applications and another user's profile. */
public class FriendsTest extends AppTestCase {

	/** Swipes the list's row at the given list position to the left, as a finger would. */
	static View swipeLeft(ListView list, int position) {
		// getChildAt counts only shown rows, so the list position is offset by the first visible
		// one; a position off screen gives null and the next line fails.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The drag starts 10 px inside the list's right edge at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Four samples 20 ms apart in event time, moving left by 40, 120 and 200 px from the
		// start.
		float[] xs = { x, x - 40, x - 120, x - 200 };
		for (int i = 0; i < xs.length; i++) {
			// The first sample is DOWN, the last UP, and the ones between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
			list.dispatchTouchEvent(e);
			// MotionEvent.obtain takes events from a pool, so each is recycled once dispatched.
			e.recycle();
		}
		return row;
	}

	static MainActivity mainOn(int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The id given is a tab header view such as R.id.top_friend_layout; clicking it selects
		// that tab.
		main.findViewById(tab).performClick();
		return main;
	}

	@Test
	public void friendsTabListsTheFriendsAndSwipeDeletesOne() throws Exception {
		storeLogin("2", "token-2");
		MainActivity main = mainOn(R.id.top_friend_layout);
		final ListView list = (ListView) main.findViewById(R.id.friend_list);
		// Two rows are awaited for user 2 from the backend's data.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		assertTrue(texts(list).contains("阿杰"));
		// Loading the tab also caches user 2's friends locally; one cached row is expected.
		assertEquals(1, CacheFriendInfoHelper.getInstance(main).queryFriend("2").size());

		View row = swipeLeft(list, 1);
		// A positive scrollX shows the row has slid left; its second child is the revealed menu.
		assertTrue(row.getScrollX() > 0);
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
		// Deleting must end the friendship on both sides on the server, shrink the list to one
		// row, empty the local cache and show the success toast.
		menu.getChildAt(0).performClick();
		waitFor(() -> !backend.friends("2").contains("3"));
		waitFor(() -> list.getCount() == 1);
		assertFalse(backend.friends("3").contains("2"));
		assertEquals(0, CacheFriendInfoHelper.getInstance(main).queryFriend("2").size());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollingPastTheLastOfTenFriendsKeepsTheListAndSaysThereAreNoMore() throws Exception {
		// Nine new accounts become friends with user 2 on both sides, each dated i seconds in the
		// past in epoch seconds, so the 2 rows of the test above grow to the 11 awaited below.
		for (int i = 1; i <= 9; i++) {
			Backend.Account a = new Backend.Account();
			a.name = "好友" + i;
			backend.add(a);
			a.friends.put("2", System.currentTimeMillis() / 1000 - i);
			backend.user("2").friends.put(a.user_id, System.currentTimeMillis() / 1000 - i);
		}
		storeLogin("2", "token-2");
		MainActivity main = mainOn(R.id.top_friend_layout);
		final ListView list = (ListView) main.findViewById(R.id.friend_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 11);
		// Jumps to the last row, index 10, then idles the main looper so layout runs before the
		// drag.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		float x = list.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// Drags upward from 10 px above the bottom in 60 px steps, 300 ms apart, to pull past the
		// end and start a load of more friends.
		for (int i = 0; i < 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 300, action, x, list.getHeight() - 10 - i * 60, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		// The server has no more, so the load must end with the no-more toast while the list stays
		// shown, the empty view stays hidden and no footer is left.
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.have_friend).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.no_friend).getVisibility());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void anApplicationShowsWithItsCountAndIsApprovedAnotherDeleted() throws Exception {
		// User 6 applies to user 2 by liking them a minute ago, which with the existing data makes
		// the mine tab's remind badge show 2.
		backend.user("6").liked.put("2", System.currentTimeMillis() / 1000 - 60);
		storeLogin("2", "token-2");
		MainActivity main = mainOn(R.id.top_mine_layout);
		final TextView remind = (TextView) main.findViewById(R.id.remind);
		waitFor(() -> remind.getVisibility() == View.VISIBLE);
		assertEquals("2", remind.getText().toString());

		main.findViewById(R.id.rel_apply).performClick();
		FriendApplyActivity apply = next(main, FriendApplyActivity.class);
		final ListView list = (ListView) apply.findViewById(R.id.listview);
		// Four rows are awaited; settle then lets the rows lay out before their views are read.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 4);
		settle(100);
		// Row 1 is an application already accepted, so its added mark shows; rows 2 and 3 are
		// users 5 and 6.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_added).getVisibility());
		assertEquals("大伟", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("丽丽", ((TextView) list.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());

		// Approving row 2, user 5, must make them friends on both sides and then mark the row
		// added.
		list.getChildAt(2).findViewById(R.id.btn_approve).performClick();
		waitFor(() -> backend.friends("2").contains("5"));
		assertTrue(backend.friends("5").contains("2"));
		waitFor(() -> list.getChildAt(2).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);

		// Swiping row 3, user 6's application, exposes item_right; clicking it must remove 6's
		// like of 2 and drop the row, leaving three.
		View row = swipeLeft(list, 3);
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.item_right).performClick();
		waitFor(() -> !backend.user("6").liked.containsKey("2"));
		assertEquals(3, list.getCount());
		assertFalse(texts(list).contains("丽丽"));
	}

	@Test
	public void anApplicantsProfileAcceptsAndTheApplicationListMarksIt() throws Exception {
		storeLogin("2", "token-2");
		FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class).setup().get();
		final ListView list = (ListView) apply.findViewById(R.id.listview);
		// Without the like user 6 gets in the test above, the list has three rows.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		settle(100);
		// Clicks row 2, user 5's application, which opens the profile with an accept button.
		list.performItemClick(list.getChildAt(2), 2, 2);
		OtherProfileActivity other = next(apply, OtherProfileActivity.class);
		final TextView approve = (TextView) other.findViewById(R.id.btn_approve);
		assertEquals("接受", approve.getText().toString());
		// Waits for the profile description so the accept click acts on a loaded profile.
		waitFor(() -> ((TextView) other.findViewById(R.id.p_des)).getText().length() > 0);
		approve.performClick();
		waitFor(() -> backend.friends("2").contains("5"));
		// Accepting hides the button, shows the chat button, and the still open application list
		// must mark row 2 added.
		waitFor(() -> approve.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, other.findViewById(R.id.img_chat).getVisibility());
		waitFor(() -> list.getChildAt(2).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
	}

	@Test
	public void acceptingAnApplicationWhileTheApplicationListIsEmptyKeepsTheListShown() throws Exception {
		// User 6 has no applications, so the list shows its empty view.
		storeLogin("6", "token-6");
		final FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class).setup().get();
		waitFor(() -> apply.findViewById(R.id.no_apply).getVisibility() == View.VISIBLE);
		// User 2's like of 6 is added after the list has loaded, so the list never held it.
		backend.user("2").liked.put("6", System.currentTimeMillis() / 1000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class);
		intent.putExtra("userId", "2");
		// added false opens the profile as a non-friend, so the accept button shows.
		intent.putExtra("added", false);
		final OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
		waitFor(() -> ((TextView) other.findViewById(R.id.p_des)).getText().length() > 0);
		final View approve = other.findViewById(R.id.btn_approve);
		approve.performClick();
		waitFor(() -> approve.getVisibility() == View.GONE);
		assertTrue(backend.friends("6").contains("2"));
		// The application list must keep showing its empty view after the accept.
		assertEquals(View.VISIBLE, apply.findViewById(R.id.no_apply).getVisibility());
	}

	@Test
	public void applyingFromAnotherUsersProfileReachesTheirApplications() throws Exception {
		storeLogin("2", "token-2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class);
		intent.putExtra("userId", "6");
		// The apply extra with added false makes the button read as an application rather than an
		// accept.
		intent.putExtra("apply", "apply");
		intent.putExtra("added", false);
		OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
		final TextView des = (TextView) other.findViewById(R.id.p_des);
		waitFor(() -> des.getText().length() > 0);
		TextView approve = (TextView) other.findViewById(R.id.btn_approve);
		assertEquals("申请加为好友", approve.getText().toString());
		approve.performClick();
		// Applying records user 2's like of 6 on the server without making them friends.
		waitFor(() -> backend.user("2").liked.containsKey("6"));
		waitFor(() -> "申请已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(backend.friends("6").contains("2"));
	}

	/** The shown row of the list that holds the text. */
	private static View row(ListView list, String text) {
		// Searches only the shown children; a row scrolled off screen raises AssertionError
		// listing the shown texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	@Test
	public void twoTagsAddedFromAFriendsProfileStayMarkedAfterAScroll() throws Exception {
		// Gives user 3 tags 3, 5, 8 and 9; the profile's tag list is then awaited with nine rows.
		backend.user("3").tags.addAll(java.util.Arrays.asList("3", "5", "8", "9"));
		storeLogin("2", "token-2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class);
		intent.putExtra("userId", "3");
		OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
		final ListView list = (ListView) other.findViewById(R.id.tag_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 9);
		// Scrolls to the end so the rows for tags 8 and 9 are on screen and can be found by text.
		list.setSelection(8);
		waitFor(() -> texts(list).containsAll(java.util.Arrays.asList("甜点", "R&B")));
		row(list, "甜点").findViewById(R.id.btn_add).performClick();
		row(list, "R&B").findViewById(R.id.btn_add).performClick();
		// Adding both rows must add tag ids 8 and 9 to user 2 on the server.
		waitFor(() -> backend.user("2").tags.containsAll(java.util.Arrays.asList("8", "9")));
		settle(100);
		// Scrolling away and back makes the list rebind its row views, so the added marks must
		// come from the adapter's data and not from leftover views.
		list.setSelection(0);
		settle(50);
		list.setSelection(8);
		settle(50);
		for (String tag : new String[] { "甜点", "R&B" }) {
			assertEquals(tag, View.VISIBLE, row(list, tag).findViewById(R.id.tv_add).getVisibility());
			assertEquals(tag, View.GONE, row(list, tag).findViewById(R.id.btn_add).getVisibility());
		}
	}

	@Test
	public void aFriendsRowShowsTheDistanceFromMyFixAndTheDayWeMatched() throws Exception {
		storeLogin("2", "token-2");
		com.solrobex.heartbeat.app.AppApplication app = (com.solrobex.heartbeat.app.AppApplication) RuntimeEnvironment.getApplication();
		// Sets this device's location on the application object; the friend row's distance from it
		// is expected as 12.6km.
		app.lat = 39.9042;
		app.lon = 116.4074;
		MainActivity main = mainOn(R.id.top_friend_layout);
		final ListView list = (ListView) main.findViewById(R.id.friend_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		// The match date is expected to be today in yyyy-MM-dd in the default time zone.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertTrue(texts(list).toString(), texts(list).containsAll(java.util.Arrays.asList("12.6km", "相识于 " + today)));
	}
}
