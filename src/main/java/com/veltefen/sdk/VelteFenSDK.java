package com.veltefen.sdk;

/**
 * veltefen SDK 获取版本
 * 
 *
 */
public class VelteFenSDK {

	/**
	 * Fixed version string; every call returns the same value.
	 */
	public static String getSDKVersion(){
		return "2.0.2";
	}
}
