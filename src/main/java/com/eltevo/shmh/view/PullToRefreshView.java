package com.eltevo.shmh.view;

import android.content.Context;
import android.util.AttributeSet;

import com.eltevo.shmh.refresh.TmallRefreshHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-down refresh around one content view, on the served ultra-ptr frame. Pulling the content
 * down at its top calls the header listener; onHeaderRefreshComplete() closes the header.
 */
public class PullToRefreshView extends PtrFrameLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TmallRefreshHeader header = new TmallRefreshHeader(context);
		setHeaderView(header);
		addPtrUIHandler(header);
		setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(PullToRefreshView.this);
				}
			}
		});
	}

	/** Whether pulling up loads more; the frame has no footer, so this does nothing. */
	public void setmFooterable(boolean footerable) {
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		refreshComplete();
	}
}
