// Stand-in for the Easemob chat SDK (not served by any registry): a one-to-one conversation of the logged-in account, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;
	private String extField;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** Adds the message to the conversation with its partner in convs, made if absent. */
	static void store(Map<String, EMConversation> convs, EMMessage msg) {
		String partner = msg.direct == EMMessage.Direct.SEND ? msg.getTo() : msg.getFrom();
		EMConversation conv;
		synchronized (convs) {
			conv = convs.get(partner);
			if (conv == null) {
				conv = new EMConversation(partner);
				convs.put(partner, conv);
			}
		}
		conv.addMessage(msg);
	}

	/** Keeps the messages in time order. */
	synchronized void addMessage(EMMessage msg) {
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > msg.getMsgTime()) {
			i--;
		}
		messages.add(i, msg);
		if (msg.direct == EMMessage.Direct.RECEIVE && msg.isUnread()) {
			unreadMsgCount++;
		}
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return false;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	/** The live list of messages, oldest first. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
