/*
 * Callbacks fired when a wheel starts and stops scrolling.
 */
package com.solrobex.heartbeat.wheelview;

public interface OnWheelScrollListener {
	// Scrolling listener interface

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
