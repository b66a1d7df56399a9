package com.solrobex.heartbeat.task;

import android.os.Handler;

import com.solrobex.heartbeat.http.HeartBeatRestClient;

/**
 * GetData for the recommend list: on success the handler gets the whole reply ("data" and
 * "hasMore").
 */
public class GetDataRecommed {

	private Handler handler;
	private String url;

	public GetDataRecommed(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public void getDataInfo() {
		HeartBeatRestClient.get(url, null, GetData.reply(handler, true));
	}
}
