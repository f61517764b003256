/*
 * Single-method callback, so it can be given as a lambda, as DYRZApi does.
 */
package com.garlator.dyrz;

/**
 * 认证结果回调：流程结束时收到结果码、描述、认证方式，成功时还有令牌
 */
public interface DYRZResult {
    void dyrzResultCallBack(DYRZResultBean bean);
}
