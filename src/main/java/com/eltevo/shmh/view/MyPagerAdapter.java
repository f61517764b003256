package com.eltevo.shmh.view;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a MyViewPager: getCount, isViewFromObject, instantiateItem and destroyItem.
 */
public abstract class MyPagerAdapter extends PagerAdapter {
}
