/*
 * Looks up a resource id by its type and name in the host app's package at run time; the platform
 * returns 0 when no such resource exists.
 */
package com.garlator.dyrz.utils;

import android.content.Context;

/**
 * 按名称取资源id（layout、id、mipmap、string……），SDK不依赖宿主R类
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
