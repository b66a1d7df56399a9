/*
 * Contract for grid adapters whose items can be dragged, reordered, hidden or removed.
 */
package com.solrobex.heartbeat.adapter;

public interface DragGridBaseAdapter {
	
	public void reorderItems(int originalPosition, int newPosition);
	
	public void setHideItem(int hidePosition);

	public void removeItem(int position);
	
}
