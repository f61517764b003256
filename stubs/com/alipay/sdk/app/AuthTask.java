// Plain stand-in for Alipay's sign-in SDK (com.alipay.sdk.app.AuthTask): no Alipay app or account here.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers as the Alipay app does when no account is signed in: the user leaves the page (6001).
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public String auth(String authInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
