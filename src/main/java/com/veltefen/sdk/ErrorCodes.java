package com.veltefen.sdk;

/**
 * veltefen sdk 常用错误码定义
 * 
 * 
 */
public final class ErrorCodes {

	/**
	 * 非eID卡
	 */
	public static final int ERR_CARD_NOT_EID  = 100;
	
	/**
	 * 无法读取到卡号
	 */
	public static final int ERR_CARD_NOT_NUB  = 101;
	
	/**
	 * 未开通eID
	 */
	public static final int ERR_CARD_UNACTIVATED  = 200;

	/**
	 * 不支持的算法
	 */
	public static final int ERR_ALG_UNSUPPORTED  = 300;
	/**
	 * 数据长度超过限制
	 */
	public static final int ERR_DATA_LENGTH = 301;
	
	/**
	 * 数据内容非法，含非base64字符
	 */
	public static final int ERR_DATA_CONTENT = 302;

	/**
	 * 安全码错误
	 */
	public static final int ERR_PIN = 400;
	
	/**
	 * 安全码已锁
	 */
	public static final int ERR_PIN_ISLOCK = 401;
	
	/**
	 * 卡片调用错误
	 */
	public static final int ERR_CARD_CALL = 500;
	
	
	
	/**
	 * 未知错误
	 */
	public static final int ERR_UNKNOW = 900;
}
