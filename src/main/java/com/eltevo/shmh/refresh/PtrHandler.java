package com.eltevo.shmh.refresh;

import android.view.View;

/**
 * Use this method to check if content of the view can be pulled It is similar
 * to {@link View#canScrollVertically(int)}.
 */
public interface PtrHandler {

    /**
     * Check can PtrFrameLayout perform refresh or not
     */
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * Do refresh
     */
    public void onRefreshBegin(final PtrFrameLayout frame);

}
