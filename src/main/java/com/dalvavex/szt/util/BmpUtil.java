/*
 * Compresses a bitmap to JPEG bytes.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BmpUtil {

	/**
	 * 位图压缩为JPEG
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest output.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
