package com.solrobex.heartbeat.utils;

/**
 * 分享微信
 */
public interface ShareInterface {

	/**
	 * 分享微信
	 * @param shareTitle
	 * @param shareLinkUrl
	 */
	void shareWechat(String shareTitle, String shareLinkUrl);
	
}
