package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local store of the SDK. Certificates live in "SOFTSIMPrefsFile" under the key "cert" + tag, the
 * form that BaseService.getContainerIdList parses; every other value lives in "SOFTSIMConfigFile".
 */
public class CertStore {

	private static final String CERT_FILE = "SOFTSIMPrefsFile";
	private static final String CONFIG_FILE = "SOFTSIMConfigFile";
	private static final String CERT_PREFIX = "cert";
	private static final String ALGORITHM_PREFIX = "algo";
	private static final String DATABASE_KEY_PREFIX = "dbky";
	private static final String CIPHER_DEVICE_ID = "cipherDeviceId";
	private static final String DEVICE_SERIAL = "deviceSerial";
	private static final String BUSINESS_DESC = "businessDesc";
	private static final String SAFE_KEY = "safeKey";

	private static SharedPreferences certs(Context context) {
		return context.getSharedPreferences(CERT_FILE, Context.MODE_PRIVATE);
	}

	private static SharedPreferences config(Context context) {
		return context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		config(context).edit().putString(key, value).commit();
	}

	private static void removeByPrefix(SharedPreferences prefs, String prefix) {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public static void saveSafeKey(Context context, String safeKey) {
		put(context, SAFE_KEY, safeKey);
	}

	/** The cipher device id the server gave, null when none is stored. */
	public static String getCipherDeviceId(Context context) {
		return config(context).getString(CIPHER_DEVICE_ID, null);
	}

	public static void saveCipherDeviceId(Context context, String cipherDeviceId) {
		put(context, CIPHER_DEVICE_ID, cipherDeviceId);
	}

	public static String getDeviceSerial(Context context) {
		return config(context).getString(DEVICE_SERIAL, null);
	}

	public static void saveDeviceSerial(Context context, String serial) {
		put(context, DEVICE_SERIAL, serial);
	}

	public static void saveBusinessDesc(Context context, String businessDesc) {
		put(context, BUSINESS_DESC, businessDesc);
	}

	public static void saveCert(Context context, String cert, String tag) {
		certs(context).edit().putString(CERT_PREFIX + tag, cert).commit();
	}

	/** The Base64 certificate stored under tag, "" when none is. */
	public static String getCert(Context context, String tag) {
		return certs(context).getString(CERT_PREFIX + tag, "");
	}

	public static void removeCert(Context context, String tag) {
		certs(context).edit().remove(CERT_PREFIX + tag).commit();
	}

	/** Algorithm (101, 103, 104) of a container, 0 when unknown. */
	public static int getAlgorithm(Context context, String containerId) {
		return config(context).getInt(ALGORITHM_PREFIX + containerId, 0);
	}

	public static void saveAlgorithm(Context context, String containerId, int algorithm) {
		config(context).edit().putInt(ALGORITHM_PREFIX + containerId, algorithm).commit();
	}

	/** The encrypted key of the database at path, "" when none is stored. */
	public static String getDatabaseKey(Context context, String path) {
		return config(context).getString(DATABASE_KEY_PREFIX + path, "");
	}

	public static void saveDatabaseKey(Context context, String path, String key) {
		put(context, DATABASE_KEY_PREFIX + path, key);
	}

	/** Removes every certificate. */
	public static void clearCerts(Context context) {
		certs(context).edit().clear().commit();
	}

	/** Removes every certificate and the algorithms of the containers. */
	public static void clearAllCerts(Context context) {
		clearCerts(context);
		removeByPrefix(config(context), ALGORITHM_PREFIX);
	}

	/** Removes what the server's policy gave: the cipher device id and the business description. */
	public static void clearConfig(Context context) {
		config(context).edit().remove(CIPHER_DEVICE_ID).remove(BUSINESS_DESC).commit();
	}

	/** Removes the session key and the database keys. */
	public static void clearCache(Context context) {
		config(context).edit().remove(SAFE_KEY).commit();
		removeByPrefix(config(context), DATABASE_KEY_PREFIX);
	}

	/** Removes everything stored for this device. */
	public static void clearDeviceData(Context context) {
		clearCerts(context);
		config(context).edit().clear().commit();
	}
}
