package com.renlelio.SecureCredential.util;

public class StringUtil {

	/** True when every value is neither null nor empty. */
	public static boolean checkNull(String... values) {
		for (String value : values) {
			if (value == null || value.equals("")) {
				return false;
			}
		}
		return true;
	}
}
