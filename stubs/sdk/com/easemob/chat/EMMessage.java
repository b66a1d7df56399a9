// Stand-in for the Easemob chat SDK (not served by any registry): a chat message with a text body and ext attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private String msgId = UUID.randomUUID().toString();
	private final Type type;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private boolean unread;
	private TextMessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** From the logged-in account. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.SEND);
		msg.from = EMChatManager.getInstance().currentUser;
		return msg;
	}

	/** To the logged-in account, unread. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.RECEIVE);
		msg.to = EMChatManager.getInstance().currentUser;
		msg.unread = true;
		return msg;
	}

	/** The copy that reaches the receiving account. */
	EMMessage receivedCopy() {
		EMMessage msg = new EMMessage(type, Direct.RECEIVE);
		msg.msgId = msgId;
		msg.from = from;
		msg.to = to;
		msg.msgTime = msgTime;
		msg.unread = true;
		msg.body = body;
		msg.attributes.putAll(attributes);
		return msg;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		// Always Chat in this stub, whatever the message is; in the Easemob SDK this gives the
		// chat type set on the message, which can be GroupChat.
		return ChatType.Chat;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, JSONObject value) {
		attributes.put(key, value.toString());
	}

	public synchronized String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value.toString();
	}

	public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
		try {
			return new JSONObject(getStringAttribute(key));
		} catch (JSONException e) {
			throw new EaseMobException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", body:" + (body == null ? null : body.getMessage()) + "}";
	}
}
