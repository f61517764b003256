/*
 * Application subclass whose onCreate logs one debug line only when the static isGetCrashNotice
 * flag, false here, is set.
 */
package com.eltevo.pushservice;

import android.app.Application;

import com.eltevo.shmh.util.LogUtil;

public class NotificationApplication extends Application {

    private static boolean isGetCrashNotice = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (isGetCrashNotice) {
            LogUtil.d("XXXX", "begin to log");
        }

    }
}
