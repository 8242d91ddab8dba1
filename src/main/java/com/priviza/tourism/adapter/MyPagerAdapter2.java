/*
 * Pager base for looping pages. Subclasses supply instantiateItem and map a page to datalList with
 * position % size.
 */
package com.priviza.tourism.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 无限轮播的adapter：有数据时页数是一个很大的数，子类用 position % size 取数据
 */
public abstract class MyPagerAdapter2<T> extends PagerAdapter {
	protected List<T> datalList;

	public MyPagerAdapter2(List<T> datalList) {
		this.datalList = datalList;
	}

	@Override
	public int getCount() {
		// Any data gives Integer.MAX_VALUE pages and an empty list gives none, so size is never
		// zero when a subclass takes the modulo.
		if (datalList.size() > 0) {
			return Integer.MAX_VALUE;
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so instantiateItem must return the view it added.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
