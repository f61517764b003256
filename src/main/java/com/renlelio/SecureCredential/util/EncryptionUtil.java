package com.renlelio.SecureCredential.util;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.algorithm.AlgorithmFactory;


import java.security.SecureRandom;

/**
 * Session keys and the SM4 encryption of the risk records.
 */
public class EncryptionUtil {

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** Key of the risk records, made once per process. */
	public static String secretKey = getAutoCreateAESKey();

	/** A new random 16-character key. */
	public static String getAutoCreateAESKey() {
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return key.toString();
	}

	/** Base64 (NO_WRAP) of data encrypted with SM4 (AlgorithmFactory 201) under key; null on failure. */
	public static String symmAlgorithmSYMSM4(Context context, String key, String data) {
		try {
			byte[] cipher = AlgorithmFactory.getSymmetric(201, context).encrypt(key, data.getBytes("UTF-8"));
			return Base64.encodeToString(cipher, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			GetLog.ShowLog("EncryptionUtil", "sm4 error:" + e.getMessage(), "E");
			return null;
		}
	}
}
