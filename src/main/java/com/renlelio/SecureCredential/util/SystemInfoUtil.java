package com.renlelio.SecureCredential.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * Identity of the phone and its SIM card.
 */
public class SystemInfoUtil {

	private Context context;

	public SystemInfoUtil(Context context) {
		this.context = context;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The IMEI; where the phone withholds it, the Android id, else Build.SERIAL. */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getIMEI() {
		String imei = null;
		try {
			imei = telephony().getDeviceId();
		} catch (RuntimeException e) {
			// no permission or no telephony
		}
		if (imei == null || imei.equals("")) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (imei == null || imei.equals("")) {
			imei = Build.SERIAL;
		}
		return imei;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getIMSI() {
		try {
			return telephony().getSubscriberId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getSimIccid() {
		try {
			return telephony().getSimSerialNumber();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String OSVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public String PhonModels() {
		return Build.MODEL;
	}

	public String Manufactures() {
		return Build.MANUFACTURER;
	}

	public String AndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String SdkIn() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * MD5 (hex) of the phone's identity: the IMEI, maker and model, with the build fingerprint as
	 * well when openCredentialFlag is set.
	 */
	public String SerialNumberMD5(boolean openCredentialFlag) {
		String identity = getIMEI() + Build.MANUFACTURER + Build.MODEL;
		if (openCredentialFlag) {
			identity += Build.FINGERPRINT;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(identity.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return identity;
		}
	}
}
