package com.solrobex.heartbeat.bean;

/**
 * The logged-in session: token and user id as the server hands them out.
 */
public class TokenInfo {

	private String token;

	private String user_id;

	private String account;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return user_id;
	}

	public void setUserId(String userId) {
		this.user_id = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
