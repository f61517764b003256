/*
 * Declares the SDK's public operations on certificates, keys, PINs and devices, without
 * implementing any of them. Most certificate and PIN workflows return a ResultVo, the crypto
 * primitives return byte[] or String, analysisCert returns a CertInfo, and the remaining methods
 * return int codes.
 */
package com.renlelio.SecureCredential.sdk;

import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;

/**
 * The SecureCredential API that SDKImpl.getIntence(context) gives.
 */
public interface ISecurityService {

	ResultVo initSDK(String appId, boolean demoteDectionFlag, String httpServerUrl, int equipmentType);

	ResultVo applyCert(User userInfo, String appId, String containerId, int applyType, int signatureLevel, String cipherDeviceId, String serverUrl);

	/**
	 * Unlike the seven-argument form, this one puts containerId last and takes no device id or
	 * server address.
	 */
	ResultVo applyCert(User userInfo, String appId, int applyType, int signatureLevel, String containerId);

	byte[] symEncrypt(int symKeyAlga, byte[] symKeyPKey, byte[] symKeyCipher);

	byte[] symDecrypt(int symKeyAlga, byte[] symKeyPKey, byte[] symKeyCipher);

	byte[] asyEncrypt(int asymLength, String publicKey, byte[] keyCipher);

	byte[] asyDecrypt(int asymLength, byte[] keyCipher, String pin, String containerId);

	/**
	 * The PIN-less overloads of asyDecrypt and signature are chosen by argument count alone, so a
	 * PIN passed as the only String compiles as a containerId.
	 */
	byte[] asyDecrypt(int asymLength, byte[] keyCipher, String containerId);

	byte[] signature(int signatureLength, byte[] input, String pin, String containerId);

	byte[] signature(int signatureLength, byte[] input, String containerId);

	int verifySignature(int algorithm, String publicKey, byte[] qiandata, byte[] qianSgin);

	byte[] getHash(int hashalgorithm, byte[] input);

	int fileEncrypt(int encryptLength, String splitPath, String outputPath, String pin, boolean encryptType);

	/**
	 * The String in fourth place is named key here but pin in fileEncrypt.
	 */
	int fileDecrypt(int decryptLength, String splitPath, String outputPath, String key, boolean encryptType);

	String getCert(String AppId, int signatureLevel, String containerId);

	CertInfo analysisCert(byte[] certBytes);

	ResultVo modPin(String oldPin, String newPin, String containerId, int flag);

	ResultVo modPin(String containerId, int pinChangeType);

	int getLastErrorCode();

	int destroyAllCerts(String accessCode);

	int destroyDevice(String accessCode);

	int UnLockPin(String containerId);

	int delCertByCId(String accessCode, String containerId);

	String getAppFingerprint(int fingerType, int hashalgorithm, String pkgname);

	ResultVo checkPin(String pin, String containerId);

	String decryptByDeviceKey(byte[] rootKey);

	ResultVo updateCert(String appId, String pin, int signatureLevel, String containerId);

	/**
	 * signatureLevel is a String here but an int in every other method that takes it.
	 */
	int checkCertTime(String appId, String serverDateTime, String certType, String signatureLevel);

	/**
	 * Here the public key is a byte array placed after the data, whereas verifySignature takes it
	 * as a String placed before the data.
	 */
	int verifySigBySM2Pubkey(int algorithm, byte[] input, byte[] publicKey, byte[] signData);

	ResultVo generateKeyPair(String appId, int signatureLevel, String containerId, String cipherDeviceId, String serverUrl);

	ResultVo getContainerIdList(String checkAppId, String cipherDeviceId);

	int importCertInfo(String appId, int signatureLevel, String cipherDeviceId, String containerId, String pin, String signatureCert, String extendCert, String p7, int p7Algorithm);

	/**
	 * Its parameter list is exactly the same as that of importCertInfo.
	 */
	int importCertInfo_SH(String appId, int signatureLevel, String cipherDeviceId, String containerId, String pin, String signatureCert, String extendCert, String p7, int p7Algorithm);
}
