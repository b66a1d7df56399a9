/*
 * Shows the signed-in user's friends in a lazily loaded list with paging, search, swipe-to-delete
 * and refresh by broadcast. lazyLoad picks one of three request modes: a full load on first use,
 * an update load since a stored timestamp, or a paged part load. getFriends sends the request and
 * pHandler parses the JSON reply. Full and update results are written to the friend cache on a
 * background thread, which then posts MSG_LOAD_PART to showPart so page 1 is fetched for display.
 * Part results are appended to totalList, which backs the adapter. Scrolling to the end fetches
 * the next page.
 */
package com.solrobex.heartbeat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrobex.heartbeat.OtherProfileActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SearchActivity;
import com.solrobex.heartbeat.adapter.FriendListNewAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.FriendNewInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheFriendInfoHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.swipemenulistview.SwipeMenu;
import com.solrobex.heartbeat.swipemenulistview.SwipeMenuCreator;
import com.solrobex.heartbeat.swipemenulistview.SwipeMenuItem;
import com.solrobex.heartbeat.swipemenulistview.SwipeMenuListView;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DensityUtil;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.ToastUtil;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FgFriend extends FgLazy {
	private static final String TAG = FgFriend.class.getSimpleName();
	public LinearLayout have_friend_layout, ll_container;
	private View view;
	public SwipeMenuListView mListView;
	private Activity activity;
	private FriendListNewAdapter mAdapter;
	private TokenInfo info;
	/**
	 * Holds the most recent parsed reply; each pHandler success message overwrites it.
	 */
	private ArrayList<FriendNewInfo> newFriendList;
	/**
	 * Page sent with part and full requests: -1 for a full load, reset to 1 for a part load, and
	 * raised by the scroll listener.
	 */
	private int page = 1;
	/**
	 * Backing list given to the adapter in initListView; part pages are appended to it and a
	 * refresh broadcast clears it.
	 */
	public List<FriendNewInfo> totalList = new ArrayList<FriendNewInfo>();
	private LinearLayout ll_load_friends;
	private RelativeLayout fg_rl_search_friend_container;
	private View header;
	public RelativeLayout rl_search_friends;
	private DeleteHandler deleteHandler;
	/**
	 * Adapter index of the last visible friend row, computed in onScroll and compared with the
	 * adapter's last index.
	 */
	private int lastCount;
	private View moreFooterView;
	private CacheFriendInfoHelper cacheFriendInfoHelper;
	private LayoutInflater layoutInflater;
	private RefreshReceiver mReceiver;
	private GeneralScrollViewListener generalScrollViewListener;
	private static final String LOAD_ALL_TAG = "load_all";
	private static final String LOAD_PART_TAG = "load_part";
	private static final String LOAD_UPDATE_TAG = "load_update";
	/**
	 * Mode of the request in flight; getFriends and pHandler both read it, so loadFriends sets it
	 * before each request.
	 */
	private String tag;
	private RelativeLayout no_friend_layout;
	/**
	 * Set when the first part reply arrives, after which lazyLoad returns at once.
	 */
	private boolean mHasLoadedOnce;
	/**
	 * Set after init so lazyLoad cannot touch views that do not exist yet.
	 */
	private boolean isPrepared;
	private static final int MSG_LOAD_PART = 0;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * The index stored in the arguments is read back into mCurIndex when the view is first
	 * created.
	 */
	public static FgFriend newInstance(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_index", index);
		FgFriend fragment = new FgFriend();
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilLog.e(TAG, "onCreateView");
		// The inflated view is cached, so init and lazyLoad run only on the first call; later
		// calls reuse the view.
		if (view == null) { // 首次加载Fragment
			view = inflater.inflate(R.layout.fg_friend, container, false);
			Bundle bundle = getArguments();
			if (bundle != null) {
				mCurIndex = bundle.getInt("fragment_index");
			}
			init(); // 数据加载方法
			isPrepared = true;
			lazyLoad();
		}
		// 缓存的view需要判断是否已添加parent
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void setLastFriendTimeStamp(
			ArrayList<FriendNewInfo> friendList) {
		// The element at index 0 is taken as the newest entry. An empty or null list throws here,
		// and the caller's catch still posts the part load.
		FriendNewInfo lastInfo = friendList.get(0);
		String lastTimeStamp = lastInfo.getMatch_time();

		UtilLog.e(TAG, "lastTimeStamp = " + lastTimeStamp);
		Util.setUpdateFriendsPf(getActivity(), lastTimeStamp);
	}

	private void loadFriendsIntoDb(final ArrayList<FriendNewInfo> mList) {
		cacheFriendInfoHelper = CacheFriendInfoHelper
				.getInstance(getActivity());
		// A new single-thread executor is created for each call and shut down right after the task
		// is submitted, so its thread ends when the task finishes.
		ExecutorService singleThreadExecutor = Executors
				.newSingleThreadExecutor();
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (mList != null) {
						int size = mList.size();
						if (size > 0){
							for (int i = 0; i < size; i++) {
								FriendNewInfo item = mList.get(i);
								String mineUserId;
								// When the token info has no user id, it is read from the token
								// cache and kept in info for the remaining items.
								if (info != null && info.getUserId() != null) {
									mineUserId = info.getUserId();
								} else {
									info = CacheTokenHelper.getInstance(
											getActivity()).selectTable();
									mineUserId = info.getUserId();
								}
								// The id field is overwritten with the owner's user id, so each
								// cached row records which account it belongs to.
								item.setId(mineUserId);
								cacheFriendInfoHelper.addFriend(item);
							}
						}
					}
					setLastFriendTimeStamp(mList);
					// The fragment may be detached by the time the task ends; then the first-load
					// flag and the follow-up load are skipped.
					if (getActivity() != null) {
						Util.setFirstLoadFriends(getActivity(), false);
						// showPart was created on the main thread, so
						// the follow-up part load runs there rather than on the executor thread.
						showPart.sendEmptyMessage(MSG_LOAD_PART);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A failure still triggers the part load, which switches the screen from the
					// loading layout back to the list layout.
					showPart.sendEmptyMessage(MSG_LOAD_PART);
				}
			}

		});
		singleThreadExecutor.shutdown();
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (NetworkDetector.detect(activity)) {
			// The first-load flag selects a full load. Otherwise a stored timestamp selects an
			// update load, and with no timestamp a part load is used.
			if (Util.getFirstLoadFriends(getActivity())) {
				loadFriends(LOAD_ALL_TAG);
			} else {
				if (Util.getUpdateFriendsPf(getActivity()) != null) {
					loadFriends(LOAD_UPDATE_TAG);
				} else {
					loadFriends(LOAD_PART_TAG);
				}
			}

		} else {
			NetworkDetector.dialog(activity);
		}
	}

	/**
	 * A full load sets page to -1 and shows the loading layout. A part load resets page to 1 and
	 * shows the list. An update load keeps page unchanged and shows the loading layout. A null tag
	 * sends nothing.
	 */
	private void loadFriends(String tag) {
		this.tag = tag;
		if (tag != null) {
			if (LOAD_ALL_TAG.equals(tag)) {
				page = -1;
				have_friend_layout.setVisibility(View.GONE);
				ll_load_friends.setVisibility(View.VISIBLE);
			} else if (LOAD_PART_TAG.equals(tag)) {
				page = 1;
				have_friend_layout.setVisibility(View.VISIBLE);
				ll_load_friends.setVisibility(View.GONE);
			} else if (LOAD_UPDATE_TAG.equals(tag)) {
				have_friend_layout.setVisibility(View.GONE);
				ll_load_friends.setVisibility(View.VISIBLE);
			}
			getFriends();
		}
	}

	@Override
	protected String getChildTag() {
		return TAG;
	}

	@Override
	protected void init() {
		ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
		rl_search_friends = (RelativeLayout) view
				.findViewById(R.id.rl_search_friends);
		have_friend_layout = (LinearLayout) view
				.findViewById(R.id.have_friend);
		have_friend_layout.setVisibility(View.VISIBLE);
		no_friend_layout = (RelativeLayout) view.findViewById(R.id.no_friend);
		ll_load_friends = (LinearLayout) view
				.findViewById(R.id.ll_load_friends);
		ll_load_friends.setVisibility(View.GONE);
		mListView = (SwipeMenuListView) view.findViewById(R.id.friend_list);
		generalScrollViewListener = new GeneralScrollViewListener();
		mListView.setOnScrollListener(generalScrollViewListener);
		moreFooterView = LayoutInflater.from(activity).inflate(
				R.layout.more_last, null);
		mReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("com.solrobex.heartbeat." + "RefreshFriend");
		// The receiver is registered on the application context, and onDestroy unregisters it
		// through the same context.
		activity.getApplicationContext().registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Runs when page 1 of a part load arrives. It binds the adapter to totalList and adds the
	 * search header only if the list has none, so later page-1 loads do not stack headers.
	 */
	private void initListView() {
		layoutInflater = LayoutInflater.from(activity);
		mAdapter = new FriendListNewAdapter(activity, totalList);

		header = layoutInflater.inflate(
				R.layout.acticity_message_headerview, null);
		rl_search_friends = (RelativeLayout) header
				.findViewById(R.id.rl_search_friends);
		rl_search_friends.setVisibility(View.VISIBLE);
		fg_rl_search_friend_container = (RelativeLayout) header
				.findViewById(R.id.fg_rl_search_friend_container);
		fg_rl_search_friend_container.setVisibility(View.VISIBLE);
		if (mListView.getHeaderViewsCount() <= 0){
			mListView.addHeaderView(header);
		}
		fg_rl_search_friend_container
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent addIntent = new Intent(activity,
								SearchActivity.class);
						addIntent.putExtra("search", "searchStranger");
						startActivity(addIntent);
					}
				});

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// 进入他人资料页面
				UtilLog.e(TAG, "userId = " + ((FriendNewInfo) mAdapter.getItem(position - 1))
						.getUser_id());
				Intent intent = new Intent(activity,
						OtherProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", ((FriendNewInfo) mAdapter.getItem(position - 1)).getUser_id());
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						activity.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(activity, 90));
				// set title and icon
				deleteItem.setTitle("删除");
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mListView.setMenuCreator(creator);

		// listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
					// Index 0 is the delete item added by the creator above.
					case 0:
						// delete
						String targetUserId = ((FriendNewInfo) mAdapter.getItem(position))
								.getUser_id();
						UtilLog.e(TAG, "position = " + position + "targetUserId "
								+ targetUserId);
						// The handler captures the row position and target id at swipe time and
						// uses them when the server replies.
						deleteHandler = new DeleteHandler(position,targetUserId);
						deleteFriend(targetUserId);
						break;
					case 1:
						mAdapter.notifyDataSetChanged();
						break;
					}

				// false : close the menu; true : not close the menu
				return false;
			}
		});

		
	}

	private void getFriends() {
		String timeStamp;
		// Token info comes from the application object on each request and replaces any value
		// loaded earlier.
		AppApplication application = (AppApplication)activity.getApplication();
		this.info = application.info;
		String url = "";
		if (tag != null) {
			if (LOAD_UPDATE_TAG.equals(tag)) {
				// An update request sends the stored timestamp so the server returns only newer
				// friends.
				timeStamp = Util.getUpdateFriendsPf(getActivity());
				url = CommonConstant.userFriendsTimeStampList + "?" + "token="
						+ info.getToken() + "&" + "user_id=" + info.getUserId()
						+ "&" + "platform=2&v=3.2&" + "timestamp=" + timeStamp;
				UtilLog.e(TAG, "user_friends/getfriendsintimestamp timestamp = "
								+ timeStamp);
			} else if (LOAD_PART_TAG.equals(tag) || LOAD_ALL_TAG.equals(tag)) {
				// The footer appears only for pages after the first, which come from the scroll
				// listener; removeFootView takes it off when the part reply arrives.
				if (page > 1) {
					mListView.addFooterView(moreFooterView);
				}
				url = CommonConstant.userFriendsTimeList + "?" + "token="
						+ info.getToken() + "&" + "user_id="
						+ info.getUserId() + "&" + "platform=2&v=3.2&" + "page="
						+ page;
				UtilLog.e(TAG, "user_friends/timelist page = " + page);
			}
			// pHandler treats what 1 as success with JSON text in obj and what 0 as an error
			// message in obj.
			GetData get = new GetData(url, pHandler);
			get.getDataInfo();
		}

	}

	private void deleteFriend(String target_user_id) {
		String url = CommonConstant.friendRemove + "?" + "user_id="
				+ info.getUserId() + "&" + "token=" + info.getToken() + "&"
				+ "target_user_id=" + target_user_id
				+ "&platform=2&v=3.2";
		UtilLog.e(TAG, "target_user_id = " + target_user_id);
		GetData get = new GetData(url, deleteHandler);
		get.getDataInfo();
	}

	@SuppressLint("HandlerLeak")
	Handler pHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					UtilLog.e(TAG, "msg = " + msg.toString());
					String data = msg.obj.toString();
					Gson gson = new Gson();
					// The JSON array is parsed into a list of FriendNewInfo through Gson's
					// TypeToken.
					newFriendList = gson.fromJson(data,
							new TypeToken<List<FriendNewInfo>>() {
							}.getType());
					// A non-empty full or update result is stored in the database first, and that
					// path then triggers a part load for display. A part result is appended to the
					// list on screen. An empty part result shows the no-friends layout on page 1 and
					// the no-more toast on a later page.
					if (newFriendList != null && (newFriendList.size() > 0 || LOAD_PART_TAG.equals(tag))) {
						UtilLog.e(TAG, "size > 0 && tag = " + tag);
						if (tag != null) {
							if (LOAD_ALL_TAG.equals(tag)) {
								loadFriendsIntoDb(newFriendList);
							} else if (LOAD_UPDATE_TAG.equals(tag)) {
								loadFriendsIntoDb(newFriendList);
							} else if (LOAD_PART_TAG.equals(tag)) {
								// Any part reply, even an empty one, marks the fragment as loaded.
								mHasLoadedOnce = true;
								removeFootView();
								if (newFriendList != null) {
									if (newFriendList.size() > 0) {
										totalList.addAll(newFriendList);
										// Page 1 builds the list view, and later pages only
										// refresh the adapter.
										if (page == 1){
											initListView();
										} else if (page > 1) {
											if (mAdapter != null){
												mAdapter.notifyDataSetChanged();
											}
										}
									} else {
										if (page == 1) {
											have_friend_layout
													.setVisibility(View.GONE);
											no_friend_layout
													.setVisibility(View.VISIBLE);
										} else if (page > 1) {
											Toast.makeText(activity,
															"没有更多数据了",
															Toast.LENGTH_SHORT)
													.show();
										}
									}

								}
							}
						}
					} else {
						// This branch covers a null reply and an empty full or update reply. A
						// full load shows the no-friends layout, and an update with nothing new
						// goes straight to the part load.
						UtilLog.e(TAG, "size > 0 && tag = " + tag);
						if (tag != null) {
							if (LOAD_ALL_TAG.equals(tag)
									|| LOAD_PART_TAG.equals(tag)) {
								ll_load_friends.setVisibility(View.GONE);
								have_friend_layout.setVisibility(View.GONE);
								no_friend_layout.setVisibility(View.VISIBLE);
							} else if (LOAD_UPDATE_TAG.equals(tag)) {
								showPart.sendEmptyMessage(MSG_LOAD_PART);
							}
						}
					}
				break;
				case 0:
					// An error reply shows the text the request put in obj.
					Toast.makeText(activity.getApplicationContext(),
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@SuppressLint("HandlerLeak")
	Handler showPart = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_PART:
					loadFriends(LOAD_PART_TAG);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * One instance is made per delete, so each reply removes the row that was swiped.
	 */
	class DeleteHandler extends Handler {
		public DeleteHandler(int position,String targetUserId) {
			mPosition = position;
			mTargetUserId = targetUserId;
		}
		int mPosition = 0;
		public int getPosition() {
			return mPosition;
		}
		String mTargetUserId;
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ToastUtil.showMessage(activity, "删除成功");
					UtilLog.e(TAG, "删除成功");
					AppApplication application = (AppApplication)activity.getApplication();
					info = application.info;
					// The cached row is deleted only when both the owner id and the target id are
					// known.
					if (mTargetUserId != null && info != null && info.getUserId() != null) {
						CacheFriendInfoHelper
						.getInstance(getActivity())
						.delFriendById(info.getUserId(), mTargetUserId);
					}
					if (mAdapter != null) {
						// The row is removed by the position captured at swipe time.
						mAdapter.remove(getPosition());
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 0:
					ToastUtil.showMessage(activity, msg.obj.toString());
					break;
			}
			super.handleMessage(msg);
		}
	}

	private void removeFootView() {
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(moreFooterView);
		}
	}

	@Override
	public void onDestroy() {
		UtilLog.e(TAG, "onDestroy");
		// Pending messages are dropped first so no handler runs against the destroyed fragment.
		removeAllHandler();
		if (mReceiver != null) {
			activity.getApplicationContext().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void removeAllHandler() {
		if (deleteHandler != null) {
			deleteHandler.removeCallbacksAndMessages(null);
		}

		if (pHandler != null) {
			pHandler.removeCallbacksAndMessages(null);
		}

		if (showPart != null) {
			showPart.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Clears the list and resets page before the update load. The update result is cached, and the
	 * following page-1 part load refills totalList and rebuilds the list view.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			UtilLog.e(TAG, "receive broadcast!");
			if (NetworkDetector.detect(activity)) {
				page = 1;
				if (totalList != null) {
					totalList.clear();
				}
				loadFriends(LOAD_UPDATE_TAG);
			} else {
				NetworkDetector.dialog(activity);
			}
		}
	}

	private int mCurIndex = -1; // 当前Fragment的index

	/**
	 * Fetches the next page when the adapter holds at least 10 friends, the last friend row is
	 * visible and scrolling has stopped.
	 */
	public class GeneralScrollViewListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mAdapter != null && mAdapter.getCount() >= 10) {
				if (lastCount == mAdapter.getCount() - 1) {
					if (scrollState == SCROLL_STATE_IDLE) {
						// page is raised before the request, so the next reply fills the next page
						// under the current tag.
						page++;
						getFriends();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mListView.getFooterViewsCount() > 0) {
				lastCount = firstVisibleItem + visibleItemCount - 1;
			} else {
				// With no footer, subtracting 2 removes the header offset and turns a count into
				// an index. For example, with 20 friends, firstVisibleItem 11 and visibleItemCount
				// 10 give 11+10-2 = 19, which equals getCount()-1.
				lastCount = firstVisibleItem + visibleItemCount - 2;
			}
		}
	}
}
