/*
 * Shrinks and spins ViewPager pages as they leave the centre: position 0 is full size and
 * unrotated, -0.5 gives half size at -180 degrees, 0.5 gives half size at 180 degrees, and pages
 * beyond ±1 are left untouched.
 */
package com.solrobex.heartbeat.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		if (!(position < -1)) {
			if (position <= 0) {
				ViewHelper.setScaleX(view, 1 + position);
				ViewHelper.setScaleY(view, 1 + position);
				ViewHelper.setRotation(view, 360 * position);
			} else if (position <= 1) {
				ViewHelper.setScaleX(view, 1 - position);
				ViewHelper.setScaleY(view, 1 - position);
				ViewHelper.setRotation(view, 360 * position);
			}
		}

	}
}
