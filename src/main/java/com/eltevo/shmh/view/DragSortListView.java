/*
 * Lets the rows of a ListView be reordered or removed by dragging. A press on a visible
 * drag_handle starts a drag in onInterceptTouchEvent. onTouchEvent then moves the row by
 * translation, and on lift chooses between remove and drop. dragFrom is the shared state: while it
 * is INVALID_POSITION, touches go to the normal list handling.
 */
package com.eltevo.shmh.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.eltevo.shmh.R;

/**
 * A list whose rows are dragged by their drag_handle view: dropped on another row, the listener
 * gets drop(from, to); dragged sideways by more than half the width, it gets remove(which).
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private int dragFrom = INVALID_POSITION;
	private View dragView;
	private float startX, startY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX(), y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				// pointToPosition gives an adapter position; subtracting the first visible
				// position gives the child index. For example, position 12 with 10 first visible
				// is child 2.
				View row = getChildAt(pos - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_handle);
				if (handle != null && handle.getVisibility() == View.VISIBLE) {
					Rect rect = new Rect();
					handle.getHitRect(rect);
					// The hit rect is relative to the handle's parent; shifting it into list
					// coordinates lets it be compared with the touch point.
					offsetDescendantRectToMyCoords((View) handle.getParent(), rect);
					if (rect.contains(x, y)) {
						dragFrom = pos;
						dragView = row;
						startX = ev.getX();
						startY = ev.getY();
						// Returning true takes the gesture away from the rows, so the rest of it
						// arrives at onTouchEvent.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationX(ev.getX() - startX);
			dragView.setTranslationY(ev.getY() - startY);
			break;
		case MotionEvent.ACTION_UP:
			endDrag();
			// A sideways distance over half the width removes the row. On a 1080-wide list the
			// threshold is 540: a lift 600 px from the start removes, 500 px drops.
			if (Math.abs(ev.getX() - startX) > getWidth() / 2) {
				if (removeListener != null) {
					removeListener.remove(dragFrom);
				}
			} else {
				int to = pointToPosition(getWidth() / 2, (int) ev.getY());
				if (to == INVALID_POSITION) {
					// On a lift outside any row, a point above the list drops at position 0;
					// anything else drops at the last position.
					to = ev.getY() < 0 ? 0 : getCount() - 1;
				}
				// Dropping a row on its own position reports nothing.
				if (to != dragFrom && dropListener != null) {
					dropListener.drop(dragFrom, to);
				}
			}
			dragFrom = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			dragFrom = INVALID_POSITION;
			break;
		default:
			break;
		}
		return true;
	}

	private void endDrag() {
		// The row snaps back to place before either listener is called.
		dragView.setTranslationX(0);
		dragView.setTranslationY(0);
	}
}
