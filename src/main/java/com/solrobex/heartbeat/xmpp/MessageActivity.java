/*
 * Shows the chat conversations held by the messaging SDK, newest first, below a header that holds
 * a friend-request banner and a search entry. onCreate builds the views and binds the adapter to
 * conversationList. It then either starts LoadConversationTask or, when the SDK has no
 * conversations, fetches one user profile, which heartBeatHandler turns into an imported welcome
 * message followed by a reload. The task runs loadConversationsWithRecentChat off the main thread,
 * filling missing profile data from a local cache or a blocking HTTP request, and onPostExecute
 * copies the sorted result into the list the adapter reads. SDK events, the refresh broadcast and
 * the two handlers all end in refresh() or direct adapter updates on the main thread.
 */
package com.solrobex.heartbeat.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.solrobex.heartbeat.BaseActivity;
import com.solrobex.heartbeat.ChatActivity;
import com.solrobex.heartbeat.FriendApplyActivity;
import com.solrobex.heartbeat.MainActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.SearchActivity;
import com.solrobex.heartbeat.adapter.ChatAllHistoryAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheChatFriendsHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.ToastUtil;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MessageActivity extends BaseActivity implements EMEventListener {
	private final static  String TAG = MessageActivity.class.getSimpleName();
	/**
	 * Message code that makes heartBeatHandler call refresh(); its value 10 keeps it apart from
	 * the 0 and 1 codes the same handler receives for request failure and success.
	 */
	private static final int MSG_REFRESH_LIST = 0x0a;
	private ListView listView;
	private ImageView iv_search_friends;
	private TextView tv_title, tv_add_friends;
	private ImageView img_back;
	private ChatAllHistoryAdapter adapter;
	/**
	 * The SDK's live conversation table keyed by user name, set in initListView;
	 * loadConversationsWithRecentChat locks on it while iterating its values.
	 */
	Hashtable<String , EMConversation> conversations;
	private View header;
	private RelativeLayout rl_add_friend_container, rl_search_friend_container;
	private ProgressBar progressBar;
	private ArrayList<MessageUserInfo> msgs;
	private TokenInfo info;
	/**
	 * Request code used when opening ChatActivity; onActivityResult only acts on results that
	 * carry it.
	 */
	private final int RESULT_BACK_POSITION = 11;
	/**
	 * Backing list handed to ChatAllHistoryAdapter; onPostExecute refills it in place rather than
	 * replacing it, so the adapter always reads this same object.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	/**
	 * Most recently started load; onEvent checks its status to avoid overlapping loads, and back()
	 * cancels it.
	 */
	private LoadConversationTask task;
	/**
	 * Extras of the launching intent; when they are present, back() reopens MainActivity after
	 * finishing.
	 */
	private Bundle bundle;
	private RefreshListReceiver refreshListReceiver;
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_message);
		// Order matters: initViews creates listView before initListView attaches the adapter, and
		// initListView sets conversations before loadConversationList reads it.
		initViews();
		initListView();
		loadConversationList();
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initViews() {
		super.initViews();
		header = getLayoutInflater().inflate(R.layout.acticity_message_headerview, null);
		bundle = getIntent().getExtras();
		listView = (ListView) findViewById(R.id.message_list);
		// The header takes list position 0, which is why the click and context-menu handlers
		// subtract 1 before indexing conversations.
		listView.addHeaderView(header);
		listView.setDividerHeight(0);
		rl_add_friend_container = (RelativeLayout) header.findViewById(R.id.rl_add_friend_container);
		rl_search_friend_container = (RelativeLayout) header.findViewById(R.id.rl_search_friend_container);
		tv_add_friends = (TextView) header.findViewById(R.id.tv_add_friends);
		// The search row's background follows whether the request banner is visible as laid out;
		// cHandler repeats this check after it changes that visibility.
		if(rl_add_friend_container.getVisibility()==View.GONE) {
			rl_search_friend_container.setBackgroundColor(getResources().getColor(R.color.white));
		}else {
			rl_search_friend_container.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		}
		rl_search_friend_container.setVisibility(View.VISIBLE);
		listView.setDividerHeight(0);
		img_back = (ImageView)findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back.setVisibility(View.VISIBLE);
		rl_add_friend_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent applyIntent = new Intent(MessageActivity.this,FriendApplyActivity.class);
				startActivity(applyIntent);
			}
		});
		iv_search_friends = (ImageView) header.findViewById(R.id.iv_search_friends);
		iv_search_friends.setVisibility(View.VISIBLE);
		rl_search_friend_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addIntent = new Intent(MessageActivity.this,SearchActivity.class);
				addIntent.putExtra("search", "searchStranger");
				startActivity(addIntent);
			}
		});
		tv_title.setText("消息");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// Token and user id from this object go into every request URL built below, so it must
		// already be set when this screen opens.
		info = AppApplication.getInstance().info;

		refreshListReceiver = new RefreshListReceiver();
		IntentFilter intentFilterlist = new IntentFilter("com.solrobex.heartbeat.RefreshFriend");
		UtilLog.e(TAG, "registerReceiver friendList_fresh_receiver");
		// Registered on the application context, so onDestroy unregisters it on that same context.
		getApplicationContext().registerReceiver(refreshListReceiver, intentFilterlist);


	}
	private void loadConversationList() {
		// A nonempty SDK table just triggers a reload; an empty one requests a single user
		// profile, and heartBeatHandler case 1 imports a welcome message from that user and then
		// calls refresh().
		if(conversations!=null&&conversations.size()>0){
			refresh();
		}else {
			UtilLog.e(TAG, "no message_cache present heartbeat");
			if (NetworkDetector.detect(MessageActivity.this)) {
				String url = CommonConstant.userInfo + "?target_user_id=" + 1+ "&token="
						+ info.getToken() + "&user_id="
						+ info.getUserId() + "&platform=" + 2 + "&v=3.2";
				GetData userInfoTask = new GetData(url, heartBeatHandler);
				userInfoTask.getDataInfo();
			} else {
				NetworkDetector.dialog(MessageActivity.this);
			}
		}
	}

	public void back(View v) {
		// Cancelling also stops the loop in loadConversationsWithRecentChat from adding more
		// conversations, because it checks isCancelled on each entry.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		this.finish();
		// Only a launch with extras returns to MainActivity; CLEAR_TOP removes activities stacked
		// above an existing instance of it.
		if (bundle != null) {
			Intent intent = new Intent(MessageActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.outrighttoleft, R.anim.outlefttoright);
	}

	/**
	 * Asks the server for the number of pending friend requests; cHandler case 1 receives the JSON
	 * reply and updates the header banner.
	 */
	private void getApplyCnt(){
		String url = CommonConstant.applycnt+ "?token=" + info.getToken() + "&user_id=" + info.getUserId() + "&platform=" + "2" + "&v=3.2";
		GetData dataTask = new GetData(url, cHandler);
		dataTask.getDataInfo();
	}

	private void initListView() {
		conversations = EMChatManager.getInstance().getAllConversations();
		UtilLog.e(TAG,"onCreate conversations.size = "+conversations.size());
		adapter = new ChatAllHistoryAdapter(this, 1, conversationList);
		// 设置adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 进入聊天页面
				Intent intent = new Intent(MessageActivity.this,
						ChatActivity.class);
				Bundle bundle = new Bundle();
				// Because of the header, position 1 maps to index 0; the raw position is also sent
				// along so ChatActivity can return it to onActivityResult.
				EMConversation emConversation = conversationList.get(position - 1);
				bundle.putInt("count", emConversation.getUnreadMsgCount());
				bundle.putString("userId", emConversation.getUserName());
				bundle.putString("ext_field", emConversation.getExtField());
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULT_BACK_POSITION);
				overridePendingTransition(R.anim.inrighttoleft, R.anim.inlefttoright);

			}
		});
		// A long press on a row opens the delete_message menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list keep handling the touch for scrolling and item
				// clicks.
				Util.hideInputManager(MessageActivity.this);
				return false;
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		boolean deleteMessage = false;
		// delete_message passes true as the last argument of deleteConversation and
		// delete_conversation passes false.
		if (item.getItemId() == R.id.delete_message) {
			deleteMessage = true;
			handled = true;
		} else if (item.getItemId() == R.id.delete_conversation) {
			deleteMessage = false;
			handled = true;
		}
		// The context-menu position is offset by the header too, so 1 is subtracted to reach the
		// adapter's item.
		EMConversation tobeDeleteCons = adapter.getItem(((AdapterContextMenuInfo) item.getMenuInfo()).position-1);
		// 删除此会话
		EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), deleteMessage);
		// Removing from the adapter makes the row disappear at once without reloading from the
		// SDK.
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();
		return handled ? true : super.onContextItemSelected(item);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UtilLog.e(TAG, "onActivityResult");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_BACK_POSITION:
				UtilLog.e(TAG, "request code == 11");
				if (data != null) {
					int position = data.getIntExtra("position", 0);
					UtilLog.e(TAG, "position =  " + position);
					// Scrolls back to the row the user opened, using the list position
					// ChatActivity returns; if the extra is absent, the default 0 selects the
					// header row.
					listView.setSelection(position);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void refresh() {
		// Each call creates a new task; the previous reference is overwritten, not cancelled.
		// AsyncTask.execute must run on the main thread, which is why SDK events route through
		// heartBeatHandler.
		task = new LoadConversationTask();
		task.execute();

	}

	/**
	 * Runs on the task's background thread. Collects (last message time, conversation) pairs for
	 * conversations that have messages, fills null extFields with profile JSON, sorts the pairs
	 * newest first and returns only the conversations.
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 过滤掉messages size为0的conversation
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// back() may null the field while this runs: the loop reads the task it started with.
		LoadConversationTask task = this.task;
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) { 
				// Empty conversations are skipped; once the task is cancelled, or if the field was
				// already null at the start, no further pairs are added, so the result holds only
				// what was gathered before that.
				if (conversation.getAllMessages().size() != 0&&task != null&&!task.isCancelled()) {
					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
					String userId = conversation.getUserName();
					// Profile data is only looked up for conversations whose extField is still
					// null; ones already filled are reused unchanged.
					if(userId!=null&&conversation.getExtField()==null) {
						// A user found in the local cache needs no network call; otherwise the
						// profile is fetched synchronously, which can block here because this runs
						// off the main thread.
						if(CacheChatFriendsHelper.getInstance(MessageActivity.this).isHave(userId)) {
							setConExtFiled(conversation, userId, MessageActivity.this);
						}else{
							if (NetworkDetector.detect(MessageActivity.this)) {
								String url = CommonConstant.userInfo + "?target_user_id=" + userId + "&token="
										+ info.getToken() + "&user_id="
										+ info.getUserId() + "&platform="
										+ "2" + "&version="
										+ "3.2";
								try {
									HttpClient httpClient = new DefaultHttpClient();
									HttpGet httpGet = new HttpGet(com.solrobex.heartbeat.http.HeartBeatRestClient.getAbsoluteUrl(url));
									HttpResponse httpResponse = httpClient.execute(httpGet);
									if (httpResponse.getStatusLine().getStatusCode() == 200){
										HttpEntity entity = httpResponse.getEntity();
										InputStream is = entity.getContent();
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										byte[] data = new byte[1024];
										int length = -1;
										// Reads the whole response body into memory in 1024-byte
										// chunks before decoding it as UTF-8.
										while ((length = is.read(data)) != -1) {
											bos.write(data, 0, length);
										}
										is.close();
										String value = new String(bos.toByteArray(),"UTF-8");
										JSONObject object = new JSONObject(value);
										String code = object.getString("code");
										// Only a code of "1200" stores the data; any other code
										// leaves extField null, so the next load tries this user
										// again.
										if(code.equals("1200")) {
											value = object.getString("data");
											if(conversation!=null){
												conversation.setExtField(value);
												Gson gson = new Gson();
												// This local info shadows the TokenInfo field for
												// the rest of this block.
												MessageUserInfo info = gson.fromJson(value,MessageUserInfo.class);
												CacheChatFriendsHelper.getInstance(MessageActivity.this).insertTable(info);
											}
										}
									}
									httpClient.getConnectionManager().shutdown();
								} catch (Exception e) {
									UtilLog.e(TAG, e.getMessage());
									// On any failure the pair added above stays in sortList, so
									// the conversation is still listed without extField.
									continue;
								}
							}else{
								UtilLog.e(TAG, "internet disconnected");
							}
						}
					}
				}
			}

		}

		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	
		
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
		// Orders by descending time: for times 100 and 200, con2 being larger returns 1, which
		// puts the 200 pair first; equal times keep their relative order because Collections.sort
		// is stable.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}

	/**
	 * Because the adapter wraps conversationList itself, notifying it is enough to show new
	 * content.
	 */
	private void refreshUI() {
		if (adapter == null) {
			adapter = new ChatAllHistoryAdapter(this, 1, conversationList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state;
		// The back key only finishes; unlike back(), it neither cancels the running task nor
		// reopens MainActivity nor plays the exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageActivity.this.finish();
			state = true;
		} else {
			state = super.onKeyDown(keyCode, event);
		}
		return state;
	}


	private class LoadConversationTask extends AsyncTask<Void, Void, List<EMConversation>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UtilLog.e(TAG,"task onPreExecute");
			// Hides the list and shows the spinner until onPostExecute reverses both.
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		@Override
		protected List<EMConversation> doInBackground(Void... params) {
			UtilLog.e(TAG,"task doInBackground");
			return loadConversationsWithRecentChat();
		}

		@Override
		protected void onPostExecute(List<EMConversation> result) {
			super.onPostExecute(result);
			UtilLog.e(TAG,"task onPostExecute && result.size = "+(result == null ? 0 : result.size()));
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A null or empty result keeps the previous rows and shows a network-error toast, so a
			// failed reload never blanks the list.
			if(result!=null&&result.size()>0) {
				conversationList.clear();
				conversationList.addAll(result);
			}else {
				ToastUtil.showMessage(MessageActivity.this, "网络请求异常");
			}
			refreshUI();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UtilLog.e(TAG,"onResume");
		// Redraws with whatever conversationList already holds, then requests the friend-request
		// count every time the screen comes back.
		refreshUI();
		getApplyCnt();
		// Registered here and removed in onStop, so this screen gets no SDK events while it is
		// stopped.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] {
				EMNotifierEvent.Event.EventNewMessage,
				EMNotifierEvent.Event.EventOfflineMessage,
				EMNotifierEvent.Event.EventConversationListChanged });
	}
	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		if(refreshListReceiver!=null){
			getApplicationContext().unregisterReceiver(refreshListReceiver);
		}
		// Drops pending handler messages so no queued refresh or toast runs against a destroyed
		// screen.
		removeHandler();
	}

	@Override
	public void removeHandler() {
		super.removeHandler();
		if(heartBeatHandler!=null){
			heartBeatHandler.removeCallbacksAndMessages(null);
		}
		if(cHandler!=null){
			cHandler.removeCallbacksAndMessages(null);
		}
	}
	@Override
	public void onEvent(EMNotifierEvent event) {
		UtilLog.e(TAG, "onEvent + type = "+event.getEvent());
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
		{
			UtilLog.e(TAG, "receive new message");
			EMMessage message = (EMMessage) event.getData();
			// Messages for which JudgeMsg returns true are ignored; otherwise a reload is queued
			// only when no task exists or the last one has finished, so a burst of messages starts
			// only one load.
			if(!JudgeMsg(message)) {
				if(task==null||task.getStatus() == AsyncTask.Status.FINISHED){
					// Posting through the handler makes refresh() run on the main thread, where
					// this handler was created.
					heartBeatHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			}
			break;
		}
		case EventOfflineMessage: {
			// Offline messages queue a reload even while a load is running;
			// EventConversationListChanged is registered but falls to default.
			heartBeatHandler.sendEmptyMessage(MSG_REFRESH_LIST);
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Created along with the activity, so it runs on the main thread's looper. what 0 shows
	 * msg.obj as a toast, what 1 treats msg.obj as a profile JSON string, and MSG_REFRESH_LIST
	 * reloads.
	 */
	Handler heartBeatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1: // 请求成功
				String ext_field = msg.obj.toString();
				UtilLog.e(TAG, "msg = " + ext_field);
				if(ext_field!=null) {
					try {
						Gson gson = new Gson();
						MessageUserInfo user_info = gson.fromJson(ext_field, MessageUserInfo.class);
						if(user_info!=null){
							CacheChatFriendsHelper.getInstance(MessageActivity.this).insertTable(user_info);
							String userId = user_info.getUser_id();
							// Builds a local, unread text message that appears to come from the
							// fetched user, so after the import the SDK holds a conversation for
							// refresh() to list.
							EMMessage msg1 = EMMessage.createReceiveMessage(Type.TXT);
							msg1.setFrom(userId);
							TextMessageBody body = new TextMessageBody("欢迎来到心跳");
							msg1.addBody(body);
							msg1.setUnread(true);
							msg1.setAttribute("source", "native");
							UtilLog.e(TAG," importMessage 之前 conversations.size = "+conversations.size());
							EMChatManager.getInstance().importMessage(msg1,true);
							UtilLog.e(TAG," importMessage 之后 conversations.size = "+conversations.size());
							refresh();	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case MSG_REFRESH_LIST:
				refresh();
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Handles the applycnt reply: what 0 shows msg.obj as an error toast and what 1 parses
			// it as JSON.
			case 0:
				Toast.makeText(MessageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				UtilLog.e(TAG, "getApplyCnt success ");
				String data = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(data);
					String cnt = (String) object.get("applycnt");
					// The count arrives as a string and is parsed here; both branches make the
					// banner visible and differ only in its text.
					if (Integer.parseInt(cnt) <= 0) {
						rl_add_friend_container.setVisibility(View.VISIBLE);
						tv_add_friends.setText("暂时没有新的好友申请");
					} else {
						rl_add_friend_container.setVisibility(View.VISIBLE);
						String word = getResources().getString(R.string.apply_cnt);
						String newWord = String.format(word, cnt);
						if (!TextUtils.isEmpty(newWord)) {
							SpannableStringBuilder style = new SpannableStringBuilder(newWord);
							ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
							ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.gray));
							// Colours the first cnt.length() characters red and the rest gray,
							// which requires the apply_cnt text to start with the count: for cnt
							// "12", characters 0 to 2 are red.
							style.setSpan(redSpan, 0, cnt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							style.setSpan(graySpan, cnt.length(), newWord.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							tv_add_friends.setText(style);
						}
					}
					// After either branch above the banner is visible, so this picks the title-bar
					// colour.
					if(rl_add_friend_container.getVisibility()==View.GONE) {
						rl_search_friend_container.setBackgroundColor(getResources().getColor(R.color.white));
					}else {
						rl_search_friend_container.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UtilLog.e(TAG, e.getMessage());
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Handles the RefreshFriend broadcast: with no userId it reloads the whole list, and with one
	 * it deletes that user's conversation and drops its row.
	 */
	public class RefreshListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String userId = intent.getStringExtra("userId");
			if (TextUtils.isEmpty(userId)) {
				loadConversationList();
			} else {
				EMConversation tobeDeleteCons = EMChatManager.getInstance().getConversation(userId);
				// 删除此会话
				EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), true);
				adapter.remove(tobeDeleteCons);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
