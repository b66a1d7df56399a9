package com.solrobex.heartbeat.huanxin;

/**
 * Shared string keys. Changing a value breaks matching against attributes or list items stored or
 * received under the old value.
 */
public class Constant {

	public static final String ACCOUNT_REMOVED = "account_removed";

	/*
	 * other user name section
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * Fixed pseudo-usernames used to tell list entries apart from real contacts.
	 */
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";

	/*
	 * message type，send to robot
	 * 
	 * msgtype (string) : 结构化消息{"choice": {"title": "标题","items": [{"item":
	 * "条目"},{"item": "条目"}]"}}，用来传递选择项，在连续对话时使用，例如：
	 * {"msgtype":{"choice":{"title":"你想去哪里？","items":[{"item":"故宫"},
	 * {"item":"颐和园"},{"item":"圆明园"},{"item":"八达岭长城"}]}}}
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	
	/** 实时对话，语音 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/** 实时对话，视频 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
