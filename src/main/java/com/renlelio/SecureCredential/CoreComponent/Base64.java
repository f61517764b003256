/*
 * Forwards every call and flag to android.util.Base64, so values from either class can be used
 * together.
 */
package com.renlelio.SecureCredential.CoreComponent;

/**
 * Base64 of the core component: android.util.Base64 under the same flags.
 */
public class Base64 {
	public static final int DEFAULT = android.util.Base64.DEFAULT;
	public static final int NO_WRAP = android.util.Base64.NO_WRAP;

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}
}
