/*
 * Sets the chat SDK options for this app: the SDK roster is not used, debug mode is on, and the
 * process name is the package name. Notifications are always on, while vibration and sound follow
 * the user's stored preferences.
 */
package com.solrobex.heartbeat.huanxin;

import android.content.Context;

import com.solrobex.heartbeat.utils.Util;

public class DemoHXSDKModel extends DefaultHXSDKModel {
	
	public DemoHXSDKModel(Context ctx) {
		super(ctx);
	}
	
	@Override
	public boolean getUseHXRoster() {
		return false;
	}
	
	@Override
	public boolean isDebugMode() {
		return true;
	}
	
	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}
	
	@Override
	public boolean getSettingMsgNotification() {
		return true;
	}
	
	@Override
	public boolean getSettingMsgVibrate() {
		return Util.getVibratePreference(context);
	}
	
	@Override
	public boolean getSettingMsgSound() {
		return Util.getVoicePreference(context);
	}
}
