// Stand-in for the Easemob chat SDK (not served by any registry): this device's chat client, in memory; the accounts behind it are EMChatServer.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final EMChatOptions options = new EMChatOptions();

	/** The logged-in account, null when logged out. */
	String currentUser;
	/** The one live map of the logged-in account's conversations, by partner id. */
	final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	/** Listener -> the events it takes (empty: all). */
	final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new ConcurrentHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Any password is taken. The messages queued while logged out come as one EventOfflineMessage. */
	public void login(String user, String password, EMCallBack callback) {
		List<EMMessage> offline = EMChatServer.login(this, user);
		callback.onSuccess();
		if (!offline.isEmpty()) {
			post(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, offline));
		}
	}

	public void logout(EMCallBack callback) {
		EMChatServer.logout(this);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Conversations are always in memory: nothing to load. */
	public void loadAllConversations() {
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conv = conversations.get(username);
			if (conv == null) {
				conv = new EMConversation(username);
				conversations.put(username, conv);
			}
			return conv;
		}
	}

	public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		return conversations.remove(username) != null;
	}

	/** Stores the message in its conversation; fires no event. */
	public void importMessage(EMMessage msg, boolean unread) {
		EMConversation.store(conversations, msg);
	}

	/** Stores the message in the sender's conversation and delivers a copy to the receiving account. */
	public void sendMessage(EMMessage msg, EMCallBack callback) {
		if (msg.getFrom() == null) {
			msg.setFrom(currentUser);
		}
		EMConversation.store(conversations, msg);
		EMChatServer.deliver(msg);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** A message for the logged-in account: stored, then EventNewMessage. */
	void receive(EMMessage msg) {
		EMConversation.store(conversations, msg);
		post(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, msg));
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.put(listener, Collections.<EMNotifierEvent.Event> emptyList());
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** No calls are made: nothing to end. */
	public void endCall() {
	}

	/** Listeners are called on the main looper, as the app's listeners touch views. */
	private void post(final EMNotifierEvent event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
					if (e.getValue().isEmpty() || e.getValue().contains(event.getEvent())) {
						e.getKey().onEvent(event);
					}
				}
			}
		});
	}
}
