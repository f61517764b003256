/*
 * Lays its children out in a grid three cells wide. onMeasure gives each child one third of the
 * width and takes the tallest child as the row height. onLayout then places child i at column i %
 * 3 and row i / 3, using the heights measured in that pass.
 */
package com.renlelio.SecureCredential.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The PIN pad's keyboard: lays its key buttons out in rows of three equal cells.
 */
public class KeyBoardViewGroup extends ViewGroup {
	private static final int COLUMNS = 3;

	public KeyBoardViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division drops the remainder: a width of 100 gives cells of 33, leaving one
		// pixel empty on the right.
		int cellWidth = width / COLUMNS;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Ceiling division: 7 keys give (7 + 2) / 3 = 3 rows, while no children give 0 rows and a
		// height of 0.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, rows * rowHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: child 4 goes to column 1, row 1, so its left edge is one cellWidth in.
			int left = (i % COLUMNS) * cellWidth;
			int top = (i / COLUMNS) * child.getMeasuredHeight();
			child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
		}
	}
}
