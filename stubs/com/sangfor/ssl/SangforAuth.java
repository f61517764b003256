// Stand-in for the Sangfor VPN SDK (old generation), a VPN client that can't be had here: plain.
// It opens no tunnel. vpnInit accepts a non-zero address and a port 1..65535; vpnLogin accepts a
// non-empty name and password. Results go to the delegate on the main thread, with the SDK's codes:
// 1 init done, 2 logged in, 3 logged out.
package com.sangfor.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SangforAuth {
    private static SangforAuth instance;
    private final Map<String, String> loginParams = new HashMap<String, String>();
    private IVpnDelegate delegate;
    private String error = "";

    public static synchronized SangforAuth getInstance() {
        if (instance == null) {
            instance = new SangforAuth();
        }
        return instance;
    }

    public void init(Application application, Context context, IVpnDelegate delegate, int mode) {
        this.delegate = delegate;
    }

    public void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    public boolean vpnInit(long host, int port) {
        if (host == 0 || port <= 0 || port > 65535) {
            error = "bad gateway address";
            return false;
        }
        report(1);
        return true;
    }

    public boolean vpnLogin(int authType) {
        if (isEmpty(loginParams.get("NamePasswordAuth.name")) || isEmpty(loginParams.get("NamePasswordAuth.password"))) {
            error = "name or password empty";
            return false;
        }
        report(2);
        return true;
    }

    public boolean vpnLogout() {
        report(3);
        return true;
    }

    public String vpnGeterr() {
        return error;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private void report(final int result) {
        final IVpnDelegate target = delegate;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.vpnCallback(result, 0);
            }
        });
    }
}
