/*
 * Clips the ImageView's normal drawing to a rounded rectangle the size of the view, with corners
 * of 6dp.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners.
 */
public class RoundAngleImageView extends ImageView {

	private Path path = new Path();
	private RectF rect = new RectF();
	private float roundWidth;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Corner radius in pixels: 6dp at density 3 is 18 px.
		roundWidth = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw, so it follows any change in the view's size.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, roundWidth, roundWidth, Path.Direction.CW);
		// save and restore keep the clip limited to the picture drawn by the superclass.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
