/*
 * Pages through a caller-supplied list of fragments, with the page count taken from the list size
 * and zero for a null list.
 */
package com.solrobex.heartbeat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 描述：pager页面适配器
 * 
 * */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPageAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);

		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Fragments are returned only when the list holds at least TAB_COUNT (4) entries; with
		// three fragments getCount reports 3 but every getItem returns null.
		if (fragmentsList != null && fragmentsList.size() >= TAB_COUNT) {
			return fragmentsList.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return (null == fragmentsList) ? 0 : fragmentsList.size();
	}

	private static final int TAB_COUNT = 4;

}
