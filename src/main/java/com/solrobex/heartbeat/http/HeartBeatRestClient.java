/*
 * Sends every server request through one shared asynchronous HTTP client, turning a relative path
 * into a full URL by prefixing BASE_URL; results come back only through the given response
 * handler.
 */
package com.solrobex.heartbeat.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one client for the app's server: relative CommonConstant paths are resolved against BASE_URL.
 */
public class HeartBeatRestClient {
	public static String BASE_URL = System.getProperty("heartbeat.server", "http://127.0.0.1:8080/");

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation, so BASE_URL must end with "/" and relative paths must not start
		// with one; "user/info" is appended as is.
		return BASE_URL + relativeUrl;
	}
}
