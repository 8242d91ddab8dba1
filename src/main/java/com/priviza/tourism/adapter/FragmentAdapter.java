/*
 * Pager adapter that serves a fixed list of fragments, one per page, through the given fragment's
 * fragment manager.
 */
package com.priviza.tourism.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一个Fragment里面的ViewPager，每页一个Fragment
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragmentAdapter(Fragment fragment, List<Fragment> fragments) {
		// Uses getFragmentManager of the passed fragment, so that fragment must be attached when
		// this adapter is built.
		super(fragment.getFragmentManager());
		this.fragments = fragments;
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
