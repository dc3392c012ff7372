/*
 * Pager adapter over a caller-owned fragment list: pages are created from the list by position,
 * and the count is the list size.
 */
package com.zentavel.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 预约挂号步骤页的适配器，页面列表由 YYGH_TaskActivity 增删
 */
public class TaskPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The list is the caller's own instance, not a copy, so changes the owner makes appear here
	 * after a notify call.
	 */
	private ArrayList fragments;

	public TaskPagerAdapter(FragmentManager fm, ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/** 页面被替换后重新取页 */
	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		// POSITION_NONE for a fragment no longer in the list makes the pager drop that page; a
		// kept fragment reports its current index, e.g. 1 after moving from 2.
		return index < 0 ? POSITION_NONE : index;
	}

	/**
	 * Both notify methods only call notifyDataSetChanged; they differ in name only.
	 */
	public void notifyPagesAdded() {
		notifyDataSetChanged();
	}

	public void notifyPagesChanged() {
		notifyDataSetChanged();
	}
}
