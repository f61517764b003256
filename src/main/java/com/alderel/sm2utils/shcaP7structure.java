package com.alderel.sm2utils;

/**
 * 数字信封的各个部分：接收者证书、加密的对称密钥、密文及算法标识
 */
public class shcaP7structure {
	/** 接收者证书(DER) */
	public byte[] cert;
	/** 非对称算法：0-RSA 1-SM2 */
	public int aymAlgoID;
	/** 用接收者公钥加密的对称密钥 */
	public byte[] symkeyCipher;
	/** 对称算法：11-SM4 */
	public int symAlgoID;
	/** 用对称密钥加密的数据 */
	public byte[] cipherText;
	public int retcode;
}
