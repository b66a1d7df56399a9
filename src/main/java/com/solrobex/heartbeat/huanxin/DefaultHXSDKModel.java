package com.solrobex.heartbeat.huanxin;

import android.content.Context;

/**
 * Keeps the application context for the settings read by its subclass.
 */
public abstract class DefaultHXSDKModel extends HXSDKModel {
	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}
}
