/*
 * Empty abstract BaseAdapter base that CardStackAdapter extends.
 */
package com.solrobex.heartbeat.adapter;

import android.widget.BaseAdapter;

public abstract class BaseCardStackAdapter  extends BaseAdapter {
    
}
