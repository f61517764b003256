package com.veltefen.sdk;

/**
 * 接触式eID卡
 * 
 * 
 */
public interface EidCard {

	/**
	 * 判断是否eiD卡
	 * 
	 * @return true eID卡 false 非eID卡
	 * @throws EidCardException
	 */
	boolean  isEidCard() throws EidCardException;
	
	
	/**
	 * 判断是否金融IC卡
	 * 
	 * @return true 金融卡 false 非金融卡
	 * @throws EidCardException
	 */
	boolean  isFinancialICCard() throws EidCardException;
	
	/**
	 * 是否已经开通eID，需要预先校验PIN码
	 * 
	 * @return
	 * @throws EidCardException
	 */
	boolean isActivated() throws EidCardException;

	/**
	 * 校验安全码
	 * 
	 * @param pin
	 * @throws EidCardException
	 *             400 PIN错误码错误 401 PIN码已锁 500 内部服务错误
	 */
	void verifyPIN(String pin) throws EidCardException;

	/**
	 * 对关键数字console_id做HMAC运算,key为用户安全码
	 * 
	 * @param data
	 *            关键数字
	 * @param algorithm
	 *            算法库类型
	 * @return 返回哈希运算值
	 * @throws EidCardException
	 *             100 非eID卡 101 无法读取到卡号 200 未开通eID 300 不支持的HMAC算法 301
	 *             数据长度超过限制 302 数据内容非法，含非base64字符
	 */
	byte[] mac(byte[] data, int algorithm) throws EidCardException;

	/**
	 * 用户私钥签名
	 * 
	 * @param data
	 *            源数据
	 * @param algorithm
	 *            SM2私钥签名码定义，RSA私钥签名将返回空
	 * @return 返回SM2或RSA私钥签名
	 * @throws EidCardException
	 *             100 非eID卡 200 未开通eID 300 不支持的签名算法
	 */

	byte[] sign(String pin, byte[] data, int algorithm) throws EidCardException;

	/**
	 * 求内部卡标识
	 * 
	 * @return 十进制 卡号后加隐私安全标识符
	 * @throws EidCardException
	 *             100 非eID卡 101 无法读取到卡号 200 未开通eID
	 */
	String getCarrierIdTen()throws EidCardException; 
	
	/**
	 * 求内部卡标识
	 * 
	 * @return base64 卡号加隐私安全标识符
	 * @throws EidCardException
	 *             100 非eID卡 101 无法读取到卡号 200 未开通eID
	 */
	String getCarrierId() throws EidCardException; 


	/**
	 * 获取卡号
	 * 
	 * @return
	 * @throws EidCardException
	 */
	String getCarrierNumber() throws EidCardException;

	/**
	 * 获取发卡方标识信息OrgInfo
	 * 
	 * @return 返回base64 format
	 * @throws EidCardException
	 */
	String getIssuerOrg() throws EidCardException;

	/**
	 * 获取用户卡证书标识信息
	 * 
	 * @return
	 * @throws EidCardException
	 */
	String getEidCertId() throws EidCardException;

	/**
	 * 获取用户安全码剩余次数
	 * 
	 * @param pin
	 * @return
	 * @throws EidCardException
	 */
	String getPinNum(String pin) throws EidCardException;

}
