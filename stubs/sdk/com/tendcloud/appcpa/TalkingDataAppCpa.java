// Stand-in for TalkingData's ad tracking (not served by any registry): nothing is reported.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {
	public static void init(Context context, String appId, String channelId) {
	}

	public static void onRegister(String userId) {
	}

	public static void onLogin(String userId) {
	}
}
