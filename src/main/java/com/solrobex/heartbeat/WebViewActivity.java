/*
 * Shows one web page under a title and a back image. onCreate asks getPageTitle and getPageUrl for
 * what to show. By default these give the app title and the "avatarUrl" extra; subclasses override
 * them to show a fixed page.
 */
package com.solrobex.heartbeat;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页界面：推送带来的地址（"avatarUrl"）；帮助、用户协议界面只换地址和标题
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links open inside this WebView instead of leaving the app for
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getPageUrl());
	}

	protected String getPageUrl() {
		// This default requires the Intent to carry extras.
		return getIntent().getExtras().getString("avatarUrl");
	}

	protected int getPageTitle() {
		return R.string.heartbeat;
	}
}
