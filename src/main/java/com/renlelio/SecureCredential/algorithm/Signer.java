package com.renlelio.SecureCredential.algorithm;

/**
 * Asymmetric operations: with an outside public key, or with the keys of a container.
 */
public interface Signer {

	/** Encrypts data to key, Base64 text of a certificate or a public key. */
	byte[] encrypt(byte[] data, byte[] key);

	byte[] decrypt(String containerId, byte[] data, String pin, String appId);

	byte[] sign(String containerId, byte[] data, String pin, String appId);

	/** 0 when sign is a valid signature of plain under the raw public key. */
	int verify(byte[] publicKey, byte[] plain, byte[] sign);
}
