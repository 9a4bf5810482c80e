package com.gallador.mobile.topnews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of tab fragments, filled after construction through addFragment.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public HomeFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Appends the fragments after those already added, in their order.
	 */
	public void addFragment(List<Fragment> list) {
		fragments.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
