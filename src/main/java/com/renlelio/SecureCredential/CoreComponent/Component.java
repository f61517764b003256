package com.renlelio.SecureCredential.CoreComponent;

/**
 * The crypto core: key containers under the app's files directory, each holding a signing key
 * pair (101 RSA, 103 SM2, or the device half of a 104 threshold SM2 key shared with the server),
 * an encryption key pair, the PIN and its tries. A "pin" is always Base64 (NO_WRAP) of its SM3
 * digest. int results are core codes (0 ok, see ResultUtil.CoreComponentResultCheck); byte[]
 * results are null on failure.
 */
public interface Component {

	String getLibVersion();

	/** Opens the key store of appId under rootDir for the phone phoneId and the app at apkPath. */
	int InitSoComponent(String appId, String rootDir, String phoneId, String apkPath);

	int DestroyAllKeys();

	int DeleteContainer(String containerId);

	/** Makes the signing key pair of a new container; returns the public key (SM2: 64 bytes X||Y, RSA: X.509 DER). */
	byte[] GenKeyPair(int algorithm, String pin, String containerId);

	/** Makes the device half of a threshold key from the server half serverPart; returns the joint public key X||Y. */
	byte[] GenThresholdKeyPair(int algorithm, String pin, String containerId, byte[] serverPart);

	/** Opens the envelope (envelopeAlgorithm 201/202 SM4, 203 AES) of an encryption private key and stores it with its certificate. */
	int ImportEncKeyPair(String pin, int algorithm, byte[] cert, byte[] envelope, String containerId, int envelopeAlgorithm);

	/** First step of a threshold decryption: the device's part T1 of the SM2 cipher data. */
	byte[] DecryptThresholdPart(int algorithm, byte[] data, String pin, String containerId);

	/** Last step of a threshold decryption with the server's part T2: the plain data. */
	byte[] DecryptThresholdFull(int algorithm, byte[] data, String pin, String containerId, byte[] serverPart);

	/** First step of a threshold signature: Q1 (64 bytes) followed by the digest e (32 bytes). */
	byte[] SignDataWithThresholdPart(int algorithm, byte[] data, String pin, String containerId);

	/** Last step of a threshold signature with the server's s2, s3 and r: the signature r||s. */
	byte[] SignDataWithThresholdFull(int algorithm, String pin, String containerId, byte[] s2, byte[] s3, byte[] r);

	/** Signs data with the container's signing key (SM2: r||s over SM3 with the default id; RSA: SHA256withRSA). */
	byte[] SignData(int algorithm, byte[] data, String pin, String containerId);

	int CheckApp(int signDataLength, int checkAppFlag, String checkAppIp, String checkAppInfo);

	String GetAppFingerprint(int appPID, String certTag, int appUID);

	/** 0 when serverCert is signed by the key of rootCert. */
	int VerifyByServerCert(byte[] rootCert, byte[] serverCert);

	/** Gives a locked container its tries back. */
	int UnLockPin(String containerId);

	int ModifyUserPin(String oldPin, String newPin, String containerId);

	int CheckPin(String pin, String containerId);

	/** {result, maximum tries, tries left}. */
	int[] GetPINInfo(String containerId);

	/** Decrypts with the device key of appId. */
	byte[] DecryptByDevKey(byte[] data, int length, String appId);

	/** Symmetric decryption (201 SM4, 203 AES) with the first 16 bytes of key. */
	byte[] SymDecrypt(int algorithm, String key, byte[] data);

	/** 0 when sign is a valid signature of data under the public key. */
	int VerifySigData(int algorithm, byte[] publicKey, byte[] data, byte[] sign);

	/** Opens the key of an envelope: key || cipher || one byte key length; a code of at most 3 bytes on failure. */
	byte[] GetSymKeyFromEnvelope(String pin, int algorithm, byte[] envelope, String containerId);

	/** Item of a DER certificate: 1 version, 2 serial, 3 subject, 4 issuer, 5 notAfter, 6 notBefore (yyyyMMddHHmmss), 7 raw public key. */
	byte[] GetCertItem(byte[] cert, int item);

	/** n random printable characters. */
	byte[] GetRandom(int length);

	/** Encrypts to the server's certificate. */
	byte[] EncryptByServerCert(byte[] data);

	/** Encrypts to an outside public key, given as Base64 text of a certificate or of a public key. */
	byte[] ExtPubKeyEncrypt(int algorithm, byte[] publicKey, byte[] data);

	/** Decrypts with the container's encryption key, or its signing key. */
	byte[] DecryptData(int algorithm, String pin, byte[] data, String containerId);
}
