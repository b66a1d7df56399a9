/*
 * Draws the items around currentItem as centred text rows itemHeight apart, shifted by offset,
 * over a shaded band that marks the middle row. Vertical moves add up in offset. Each time offset
 * passes half a row, currentItem steps by one through setCurrentItem, which tells the listener,
 * and offset moves back by a whole row. Lifting the finger, or any action other than down and
 * move, sets offset to 0, which snaps the rows onto the current item.
 */
package com.solrobex.heartbeat.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of the adapter's items; the middle row is the current item. Dragging turns it
 * row by row and reports each change.
 */
public class WheelView extends View {

	/**
	 * Sets the default measured height at five rows.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private float offset, lastY;
	private int itemHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnWheelChangedListener changedListener;

	public WheelView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount()) {
			// A shorter adapter clamps the selection without calling the listener: index 30 with
			// 28 items becomes 27.
			currentItem = adapter.getItemsCount() - 1;
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		// The listener is only told when the index really changes.
		if (old != index && changedListener != null) {
			changedListener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		changedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of height (200dp) and lets the parent's spec limit it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		paint.setColor(0x22000000);
		canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		// One extra row is drawn above and below, so rows sliding in with offset appear;
		// currentItem 10 draws indices 7 to 13.
		for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
			if (i >= 0 && i < adapter.getItemsCount()) {
				float y = cy + (i - currentItem) * itemHeight + offset;
				paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
				// Subtracting half of ascent plus descent puts the text's vertical middle on y.
				canvas.drawText(adapter.getItem(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The parent must not intercept, so vertical drags turn the wheel rather than scroll a
			// parent.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			// Example with itemHeight 80: offset 50 is past 40, so it becomes -30 and the item
			// before becomes current; dragging down shows earlier items.
			while (offset > itemHeight / 2f && currentItem > 0) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item no step is possible, so offset stays within half a row.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			break;
		default:
			offset = 0;
			break;
		}
		// Updated on every action, DOWN included, so the first move is measured from the
		// touch-down point.
		lastY = event.getY();
		invalidate();
		return true;
	}
}
