/*
 * Intercepts horizontal drags over a list row and scrolls that row's content with scrollTo, so the
 * view laid out beyond its right edge slides in; on release the row snaps open or shut. mTouchRow
 * is the row under the current gesture and mOpenRow the one row left open. The open row is closed
 * when another row is touched, or when its view is recycled.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView whose rows slide left, when swiped, to show the right view of width
 * getRightViewWidth() that the adapter lays out past each row's right edge. One row is open at a
 * time.
 */
public class SwipeListView extends ListView {

	protected int mRightViewWidth;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartScroll;
	private boolean mSwiping;
	private View mTouchRow, mOpenRow;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 80dp: at density 2 the right view is 160 px wide.
		mRightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Resets a recycled row, so a reused view does not show up already open for another item.
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				close(view);
			}
		});
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** Hides the right view of the open row. */
	public void onRightClickHidded() {
		if (mOpenRow != null) {
			close(mOpenRow);
		}
	}

	private void close(View row) {
		row.scrollTo(0, 0);
		// Closing any other row leaves the record of the open row unchanged.
		if (row == mOpenRow) {
			mOpenRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// swipe() sees the event first, so a recognised swipe takes the gesture away from the
		// list's own scrolling.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	private boolean swipe(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = ev.getY();
			mSwiping = false;
			int position = pointToPosition((int) x, (int) mDownY);
			// Headers, footers and positions with no row, which are -1, all give null. getChildAt
			// counts from the first visible position.
			mTouchRow = position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()
					? getChildAt(position - getFirstVisiblePosition()) : null;
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				close(mOpenRow);
			}
			// Starting from the row's current scroll lets a drag begin on an open row: a start of
			// 160 with a 60 px drag to the right gives 100.
			mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && mTouchRow != null && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// A copy of the event turned into a cancel is fed to the list's own handling, so
				// it drops its pressed state and scrolling; the copy is then recycled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				int scroll = mStartScroll + (int) (mDownX - x);
				// Clamped between closed (0) and fully open (mRightViewWidth).
				mTouchRow.scrollTo(Math.max(0, Math.min(mRightViewWidth, scroll)), 0);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			// Snaps at half the width: with 160, a scroll of 90 opens the row and a scroll of 70
			// closes it.
			if (mTouchRow.getScrollX() > mRightViewWidth / 2) {
				mTouchRow.scrollTo(mRightViewWidth, 0);
				mOpenRow = mTouchRow;
			} else {
				close(mTouchRow);
			}
			return true;
		}
		return false;
	}
}
