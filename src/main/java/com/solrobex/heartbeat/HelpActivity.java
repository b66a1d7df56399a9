/*
 * Reuses WebViewActivity's screen for help: CommonConstant.help as the page, set_help as the
 * title.
 */
package com.solrobex.heartbeat;

import com.solrobex.heartbeat.utils.CommonConstant;

/**
 * 帮助界面
 */
public class HelpActivity extends WebViewActivity {

	@Override
	protected String getPageUrl() {
		return CommonConstant.help;
	}

	@Override
	protected int getPageTitle() {
		return R.string.set_help;
	}
}
