/*
 * A ViewPager subclass that adds nothing to the inherited behaviour.
 */
package com.solrobex.heartbeat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class JazzyViewPager extends ViewPager {

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
