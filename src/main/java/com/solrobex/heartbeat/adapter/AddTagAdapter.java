/*
 * Backs a list of tag suggestions, each a string map read by the keys "url", "name", "cname" and
 * "has", and lets the user add a tag to their own set. When searchTag is "1" each row shows either
 * an add button or an "already added" label, chosen by "has". When it is "2" both are hidden.
 * Tapping add sends a request through GetData. A reply with what 1 marks the row as added, appends
 * it to addSugs, redraws the list and sends the REFRESHMINELABEL broadcast. The index field
 * carries the tapped row from the click to the reply handler.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class AddTagAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Caller's list, held by reference; the add reply writes "has"="1" straight into its maps.
	 */
	private List<HashMap<String, String>> sugs;
	private Context context;
	private ViewHolder mHolder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rows added since this adapter was built, in the order their replies arrived; exposed through
	 * getAddSugs.
	 */
	private List<HashMap<String, String>> addSugs = new ArrayList<HashMap<String, String>>();
	private String searchTag;
	private TokenInfo info;
	/**
	 * Position of the last clicked add button; each add reply sets it back to its own row before
	 * the handler reads it.
	 */
	private int index;

	DisplayImageOptions options;// 设置图片的属性

	public AddTagAdapter(Context context,
			List<HashMap<String, String>> sugs, String searchTag) {
		inflater = LayoutInflater.from(context);
		options = Options.getOptionsSmallcacheInMemory();
		this.context = context;
		this.sugs = sugs;
		this.searchTag = searchTag;
		// The session token and user id are read once here and used in every add request URL, so
		// info must be set before the adapter is built.
		info = AppApplication.info;
	}

	public List<HashMap<String, String>> getAddSugs() {
		return addSugs;
	}

	@Override
	public int getCount() {
		return sugs.size();
	}

	@Override
	public Object getItem(int position) {
		return sugs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * mHolder is a field, so it always points at the holder of the row bound last rather than at a
	 * fixed row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> sug = sugs.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_tag_item, null);
			mHolder.imageView = (RoundAngleImageView) convertView
					.findViewById(R.id.img);
			mHolder.name = (TextView) convertView.findViewById(R.id.tag_name);
			mHolder.type = (TextView) convertView.findViewById(R.id.tag_type);
			mHolder.add = (ImageView) convertView.findViewById(R.id.add);
			mHolder.hasAdd = (TextView)convertView.findViewById(R.id.has_add);
			// The mode only sets the initial visibility of a freshly inflated row; in mode "1" the
			// block below then picks between the two views.
			if ("1".equals(searchTag)) {
				mHolder.add.setVisibility(View.VISIBLE);
				mHolder.hasAdd.setVisibility(View.VISIBLE);
			} else if ("2".equals(searchTag)) {
				mHolder.add.setVisibility(View.GONE);
				mHolder.hasAdd.setVisibility(View.GONE);
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(sug.get("url"), mHolder.imageView,
				options);
		mHolder.name.setText(sug.get("name"));
		mHolder.type.setText(sug.get("cname"));
		
		// A null or other "has" value counts as not added, so the add button shows.
		if ("1".equals(searchTag)) {
			if(sug.get("has")!=null&&sug.get("has").equals("1")){
				mHolder.hasAdd.setVisibility(View.VISIBLE);
				mHolder.add.setVisibility(View.GONE);
			}else{
				mHolder.hasAdd.setVisibility(View.GONE);
				mHolder.add.setVisibility(View.VISIBLE);	
			}
		} else if ("2".equals(searchTag)) {
			
		}
		// The listener is replaced on every bind, so a recycled view sends the name and position
		// of the row it now shows.
		mHolder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;
				if (NetworkDetector.detect(context)) {
					add(sug.get("name"));
				} else {
					NetworkDetector.dialog(context);
				}
			}
		});
		return convertView;
	}

	/**
	 * Handles results relayed from add's per-request handler. what 0 shows msg.obj as a toast, and
	 * what 1 marks the row at index as added. Any other value is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				addSugs.add(sugs.get(index));
				// Setting "has" keeps the row showing the added label after it is redrawn or
				// recycled.
				sugs.get(index).put("has", "1");
				AddTagAdapter.this.notifyDataSetChanged();
				Intent broadcast = new Intent();
				broadcast.setAction("com.solrobex.heartbeat.REFRESHMINELABEL");
				broadcast.putExtra("tag", "mine_label");
				Log.e("broadcast", broadcast.toString());
				context.sendBroadcast(broadcast);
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
		ImageView add;
		TextView hasAdd;
	}

	/**
	 * The name is URL-encoded so spaces, ampersands or non-ASCII characters cannot break the query
	 * string; the token and user id are appended as they are.
	 */
	private void add(String name) {
		name = Uri.encode(name);
		String url = CommonConstant.add + "?name=" + name + "&token="
				+ info.getToken() + "&user_id=" + info.getUserId()
				+ "&platform=2&v=3.2";
		// Snapshot of the tapped row. If two adds overlap, a later tap changes index, so each
		// reply restores its own row before delegating.
		final int row = index;
		GetData add = new GetData(url, new Handler() {
			public void handleMessage(Message msg) {
				index = row;
				// Calls mHandler.handleMessage directly rather than posting the message, so the
				// shared logic runs in the same dispatch as this wrapper.
				mHandler.handleMessage(msg);
			}
		});
		add.getDataInfo();
	}
}
