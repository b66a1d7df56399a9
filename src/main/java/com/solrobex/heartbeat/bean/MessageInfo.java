/*
 * Holds one stored chat message as plain strings, set field by field through its setters; even the
 * read and send-success flags are text, so callers compare them with equals rather than as
 * booleans.
 */
package com.solrobex.heartbeat.bean;

/**
 * One chat message as the local message table keeps it; type "0" is received, time is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class MessageInfo {

	private String id;

	private String type;

	private String fromUserId;

	private String toUserId;

	private String content;

	/**
	 * A string flag like isSendSuccess, not a boolean; its values are whatever the message table
	 * stores.
	 */
	private String isRead;

	private String isSendSuccess;

	/**
	 * Sorts as text in time order, because the pattern runs from year down to second in
	 * fixed-width, zero-padded fields, so comparing two strings character by character compares
	 * the moments.
	 */
	private String time;

	private String messageId;

	private String bodyType;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsSendSuccess() {
		return isSendSuccess;
	}

	public void setIsSendSuccess(String isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}
}
