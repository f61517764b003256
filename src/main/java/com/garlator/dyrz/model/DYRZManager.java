/*
 * One process-wide instance holds the state of an authentication run: build type, transaction id,
 * result callback and the merchant's name, logo and trust flag. The fields are plain and
 * unsynchronized. They start as 0, null or false until set.
 */
package com.garlator.dyrz.model;

import com.garlator.dyrz.DYRZResult;

/**
 * SDK状态：编译类型、交易号、结果回调及初始化得到的商户信息
 */
public class DYRZManager {

    private static final DYRZManager instance = new DYRZManager();

    private int build;                  //编译类型
    private String transactionId;       //交易号
    /**
     * DYRZApi's forwarding callback reads this field each time a result arrives, so it must be set
     * before any result comes.
     */
    private DYRZResult dyrzResult;      //结果回调
    private String appName;             //商户名称
    private String appLogo;             //商户logo
    private boolean appTrust;           //商户是否可信

    public static DYRZManager getInstance() {
        return instance;
    }

    public int getBuild() {
        return build;
    }

    /**
     * The Integer is unboxed into the int field, so passing null throws NullPointerException.
     */
    public void setBuild(Integer build) {
        this.build = build;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public DYRZResult getDyrzResult() {
        return dyrzResult;
    }

    public void setDyrzResult(DYRZResult dyrzResult) {
        this.dyrzResult = dyrzResult;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public boolean getAppTrust() {
        return appTrust;
    }

    public void setAppTrust(boolean appTrust) {
        this.appTrust = appTrust;
    }
}
