package com.solrobex.heartbeat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Whether a network is up, and the notice that it is not.
 */
public class NetworkDetector {

	public static boolean detect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * From any thread: a dialog over a running Activity, a toast otherwise.
	 */
	public static void dialog(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("网络貌似不给力吖？请检查网络设置")
							.setPositiveButton("确定", null).show();
				} else {
					ToastUtil.showMessage(context, "网络貌似不给力吖？请检查网络设置");
				}
			}
		});
	}
}
