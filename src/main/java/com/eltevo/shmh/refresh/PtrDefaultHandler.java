package com.eltevo.shmh.refresh;

import android.view.View;

/**
 * A PtrHandler that refreshes when the content can't scroll further up (ultra-ptr's rule).
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
