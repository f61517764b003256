/*
 * Callbacks a refresh frame sends to its header: the reset, prepare, begin and complete phases,
 * plus each position change with touch state, status and indicator.
 */
package com.eltevo.shmh.refresh;

import com.eltevo.shmh.refresh.indicator.PtrIndicator;

public interface PtrUIHandler {

    public void onUIReset(PtrFrameLayout frame);

    public void onUIRefreshPrepare(PtrFrameLayout frame);

    public void onUIRefreshBegin(PtrFrameLayout frame);

    public void onUIRefreshComplete(PtrFrameLayout frame);

    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
