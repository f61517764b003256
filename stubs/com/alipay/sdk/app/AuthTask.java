// Plain stand-in for Alipay's sign-in SDK (com.alipay.sdk.app.AuthTask): no Alipay app or account here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.UUID;

/**
 * Answers as the Alipay app would: with no account signed in (the default) the user leaves the
 * page (6001); with {@link #signedInUser} set, the user agrees and an auth_code is handed back.
 */
public class AuthTask {

    /** The Alipay account signed in on this device, or null. */
    public static volatile String signedInUser;

    public AuthTask(Activity activity) {
    }

    public String auth(String authInfo, boolean showLoading) {
        String user = signedInUser;
        if (user == null) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={9000};memo={处理成功};result={success=true&result_code=200&auth_code="
                + UUID.randomUUID().toString().replace("-", "") + "&user_id=" + user + "}";
    }
}
