/*
 * Replaces the maximum vertical overscroll that the framework passes into overScrollBy with 100
 * dp. A drag past either end moves the list that far before it springs back.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can be pulled a little past its ends and springs back.
 */
public class BounceListView extends ListView {

	private int maxOverScrollY;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Computed once here; for example, 100 dp at density 3 is 300 px.
		maxOverScrollY = (int) (100 * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Every argument except the vertical limit passes through unchanged, so horizontal
		// overscroll keeps the framework's value.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, this.maxOverScrollY, isTouchEvent);
	}
}
