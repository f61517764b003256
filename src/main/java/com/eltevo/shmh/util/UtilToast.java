/*
 * Shows a text as a short-duration Android toast in the given context.
 */
package com.eltevo.shmh.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message.
 */
public class UtilToast {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
