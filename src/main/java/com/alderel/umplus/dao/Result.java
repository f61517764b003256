/*
 * Holds one payment result string in a static field shared process-wide.
 */
package com.alderel.umplus.dao;

public class Result {
	private static String sWapResult = null;

	public static void setPayResult(String result) {
		sWapResult = result;
	}
	public static String getPayResult() {
		return sWapResult;
	}
}
