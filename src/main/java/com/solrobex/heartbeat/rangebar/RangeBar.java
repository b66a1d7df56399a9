/*
 * Maps thumb indices to x positions along a bar inset by one thumb radius at each end and maps
 * touches back to indices; the thumb picked on touch-down is moved for the rest of the gesture.
 */
package com.solrobex.heartbeat.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks 0..100 with two thumbs, a left and a right index; dragging a thumb reports both
 * indices. Disabled, it ignores touches and draws its thumbs grey.
 */
public class RangeBar extends View {

	private static final int TICK_COUNT = 101;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float thumbRadius;
	private int leftIndex = 0, rightIndex = TICK_COUNT - 1;
	private boolean draggingLeft;
	private OnRangeBarChangeListener mListener;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Ten density-independent pixels, so thumbs keep their physical size across screens; lines
		// are drawn a third as thick.
		thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(thumbRadius / 3);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		leftIndex = leftThumbIndex;
		rightIndex = rightThumbIndex;
		invalidate();
	}

	private float barLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float barWidth() {
		return getWidth() - getPaddingRight() - thumbRadius - barLeft();
	}

	private float xOf(int index) {
		// Linear mapping: with width 400, no padding and radius 20, the bar runs from 20 over 360
		// pixels, so index 50 sits at 20 + 360 * 50 / 100 = 200.
		return barLeft() + barWidth() * index / (TICK_COUNT - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		int color = isEnabled() ? Color.RED : Color.GRAY;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(barLeft(), cy, barLeft() + barWidth(), cy, paint);
		paint.setColor(color);
		canvas.drawLine(xOf(leftIndex), cy, xOf(rightIndex), cy, paint);
		canvas.drawCircle(xOf(leftIndex), cy, thumbRadius, paint);
		canvas.drawCircle(xOf(rightIndex), cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Picks the nearer thumb; an exact tie goes right, except when both share one index
			// and the touch is left of it.
			draggingLeft = Math.abs(x - xOf(leftIndex)) < Math.abs(x - xOf(rightIndex))
					|| (leftIndex == rightIndex && x < xOf(leftIndex));
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Same example: x = 110 gives round(90 / 360 * 100) = 25, then clamped to 0..100 for
		// touches beyond the ends.
		int index = Math.round((x - barLeft()) / barWidth() * (TICK_COUNT - 1));
		index = Math.max(0, Math.min(TICK_COUNT - 1, index));
		// The dragged thumb stops at the other one, so left never exceeds right.
		int left = draggingLeft ? Math.min(index, rightIndex) : leftIndex;
		int right = draggingLeft ? rightIndex : Math.max(index, leftIndex);
		if (left != leftIndex || right != rightIndex) {
			setThumbIndices(left, right);
			if (mListener != null) {
				mListener.onIndexChangeListener(this, left, right);
			}
		}
		return true;
	}

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}
}
