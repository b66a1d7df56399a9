package com.solrobex.heartbeat.task;

import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.solrobex.heartbeat.http.HeartBeatRestClient;

/**
 * POST of form parameters (multipart when a file is among them) to a relative server path, with
 * the replies of GetData. The handler may be null when the reply is not wanted.
 */
public class PostData {

	private Handler handler;
	private String url;

	public PostData(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public void postData(RequestParams params) {
		HeartBeatRestClient.post(url, params, GetData.reply(handler, false));
	}
}
