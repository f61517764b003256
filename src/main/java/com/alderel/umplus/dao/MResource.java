/*
 * Looks up a resource ID by type and name in the calling app's package; getIdentifier returns 0
 * when nothing matches.
 */
package com.alderel.umplus.dao;

import android.content.Context;

/**
 * 按名称查找资源ID，使SDK的界面不依赖宿主应用的R类
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
