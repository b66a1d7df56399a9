/*
 * Wraps the caller's adapter so every row is a horizontal LinearLayout holding the caller's view
 * first and a menu view second. The menu is built from the SwipeMenuCreator only when a row is
 * first created, which also sets mRightViewWidth to the sum of the item widths; recycled rows keep
 * their menu and swap only the content. Each row's tag is updated to its position on every bind,
 * so a menu click reads the row's current position.
 */
package com.solrobex.heartbeat.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrobex.heartbeat.view.SwipeListView;

/**
 * A list whose rows, swiped left, show a menu built by the SwipeMenuCreator. A tap on a menu
 * item reports the adapter position of the row, the row's menu and the item index; the menu
 * closes unless the listener returns true.
 */
public class SwipeMenuListView extends SwipeListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				// Passing type counts through keeps recycled rows' content of a type the caller's
				// adapter can reuse.
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				// Observers go straight to the caller's adapter, so its notifyDataSetChanged
				// refreshes this list.
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				// The old content, child 0, is handed back as convertView so the caller can reuse
				// it; a new row passes null.
				View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
				// Keeps the content's own height, or wraps content when it has no layout params
				// yet.
				int height = content.getLayoutParams() == null ? LinearLayout.LayoutParams.WRAP_CONTENT
						: content.getLayoutParams().height;
				if (row == null) {
					row = new LinearLayout(getContext());
					row.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
					// Must run before the next addView, which reads the mRightViewWidth that
					// createMenuView has just set.
					View menuView = createMenuView(row);
					row.addView(menuView, new LinearLayout.LayoutParams(mRightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				} else if (row.getChildAt(0) != content) {
					row.removeViewAt(0);
					row.addView(content, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
				}
				row.setTag(position);
				return row;
			}
		});
	}

	private View createMenuView(final LinearLayout row) {
		final SwipeMenu menu = new SwipeMenu();
		if (mMenuCreator != null) {
			mMenuCreator.create(menu);
		}
		LinearLayout menuView = new LinearLayout(getContext());
		int width = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			final int index = i;
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView itemView = new TextView(getContext());
			itemView.setGravity(Gravity.CENTER);
			itemView.setTextColor(Color.WHITE);
			itemView.setText(item.getTitle());
			itemView.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != 0) {
				itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener == null
							|| !mOnMenuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index)) {
						onRightClickHidded();
					}
				}
			});
			menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
			width += item.getWidth();
		}
		mRightViewWidth = width;
		return menuView;
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
