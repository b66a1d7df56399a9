/*
 * Hosts a TouchImageView that fills the layout and draws, on top of it, a dimmed mask with a white
 * outline around a centred square. frame() recomputes that square from the current size for every
 * caller, so the mask, the crop and the image view always agree. onSizeChanged hands the square's
 * side to the image view as coverSide, so its fit scales the picture's shorter side to the frame.
 * clip() renders the image view into a view-sized bitmap and cuts the square out of it.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The square photo crop: the picture (mZoomImageView) is zoomed and moved under a fixed square
 * frame; clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

	public TouchImageView mZoomImageView;
	private int horizontalPadding;
	private Paint paint = new Paint();

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20dp converted to pixels, kept free on both sides of the shorter dimension: at density 2
		// this is 40 px.
		horizontalPadding = (int) (20 * context.getResources().getDisplayMetrics().density);
		mZoomImageView = new TouchImageView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private Rect frame() {
		// Example: a 720x1280 view at density 2 gives side 720 - 80 = 640, left 40, top 320.
		int side = Math.min(getWidth(), getHeight()) - 2 * horizontalPadding;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mZoomImageView.coverSide = frame().width();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Rect r = frame();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xaa000000);
		// Four rectangles (above, below, left and right of the frame) that do not overlap, so no
		// pixel is dimmed twice.
		canvas.drawRect(0, 0, getWidth(), r.top, paint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, r.top, r.left, r.bottom, paint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawRect(r, paint);
	}

	public Bitmap clip() {
		// The bitmap is view-sized so the frame's coordinates can be used on it unchanged.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mZoomImageView.draw(new Canvas(bitmap));
		Rect r = frame();
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}
}
