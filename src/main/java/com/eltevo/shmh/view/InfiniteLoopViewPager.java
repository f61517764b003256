package com.eltevo.shmh.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Carousel pager. Its owner's handler turns the pages: message 0 goes to the next page, message 1
 * starts the turning again. A touch stops the turning until the finger is lifted.
 */
public class InfiniteLoopViewPager extends MyViewPager {
	private Handler handler;

	public InfiniteLoopViewPager(Context context) {
		super(context);
	}

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfinateAdapter(Handler handler, InfiniteLoopViewPagerAdapter adapter) {
		this.handler = handler;
		setAdapter(adapter);
		// Starts in the middle, on the first real page, so that it can go both ways.
		setCurrentItem(adapter.getCount() / 2 - adapter.getCount() / 2 % Math.max(1, adapter.getRealCount()), false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (handler != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeMessages(0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeMessages(0);
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
