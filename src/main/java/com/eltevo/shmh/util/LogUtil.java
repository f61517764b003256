/*
 * Wraps android.util.Log so each call writes only while the static isLogOut flag is true; because
 * the flag is shared, setEnable switches logging on or off for every caller at once.
 */
package com.eltevo.shmh.util;

import android.util.Log;

public class LogUtil {
	/**
	 * Public and non-final, so code can also set it directly instead of through setEnable; logging
	 * starts enabled.
	 */
	public static boolean isLogOut = true;

	public static void setEnable(boolean enable) {
		isLogOut = enable;
	}

	public static void i(String tag, String msg) {
		if (isLogOut) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isLogOut) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isLogOut) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isLogOut) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLogOut) {
			Log.e(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (isLogOut) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isLogOut) {
			Log.w(tag, msg, tr);
		}
	}

}
