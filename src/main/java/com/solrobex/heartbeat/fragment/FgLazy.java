/*
 * Base for tab fragments that load only when shown: setUserVisibleHint records visibility and, on
 * each switch to visible, logs and calls lazyLoad.
 */
package com.solrobex.heartbeat.fragment;

import android.support.v4.app.Fragment;

import com.solrobex.heartbeat.utils.UtilLog;

/**
 * 主界面各标签页的基类：标签页显示时才调用lazyLoad()加载数据
 */
public abstract class FgLazy extends Fragment {
	/**
	 * True while this fragment is the shown tab.
	 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Set before lazyLoad runs, so the subclass reads the new state; lazyLoad fires on every
		// return to the tab, not once, so it must tolerate repeats.
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			UtilLog.e(getChildTag(), "visible");
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();

	protected abstract String getChildTag();

	protected abstract void init();
}
