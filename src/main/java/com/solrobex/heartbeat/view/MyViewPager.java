package com.solrobex.heartbeat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The picture pager at the top of a profile; mPager holds the one of the latest profile screen.
 */
public class MyViewPager extends ViewPager {

	public static MyViewPager mPager;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
