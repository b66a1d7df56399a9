/*
 * Reuses WebViewActivity's screen for the user agreement: CommonConstant.agree as the page,
 * regist_agreement as the title.
 */
package com.solrobex.heartbeat;

import com.solrobex.heartbeat.utils.CommonConstant;

/**
 * 用户协议界面
 */
public class AgreeActivity extends WebViewActivity {

	@Override
	protected String getPageUrl() {
		return CommonConstant.agree;
	}

	@Override
	protected int getPageTitle() {
		return R.string.regist_agreement;
	}
}
