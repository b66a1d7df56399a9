/*
 * Shows one button per report reason. onStart writes the header with the user's name each time the
 * dialog is shown. A click dismisses the dialog, then posts the cached token and user id, the
 * target id and the tapped button's label. setUserId must be called before showing, because the
 * post reads it.
 */
package com.solrobex.heartbeat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.task.PostData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.ToastUtil;

/**
 * Reports a user: a tap on a reason posts it to user_chat/report and closes the dialog. The flag
 * says whether a tap outside the dialog closes it.
 */
public class ChatReportDialog extends Dialog implements View.OnClickListener {

	/**
	 * Every id must exist in the chat_report layout, or findViewById returns null and setting the
	 * listener throws.
	 */
	private static final int[] REASONS = { R.id.btn_harass, R.id.btn_yellow, R.id.btn_reaction,
			R.id.btn_wechatstore, R.id.btn_other };
	private Context mContext;
	private String userId, userName;

	public ChatReportDialog(Context context, int theme, boolean cancelOnTouchOutside) {
		super(context, theme);
		mContext = context;
		setCanceledOnTouchOutside(cancelOnTouchOutside);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_report);
		for (int id : REASONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onStart() {
		// The name is set here rather than in onCreate, so a name set after creation still shows
		// on the next show; a null name shows only the label.
		super.onStart();
		((TextView) findViewById(R.id.report_user)).setText(
				mContext.getString(R.string.chat_report) + " " + (userName == null ? "" : userName));
	}

	@Override
	public void onClick(View v) {
		dismiss();
		TokenInfo info = CacheTokenHelper.getInstance(mContext).selectTable();
		RequestParams params = new RequestParams();
		params.put("token", info.getToken());
		params.put("user_id", info.getUserId());
		params.put("target_user_id", userId);
		// The reason sent is the button's visible text; the cast holds because only the REASONS
		// buttons have this listener.
		params.put("reason", ((Button) v).getText().toString());
		new PostData(CommonConstant.report + "?platform=2&v=3.2", reportHandler).postData(params);
	}

	/**
	 * Bound to the Looper of the thread that creates the dialog; RESPONSE_NETWORK_ERROR has no
	 * case, so nothing is shown for it.
	 */
	Handler reportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonConstant.RESPONSE_SUCCESS:
				ToastUtil.showMessage(mContext, "举报成功");
				break;
			case CommonConstant.RESPONSE_ERROR:
				ToastUtil.showMessage(mContext, msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
}
