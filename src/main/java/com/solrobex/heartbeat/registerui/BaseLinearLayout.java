/*
 * Base for the registration step panels: each subclass inflates its own layout into itself, is
 * bound to SetArchivesActivity through initLayout, and uses isNext to decide whether refresh turns
 * its next control on or off.
 */
package com.solrobex.heartbeat.registerui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solrobex.heartbeat.SetArchivesActivity;

public abstract class BaseLinearLayout extends LinearLayout implements View.OnKeyListener {
    public Context mContext;
    public SetArchivesActivity mActivity;
    public LayoutInflater layoutInflater;

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The inflater is fetched once here so that subclasses can inflate their layouts from
        // their constructors.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract void inflateLayout();

    public abstract void initLayout(SetArchivesActivity activity);

    public abstract void setNextUnEnabled();

    public abstract void setNextEnabled();

    public abstract boolean isNext();

    public abstract void refresh();
}
