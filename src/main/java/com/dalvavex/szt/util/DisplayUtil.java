/*
 * Reads the screen size and converts dip values to pixels from display metrics.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * 屏幕宽高（像素）
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dip at density 1.5 gives 15.5, which
		// truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}
}
