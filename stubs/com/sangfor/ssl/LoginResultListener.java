// Stand-in for the Sangfor VPN SDK (new generation): the login result callback.
package com.sangfor.ssl;

import com.sangfor.ssl.common.ErrorCode;

public interface LoginResultListener {
    void onLoginSuccess();

    void onLoginFailed(ErrorCode errorCode, String msg);

    void onLoginProcess(int step, BaseMessage baseMessage);
}
