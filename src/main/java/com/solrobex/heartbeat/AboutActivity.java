/*
 * Shows the about screen: the installed version from CommonConstant.getvison goes into the
 * set_about_v string as its format argument, and the back image closes the screen.
 */
package com.solrobex.heartbeat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrobex.heartbeat.utils.CommonConstant;

/**
 * 关于界面：显示当前安装的版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView appVersion = (TextView) findViewById(R.id.app_version);
		appVersion.setText(getString(R.string.set_about_v, CommonConstant.getvison(this)));
	}
}
