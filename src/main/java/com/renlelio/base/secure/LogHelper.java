package com.renlelio.base.secure;

import android.util.Log;

/**
 * Debug logging of the secure element and the SDK.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs msg, with the stack trace of tr when given; error marks it as an error. */
    public static void recordLog(String tag, Throwable tr, String msg, boolean error) {
        if (error) {
            Log.e(tag, msg, tr);
        } else {
            Log.d(tag, msg, tr);
        }
    }
}
