/*
 * Draws its drawable through one Matrix. fit() resets that matrix whenever the drawable or the
 * view size changes; touch handling then updates it in place. Pinches post-scale it around the
 * fingers and one-finger moves post-translate it. After each event the view tells its parent not
 * to intercept while it is zoomed beyond the fitted scale, so a paging or scrolling parent only
 * gets gestures at the base zoom.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be zoomed with two fingers (up to four times) and moved
 * with one. With coverSide set, it starts scaled so that its shorter side spans coverSide pixels.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix matrix = new Matrix();
	/**
	 * Scratch array for reading the current scale out of the matrix.
	 */
	private float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	/**
	 * The scale set by fit(), and also the lowest zoom that pinching allows.
	 */
	private float baseScale = 1f;
	private float lastX, lastY;
	/**
	 * Set by ClipImageLayout to its frame side; 0 means a plain fit inside the view.
	 */
	int coverSide;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];
				// Clamps the resulting scale between baseScale and four times that. Example: base
				// 1, current 2, gesture factor 3 gives 6, which is clamped to 4, so the factor
				// applied is 2.
				float factor = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, scale * detector.getScaleFactor())) / scale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		// Waits until the view is laid out and the drawable has a real size; a colour drawable
		// reports -1 for its intrinsic size.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// With coverSide 640, a 1000x800 picture gets 640/800 = 0.8. Without coverSide, a 720x1280
		// view gets min(0.72, 1.6) = 0.72.
		baseScale = coverSide > 0 ? (float) coverSide / Math.min(dw, dh)
				: Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(baseScale, baseScale);
		// Centres the scaled picture in the view.
		matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int index = 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Panning happens only with one pointer down and no pinch in progress.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a pointer lifts, tracking moves to the remaining pointer, so the next move does
			// not jump.
			index = event.getActionIndex() == 0 ? 1 : 0;
			break;
		}
		lastX = event.getX(index);
		lastY = event.getY(index);
		matrix.getValues(values);
		// The small margin keeps a scale only a hair above the base from counting as zoomed.
		getParent().requestDisallowInterceptTouchEvent(values[Matrix.MSCALE_X] > baseScale * 1.01f);
		return true;
	}
}
