package com.eltevo.shmh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The sliding shell: a centre view over a right menu. Showing the menu slides the centre left by
 * the menu's width (setAlignScreenWidth); with scrolling enabled a swipe moves it too.
 */
public class SlidingMenu extends FrameLayout {

	private View centerView;
	private View rightView;
	private int alignScreenWidth;
	private boolean scrollEnable = true;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEnable(boolean scrollEnable) {
		this.scrollEnable = scrollEnable;
	}

	public void setAlignScreenWidth(int alignScreenWidth) {
		this.alignScreenWidth = alignScreenWidth;
		if (rightView != null) {
			rightView.getLayoutParams().width = alignScreenWidth;
			rightView.requestLayout();
		}
	}

	public void setRightView(View view) {
		if (rightView != null) {
			removeView(rightView);
		}
		rightView = view;
		LayoutParams params = new LayoutParams(alignScreenWidth, LayoutParams.MATCH_PARENT);
		params.gravity = android.view.Gravity.RIGHT;
		view.setVisibility(View.INVISIBLE);
		addView(view, 0, params);
	}

	public void setCenterView(View view) {
		if (centerView != null) {
			removeView(centerView);
		}
		centerView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private boolean isRightViewShowing() {
		return rightView != null && rightView.getVisibility() == View.VISIBLE;
	}

	public void showRightView() {
		if (rightView != null) {
			rightView.setVisibility(View.VISIBLE);
		}
		centerView.animate().translationX(-alignScreenWidth);
	}

	public void showCenterView() {
		centerView.animate().translationX(0);
		if (rightView != null) {
			rightView.setVisibility(View.INVISIBLE);
		}
	}

	/** While the menu shows, a touch on the centre closes it; a swipe opens or closes it when enabled. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return isRightViewShowing() && downX < getWidth() - alignScreenWidth;
		}
		return scrollEnable && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > alignScreenWidth / 4;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (scrollEnable && downX - ev.getX() > alignScreenWidth / 4) {
				showRightView();
			} else {
				showCenterView();
			}
		}
		return true;
	}
}
