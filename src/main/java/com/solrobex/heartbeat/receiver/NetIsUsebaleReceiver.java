/*
 * Broadcast receiver that checks connectivity on each broadcast it gets and shows a short toast
 * only when NetworkDetector reports the network unusable.
 */
package com.solrobex.heartbeat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrobex.heartbeat.utils.NetworkDetector;

public class NetIsUsebaleReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetworkDetector.detect(context)) {
			Toast.makeText(context, "貌似网络不给力吖！", Toast.LENGTH_SHORT).show();
		}

	}
}
