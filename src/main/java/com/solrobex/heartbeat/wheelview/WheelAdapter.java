/*
 * Supplies a wheel's item text, ids, count and maximum item length.
 */
package com.solrobex.heartbeat.wheelview;

public interface WheelAdapter {

	String getCurrentId(int index);

	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
