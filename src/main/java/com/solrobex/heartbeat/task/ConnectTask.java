/*
 * Logs the current user in over XMPP when the roster does not show them as available, then reads
 * their offline messages, caches every text message and gathers sender profiles for the chat list.
 * doInBackground saves messages per sender, updates last-message rows for known senders and
 * fetches a profile over HTTP for new ones. onPostExecute turns those profiles into cache rows,
 * broadcasts a refresh, deletes the server's offline copies, announces presence and starts
 * ChatService. The static userId, currentMsg and helper fields are set in the background step and
 * read afterwards, so the result step depends on that earlier state.
 */
package com.solrobex.heartbeat.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.solrobex.heartbeat.bean.MessageInfo;
import com.solrobex.heartbeat.bean.MessageUserInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheChatMessageHelper;
import com.solrobex.heartbeat.db.CacheLastChatMessageHelper;
import com.solrobex.heartbeat.service.ChatService;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.TimeRender;
import com.solrobex.heartbeat.utils.UtilLog;
import com.solrobex.heartbeat.xmpp.XmppConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectTask extends AsyncTask<String, Integer, List<String>> {
	private static final String TAG = ConnectTask.class.getSimpleName();
	private static final String BASE_URL = "http://api.app.example/";
	private XMPPConnection con;
	private List<String> offLines = new ArrayList<String>();
	private TokenInfo info;
	private static String userId;
	private static String currentMsg;
	private static CacheChatMessageHelper chatHelper;
	private static CacheLastChatMessageHelper msgHelper;
	private OfflineMessageManager offlineMessageManager;
	private Context context;

	/**
	 * Groups offline messages by the sender's local part, for example "u42@host/res" becomes key
	 * "u42". A sender's order is the order the iterator yields. Returns an empty map when nothing
	 * is waiting and null when fetching fails, so callers must check both.
	 */
	public Map<String, ArrayList<Message>> getOfflineMegs() {
		Map<String, ArrayList<Message>> offlines = new HashMap<String, ArrayList<Message>>();
		// 获得离线消息
		try {
			Iterator<org.jivesoftware.smack.packet.Message> ites = offlineMessageManager
					.getMessages();
			while (ites.hasNext()) {
				org.jivesoftware.smack.packet.Message message = ites.next();
				String from = message.getFrom();
				String fromUser = from.substring(0, from.indexOf("@"));
				if (offlines.containsKey(fromUser)) {
					offlines.get(fromUser).add(message);
				} else {
					ArrayList<Message> temp = new ArrayList<org.jivesoftware.smack.packet.Message>();
					temp.add(message);
					offlines.put(fromUser, temp);
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			offlines = null;
		}
		return offlines;
	}

	public ConnectTask(Context context, TokenInfo info) {
		this.context = context;
		this.info = info;
	}

	@Override
	protected List<String> doInBackground(String... arg0) {
		try {
			// Login and offline handling run only when the user's own presence is unavailable; an
			// already online session makes this method return null.
			if (!isOnLine(info.getUserId() + "@203.0.113.10")) {
				UtilLog.e(TAG, "isOnLine = false && connect server");
				XmppConnection.getConnection(context).login(
						info.getUserId(), info.getToken());
				// The manager is made only after login, and onPostExecute uses its being non-null
				// to know offline messages were fetched.
				offlineMessageManager = new OfflineMessageManager(
						XmppConnection.getConnection(context));
				chatHelper = new CacheChatMessageHelper(context);
				msgHelper = new CacheLastChatMessageHelper(context);
				Map<String, ArrayList<Message>> messages = getOfflineMegs();
				if (messages != null && messages.size() > 0) {
					Set<String> keys = messages.keySet();
					Iterator<String> keyIte = keys.iterator();
					UtilLog.e("gggggg", "offlines =--------- "
							+ messages.size());
					while (keyIte.hasNext()) {
						String key = keyIte.next();
						ArrayList<org.jivesoftware.smack.packet.Message> messagesList = messages
								.get(key);
						for (int i = 0; i < messagesList.size(); i++) {
							org.jivesoftware.smack.packet.Message message = messagesList.get(i);

							String from = message.getFrom();
							// userId ends up holding the sender handled last, which is the value
							// the static field keeps for onPostExecute.
							userId = from.substring(0, from.indexOf("@"));
							Log.e("gggggg", "----msg---bbb--");
							// Messages without a body, such as state notices, are not cached and
							// do not change currentMsg.
							if (message.getBody() != null) {
								currentMsg = message.getBody();
								MessageInfo msgInfo = new MessageInfo();
								msgInfo.setType("0");
								msgInfo.setContent(currentMsg);
								msgInfo.setFromUserId(userId);
								msgInfo.setToUserId(info.getUserId());
								msgInfo.setIsSendSuccess("1");
								msgInfo.setIsRead("0");
								msgInfo.setTime(TimeRender.getDate());
								chatHelper.insertTable(msgInfo);
							}

						}

						// currentMsg here is the last body text seen, so the chat list shows the
						// newest offline text for a known sender.
						if (msgHelper.isHave(userId)) {
							msgHelper.update(userId, currentMsg, TimeRender.getDate());
							Intent intent = new Intent();
							intent.setAction("com.solrobex.heartbeat.RefreshChat");
							intent.putExtra("userId", userId);
							context.sendBroadcast(intent);
						} else {
							// Senders not yet cached need a profile; with no network a dialog is
							// shown and this sender gets no entry in the result.
							if (NetworkDetector.detect(context)) {
								String url = CommonConstant.userInfo + "?target_user_id=" + userId
										+ "&token=" + info.getToken()
										+ "&user_id=" + info.getUserId()
										+ "&platform=2&version=3.1.0";
								try {
									HttpClient client = new DefaultHttpClient();
									HttpGet get = new HttpGet(com.solrobex.heartbeat.http.HeartBeatRestClient.getAbsoluteUrl(url));
									UtilLog.e(TAG,
											"IllegalStateException message = bv- " + BASE_URL
													+ CommonConstant.userInfo);
									HttpResponse response = client.execute(get);
									// Only an HTTP 200 body is read, copied into memory in
									// 1024-byte chunks and decoded as UTF-8.
									if (response.getStatusLine().getStatusCode() == 200) {
										HttpEntity entity = response.getEntity();
										InputStream is = entity.getContent();
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										byte[] buf = new byte[1024];
										int length = 0;
										while ((length = is.read(buf)) != -1) {
											baos.write(buf, 0, length);
										}
										String userInfo = new String(
												baos.toByteArray(), "UTF-8");

										JSONObject js = new JSONObject(userInfo);
										String code = js.getString("code");
										// Only API code "1200" adds a profile; its "data" string
										// is parsed, last_message is added, and the JSON text is
										// kept for onPostExecute.
										if (code.equals("1200")) {
											JSONObject js2 = new JSONObject(js.getString("data"));
											js2.put("last_message", currentMsg);
											offLines.add(js2.toString());
										}

									}
								} catch (Exception e) {
									// Any failure here drops only this sender, and the loop goes
									// on with the next key.
									Log.e(TAG, e.getMessage());
								}
							} else {
								NetworkDetector.dialog(context);
							}
						}
					}
					return offLines;
				}
			}
		} catch (XMPPException e) {
			// A failed login or offline fetch closes the shared connection, and the task returns
			// null.
			XmppConnection.closeConnection();
			System.out.println(e.toString());
			e.printStackTrace();
			UtilLog.e(TAG, "XMPPException message = " + e.getMessage());
		} catch (IllegalStateException e) {
			UtilLog.e(TAG, "IllegalStateException message =  " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<String> resultList) {
		try {
			// Nothing here runs when the shared connection is down, including starting
			// ChatService.
			if (XmppConnection.getConnection(context).isConnected()) {
				if (resultList != null && resultList.size() > 0) {
					UtilLog.e(TAG,
							"IllegalStateException message =nnnnnnnnnnnnn vvvv-- "
									+ resultList.size());
					for (int i = 0; i < resultList.size(); i++) {
						String result = resultList.get(i);
						String data = result.toString();
						UtilLog.e(TAG,
								"IllegalStateException message =nnnnnnnnnnnnn  "
										+ data);
						try {
							JSONObject js = new JSONObject(data);
							Gson gson = new Gson();
							MessageUserInfo userInfo = gson.fromJson(
									js.toString(), MessageUserInfo.class);
							// msgHelper is non-null here because a non-empty result only comes
							// from the login branch, which creates it.
							msgHelper.insertTable(userInfo,
									userInfo.getLast_message(),
									TimeRender.getDate());
							Intent intent = new Intent();
							intent.setAction("com.solrobex.heartbeat.RefreshChat");
							// The broadcast carries the static userId, the last sender handled in
							// the background step, not the id from this profile.
							intent.putExtra("userId", userId);
							context.sendBroadcast(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}

				if (XmppConnection.getConnection(context).isConnected()) {
					try {
						// The manager is null when login was skipped, so server copies are deleted
						// only after they were read and cached.
						if (offlineMessageManager != null) {
							offlineMessageManager.deleteMessages();
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}

				if (XmppConnection.getConnection(context).isConnected()) {
					// Presence is announced after offline messages are handled, and this also runs
					// when the user was already online.
					Presence presence = new Presence(Presence.Type.available);
					XmppConnection.getConnection(context)
							.sendPacket(presence);
				}

				UtilLog.e(TAG, "XmppConnection isConnected  start ChatService");
				context.startService(new Intent(context, ChatService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPostExecute(resultList);
	}

	/** 判断此user_id对应的用户是否在线 */
	private boolean isOnLine(String userName) {
		// Checks the roster presence of the given bare id; doInBackground passes the user's own id
		// to learn whether a session already exists.
		Presence presence = XmppConnection.getConnection(context).getRoster()
				.getPresence(userName);
		// isAvailable == true表示 此user_id对应的用户 在线
		return presence.isAvailable();
	}

}
