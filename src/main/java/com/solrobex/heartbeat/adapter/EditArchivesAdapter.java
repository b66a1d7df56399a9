/*
 * Lists a user's tags as rows with an image, name and type, and lets each row's button ask the
 * server to remove that tag. A click records the row's map in current and, when the network check
 * passes, remove() sends a request through GetData. The reply wrapper sets current back to the map
 * captured for that request and passes the message to mHandler. mHandler either shows the reply
 * text or moves current from tags into removedTags and redraws, so callers can read
 * getRemovedTags() afterwards.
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
import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.NetworkDetector;
import com.solrobex.heartbeat.utils.Options;
import com.solrobex.heartbeat.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are tag maps read by the keys "url", "name" and "type". Tags removed on the server are
 * taken out of this list and collected in removedTags.
 */
public class EditArchivesAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<HashMap<String, String>> tags;
	private ViewHolder mHolder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row map the next reply acts on; every row shares this field, so it only has meaning right
	 * after a click or once a reply wrapper has reset it.
	 */
	private HashMap<String, String> current;
	private List<HashMap<String, String>> removedTags = new ArrayList<HashMap<String, String>>();
	DisplayImageOptions options;
	private Context context;
	private TokenInfo info;

	public EditArchivesAdapter(Context context, List<HashMap<String, String>> tags) {
		inflater = LayoutInflater.from(context);
		options = Options.getOptions();
		this.context = context;
		// The list is kept by reference, not copied, so a successful removal also shrinks the
		// caller's list.
		this.tags = tags;
		info = AppApplication.info;
	}

	/**
	 * Replaces the rows without calling notifyDataSetChanged(); the caller has to do that for the
	 * list to redraw.
	 */
	public void setTags(List<HashMap<String, String>> tags) {
		this.tags = tags;
	}

	public List<HashMap<String, String>> getRemovedTags() {
		return removedTags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> tag = tags.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.edit_archives_item, null);

			mHolder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.tag_img);
			mHolder.name = (TextView) convertView.findViewById(R.id.tag_name);
			mHolder.type = (TextView) convertView.findViewById(R.id.tag_type);
			mHolder.btn_reduce = (Button) convertView.findViewById(R.id.btn_reduce);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(tag.get("url"), mHolder.imageView, options);

		mHolder.name.setText(tag.get("name"));
		mHolder.type.setText(tag.get("type"));

		// A new listener is set on every bind, so a recycled row's button always removes the tag
		// it shows now.
		mHolder.btn_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler works on this field, not on the row's own map, so a reply moves
				// the tag that remove() puts back in the field for it.
				current = tag;
				if (NetworkDetector.detect(context)) {
					remove(tag.get("name"));
				} else {
					NetworkDetector.dialog(context);
				}
			}
		});
		return convertView;
	}

	private void remove(String name) {
		// Encoding keeps characters such as spaces and ampersands from breaking the query string;
		// for example a name "a&b" becomes "a%26b".
		name = Uri.encode(name);
		String url = CommonConstant.remove + "?name=" + name + "&token=" + info.getToken() + "&user_id="
				+ info.getUserId() + "&platform=2&v=3.2";
		// Captured per request: if another row is clicked before this reply arrives, the wrapper
		// below still points current back at this request's tag, so the reply moves the right one.
		final HashMap<String, String> tag = current;
		GetData remove = new GetData(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				current = tag;
				mHandler.handleMessage(msg);
			}
		});
		remove.getDataInfo();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj must be non-null, since toString() is called on it.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// List.remove matches by HashMap.equals, so if two rows hold maps with equal
				// entries, the first equal one in tags is taken out.
				removedTags.add(current);
				tags.remove(current);
				EditArchivesAdapter.this.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class ViewHolder {
		RoundAngleImageView imageView;
		TextView name;
		TextView type;
		Button btn_reduce;
	}
}
