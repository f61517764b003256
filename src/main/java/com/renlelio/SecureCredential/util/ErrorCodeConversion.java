package com.renlelio.SecureCredential.util;

public class ErrorCodeConversion {

	/** The SDK code of a business code as the server sends it ("0" or "000000" = ok). */
	public static int forInterface(String businessCode) {
		try {
			return ResultUtil.businessCheck(Integer.parseInt(businessCode));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
