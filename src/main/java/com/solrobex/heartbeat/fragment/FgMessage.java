/*
 * Shows the list of recent chat partners held in a local cache table, each with its count from the
 * chat message table. When that cache is empty on resume, it fetches one user from the server,
 * caches it with a welcome line and shows it. Two broadcast receivers, registered on the
 * application context in onAttach and unregistered in onDestroy, keep the list current: one
 * reloads it on a chat refresh, and the other drops one partner and reloads. Tapping a row marks
 * that partner read and opens ChatActivity, and a long press offers to delete the entry.
 */
package com.solrobex.heartbeat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrobex.heartbeat.ChatActivity;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.adapter.MessageListAdapter;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheChatMessageHelper;
import com.solrobex.heartbeat.db.CacheLastChatMessageHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.UtilLog;

import java.util.ArrayList;

/**
 * 信息
 */
public class FgMessage extends Fragment {
	private static final String TAG = FgMessage.class.getSimpleName();
	private Activity activity;
	private ListView listView;
	private CacheLastChatMessageHelper msgHelper;
	private CacheChatMessageHelper chatHelper;
	/**
	 * Rows shown in the list; they are replaced on each reload and must be handed to the adapter
	 * through setMsgs or a new adapter.
	 */
	private ArrayList<MessageUserInfo> msgs;
	private MessageListAdapter adapter;
	/**
	 * Token taken from the application in onAttach; login must have set it already, since onResume
	 * reads it to build the request.
	 */
	private TokenInfo info;
	private AlertDialog dlg;

	private RefreshReceiver mReceiver;
	private RefreshListReceiver refreshListReceiver;
	/**
	 * Static, so it is shared by every instance; onResume reloads only while it is true, and
	 * onDestroy sets it back to true.
	 */
	public static boolean isRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilLog.e(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fg_message, container, false);
		listView = (ListView) view.findViewById(R.id.message_list);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		UtilLog.e(TAG, "onAttach");
		this.activity = activity;
		msgHelper = new CacheLastChatMessageHelper(activity);
		chatHelper = new CacheChatMessageHelper(activity);
		AppApplication app = (AppApplication)activity.getApplication();
		info = app.info;
		mReceiver = new RefreshReceiver();
		IntentFilter filter1 = new IntentFilter("com.solrobex.heartbeat.RefreshChat");
		UtilLog.e(TAG, "registerReceiver chat_fresh_receiver");
		// The receivers are registered on the application context, so they are not tied to the
		// view and must be unregistered with that same context, as onDestroy does.
		activity.getApplicationContext().registerReceiver(mReceiver, filter1);
		
		//刷新消息列表receiver
		refreshListReceiver = new RefreshListReceiver();
		IntentFilter filter2 = new IntentFilter("com.solrobex.heartbeat.RefreshFriend");
		UtilLog.e(TAG, "registerReceiver friendList_fresh_receiver");
		activity.getApplicationContext().registerReceiver(refreshListReceiver, filter2);
		
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		UtilLog.e(TAG, "onResume");
		if (isRefresh) {
			// Reloads from the cache on each resume while isRefresh holds, replacing the previous
			// list.
			msgs = msgHelper.selectTable();//上次聊天的用户列表
			UtilLog.e(TAG, "msgs.size = "+msgs.size());
			if (msgs.size() == 0) {//表为空则初始化信息
				UtilLog.e(TAG, "no message_cache present heartbeat");
				if (NetworkDetector.detect(activity)) {
					// With no cached conversations, asks the server for the info of user 1;
					// myHandler adds it as the first row.
					String tail = "?target_user_id=1"
							+ "&token="
							+ info.getToken()
							+ "&user_id="
							+ info.getUserId()
							+"&platform=2&v=3.1.0";

					String url = CommonConstant.userInfo + tail;
					GetData user = new GetData(url, myHandler);
					user.getDataInfo();
				}else {
					NetworkDetector.dialog(activity);
				}
				
			}else {//显示列表
				adapter = new MessageListAdapter(activity, msgs);
				// Fills each row's count from the chat table before the list is bound.
				for (int i = 0; i < msgs.size(); i++) {
					int count = chatHelper.selectCountById(msgs.get(i).getUser_id());
					msgs.get(i).setCount(count);
				}
				initListView();
			}
		}
		super.onResume();
	}
	
	private void initListView(){
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Opening a chat first marks that partner's messages as read.
				chatHelper.updateIsReadByUserId(msgs.get(pos).getUser_id());
				Intent intent = new Intent(activity,
						ChatActivity.class);
				Bundle data = new Bundle();
				data.putInt("count", msgs.get(pos).getCount());
				data.putString("userId", msgs.get(pos).getUser_id());
				data.putString("userName", msgs.get(pos).getName());
				data.putString("userUrl", msgs.get(pos).getAvatar_url());
				data.putInt("pos", pos);
				intent.putExtras(data);
				// The request code lets onActivityResult scroll back to the row position the chat
				// returns.
				startActivityForResult(intent, RESULT_BACK_POSITION);
				activity.overridePendingTransition(R.anim.inrighttoleft, R.anim.inlefttoright);
			}
		});
		//设置长按事件（删除当前好友聊天记录）
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int pos, long l) {
				showNoticeDialog(pos);
				// Returning true consumes the long press so the normal click does not also fire.
				return true;
			}
		});
	}
	
	private final int RESULT_BACK_POSITION = 11;
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		UtilLog.e(TAG, "onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_BACK_POSITION:
				UtilLog.e(TAG, "request code == 11");
				if (data != null) {
					// A missing position extra falls back to row 0.
					int pos = data.getIntExtra("position", 0);
					UtilLog.e(TAG, "position =  "+pos);
					listView.setSelection(pos);
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//删除对话框
	private void showNoticeDialog(final int pos) {
		dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.delete_dialog);
		// This local name shadows the token field; here it holds the row's user.
		MessageUserInfo info = (MessageUserInfo) adapter.getItem(pos);
		TextView title = (TextView) window.findViewById(R.id.title);
		Button delete = (Button) window.findViewById(R.id.delete);
		title.setText(info.getName());
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Deletes from the cache table before removing the row from the in-memory list, so
				// a later reload does not bring the row back.
				msgHelper.delete(((MessageUserInfo)adapter.getItem(pos)).getUser_id());
				msgs.remove(adapter.getItem(pos));
				adapter.notifyDataSetChanged();
				dlg.dismiss();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = msg.obj.toString();

				Gson gson = new Gson();
				MessageUserInfo user = gson.fromJson(result,
						MessageUserInfo.class);
				
				// Cached with a fixed welcome line as the last message, so the next resume finds a
				// non-empty table and skips this request.
				msgHelper.insertTable(user, "欢迎来到心跳", "");
				// msgs is the empty list loaded in onResume, so this user becomes the only row.
				msgs.add(user);
				adapter = new MessageListAdapter(activity, msgs);
				initListView();
				break;
			case 0:
				Toast.makeText(activity, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			msgs = msgHelper.selectTable();
			UtilLog.e(TAG, "RefreshReceiver onReceive msgs.size = "+msgs.size());
			for (int i = 0; i < msgs.size(); i++) {
				int count = chatHelper.selectCountById(msgs.get(i).getUser_id());
				msgs.get(i).setCount(count);
			}
			// A broadcast may arrive before any list was bound; in that case the adapter is
			// created here, otherwise the new list is handed to the existing adapter.
			if (adapter == null) {
				adapter = new MessageListAdapter(activity, msgs);
				initListView();
			}else {
				adapter.setMsgs(msgs);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	//刷新消息列表
	public class RefreshListReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkDetector.detect(activity)) {
				// The broadcast's userId extra names the partner whose cached row is removed
				// before the reload.
				String tid = intent.getStringExtra("userId");
				msgHelper.delete(tid);
				msgs.clear();
				msgs = msgHelper.selectTable();
				if (adapter == null) {
					adapter = new MessageListAdapter(activity, msgs);
					initListView();
				}
				adapter.setMsgs(msgs);
				adapter.notifyDataSetChanged();
			}else {
				NetworkDetector.dialog(activity);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Resets the shared flag so that a new instance reloads on its first resume.
		isRefresh = true;
		// The null checks cover an onDestroy where onAttach never registered the receivers.
		if (refreshListReceiver != null) {
			activity.getApplicationContext().unregisterReceiver(refreshListReceiver);
		}
		if (mReceiver != null) {
			activity.getApplicationContext().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	
}
