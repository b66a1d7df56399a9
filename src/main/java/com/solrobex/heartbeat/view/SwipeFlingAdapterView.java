/*
 * Builds up to MAX_VISIBLE cards in onLayout from the adapter's first items. They are added in
 * reverse, so the last child is item 0, and that child becomes mActiveCard. Both touch paths go
 * through drag(), which moves and tilts the top card; on release it either springs the card back
 * or calls flingOut(). While a drag or a fling is running, layouts keep the current cards. The
 * fling's end action clears mActiveCard, asks the listener to remove item 0 and requests a layout,
 * which rebuilds the stack from the adapter.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * The recommend card stack: shows the first adapter items stacked, item 0 on top. The top card
 * follows the finger; released past a quarter of the width it flies out left or right, the
 * listener removes it from the adapter and gets its data object.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

	/**
	 * Upper limit on the cards built at once, whatever the adapter's size.
	 */
	private static final int MAX_VISIBLE = 4;
	/**
	 * At this many items or fewer, a layout that rebuilds the stack tells the listener that the
	 * adapter is nearly empty.
	 */
	private static final int MIN_ADAPTER_STACK = 3;
	/**
	 * Tilt at a drag of the full width: a drag of half the width gives 7.5 degrees.
	 */
	private static final float ROTATION_DEGREES = 15f;

	private Adapter mAdapter;
	private onFlingListener mFlingListener;
	private OnItemClickListener mOnItemClickListener;
	private View mActiveCard;
	/**
	 * mDirty marks a pending rebuild. mDragging and mFlinging hold that rebuild back until the
	 * card is released or has finished flying.
	 */
	private boolean mDirty, mDragging, mFlinging;
	private float mDownX, mDownY;
	/**
	 * mLastAboutToEmpty is the count last reported to onAdapterAboutToEmpty, so the same count is
	 * not reported twice; -1 means nothing is reported yet.
	 */
	private int mTouchSlop, mLastAboutToEmpty = -1;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The change is only recorded here; the cards are rebuilt on the next layout pass,
			// once no drag or fling is in progress.
			mDirty = true;
			requestLayout();
		}
	};

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mDirty = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mActiveCard;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Called with null after the top card was removed in code, so the next layout rebuilds. */
	public void setmActiveCard(View activeCard) {
		mActiveCard = activeCard;
	}

	public void setFlingListener(onFlingListener flingListener) {
		mFlingListener = flingListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			measureCard(getChildAt(i));
		}
	}

	private void measureCard(View card) {
		LayoutParams lp = card.getLayoutParams();
		// Each card is measured against this view's measured size minus padding, and honours the
		// card's own layout width and height.
		card.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				getPaddingLeft() + getPaddingRight(), lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY),
						getPaddingTop() + getPaddingBottom(), lp.height));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A rebuild happens when there is an adapter, the data changed or there is no top card,
		// and the user is neither dragging nor flinging.
		if (mAdapter != null && (mDirty || mActiveCard == null) && !mDragging && !mFlinging) {
			mDirty = false;
			removeAllViewsInLayout();
			int count = mAdapter.getCount();
			// Reverse order: with 6 items, items 3, 2, 1 and 0 are added in that order, so item 0
			// ends up as the last child and is drawn on top.
			for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
				View card = mAdapter.getView(i, null, this);
				if (card.getLayoutParams() == null) {
					// The default parameters of a plain ViewGroup are wrap_content in both
					// directions.
					card.setLayoutParams(generateDefaultLayoutParams());
				}
				// addViewInLayout does not request another layout, which matters because this runs
				// inside onLayout.
				addViewInLayout(card, -1, card.getLayoutParams(), true);
				measureCard(card);
			}
			mActiveCard = count > 0 ? getChildAt(getChildCount() - 1) : null;
			// Example: counts of 5 or 4 reset the memory; a count of 3 is reported once; a later
			// rebuild still at 3 stays silent; a drop to 2 is reported again.
			if (count > MIN_ADAPTER_STACK) {
				mLastAboutToEmpty = -1;
			} else if (count > 0 && count != mLastAboutToEmpty && mFlingListener != null) {
				mLastAboutToEmpty = count;
				mFlingListener.onAdapterAboutToEmpty(count);
			}
		}
		// Every card is centred on every layout. The drag offsets live in translation and
		// rotation, so they are not affected.
		for (int i = 0; i < getChildCount(); i++) {
			View card = getChildAt(i);
			int l = (getWidth() - card.getMeasuredWidth()) / 2;
			int t = (getHeight() - card.getMeasuredHeight()) / 2;
			card.layout(l, t, l + card.getMeasuredWidth(), t + card.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return drag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read before drag(), because drag() clears mDragging on ACTION_UP.
		boolean wasDragging = mDragging;
		drag(ev);
		// A click is an UP with no drag started and less vertical movement than the touch slop. It
		// always reports position 0, the top card.
		if (ev.getAction() == MotionEvent.ACTION_UP && !wasDragging && !mFlinging && mActiveCard != null
				&& Math.abs(ev.getY() - mDownY) < mTouchSlop && mOnItemClickListener != null) {
			mOnItemClickListener.onItemClicked(0, mAdapter.getItem(0));
		}
		// The gesture is consumed only while there is a top card to move.
		return mActiveCard != null;
	}

	private boolean drag(MotionEvent ev) {
		// Touches are ignored while there is no top card or one is still flying out.
		if (mActiveCard == null || mFlinging) {
			return false;
		}
		// dx is taken before DOWN stores the new start point, and only MOVE and UP use it.
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// A drag starts once horizontal movement passes the touch slop. From then on the
			// parent is told not to intercept, so a scrolling parent cannot take the gesture.
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				mActiveCard.setTranslationX(dx);
				mActiveCard.setTranslationY(ev.getY() - mDownY);
				mActiveCard.setRotation(ROTATION_DEGREES * dx / getWidth());
				if (mFlingListener != null) {
					// Progress is dx over a quarter of the width, clamped: width 400 and dx -50
					// give -0.5; any dx beyond 100 gives 1.
					mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx / threshold())));
				}
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			// Past a quarter of the width the card flies out, to the left when the drag went left.
			if (Math.abs(dx) > threshold()) {
				flingOut(dx < 0);
			} else {
				// Animates translation and tilt back to rest; the layout request lets a data
				// change held back during the drag rebuild the cards now.
				mActiveCard.animate().translationX(0).translationY(0).rotation(0).setDuration(200);
				if (mFlingListener != null) {
					mFlingListener.onScroll(0);
				}
				requestLayout();
			}
			return true;
		}
		return false;
	}

	private float threshold() {
		return getWidth() / 4f;
	}

	private void flingOut(final boolean left) {
		// Read before the animation, because the listener removes item 0 at the end, after which
		// getItem(0) would return the next item.
		final Object dataObject = mAdapter.getItem(0);
		mFlinging = true;
		// The card ends 1.5 widths away from its place, which takes it fully off screen.
		mActiveCard.animate().translationX(left ? -getWidth() * 1.5f : getWidth() * 1.5f)
				.rotation(left ? -ROTATION_DEGREES : ROTATION_DEGREES).setDuration(200)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// The flags are cleared first so the final requestLayout rebuilds the
						// stack; the item is removed before the exit callback.
						mFlinging = false;
						mActiveCard = null;
						if (mFlingListener != null) {
							mFlingListener.removeFirstObjectInAdapter();
							if (left) {
								mFlingListener.onLeftCardExit(dataObject);
							} else {
								mFlingListener.onRightCardExit(dataObject);
							}
						}
						requestLayout();
					}
				});
	}

	public interface onFlingListener {
		void removeFirstObjectInAdapter();

		void onLeftCardExit(Object dataObject);

		void onRightCardExit(Object dataObject);

		void onAdapterAboutToEmpty(int itemsInAdapter);

		/** -1 (far left) to 1 (far right), 0 at rest. */
		void onScroll(float scrollProgressPercent);
	}

	public interface OnItemClickListener {
		void onItemClicked(int itemPosition, Object dataObject);
	}
}
