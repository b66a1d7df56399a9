/*
 * Connects the chat SDK to this app's notifications and logout. initEventListener stores the login
 * token, opens the friend cache and registers one static SDK event listener. That listener drops
 * messages whose "source" attribute is "native". When the app is live and on screen, new messages
 * only vibrate or play a tone; otherwise the sender is looked up in the friend cache. If the
 * sender is not cached, a background thread fetches the profile from the server, caches it and
 * then posts the notification. The notification provider builds the title, the ticker text and the
 * intent that opens the chat screen.
 */
package com.solrobex.heartbeat.huanxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheChatFriendsHelper;
import com.solrobex.heartbeat.huanxinUtils.CommonUtils;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.xmpp.MessageActivity;

import java.util.List;

import org.json.JSONObject;

public class DemoHXSDKHelper extends HXSDKHelper {
	private static final String TAG = DemoHXSDKHelper.class.getSimpleName();
	private final int CALL_USERINFO = 2;
	/**
	 * this global event listener 会调用所有的通知
	 */
	protected static EMEventListener eventListener = null;

	private CacheChatFriendsHelper friendsHelper;
	
	private String currentMsg;
	
	private String messageTime;
	private String userId;
	
	private TokenInfo tokenInfo;
	private MessageInfo msgInfo;
	private List<EMMessage> messages = null;
	
	
	@Override
	protected void initHXOptions() {
		super.initHXOptions();
		// you can also get EMChatOptions to set related SDK options
		EMChatManager.getInstance().getChatOptions();
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	/**
	 * set global listener
	 */
	public void initEventListener(TokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
		// 初始化通讯录
		friendsHelper = CacheChatFriendsHelper.getInstance(appContext);
		
		eventListener = new EMEventListener() {
			private BroadcastReceiver broadCastReceiver = null;
			@Override
			public void onEvent(EMNotifierEvent event) {
				
				EMMessage message = null;
				if (event.getData() instanceof EMMessage) {
					message = (EMMessage) event.getData();
					// Messages flagged as "native" stop here, before logging and before the
					// switch, so they never trigger a tone or a notification.
					if (DemoHXSDKHelper.this.JudgeMsg(message)) {
						return;
					}
						
					UtilLog.e(TAG, "receive the event : " + event.getEvent() + ",id : " + message.getMsgId() + "message =" + message.toString());
				}

				switch (event.getEvent()) {
				case EventNewMessage: 
					UtilLog.e(TAG, "event = EventNewMessage");
					EMMessage emMessage = (EMMessage) event.getData();
					// A foreground app only gets vibration or sound; the status-bar notification
					// path is used only when the app is not both live and shown.
					if (isAPPALiveOrShow()) {
						HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(emMessage);
					} else {
						// 通知栏提示新消息
						getLastMsgInfo(emMessage, null, MsgTag.ITEM);
					}
					break;

				case EventOfflineMessage:
					// 收到离线消息
					UtilLog.e(TAG, "event = EventOfflineMessage");
					if (!isAPPALiveOrShow()) {
						EMLog.d(TAG, "received offline messages");
						List<EMMessage> messages = (List<EMMessage>) event.getData();
						if (messages != null && messages.size() > 0) {
							// Only the newest message is used to find the sender; the full list
							// goes along for the list-style notification.
							EMMessage lastMessage = messages.get(messages.size() - 1);
							getLastMsgInfo(lastMessage, messages, MsgTag.LIST);
						}
					} else {
						HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
					}
					break;

				case EventNewCMDMessage:
					UtilLog.e(TAG, "event = EventNewCMDMessage");
					break;
					
				case EventDeliveryAck:
					UtilLog.e(TAG, "event = EventDeliveryAck");
					break;

				case EventReadAck:
					UtilLog.e(TAG, "event = EventReadAck");
					break;
				default:
					break;
				}
			}
		};

		
		registerEventListener();
	}

	/**
	 * app是否还在存活，或者app是否在前台正在显示
	 *
	 * @return
	 */
	private boolean isAPPALiveOrShow() {
		if (AppApplication.getInstance().isLive() && AppApplication.getInstance().isShow)
			return true;
		return false;
	}

	/**
	 * Gets the sender's profile so a notification can show who wrote. A cache hit notifies at once
	 * on the calling thread. A miss starts a thread that prepares a Looper, so the UserInfoHandler
	 * created there is bound to that thread; the request then runs and Looper.loop blocks until
	 * the handler quits it. Returns silently if the message is null or initEventListener has not
	 * stored a token yet.
	 */
	public void getLastMsgInfo(final EMMessage emMessage, List<EMMessage> messages, final MsgTag tag) {
		
		if (emMessage == null) {
			return;
		}
		final String target_user_id = emMessage.getFrom();
		if (tokenInfo == null) {
			return;
		}
		MessageUserInfo messageUserInfo = getFriendInfo(target_user_id);
		if (messageUserInfo != null) {
			createNotifierMsg(emMessage, messages, tag, messageUserInfo);
		} else {
			// 本地没有该好友信息时，从接口获取后再通知
			new Thread() {
				@Override
				public void run() {
					
					super.run();
					Looper.prepare();
					String url = CommonConstant.userInfo + "?target_user_id=" + target_user_id + "&token=" + tokenInfo.getToken() + 
							"&user_id=" + tokenInfo.getUserId() + "&platform=2&version=3.2";
					
					UtilLog.e(TAG, "create handler");
					UserInfoHandler userInfoHandler = new UserInfoHandler(emMessage, messages, tag);
					UtilLog.e(TAG, "GetData");
					GetData get = new GetData(url, userInfoHandler);
					
					get.getDataInfo();
					Looper.loop();
					
				}
			}.start();
		}
	}


	public enum MsgTag {
		ITEM,
		LIST
	}
	
	
	 /**
	  * Returns true only when the "source" string attribute equals "native". A missing attribute
	  * raises EaseMobException, which is caught and leaves from null, so the result is false.
	  */
	 public boolean JudgeMsg(EMMessage message) {
		 
		 String from = null;
		 try {
			 from = message.getStringAttribute("source");
		 } catch (EaseMobException e) {
			e.printStackTrace();
		 }
		 
		 if (!TextUtils.isEmpty(from)) {
			 if ("native".equals(from)) {
				 return true;
			 }
		 }
		 return false;
	 }
	
	
	
	
	
	/**
	 * Static nested class, so it keeps no reference to the helper; it carries only the message,
	 * list and tag needed to notify later.
	 */
	static class UserInfoHandler extends Handler{
		EMMessage message;
		List<EMMessage> messages;
		MsgTag tag;
		public UserInfoHandler(EMMessage message, List<EMMessage> messages, MsgTag tag) {
			this.message = message;
			this.messages = messages;
			this.tag = tag;
		}
		@Override
		public void handleMessage(Message msg) {
			MessageUserInfo userInfo = null;
			// Handles codes 0 (bad response) and 3 (network failure), which are only logged, and
			// 1, whose obj holds the profile JSON. Whatever the code, a notification is still
			// posted, with userInfo left null unless the JSON was parsed.
			switch (msg.what) {
			case 0:
				UtilLog.e(TAG, "接口返回有误");
				break;
			case 1:
				try {
					String ext_field = msg.obj.toString();
					UtilLog.e(TAG, "msg = " + ext_field);
					if (ext_field != null) {
						Gson gson = new Gson();
						userInfo = gson.fromJson(ext_field, MessageUserInfo.class);
						if (userInfo != null) {
							Context context = AppApplication.getInstance().getApplicationContext();
							// Caching the profile lets the next message from this sender skip the
							// network lookup in getLastMsgInfo.
							CacheChatFriendsHelper.getInstance(context).insertTable(userInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				UtilLog.e(TAG, "网络连接失败");
				break;
				default:
					break;
			}
			createNotifierMsg(message, messages, tag, userInfo);
			// GetData sends one message per request: the lookup thread can end now.
			getLooper().quit();
			super.handleMessage(msg);
		}
	}
	
	/**
	 * ITEM notifies for one message and LIST for a batch. The else branch can only be reached with
	 * a null tag, since the enum has just these two values.
	 */
	private static void createNotifierMsg(final EMMessage emMessage, final List<EMMessage> messages, MsgTag tag, MessageUserInfo info) {
		// notify new message
		if (tag == MsgTag.ITEM) {
			HXSDKHelper.getInstance().getNotifier().onNewMsg(emMessage, info);
		} else if ( tag == MsgTag.LIST) {
			HXSDKHelper.getInstance().getNotifier().onNewMesg(messages, info);
		} else {
			throw new NullPointerException("unknown type");
		}
	}
	
	private MessageUserInfo getFriendInfo(String userId) {
		return friendsHelper.selectTableById(userId);
	}

	public void registerEventListener() {
		// Does nothing if initEventListener has not built a listener yet, or after
		// unRegisterEventListener has cleared it.
		if (eventListener != null) {
			EMChatManager.getInstance().registerEventListener(eventListener);
		}
	}
	
	/**
	 * unregister event listener
	 */
	public static void unRegisterEventListener(){
		if(eventListener != null){
			EMChatManager.getInstance().unregisterEventListener(eventListener);
			eventListener = null;
		}
	}

	/**
	 * set notification listener
	 */
	@Override
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		// 可以覆盖默认的设置
		return new HXNotifier.HXNotificationInfoProvider() {

			public String getTitle(EMMessage message) {
				return "心跳";
			}

			public int getSmallIcon(EMMessage message) {
				return 0;
			}

			public String getDisplayedText(EMMessage message, String userName) {
				// 设置状态栏的消息提示，可以根据message的类型做相应提示
				String ticker = CommonUtils.getMessageDigest(message, appContext);
				if(message.getType() == EMMessage.Type.TXT){
					// Bracketed tokens of two or three characters become a generic emoticon label,
					// e.g. "hi[微笑]" becomes "hi[表情]".
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
				// An empty sender name gives a generic text without the message content.
				if (TextUtils.isEmpty(userName)) {
					return "您有新的消息";
				}
				return userName + "对你说: " + ticker;
			}

			public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
				return null;
			}

			public Intent getLaunchIntent(EMMessage message) {
				// 设置点击通知栏跳转事件
				Intent intent = new Intent(appContext, MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				EMMessage.ChatType chatType = message.getChatType();
				// The extras tell MessageActivity the kind of chat: 1 for one-to-one with the
				// sender id, 2 for group chat with the group id, and 3 for any other chat type,
				// also with the target id.
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("chatType", 1);
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					if(chatType == EMMessage.ChatType.GroupChat){
						intent.putExtra("chatType", 2);
					}else{
						intent.putExtra("chatType", 3);
					}
					
				}
				return intent;
			}
		};
	}

	@Override
	protected void onConnectionConflict() {
		UtilLog.e(TAG, "connection conflict");
	}

	@Override
	protected void onCurrentAccountRemoved() {
		UtilLog.e(TAG, "account removed");
	}

	@Override
	protected void onConnectionConnected() {
		super.onConnectionConnected();
		UtilLog.e(TAG, "connection connected");
	}

	@Override
	protected void onConnectionDisconnected(int error) {
		super.onConnectionDisconnected(error);
		UtilLog.e(TAG, "connection disconnected");
	}

	@Override
	protected HXSDKModel createModel() {
		return new DemoHXSDKModel(appContext);
	}

	@Override
	public DemoHXSDKModel getModel() {
		return (DemoHXSDKModel) hxModel;
	}

	/**
	 * check the message is robot menu message
	 * 
	 * @param message
	 * @return
	 */
	public boolean isRobotMenuMessage(EMMessage message) {
		try {
			return message.getJSONObjectAttribute(Constant.MESSAGE_ATTR_ROBOT_MSGTYPE).has("choice");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * get content of robot menu message
	 * 
	 * @param message
	 * @return
	 */
	public String getRobotMenuMessageDigest(EMMessage message) {
		String title = "";
		try {
			JSONObject objJson = message.getJSONObjectAttribute(Constant.MESSAGE_ATTR_ROBOT_MSGTYPE);
			if (objJson.has("choice")) {
				title = objJson.getJSONObject("choice").getString("title");
			}
		} catch (Exception e1) {
		}
		return title;
	}
	
	@Override
    public void logout(final EMCallBack callback){
	    // Any call in progress is ended before the SDK logout starts.
	    endCall();
		// The wrapper forwards each callback only when the caller passed one, so a null callback
		// is allowed.
		super.logout(new EMCallBack(){

			@Override
			public void onSuccess() {
			    if(callback != null){
			        callback.onSuccess();
			    }
			    
			}

			@Override
			public void onError(int code, String message) {
			    
			    if(callback != null){
			        callback.onError(code, message);
			    }
			}

			@Override
			public void onProgress(int progress, String status) {
			    if(callback != null){
                    callback.onProgress(progress, status);
                }
			}
			
		});
	}
	
	/**
	 * Exceptions are swallowed so that a failing endCall cannot stop logout.
	 */
	void endCall() {
        try {
            EMChatManager.getInstance().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
}
