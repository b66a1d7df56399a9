/*
 * Wraps View.postOnAnimation so a Runnable runs on the view's next animation frame (API 16+).
 */
package com.solrobex.heartbeat.huanxinphotoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
