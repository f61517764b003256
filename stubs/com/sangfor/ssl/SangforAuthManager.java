// Stand-in for the Sangfor VPN SDK (new generation), a VPN client that can't be had here: plain.
// It opens no tunnel; a password login succeeds when the gateway URL has a host and the user and
// password are not empty, and reports the result on the main thread as the SDK does.
package com.sangfor.ssl;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.ssl.common.ErrorCode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SangforAuthManager {
    private static SangforAuthManager instance;
    private final List<OnStatusChangedListener> statusListeners = new ArrayList<OnStatusChangedListener>();
    private LoginResultListener loginResultListener;

    public static synchronized SangforAuthManager getInstance() throws SFException {
        if (instance == null) {
            instance = new SangforAuthManager();
        }
        return instance;
    }

    public void setLoginResultListener(LoginResultListener listener) {
        loginResultListener = listener;
    }

    /** The stand-in connects to no gateway, so it has no timeout to keep. */
    public void setAuthConnectTimeOut(int seconds) {
    }

    public void addStatusChangedListener(OnStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    public void startPasswordAuthLogin(Application application, Activity activity, IConstants.VPNMode mode,
            URL vpnAddress, final String user, final String password) {
        final boolean ok = vpnAddress != null && vpnAddress.getHost().length() > 0
                && user != null && user.length() > 0 && password != null && password.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    for (OnStatusChangedListener l : new ArrayList<OnStatusChangedListener>(statusListeners)) {
                        l.onStatusCallback(IConstants.VPNStatus.VPNONLINE, StatusChangedReason.LOGIN);
                    }
                }
                if (loginResultListener == null) {
                    return;
                }
                if (ok) {
                    loginResultListener.onLoginSuccess();
                } else {
                    loginResultListener.onLoginFailed(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY, "gateway, user or password empty");
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode) {
    }
}
