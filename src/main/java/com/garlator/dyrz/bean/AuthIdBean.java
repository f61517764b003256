/*
 * Holds the identity check reply as a numeric ret and a message, which default to 0 and null.
 */
package com.garlator.dyrz.bean;

/**
 * 身份核验结果
 */
public class AuthIdBean {

    private int ret;
    private String message;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
