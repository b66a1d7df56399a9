package com.solrobex.heartbeat.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The client GetDataTest2 uses; same server and contract as HeartBeatRestClient.
 */
public class HeartBeatRestClientTest {

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		HeartBeatRestClient.get(url, params, responseHandler);
	}
}
