/*
 * Describes one swipe menu button; SwipeMenuListView turns it into a text view, sizes it by width
 * and adds up the widths of all items to get the menu's width.
 */
package com.solrobex.heartbeat.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: background, width in pixels, title and icon.
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private String title;
	private int icon;

	/**
	 * The context is not kept.
	 */
	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A value of 0 means no icon is drawn above the title.
	 */
	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
