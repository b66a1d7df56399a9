/*
 * Inflates the alert layouts that LayoutController shows, choosing the resource by enum value. The
 * constructor casts the context to Activity to get its inflater, so any other context throws
 * ClassCastException.
 */
package com.solrobex.heartbeat.activitycontroller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.view.UpgradeLayout;

public class LayoutFactory {
    private LayoutInflater lInflater;

    public LayoutFactory(Context mContext) {
        Activity cActivity = (Activity) mContext;
        lInflater = cActivity.getLayoutInflater();
    }

    public RelativeLayout getRelativeLayout(RelativeLayoutEnum LayoutName) {
        UpgradeLayout mRelativeLayout = null;
        switch (LayoutName) {
            case UpgradeLayout:
                // The layout is inflated with no parent, and its root must be an UpgradeLayout or
                // this cast fails.
                mRelativeLayout = (UpgradeLayout) lInflater.inflate(R.layout.upgrade_layout_alert, null);
                break;

            default:
                break;
        }

        return mRelativeLayout;
    }

    public enum RelativeLayoutEnum {
        UpgradeLayout
    }
}
