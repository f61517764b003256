/*
 * A single shared instance hands out the merchant key and id from DYRZSDK. It also gives a result
 * callback that forwards to DYRZManager's current callback.
 */
package com.garlator.dyrz;

import com.garlator.dyrz.model.DYRZManager;

/**
 * 旧版接口（RenZhengActivity 及人脸认证界面使用）：商户id、秘钥取自 DYRZSDK，结果交给 DYRZManager 中登记的回调
 */
public class DYRZApi {

    private static final DYRZApi instance = new DYRZApi();

    public static DYRZApi getInstance() {
        return instance;
    }

    public DYRZApiResult getDYRZApiResult() {
        // The manager's callback is looked up when a result arrives, not when this object is made.
        return bean -> DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }

    public String getPrikey() {
        return DYRZSDK.getInstance().getAppKey();
    }

    public String getAppID() {
        return DYRZSDK.getInstance().getAppID();
    }
}
