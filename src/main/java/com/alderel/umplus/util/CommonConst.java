package com.alderel.umplus.util;

/**
 * UniTrust的公共常量
 */
public class CommonConst {
	/** 调用方传入的SM2应用ID，JShcaCciStd在线初始化时使用 */
	public static String JSHECACCISTD_SM2_APPID = "";
}
