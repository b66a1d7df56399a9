// Stand-in for the Easemob chat SDK (not served by any registry): SDK entry; the chat itself is EMChatManager.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void setDebugMode(boolean debugMode) {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().currentUser != null;
	}
}
