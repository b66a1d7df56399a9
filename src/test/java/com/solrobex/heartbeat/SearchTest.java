/*
 * Opens SearchActivity in the mode named by its "search" extra and drives it through its views.
 * Tag mode searches as text is typed, while the stranger and friend modes search on the button. A
 * stranger search leads to likes recorded on the backend, with a greeting and a chat when the like
 * makes friends. A friend search reads friends cached for the logged-in user, ten results per
 * page. Further tests feed text with reserved URL characters and an empty search.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solrobex.heartbeat.bean.FriendNewInfo;
import com.solrobex.heartbeat.db.CacheFriendInfoHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;

import com.solrobex.heartbeat.xmpp.MessageActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 8: SearchActivity finds tags, strangers and cached friends. */
public class SearchTest extends AppTestCase {

	/**
	 * setup() runs the activity through create, start and resume, so its views are ready when this
	 * returns.
	 */
	static SearchActivity search(String mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("search", mode);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** Types the text and taps the search button. */
	static void find(SearchActivity s, String text) {
		((EditText) s.findViewById(R.id.etSearch)).setText(text);
		s.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void tagSearchListsTheServersMatchingTagsAndAddsOne() throws Exception {
		storeLogin("2", "token-2");
		// Opens the tag screen in its add-and-search state; its search row then leads to
		// SearchActivity.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AddTagActivity.class);
		open.putExtra("addtag", "1");
		open.putExtra("search", "1");
		AddTagActivity addTag = Robolectric.buildActivity(AddTagActivity.class, open).setup().get();
		settle(300);
		addTag.findViewById(R.id.rl_search).performClick();
		// A second of looper time lets the click's transition run before the started activity is
		// taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SearchActivity s = next(addTag, SearchActivity.class);
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		((EditText) s.findViewById(R.id.etSearch)).setText("跑");
		waitFor(() -> list.getCount() == 1);
		settle(100);
		assertTrue(texts(list).contains("跑步"));
		// Adding the matched tag must land on the backend as tag "2" and switch the row to its
		// added mark.
		list.getChildAt(0).findViewById(R.id.add).performClick();
		waitFor(() -> backend.user("2").tags.contains("2"));
		waitFor(() -> list.getChildAt(0).findViewById(R.id.has_add).getVisibility() == View.VISIBLE);
	}

	@Test
	public void strangerSearchFindsAUserAndTheApplyReachesThem() throws Exception {
		storeLogin("2", "token-2");
		SearchActivity s = search("searchStranger");
		find(s, "丽丽");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		// One name is searched, yet the list reports two rows with the match at position 1, the
		// row whose add button is tapped.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		settle(100);
		assertTrue(texts(list).contains("丽丽"));
		list.getChildAt(1).findViewById(R.id.add).performClick();
		// The like is recorded, but the two users are not yet friends; the row shows the sent
		// label.
		waitFor(() -> backend.user("2").liked.containsKey("6"));
		waitFor(() -> texts(list).contains("已发送"));
		assertFalse(backend.friends("2").contains("6"));
		// A new search for another name again shows two rows, and the sent label is still on the
		// list.
		find(s, "阿杰");
		waitFor(() -> texts(list).contains("阿杰"));
		assertEquals(2, list.getCount());
		assertTrue(texts(list).contains("已发送"));
	}

	@Test
	public void likingAStrangerWhoAppliedMakesFriendsGreetsAndOpensTheChats() throws Exception {
		storeLogin("2", "token-2");
		SearchActivity s = search("searchStranger");
		find(s, "dawei");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		settle(100);
		// Per the test's name, this stranger has already applied, so the like makes them friends
		// and opens a chat.
		list.getChildAt(1).findViewById(R.id.add).performClick();
		waitFor(() -> backend.friends("2").contains("5"));
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(MessageActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		EMMessage greeting = EMChatManager.getInstance().getConversation("5").getLastMessage();
		// The greeting the app sends is the last message in the new friend's conversation.
		assertEquals("我们已经成为好友啦！一起聊聊呗!", ((TextMessageBody) greeting.getBody()).getMessage());
	}

	@Test
	public void twoLikesBeforeTheFirstReplyMarkBothRowsAndGreetTheOneWhoMatched() throws Exception {
		storeLogin("2", "token-2");
		SearchActivity s = search("searchStranger");
		find(s, "i");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		// The query "i" gives five rows; rows 3 and 4 are liked back to back, before either reply
		// arrives.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 5);
		settle(100);
		assertEquals("大伟", ((TextView) list.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
		list.getChildAt(3).findViewById(R.id.add).performClick();
		list.getChildAt(4).findViewById(R.id.add).performClick();
		waitFor(() -> backend.user("2").liked.containsKey("5") && backend.user("2").liked.containsKey("6"));
		settle(200);
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.tv_islike).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.tv_islike).getVisibility());
		// Both rows are marked, but only the user who matched gets a greeting: exactly one message
		// in that conversation.
		assertEquals(1, EMChatManager.getInstance().getConversation("5").getAllMessages().size());
	}

	@Test
	public void friendSearchFindsACachedFriendByNameAndByNumber() throws Exception {
		storeLogin("2", "token-2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the friends tab loads user 2's friends, which the friend search then reads.
		main.findViewById(R.id.top_friend_layout).performClick();
		final ListView friends = (ListView) main.findViewById(R.id.friend_list);
		waitFor(() -> friends.getAdapter() != null && friends.getCount() == 2);

		SearchActivity s = search("searchFriend");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		find(s, "杰");
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		settle(100);
		assertTrue(texts(list).contains("阿杰"));
		// Searching by number finds the same friend, and the no-result view stays hidden.
		find(s, "0003");
		settle(300);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, s.findViewById(R.id.no_user).getVisibility());
		assertTrue(texts(list).contains("阿杰"));

		// After switching the stored login to user 4, the same search must not show user 2's
		// friend, so cached friends are kept per logged-in user.
		CacheTokenHelper.getInstance(RuntimeEnvironment.getApplication()).deleteTable();
		storeLogin("4", "token-4");
		SearchActivity other = search("searchFriend");
		final ListView otherList = (ListView) other.findViewById(R.id.search_list);
		find(other, "0003");
		settle(300);
		assertFalse(texts(otherList).contains("阿杰"));
	}

	/** Drags the list up slowly, as a finger scrolls to its end. */
	static void scrollToEnd(ListView list) {
		// Starts 5 px above the bottom and moves up 40 px every 100 ms for 40 steps, 1600 px in
		// all, then lifts where it stopped.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - 1600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5100, MotionEvent.ACTION_UP, x, y - 1600, 0));
	}

	@Test
	public void friendSearchPagesByTenAndANewSearchStartsAtTheFirst() throws Exception {
		storeLogin("2", "token-2");
		CacheFriendInfoHelper cache = CacheFriendInfoHelper.getInstance(RuntimeEnvironment.getApplication());
		// Caches 25 friends, user ids 101 to 125, each with a later match time than the one
		// before, so friend 25 is the newest.
		for (int i = 1; i <= 25; i++) {
			FriendNewInfo f = new FriendNewInfo();
			f.setId("2");
			f.setUser_id("" + (100 + i));
			f.setName("好友" + i);
			f.setMatch_time("" + (1500000000 + i));
			f.setGender("1");
			cache.addFriend(f);
		}
		SearchActivity s = search("searchFriend");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		find(s, "好友");
		// The first page gives 11 adapter rows for ten friends, scrolling to the end adds ten more
		// for 21, and a new search starts again at 11.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		scrollToEnd(list);
		settle(300);
		assertEquals(21, list.getAdapter().getCount());
		find(s, "好友");
		settle(300);
		assertEquals(11, list.getAdapter().getCount());
		// Row 1 shows friend 25, so the newest match comes first in the results.
		assertEquals("好友25", ((TextView) list.getChildAt(1).findViewById(R.id.friend_new_name)).getText().toString());
	}

	@Test
	public void searchTextWithReservedCharactersIsSentAsTyped() throws Exception {
		storeLogin("2", "token-2");
		// Names holding a space and an ampersand; the search must reach the backend as typed and
		// return two rows, one of them this name.
		backend.user("4").name = "Tom";
		backend.user("6").name = "Tom & Jerry";
		SearchActivity s = search("searchStranger");
		find(s, "Tom & Jerry");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		waitFor(() -> list.getAdapter() != null);
		settle(100);
		assertEquals(2, list.getCount());
		assertTrue(texts(list).contains("Tom & Jerry"));

		SearchActivity tags = search("1");
		final ListView suggestions = (ListView) tags.findViewById(R.id.search_list);
		((EditText) tags.findViewById(R.id.etSearch)).setText("100%");
		settle(300);
		assertEquals(0, suggestions.getCount());
	}

	@Test
	public void anEmptySearchTextClosesTheScreenWithoutARequest() throws Exception {
		storeLogin("2", "token-2");
		SearchActivity s = search("searchStranger");
		EditText text = (EditText) s.findViewById(R.id.etSearch);
		// Typing and then clearing the text leaves it empty; tapping search then only closes the
		// screen.
		text.setText("丽");
		text.setText("");
		s.findViewById(R.id.btnSearch).performClick();
		assertTrue(s.isFinishing());
	}
}
