/*
 * Lists another user's interests, each row with an add button or a remove label depending on
 * whether the interest is already shared. setInterests stores the list and builds one boolean flag
 * per entry from its shared value, and getView picks which control to show from those flags. A
 * click records the row in currentPos and sends an add or remove GET request through GetData,
 * carrying the token and user id read from the cache when the adapter is built. The reply reaches
 * pHandler through a per-request handler: what 1 flips that row's flag and redraws, and what 0
 * shows the message text as a toast.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.ProfileInterestsDataInfo;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.db.CacheTokenHelper;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.List;

public class OtherProfileListAdapter extends BaseAdapter {
	private Context context;
	private List<ProfileInterestsDataInfo> datas;
	private LayoutInflater inflater = null;
	private ViewHolder mHolder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public OtherProfileListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmall();
		// The token row is read once here, so every request made by this adapter uses the token
		// and user id cached at construction.
		helper = CacheTokenHelper.getInstance(context);
		info = helper.selectTable();
	}
	private CacheTokenHelper helper;
	private TokenInfo info;
	/**
	 * Must be called before the list is shown, because getCount, getView and the flag array all
	 * depend on the list it sets.
	 */
	public void setInterests(List<ProfileInterestsDataInfo> datas) {
		this.datas = datas;
		// The shared flags are built again for each list, sized and valued for it.
		if (datas != null) {
			isSame = new boolean[datas.size()];
			for (int i = 0; i < datas.size(); i++) {
				// An entry whose shared value is "1" starts with the remove label showing; any
				// other value shows the add button.
				if (datas.get(i).getShared().equals("1")) {
					isSame[i] = true;
				} else {
					isSame[i] = false;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.other_p_item, null);
			mHolder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.tag_img);
			mHolder.name = (TextView) convertView.findViewById(R.id.tag_name);
			mHolder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
			mHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(datas.get(position).getUrl(), mHolder.imageView, options);
		mHolder.name.setText(datas.get(position).getName());
		// New listeners are attached on every bind so that each one captures the position the
		// recycled row now shows.
		mHolder.btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// currentPos is set before the request so that replyFor can bind this row's
				// position to the reply.
				currentPos = position;
				if (NetworkDetector.detect(context)) {
					addInterest(datas.get(currentPos).getName());
				} else {
					NetworkDetector.dialog(context);
				}
			}
		});
		mHolder.tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentPos = position;
				if (NetworkDetector.detect(context)) {
					removeInterest(datas.get(currentPos).getName());
				} else {
					NetworkDetector.dialog(context);
				}
			}
		});
		// Every row follows its flag, which a reply flips once the server has the change.
		if (isSame[position]) {
			mHolder.tv_add.setVisibility(View.VISIBLE);
			mHolder.btn_add.setVisibility(View.GONE);
		} else {
			mHolder.tv_add.setVisibility(View.GONE);
			mHolder.btn_add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private int currentPos = -1;
	private boolean[] isSame;
	private void changeViewVisible() {
		switch (mHolder.btn_add.getVisibility()) {
		case View.VISIBLE:
			mHolder.btn_add.setVisibility(View.GONE);
			break;
		case View.GONE:
			mHolder.btn_add.setVisibility(View.VISIBLE);
			break;
		}
		switch (mHolder.tv_add.getVisibility()) {
		case View.VISIBLE:
			mHolder.tv_add.setVisibility(View.GONE);
			break;
		case View.GONE:
			mHolder.tv_add.setVisibility(View.VISIBLE);
			break;
		}
	}
	private class ViewHolder {
		RoundAngleImageView imageView;
		TextView name;
		Button btn_add;
		TextView tv_add;
	}
	/**
	 * Messages with any what other than 0 or 1 are ignored apart from the default handling.
	 */
	Handler pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Same as negating the flag: a row showing the add button now shows the remove
				// label, and the reverse.
				isSame[currentPos] =  !isSame[currentPos] ? true : false;
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Hands a reply to pHandler with currentPos set to the row it is for, whichever row was
	 * clicked since.
	 */
	private Handler replyFor(final int pos) {
		// The no-argument Handler binds to the looper of the thread that creates it, which is the
		// click thread here, so replies run on that thread.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				currentPos = pos;
				pHandler.handleMessage(msg);
			}
		};
	}
	private void addInterest(String name) {
		// The name is URL-encoded so spaces and symbols cannot break the query string.
		name = Uri.encode(name);
		// The query sends the name, the cached token and user id, and the fixed values platform=2
		// and v=3.2.
		String url = CommonConstant.add
				+ "?name="+name+"&token=" + info.getToken() +"&user_id="+info.getUserId()+"&platform=2&v=3.2";
		GetData get = new GetData(url, replyFor(currentPos));
		get.getDataInfo();
	}
	private void removeInterest(String name) {
		name = Uri.encode(name);
		// Same query as addInterest, sent to the remove endpoint.
		String url = CommonConstant.remove
				+ "?name="+name+"&token=" + info.getToken() +"&user_id="+info.getUserId()+"&platform=2&v=3.2";
		GetData get = new GetData(url, replyFor(currentPos));
		get.getDataInfo();
	}
}
