package com.renlelio.SecureCredential.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the hosting app's package, so the SDK needs no R class.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
