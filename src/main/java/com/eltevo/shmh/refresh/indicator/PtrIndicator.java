package com.eltevo.shmh.refresh.indicator;

/**
 * The pull position the headers read: ultra-ptr's indicator.
 */
public class PtrIndicator extends in.srain.cube.views.ptr.indicator.PtrIndicator {
}
