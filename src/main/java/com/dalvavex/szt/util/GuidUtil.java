/*
 * Returns a random UUID string as the task GUID.
 */
package com.dalvavex.szt.util;

import java.util.UUID;

public class GuidUtil {

	public static String CreateGuid() {
		return UUID.randomUUID().toString();
	}
}
