// Replacement of the Easemob chat service (not served by any registry), in memory in this JVM: accounts with their stored conversations and queued messages.
// Run/test entry: EMChatServer.sendText(from, to, text) has account "from" send a text to "to", as another phone would; reset() forgets everything.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatServer {
	/** Conversations of the accounts not logged in on this device. */
	private static final Map<String, Hashtable<String, EMConversation>> stored = new HashMap<String, Hashtable<String, EMConversation>>();
	/** Messages waiting for accounts not logged in, oldest first. */
	private static final Map<String, List<EMMessage>> inboxes = new HashMap<String, List<EMMessage>>();

	public static EMMessage sendText(String from, String to, String text) {
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.setFrom(from);
		msg.setTo(to);
		msg.addBody(new TextMessageBody(text));
		if (from.equals(EMChatManager.getInstance().currentUser)) {
			EMChatManager.getInstance().sendMessage(msg, null);
			return msg;
		}
		synchronized (EMChatServer.class) {
			EMConversation.store(account(from), msg);
		}
		deliver(msg);
		return msg;
	}

	public static synchronized void reset() {
		stored.clear();
		inboxes.clear();
		EMChatManager manager = EMChatManager.getInstance();
		manager.currentUser = null;
		manager.conversations.clear();
		manager.listeners.clear();
	}

	static synchronized void deliver(EMMessage msg) {
		EMMessage copy = msg.receivedCopy();
		if (msg.getTo().equals(EMChatManager.getInstance().currentUser)) {
			EMChatManager.getInstance().receive(copy);
		} else {
			List<EMMessage> inbox = inboxes.get(msg.getTo());
			if (inbox == null) {
				inbox = new ArrayList<EMMessage>();
				inboxes.put(msg.getTo(), inbox);
			}
			inbox.add(copy);
		}
	}

	/** Fills the live map with the account's conversations and queued messages; returns those messages. */
	static synchronized List<EMMessage> login(EMChatManager manager, String user) {
		logout(manager);
		manager.conversations.putAll(account(user));
		stored.remove(user);
		manager.currentUser = user;
		List<EMMessage> offline = inboxes.remove(user);
		if (offline == null) {
			return new ArrayList<EMMessage>();
		}
		for (EMMessage msg : offline) {
			EMConversation.store(manager.conversations, msg);
		}
		return offline;
	}

	/** Stores the logged-in account's conversations and empties the live map. */
	static synchronized void logout(EMChatManager manager) {
		if (manager.currentUser != null) {
			stored.put(manager.currentUser, new Hashtable<String, EMConversation>(manager.conversations));
			manager.currentUser = null;
		}
		manager.conversations.clear();
	}

	private static Hashtable<String, EMConversation> account(String user) {
		Hashtable<String, EMConversation> convs = stored.get(user);
		if (convs == null) {
			convs = new Hashtable<String, EMConversation>();
			stored.put(user, convs);
		}
		return convs;
	}
}
