/*
 * Listens for incoming XMPP chat messages and stores them in the local chat and recent-contact
 * tables. Each message's sender id and body go into the shared fields userId and currentMsg.
 * Messages with a body are parsed to decide text versus non-text, then saved as received and
 * unread. A known contact gets its last message updated and a RefreshChat broadcast. An unknown
 * sender is sent through myHandler, which fetches the profile over HTTP, stores the contact and
 * broadcasts.
 */
package com.solrobex.heartbeat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheChatMessageHelper;
import com.solrobex.heartbeat.db.CacheLastChatMessageHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.TimeRender;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import com.solrobex.heartbeat.xmpp.XmppConnection;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 接受聊天消息
 * 
 */

public class ChatService extends Service {

	private ChatManager cm;
	private MessageInfo msgInfo;
	private TokenInfo info;
	private CacheLastChatMessageHelper msgHelper;
	private CacheChatMessageHelper chatHelper;
	/**
	 * Sender id and body of the latest message, overwritten by every incoming message and read
	 * later in the same callback.
	 */
	private String userId;
	private String currentMsg;
	/** The last message of each sender whose profile is being fetched, by sender id. */
	private Map<String, String> newSenders = Collections.synchronizedMap(new HashMap<String, String>());
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		msgHelper = new CacheLastChatMessageHelper(this);
		chatHelper= new CacheChatMessageHelper(this);
		AppApplication app = (AppApplication) getApplication();
		info=app.info;
		
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The listener keeps its state in the fields userId and currentMsg; a sender whose profile
		// is fetched goes to myHandler in the message and its last message waits in newSenders.
		cm = XmppConnection.getConnection(this).getChatManager();
		cm.addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean arg1) {
					chat.addMessageListener( new MessageListener() {
						@Override
						public void processMessage(Chat chat,org.jivesoftware.smack.packet.Message message) {	
							String from = message.getFrom();
							// The sender id is the text before the first "@", so "alice@host/res"
							// gives "alice".
							userId = from.substring(0, from.indexOf("@"));
							// Only a message with a body is stored in the chat table. The
							// recent-contact step below runs for every message, and for a bodiless
							// one currentMsg still holds the previous body.
							if(message.getBody()!=null ){
								currentMsg=message.getBody();
								msgInfo= new MessageInfo();
								ByteArrayInputStream tInputStringStream = null;
								   if (message != null) {
									    try {
									        // The whole message is serialized back to XML so the
									        // pull parser can look for a bodyType element beside
									        // the body.
									        if (!message.toXML().trim().equals("")) {
									            tInputStringStream = new ByteArrayInputStream(message.toXML().getBytes());
									        }
									    } catch (Exception e) {
									        return;
									    }
									}
								   	XmlPullParser pullParser = Xml.newPullParser();
								   	try {
										pullParser.setInput(tInputStringStream, "UTF-8");//为Pull解释器设置要解析的XML数据 
										int event = pullParser.getEventType(); 
										 while (event != XmlPullParser.END_DOCUMENT){
											switch(event){
						                        	 case XmlPullParser.START_TAG:
								                         // Any start tag named bodyType marks the message as
								                         // "notText". The element's value is skipped, not
								                         // read, and all other tags are ignored.
								                         if(pullParser.getName().equals("bodyType")){
								                        	 pullParser.next();
								                        	 msgInfo.setBodyType("notText");
								                         }
								                         break;
						                         }
											 event = pullParser.next();
										}
									 	tInputStringStream.close(); 
								   	} catch (XmlPullParserException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
								   	msgInfo.setType("0");//0 表示接收的消息
								   	msgInfo.setContent(currentMsg);
									msgInfo.setFromUserId(userId);
									msgInfo.setToUserId(info.getUserId());
									msgInfo.setIsSendSuccess("1");//都是发送成功的消息
									msgInfo.setIsRead("0");//0表示没有读过，1表示读过
									msgInfo.setTime(TimeRender.getDate());
									//插入聊天内容对话表
									chatHelper.insertTable(msgInfo);
					
							}
							//如果最近联系人里面已有该联系人
							if(msgHelper.isHave(userId)){
								msgHelper.update(userId, currentMsg, TimeRender.getDate());
								Intent intent = new Intent();
								intent.setAction("com.solrobex.heartbeat.RefreshChat");
								intent.putExtra("userId", userId);
								sendBroadcast(intent);
							}else{
								//获取该联系人的资料，头像名字等
								Message messg= new Message();
								messg.what=CALL_USERINFO;
								messg.obj = userId;
								// The body is stored before the request so case 1 can pair it with
								// the profile by user id when the reply arrives.
								newSenders.put(userId, currentMsg);
								myHandler.sendMessage(messg);
							}
						}
					});
				}
			});
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		cm = null;
		super.onDestroy();
	}

	/**
	 * Created on the service's main thread, so every case runs there. Case 2 starts the profile
	 * request, while cases 0 and 1 take its results.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Log.i("tag", "----msg---aaaa--");
			switch (msg.what) {
			case 0:
				// A what of 0 carries a text shown as a short toast.
				Toast.makeText(getApplication(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1: {// 用户详情
				String message = msg.obj.toString();
				Gson gson = new Gson();
				// This local info holds the fetched profile and shadows the TokenInfo field, which
				// still supplies the token in case 2.
				MessageUserInfo info = gson.fromJson(message, MessageUserInfo.class);
				// Stores the new contact with the last message it sent.
				msgHelper.insertTable(info,newSenders.get(info.getUser_id()),TimeRender.getDate() );
				Intent intent = new Intent();
				intent.setAction("com.solrobex.heartbeat.RefreshChat");
				intent.putExtra("userId", info.getUser_id());
				sendBroadcast(intent);
				break;
			}
			case CALL_USERINFO://获取用户详情
				if(NetworkDetector.detect(getApplicationContext())){
					// Requests the profile of the sender the message carries.
					String url = CommonConstant.userInfo + "?target_user_id=" + msg.obj+ "&token=" + info.getToken() + "&user_id=" + info.getUserId()+"&platform=2&version=3.2";
					GetData getData = new GetData(url, myHandler);
					getData.getDataInfo();
				}else{
					// Without a network no request is made, and the sender's entry stays in
					// newSenders.
					NetworkDetector.dialog(getApplicationContext());
				}
				break;
			}

			super.handleMessage(msg);
		};
	};
	/**
	 * The value 2 keeps this request code apart from the 0 and 1 codes handled as results.
	 */
	private final int CALL_USERINFO=2;
}
