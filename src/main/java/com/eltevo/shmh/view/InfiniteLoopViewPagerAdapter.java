package com.eltevo.shmh.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter so that its pages repeat without end: page p shows the wrapped page
 * p % getRealCount().
 */
public class InfiniteLoopViewPagerAdapter extends MyPagerAdapter {
	static final int LOOP_COUNT = 10000;
	private final MyPagerAdapter adapter;

	public InfiniteLoopViewPagerAdapter(MyPagerAdapter adapter) {
		this.adapter = adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		// One page does not loop: the same view can't stand twice in the pager.
		return getRealCount() > 1 ? getRealCount() * LOOP_COUNT : getRealCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, position % getRealCount(), object);
	}
}
