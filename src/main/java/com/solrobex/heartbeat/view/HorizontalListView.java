/*
 * Lays the adapter's views into one horizontal LinearLayout, the scroll view's only child. fill()
 * rebuilds that row from scratch whenever the adapter, its data or the divider width changes.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of all the adapter's views side by side, dividerWidth apart, scrolled sideways.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout container;
	private ListAdapter adapter;
	private int dividerWidth;

	/**
	 * Only onChanged is overridden, so the row is rebuilt only when the adapter reports a data
	 * change.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
		fill();
	}

	public void setAdapter(ListAdapter adapter) {
		// Detaches from the old adapter so its later changes no longer rebuild this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convertView is passed, so the adapter makes a new view for every item on every
			// rebuild.
			View child = adapter.getView(i, null, container);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Spacing goes only between items: with three items and a divider of 10, the left
			// margins are 0, 10 and 10.
			lp.leftMargin = i > 0 ? dividerWidth : 0;
			container.addView(child, lp);
		}
	}
}
