/*
 * Abstract settings supplied through createModel; HXNotifier reads the notification switch first,
 * and the vibrate and sound switches only matter when it is on.
 */
package com.solrobex.heartbeat.huanxin;

/**
 * 聊天SDK的设置：由createModel()提供
 */
public abstract class HXSDKModel {

	public abstract boolean getUseHXRoster();

	public abstract boolean isDebugMode();

	public abstract String getAppProcessName();

	public abstract boolean getSettingMsgNotification();

	public abstract boolean getSettingMsgVibrate();

	public abstract boolean getSettingMsgSound();
}
