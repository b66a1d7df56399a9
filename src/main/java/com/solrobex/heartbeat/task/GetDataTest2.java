/*
 * Issues a GET request and turns the JSON reply into a Handler message. The constructor appends a
 * vid parameter from StringUtils.getUUID, so the given URL must already hold a query string.
 * getDataInfo sends the request through HeartBeatRestClientTest.
 */
package com.solrobex.heartbeat.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solrobex.heartbeat.http.HeartBeatRestClientTest;
import com.solrobex.heartbeat.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataTest2{

	private Handler					handler;
	private String					url;

	public GetDataTest2(final String url, Handler handler) {
		String str = StringUtils.getUUID();
		this.url = url+"&vid="+str;
		this.handler = handler;
	}

	public void getDataInfo() {
		HeartBeatRestClientTest.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {

					Message msg = new Message();
					// An "error" field sends what 0 with its text. Otherwise, code "1200" sends
					// what 1 with the "data" string, or a null obj if data is absent. Any other
					// reply still sends a Message with the default what of 0 and a null obj.
					if (!response.isNull("error")) {
						msg.what = 0;
						msg.obj = response.getString("error");
						Log.i("tag", "----response-----"+response.optString("code"));
					} else if (response.optString("code").equals("1200") ) {
						msg.what = 1;
						if (!response.isNull("data")){							
							Log.i("tag", "----response-----"+response.getString("data"));
							msg.obj = response.getString("data");
						}
					}
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}

			// Failures send nothing to the handler.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}


		});

	}

}
