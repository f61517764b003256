/*
 * Caches one JShcaCciStd instance in a static field, creates it from the first Context passed to
 * getInstance, and reuses it afterward.
 */
package com.alderel.umplus.model;

import android.content.Context;

import com.alderel.JShcaCciStd.JShcaCciStd;

public class ShcaCciStd {
	public static JShcaCciStd gSdk = null;
	public static int errorCode = -1;

	private ShcaCciStd(){
		
	}
	
	public static JShcaCciStd getInstance(Context context) {
		if (gSdk == null) {
			gSdk = JShcaCciStd.getIntence(context);
		}
		return gSdk;
	}
	
}
