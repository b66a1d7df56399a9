/*
 * A RelativeLayout that shows a loading spinner: from code or XML it adds a centred ImageView with
 * the load drawable and plays the scale animation on it at a constant rate.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrobex.heartbeat.R;

public class TBProgressBar extends RelativeLayout {
	public TBProgressBar(Context context) {
		super(context);
		initView(context);
	}

	public TBProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		ImageView round = new ImageView(context);
		round.setImageResource(R.drawable.load);
		// These sizes are raw pixels, so the image looks larger or smaller with screen density.
		LayoutParams params = new LayoutParams(240, 220);
		params.addRule(CENTER_IN_PARENT);
		addView(round, params);
		// A linear interpolator keeps the animation's speed constant and replaces any interpolator
		// the resource set.
		LinearInterpolator li = new LinearInterpolator();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.scale);
		animation.setInterpolator(li);
		round.startAnimation(animation);
	}
}
