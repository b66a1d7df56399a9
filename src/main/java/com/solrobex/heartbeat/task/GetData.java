/*
 * Sends a GET through HeartBeatRestClient and turns the HTTP library's callbacks into a single
 * Handler message. The reply method builds the callback that the recommend and post tasks also
 * use. A JSON object reply with a set "error" reports that text. One with code "1200" is a
 * success. Anything else, including other codes and array or plain-text bodies, becomes
 * RESPONSE_ERROR with a fixed text. Transport failures are logged and become
 * RESPONSE_NETWORK_ERROR.
 */
package com.solrobex.heartbeat.task;

import android.os.Handler;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solrobex.heartbeat.http.HeartBeatRestClient;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.UtilLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET of a relative server path. The handler gets exactly one message: RESPONSE_SUCCESS with the
 * text of "data", RESPONSE_ERROR with the server's error text, or RESPONSE_NETWORK_ERROR.
 */
public class GetData {
	private static final String TAG = "GetData";

	private Handler handler;
	private String url;

	public GetData(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public void getDataInfo() {
		// No query parameters are added, so the whole query must already be in the url; whole is
		// false, so success carries only "data".
		HeartBeatRestClient.get(url, null, reply(handler, false));
	}

	/**
	 * whole: RESPONSE_SUCCESS carries the whole reply instead of its "data". A null handler gets
	 * nothing.
	 */
	static JsonHttpResponseHandler reply(final Handler handler, final boolean whole) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// isNull is true both for an absent key and for JSON null, so an "error": null
				// reply falls through to the code check.
				if (!response.isNull("error")) {
					send(CommonConstant.RESPONSE_ERROR, response.optString("error"));
				} else if ("1200".equals(response.optString("code"))) {
					// An absent or JSON-null "data" sends a null obj, so success handlers must
					// check obj before using it.
					send(CommonConstant.RESPONSE_SUCCESS, whole ? response.toString()
							: response.isNull("data") ? null : response.optString("data"));
				} else {
					send(CommonConstant.RESPONSE_ERROR, "服务器异常");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				send(CommonConstant.RESPONSE_ERROR, "服务器异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				send(CommonConstant.RESPONSE_ERROR, "服务器异常");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				failed(throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				failed(throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				failed(throwable);
			}

			// All three failure overloads end here; the status code and any error body are
			// dropped, and only the throwable is logged.
			private void failed(Throwable throwable) {
				UtilLog.e(TAG, "request failed: " + throwable);
				send(CommonConstant.RESPONSE_NETWORK_ERROR, "网络貌似不给力吖？");
			}

			private void send(int what, Object obj) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(what, obj));
				}
			}
		};
	}
}
