/*
 * Treats null, "" and whitespace-only strings such as "  " as empty.
 */
package com.dalvavex.szt.util;

public class Check {

	public static boolean IsStringNULL(String str) {
		return str == null || str.trim().length() == 0;
	}
}
