/*
 * Adapts the library's pull-to-refresh frame to this package's handler types. setPtrHandler and
 * addPtrUIHandler wrap each handler in a library handler that forwards every call, passing this
 * frame in place of the library's frame argument. The two shorter constructors chain to the
 * three-argument one, which installs this package's PtrIndicator.
 */
package com.eltevo.shmh.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.eltevo.shmh.refresh.indicator.PtrIndicator;

/**
 * Pull-to-refresh frame: ultra-ptr's PtrFrameLayout, taking this package's PtrHandler and
 * PtrUIHandler. Its first child is the header; a header that is a PtrUIHandler is registered
 * when the layout is inflated.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast in onUIPositionChange expects this package's PtrIndicator, which is installed
        // here.
        setPtrIndicator(new PtrIndicator());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header view is known only once inflation is done, so the check comes after
        // super.onFinishInflate.
        if (getHeaderView() instanceof PtrUIHandler) {
            addPtrUIHandler((PtrUIHandler) getHeaderView());
        }
    }

    public void setPtrHandler(final PtrHandler handler) {
        super.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                // The handler receives this frame, typed as this package's class, and never the
                // library's frame argument.
                return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onRefreshBegin(PtrFrameLayout.this);
            }
        });
    }

    public void addPtrUIHandler(final PtrUIHandler handler) {
        // Each call registers a fresh wrapper, so the same handler added twice gets two wrappers.
        super.addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {
            @Override
            public void onUIReset(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIReset(PtrFrameLayout.this);
            }

            @Override
            public void onUIRefreshPrepare(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIRefreshPrepare(PtrFrameLayout.this);
            }

            @Override
            public void onUIRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIRefreshBegin(PtrFrameLayout.this);
            }

            @Override
            public void onUIRefreshComplete(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onUIRefreshComplete(PtrFrameLayout.this);
            }

            @Override
            public void onUIPositionChange(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean isUnderTouch,
                    byte status, in.srain.cube.views.ptr.indicator.PtrIndicator indicator) {
                handler.onUIPositionChange(PtrFrameLayout.this, isUnderTouch, status, (PtrIndicator) indicator);
            }
        });
    }
}
