/*
 * Callback that fills a SwipeMenu; create is its only method.
 */
package com.solrobex.heartbeat.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
