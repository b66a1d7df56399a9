/*
 * Starts the chat SDK and owns the global helper: the constructor stores itself as the instance
 * getInstance returns, so the last helper built wins and getInstance is null before any is built.
 * onInit must run before getModel or getNotifier return anything, since it creates both.
 */
package com.solrobex.heartbeat.huanxin;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 聊天SDK的初始化和登出，新消息提示由HXNotifier完成。构造时成为全局实例
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me;
	protected Context appContext;
	protected HXSDKModel hxModel;
	private HXNotifier notifier;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context;
		// The model comes first because the debug-mode call below reads it.
		hxModel = createModel();
		EMChat.getInstance().init(context);
		EMChat.getInstance().setDebugMode(hxModel.isDebugMode());
		initHXOptions();
		initListener();
		// Always reports success; failures of the calls above are not turned into false.
		return true;
	}

	protected void initHXOptions() {
		notifier = new HXNotifier(appContext, getNotificationListener());
	}

	/**
	 * The chat stand-in reports no connection changes, so there is nothing to listen to here.
	 */
	protected void initListener() {
	}

	protected abstract HXNotifier.HXNotificationInfoProvider getNotificationListener();

	protected abstract void onConnectionConflict();

	protected abstract void onCurrentAccountRemoved();

	protected void onConnectionConnected() {
	}

	protected void onConnectionDisconnected(int error) {
	}

	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
