/*
 * A bottom sheet for a friend's profile. onCreate pins the window to the bottom edge at full width
 * with a slide animation. Each click dismisses the sheet first, then either sends a friendRemove
 * GET built from the cached token row, whose reply deleteHandler handles, or opens
 * ChatReportDialog. setUserIdAndFrom and setUserName must be called before a click, because the
 * url and the report use them.
 */
package com.solrobex.heartbeat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheFriendInfoHelper;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.ToastUtil;
import com.solrobex.heartbeat.utils.UtilLog;

/**
 * The "more" sheet of a friend's profile: delete the friend, or report them. After a delete the
 * friend lists drop the user (RefreshFriend broadcast with its userId); opened from a profile
 * (from "1"), the profile screen closes.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "BottomDialog";
	/**
	 * When from is "1" this must be an Activity, because the delete handler casts it in order to
	 * finish it.
	 */
	private Context mContext;
	private String userId, from, userName;
	/**
	 * Saved at click time so the handler uses the same own user id when it deletes the cached
	 * friend row.
	 */
	private TokenInfo info;

	public BottomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public void setUserIdAndFrom(String userId, String from) {
		this.userId = userId;
		this.from = from;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_dialog);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.windowAnimations = R.style.AnimBottom;
		// The edited attributes only take effect once they are set back on the window.
		dialogWindow.setAttributes(lp);
		findViewById(R.id.btn_del).setOnClickListener(this);
		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the switch closes the sheet for every button, including cancel, which
		// has no case of its own.
		dismiss();
		switch (v.getId()) {
		case R.id.btn_del:
			info = CacheTokenHelper.getInstance(mContext).selectTable();
			// The query carries the caller's id and token from the cached token row, plus the
			// target friend's id.
			String url = CommonConstant.friendRemove + "?user_id=" + info.getUserId() + "&token="
					+ info.getToken() + "&target_user_id=" + userId + "&platform=2&v=3.2";
			UtilLog.e(TAG, "target_user_id = " + userId);
			new GetData(url, deleteHandler).getDataInfo();
			break;
		case R.id.btn_report:
			ChatReportDialog reportDialog = new ChatReportDialog(mContext, R.style.FriendReportDialog, true);
			reportDialog.setUserId(userId);
			reportDialog.setUserName(userName);
			reportDialog.show();
			break;
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the dialog,
	 * and GetData's reply is delivered there; RESPONSE_NETWORK_ERROR has no case, so it shows
	 * nothing.
	 */
	Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonConstant.RESPONSE_SUCCESS:
				ToastUtil.showMessage(mContext, "删除成功");
				// The local cache row is removed by the pair (own id, friend id), and the
				// broadcast then tells open friend lists to drop that user.
				CacheFriendInfoHelper.getInstance(mContext).delFriendById(info.getUserId(), userId);
				Intent intent = new Intent(CommonConstant.BROADCAST_REFRESH_FRIENDLIST_ACTION);
				intent.putExtra("userId", userId);
				mContext.sendBroadcast(intent);
				if ("1".equals(from)) {
					((Activity) mContext).finish();
				}
				break;
			case CommonConstant.RESPONSE_ERROR:
				// For RESPONSE_ERROR, obj is always a String, either the server's "error" text or
				// a fixed text.
				ToastUtil.showMessage(mContext, msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};
}
