package com.eltevo.shmh.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * String helpers.
 */
public class UtilString {

	/**
	 * The phone's device id (IMEI), as the server knows the device by it.
	 */
	public static String getIMIE(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
