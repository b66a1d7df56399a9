/*
 * Holds one XMPPConnection in a static field, built and connected on the first getConnection call
 * and returned to every later caller until closeConnection disconnects it and drops it. Both
 * methods lock on the class, so creating and closing do not overlap.
 */
package com.solrobex.heartbeat.xmpp;

import android.content.Context;

import com.solrobex.heartbeat.utils.UtilLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 唯一的XMPP连接。服务器地址和端口取自设置 heartbeat.xmpp.host / heartbeat.xmpp.port，
 * 服务名（JID的域）为203.0.113.10。登录后由调用者自己发送上线状态，这样先取得离线消息
 */
public class XmppConnection {
	private static final String TAG = XmppConnection.class.getSimpleName();
	private static XMPPConnection connection;

	/**
	 * A failed connect is only logged: the connection is returned unconnected, so login throws.
	 */
	public static synchronized XMPPConnection getConnection(Context context) {
		if (connection == null) {
			// Host and port come from JVM system properties, defaulting to a local host and the
			// standard client port 5222.
			ConnectionConfiguration config = new ConnectionConfiguration(
					System.getProperty("heartbeat.xmpp.host", "127.0.0.1"),
					Integer.getInteger("heartbeat.xmpp.port", 5222), "203.0.113.10");
			config.setSendPresence(false);
			connection = new XMPPConnection(config);
			try {
				connection.connect();
			} catch (XMPPException e) {
				UtilLog.e(TAG, "connect failed: " + e.getMessage());
			}
		}
		return connection;
	}

	public static synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			// Cleared so the next getConnection builds and connects a new connection.
			connection = null;
		}
	}
}
