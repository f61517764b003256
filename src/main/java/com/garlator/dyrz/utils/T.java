/*
 * Shows a short toast with the given text.
 */
package com.garlator.dyrz.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class T {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
