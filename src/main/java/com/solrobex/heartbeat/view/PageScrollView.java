/*
 * Replaces ScrollView's touch handling with a pull-down gesture. A downward drag of more than 100
 * pixels, measured from the press point to the last move, calls prePage on the registered callback
 * when the finger lifts. super.onTouchEvent is never called, so ScrollView's own touch scrolling
 * is bypassed.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

import com.solrobex.heartbeat.utils.UtilLog;

public class PageScrollView extends ScrollView {

	private static final String TAG = PageScrollView.class.getSimpleName();

	private VelocityTracker vTracker = null;

	/**
	 * Touch state kept between events. distance holds the latest downward offset.
	 */
	float yDown = 0F;
	float yMove = 0F;
	float distance = 0F;

	PageScrollViewTouchCallBack mPageScrollViewTouchCallBack;

	public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageScrollView(Context context) {
		super(context);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int action = motionEvent.getAction();

		UtilLog.e(TAG, "distance = " + distance);
		switch (action) {
		

		case MotionEvent.ACTION_DOWN:
			yDown = motionEvent.getY();
			UtilLog.e(TAG, " ACTION_DOWN yDown = " + yDown);
			break;

		case MotionEvent.ACTION_MOVE:
			yMove = motionEvent.getY();
			UtilLog.e(TAG, "ACTION_MOVE yMove = " + yMove);

			// An upward move clears distance before it returns, so a drag that ends above its
			// start turns no page.
			if (yDown > yMove) {
				UtilLog.e(TAG, "往上滑 return false 应该会屏蔽掉Up事件");
				distance = 0F;
				return false;
			} else {
				UtilLog.e(TAG, "往下滑 计算distance值");
				// Only the latest move counts. Pressing at y = 200, moving to 350 and then back to
				// 250 leaves distance 50, too small to turn a page.
				distance = yMove - yDown;
			}

			break;

		case MotionEvent.ACTION_UP:
			UtilLog.e(TAG, "ACTION_UP distance = " + distance);
			// The callback must be set before such a release, because it is called without a null
			// check.
			if (distance > 100) {
				UtilLog.e(TAG, "distance > 100  开始滚动");
				mPageScrollViewTouchCallBack.prePage();
			} else {
				UtilLog.e(TAG, "distance < 100  不会滚动");
			}

		// ACTION_UP has no break and falls through to here, so distance is reset after every
		// release as well as on cancel.
		case MotionEvent.ACTION_CANCEL:
			distance = 0F;
			UtilLog.e(TAG, "ACTION_CANCEL");
			; // 当触屏区域不在可视区域等情况

		}

		return true;
	}

	public void setPageScrollViewTouchCallBack(
			PageScrollViewTouchCallBack pageScrollViewTouchCallBack) {
		this.mPageScrollViewTouchCallBack = pageScrollViewTouchCallBack;
	}

	public interface PageScrollViewTouchCallBack {
		public void nextPage();

		public void prePage();
	}

}
