/*
 * Calls GetData and PostData directly against the backend, with a main-looper Handler recording
 * the Message each request sends back. answer waits for a reply, lets the looper run a little
 * longer so a second reply would show up, and asserts that exactly one arrived. The tests cover a
 * success carrying JSON data, a server refusal carrying its message text, a form post whose
 * setting the backend stores, and a network failure once the backend is stopped.
 */
package com.solrobex.heartbeat;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The app's requests: GetData and PostData against the backend replacement, with the Handler protocol the screens read. */
public class RequestsTest extends AppTestCase {
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Stores a copy because the looper recycles the dispatched Message after handleMessage
			// returns.
			replies.add(Message.obtain(msg));
		}
	};

	private Message answer() throws InterruptedException {
		waitFor(() -> !replies.isEmpty());
		// The extra settle lets a duplicate reply arrive before the count is checked.
		settle(100);
		assertEquals("one message per request", 1, replies.size());
		return replies.remove(0);
	}

	@Test
	public void getAnswersWithTheDataOrTheServersError() throws Exception {
		new GetData(CommonConstant.userProfile + "?target_user_id=3&token=token-2&user_id=2&platform=2&v=3.2", handler).getDataInfo();
		Message ok = answer();
		assertEquals(CommonConstant.RESPONSE_SUCCESS, ok.what);
		assertEquals("阿杰", new JSONObject(ok.obj.toString()).getString("name"));

		// A wrong token makes the server refuse: what is RESPONSE_ERROR and obj carries the
		// server's message text.
		new GetData(CommonConstant.userProfile + "?target_user_id=3&token=wrong&user_id=2&platform=2&v=3.2", handler).getDataInfo();
		Message refused = answer();
		assertEquals(CommonConstant.RESPONSE_ERROR, refused.what);
		assertEquals("登录已失效，请重新登录", refused.obj);
	}

	@Test
	public void postSendsTheFormAndANetworkFailureIsReported() throws Exception {
		RequestParams params = new RequestParams();
		params.put("token", "token-2");
		params.put("user_id", "2");
		params.put("push_chat", "0");
		params.put("push_match", "1");
		params.put("sex_orientation", "1");
		params.put("push_apply", "1");
		new PostData(CommonConstant.saveSetting + "?platform=2&v=3.2", handler).postData(params);
		assertEquals(CommonConstant.RESPONSE_SUCCESS, answer().what);
		assertEquals("0", backend.user("2").settings.get("push_chat"));

		// With the backend stopped, the request cannot connect and is reported as
		// RESPONSE_NETWORK_ERROR instead of a server error.
		backend.stop();
		new GetData(CommonConstant.userSetting + "?token=token-2&user_id=2&platform=2&v=3.2", handler).getDataInfo();
		assertEquals(CommonConstant.RESPONSE_NETWORK_ERROR, answer().what);
	}
}
