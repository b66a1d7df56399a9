/*
 * Builds the list rows for one profile's interests, picked with setIndex, which must run before
 * the list first asks for its count. Each row shows a group header with its item count, one
 * untagged tile for the group's own image, then one tile per interest item. Tapping a tile the
 * user does not already have opens a confirm dialog, and confirming sends an add request through
 * GetData. The reply goes to mHandler, which marks the tapped item shared. The rows, addChildView
 * and the handlers work through the shared fields mHolder and recommandInterestDataInfo.
 */
package com.solrobex.heartbeat.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.ProfileInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsDataInfo;
import com.solrobex.heartbeat.bean.ProfileInterestsInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.fragment.FgRecommend;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.AnimateFirstDisplayListener;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.DensityUtil;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class RecomendOldAdpter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<ProfileInfo> news;
	/**
	 * Stays null until setIndex runs, so getCount and getView would throw a NullPointerException
	 * before then.
	 */
	private List<ProfileInterestsInfo> current;// 现在显示状态
	private int index;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Holder of the row getView is binding right now; addChildView appends its tiles to this
	 * holder's layout, so it is only valid while getView runs.
	 */
	private ViewHolder mHolder;
	private TokenInfo info;
	private Dialog noticeDialog;
	/**
	 * Item whose add request is being confirmed or answered; mHandler marks this one as shared.
	 */
	private ProfileInterestsDataInfo recommandInterestDataInfo;

	public RecomendOldAdpter(Context context, ArrayList<ProfileInfo> news) {
		this.context = context;
		this.news = news;
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmall();
		AppApplication app = (AppApplication) context.getApplicationContext();
		info = app.info;
	}

	/**
	 * Replaces the shown groups with those of news at index; an index outside news throws
	 * IndexOutOfBoundsException.
	 */
	public void setIndex(int index) {
		this.index = index;
		current = news.get(index).getInterests();
	}

	@Override
	public int getCount() {
		return current.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.personal_item, null);
			mHolder.layout = (LinearLayout) convertView.findViewById(R.id.hots_layout);
			mHolder.type = (TextView) convertView.findViewById(R.id.per_type);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still holds the tiles of the group it showed before, so without this the
		// old and new tiles would pile up.
		mHolder.layout.removeAllViews();
		int interestDataLen = current.get(position).getData().size();
		// A group named Music with three items gets the header "Music(共3个)".
		mHolder.type.setText(current.get(position).getName() + "(共" + interestDataLen + "个)");
		// The group tile has an empty name and no data, so the check in its click listener fails
		// and taps on it do nothing.
		addChildView(current.get(position).getUrl(), "", null);
		for (int j = 0; j < interestDataLen; j++) {
			// Each tile keeps its own item; only a tap sets the field, before the dialog opens.
			ProfileInterestsDataInfo recommandInterestDataInfo = current.get(position).getData().get(j);
			addChildView(recommandInterestDataInfo.getUrl(),
					recommandInterestDataInfo.getName(),
					recommandInterestDataInfo);
		}
		return convertView;
	}

	private void addChildView(String imgPath, final String name, final ProfileInterestsDataInfo dataInfo) {
		LinearLayout vLayout = new LinearLayout(context);
		// Each tile is a 90dp square cell holding a 65dp image with its name below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 90),
				DensityUtil.dip2px(context, 90));
		vLayout.setOrientation(LinearLayout.VERTICAL);
		vLayout.setGravity(Gravity.CENTER);
		mHolder.layout.addView(vLayout, params);

		RoundAngleImageView img = new RoundAngleImageView(context);
		if (!TextUtils.isEmpty(imgPath)) {
			// The image is loaded from the path with "_small" appended; an empty path gets the
			// default icon instead.
			imageLoader.displayImage(imgPath + "_small", img, options);
		} else {
			img.setBackgroundResource(R.drawable.default_icon);
		}
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dataInfo != null && !TextUtils.isEmpty(name)) {
					// A shared value of "1" means the user already has this interest, so no
					// request is sent.
					if (dataInfo.getShared().equals("1")) {
						Toast.makeText(context, "已是你的标签，不能重复添加！", Toast.LENGTH_LONG).show();
					} else {
						// the tag marked as shared once the add succeeds
						recommandInterestDataInfo = dataInfo;
						showNoticeDialog(name);
					}
				}

			}
		});
		LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 65),
				DensityUtil.dip2px(context, 65));
		imgLayout.gravity = Gravity.CENTER_HORIZONTAL;
		vLayout.addView(img, imgLayout);
		TextView text = new TextView(context);
		text.setText(name);
		text.setPadding(0, 10, 0, 0);
		text.setTextSize(14);
		text.setTextColor(context.getResources().getColor(R.color.login_txt));
		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		vLayout.addView(text, textLayout);

	}

	private class ViewHolder {
		LinearLayout layout;
		TextView type;
	}

	/**
	 * The positive button sends the add request before dismissing; the negative button only
	 * dismisses, so the selected item simply stays unshared.
	 */
	private void showNoticeDialog(final String name) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否添加（" + name + "）为自己的兴趣？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				add(name);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Called directly from the per-request handler in add, not through the message queue; what 0
	 * shows the reply text, what 1 is success, and other codes do nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "添加标签成功！", Toast.LENGTH_LONG).show();
				// Marks this reply's tile as shared, so a second tap is refused without another
				// request.
				FgRecommend.isAdd = true;
				recommandInterestDataInfo.setShared("1");
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void add(String name) {
		// Encoding keeps spaces, ampersands and non-ASCII names from breaking the query string.
		name = Uri.encode(name);
		String url = CommonConstant.add + "?name=" + name + "&token=" + info.getToken() + "&user_id=" + info.getUserId()
				+ "&platform=" + 2 + "&v=" + "3.2";
		// Captured when the request is sent, because another tap may overwrite the field before
		// the reply comes back.
		final ProfileInterestsDataInfo tile = recommandInterestDataInfo;
		GetData add = new GetData(url, new Handler() {
			public void handleMessage(Message msg) {
				// Restoring the field before delegating makes mHandler mark the item this reply
				// belongs to.
				recommandInterestDataInfo = tile;
				mHandler.handleMessage(msg);
			}
		});
		// The request runs from here and its reply arrives later through the handler above.
		add.getDataInfo();
	}
}
