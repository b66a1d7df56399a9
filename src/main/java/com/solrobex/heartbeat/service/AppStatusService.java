/*
 * Clears every JPush notification when this app's process is in the foreground. Each start command
 * stores the ActivityManager and the package name. It then starts a background thread that checks
 * the running processes and clears notifications only on a match. Any exception in that thread is
 * dropped, and the service does not stop itself.
 */
package com.solrobex.heartbeat.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

/**
 * 判断当前应用是否在运行
 */
public class AppStatusService extends Service {

	private ActivityManager	activityManager;
	private String packageName;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		new Thread(){
			@Override
			public void run() {
				try {
					// isAppOnForeground reads activityManager and packageName, so both must be
					// assigned above, before the thread starts.
					if (isAppOnForeground()) {
						JPushInterface.clearAllNotifications(getApplicationContext());//前台运行状态清除通知
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 程序是否在前台运行
	 */
	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	
}
