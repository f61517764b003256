/*
 * Builds a row of equal oval dots, one per page; each dot's colour comes from a state list, white
 * when selected and grey otherwise. Size and margins are read only while setPointCount builds the
 * dots, so set them before calling it.
 */
package com.eltevo.shmh.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots under the carousel; the dot of the current page is white, the others grey.
 */
public class PointWidget extends LinearLayout {
	private int left, top, right, bottom;
	/**
	 * Dot size in pixels, 10 by 10 unless set.
	 */
	private int width = 10, height = 10;

	public PointWidget(Context context) {
		super(context);
	}

	public PointWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPointPadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setPointSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPointCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			View point = new View(getContext());
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The state list takes the first row that matches. The empty state set matches
			// anything, so it must stay last.
			dot.setColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
					new int[] {Color.WHITE, Color.GRAY}));
			point.setBackground(dot);
			LayoutParams lp = new LayoutParams(width, height);
			lp.setMargins(left, top, right, bottom);
			addView(point, lp);
		}
		// Every rebuild selects the first dot again.
		setPoint(0);
	}

	public void setPoint(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside 0..count-1 leaves every dot grey.
			getChildAt(i).setSelected(i == index);
		}
	}
}
