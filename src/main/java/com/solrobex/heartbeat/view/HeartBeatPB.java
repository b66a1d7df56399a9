/*
 * A RelativeLayout that, when built, adds one image from R.drawable.load centred in itself and
 * starts the R.anim.scale animation on that image.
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

public class HeartBeatPB extends RelativeLayout {
	
	public HeartBeatPB(Context context) {
		super(context);
		// Both constructors call initView, so the animated image exists whether the view is
		// created in code or inflated from XML.
		initView(context);
	}

	public HeartBeatPB(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		ImageView round = new ImageView(context);
		round.setImageResource(R.drawable.load);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(round, param);
		
		// The linear interpolator replaces any interpolator set in the animation resource, so the
		// scaling runs at constant speed.
		LinearInterpolator li = new LinearInterpolator();
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale);
		animation.setInterpolator(li);
		round.startAnimation(animation);
	}
	
	
}
