/*
 * Shows toasts from any thread through one shared Toast, so a new message cancels the one on
 * screen. Each call starts a thread that only posts to a main-looper handler, where the toast is
 * built or updated under synObj.
 */
package com.solrobex.heartbeat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast=null;
	private static Object synObj = new Object();
	
	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(final Context act, final int msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(final Context act, final String msg, final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.cancel();
								// The text variant always builds a new Toast with the caller's
								// context after cancelling the old one.
								toast = Toast.makeText(act, msg, len);
							}
							else {
								toast = Toast.makeText(act, msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}
	
	public static void showMessage(final Context act, final int msg, final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							// The resource-id variant reuses the existing Toast and changes only
							// its text and duration, so it keeps the context of whichever call
							// created it.
							if (toast != null) {
								toast.cancel();
								toast.setText(msg);
								toast.setDuration(len);
							}
							else {
								toast = Toast.makeText(act, msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}

}
