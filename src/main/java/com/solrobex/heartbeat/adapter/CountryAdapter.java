/*
 * Lists countries, showing each entry's name and code in two text views of a recycled row layout.
 */
package com.solrobex.heartbeat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.bean.CountryBeanInfo;

import java.util.List;

/**
 * 国家
 */
public class CountryAdapter extends BaseAdapter {

	private List<CountryBeanInfo> countrys;
	private LayoutInflater inflater = null;
	/**
	 * Shared across calls and reassigned on every bind, so it only points at the holder of the row
	 * bound last.
	 */
	private ViewHolder viewHolder; // 使用ViewHolder

	public CountryAdapter(List<CountryBeanInfo> countrys, Context context) {
		this.countrys = countrys;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return countrys.size();
	}

	@Override
	public Object getItem(int i) {
		return countrys.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final CountryBeanInfo countryBeanInfo = countrys.get(i);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.country_list_item, null);
			viewHolder.tv_cname = (TextView) view.findViewById(R.id.tv_cname);
			viewHolder.tv_cid = (TextView) view.findViewById(R.id.tv_cid);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// A null entry clears both texts, so a recycled row does not show the previous country's
		// values.
		if (countryBeanInfo != null) {
			viewHolder.tv_cname.setText(countryBeanInfo.getName());
		} else {
			viewHolder.tv_cname.setText(null);
		}
		if (countryBeanInfo != null) {
			viewHolder.tv_cid.setText(countryBeanInfo.getCode());
		} else {
			viewHolder.tv_cid.setText(null);
		}
		return view;
	}

	static class ViewHolder {
		TextView tv_cname, tv_cid;
	}
}
