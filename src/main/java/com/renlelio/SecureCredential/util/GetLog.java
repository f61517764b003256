package com.renlelio.SecureCredential.util;

import android.util.Log;

/**
 * SDK logging; level is "V", "D", "I", "W" or "E" (either case), anything else logs as debug.
 */
public class GetLog {

	public static void ShowLog(String tag, String msg, String level) {
		switch (level.toUpperCase()) {
		case "V":
			Log.v(tag, msg);
			break;
		case "I":
			Log.i(tag, msg);
			break;
		case "W":
			Log.w(tag, msg);
			break;
		case "E":
			Log.e(tag, msg);
			break;
		default:
			Log.d(tag, msg);
		}
	}
}
