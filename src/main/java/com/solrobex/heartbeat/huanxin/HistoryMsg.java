/*
 * Logs into the chat SDK and moves cached chat history into it, as one process-wide instance.
 * getHistoryMsg decides the path: on first launch it first calls a server endpoint, and msgHandler
 * then clears that flag, logs in and registers the event listener. Later launches log in and
 * register directly. A successful login either imports the cached history once or just reloads
 * conversations on the UI thread. The import turns each cached row into a sent or received text
 * message, imports it, reloads the conversations and then deletes both cache tables.
 */
package com.solrobex.heartbeat.huanxin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheChatMessageHelper;
import com.solrobex.heartbeat.db.CacheLastChatMessageHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.MobileUtil;
import com.solrobex.heartbeat.utils.TimeRender;
import com.solrobex.heartbeat.utils.Util;
import com.solrobex.heartbeat.utils.UtilLog;

import java.util.List;

public class HistoryMsg {
	
	private static final String TAG = HistoryMsg.class.getSimpleName();
	
	public static HistoryMsg historyMsg;
	private TokenInfo mTokenInfo;
	private Activity mActivity;
	
	public CacheChatMessageHelper chatHelper;
	public CacheLastChatMessageHelper msgHelper;
	
	private HistoryMsg(TokenInfo tokenInfo, Activity activity) {
		mTokenInfo = tokenInfo;
		mActivity = activity;
		chatHelper = CacheChatMessageHelper.getInstance(activity);
		msgHelper = CacheLastChatMessageHelper.getInstance(activity);
	}
	
	/**
	 * Double-checked creation, so the token and activity only take effect on the first call;
	 * clearInstance, which runs after logout, lets a later call build a fresh instance. Must first
	 * run on a thread with a Looper, because msgHandler is built during construction with
	 * Handler().
	 */
	public static HistoryMsg getInstance(TokenInfo tokenInfo, Activity activity) {
		if (historyMsg == null) {
			synchronized (HistoryMsg.class) {
				if (historyMsg == null) {
					historyMsg = new HistoryMsg(tokenInfo, activity);
				}
			}
		}
		return historyMsg;
	}
	
	public void getHistoryMsg() {
		
		if (Util.getNeedInvokeBackGroundInterPreference(mActivity)) {
			// 首次进入app通知服务器注册环信
			UtilLog.e(TAG, "first enter app >> notify jordan register huanxin accunt ");
			notifyBackGround();
		} else {
			// 后面直接登入环信获取离线消息即可
			UtilLog.e(TAG, "login directly  + register huanxin event");
			LoginHuanXin();
			AppApplication.hxSDKHelper.initEventListener(mTokenInfo);
		}
	}
	
	private void notifyBackGround() {
		String versionName = null;
		try {
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		// The version name stays null if the package lookup fails, and is then sent as the text
		// "null".
		String url = CommonConstant.getoffmsg + "?token=" + mTokenInfo.getToken() + "&user_id=" 
								+ mTokenInfo.getUserId() + "&platform=2&v=" + versionName;
		
		GetData pro = new GetData(url, msgHandler);
		pro.getDataInfo();
		
	}
	
	/**
	 * Treats every message alike: whatever msg.what is, the first-launch flag is cleared and login
	 * goes ahead.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UtilLog.e(TAG, "invoke background inter success,login HuanXin");
			// 通知成功之后，将状态设置为false
			Util.setNeedInvokeBackGroundInterPreference(mActivity, false);
			LoginHuanXin();
			AppApplication.hxSDKHelper.initEventListener(mTokenInfo);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 登陆环信
	 */
	public void LoginHuanXin() {
		
		// Skips the whole login when the SDK already reports a session; the trimmed token serves
		// as the password.
		if (!isLogined()) {
			String userId = mTokenInfo.getUserId().trim();
			String password = mTokenInfo.getToken().trim();
			UtilLog.e(TAG, "userId = " + userId);
			// 登陆环信
			EMChatManager.getInstance().login(userId, password, new EMCallBack() {
				@Override
				public void onSuccess() {
					UtilLog.e(TAG,"login huanxin success");
					
					// The import flag selects a one-time history import; otherwise the stored
					// conversations are only reloaded, on the UI thread.
					if (Util.getNeedImportMessagePreference(mActivity)) {
						importMessageFromHistory();
					} else {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								EMChatManager.getInstance().loadAllConversations();
							}
						});
					}
				}

				@Override
				public void onProgress(int progress, String status) {
					UtilLog.e(TAG,"onProgress " + status);
				}

				@Override
				public void onError(int code, String message) {
					UtilLog.e(TAG,"login huanxin fail?? + error message= " + message + "error code = " + code);
				}
			});
		}
	}
	
	public static void LoginOutHuanXin() {
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				HistoryMsg.clearInstance();
				UtilLog.e(TAG, "logout onSuccess");
			}
			@Override
			public void onError(int code, String message) {
				UtilLog.e(TAG, "logout onError");
			}
			
			@Override
			public void onProgress(int progress, String status) {
				UtilLog.e(TAG, "logout onProgress");
			}
		});
	}
	
	public boolean isLogined(){
		return EMChat.getInstance().isLoggedIn();
	}

	public static void clearInstance() {
		if (historyMsg != null) {
			historyMsg = null;
		}
	}
	
	// 导入历史聊天数据
	public void importMessageFromHistory() {
		// The flag is cleared before the thread starts, so a failed import is not retried on a
		// later login.
		Util.setNeedImportMessagePreference(mActivity, false);
		// 开辟一个子线程 防止阻塞
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<MessageInfo> lastChatList = chatHelper.selectAllMessageFromTable();
					UtilLog.e(TAG, "importMessageFromHistory && lastChatList.size = " + lastChatList.size());
					if (lastChatList.size() <= 0) {
						UtilLog.e(TAG, " lastChatList.size <= 0 thread interrupt");
						interrupt();
					}
					EMMessage emMessage = null;
					String userId = mTokenInfo.getUserId();
					// A row whose sender is our own user id becomes a sent message; every other
					// row, including ones with a null sender, becomes a received message.
					for (MessageInfo messageInfo : lastChatList) {
						String fromUserId = messageInfo.getFromUserId();
						UtilLog.e(TAG, "fromUserId = " + fromUserId);
						if (fromUserId != null && fromUserId.equals(userId)) {
							// fromUserId = useId的时候，我就是发送
							UtilLog.e(TAG, "createSentTextMsg userId= " + userId );
							emMessage = createSentTextMsg(messageInfo);
						} else {
							UtilLog.e(TAG, "createReceivedTextMsg userId= " + userId );
							emMessage = createReceivedTextMsg(messageInfo);
						}
						
						boolean isNull = emMessage == null;
						UtilLog.e(TAG, "test = " + isNull);
						
						EMChatManager.getInstance().importMessage(emMessage, true);
					}
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//刷新ui
							EMChatManager.getInstance().loadAllConversations();
						}
					});
					// 删除数据库表
					msgHelper.deleteTable();
					chatHelper.deleteTable();
				} catch (Exception e) {
					UtilLog.e(TAG, e.getMessage());
				}
			}
		}.start();
	}
	
	/**
	 * 导入自己的消息
	 * @param info
	 * @return
	 */
	private EMMessage createSentTextMsg (MessageInfo info) {
		
		String message = info.getContent();
		String fromUserId = info.getFromUserId();
		String toUserId = info.getToUserId();
		String time = info.getTime();
		// A null time stamps the message with the current time; otherwise TimeRender.convert4
		// parses the cached string.
		Long convertTime = null;
		if (time == null) {
			convertTime = System.currentTimeMillis();
		} else {
			convertTime = TimeRender.convert4(time);
		}
		
		UtilLog.e(TAG, "message = " + message + "fromUserId = " + fromUserId + "toUserId =" + toUserId + "time = " + time + "convertTime = " + convertTime);
		
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		
		TextMessageBody txtBody = new TextMessageBody(message);
		msg.addBody(txtBody);
		
		msg.setTo(toUserId);
		msg.setFrom(fromUserId);
		
		// 设置msg时间
		msg.setMsgTime(convertTime);
		
		msg.setAttribute("type", "txt");
		
		return msg;
	}
	
	/**
	 * 导入别人的消息
	 * @param info
	 * @return
	 */
	private EMMessage createReceivedTextMsg (MessageInfo info) {
		
		String message = info.getContent();
		String fromUserId = info.getFromUserId();
		String toUserId = info.getToUserId();
		String time = info.getTime();
		Long convertTime = null;
		if (time == null) {
			convertTime = System.currentTimeMillis();
		} else {
			convertTime = TimeRender.convert4(time);
		}
		
		UtilLog.e(TAG, "message = " + message + "fromUserId = " + fromUserId + "toUserId =" + toUserId + "time = " + time + "convertTime = " + convertTime);
		
		// 注意此处的类型是收消息
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		
		msg.setTo(toUserId);
		msg.setFrom(fromUserId);
		
		// 设置msg时间
		msg.setMsgTime(convertTime);
		
		UtilLog.e(TAG, "getBodyType = " + info.getBodyType());
		// A null body type or any value other than "notText" is tagged "txt". A "notText" body is
		// tagged "img" when MobileUtil.isURLFormat accepts it, and "emotion" otherwise.
		if (info.getBodyType() == null || !"notText".equals(info.getBodyType())) {
			UtilLog.e(TAG, "setType txt");
			msg.setAttribute("type", "txt");
		} else {
			if (MobileUtil.isURLFormat(message)) {
				// 取出 [img] 与 [/img] 之间的地址
				int end = message.indexOf("[/img]");
				// Index 5 skips the five characters of "[img]", so "[img]X[/img]" gives "X"; the
				// body below still keeps the full original text.
				String subString = message.substring(5, end);
				UtilLog.e(TAG, "setType img");
				msg.setAttribute("type", "img");
				msg.setAttribute("url", subString);
			} else {
				UtilLog.e(TAG, "setType emotion");
				msg.setAttribute("type", "emotion");
			}
		}
		
		TextMessageBody txtBody = new TextMessageBody(message);
		msg.addBody(txtBody);
		
		return msg;
	}
	
}
