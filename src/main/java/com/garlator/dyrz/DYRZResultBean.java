/*
 * Mutable holder for one authentication result, filled in through setters and read by the result
 * callback.
 */
package com.garlator.dyrz;

/**
 * 认证结果：结果码（0成功，1取消，其他为错误）、描述、认证方式和认证令牌
 */
public class DYRZResultBean {

    private String code;        //结果码
    private String msg;         //描述
    /**
     * Stays 0 when never set.
     */
    private int authType;       //认证方式
    private String token;       //认证令牌

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints all four fields in order, with unset ones shown as null, e.g. code=1, msg=cancel,
        // authType=0, token=null.
        return "code=" + code + ", msg=" + msg + ", authType=" + authType + ", token=" + token;
    }
}
