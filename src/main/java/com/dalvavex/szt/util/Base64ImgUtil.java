/*
 * Converts between image bytes and Base64 text with Android's Base64.
 */
package com.dalvavex.szt.util;

import android.util.Base64;

/**
 * 图片与Base64字符串互转
 */
public class Base64ImgUtil {

	public static String GetImageStr(byte[] data) {
		// NO_WRAP gives one line with no newlines, which is safe to put in a form or JSON field.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] GenerateImageByte(String imgStr) {
		return Base64.decode(imgStr, Base64.DEFAULT);
	}
}
