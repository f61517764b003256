/*
 * Single callback through which a flow reports its DYRZResultBean result.
 */
package com.garlator.dyrz;

public interface DYRZApiResult {
    void dyrzApiResultCallBack(DYRZResultBean bean);
}
